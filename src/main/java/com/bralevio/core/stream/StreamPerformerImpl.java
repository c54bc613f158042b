/*
 * Implements a stream performer, a communication object that runs one stream definition and
 * coordinates with the performers above and below it in a flow. Static factory and lookup methods
 * create performers under the MFS node lock and find the existing ones in the CommObjectMap.
 * Public lifecycle calls are passed to the current state object, which calls back into the act*
 * methods; these drive the PerformerControllerImpl, broadcast commands through
 * StreamMessageHandler, and then change state, which notifies listeners. Incoming packets, packet
 * send failures and native socket events update the FlowManager's upper and lower flow records or
 * delete the performer at once.
 */
package com.bralevio.core.stream;

import com.bralevio.api.event.PerformerStateEvent;
import com.bralevio.api.event.SegmentEvent;
import com.bralevio.api.event.StreamEvent;
import com.bralevio.api.event.StreamEventListener;
import com.bralevio.api.stream.IoChecker;
import com.bralevio.api.stream.IoFormat;
import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.IoType;
import com.bralevio.api.stream.MixerSource;
import com.bralevio.api.stream.MixerSourceManager;
import com.bralevio.api.stream.PerformerController;
import com.bralevio.api.stream.PerformerState;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamException;
import com.bralevio.api.stream.StreamFormat;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.system.CommObject;
import com.bralevio.api.system.CommPacket;
import com.bralevio.api.system.MfsNode;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.system.PacketIoException;
import com.bralevio.api.system.SystemException;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.Log;
import com.bralevio.api.util.RandomNumber;
import com.bralevio.api.viewer.VideoCanvas;
import com.bralevio.core.message.ConnectionManager;
import com.bralevio.core.system.jni.NativeEvent;
import com.bralevio.core.system.jni.RuntimeEventCode;
import com.bralevio.core.system.manager.CommObjectMap;
import com.bralevio.core.system.manager.SystemManager;
import com.bralevio.protocol.IoStatus;
import com.bralevio.protocol.MixerCommand;
import com.bralevio.protocol.MixerUpdateReport;
import com.bralevio.protocol.PerformerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * ストリーム実行機能実装
 */
public class StreamPerformerImpl extends CommObject implements StreamPerformer {

	/** 名称書式 */
	private static final String PERFORMER_NAME_FORMAT = "%s#%08x";

	/**
	 * Builds a stream name from a label, the performer number in eight hex digits and the node
	 * name. For example, label "X", number 42 and node "n1" give "X#0000002a@n1".
	 */
	private static final String STREAM_NAME_FORMAT = "%s#%08x@%s";

	/** (ロケール文字列) 出力ソケットのクローズ */
	private static final String FSTR_CLOSE_OUT_STM =
			Messages.getString("StreamPerformerImpl.0"); //$NON-NLS-1$

	/** (ロケール文字列) 入力ソケットのクローズ */
	private static final String FSTR_CLOSE_IN_STM =
			Messages.getString("StreamPerformerImpl.1"); //$NON-NLS-1$

	/** (ロケール文字列) ストリームP 参照形式 */
	private static final String FSTR_READABLE_FORM =
			Messages.getString("StreamPerformerImpl.2"); //$NON-NLS-1$

	/** (ロケール文字列) 名称 */
	private static final String FSTR_STREAM_NAME =
			Messages.getString("StreamPerformerImpl.3"); //$NON-NLS-1$

	/** (ロケール文字列) 送信元ノード */
	private static final String FSTR_SOURCE_NODE =
			Messages.getString("StreamPerformerImpl.4"); //$NON-NLS-1$

	/** (ロケール文字列) 送信先ノード */
	private static final String FSTR_DESTINATION_NODE =
			Messages.getString("StreamPerformerImpl.5"); //$NON-NLS-1$

	/** (ロケール文字列) メッセージ送信に失敗しました */
	private static final String FSTR_SEND_MSG_FAILURE =
			Messages.getString("StreamPerformerImpl.6"); //$NON-NLS-1$

	/** (ロケール文字列) "下位ストリームP を物理削除しました" */
	private static final String FSTR_REMOVE_LOWER =
			Messages.getString("StreamPerformerImpl.7"); //$NON-NLS-1$

	/** ストリーム実行機能号 */
	private int pfmrNumber = 0;

	/** ストリーム定義情報 */
	private SegmentIo segIo = null;

	/** セッション応答時に生成されたP/Rであることを示すフラグ */
	private boolean isSesStm = false;

	/** 非セッションP/Rをリレーに転用したことを示すフラグ  */
	private boolean isRlyStm = false;

	/** 上位ストリーム実行機能の存在有無 */
	private boolean hasUpperPfmr = false;

	/** StreamEventリスナー */
	private List<StreamEventListener> lsListener = null;

	/** ストリーム実行制御 */
	private PerformerControllerImpl pfmrCtlr = null;

	/** メッセージ処理 */
	private StreamMessageHandler msgHn = null;

	/** フロー管理 */
	private FlowManager flowMgr = null;

	/** ビデオ・キャンバス */
	private VideoCanvas vidCvs = null;

	/** 現在の状態 */
	private PerformerStateAction curStatAct = null;

	/** 直前の状態 */
	private PerformerStateAction preStatAct = null;

