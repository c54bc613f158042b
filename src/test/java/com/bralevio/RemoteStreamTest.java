/*
 * Sends streams between this node A and a node B that runs as a separate process with RPC enabled.
 * B is driven through RpcClient, whose calls take a method name and JSON arguments, while A is
 * driven directly. One test streams A's camera to a sink that B opens and follows it on A. Another
 * deletes the sink while it is open. The third has B offer a stream that A fetches and refreshes.
 * B and A start once for the class, and each test deletes B's performer 0 before it ends.
 */
package com.bralevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralevio.api.event.FlowUpdateEvent;
import com.bralevio.api.event.IoStatusEvent;
import com.bralevio.api.event.SourcePerformerInfoEvent;
import com.bralevio.api.event.StreamEvent;
import com.bralevio.api.stream.DeviceInfoManager;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamInfoManager;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.system.MfsNode;
import com.bralevio.protocol.IoStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 8 and 9: a stream from this node A to node B, and the streams another node offers. */
class RemoteStreamTest {

	/**
	 * Shared by all tests; started before A and closed after A is shut down.
	 */
	private static Nodes nodeB;

	@BeforeAll
	static void start() throws Exception {
		nodeB = Nodes.start("127.0.0.15", sp -> sp.setSysRpcEnabled(true));
		// RpcClient can reach B only after this banner.
		nodeB.await("The RPC server started.");
		Nodes.startLocal(sp -> { });
	}

	@AfterAll
	static void stop() throws Exception {
		Nodes.stopLocal();
		nodeB.close();
	}

	/**
	 * Builds a chain from the first video and audio input devices to the first video and audio
	 * output formats.
	 */
	private static SegmentIo cameraToNetwork() {
		DeviceInfoManager devMgr = DeviceInfoManager.getInstance();
		SegmentIo segIo = new SegmentIo();
		segIo.configureInputDevice(devMgr.getInputVideoDeviceInfoList().get(0), devMgr.getInputAudioDeviceInfoList().get(0));
		segIo.configureOutgoingStream(segIo.getOutputVideoFormatList().get(0), segIo.getOutputAudioFormatList().get(0));
		return segIo;
	}

	/**
	 * Copies the status events under the list's lock, since the listener adds to the list from the
	 * node's threads.
	 */
	private static List<IoStatus> ioStatus(List<StreamEvent> events) {
		List<IoStatus> list = new ArrayList<>();
		synchronized (events) {
			for (StreamEvent ev : events) {
				if (ev instanceof IoStatusEvent) list.add(((IoStatusEvent) ev).getIoStatus());
			}
		}
		return list;
	}

	/** B builds and opens a performer from the stream that this node A offers. */
	private static void openSinkOnB(RpcClient rpc) throws Exception {
		// B has to see A's camera in A's source list. Then reset, stream index 0 and the default
		// renderer set up B's SegmentIo before newInstance builds performer 0 from it and opens
		// it.
		assertTrue(rpc.result("StreamInfoManager.fetchSourceStreamInfoList", "{\"sourceNodeAddress\":\"" + Nodes.LOCAL + "\"}")
				.contains("Stub Camera"));
		rpc.result("SegmentIo.reset", "{}");
		rpc.result("SegmentIo.configureIncomingStream", "{\"streamInfoIndex\":\"0\"}");
		rpc.result("SegmentIo.configureDefaultRenderer", "{}");
		rpc.result("StreamPerformer.newInstance", "{}");
		rpc.result("StreamPerformer.open", "{\"performerNumber\":\"0\"}");
	}

