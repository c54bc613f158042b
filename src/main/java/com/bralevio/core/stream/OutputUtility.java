/*
 * Builds the lists of output devices and output stream formats that a segment's inputs can feed.
 * The device list is chosen by branching: a MIDI input yields only MIDI output devices. Any other
 * input yields one of the system mixer source or the stream viewer, picked from the preferred
 * playout module, followed by DVSD output devices, external connector entries and an experimental
 * sink, each gated by checks on the input parameters. The format lists come from one shared
 * routine that expands each input's format into transcodable video and audio formats. Passing null
 * for one of its target lists makes every append to that list a no-op. All format appends are
 * de-duplicated by their string form.
 */
package com.bralevio.core.stream;

import com.bralevio.api.stream.AudioFormat;
import com.bralevio.api.stream.DeviceInfo;
import com.bralevio.api.stream.DeviceInfoManager;
import com.bralevio.api.stream.IoChecker;
import com.bralevio.api.stream.IoFormat;
import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.IoType;
import com.bralevio.api.stream.M2tsFormat;
import com.bralevio.api.stream.MidiIFormat;
import com.bralevio.api.stream.MixerSource;
import com.bralevio.api.stream.MixerSourceManager;
import com.bralevio.api.stream.PreferredPlayoutModule;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamFormat;
import com.bralevio.api.stream.VideoFormat;
import com.bralevio.api.stream.WmvFormat;
import com.bralevio.api.system.ExternalConsole;
import com.bralevio.api.system.MfsNode;
import com.bralevio.api.system.SystemProperty;

import java.util.ArrayList;
import java.util.List;

public class OutputUtility {

	// Methods for append output device info --------------------------------------------------------------------

	public static List<DeviceInfo> getOutputDeviceInfoList(SegmentIo segIo) {
		// A null input list gives an empty device list, while a MIDI input returns straight after
		// adding MIDI output devices, so none of the later device kinds are checked for it.
		List<DeviceInfo> lsDevInf = new ArrayList<DeviceInfo>();
		List<IoParam> lsInPrm = segIo.getInputParamList();
		if (lsInPrm == null) {
			return lsDevInf;
		}
		if (IoChecker.hasMidiInput(segIo)) {
			appendMidiOutDevice(lsInPrm, lsDevInf);
			return lsDevInf;
		}
		// Under the system mixer module, a segment that is not itself a mixer source is routed to
		// the system mixer source. A mixer-source segment, or any other module, gets the stream
		// viewer instead, which adds nothing when the external console is absent or unavailable.
		boolean isMixSrc = IoChecker.isMixerSource(segIo);
		PreferredPlayoutModule.PlayoutModule module = PreferredPlayoutModule.getPlayoutModule();
		if (module == PreferredPlayoutModule.PlayoutModule.SYSTEM_MIXER) {
			if (!isMixSrc) {
				MixerSourceManager manager = MixerSourceManager.getInstance();
				MixerSource mixSrc = manager.getSystemMixerSource();
				lsDevInf.add(mixSrc);
			} else {
				appendStreamViewer(lsDevInf);
			}
		} else {
			appendStreamViewer(lsDevInf);
		}
		// These calls run in a fixed sequence, so it sets the order of entries in the returned
		// list after the first one.
		appendDVSDOutDevice(lsInPrm, lsDevInf);
		appendExternalConnector(lsInPrm, lsDevInf);
		appendExperimentalSink(lsInPrm, lsDevInf);
		return lsDevInf;
	}

	// Methods for append available format --------------------------------------------------------------------

	public static List<StreamFormat> getOutputVideoFormatList(SegmentIo segIo) {
		// The audio target is passed as null, so only video results are kept; a MIDI input
		// therefore contributes nothing here.
		List<StreamFormat> lsVidFmt = new ArrayList<StreamFormat>();
		List<IoParam> lsInPrm = segIo.getInputParamList();
		for (IoParam inPrm : lsInPrm) {
			appendTranscodableFormats(inPrm, lsVidFmt, null);
		}
		return lsVidFmt;
	}

	public static List<StreamFormat> getOutputAudioFormatList(SegmentIo segIo) {
		 List<StreamFormat> lsAudFmt = new ArrayList<StreamFormat>();
		List<IoParam> lsInPrm = segIo.getInputParamList();
		for (IoParam inPrm : lsInPrm) {
			// With the video target null, DVSD and M2TS inputs still contribute their PCM-derived
			// audio formats to this list.
			appendTranscodableFormats(inPrm, null, lsAudFmt);
		}
		return lsAudFmt;
	}