	/** 状態IDLE のインスタンス */
	private StateIdle statIdle = null;

	/** 状態OPENED のインスタンス */
	private StateOpened statOpened = null;

	/** 状態STARTED のインスタンス */
	private StateStarted statStarted = null;

	/** 状態FINAL のインスタンス */
	private StateFinal statFinal = null;

	/**
	 * Set in setup only when the definition has an input stream. actOpen sends an active flow
	 * update report on the first successful open and then clears this flag, so reopening after a
	 * close does not send the report again.
	 */
	private boolean doSend_FLOW_UPDATE = false;

	/**
	 * ストリーム実行機能を生成します
	 *
	 * @param segIo ストリーム定義情報
	 *
	 * @return ストリーム実行機能
	 *
	 * @throws SystemException MFS が起動していません
	 * @throws StreamException ストリーム定義解析エラー
	 */
	public static StreamPerformer newInstance(SegmentIo segIo)
			throws SystemException, StreamException {
		// Without a running MFS node there is nothing to lock or register with, so creation fails
		// before the definition is examined.
		final MfsNode mfs = MfsNode.getInstance();
		if (mfs == null) {
			throw new SystemException(SystemManager.STR_SYSTEM_IS_NOT_RUNNING);
		}
		StreamPerformerImpl stmPfmr = null;
		// Creation is serialized on the MFS node, so setting up the system mixer and constructing
		// the performer happen as one step for each caller.
		synchronized (mfs) {
			if (segIo == null) {
				throw new IllegalArgumentException();
			}
			final MixerSourceManager manager = MixerSourceManager.getInstance();
			// When the definition needs the shared system mixer, it is set up before the performer
			// is built. setStreamName in the constructor compares mixer inputs against the system
			// mixer's stream name.
			final boolean isRequired = manager.isRequiredSystemMixer(segIo);
			if (isRequired) {
				manager.setupSystemMixer();
			}
			final int pfmrNumber = RandomNumber.newNumber();
			stmPfmr = new StreamPerformerImpl(segIo, pfmrNumber);
		}
		return stmPfmr;
	}

	/**
	 * ストリーム実行機能を返します
	 *
	 * @param objId ストリーム実行機能のオブジェクトID の文字列表現
	 *
	 * @return ストリーム実行機能
	 *         (引数objId に対応するストリーム実行機能が存在しないとき、nullを返す)
	 */
	public static StreamPerformer getStreamPerformerById(String objId) {
		// Returns null when the ID is null, when MFS is not running, or when the object found
		// under the ID is not a StreamPerformer.
		StreamPerformer pfmr = null;
		if (objId == null) {
			return pfmr;
		}
		if (!MfsNode.isRunning()) {
			return pfmr;
		}
		final CommObjectMap coMap = CommObjectMap.getInstance();
		final CommObject comObj = coMap.getCommObject(objId);
		if (comObj instanceof StreamPerformer) {
			pfmr = (StreamPerformer) comObj;
		}
		return pfmr;
	}

	/**
	 * ストリーム実行機能のリストを返します
	 *
	 * @return ストリーム実行機能のリスト
	 */
	public static List<StreamPerformer> getStreamPerformerList() {
		// When MFS is not running this returns an empty list, not null.
		final List<StreamPerformer> lsPfmr = new ArrayList<StreamPerformer>();
		if (!MfsNode.isRunning()) {
			return lsPfmr;
		}
		final CommObjectMap coMap = CommObjectMap.getInstance();
		final CommObject[] comObjs = coMap.getCommObjectArray();
		for (CommObject comObj : comObjs) {
			if (comObj instanceof StreamPerformer) {
				lsPfmr.add((StreamPerformer) comObj);
			}
		}
		return lsPfmr;
	}

	/**
	 * 映像ミキサーの混合入力に設定可能なミキサー・ソースのリストを返します
	 *
	 * @return ミキサー・ソースのリスト
	 */
	public static List<MixerSource> getMixerSourceList() {
		// Unlike the lookups above, this does not check whether MFS is running. It assumes every
		// performer has at least one input and one output parameter, because it reads index 0 of
		// both lists.
		final List<MixerSource> lsMixSrc = new ArrayList<MixerSource>();
		final CommObjectMap coMap = CommObjectMap.getInstance();
		final CommObject[] comObjs = coMap.getCommObjectArray();
		for (CommObject comObj : comObjs) {
			if (comObj instanceof StreamPerformer) {
				final StreamPerformer pfmr = (StreamPerformer) comObj;
				final SegmentIo segIo = pfmr.getSegmentIo();
				final List<IoParam> lsInPrm = segIo.getInputParamList();
				final IoParam inMap0 = lsInPrm.get(0);
				// Only performers whose first input is a mixer become mixer sources. The source
				// takes its name from that first input, collects the stream format of every input,
				// and takes its output type from the first output.
				if (inMap0.getIoType() == IoType.MIXER) {
					// 混合対象のミキサーストリームを追加する
					final String ioName = inMap0.getStreamName();
					final String desc = segIo.getDescription();
					final List<StreamFormat> lsMixFmt =
							new ArrayList<StreamFormat>(1);
					for (IoParam inPrm : lsInPrm) {
						final StreamFormat mixFmt = inPrm.getStreamFormat();
						lsMixFmt.add(mixFmt);
					}
					final List<IoParam> lsOutPrm = segIo.getOutputParamList();
					final IoParam outMap0 = lsOutPrm.get(0);
					final IoType mixOutType = outMap0.getIoType();
					final MixerSource mixSrc =
							new MixerSource(ioName, lsMixFmt, desc, mixOutType);
					lsMixSrc.add(mixSrc);
				}
			}
		}
		return lsMixSrc;
	}

