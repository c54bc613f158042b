/*
 * Starts one node on a loopback address with its RPC server enabled, waits for its start line, and
 * closes the node after all tests. Each test opens its own RpcClient connection, so the two tests
 * share the node but not a socket. One test drives a performer through its whole life by RPC
 * calls. The other sends bad requests one by one and checks that each gets exactly one error
 * answer on a connection that stays usable.
 */
package com.bralevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 19: remote calls to a node. */
class RpcTest {

	private static Nodes node;

	@BeforeAll
	static void start() throws Exception {
		node = Nodes.start("127.0.0.16", sp -> sp.setSysRpcEnabled(true));
		node.await("The RPC server started.");
	}

	@AfterAll
	static void stop() throws Exception {
		node.close();
	}

	/**
	 * Reads the code of an answer's error member; an answer without an error member ends in an
	 * exception rather than an assertion failure.
	 */
	private static String errorCode(JsonObject res) {
		return res.getAsJsonObject("error").get("code").getAsString();
	}

	@Test
	void clientBuildsAndRunsAPerformer() throws Exception {
		try (RpcClient rpc = new RpcClient(node.addr)) {
			// result returns the JSON text of the result, so string results keep their quotes.
			assertEquals("\"true\"", rpc.result("MfsNode.isRunning", "{}"));
			assertEquals("\"success\"", rpc.result("MfsNode.lock", "{}"));
			assertEquals("\"success\"", rpc.result("MfsNode.unlock", "{}"));
			assertTrue(rpc.result("DeviceInfoManager.getInputVideoDeviceInfoList", "{}").contains("Stub Camera (Stub Cam1)"));
			assertTrue(rpc.result("DeviceInfoManager.getInputAudioDeviceInfoList", "{}").contains("Stub Microphone"));
			rpc.result("SegmentIo.reset", "{}");
			rpc.result("SegmentIo.configureInputDevice",
					"{\"videoDeviceIndex\":\"0\",\"videoFormatIndex\":\"0\",\"audioDeviceIndex\":\"0\",\"audioFormatIndex\":\"0\"}");
			assertTrue(rpc.result("SegmentIo.getOutputVideoFormatList", "{}").contains("WMV"));
			assertTrue(rpc.result("SegmentIo.getOutputAudioFormatList", "{}").contains("PCM"));
			rpc.result("SegmentIo.configureOutgoingStream", "{\"videoFormatIndex\":\"0\",\"audioFormatIndex\":\"0\"}");
			rpc.result("SegmentIo.setTransportProtocol", "{\"protocolType\":\"TCP\",\"connectionMode\":\"PASSIVE\"}");
			// On the freshly started node the first performer gets number 0; the same object text
			// is then passed as params to each later performer call.
			assertEquals("{\"performerNumber\":\"0\"}", rpc.result("StreamPerformer.newInstance", "{}"));
			String pfmr = "{\"performerNumber\":\"0\"}";
			assertEquals("\"success\"", rpc.result("StreamPerformer.open", pfmr));
			assertTrue(rpc.result("StreamInfoManager.fetchSourceStreamInfoList", "{\"sourceNodeAddress\":\"" + node.addr + "\"}")
					.contains("\"videoConnection\":\"TCP/IP"));
			assertEquals("\"success\"", rpc.result("StreamPerformer.start", pfmr));
			assertEquals("\"success\"", rpc.result("StreamPerformer.stop", pfmr));
			assertEquals("\"success\"", rpc.result("StreamPerformer.close", pfmr));
			assertEquals("\"success\"", rpc.result("StreamPerformer.delete", pfmr));
		}
	}

	@Test
	void wrongRequestsGetOneErrorAnswerEach() throws Exception {
		try (RpcClient rpc = new RpcClient(node.addr)) {
			// A request with mfsRpc 2.0 and no params expects -32600, an unknown method -32601,
			// bad parameter values -32602, and text that is not a JSON object, including the array
			// [1], -32700.
			assertEquals("-32600", errorCode(rpc.send("{\"mfsRpc\":\"2.0\",\"method\":\"MfsNode.isRunning\",\"id\":\"1\"}")));
			assertEquals("-32601", errorCode(rpc.call("MfsNode.fly", "{}")));
			rpc.result("SegmentIo.reset", "{}");
			assertEquals("-32602", errorCode(rpc.call("SegmentIo.configureInputDevice", "{\"videoDeviceIndex\":\"x\"}")));
			assertEquals("-32602", errorCode(rpc.call("StreamPerformer.open", "{\"performerNumber\":\"99\"}")));
			assertEquals("-32700", errorCode(rpc.send("hello")));
			assertEquals("-32700", errorCode(rpc.send("[1]")));
			// A valid call after the errors must get its own answer, which shows that no error
			// left an extra answer queued on the connection.
			assertEquals("\"true\"", rpc.result("MfsNode.isRunning", "{}"));
			// Half-closing the output ends the request stream; read returning -1 shows that the
			// server then closes its side.
			rpc.socket.shutdownOutput();
			assertEquals(-1, rpc.socket.getInputStream().read(), "the server closes its side");
		}
	}
}