	/**
	 * A MIDI format is passed through unchanged to the audio list only, and the method returns so
	 * it is never expanded.
	 */
	private static void appendTranscodableFormats(IoParam inPrm, List<StreamFormat> lsOutVidFmt, List<StreamFormat> lsOutAudFmt) {
		StreamFormat inFmt = inPrm.getStreamFormat();
		if (inFmt instanceof MidiIFormat) {
			if (lsOutAudFmt != null) {
				lsOutAudFmt.add(inFmt);
			}
			return;
		}
		VideoFormat inVidFmt = null;
		AudioFormat inAudFmt = null;
		if (inFmt instanceof VideoFormat) {
			inVidFmt = (VideoFormat) inFmt;
			IoType ioType = inPrm.getIoType();
			// For a video file, the audio format is derived from the name stored under
			// "streamName". Video from any other I/O type adds no audio at this step.
			if (ioType == IoType.FILE) {
				String fileName = inPrm.getString("streamName");
				inAudFmt = AudioFormat.getFileFormat(fileName);
			}
		} else if (inFmt instanceof AudioFormat) {
			inAudFmt = (AudioFormat) inFmt;
		}
		// A format that is neither MIDI, video nor audio adds nothing to either list.
		if (inVidFmt != null) {
			appendTranscodableVideo(inVidFmt, lsOutVidFmt, lsOutAudFmt);
		}
		if (inAudFmt != null) {
			appendTranscodableAudio(inAudFmt, lsOutAudFmt);
		}
	}

	private static void appendTranscodableVideo(VideoFormat inVidFmt, List<StreamFormat> lsOutVidFmt, List<StreamFormat> lsOutAudFmt) {
		IoFormat inFmt = inVidFmt.getIoFormat();
		// Example: a 720x480 DVSD input also yields the transcodable formats of a 360x240 copy,
		// since integer division halves each side.
		if (inFmt == IoFormat.DVSD) {
			appendStreamFormat(inVidFmt, lsOutVidFmt);
			appendStreamFormatList(VideoFormat.getTranscodableVideo(inVidFmt), lsOutVidFmt);
			// Append quarter size video
			VideoFormat halfVidFmt = new VideoFormat(inVidFmt);
			halfVidFmt.setWidth(inVidFmt.getWidth() / 2);
			halfVidFmt.setHeight(inVidFmt.getHeight() / 2);
			appendStreamFormatList(VideoFormat.getTranscodableVideo(halfVidFmt), lsOutVidFmt);
			// Append transcodable audios
			SystemProperty sp = SystemProperty.getCurrentProperty();
			double rate = sp.getStmAudCaptureRate();
			// Audio targets come from a fixed PCM base whose last argument is the capture rate
			// read from the current system property, not from the input itself.
			AudioFormat audFmt = new AudioFormat(IoFormat.PCM, 2, 16, 48000, rate);
			appendStreamFormatList(AudioFormat.getTranscodableAudio(audFmt), lsOutAudFmt);
		} else if (inFmt == IoFormat.M2TS) {
			// The M2TS input itself is added as it is; transcodable formats are then derived from
			// a 16:9 copy of it.
			appendStreamFormat(inVidFmt, lsOutVidFmt);
			VideoFormat wideVidFmt = new VideoFormat(inVidFmt);
			wideVidFmt.setAspectRatioX(16);
			wideVidFmt.setAspectRatioY(9);
			appendStreamFormatList(VideoFormat.getTranscodableVideo(wideVidFmt), lsOutVidFmt);
			// Append transcodable audios
			SystemProperty sp = SystemProperty.getCurrentProperty();
			double rate = sp.getStmAudCaptureRate();
			AudioFormat audFmt = new AudioFormat(IoFormat.PCM, 2, 16, 48000, rate);
			appendStreamFormatList(AudioFormat.getTranscodableAudio(audFmt), lsOutAudFmt);
		} else {
			// The cast relies on a WMV I/O format always being carried by a WmvFormat instance.
			// The WMV input itself is listed only when its video window is non-zero.
			if (inFmt == IoFormat.WMV) {
				WmvFormat wmvFmt = (WmvFormat) inVidFmt;
				if (wmvFmt.getVideoWindow() != 0) {
					appendStreamFormat(inVidFmt, lsOutVidFmt);
				}
			}
			appendStreamFormatList(VideoFormat.getTranscodableVideo(inVidFmt), lsOutVidFmt);
			// Every input that is neither DVSD nor M2TS also gets the two standard DVSD formats as
			// targets.
			appendStreamFormat(VideoFormat.DVSD_NTSC, lsOutVidFmt);
			appendStreamFormat(VideoFormat.DVSD_PAL, lsOutVidFmt);
		}
	}