	/**
	 * ストリーム実行機能名を生成します
	 *
	 * @param segIo ストリーム定義情報
	 * @param pfmrNumber ストリームP 機能号
	 *
	 * @return ストリーム実行機能名
	 */
	private static String newPerformerName(SegmentIo segIo, int pfmrNumber) {
		// The number is formatted as eight hex digits. For example, "Source" with 42 gives
		// "Source#0000002a", and a negative number prints its 32-bit two's-complement form, such
		// as ffffffd6 for -42.
		String pfmrName = selectPerformerName(segIo);
		pfmrName = String.format(PERFORMER_NAME_FORMAT, pfmrName, pfmrNumber);
		return pfmrName;
	}

	/**
	 * ストリーム実行機能名を選択します
	 *
	 * @param segIo ストリームP 定義情報
	 *
	 * @return ストリーム実行機能名
	 */
	private static String selectPerformerName(SegmentIo segIo) {
		// The name depends only on the first input's type, and for network inputs also on the
		// first output's type. Any type not listed keeps the default "Performer".
		String pfmrName = "Performer"; //$NON-NLS-1$
		final IoParam inPrm = segIo.getInputParamList().get(0);
		final IoType inType = inPrm.getIoType();
		final IoParam outParam = segIo.getOutputParamList().get(0);
		final IoType outType = outParam.getIoType();
		switch (inType) {
		case FILE:
		case DEVICE:
			pfmrName = "Source"; //$NON-NLS-1$
			break;
		case NETWORK:
			pfmrName = selectNetworkPerformerName(outType, inPrm);
			break;
		case MIXER:
			pfmrName = "Mixer"; //$NON-NLS-1$
			break;
		default:
			break;
		}
		return pfmrName;
	}

	/**
	 * ネットワーク入力ストリーム実行機能の名前を選択します
	 *
	 * @param outType 出力タイプ
	 * @param inPrm 入力パラメータ
	 *
	 * @return ストリーム実行機能名
	 */
	private static String selectNetworkPerformerName(IoType outType,
			IoParam inPrm) {
		// For a network input, the output type decides the role. File, device and renderer outputs
		// give "Sink", and a mixer output gives "Import". A network output gives "Export" when the
		// source object ID string contains "Mixer", and "Relay" otherwise.
		String pfmrName = "Performer"; //$NON-NLS-1$
		switch (outType) {
		case FILE:
		case DEVICE:
		case RENDERER:
			pfmrName = "Sink"; //$NON-NLS-1$
			break;
		case NETWORK:
			final String inObjId = inPrm.getSourceObjectIdAsString();
			if (inObjId.indexOf("Mixer") != -1) { //$NON-NLS-1$
				pfmrName = "Export"; //$NON-NLS-1$
			} else {
				pfmrName = "Relay"; //$NON-NLS-1$
			}
			break;
		case MIXER:
			pfmrName = "Import"; //$NON-NLS-1$
			break;
		default:
			break;
		}
		return pfmrName;
	}

	/**
	 * このコンストラクタを外部から利用してはいけません
	 *
	 * @param segIo ストリーム定義情報
	 * @param pfmrNumber ストリーム実行機能号
	 *
	 * @throws StreamException ストリーム定義の解析に失敗しました
	 */
	public StreamPerformerImpl(SegmentIo segIo, int pfmrNumber)
			throws StreamException {
		// The name passed to the superclass is computed from the arguments before any field is
		// set. setup then needs this object's ID, which the superclass supplies, to fill in the
		// copied definition.
		super(newPerformerName(segIo, pfmrNumber));
		this.pfmrNumber = pfmrNumber;
		setup(segIo);
	}

	/**
	 * Handles native event
	 *
	 * @param ev native event
	 */
	public void postNativeEvent(NativeEvent ev) {
		final String evSrc = ev.getEventSource();
		final int evCode = ev.getEventCode();
		final String desc = ev.getDescription();
		// Every native event is wrapped and passed to listeners after any failure handling. Only
		// the receive and send packet warnings trigger extra handling.
		final SegmentEvent segEv = new SegmentEvent(evSrc, evCode, desc);
		switch (evCode) {
		case RuntimeEventCode.RTE_WAR_RECEIVE_PACKET: // 入力ストリームのクローズ
			// A broken input connection deletes the performer immediately, because nothing remains
			// to feed it. A broken output connection only drops the lower flows of that
			// destination node.
			receiveFailed(segEv);
			break;
		case RuntimeEventCode.RTE_WAR_SEND_PACKET: // 出力ストリームのクローズ
			sendFailed(segEv);
			break;
		default:
			break;
		}
		fireStreamEvent(segEv);
	}

