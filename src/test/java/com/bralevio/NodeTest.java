/*
 * Tests the node program and this JVM's node: its start banner and exit code, two starts in one
 * process, saving settings, connections to a peer, and resource status from a shared node. Each
 * test starts the local node through Nodes.startLocal, and stop shuts it down after every test, so
 * no running node is carried from one test to the next. Other nodes run as separate processes,
 * each on its own loopback address.
 */
package com.bralevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralevio.api.event.MessageConnectionStateEvent;
import com.bralevio.api.event.MessageConnectionStateEvent.MessageConnectionState;
import com.bralevio.api.event.ResourceStatusEvent;
import com.bralevio.api.event.ScreenSaverStatusEvent;
import com.bralevio.api.event.SystemExceptionEvent;
import com.bralevio.api.session.SharedNodeInfo;
import com.bralevio.api.system.MessageConnectionStatus;
import com.bralevio.api.system.MfsNode;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.protocol.ResourceStatus;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs S and 1 to 3, and 5: the node program, start and stop, settings, peers, resource status. */
class NodeTest {

	@AfterEach
	void stop() {
		Nodes.stopLocal();
	}

	@Test
	void nodeProgramStartsWithItsBannerAndEndsOnSigterm() throws Exception {
		// The settings make the process a relay server, and the test waits for the banner that
		// says so.
		Nodes node = Nodes.start("127.0.0.11", sp -> sp.setRelayServer(true));
		node.await("This node is a relay server.");
		Nodes.startLocal(sp -> { });
		node.resolve();
		// 143 is 128 plus 15, the exit code of a JVM that ends on SIGTERM after its shutdown hooks
		// ran.
		assertEquals(143, node.stop());
		synchronized (node.lines) {
			// A missing message key prints as "!key!", so any output line with such a token fails
			// the test; the lock keeps the reader thread from adding lines during the scan.
			assertTrue(node.lines.stream().noneMatch(line -> line.matches(".*!\\S+!.*")), "a missing message key");
		}
	}

	@Test
	void startsTwiceInOneProcessWithTheDebugLibraryAndTheLogFile() throws Exception {
		File log = new File(Nodes.folder("log"), "node.log");
		Nodes.startLocal(sp -> {
			sp.setSysLogFileName(log.getPath());
			sp.setSysLogOutput(true);
		});
		assertTrue(MfsNode.isRunning());
		MfsNode.getInstance().shutdown();
		assertFalse(MfsNode.isRunning());
		// Each run logs its local IP address to the file, so the text proves that the first run
		// wrote it.
		assertTrue(Files.readString(log.toPath()).contains("IP address: " + Nodes.LOCAL));
		// Deleting the file means the second check can pass only through what the second run
		// wrote.
		log.delete();
		MfsNode node = MfsNode.initialize(true);
		node.activate();
		assertTrue(MfsNode.isRunning());
		node.shutdown();
		assertFalse(MfsNode.isRunning());
		assertTrue(Files.readString(log.toPath()).contains("IP address: " + Nodes.LOCAL));
	}

	@Test
	void savedSettingsReachTheListenersAndTheFile() throws Exception {
		Nodes.startLocal(sp -> { });
		SystemProperty sp = SystemProperty.getCurrentProperty();
		List<SystemProperty> told = new ArrayList<>();
		sp.addPropertyUpdateListener(told::add);
		sp.setSysToutIdleConnection(321);
		// applyUpdates has to tell the listener exactly once, with the current property, and has
		// to write SystemProperty.json.
		SystemProperty.applyUpdates();
		assertEquals(List.of(sp), told);
		String json = Files.readString(new File(SystemProperty.getUserFolderName(), "SystemProperty.json").toPath());
		// The saved value is written as the quoted string "321" under the key mfsSysToutIdleCon.
		assertTrue(json.contains("\"mfsSysToutIdleCon\": \"321\""), json);
		// The default property keeps 600, so the change reached only the current property.
		assertEquals(600, SystemProperty.getDefaultProperty().getSysToutIdleConnection());
		assertNotEquals(sp.getNodeId(), SystemProperty.newInstance().getNodeId());
	}

