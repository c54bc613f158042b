/*
 * Runs the node program on a background thread and turns this process into a session member driven
 * line by line from standard input, so a test can work it through Nodes.ask. Each command prints
 * one answer line that starts with a keyword, such as MEMBER, SOURCE, SINKS, SOURCES, CONTROL or
 * LEFT, or else ERROR or UNKNOWN, and the caller waits for that keyword. The member made by "join"
 * is kept between commands, so "join" has to come before the commands that use it. The process
 * ends when standard input closes.
 */
package com.bralevio;

import com.bralevio.api.event.InterMemberMessageEvent;
import com.bralevio.api.event.PerformerUpdateReportEvent;
import com.bralevio.api.session.MemberProperty;
import com.bralevio.api.session.SessionMember;
import com.bralevio.api.stream.DeviceInfoManager;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.system.MfsNode;
import com.bralevio.protocol.PerformerInfo;
import com.bralevio.protocol.PerformerUpdateReport;
import com.bralevio.protocol.SourcePerformerInfo;
import com.bralevio.protocol.SessionProperty;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Test helper: a node started by the node program that acts as a session member on commands read
 * from standard input, one per line, and prints what it sees.
 */
public class MemberNode {

	public static void main(String[] args) throws Exception {
		// MfsNodeMain.main blocks until its shutdown hook runs, so it gets its own daemon thread
		// while this thread reads commands.
		Thread node = new Thread(() -> {
			try {
				MfsNodeMain.main(args);
			} catch (InterruptedException ex) {
				// stopped
			}
		});
		node.setDaemon(true);
		node.start();
		// Polls every 50 ms with no limit, so a node that never starts is caught only by the
		// caller's own timeout.
		while (!MfsNode.isRunning()) {
			Thread.sleep(50);
		}
		System.out.println("READY");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		SessionMember member = null;
		String line;
		while ((line = in.readLine()) != null) {
			String[] cmd = line.split(" ", 3);
			try {
				switch (cmd[0]) {
				case "join":
					// join <relay address> <session name> <shared video mixer used>
					for (SessionProperty sesProp : SessionMember.getSessionPropertyList(cmd[1])) {
						if (sesProp.getSessionName().equals(cmd[2])) {
							MemberProperty memProp = new MemberProperty(sesProp);
							memProp.setMemberName("B");
							memProp.setAutoReceive(true);
							// The shared video mixer is used exactly when the session offers one.
							memProp.setSharedVideoMixerUsed(sesProp.hasSharedVideoMixer());
							member = SessionMember.newInstance(memProp);
							// Every event prints an EVENT line; message and report events print
							// their own line first.
							member.addSessionEventListener(ev -> {
								if (ev instanceof InterMemberMessageEvent) {
									System.out.println("MESSAGE " + ((InterMemberMessageEvent) ev).getInterMemberMessage());
								}
								if (ev instanceof PerformerUpdateReportEvent) {
									PerformerUpdateReport rep = ((PerformerUpdateReportEvent) ev).getPerformerUpdateReport();
									System.out.println("REPORT " + rep.getReportType() + " " + rep.getUpdatedSourcePerformerId());
								}
								System.out.println("EVENT " + ev.getClass().getSimpleName());
							});
							member.joinSession();
						}
					}
					System.out.println("MEMBER " + member.getObjectIdAsString() + " " + member.getSesMemberState());
					break;
				case "source":
					SegmentIo segIo = new SegmentIo();
					DeviceInfoManager devMgr = DeviceInfoManager.getInstance();
					// Takes the first video input device with no audio device, and the first video
					// output format with no audio format.
					segIo.configureInputDevice(devMgr.getInputVideoDeviceInfoList().get(0), null);
					segIo.configureOutgoingStream(segIo.getOutputVideoFormatList().get(0), null);
					System.out.println("SOURCE " + member.addSourceStream(segIo));
					break;
				case "sinks":
					StringBuilder upperIds = new StringBuilder("SINKS");
					// Lists the upper performer ids of every stream performer on this node, not
					// just those of the member.
					for (StreamPerformer pfmr : StreamPerformer.getStreamPerformerList()) {
						for (PerformerInfo inf : pfmr.getUpperInfoArray()) {
							upperIds.append(' ').append(inf.getUpperPerformerIdAsString());
						}
					}
					System.out.println(upperIds);
					break;
				case "sources":
					StringBuilder ids = new StringBuilder("SOURCES");
					for (SourcePerformerInfo inf : member.getSourcePerformerInfoArray()) {
						ids.append(' ').append(inf.getPerformerIdAsString());
					}
					System.out.println(ids);
					break;
				case "control":
					// Asks for control of the shared mixer and then reports whether it holds it;
					// "status" only reports.
					member.getSharedMixerControl();
					System.out.println("CONTROL " + member.hasSharedMixerControl());
					break;
				case "status":
					System.out.println("CONTROL " + member.hasSharedMixerControl());
					break;
				case "leave":
					member.leaveSession();
					System.out.println("LEFT " + member.getSesMemberState());
					break;
				default:
					System.out.println("UNKNOWN " + line);
				}
			} catch (Exception ex) {
				// Any failure, such as a null member, becomes an ERROR line, so the loop keeps
				// reading commands.
				System.out.println("ERROR " + ex);
			}
		}
		// System.exit runs the shutdown hook of the node program, which shuts the node down.
		System.exit(0);
	}
}