	/**
	 * オブジェクトID の文字列表現を返します
	 *
	 * @return オブジェクトID の文字列表現
	 */
	@Override
	public String toString() {
		return getObjectIdAsString();
	}

	/**
	 * ストリームP を開きます
	 *
	 * @throws StreamException ストリームの準備ができません
	 */
	@Override
	public synchronized void open() throws StreamException {
		// Each lifecycle call runs under this object's monitor, and the current state object
		// decides whether the action is carried out. The four state objects are created once in
		// initStateMachineInstances.
		curStatAct.evtOpen();
	}

	/**
	 * ストリームP を開始します
	 *
	 * @throws StreamException ストリームの開始に失敗しました
	 */
	@Override
	public synchronized void start() throws StreamException {
		curStatAct.evtStart();
	}

	/**
	 * ストリームP を停止します
	 *
	 * @throws StreamException ストリームの終了処理に失敗しました
	 */
	@Override
	public synchronized void stop() throws StreamException {
		curStatAct.evtStop();
	}

	/**
	 * ストリームP を閉じます
	 */
	@Override
	public synchronized void close() {
		curStatAct.evtClose();
	}

	/**
	 * ストリーム実行機能を消去します
	 */
	@Override
	public synchronized void delete() {
		// An inactive performer has already been deleted, either through actDelete or through
		// deleteImmediately, so a second delete does nothing.
		if (isActive()) {
			curStatAct.evtDelete();
		}
	}

	/**
	 * 指定されたstand alone ストリームでの利用を終了します
	 *
	 * @param shrinkId 消去されたstand-alone ストリーム実行機能のオブジェクトID
	 */
	@Override
	public void shrink(ObjectId shrinkId) throws StreamException {
		// Unlike the other lifecycle calls, this one is not synchronized on this object.
		curStatAct.evtShrink(shrinkId);
	}

	/**
	 * ストリーム実行機能の状態を返します
	 *
	 * @return ストリーム実行機能の状態
	 */
	@Override
	public PerformerState getPerformerState() {
		return curStatAct.getPerformerState();
	}

	/**
	 * ストリーム定義情報を返します
	 *
	 * @return ストリーム定義情報
	 */
	@Override
	public SegmentIo getSegmentIo() {
		return segIo;
	}

	/**
	 * ストリーム実行機能制御を返します
	 *
	 * @return ストリーム実行機能制御
	 */
	@Override
	public PerformerController getPerformerController() {
		return pfmrCtlr;
	}

	/**
	 * Videoを表示させるVideoCanvas を返します
	 *
	 * @return ビデオ・キャンバス
	 */
	@Override
	public VideoCanvas getVideoCanvas() {
		return vidCvs;
	}

	/**
	 * 上位ストリーム実行機能の数を返します
	 *
	 * @return 上位ストリーム実行機能の数
	 */
	@Override
	public int getNumberOfUpperPerformers() {
		int numUppers = 0;
		// The flow getters return 0 or null when no flow manager exists. After construction, setup
		// has always created one.
		if (flowMgr != null) {
			numUppers = flowMgr.getNumberOfUpperPerformers();
		}
		return numUppers;
	}

	/**
	 * すべての上位ストリーム実行機能情報を返します
	 *
	 * @return すべての上位ストリーム実行機能情報
	 */
	@Override
	public PerformerInfo[] getUpperInfoArray() {
		PerformerInfo[] infArray = null;
		if (flowMgr != null) {
			infArray = flowMgr.getUpperInfoArray();
		}
		return infArray;
	}

	/**
	 * 下位ストリーム実行機能の数を返します
	 *
	 * @return 下位ストリーム実行機能の数
	 */
	@Override
	public int getNumberOfLowerPerformers() {
		int numLowers = 0;
		if (flowMgr != null) {
			numLowers = flowMgr.getNumberOfLowerPerformers();
		}
		return numLowers;
	}

	/**
	 * すべての下位ストリーム実行機能情報を返します
	 *
	 * @return すべての下位ストリーム実行機能情報
	 */
	@Override
	public PerformerInfo[] getLowerInfoArray() {
		PerformerInfo[] infArray = null;
		if (flowMgr != null) {
			infArray = flowMgr.getLowerInfoArray();
		}
		return infArray;
	}

	/**
	 * StreamEvent リスナーを登録します
	 *
	 * @param listener StreamEvent リスナー
	 */
	@Override
	public void addStreamEventListener(StreamEventListener listener) {
		// All access to the listener list is guarded by the list itself, because fireStreamEvent
		// can run on threads other than the lifecycle callers.
		synchronized (lsListener) {
			lsListener.add(listener);
		}
	}

	/**
	 * StreamEvent リスナーを登録解除します
	 *
	 * @param listener StreamEvent リスナー
	 */
	@Override
	public void removeStreamEventListener(StreamEventListener listener) {
		synchronized (lsListener) {
			lsListener.remove(listener);
		}
	}

	/**
	 * セッション応答で生成されたP/Rであるかを参照します
	 *
	 * @return セッション応答で生成されたP/Rである
	 */
	@Override
	public boolean isInSession() {
		return isSesStm;
	}

	/**
	 * セッション応答で生成されたP/Rであるかを設定します
	 *
	 * @param isSesStm セッション応答で生成されたP/Rであるかを設定
	 */
	@Override
	public void setInSession(boolean isSesStm) {
		this.isSesStm = isSesStm;
	}