	private static void appendTranscodableAudio(AudioFormat inAudFmt, List<StreamFormat> lsOutAudFmt) {
		List<StreamFormat> lsAudFmt = AudioFormat.getTranscodableAudio(inAudFmt);
		appendStreamFormatList(lsAudFmt, lsOutAudFmt);
	}

	/**
	 * A null target list skips the whole loop, which is how callers suppress one media kind.
	 */
	private static void appendStreamFormatList(List<StreamFormat> lsAppendFmt, List<StreamFormat> lsStmFmt) {
		if (lsStmFmt == null) {
			return;
		}
		for (StreamFormat appendFmt : lsAppendFmt) {
			appendStreamFormat(appendFmt, lsStmFmt);
		}
	}

	/**
	 * Duplicates are found by comparing toString results, not equals, with a linear scan, and the
	 * first entry wins. Example: two inputs that each offer a format printing identically leave a
	 * single entry.
	 */
	private static void appendStreamFormat(StreamFormat appendFmt, List<StreamFormat> lsStmFmt) {
		if (lsStmFmt == null) {
			return;
		}
		boolean isTheSameFormat = false;
		String strAppendFmt = appendFmt.toString();
		for (StreamFormat stmFmt : lsStmFmt) {
			String strStmFmt = stmFmt.toString();
			if (strAppendFmt.equals(strStmFmt)) {
				isTheSameFormat = true;
				break;
			}
		}
		if (isTheSameFormat == false) {
			lsStmFmt.add(appendFmt);
		}
	}

	// Methods for append output device info --------------------------------------------------------------------

	private static void appendMidiOutDevice(List<IoParam> lsInPrm, List<DeviceInfo> lsDevInf) {
		DeviceInfoManager devMgr = DeviceInfoManager.getInstance();
		List<DeviceInfo> lsIoDevMidiOut = devMgr.getMidiOutputDeviceList();
		lsDevInf.addAll(lsIoDevMidiOut);
	}

	/**
	 * Adds one entry, named by the console's playout module name.
	 */
	private static void appendStreamViewer(List<DeviceInfo> lsDevInf) {
		MfsNode mfs = MfsNode.getInstance();
		ExternalConsole stmVwr = mfs.getExternalConsole();
		if (stmVwr == null || !stmVwr.isAvailable()) {
			return;
		}
		String ioName = stmVwr.getPlayoutModuleName();
		DeviceInfo devInf = new DeviceInfo(ioName);
		lsDevInf.add(devInf);
	}

	/**
	 * DVSD output devices are offered only when the inputs pass the DV check and none of them is
	 * already a DVSD capture device.
	 */
	private static void appendDVSDOutDevice(List<IoParam> lsInPrm, List<DeviceInfo> lsDevInf) {
		boolean isOk = checkDVSDOut(lsInPrm);
		if (isOk) {
			boolean hasDevInput = checkDVSDInputDevice(lsInPrm);
			if (hasDevInput == false) {
				DeviceInfoManager devMgr = DeviceInfoManager.getInstance();
				List<DeviceInfo> lsIoDevDVSDOut = devMgr.getDvsdOutputDeviceList();
				lsDevInf.addAll(lsIoDevDVSDOut);
			}
		}
	}