	@Test
	void peerIsResolvedListedAndReportedOnConnectAndClose() throws Exception {
		// Synchronized because the node adds events from its own threads while the test reads
		// them.
		List<Object> events = Collections.synchronizedList(new ArrayList<>());
		Nodes peer = Nodes.start("127.0.0.12", sp -> { });
		MfsNode node = Nodes.startLocal(sp -> { });
		node.addSystemEventListener(events::add);
		UUID peerId = peer.resolve();
		List<MessageConnectionStatus> cons = node.getMessageConnectionStatusList();
		assertEquals(1, cons.size());
		assertEquals(peerId, cons.get(0).getNodeId());
		// This node dialed the peer, so its side of the connection has the client type.
		assertEquals(MessageConnectionStatus.TYPE_CLIENT, cons.get(0).getType());
		peer.stop();
		// Stopping the process closes the connection, and the list empties once this node sees the
		// close.
		Nodes.await("closed", () -> node.getMessageConnectionStatusList().isEmpty());
		List<MessageConnectionState> states = new ArrayList<>();
		synchronized (events) {
			for (Object ev : events) {
				assertFalse(ev instanceof SystemExceptionEvent, ev.toString());
				if (ev instanceof MessageConnectionStateEvent) {
					MessageConnectionStateEvent mcEv = (MessageConnectionStateEvent) ev;
					assertEquals(peerId, mcEv.getNodeId());
					states.add(mcEv.getMessageConnectionState());
				}
			}
		}
		// All events concern the peer, none is a SystemExceptionEvent, and the states come in
		// exactly this order: CONNECTED, then CLOSED.
		assertEquals(List.of(MessageConnectionState.CONNECTED, MessageConnectionState.CLOSED), states);
	}

	@Test
	void resourceStatusOfThisNodeAndOfTheSharedNodes() throws Exception {
		Nodes shared = Nodes.start("127.0.0.13", sp -> sp.setSesSharedNode(true));
		List<ResourceStatusEvent> events = Collections.synchronizedList(new ArrayList<>());
		List<ScreenSaverStatusEvent> saver = Collections.synchronizedList(new ArrayList<>());
		MfsNode node = Nodes.startLocal(sp -> {
			sp.setRelayServer(true);
			// The local node learns the shared node only from this entry, by its address.
			sp.setSesSharedNodeInfoArray(new SharedNodeInfo[] { new SharedNodeInfo("shared", shared.addr, true) });
		});
		node.addSystemEventListener(ev -> {
			if (ev instanceof ResourceStatusEvent) events.add((ResourceStatusEvent) ev);
			if (ev instanceof ScreenSaverStatusEvent) saver.add((ScreenSaverStatusEvent) ev);
		});
		// No resolve call is made: the local node opens the connection to the shared node by
		// itself.
		Nodes.await("connection to the shared node", () -> node.getMessageConnectionStatusList().size() == 1);
		List<ResourceStatus> list = node.getSharedResourceStatusList();
		assertEquals(1, list.size());
		// The single shared status belongs to the node at the other end of the one connection.
		assertEquals(node.getMessageConnectionStatusList().get(0).getNodeId().toString(), list.get(0).getNodeIdAsString());
		Nodes.await("two resource status events", () -> events.size() >= 2);
		// Index 1 is safe only because of the wait for at least two events just above.
		assertEquals(12.5, events.get(1).getResourceStatus().getCpuAverage(), 0.01);
		assertFalse(saver.isEmpty());
		// At least one comm object name starts with the system manager name followed by "@".
		assertTrue(node.getCommObjectNameList().stream().anyMatch(name -> name.startsWith(node.getSystemManagerName() + "@")));
		// The shared process is closed here; the local node is shut down by stop.
		shared.close();
	}
}