	/**
	 * 非セッションP/Rをリレーに転用することを示すフラグを参照します
	 *
	 * @return 非セッションP/Rをリレーに転用する
	 */
	@Override
	public boolean isRelayPerformer() {
		return isRlyStm;
	}

	/**
	 * 非セッションP/Rをリレーに転用することを示すフラグを設定します
	 *
	 * @param isRelayPerformer 非セッションP/Rをリレーに転用するフラグ
	 */
	@Override
	public void setRelayPerformer(boolean isRelayPerformer) {
		isRlyStm = isRelayPerformer;
	}
	
	/**
	 * 上位ストリーム実行機能の存在有無を返します
	 *
	 * @return 上位ストリーム実行機能の存在有無
	 */
	@Override
	public boolean hasUpperPerformer() {
		return hasUpperPfmr; 
	}

	void actOpen() throws StreamException {
		// The controller is opened first, so the output parameters it adjusts are applied before
		// destinations are announced and outputs are registered. If opening throws, the state
		// stays as it was and the flow update flag is not cleared.
		openPerformerController();
		if (doSend_FLOW_UPDATE) {
			final boolean isActive = true;
			msgHn.dispatchFlowUpdateReport(isActive);
			doSend_FLOW_UPDATE = false;
		}
		// Addresses are sent to all peers before the OPEN command. Listeners see the OPENED
		// transition only after every step has succeeded.
		msgHn.dispatchStreamAddressToAll("Add-Destination"); //$NON-NLS-1$
		registerIoParam(segIo);
		if (vidCvs != null) {
			vidCvs.validate();
			vidCvs.repaint();
		}
		msgHn.dispatchPerformerCommandToAll("OPEN"); //$NON-NLS-1$
		changeState(statOpened);
	}

	void actStart() throws StreamException {
		// The controller starts first. If it throws, no START command is sent and the state stays
		// OPENED.
		pfmrCtlr.start();
		msgHn.dispatchPerformerCommandToAll("START"); //$NON-NLS-1$
		changeState(statStarted);
	}

	void actStop() throws StreamException {
		// Stopping returns the performer to OPENED, not IDLE, so it can be started again without
		// reopening.
		pfmrCtlr.stop();
		msgHn.dispatchPerformerCommandToAll("STOP"); //$NON-NLS-1$
		changeState(statOpened);
	}

	void actClose() {
		// A failure to announce the destination removal is only logged. The CLOSE command,
		// unregistration and the controller close still run, so the performer always reaches IDLE.
		try {
			msgHn.dispatchStreamAddressToAll("Remove-Destination"); //$NON-NLS-1$
		} catch (StreamException ex) {
			Log.warning(ex.getMessage());
		}
		msgHn.dispatchPerformerCommandToAll("CLOSE"); //$NON-NLS-1$
		unregisterIoParam(segIo);
		pfmrCtlr.close();
		changeState(statIdle);
	}

	void actDelete() {
		final PerformerState curStat = curStatAct.getPerformerState();
		// The previous state is read after actClose, which changes it. A performer that was
		// opened, whether closed first or deleted straight from OPENED or STARTED, then has a
		// previous state other than IDLE and sends DELETE; one never opened sends nothing.
		if (curStat != PerformerState.IDLE) {
			// Closing first means the teardown of destinations, the registry and the controller
			// happens the same way as for an explicit close.
			actClose();
		}
		final PerformerState preStat = preStatAct.getPerformerState();
		if (preStat != PerformerState.IDLE) {
			final boolean isActive = false;
			msgHn.dispatchFlowUpdateReport(isActive);
			msgHn.dispatchPerformerCommandToAll("DELETE"); //$NON-NLS-1$
		}
		// The state becomes FINAL before the flow records and listeners are cleared, so listeners
		// still receive the transition to FINAL. super.delete runs last, which is what makes
		// isActive false.
		changeState(statFinal);
		clearUpperInfo();
		flowMgr.clearLowerInfo();
		synchronized (lsListener) {
			lsListener.clear();
		}
		super.delete();
	}

	void actShrink(ObjectId delOa) {
		final String delObjId = delOa.getObjectIdAsString();
		final String target = getObjectIdAsString();
		// If the deleted stand-alone performer is this one, it deletes itself. Otherwise the
		// shrink command is forwarded through the message handler to the other performers.
		if (delObjId.equals(target)) {
			delete();
		} else {
			msgHn.dispatchShrinkCommand(delOa);
		}
	}

	void fireStreamEvent(StreamEvent ev) {
		StreamEventListener[] listeners = null;
		// The listeners are copied into an array under the lock and called outside it. A listener
		// can therefore add or remove listeners while handling an event without blocking or
		// disturbing the loop.
		synchronized (lsListener) {
			listeners =
					lsListener.toArray(new StreamEventListener[0]);
		}
		if (listeners != null) {
			for (StreamEventListener listener : listeners) {
				listener.update(ev);
			}
		}
	}

	void dispatchIoStatusReport(IoStatus ioStat) {
		msgHn.dispatchIoStatusReport(ioStat);
	}

