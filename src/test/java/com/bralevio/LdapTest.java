package com.bralevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralevio.api.event.UserAuthenticationEvent;
import com.bralevio.api.system.AuthenticationData;
import com.bralevio.api.system.MfsException;
import com.bralevio.api.system.MfsNode;
import com.bralevio.api.system.SystemException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 4: the accepting node checks the user of each connection. */
class LdapTest {

	/**
	 * Started once in startCheckingNode and closed in stop, so every test talks to the same
	 * process.
	 */
	private static Nodes checking;

	@BeforeAll
	static void startCheckingNode() throws Exception {
		checking = Nodes.start("127.0.0.14", sp -> sp.setSysLdapServerUsed(true));
	}

	@AfterAll
	static void stop() throws Exception {
		// The local node is shut down before the checking process is stopped, and the latest
		// authentication data is reset last.
		Nodes.stopLocal();
		checking.close();
		AuthenticationData.resetLatestData();
	}

	@Test
	void wrongCredentialsAreRefusedAndRightOnesFromAListenerConnect() throws Exception {
		// The wrong password goes into the settings before the node starts, as the data that
		// AuthenticationData encodes.
		MfsNode node = Nodes.startLocal(sp -> sp.setSysAuthenticationData(
				new AuthenticationData("user", "wrong").getAuthenticationData()));
		// Until the checking node listens, the attempt fails without a connection.
		Nodes.await("refusal by " + checking.addr, () -> MfsException.getMessageWithCause(
				assertThrows(SystemException.class, () -> node.resolveNodeId(checking.addr))).contains("authentication to"));
		// A refused attempt leaves no message connection in the list.
		assertTrue(node.getMessageConnectionStatusList().isEmpty());
		node.shutdown();

		// This node stores no credentials, so the listener below is what supplies "user" and
		// "pass" when the node asks.
		MfsNode again = Nodes.startLocal(sp -> { });
		again.addSystemEventListener(ev -> {
			if (ev instanceof UserAuthenticationEvent) {
				((UserAuthenticationEvent) ev).setAuthInfo("user", "pass");
			}
		});
		// resolve() retries until resolution works; after that, the first connection must lead to
		// the checking node and carry the user name that the listener gave.
		assertEquals(checking.resolve(), again.getMessageConnectionStatusList().get(0).getNodeId());
		assertEquals("user", again.getMessageConnectionStatusList().get(0).getUserName());
	}
}
