/*
 * Drives one native stream segment on behalf of a stream performer. The constructor reads the
 * segment's input and output parameters once to decide which status kinds to poll, whether
 * stopping should pause, and which mixer controller to attach. The expected order is open, start,
 * stop, close: start registers with a timer shared by all controllers, whose update callback pulls
 * renderer, I/O and mixer status from the native side, fires events, and may restart the segment
 * to flush audio or M2TS buffers. Property changes are applied from open until close. A performer
 * whose output is a mixer registers itself as an input of the performer whose mixer input has the
 * same stream name.
 */
package com.bralevio.core.stream;

import com.bralevio.api.event.IoStatusEvent;
import com.bralevio.api.event.MixerStatusEvent;
import com.bralevio.api.event.PropertyUpdateListener;
import com.bralevio.api.event.RendererStatusEvent;
import com.bralevio.api.event.StreamEvent;
import com.bralevio.api.stream.IoChecker;
import com.bralevio.api.stream.IoFormat;
import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.IoType;
import com.bralevio.api.stream.MixerController;
import com.bralevio.api.stream.MixerStatus;
import com.bralevio.api.stream.PerformerController;
import com.bralevio.api.stream.RendererStatus;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamException;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.CycleTimer;
import com.bralevio.api.util.CycleTimerListener;
import com.bralevio.api.util.Log;
import com.bralevio.api.viewer.VideoCanvas;
import com.bralevio.core.system.jni.JniStreamSegment;
import com.bralevio.protocol.IoStatus;
import com.bralevio.protocol.MixerCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PerformerControllerImpl
		implements PerformerController, CycleTimerListener, PropertyUpdateListener {

	private static final String STR_CYCLE_TIMER_THREAD_NAME = Messages.getString("PerformerControllerImpl.0"); //$NON-NLS-1$
	private static final String STR_AUD_BUF_FULL = Messages.getString("PerformerControllerImpl.1"); //$NON-NLS-1$
	private static final String STR_AUD_BUF_CLEAR = Messages.getString("PerformerControllerImpl.2"); //$NON-NLS-1$
	private static final String STR_AUD_FLUSH_FAIL = Messages.getString("PerformerControllerImpl.3"); //$NON-NLS-1$
	private static final String STR_M2TS_BUF_CLEAR = Messages.getString("PerformerControllerImpl.4"); //$NON-NLS-1$
	private static final String STR_M2TS_FLUSH_FAIL = Messages.getString("PerformerControllerImpl.5"); //$NON-NLS-1$
	private static final String STR_MIXER_UNAVAILABE = Messages.getString("PerformerControllerImpl.6"); //$NON-NLS-1$
	/**
	 * Period handed to the shared CycleTimer; its unit is whatever CycleTimer uses.
	 */
	private static final int UPDATE_STAT_INTERVAL = 1000;

	/**
	 * Shared by every controller and guarded by the class lock through the two synchronized static
	 * methods; it is created by the first reporter and set to null when the last one leaves.
	 */
	private static CycleTimer theCycTimer = null;

	/**
	 * The timer is started only when the listener count reaches exactly 1, so later registrations
	 * join a timer that is already running.
	 */
	public static synchronized void addStatReporter(CycleTimerListener listener) {
		if (theCycTimer == null) {
			theCycTimer = new CycleTimer(STR_CYCLE_TIMER_THREAD_NAME, UPDATE_STAT_INTERVAL);
		}

		theCycTimer.addCycleTimerListener(listener);

		int numListeners = theCycTimer.getNumListeners();
		if (numListeners == 1) {
			theCycTimer.startAtFixedRate();
		}
	}

	/**
	 * When the count drops to 0, the timer is stopped and discarded, so the next addStatReporter
	 * builds a new one. With no timer, the call does nothing.
	 */
	public static synchronized void removeStatReporter(CycleTimerListener listener) {
		if (theCycTimer == null) {
			return;
		}

		theCycTimer.removeCycleTimerListener(listener);

		int numListeners = theCycTimer.getNumListeners();
		if (numListeners == 0) {
			theCycTimer.stop();
			theCycTimer = null;
		}
	}

	private StreamPerformerImpl stmPfmr = null;
	private SegmentIo segIo = null;
	private JniStreamSegment jniSeg = null;

	/**
	 * When true, stop() pauses the native segment instead of stopping it (see useStopMethodPause).
	 */
	private boolean useStopMethod = false;
	private boolean hasFileSrc = false;
	private boolean hasStream = false;
	private boolean hasRenderer = false;
	private boolean isMixSrc = false;
	private boolean isSysMix = false;

	private boolean isMIDIStream = false;

	private boolean isStatLogged = false;
	private boolean isIncludingLocalIO = false;

	private StreamPerformerImpl mixSrc = null;
	protected MixerInputManager mixInMgr = null;
	private AbstractMixerControllerImpl mixCtlr = null;

	/**
	 * Audio auto-flush settings, seeded from SystemProperty and changeable through the setters
	 * below; audOverCount counts consecutive cycles above audUpperBound.
	 */
	private boolean isAudBufFlush = false;
	private double audUpperBound = 0;
	private int audOverTimes = 0;
	private int audOverCount = 0;
	private boolean isM2TSAutoFlush = false;
	/**
	 * Last packet-buffer overflow count seen on an M2TS receiver, compared each cycle in
	 * checkM2TSPacketOverFlow.
	 */
	private int m2tsPrePktOF = 0;
	/**
	 * Rebuilt on every timer cycle and also used as the lock for every read and rebuild.
	 */
	private List<IoStatus> lsIoStat = null;
	/**
	 * Countdown, in timer cycles, until the next I/O status report; starting at 0 makes the first
	 * cycle report.
	 */
	private int timeToNextRep = 0;
	private Random randGen = null;
	private int intervalMin = 0;
	private int randWidth = 0;

	/**
	 * If a remote mixer id is present, the RemoteMixerController replaces any local controller
	 * built just before it, but mixInMgr is kept.
	 */
	public PerformerControllerImpl(StreamPerformerImpl stmPfmr, SegmentIo segIo) throws StreamException {
		this.stmPfmr = stmPfmr;
		this.segIo = segIo;

		// init JniStreamSegment
		String objId = this.stmPfmr.getObjectIdAsString();
		jniSeg = new JniStreamSegment(objId);
		jniSeg.setInputExternalForm(this.segIo.getInputExternalForm());
		jniSeg.setOutputExternalForm(this.segIo.getOutputExternalForm());

		isSysMix = IoChecker.isSystemMixer(this.segIo);

		useStopMethod = useStopMethodPause(this.segIo);
		hasFileSrc = IoChecker.hasFileSource(this.segIo);
		boolean hasRenderableOut = IoChecker.hasRenderableOutput(this.segIo);
		boolean hasRenderableAud = IoChecker.hasRenderableAudio(this.segIo);
		if (hasRenderableOut || hasRenderableAud) {
			hasRenderer = true;
		}
		boolean hasInStm = IoChecker.hasInputStream(this.segIo);
		boolean hasOutStm = IoChecker.hasOutputStream(this.segIo);
		if (hasInStm || hasOutStm) {
			hasStream = true;

			isMIDIStream = checkMIDIStream(this.segIo);
		}

		isMixSrc = IoChecker.isMixerSource(this.segIo);
		boolean isLvmSrc = IoChecker.isVideoMixerSource(this.segIo);
		boolean isLamSrc = IoChecker.isAudioMixerSource(this.segIo);
		if (isLvmSrc || isLamSrc) {
			mixInMgr = new MixerInputManager(this.stmPfmr);
			mixCtlr = new LocalMixerController(this, mixInMgr);
		}

		ObjectId rvmOa = getRemoteMixerObjectId("remoteVideoMixer"); //$NON-NLS-1$
		ObjectId ramOa = getRemoteMixerObjectId("remoteAudioMixer"); //$NON-NLS-1$
		if ((rvmOa != null) || (ramOa != null)) {
			mixCtlr = new RemoteMixerController(this.stmPfmr, rvmOa, ramOa);
		}

		SystemProperty sp = SystemProperty.getCurrentProperty();
		updateLogging(sp);
		updateMeasuringIOMethod(sp);

		isAudBufFlush = sp.isStmAudAutoFlushUsed();
		audUpperBound = sp.getStmAudUpperBound();
		audOverTimes = sp.getStmAudOverTimes();
		audOverCount = 0;
		isM2TSAutoFlush = sp.isStmM2tsAutoFlushUsed();
		m2tsPrePktOF = 0;

		lsIoStat = new ArrayList<IoStatus>();

		timeToNextRep = 0;
		// The random report interval spans intervalMin to the configured maximum inclusive: with
		// min 3 and max 5, intervalMax is 6 and randWidth is 3, so nextInt gives 0..2 and
		// intervals of 3..5.
		randGen = new Random(System.currentTimeMillis());
		intervalMin = sp.getStmReceiverReportMinInterval();
		int intervalMax = sp.getStmReceiverReportMaxInterval() + 1;
		randWidth = intervalMax - intervalMin;
		// Random.nextInt needs a positive bound; a maximum below the minimum is clamped to width
		// 1, which makes every interval exactly intervalMin.
		if (randWidth <= 0) {
			randWidth = 1;
		}
	}

	/**
	 * The mixer link is made only after the native open; a missing mixer source throws
	 * StreamException from addToMixerSource.
	 */
	public void open() throws StreamException {
		jniSeg.open();

		addToMixerSource(stmPfmr, segIo);

		// Property updates are followed from open() until close().
		SystemProperty sp = SystemProperty.getCurrentProperty();
		sp.addPropertyUpdateListener(this);
		// Applies the current property values at once instead of waiting for the first change
		// notification.
		propertyUpdate(sp);
	}

	/**
	 * Only segments with something to poll (renderer, stream or mixer source) join the shared
	 * timer.
	 */
	public void start() throws StreamException {
		jniSeg.start();

		if (hasRenderer || hasStream || isMixSrc) {
			addStatReporter(this);
		}
	}

	/**
	 * Leaves the timer before touching the native segment; file inputs and DV device outputs pause
	 * rather than stop.
	 */
	public void stop() throws StreamException {
		if (hasRenderer || hasStream || isMixSrc) {
			removeStatReporter(this);
		}

		if (useStopMethod) {
			jniSeg.pause();
		} else {
			jniSeg.stop();
		}
	}

	/**
	 * Also detaches this performer from the mixer it feeds, deletes its own mixer input manager,
	 * and stops following property updates.
	 */
	public void close() {
		if (hasRenderer || hasStream || isMixSrc) {
			removeStatReporter(this);
		}

		jniSeg.close();

		if (mixSrc != null) {
			PerformerControllerImpl controller = (PerformerControllerImpl) mixSrc.getPerformerController();
			if (controller != null) {
				controller.removeMixerInput(this.stmPfmr);
			}
			mixSrc = null;
		}

		if (mixInMgr != null) {
			mixInMgr.delete();
		}

		SystemProperty sp = SystemProperty.getCurrentProperty();
		sp.removePropertyUpdateListener(this);
	}

	public String getInputExternalForm() {
		String inExForm = jniSeg.getInputExternalForm();
		return inExForm;
	}

	public String getOutputExternalForm() {
		String outExForm = jniSeg.getOutputExternalForm();
		return outExForm;
	}

	public VideoCanvas newVideoCanvas() {
		VideoCanvas vidCvs = jniSeg.newVideoCanvas(this.stmPfmr);

		return vidCvs;
	}

	public void setParentWindow(VideoCanvas vidCvs) throws StreamException {
		jniSeg.setParentWindow(vidCvs);
	}

	/**
	 * Seeking is asked of the native side only for a segment with exactly one input of type FILE.
	 * Boolean.parseBoolean yields false for null or any text other than "true" in any case.
	 */
	@Override
	public boolean isSeekable() {
		boolean isSeekable = false;

		List<IoParam> lsInPrm = segIo.getInputParamList();
		int size = lsInPrm.size();
		if (size != 1) {
			return isSeekable;
		}
		IoParam inPrm = lsInPrm.get(0);

		IoType ioType = inPrm.getIoType();
		if (ioType != IoType.FILE) {
			return isSeekable;
		}

		String strIsSeekable = jniSeg.getValue("ctlStmIsSeekable"); //$NON-NLS-1$
		isSeekable = Boolean.parseBoolean(strIsSeekable);

		return isSeekable;
	}

	/**
	 * Returns 0 when the native value is missing or not a valid long.
	 */
	@Override
	public long getMediaTotalTime() {
		long time = 0;

		String strTime = jniSeg.getValue("ctlStmTotalMediaTime"); //$NON-NLS-1$
		if (strTime != null) {
			try {
				time = Long.parseLong(strTime);
			} catch (NumberFormatException ex) {
				time = 0;
				ex.printStackTrace();
			}
		}

		return time;
	}

	@Override
	public long getMediaPosition() {
		long pos = 0;

		String strPos = jniSeg.getValue("ctlStmMediaPosition"); //$NON-NLS-1$
		if (strPos != null) {
			try {
				pos = Long.parseLong(strPos);
			} catch (NumberFormatException ex) {
				pos = 0;
				ex.printStackTrace();
			}
		}

		return pos;
	}

	@Override
	public void setMediaPosition(long pos) {
		String strPos = Long.toString(pos);
		jniSeg.setValue("ctlStmMediaPosition", strPos); //$NON-NLS-1$
	}

	@Override
	public boolean hasRenderableVideo() {
		return IoChecker.hasRenderableVideo(segIo);
	}

	@Override
	public boolean hasRenderableAudio() {
		return IoChecker.hasRenderableAudio(segIo);
	}

	/**
	 * Unlike the media-time getters, there is no fallback here: a null value throws
	 * NullPointerException and unparsable text throws NumberFormatException.
	 */
	@Override
	public double getAudioVolume() {

		String strVol = jniSeg.getValue("ctlAudVolume"); //$NON-NLS-1$
		double vol = Double.parseDouble(strVol);

		return vol;
	}

	@Override
	public void setAudioVolume(double vol) {
		String strVol = Double.toString(vol);

		jniSeg.setValue("ctlAudVolume", strVol); //$NON-NLS-1$
	}

	@Override
	public boolean isAutoBufferFlush() {
		return isAudBufFlush;
	}

	/**
	 * These audio settings are read by autoBufferFlush on every renderer update.
	 */
	@Override
	public void setAutoBufferFlush(boolean isAuto) {
		isAudBufFlush = isAuto;
	}

	@Override
	public double getUpperBoundOfDataLength() {
		return audUpperBound;
	}

	@Override
	public void setUpperBoundOfDataLength(double length) {
		audUpperBound = length;
	}

	@Override
	public int getOverTimes() {
		return audOverTimes;
	}

	@Override
	public void setOverTimes(int times) {
		audOverTimes = times;
	}

	@Override
	public boolean hasRenderableMIDI() {
		return IoChecker.hasRenderableMIDI(segIo);
	}

	@Override
	public void setPlayoutDelay(int delay) {
		jniSeg.setValue("mfsStmMidiPlayoutDelay", Integer.toString(delay)); //$NON-NLS-1$
	}

	/**
	 * Sums bit rates over every sender entry with the given stream name, so two senders of 500 and
	 * 300 give 800. Entries whose source and destination node ids match are skipped unless local
	 * I/O is included.
	 */
	@Override
	public int getOutgoingBitRate(String stmName) {
		int rate = 0;

		synchronized (lsIoStat) {
			for (IoStatus ioStat : lsIoStat) {
				if (ioStat.isReceiver()) {
					continue;
				}

				String tgtStmName = ioStat.getStreamName();
				if (tgtStmName == null) {
					continue;
				}

				if (!isIncludingLocalIO) {
					String srcNodeId = ioStat.getSourceNodeId();
					String dstNodeId = ioStat.getDestinationNodeId();
					if (srcNodeId.equals(dstNodeId)) {
						continue;
					}
				}

				if (tgtStmName.equals(stmName)) {
					rate = rate + ioStat.getBitRate();
				}
			}
		} // end synchronized

		return rate;
	}

	/**
	 * Unlike the outgoing sum, this returns the rate of the first matching receiver entry, after
	 * the same local-I/O filter.
	 */
	@Override
	public int getIncomingBitRate(String stmName) {
		int rate = 0;

		synchronized (lsIoStat) {
			for (IoStatus ioStat : lsIoStat) {
				if (!ioStat.isReceiver()) {
					continue;
				}

				String tgtStmName = ioStat.getStreamName();
				if (tgtStmName == null) {
					continue;
				}

				if (!isIncludingLocalIO) {
					String srcNodeId = ioStat.getSourceNodeId();
					String dstNodeId = ioStat.getDestinationNodeId();
					if (srcNodeId.equals(dstNodeId)) {
						continue;
					}
				}

				if (tgtStmName.equals(stmName)) {
					rate = ioStat.getBitRate();
					break;
				}
			}
		} // end synchronized

		return rate;
	}

	@Override
	public boolean isVideoMixerSource() {
		boolean hasMixer = IoChecker.isVideoMixerSource(segIo);

		return hasMixer;
	}

	/**
	 * A system mixer counts as an audio mixer source even if its I/O parameters do not mark it as
	 * one.
	 */
	@Override
	public boolean isAudioMixerSource() {
		boolean isAudMixSrc = isSysMix;
		if (!isAudMixSrc) {
			isAudMixSrc = IoChecker.isAudioMixerSource(segIo);
		}
		return isAudMixSrc;
	}

	@Override
	public MixerController getMixerController() {
		return mixCtlr;
	}

	@Override
	public String getValue(String key) {
		String value = null;

		value = jniSeg.getValue(key);

		return value;
	}

	@Override
	public void setValue(String key, String value) {
		jniSeg.setValue(key, value);
	}

	/**
	 * Runs on the shared timer thread once per cycle. Each branch is gated by a flag fixed in the
	 * constructor; MIDI streams skip the irrelevant-flow check.
	 */
	@Override
	public void update(CycleTimer cycTimer) {
		if (hasRenderer) {
			updateRendererStatus();
		}

		if (hasStream) {
			updateIoStatusList();

			if (!isMIDIStream) {
				stmPfmr.checkIrrelevantFlow();
			}
		}

		if (isMixSrc) {
			updateMixerStatus();
		}
	}

	/**
	 * Also called once from open() so the current values take effect straight away.
	 */
	@Override
	public void propertyUpdate(SystemProperty sp) {
		updateLogging(sp);
		updateMixerActions(sp);
		updateMeasuringIOMethod(sp);
	}

	void addDestination(String ioName, String dstAddr, String dstPort, String dstNodeId) throws StreamException {
		jniSeg.addDestination(ioName, dstAddr, dstPort, dstNodeId);
	}

	void removeDestination(String ioName, String dstAddr, String dstNodeId) throws StreamException {
		jniSeg.removeDestination(ioName, dstAddr, dstNodeId);
	}

	String getSourcePort(String ioName, String dstAddr, String dstNodeId) {
		String srcPort = jniSeg.getSourcePort(ioName, dstAddr, dstNodeId);
		return srcPort;
	}

	void setSourceAddrInfo(String ioName, String srcAddr, String srcPort, String srcNodeId) throws StreamException {
		jniSeg.setSourceAddrInfo(ioName, srcAddr, srcPort, srcNodeId);
	}

	String getDestPort(String ioName) {
		String dstPort = jniSeg.getDestPort(ioName);
		return dstPort;
	}

	/**
	 * Returns the live list, which updateIoStatusList clears and refills each cycle while holding
	 * the list's own lock.
	 */
	List<IoStatus> getIoStatusList() {
		return lsIoStat;
	}

	/**
	 * Nothing runs when no mixer controller exists. Video and audio input commands are routed to
	 * the controller, and any other command is written to the native segment as a key and value
	 * pair.
	 */
	void execRemoteMixerCommand(MixerCommand mixCmd) {
		if (mixCtlr == null) {
			return;
		}

		String key = mixCmd.getCommand();
		String value = mixCmd.getArguments();

		switch (key) {
		// Video Mixer commands
		case "cltVmixInputStart": //$NON-NLS-1$
		case "cltVmixInputStop": //$NON-NLS-1$
		case "cltVmixInputDelete": //$NON-NLS-1$
			mixCtlr.execVideoCommand(key, value);
			break;

			// Audio Mixer commands
		case "cltAmixInputStart": //$NON-NLS-1$
		case "cltAmixInputStop": //$NON-NLS-1$
		case "cltAmixInputDelete": //$NON-NLS-1$
			mixCtlr.execAudioCommand(key, value);
			break;

		default:
			setValue(key, value);
		}
	}

	void addMixerInput(StreamPerformerImpl imPfmr) {
		if (mixInMgr != null) {
			mixInMgr.addMixerInput(imPfmr);
		}
	}

	void removeMixerInput(StreamPerformerImpl imPfmr) {
		if (mixInMgr != null) {
			mixInMgr.removeMixerInput(imPfmr);
		}
	}

	/**
	 * Takes the first input parameter that has a string under the given key; returns null when
	 * none does.
	 */
	private ObjectId getRemoteMixerObjectId(String mixerType) {
		ObjectId rmOa = null;

		List<IoParam> lsInPrm = segIo.getInputParamList();

		for (IoParam inPrm : lsInPrm) {
			String strRmOa = inPrm.getString(mixerType);
			if (strRmOa != null) {
				rmOa = new ObjectId(strRmOa);
				break;
			}
		}

		return rmOa;
	}

	/**
	 * Does nothing unless an output targets a mixer. It throws when no performer takes that mixer
	 * as input or that performer has no controller. mixSrc is recorded so close() can undo the
	 * registration.
	 */
	private void addToMixerSource(StreamPerformerImpl stmPfmr, SegmentIo segIo) throws StreamException {
		String ioName = getMixerSourceIoName(segIo);
		if (ioName == null) {
			return;
		}

		StreamPerformerImpl srcStmNode = getMixerSourceStreamPerformer(ioName);
		if (srcStmNode == null) {
			throw new StreamException(String.format(STR_MIXER_UNAVAILABE, ioName));
		}

		PerformerControllerImpl controller = (PerformerControllerImpl) srcStmNode.getPerformerController();

		if (controller == null) {
			throw new StreamException(String.format(STR_MIXER_UNAVAILABE, ioName));
		}

		controller.addMixerInput(stmPfmr);
		mixSrc = srcStmNode;
	}

	/**
	 * For each output parameter, the main output type is checked before the previewer output; the
	 * first MIXER match decides the name.
	 */
	private String getMixerSourceIoName(SegmentIo segIo) {
		String ioName = null;

		for (IoParam outMap : segIo.getOutputParamList()) {
			IoType outType = outMap.getIoType();

			if (outType == IoType.MIXER) {
				ioName = outMap.getStreamName();
				break;
			}

			// for Previewer out
			outType = outMap.getPreviewerIoType();
			if (outType == IoType.MIXER) {
				ioName = outMap.getPreviewerIoName();
				break;
			}
		}

		return ioName;
	}

	/**
	 * Takes the first performer in the global list that qualifies; returns null if none does.
	 */
	private StreamPerformerImpl getMixerSourceStreamPerformer(String ioName) {
		StreamPerformerImpl srcStmNode = null;

		List<StreamPerformer> lsMFStm = StreamPerformer.getStreamPerformerList();

		for (StreamPerformer pfmr : lsMFStm) {
			if (isRequiredStreamPerformer(pfmr, ioName)) {
				srcStmNode = (StreamPerformerImpl) pfmr;
				break;
			}
		}

		return srcStmNode;
	}

	private boolean isRequiredStreamPerformer(StreamPerformer pfmr, String ioName) {
		boolean isRequired = false;

		SegmentIo segIo = pfmr.getSegmentIo();

		for (IoParam inPrm : segIo.getInputParamList()) {
			IoType inType = inPrm.getIoType();
			String target = inPrm.getStreamName();

			// The type is checked first, so only MIXER inputs have their stream name compared.
			if ((inType == IoType.MIXER) && (target.equals(ioName))) {
				isRequired = true;
				break;
			}
		}

		return isRequired;
	}

	/**
	 * Any FILE input is decisive, so outputs are scanned only when no input is a file.
	 */
	private boolean useStopMethodPause(SegmentIo segIo) {
		boolean isPause = false;

		for (IoParam inPrm : segIo.getInputParamList()) {
			IoType inType = inPrm.getIoType();

			if (inType == IoType.FILE) {
				// Pause should be used when File like input is added (even
				// multiple).
				isPause = true;
				break;
			}
		}

		if (isPause) {
			return isPause;
		}

		for (IoParam outMap : segIo.getOutputParamList()) {
			IoType outType = outMap.getIoType();
			IoFormat outFmt = outMap.getIoFormat();

			if ((outType == IoType.DEVICE) && (outFmt == IoFormat.DVSD)) {
				// In the DV case, Pause should be used
				isPause = true;
				break;
			}
		}

		return isPause;
	}

	/**
	 * A stream counts as MIDI when any input has MIDI format; update() then skips the
	 * irrelevant-flow check for it.
	 */
	private boolean checkMIDIStream(SegmentIo segIo) {
		boolean isMIDI = false;

		List<IoParam> lsInPrm = segIo.getInputParamList();
		for (IoParam inPrm : lsInPrm) {
			IoFormat inFmt = inPrm.getIoFormat();
			if (inFmt == IoFormat.MIDI) {
				isMIDI = true;
				break;
			}
		}

		return isMIDI;
	}

	/**
	 * A null native status means nothing to report this cycle. Auto-flush applies only to sources
	 * other than files.
	 */
	private void updateRendererStatus() {
		String stat = jniSeg.getRendererStatus();
		if (stat == null) {
			return;
		}

		String objId = stmPfmr.getObjectIdAsString();
		RendererStatus renStat = RendererStatus.newInstance(objId, stat);

		StreamEvent ev = new RendererStatusEvent(objId, renStat);
		stmPfmr.fireStreamEvent(ev);

		if (isStatLogged) {
			Log.messageToFile(renStat.getRendererStatusLine());
		}

		if (!hasFileSrc) {
			if (isAudBufFlush) {
				autoBufferFlush(renStat.getAudRenderingData());
			}
		}
	}

	/**
	 * With a bound of 0.5 and audOverTimes 3, the lengths 0.6, 0.7, 0.4 give counts 1, 2 and then
	 * a reset to 0. Three consecutive values above the bound restart the segment through stop()
	 * and start(). If the restart fails, the count is not reset, so the next cycle above the bound
	 * tries again.
	 */
	private void autoBufferFlush(double length) {
		if (length > audUpperBound) {
			audOverCount++;

			String desc = segIo.getDescription();
			Log.debug(STR_AUD_BUF_FULL, desc, Double.valueOf(length), Double.valueOf(audUpperBound),
					Integer.valueOf(audOverCount));

			if (audOverCount >= audOverTimes) {
				Log.message(STR_AUD_BUF_CLEAR, desc);

				try {
					stop();
					start();
					audOverCount = 0;
				} catch (StreamException ex) {
					Log.warning(STR_AUD_FLUSH_FAIL, desc, ex.getMessage());
				}
			}
		} else {
			audOverCount = 0;
		}
	}

	/**
	 * Clearing first means a null native result leaves an empty list for that cycle.
	 */
	private void updateIoStatusList() {
		synchronized (lsIoStat) {
			lsIoStat.clear();

			String[] statLineArray = jniSeg.getIoStatus();
			if (statLineArray == null) {
				return;
			}

			String objId = stmPfmr.getObjectIdAsString();

			// Evaluated once, so every status line in one cycle shares the same report decision.
			boolean isRepTime = isReportTime();
			for (String statLine : statLineArray) {
				IoStatus ioStat = updateIoStatus(objId, statLine, isRepTime);
				lsIoStat.add(ioStat);
			}
		}
	}

	/**
	 * Decrements once per call. When the countdown reaches 0, it reloads with a value from
	 * intervalMin to intervalMin + randWidth - 1; for example, 3 to 5 cycles until the next
	 * report.
	 */
	private boolean isReportTime() {
		boolean isNowTheTime = false;

		timeToNextRep--;
		if (timeToNextRep <= 0) {
			isNowTheTime = true;
			timeToNextRep = intervalMin + randGen.nextInt(randWidth);
		}

		return isNowTheTime;
	}

	/**
	 * The report is dispatched before the event is fired. The M2TS check may restart the segment
	 * while the status list is being rebuilt.
	 */
	private IoStatus updateIoStatus(String objId, String statLine, boolean isRepTime) {
		IoStatus ioStat = new IoStatus(objId, statLine);

		if (isRepTime) {
			stmPfmr.dispatchIoStatusReport(ioStat);
		}

		if (isStatLogged) {
			Log.messageToFile(ioStat.getStatusLine());
		}

		StreamEvent ev = new IoStatusEvent(objId, ioStat);
		stmPfmr.fireStreamEvent(ev);

		if (isM2TSAutoFlush) {
			checkM2TSPacketOverFlow(ioStat);
		}

		return ioStat;
	}

	/**
	 * Applies only to receiver entries whose stream name contains the M2TS format text.
	 */
	private void checkM2TSPacketOverFlow(IoStatus ioStat) {
		if (!ioStat.isReceiver()) {
			return;
		}

		String ioName = ioStat.getStreamName();
		String m2ts = IoFormat.M2TS.toString();
		if (ioName == null || !ioName.contains(m2ts)) {
			return;
		}

		int overFlow = ioStat.getPacketBufferOverflow();
		// A rise in the overflow count since the last cycle, such as 2 to 5, stores 5 and restarts
		// the segment. A drop, such as 5 to 0, stores the lower value so that the next rise
		// triggers again.
		if (m2tsPrePktOF < overFlow) {
			m2tsPrePktOF = overFlow;
			Log.message(STR_M2TS_BUF_CLEAR, ioName);

			try {
				stop();
				start();
			} catch (StreamException ex) {
				Log.warning(STR_M2TS_FLUSH_FAIL, ioName, ex.getMessage());
			}
		} else if ((m2tsPrePktOF != overFlow) && (m2tsPrePktOF > overFlow)) {
			m2tsPrePktOF = overFlow;
		}
	}

	/**
	 * A null native status means this cycle fires no mixer event.
	 */
	private void updateMixerStatus() {
		String stat = jniSeg.getMixerStatus();
		if (stat == null) {
			return;
		}

		String objId = stmPfmr.getObjectIdAsString();
		MixerStatus mixStat = MixerStatus.newInstance(objId, stat);

		StreamEvent ev = new MixerStatusEvent(objId, mixStat);
		stmPfmr.fireStreamEvent(ev);

		if (isStatLogged) {
			Log.messageToFile(mixStat.getMixerStatusLine());
		}
	}

	private void updateLogging(SystemProperty sp) {
		isStatLogged = sp.isSysLogResourceStatus();
	}

	/**
	 * Forwards the properties to the mixer controller and the input manager, each only when
	 * present.
	 */
	private void updateMixerActions(SystemProperty sp) {
		if (mixCtlr != null) {
			mixCtlr.propertyUpdate(sp);
		}

		if (mixInMgr != null) {
			mixInMgr.propertyUpdate(sp);
		}
	}

	private void updateMeasuringIOMethod(SystemProperty sp) {
		isIncludingLocalIO = sp.isSysIncludingLocalIo();
	}
}