	void dispatchMixerUpdateReport(MixerUpdateReport report) {
		msgHn.dispatchMixerUpdateReport(report);
	}

	void dispatchMixerCommand(MixerCommand mixCmd) {
		msgHn.dispatchMixerCommand(mixCmd);
	}

	/**
	 * 全上位ストリーム実行機能情報を消去します
	 */
	void clearUpperInfo() {
		flowMgr.clearUpperInfo();
	}

	int updateLowerInfo(PerformerInfo inf) {
		final int numLows = flowMgr.updateLowerInfo(inf);
		return numLows;
	}

	void updateLowerIoStatus(IoStatus ioStat) {
		flowMgr.updateLowerIoStatus(ioStat);
	}

	void checkIrrelevantFlow() {
		flowMgr.checkIrrelevantLowerFlow();
	}

	/**
	 * メッセージ・パケット処理
	 *
	 * @see com.bralevio.api.system.CommObject#incomingPacketHandler(com.bralevio.api.system.CommPacket)
	 */
	@Override
	protected boolean incomingPacketHandler(CommPacket pkt) {
		// Known message types return true even when their handler throws a StreamException,
		// because the exception is only logged. Only unknown types return false.
		boolean wasHandled = true;
		final String msgType = pkt.getMessageType();
		try {
			switch (msgType) {
			case "Address-Information": //$NON-NLS-1$
				msgHn.pktHn_SourceInformation(pkt);
				break;
			case "Io-Status-Report": //$NON-NLS-1$
				msgHn.pktHn_IoStatusReport(pkt);
				break;
			case "Remove-Destination": //$NON-NLS-1$
				msgHn.pktHn_RemoveDestination(pkt);
				break;
			case "Performer-Command": //$NON-NLS-1$
				msgHn.pktHn_PerformerCommand(pkt);
				break;
			case "Flow-Update-Report": //$NON-NLS-1$
				msgHn.pktHn_FlowUpdateReport(pkt);
				break;
			case "Add-Destination": //$NON-NLS-1$
				msgHn.pktHn_AddDestination(pkt);
				break;
			case "Exception-Report": //$NON-NLS-1$
				msgHn.pktHn_ExceptionReport(pkt);
				break;
			case "Mixer-Command": //$NON-NLS-1$
				msgHn.pktHn_MixerCommand(pkt);
				break;
			case "Mixer-Update-Report": //$NON-NLS-1$
				msgHn.pktHn_MixerUpdateReport(pkt);
				break;
			default:
				wasHandled = false;
				break;
			}
		} catch (StreamException ex) {
			Log.error(ex);
		}
		return wasHandled;
	}

	/**
	 * メッセージ送信失敗
	 *
	 * @see com.bralevio.api.system.CommObject#packetIoExceptionHandler(com.bralevio.api.system.PacketIoException)
	 */
	@Override
	protected void packetIoExceptionHandler(PacketIoException ex) {
		final CommPacket pkt = ex.getRelatedPacket();
		// Only failures tied to a specific packet are handled, because the destination ID comes
		// from that packet.
		if (pkt == null) {
			return;
		}
		final ObjectId dstId = pkt.getDestinationObjectId();
		// If the failed destination is an upper performer, the upstream feed is gone, so the
		// failure is logged and this performer is deleted immediately.
		final PerformerInfo[] upperInfArray = flowMgr.getUpperInfoArray();
		if (upperInfArray != null) {
			for (PerformerInfo inf : upperInfArray) {
				final ObjectId upperId = inf.getUpperPerformerId();
				if (dstId.equals(upperId)) {
					final String upperNodeName = dstId.getReadableForm();
					Log.message(FSTR_SEND_MSG_FAILURE, upperNodeName);
					deleteImmediately();
				}
			}
		}
		// If the failed destination is a lower performer, only the lower flows on that
		// destination's node are removed, as sendFailed also does.
		final PerformerInfo[] lowerInfArray = flowMgr.getLowerInfoArray();
		for (PerformerInfo inf : lowerInfArray) {
			final ObjectId lowerId = inf.getPerformerId();
			if (dstId.equals(lowerId)) {
				final String lowerNodeName = dstId.getReadableForm();
				Log.message(FSTR_REMOVE_LOWER, lowerNodeName);
				final UUID dstNodeId = dstId.getNodeId();
				flowMgr.removeLowerFlowBySendFailure(dstNodeId);
			}
		}
	}

	/**
	 * 宛先不明の場合のパケット処理
	 *
	 * @see com.bralevio.api.system.CommObject#unreachablePacketHandler(com.bralevio.api.system.CommPacket)
	 */
	@Override
	protected void unreachablePacketHandler(CommPacket inPkt) {
		// do nothing here.
	}

	/**
	 * コンストラクタから呼び出される初期化メソッド
	 */
	private void initStateMachineInstances() {
		// Both the current and previous states start as IDLE, so changeState always has a previous
		// state to report.
		statIdle = new StateIdle(this);
		statOpened = new StateOpened(this);
		statStarted = new StateStarted(this);
		statFinal = new StateFinal(this);
		// actDelete relies on the previous state. A performer that was never opened still has IDLE
		// as its previous state, so deleting it sends no DELETE command.
		preStatAct = statIdle;
		curStatAct = statIdle;
	}

