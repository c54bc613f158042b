/*
 * Exercises the stream API on a local node started once in this JVM. Most tests build a segment
 * from the first stub camera and microphone to the default renderer, collect a performer's events
 * into a synchronized list, and poll that list with Nodes.await. The tests cover device and format
 * listing, a performer's full life and its events, the values a performer controller keeps, the
 * system mixer, and the native window handle of a video canvas.
 */
package com.bralevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralevio.api.event.IoStatusEvent;
import com.bralevio.api.event.MixerStatusEvent;
import com.bralevio.api.event.MixerUpdateEvent;
import com.bralevio.api.event.PerformerStateEvent;
import com.bralevio.api.event.RendererStatusEvent;
import com.bralevio.api.event.StreamEvent;
import com.bralevio.api.stream.DeviceInfo;
import com.bralevio.api.stream.DeviceInfoManager;
import com.bralevio.api.stream.InternalComponentManager;
import com.bralevio.api.stream.IoFormat;
import com.bralevio.api.stream.M2tsFormat;
import com.bralevio.api.stream.MixerController;
import com.bralevio.api.stream.MixerSourceManager;
import com.bralevio.api.stream.PerformerController;
import com.bralevio.api.stream.PerformerState;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.stream.TileRect;
import com.bralevio.api.stream.VideoFormat;
import com.bralevio.api.util.Log;
import com.bralevio.api.viewer.VideoCanvas;
import com.bralevio.core.stream.PerformerControllerImpl;
import com.bralevio.x_debug.InternalComponent;

import java.awt.EventQueue;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 6, 7 and 10 to 12: devices, a local stream, performer control, mixers, the video window. */
class StreamTest {

	@BeforeAll
	static void start() throws Exception {
		Nodes.startLocal(sp -> { });
	}

	@AfterAll
	static void stop() {
		Nodes.stopLocal();
	}

	private static SegmentIo cameraToRenderer() {
		DeviceInfoManager devMgr = DeviceInfoManager.getInstance();
		SegmentIo segIo = new SegmentIo();
		segIo.configureInputDevice(devMgr.getInputVideoDeviceInfoList().get(0), devMgr.getInputAudioDeviceInfoList().get(0));
		// The segment goes from the first video and audio input devices straight to the default
		// renderer, with no outgoing stream.
		segIo.configureDefaultRenderer();
		return segIo;
	}

	private static List<StreamEvent> listen(StreamPerformer pfmr) {
		// Events arrive on other threads, so the list is synchronized, and count takes its lock
		// while streaming it.
		List<StreamEvent> events = Collections.synchronizedList(new ArrayList<>());
		pfmr.addStreamEventListener(events::add);
		return events;
	}

	private static long count(List<StreamEvent> events, Class<?> type) {
		synchronized (events) {
			return events.stream().filter(type::isInstance).count();
		}
	}

	@Test
	void devicesAreListedWithTheirFormats() {
		DeviceInfoManager devMgr = DeviceInfoManager.getInstance();
		DeviceInfo camera = devMgr.getInputVideoDeviceInfoList().get(0);
		assertEquals("Stub Camera (Stub Cam1)", camera.toString());
		assertEquals("[Video, 640x480(4:3), 30fps, Video, 1280x720(16:9), 29.97fps]", camera.getOutputFormatList().toString());
		DeviceInfo microphone = devMgr.getInputAudioDeviceInfoList().get(0);
		assertEquals(IoFormat.PCM, microphone.getOutputFormatList().get(0).getIoFormat());
		assertEquals("[Stub DV Camera (Stub DV1)]", devMgr.getDvsdOutputDeviceList().toString());
		assertEquals("[Stub MIDI Synth (Stub Synth1)]", devMgr.getMidiOutputDeviceList().toString());
		// A camera-to-renderer segment offers the DV camera as an output besides the Stream
		// Viewer, while an empty segment offers only the Stream Viewer.
		assertEquals("[Stream Viewer, Stub DV Camera (Stub DV1)]", devMgr.getOutputDeviceInfoList(cameraToRenderer()).toString());
		assertEquals("[Stream Viewer]", devMgr.getOutputDeviceInfoList(new SegmentIo()).toString());
		M2tsFormat hdv = new M2tsFormat();
		// With a 1080i M2TS format as input, the first offered video format must have aspect ratio
		// parts that add up to 0.
		hdv.apply1080i();
		SegmentIo hdvToNetwork = new SegmentIo();
		hdvToNetwork.addInputDevice(camera, hdv);
		VideoFormat offered = (VideoFormat) hdvToNetwork.getOutputVideoFormatList().get(0);
		assertEquals(0, offered.getAspectRatioX() + offered.getAspectRatioY());
		assertEquals(List.of("streamName=Stub Video Encoder;"), InternalComponentManager.getInstance().getInternalVideoEncoderList());

		List<String> printed = Collections.synchronizedList(new ArrayList<>());
		// Log output is caught in a list while the check runs, and the printer is restored before
		// the assertion so that a failure does not leave it redirected.
		Log.setLogPrinter(printed::add);
		InternalComponent.checkMediaFoundation();
		Log.setLogPrinter(System.out::println);
		assertTrue(printed.stream().anyMatch(line -> line.contains("streamIoFormat=PCM")), printed.toString());
	}