	@Test
	void streamFromAToBIsFollowedOnA() throws Exception {
		StreamPerformer source = StreamPerformer.newInstance(cameraToNetwork());
		List<StreamEvent> events = Collections.synchronizedList(new ArrayList<>());
		source.addStreamEventListener(events::add);
		source.open();
		UUID idOfB = nodeB.resolve();
		try (RpcClient rpc = new RpcClient(nodeB.addr)) {
			openSinkOnB(rpc);
			// The greedy ".* " strips everything up to the last space, so a line ending "stream
			// performer Sink#7" gives "Sink#7", the id of the sink on B.
			String sinkId = nodeB.await("Console: stream performer Sink#").replaceAll(".* ", "");

			// A learns of B's sink as its single lower performer, and a FlowUpdateEvent has
			// reached A by then.
			Nodes.await("B as A's lower", () -> source.getLowerInfoArray().length == 1);
			assertEquals(sinkId, source.getLowerInfoArray()[0].getPerformerId().getObjectIdAsString());
			assertTrue(events.stream().anyMatch(FlowUpdateEvent.class::isInstance));

			source.start();
			// Both are needed: a receiver status for B's sink, and A's own sender status whose
			// destination is B's node id as a string.
			Nodes.await("B's report and A's own sender status", () -> {
				List<IoStatus> list = ioStatus(events);
				return list.stream().anyMatch(st -> st.getPerformerIdAsString().equals(sinkId) && st.isReceiver())
						&& list.stream().anyMatch(st -> !st.isReceiver() && st.getDestinationNodeId().equals(idOfB.toString()));
			});
			// The source stops before B closes and deletes the sink, and A's lower list must then
			// empty.
			source.stop();
			rpc.result("StreamPerformer.close", "{\"performerNumber\":\"0\"}");
			rpc.result("StreamPerformer.delete", "{\"performerNumber\":\"0\"}");
			Nodes.await("B off A's lowers", () -> source.getLowerInfoArray().length == 0);
		}
		source.delete();
	}

	@Test
	void sinkDeletedWhileOpenedLeavesA() throws Exception {
		StreamPerformer source = StreamPerformer.newInstance(cameraToNetwork());
		source.open();
		try (RpcClient rpc = new RpcClient(nodeB.addr)) {
			openSinkOnB(rpc);
			Nodes.await("B as A's lower", () -> source.getLowerInfoArray().length == 1);
			// The sink is deleted without being closed first.
			rpc.result("StreamPerformer.delete", "{\"performerNumber\":\"0\"}");
			Nodes.await("B off A's lowers", () -> source.getLowerInfoArray().length == 0);
		}
		source.delete();
	}

	@Test
	void streamsOfAnotherNodeAreFetchedAndRefreshed() throws Exception {
		try (RpcClient rpc = new RpcClient(nodeB.addr)) {
			// The device and format lists are fetched before the calls that pick entries from them
			// by index.
			rpc.result("DeviceInfoManager.getInputVideoDeviceInfoList", "{}");
			rpc.result("DeviceInfoManager.getInputAudioDeviceInfoList", "{}");
			rpc.result("SegmentIo.reset", "{}");
			rpc.result("SegmentIo.configureInputDevice",
					"{\"videoDeviceIndex\":\"0\",\"videoFormatIndex\":\"0\",\"audioDeviceIndex\":\"0\",\"audioFormatIndex\":\"0\"}");
			rpc.result("SegmentIo.getOutputVideoFormatList", "{}");
			rpc.result("SegmentIo.getOutputAudioFormatList", "{}");
			rpc.result("SegmentIo.configureOutgoingStream", "{\"videoFormatIndex\":\"0\",\"audioFormatIndex\":\"0\"}");
			rpc.result("StreamPerformer.newInstance", "{}");
			rpc.result("StreamPerformer.open", "{\"performerNumber\":\"0\"}");

			StreamInfoManager stmInfMgr = StreamInfoManager.getInstance();
			// A direct fetch finds the one stream that B just opened.
			assertEquals(1, stmInfMgr.fetchSourceStreamInfoList(nodeB.addr).size());
			List<SourcePerformerInfoEvent> events = Collections.synchronizedList(new ArrayList<>());
			// The listener is added after the fetch, so exactly one event has to come from the
			// refresh.
			MfsNode.getInstance().addSystemEventListener(ev -> {
				if (ev instanceof SourcePerformerInfoEvent) events.add((SourcePerformerInfoEvent) ev);
			});
			stmInfMgr.refreshSourceStreamInfoList(new String[] { nodeB.addr });
			Nodes.await("source performer info", () -> events.size() == 1);
			// The event names B, checked against B's resolved node id.
			assertEquals(nodeB.resolve(), events.get(0).getSourceNodeId());
			// After the refresh, A's stored source list holds the single stream of B.
			assertEquals(1, stmInfMgr.getSourceStreamInfoList().size());
			rpc.result("StreamPerformer.delete", "{\"performerNumber\":\"0\"}");
		}
	}
}