	/**
	 * 状態遷移
	 *
	 * @param nextState 次の状態
	 */
	private void changeState(PerformerStateAction nextState) {
		// Every transition, including a transition to the same state, notifies listeners with the
		// old and new performer states.
		preStatAct = curStatAct;
		curStatAct = nextState;
		if (preStatAct != null) {
			final PerformerStateEvent ev =
					new PerformerStateEvent(this, preStatAct.getPerformerState(),
							curStatAct.getPerformerState());
			fireStreamEvent(ev);
		}
	}

	/**
	 * データのセットアップ
	 *
	 * @param segIo ストリームP 定義情報
	 *
	 * @throws StreamException ストリーム定義の解析に失敗しました
	 */
	private void setup(SegmentIo segIo) throws StreamException {
		// The performer works on its own copy of the definition, so the object IDs, names and
		// flags filled in below change only this copy.
		this.segIo = new SegmentIo(segIo);
		// オブジェクトID を設定
		this.segIo.setSourceObjectId(getObjectIdAsString());
		// ストリーム名を設定
		setStreamName(this.segIo);
		// IoParamのdescription プロパティを編集
		this.segIo.setupDescription();
		// 時刻つきファイル生成を設定
		IoInitializer.setTimeStampFlag(this.segIo);
		// 再トランスコード・フラグを設定
		IoInitializer.setReEncodeFlag(this.segIo);
		// IoParam にソースオブジェクトID を設定する
		IoInitializer.setSourceObjectId(getObjectId(), this.segIo);
		// その他の共通項目を設定
		lsListener = new ArrayList<StreamEventListener>();
		// The controller, message handler and flow manager are built in this order because each
		// takes the one before it. The upper flow info is seeded from the copied definition.
		pfmrCtlr = new PerformerControllerImpl(this, this.segIo);
		msgHn = new StreamMessageHandler(this, pfmrCtlr);
		flowMgr = new FlowManager(this, msgHn);
		flowMgr.resetUpperInfoArray(this.segIo);
		// 上位ストリーム実行機能の有無を判定設定
		hasUpperPfmr = IoChecker.hasInputStream(segIo);
		if (hasUpperPfmr) {
			doSend_FLOW_UPDATE = true;
		}
		final boolean hasRenderable = IoChecker.hasRenderableVideo(this.segIo);
		// ビデオ・キャンバス
		if (hasRenderable && vidCvs == null) {
			vidCvs = pfmrCtlr.newVideoCanvas();
		}
		// During setup this change from IDLE to IDLE fires an event, but the listener list was
		// just created and is empty, so nobody receives it.
		initStateMachineInstances();
		changeState(statIdle);
	}

	/**
	 * ストリームP の名前を設定
	 *
	 * @param segIo ストリームP 定義情報
	 */
	private void setStreamName(SegmentIo segIo) {
		// ミキサー名は、MixerSourceManagerに設定されている名前を設定する -- 重要
		final MixerSourceManager manager = MixerSourceManager.getInstance();
		// Mixer inputs that use the system mixer keep its name, and every other mixer input is
		// renamed to this performer's object ID. getMixerSourceList later reports that name for a
		// mixer source.
		final String mixerName = manager.getSystemMixerIoName();
		for (IoParam inPrm : segIo.getInputParamList()) {
			if (inPrm.getIoType() != IoType.MIXER) {
				continue;
			}
			final String ioName = inPrm.getStreamName();
			if (ioName.equals(mixerName)) {
				continue;
			}
			inPrm.setString("streamName", getObjectIdAsString()); //$NON-NLS-1$
		}
		// Each network output gets a stream name that combines its format label, the performer
		// number and the node name, built by newStreamName.
		for (IoParam outMap : segIo.getOutputParamList()) {
			if (outMap.getIoType() != IoType.NETWORK) {
				continue;
			}
			final IoFormat outFmt = outMap.getIoFormat();
			final String label = outFmt.toString();
			final String stmName = newStreamName(label);
			outMap.setString("streamName", stmName); //$NON-NLS-1$
		}
	}

	/**
	 * ストリームP に設定する名前を生成し、ストリームP名を返します
	 *
	 * @param label ラベル
	 *
	 * @return ストリームP名
	 */
	private String newStreamName(String label) {
		final SystemProperty sp = SystemProperty.getCurrentProperty();
		final String ioName =
				String.format(STREAM_NAME_FORMAT, label, pfmrNumber,
						sp.getNodeName());
		return ioName;
	}

	/**
	 * ストリーム実行機能制御を開く
	 *
	 * @throws StreamException ストリームの準備ができません
	 */
	private void openPerformerController() throws StreamException {
		pfmrCtlr.open();
		// When the controller has changed the output parameters, the upper flow info is rebuilt
		// from the updated definition.
		final boolean isUpdated = pickUpOutputParam();
		if (isUpdated) {
			flowMgr.resetUpperInfoArray(segIo);
		}
	}