	/**
	 * Both blocks are gated by a system property. They never both fire: the M2TS check needs a
	 * single M2TS input, and any M2TS input makes the DV check fail.
	 */
	private static void appendExternalConnector(List<IoParam> lsInPrm, List<DeviceInfo> lsDevInf) {
		SystemProperty sp = SystemProperty.getCurrentProperty();
		if (sp.isStmExtConnectionUsed() == false) {
			return;
		}
		boolean isDVOk = checkDVSDOut(lsInPrm);
		if (isDVOk) {
			DeviceInfo devInf = new DeviceInfo("MF External Connector");
			lsDevInf.add(devInf);
			List<StreamFormat> lsInFmt = new ArrayList<StreamFormat>();
			lsInFmt.add(VideoFormat.DVSD_NTSC);
			devInf.setInputFormatList(lsInFmt);
		}
		boolean isM2TSOk = checkM2TSOut(lsInPrm);
		if (isM2TSOk) {
			DeviceInfo devInf = new DeviceInfo("MF External Connector");
			lsDevInf.add(devInf);
			// The advertised M2TS format starts from the 1080i preset. Its video and audio type
			// and PID are then overridden from the system property.
			M2tsFormat m2tsFmt = new M2tsFormat();
			m2tsFmt.apply1080i();
			m2tsFmt.setVideoType(sp.getStmExtM2tsVideoType());
			m2tsFmt.setVideoPID(sp.getStmExtM2tsVideoPid());
			m2tsFmt.setAudioType(sp.getStmExtM2tsAudioType());
			m2tsFmt.setAudioPID(sp.getStmExtM2tsAudioPid());
			List<StreamFormat> lsInFmt = new ArrayList<StreamFormat>();
			lsInFmt.add(m2tsFmt);
			devInf.setInputFormatList(lsInFmt);
		}
	}

	/**
	 * True only when no input has a rejected format, every file input is DVSD or WMV, and at least
	 * one video and one audio stream are counted. Example: an RGB device plus a PCM device gives 1
	 * and 1, so true. A lone DVSD file counts as both, so true. A lone RGB input has no audio, and
	 * an empty list counts nothing, so both are false.
	 */
	private static boolean checkDVSDOut(List<IoParam> lsInPrm) {
		boolean isOk = true;
		int numVid = 0;
		int numAud = 0;
		for (IoParam inPrm : lsInPrm) {
			IoFormat inFmt = inPrm.getIoFormat();
			switch (inFmt) {
				case DEFAULT:
				case M2TS:
				case MIDI:
				case UNKNOWN:
					isOk = false;
					break;
				case VID:
				case RGB:
				case YUV:
					numVid ++;
					break;
				case DVSD:
				case WMV:
					numVid ++;
					numAud ++;
					break;
				case AUD:
				case WMA:
				case PCM:
					numAud ++;
					break;
				// Formats not listed neither count nor reject.
				default:
					break;
			}
			// A rejected format ends the scan at once.
			if (isOk == false) {
				break;
			}
			IoType inType = inPrm.getIoType();
			if (inType == IoType.FILE) {
				if (!((inFmt == IoFormat.DVSD) || (inFmt == IoFormat.WMV))) {
					isOk = false;
					break;
				}
			}
		}
		if ((numVid == 0) || (numAud == 0)) {
			isOk = false;
		}
		return isOk;
	}

	/**
	 * True as soon as any input is a DVSD device; file DVSD inputs do not count.
	 */
	private static boolean checkDVSDInputDevice(List<IoParam> lsInPrm) {
		boolean hasInDev = false;
		for (IoParam inPrm : lsInPrm) {
			IoFormat inFmt = inPrm.getIoFormat();
			IoType inType = inPrm.getIoType();
			if (inType == IoType.DEVICE) {
				if (inFmt == IoFormat.DVSD) {
					hasInDev = true;
					break;
				}
			}
		}
		return hasInDev;
	}

	/**
	 * True only for exactly one input whose format is M2TS.
	 */
	private static boolean checkM2TSOut(List<IoParam> lsInPrm) {
		boolean isOk = false;
		if (lsInPrm.size() == 1) {
			IoFormat inFmt = lsInPrm.get(0).getIoFormat();
			if (inFmt == IoFormat.M2TS) {
				isOk = true;
			}
		}
		return isOk;
	}

	/**
	 * Only a single video or single audio input gets a sink, and that sink accepts exactly the
	 * input's own format.
	 */
	private static void appendExperimentalSink(List<IoParam> lsInPrm, List<DeviceInfo> lsDevInf) {
		if (lsInPrm.size() != 1) {
			return;
		}
		String sinkName = null;
		StreamFormat inFmt = lsInPrm.get(0).getStreamFormat();
		if (inFmt.isVideoFormat()) {
			sinkName = "Experimental RGB Sink";
		} else if (inFmt.isAudioFormat()) {
			sinkName = "Experimental PCM Sink";
		} else {
			return;
		}
		DeviceInfo devInf = new DeviceInfo(sinkName);
		List<StreamFormat> lsInFmt = new ArrayList<StreamFormat>();
		lsInFmt.add(inFmt);
		devInf.setInputFormatList(lsInFmt);
		lsDevInf.add(devInf);
	}

}