	@Test
	void localPerformerRunsThroughItsLifeWithItsEvents() throws Exception {
		StreamPerformer pfmr = StreamPerformer.newInstance(cameraToRenderer());
		List<StreamEvent> events = listen(pfmr);
		pfmr.open();
		pfmr.start();
		assertSame(pfmr, StreamPerformer.getStreamPerformerById(pfmr.getObjectIdAsString()));
		assertTrue(StreamPerformer.getStreamPerformerList().contains(pfmr));
		// While the performer runs, at least two renderer status events must arrive and no IO
		// status event.
		Nodes.await("renderer status", () -> count(events, RendererStatusEvent.class) >= 2);
		assertEquals(0, count(events, IoStatusEvent.class));
		pfmr.stop();
		pfmr.close();
		pfmr.delete();
		assertEquals(PerformerState.FINAL, pfmr.getPerformerState());
		// Five state events are expected for the five calls open, start, stop, close and delete,
		// after which the performer is FINAL and can no longer be found.
		assertEquals(5, count(events, PerformerStateEvent.class));
		assertNull(StreamPerformer.getStreamPerformerById(pfmr.getObjectIdAsString()));
		assertFalse(StreamPerformer.getStreamPerformerList().contains(pfmr));

		SegmentIo file = new SegmentIo();
		file.configureSourceFile("movie.mp4");
		file.configureDefaultRenderer();
		StreamPerformer player = StreamPerformer.newInstance(file);
		player.open();
		// Opening a file player fills the segment's input parameters, whose first stream name is
		// the file name.
		assertEquals("movie.mp4", file.getInputParamList().get(0).getStreamName());
		player.delete();
	}

	@Test
	void performerControlKeepsTheValuesSet() throws Exception {
		SegmentIo file = new SegmentIo();
		file.configureSourceFile("movie.mp4");
		file.configureDefaultRenderer();
		StreamPerformer pfmr = StreamPerformer.newInstance(file);
		pfmr.open();
		PerformerController ctl = pfmr.getPerformerController();
		assertTrue(ctl.isSeekable());
		// The file reports a total time of 600000, is seekable, and reads back the position set;
		// the volume starts at 100.0.
		assertEquals(600000, ctl.getMediaTotalTime());
		ctl.setMediaPosition(1234);
		assertEquals(1234, ctl.getMediaPosition());
		assertEquals(100.0, ctl.getAudioVolume());
		ctl.setAudioVolume(55.5);
		assertEquals(55.5, ctl.getAudioVolume());
		ctl.setPlayoutDelay(300);
		PerformerControllerImpl impl = (PerformerControllerImpl) ctl;
		// The playout delay is stored as text under this key, and setValue and getValue also
		// round-trip a plain control key.
		assertEquals("300", impl.getValue("mfsStmMidiPlayoutDelay"));
		impl.setValue("ctlVidBrightness", "7");
		assertEquals("7", impl.getValue("ctlVidBrightness"));
		pfmr.delete();
	}

	@Test
	void systemMixerStartsForItsInputAndTakesTilesAndVolumes() throws Exception {
		// The console is cleared so that the first object added to it after this point is the
		// system mixer that the source's segment brings up.
		Nodes.CONSOLE.clear();
		SegmentIo segIo = cameraToRenderer();
		segIo.configureMixerInput(MixerSourceManager.getInstance().getSystemMixerIoName());
		StreamPerformer source = StreamPerformer.newInstance(segIo);
		StreamPerformer mixer = (StreamPerformer) Nodes.CONSOLE.get(0);
		// The system mixer is already STARTED as soon as the source performer exists, before the
		// source is opened.
		assertEquals(PerformerState.STARTED, mixer.getPerformerState());
		List<StreamEvent> events = listen(mixer);
		source.open();
		source.start();
		MixerController mixCtl = mixer.getPerformerController().getMixerController();
		mixCtl.setVideoTileList(List.of(new TileRect(0, 0, 320, 240, true), new TileRect(320, 0, 320, 240, false)));
		mixCtl.setAudioMixerVolume(source.getObjectIdAsString(), 0.5);
		PerformerControllerImpl impl = (PerformerControllerImpl) mixer.getPerformerController();
		// Tiles are encoded as the count, a colon, and then for each tile its flag (1 or 0), x, y,
		// width and height followed by a colon: two tiles give "2:" then "1,0,0,320,240:" then
		// "0,320,0,320,240:".
		assertEquals("2:1,0,0,320,240:0,320,0,320,240:", impl.getValue("ctlVmixTileRects"));
		assertEquals("0.5", impl.getValue("ctlAmixInputVolume"));
		Nodes.await("mixer status", () -> count(events, MixerStatusEvent.class) >= 1);
		// The mixer's status must report the single source as "1 inputs", and deleting the source
		// must lead to a mixer update event.
		assertTrue(events.stream().filter(MixerStatusEvent.class::isInstance).anyMatch(ev -> ev.toString().contains("1 inputs")));
		source.delete();
		Nodes.await("mixer update", () -> count(events, MixerUpdateEvent.class) >= 1);
	}

	@Test
	void videoCanvasInAWindowIsTheSegmentsParent() throws Exception {
		StreamPerformer pfmr = StreamPerformer.newInstance(cameraToRenderer());
		pfmr.open();
		VideoCanvas canvas = pfmr.getVideoCanvas();
		Frame frame = new Frame("video");
		// The canvas is added and the frame shown on the event thread; invokeAndWait lets hWnd be
		// checked only after that work is done.
		EventQueue.invokeAndWait(() -> {
			frame.add(canvas);
			frame.pack();
			frame.setVisible(true);
		});
		assertTrue(canvas.hWnd != 0);
		EventQueue.invokeAndWait(() -> frame.remove(canvas));
		// Removing the canvas from the frame must reset its window handle to 0.
		assertEquals(0, canvas.hWnd);
		frame.dispose();
		pfmr.delete();
	}
}