	/**
	 * 出力パラメータの修正値を抽出し、更新する<br>
	 * (StreamPerformerController#open()の結果を取り込む)
	 *
	 * @return IoParam が更新されたかどうかを返す
	 */
	private boolean pickUpOutputParam() {
		boolean isUpdated = false;
		// 出力外形の取得
		final String outExForm = pfmrCtlr.getOutputExternalForm();
		// 出力外形を出力パラメータの個数分に分割
		final String[] exForms =
				outExForm.split("\\+"); //$NON-NLS-1$
		// 出力パラメータの確認
		final List<IoParam> lsOutPrm = segIo.getOutputParamList();
		final int size = lsOutPrm.size();
		// If the number of pieces does not match the number of outputs, nothing is applied and
		// false is returned, so the upper flow info is not rebuilt.
		if (exForms.length != size) {
			return isUpdated;
		}
		// 不変の出力パラメータに変更された値を取り込む
		for (int i = 0; i < lsOutPrm.size(); i++) {
			final IoParam outParam = lsOutPrm.get(i);
			outParam.applyExternalForm(exForms[i]);
		}
		isUpdated = true;
		return isUpdated;
	}

	/**
	 * 出力パラメータSystemManager に登録
	 *
	 * @param segIo ストリーム定義情報
	 */
	private void registerIoParam(final SegmentIo segIo) {
		// Relay and session performers are neither registered nor unregistered. unregisterIoParam
		// uses the same test, so a flag change between open and close would break the pairing.
		if (isRelayPerformer() || isInSession()) {
			return;
		}
		final List<IoParam> lsOutPrm = segIo.getOutputParamList();
		final SystemManager sysMgr = SystemManager.getInstance();
		sysMgr.registerOutputInfo(lsOutPrm);
	}

	/**
	 * SystemManager から出力パラメータを登録解除
	 *
	 * @param segIo ストリーム定義情報
	 */
	private void unregisterIoParam(final SegmentIo segIo) {
		if (isRelayPerformer() || isInSession()) {
			return;
		}
		final SystemManager sysMgr = SystemManager.getInstance();
		sysMgr.unregisterOutputInfo(getObjectIdAsString());
	}

	/**
	 * 受信元切断時に、ストリーム実行機能を即時削除する
	 *
	 * @param ev ソケットエラーを含むイベント
	 */
	private void receiveFailed(SegmentEvent ev) {
		// ストリームP
		final ObjectId oid = getObjectId();
		// The node name lookup uses UUID.fromString, which throws IllegalArgumentException for a
		// source node ID that is not in UUID form. In that case nothing below runs.
		final String pfmrName = oid.getReadableForm();
		// ストリーム
		final String stmName = ev.getStreamName();
		final String srcNodeId = ev.getSourceNodeId();
		final ConnectionManager conMgr = ConnectionManager.getInstance();
		final String srcNodeName =
				conMgr.getNodeName(UUID.fromString(srcNodeId), null);

		Log.message();
		Log.message(String.format(FSTR_CLOSE_IN_STM, ev.getLastSocketError()));
		Log.message(FSTR_READABLE_FORM, pfmrName);
		Log.message(FSTR_STREAM_NAME, stmName);
		Log.message(FSTR_SOURCE_NODE, srcNodeName);

		// The performer is deleted without going through the state machine, because its input is
		// gone.
		deleteImmediately();
	}

	/**
	 * 送信先切断時に、失敗情報を通知して下位フロー情報の削除を行う処理
	 *
	 * @param ev ソケットエラーを含むイベント
	 */
	private void sendFailed(SegmentEvent ev) {
		// ストリームP
		final ObjectId oid = getObjectId();
		final String pfmrName = oid.getReadableForm();
		// ストリーム
		final String stmName = ev.getStreamName();
		final String strId = ev.getDestinationNodeId();
		final ConnectionManager conMgr = ConnectionManager.getInstance();
		final UUID dstNodeId = UUID.fromString(strId);
		final String dstNodeName = conMgr.getNodeName(dstNodeId, null);

		Log.message();
		Log.message(String.format(FSTR_CLOSE_OUT_STM, ev.getLastSocketError()));
		Log.message(FSTR_READABLE_FORM, pfmrName);
		Log.message(FSTR_STREAM_NAME, stmName);
		Log.message(FSTR_DESTINATION_NODE, dstNodeName);

		Log.message(FSTR_REMOVE_LOWER, dstNodeName);
		// Only the lower flows on the lost destination node are removed. The performer itself
		// keeps running for its other destinations.
		flowMgr.removeLowerFlowBySendFailure(dstNodeId);
	}

	/**
	 * 状態遷移を経ずに、即時に物理削除する
	 */
	private synchronized void deleteImmediately() {
		// This guard makes repeated calls harmless, for example when several upper destinations
		// fail in a row in packetIoExceptionHandler.
		if (!isActive()) {
			return;
		}
		// Unlike actDelete, this path sends no Remove-Destination message, no CLOSE command and no
		// flow update report. It sends DELETE whatever the previous state was, and moves straight
		// to FINAL.
		unregisterIoParam(segIo);
		pfmrCtlr.close();
		clearUpperInfo();
		msgHn.dispatchPerformerCommandToAll("DELETE"); //$NON-NLS-1$
		flowMgr.clearLowerInfo();
		changeState(statFinal);
		synchronized (lsListener) {
			lsListener.clear();
		}
		// super.delete runs last and ends the object's active life. Until then, the events fired
		// by changeState above can still reach any listener that has not yet been cleared.
		super.delete();
	}
}
