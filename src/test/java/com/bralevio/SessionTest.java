/*
 * Runs one session scenario across a relay node, a portal node, member B as a separate MemberNode
 * process, and member A on a local node in this JVM. The tests run in method-name order and pass
 * state through static fields: job14 builds sesProp, job15 creates memberA, and the later jobs use
 * both. B is driven through ask and await, which send it text commands and wait for its reply
 * lines. A's session events collect in EVENTS and are counted under that list's lock. job20 and
 * job21 set up sessions of their own after job19 has closed the first one.
 */
package com.bralevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralevio.api.event.MemberUpdateReportEvent;
import com.bralevio.api.event.MixerUpdateEvent;
import com.bralevio.api.event.SessionEvent;
import com.bralevio.api.event.SessionMemberStateEvent;
import com.bralevio.api.event.StreamEvent;
import com.bralevio.api.session.MemberProperty;
import com.bralevio.api.session.RelayServerInfo;
import com.bralevio.api.session.SessionMember;
import com.bralevio.api.session.SessionMemberState;
import com.bralevio.api.session.SessionOwner;
import com.bralevio.api.session.SharedNodeInfo;
import com.bralevio.api.stream.DeviceInfoManager;
import com.bralevio.api.stream.MixerSourceManager;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.stream.TileRect;
import com.bralevio.protocol.JoiningMemberInfo;
import com.bralevio.protocol.PerformerIo;
import com.bralevio.protocol.SessionProperty;
import com.bralevio.protocol.StudioStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Jobs 13 to 18: a relay server S, a portal server P, member A on this JVM and member B on its
 * own, each job in turn on the same session.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class SessionTest {

	/**
	 * Nodes are started in start and closed in reverse order in stop.
	 */
	private static Nodes relay;
	private static Nodes portal;
	private static Nodes memberB;
	private static SessionProperty sesProp;
	private static SessionMember memberA;
	/**
	 * A synchronized list, because session events arrive on threads other than the test thread.
	 */
	private static final List<SessionEvent> EVENTS = Collections.synchronizedList(new ArrayList<>());

	@BeforeAll
	static void start() throws Exception {
		relay = Nodes.start("127.0.0.20", sp -> {
			sp.setRelayServer(true);
			sp.setSysLogMessagePacketSummary(true);
		});
		portal = Nodes.start("127.0.0.21", sp -> {
			sp.setSesPortalServer(true);
			// The portal is given the relay as its only relay server, which lets it answer studio
			// and session lists through the relay.
			sp.setRelayServerInfoArray(new RelayServerInfo[] { new RelayServerInfo("S", relay.addr, true, true) });
		});
		memberB = Nodes.start(MemberNode.class, "127.0.0.22", sp -> { });
		// B's process prints READY once it can take commands; asking it anything earlier could go
		// unanswered.
		memberB.await("READY");
		Nodes.startLocal(sp -> { });
	}

	@AfterAll
	static void stop() throws Exception {
		Nodes.stopLocal();
		memberB.close();
		portal.close();
		relay.close();
	}

	/**
	 * Builds the segment for a mixer of one kind only: the format of the other kind is null in
	 * both the mixer and the outgoing stream configuration.
	 */
	private static SegmentIo mixer(String name, boolean isVideo) {
		SegmentIo segIo = new SegmentIo();
		if (isVideo) {
			segIo.configureStreamingMixer(name, MixerSourceManager.DEFAULT_VIDEO_MIXER_FORMAT, null);
			segIo.configureOutgoingStream(MixerSourceManager.DEFAULT_VIDEO_MIXER_FORMAT, null);
		} else {
			segIo.configureStreamingMixer(name, null, MixerSourceManager.DEFAULT_AUDIO_MIXER_FORMAT);
			segIo.configureOutgoingStream(null, MixerSourceManager.DEFAULT_AUDIO_MIXER_FORMAT);
		}
		return segIo;
	}

	private static long count(Class<?> type) {
		// Streaming a synchronized list does not lock it, so the count takes the lock itself to
		// avoid concurrent changes from event threads.
		synchronized (EVENTS) {
			return EVENTS.stream().filter(type::isInstance).count();
		}
	}

	@Test
	void job13ServerListsFromTheRelayAndThroughThePortal() throws Exception {
		// Waiting for this portal line first ensures the portal is connected before it is asked to
		// list studios.
		portal.await("Message connection established");
		List<StudioStatus> studios = SessionMember.getStudioStatusList(relay.addr);
		assertEquals("[Dummy A, Dummy B, Dummy C, Dummy D, Open Studio]", studios.toString());
		List<StudioStatus> viaPortal = SessionMember.getStudioStatusList(portal.addr);
		// The portal's list must match the relay's entry for entry, and the first studio must
		// report the relay as its server.
		assertEquals(studios.toString(), viaPortal.toString());
		assertEquals(relay.addr, viaPortal.get(0).getUsageStatus().getServerAddress());
		assertTrue(SessionMember.getSessionPropertyList(relay.addr).isEmpty());
	}

	@Test
	void job14NewSessionIsOwnedAndListedByTheRelay() throws Exception {
		sesProp = new SessionProperty();
		sesProp.setRelayServerAddress(relay.addr);
		sesProp.setPortalServerAddress(portal.addr);
		sesProp.setStudioID("1000");
		sesProp.setStudioName("Dummy A");
		sesProp.setSessionName("Meeting");
		sesProp.setSharedVideoMixer(true);
		sesProp.setSharedVideoMixerIo(new PerformerIo(mixer("Shared Mixer", true)));
		SessionMember.setupNewSession(sesProp);
		String ownerId = sesProp.getOwnerIdAsString();
		// The owner id of a new session ends with the relay's resolved address, and the relay logs
		// the same id on its console.
		assertTrue(ownerId.endsWith(relay.resolve().toString()), ownerId);
		relay.await("Console: session owner " + ownerId);
		assertNotNull(sesProp.getSharedVideoMixerIdAsString());
		// Sessions are listed as "session name (studio name)", and the portal shows the same list
		// as the relay.
		assertEquals("[Meeting (Dummy A)]", SessionMember.getSessionPropertyList(relay.addr).toString());
		assertEquals("[Meeting (Dummy A)]", SessionMember.getSessionPropertyList(portal.addr).toString());
	}

	@Test
	void job15MembersJoinAndSeeEachOther() throws Exception {
		MemberProperty memProp = new MemberProperty(sesProp);
		memProp.setMemberName("A");
		memProp.setAutoReceive(true);
		memProp.setSharedVideoMixerUsed(true);
		memProp.setPrivateVideoMixerUsed(true);
		memProp.setPrivateVideoMixerIO(new PerformerIo(mixer("Video Mixer of A", true)));
		memProp.setPrivateAudioMixerUsed(true);
		memProp.setPrivateAudioMixerIO(new PerformerIo(mixer("Audio Mixer of A", false)));
		memberA = SessionMember.newInstance(memProp);
		// The listener is added before joinSession so that the state changes caused by joining are
		// captured.
		memberA.addSessionEventListener(EVENTS::add);
		memberA.joinSession();
		assertEquals(SessionMemberState.IN_SESSION, memberA.getSesMemberState());
		// B's reply to a join command is a line starting with "MEMBER " that ends with its session
		// state.
		assertTrue(memberB.ask("join " + relay.addr + " Meeting", "MEMBER ").endsWith(SessionMemberState.IN_SESSION.toString()));
		Nodes.await("B in A's list", () -> memberA.getJoiningMemberInfoArray().length == 2);
		List<String> names = new ArrayList<>();
		for (JoiningMemberInfo inf : memberA.getJoiningMemberInfoArray()) {
			names.add(inf.getMemberName());
		}
		assertTrue(names.containsAll(List.of("A", "B")), names.toString());
		Nodes.await("member update report", () -> count(MemberUpdateReportEvent.class) > 0);
		List<SessionMemberState> states = EVENTS.stream().filter(SessionMemberStateEvent.class::isInstance)
				.map(ev -> ((SessionMemberStateEvent) ev).getCurrentState()).collect(Collectors.toList());
		// After a member update report has arrived, A must have passed through exactly these three
		// states, in this order.
		assertEquals(List.of(SessionMemberState.JOINING, SessionMemberState.SETTING_UP_MIXER_SINK,
				SessionMemberState.IN_SESSION), states);
	}

	/** The upper performer ids of B's sinks. */
	private static String sinksOfB() throws Exception {
		return memberB.ask("sinks", "SINKS");
	}

	private static SegmentIo camera() {
		DeviceInfoManager devMgr = DeviceInfoManager.getInstance();
		SegmentIo segIo = new SegmentIo();
		// Takes the first video and audio input devices and their first output formats.
		segIo.configureInputDevice(devMgr.getInputVideoDeviceInfoList().get(0), devMgr.getInputAudioDeviceInfoList().get(0));
		segIo.configureOutgoingStream(segIo.getOutputVideoFormatList().get(0), segIo.getOutputAudioFormatList().get(0));
		return segIo;
	}

	@Test
	void job16SourcesReachTheOtherMembersSinksThroughTheRelay() throws Exception {
		String srcId = memberA.addSourceStream(camera());
		// B first reports the new source, then logs a sink performer, and finally its sink list
		// contains the source id.
		memberB.await("REPORT ADD_SOURCE_PERFORMER_INFO " + srcId);
		memberB.await("Console: stream performer Sink#");
		Nodes.await("B's sink of A's source", () -> sinksOfB().contains(srcId));

		// The relay point count is taken before B adds its source, so any growth afterwards shows
		// that A created a sink for that source.
		int relayPoints = memberA.getRelayPointInfoArray().length;
		// B answers the source command with "SOURCE <id>", and the id is the text after the
		// prefix.
		String bSrcId = memberB.ask("source", "SOURCE ").substring("SOURCE ".length());
		Nodes.await("A's sink of B's source", () -> memberA.getRelayPointInfoArray().length > relayPoints);
		assertTrue(List.of(memberA.getSourcePerformerInfoArray()).stream()
				.anyMatch(inf -> inf.getPerformerIdAsString().equals(bSrcId)));

		assertTrue(memberB.ask("sources", "SOURCES").contains(srcId));
		// Removal must reach B's source list, A's local sources, this JVM's performer list, and
		// finally B's sinks.
		memberA.removeSourceStream(srcId);
		memberB.await("REPORT REMOVE_SOURCE_PERFORMER_INFO " + srcId);
		assertFalse(memberB.ask("sources", "SOURCES").contains(srcId));
		assertTrue(List.of(memberA.getLocalSourcePerformerInfoArray()).stream()
				.noneMatch(inf -> inf.getPerformerIdAsString().equals(srcId)));
		assertTrue(StreamPerformer.getStreamPerformerList().stream().noneMatch(pfmr -> pfmr.getObjectIdAsString().equals(srcId)));
		Nodes.await("B's sink of A's source gone", () -> !sinksOfB().contains(srcId));
	}

	private static StreamPerformer mixerSinkOfA() {
		// Scans every performer on this JVM and keeps the last one that has a mixer controller;
		// the assertion fails if there is none.
		StreamPerformer mixerSink = null;
		for (StreamPerformer pfmr : StreamPerformer.getStreamPerformerList()) {
			if (pfmr.getPerformerController().getMixerController() != null) {
				mixerSink = pfmr;
			}
		}
		assertNotNull(mixerSink, "A's mixer sink");
		return mixerSink;
	}

	@Test
	void job17MixersOfTheSession() throws Exception {
		StreamPerformer mixerSink = mixerSinkOfA();
		mixerSink.getPerformerController().getMixerController()
				.setVideoTileList(List.of(new TileRect(0, 0, 640, 360, true)));
		// Changing the tiles of A's mixer sink must send a command the relay logs as
		// Mixer-Command.
		relay.await("Mixer-Command");

		// Shared mixer control passes between members: A holds it, B takes it and A loses it, then
		// A takes it back and B loses it.
		assertTrue(memberA.hasSharedMixerControl());
		assertEquals("CONTROL false", memberB.ask("status", "CONTROL"));
		assertEquals("CONTROL true", memberB.ask("control", "CONTROL"));
		Nodes.await("A out of control", () -> !memberA.hasSharedMixerControl());
		memberA.getSharedMixerControl();
		assertTrue(memberA.hasSharedMixerControl());
		Nodes.await("B out of control", () -> memberB.ask("status", "CONTROL").equals("CONTROL false"));
	}

	@Test
	void job18MessagesAndBellsBetweenMembers() throws Exception {
		// The second space-separated word of B's MEMBER line is used as B's member id.
		String idOfB = memberB.await("MEMBER ").split(" ")[1];
		memberA.dispatchInterMemberMessage(idOfB, "hello B");
		memberB.await("MESSAGE hello B");
		memberB.await("EVENT InterMemberMessageEvent");
		memberA.ringRemoteBell(idOfB);
		memberB.await("EVENT RingBellEvent");
	}

	@Test
	void job19LeavingClosesTheSessionWithTheLastMember() throws Exception {
		assertTrue(memberB.ask("leave", "LEFT ").endsWith(SessionMemberState.OUT_OF_SESSION.toString()));
		// A leaves only after B is gone from its list, so A is the last member and its leaving
		// must close the session.
		Nodes.await("B gone from A's list", () -> memberA.getJoiningMemberInfoArray().length == 1);
		memberA.leaveSession();
		assertEquals(SessionMemberState.OUT_OF_SESSION, memberA.getSesMemberState());
		assertFalse(SessionMember.isInSession());
		Nodes.await("session closed", () -> {
			try {
				return SessionMember.getSessionPropertyList(relay.addr).isEmpty();
			} catch (Exception ex) {
				// While the session is closing, a failed list request counts as not done yet, and
				// polling continues.
				return false;
			}
		});
	}

	@Test
	void job20SharedMixerOnASharedNodeUpdatesTheMembersMixerSink() throws Exception {
		// try-with-resources closes relay2 and then the shared node after the test, even when it
		// fails.
		try (Nodes shared = Nodes.start("127.0.0.23", sp -> sp.setSesSharedNode(true));
				Nodes relay2 = Nodes.start("127.0.0.24", sp -> {
					sp.setRelayServer(true);
					sp.setSesSharedNodeInfoArray(new SharedNodeInfo[] { new SharedNodeInfo("N", shared.addr, true) });
				})) {
			relay2.await("Message connection established");
			SessionProperty delta = new SessionProperty();
			delta.setRelayServerAddress(relay2.addr);
			// relay2 serves as its own portal, so no portal node is needed for this session.
			delta.setPortalServerAddress(relay2.addr);
			delta.setStudioID("1000");
			delta.setSessionName("Delta");
			delta.setSharedVideoMixer(true);
			delta.setSharedVideoMixerIo(new PerformerIo(mixer("Shared Mixer", true)));
			SessionMember.setupNewSession(delta);
			relay2.await("Selected shared node: N");
			MemberProperty memProp = new MemberProperty(delta);
			memProp.setAutoReceive(true);
			memProp.setSharedVideoMixerUsed(true);
			memProp.setPrivateAudioMixerUsed(true);
			memProp.setPrivateAudioMixerIO(new PerformerIo(mixer("Audio Mixer", false)));
			SessionMember member = SessionMember.newInstance(memProp);
			member.joinSession();
			StreamPerformer mixerSink = mixerSinkOfA();
			// A copy-on-write list, so the polling stream below needs no lock while events are
			// added.
			List<StreamEvent> events = new CopyOnWriteArrayList<>();
			mixerSink.addStreamEventListener(events::add);
			member.addSourceStream(camera());
			// Adding a camera source must make the shared mixer report an update to the member's
			// mixer sink.
			Nodes.await("mixer update", () -> events.stream().anyMatch(MixerUpdateEvent.class::isInstance));
			member.leaveSession();
		}
	}

	@Test
	void job21IdleSpellsOfAnActiveSessionDoNotAddUp() throws Exception {
		SessionProperty echo = new SessionProperty();
		echo.setRelayServerAddress(relay.addr);
		echo.setPortalServerAddress(relay.addr);
		echo.setStudioID("2000");
		echo.setStudioName("Dummy B");
		echo.setSessionName("Echo");
		// Taking the limit of 6 as seconds, the sleeps give two idle spells of about 4 s around
		// 1.5 s of streaming. Together they make 8 s, which is past the limit, while each spell
		// alone is under it. So the session must still be listed at the end, which it will not be
		// if idle time keeps adding up across active spells.
		echo.setMaximumIdleTime(6);
		SessionMember.setupNewSession(echo);
		Thread.sleep(4000);
		SessionMember member = SessionMember.newInstance(new MemberProperty(echo));
		member.joinSession();
		String srcId = member.addSourceStream(camera());
		Thread.sleep(1500);
		member.removeSourceStream(srcId);
		Thread.sleep(4000);
		assertEquals("[Echo (Dummy B)]", SessionMember.getSessionPropertyList(relay.addr).toString());
		member.leaveSession();
	}
}
