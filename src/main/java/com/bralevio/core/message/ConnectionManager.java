/*
 * Keeps the set of peer message connections for this node and owns their whole life cycle.
 * initialize creates one shared instance, and startup builds the selector, the acceptor, the
 * connection list and a fixed-rate cycle timer. Outbound connections come from
 * prepareMessageConnection, which reuses one found by node ID or resolved address, and inbound
 * ones come from setupMessageConnectionInServer. Both add the connection to the shared list and
 * fire a state event. Each timer tick counts down connection lifetimes and, on portal or relay
 * servers, sends keep-alives at a random interval. A fair semaphore limits concurrent setups, and
 * cleanup takes every permit so it only tears down once no setup is in progress.
 */
package com.bralevio.core.message;

import com.bralevio.api.event.MessageConnectionStateEvent;
import com.bralevio.api.event.PropertyUpdateListener;
import com.bralevio.api.event.SystemExceptionEvent;
import com.bralevio.api.session.RelayServerInfo;
import com.bralevio.api.session.SharedNodeInfo;
import com.bralevio.api.stream.SourceNodeInfo;
import com.bralevio.api.system.CommObject;
import com.bralevio.api.system.CommPacket;
import com.bralevio.api.system.MessageConnectionStatus;
import com.bralevio.api.system.MfsNode;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.system.PacketIoException;
import com.bralevio.api.system.SystemException;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.CycleTimer;
import com.bralevio.api.util.CycleTimerListener;
import com.bralevio.api.util.LocalId;
import com.bralevio.api.util.Log;
import com.bralevio.api.util.NodeInfo;
import com.bralevio.api.util.PacketLog;
import com.bralevio.core.system.manager.CommObjectMap;
import com.bralevio.core.system.manager.SystemManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeoutException;

/**
 * ConnectionManagerはMessageConnectionの生成・削除・管理等を行うクラスです。
 */
public class ConnectionManager implements CycleTimerListener, PropertyUpdateListener {
	/**
	 * サイクル・タイマのスレッド名です。
	 */
	public static final String STR_CYCLE_TIMER_THREAD_NAME = Messages.getString("ConnectionManager.0"); //$NON-NLS-1$

	// メッセージ構築文字列です。
	private static final String STR_NOT_RUNNING = Messages.getString("ConnectionManager.1"); //$NON-NLS-1$
	private static final String STR_CONMGR_SETUP_FAILURE = Messages.getString("ConnectionManager.2"); //$NON-NLS-1$
	private static final String STR_FAILED_IN_SENDING = Messages.getString("ConnectionManager.3"); //$NON-NLS-1$
	private static final String STR_NULL_DESTINATION = Messages.getString("ConnectionManager.4"); //$NON-NLS-1$
	private static final String STR_FAILED_TO_ACCEPT = Messages.getString("ConnectionManager.5"); //$NON-NLS-1$
	private static final String STR_CLOSE_IDLE_CON = Messages.getString("ConnectionManager.6"); //$NON-NLS-1$
	private static final String FSTR_TOUT_MSG_AND_VALUE = Messages.getString("ConnectionManager.7"); //$NON-NLS-1$
	private static final String FSTR_CANT_SETUP = Messages.getString("ConnectionManager.8"); //$NON-NLS-1$

	/**
	 * Timeout properties are read in seconds and multiplied by this to get milliseconds.
	 */
	private static final int THOUSAND_MSEC = 1000;
	/**
	 * At most this many prepareMessageConnection calls can run at once. cleanup acquires all of
	 * them, so it waits until every setup in progress has finished.
	 */
	private static final int NUM_OF_PERMITS = 16;

	/**
	 * cleanup sets this back to null, so calling initialize after cleanup creates a fresh
	 * instance.
	 */
	private static ConnectionManager theInstance = null;
	/**
	 * Read and incremented only under the class lock. It wraps to negative values after
	 * Integer.MAX_VALUE, following Java int overflow.
	 */
	private static int requestNumber = 0;

	/**
	 * ConnectionManagerをインスタンス化します。
	 *
	 * @return ConnectionManager。
	 */
	public static synchronized ConnectionManager initialize() {
		// Repeated calls return the same instance, so initialize is safe to call more than once.
		if (theInstance == null) {
			theInstance = new ConnectionManager();
		}
		return theInstance;
	}

	/**
	 * ConnectionManagerを取得します。
	 *
	 * @return ConnectionManager。
	 */
	public static synchronized ConnectionManager getInstance() {
		// Throws if initialize has not run yet or if cleanup has already run.
		if (theInstance == null) {
			NullPointerException nPtrEx = new NullPointerException(ConnectionManager.class.getName());
			throw nPtrEx;
		}
		return theInstance;
	}

	/**
	 * RequestNumberを生成します。
	 *
	 * @return リクエスト番号。
	 */
	public static synchronized int getNextRequestNumber() {
		// The post-increment means the first call returns 0, the next returns 1, and so on.
		return requestNumber++;
	}

	private MfsNode mfs = null;
	private UUID localNodeId = null;
	private String localNodeName = null;
	private String localNodeAddr = null;

	private UUID relayNodeId = null;

	private PacketIoSelector selector = null;
	private TcpAcceptor acceptor = null;

	private MessageConnectionList lsMsgCon = null;

	private CycleTimer cycTimer = null;
	/**
	 * Counts cycle-timer ticks until the next keep-alive is sent, and is reset by
	 * getNewKeepAliveInterval after each send.
	 */
	private int timeToNextKeepAlive = 0;
	private Random randGen = null;

	/**
	 * The fair flag grants permits to waiting threads in arrival order, so cleanup cannot be
	 * starved by a stream of setups.
	 */
	private Semaphore semAvailable = new Semaphore(NUM_OF_PERMITS, true);

	/**
	 * Volatile, so the false value written by cleanup is seen by every thread checking it in
	 * prepareMessageConnection.
	 */
	private volatile boolean isActive = true;

	/**
	 * メッセージタイプに対するタイムアウト値を取得します。
	 *
	 * @param msgType メッセージタイプ。
	 * @return 単位をミリ秒にしたタイムアウト値。
	 */
	public int getTimeOutValue(String msgType) {
		// All properties are in seconds. Example: with a response timeout of 5 and a stream
		// performer timeout of 10, Join-Member-Response gets 3*5000 + 2*10000 = 35000 ms. Unknown
		// types fall to the default, which uses the same sum as Connection-Setup-Response. A null
		// msgType makes the string switch throw NullPointerException.
		int tout = 0;

		SystemProperty sp = SystemProperty.getCurrentProperty();
		int res = sp.getSysToutResponseMessage() * THOUSAND_MSEC;
		int con = sp.getSysToutTcpConnection() * THOUSAND_MSEC;
		int usr = sp.getSysToutUserInformation() * THOUSAND_MSEC;
		int ldap = sp.getSysToutLdapResponse() * THOUSAND_MSEC;
		int node = sp.getSysToutStreamPerformer() * THOUSAND_MSEC;

		// メッセージタイプ毎に適切なタイムアウト値を設定してください。
		switch (msgType) {

		case "Connection-Setup-Response":
			tout = con + res;
			break;
		case "Authentication-Request":
			tout = usr + res;
			break;
		case "Authentication-Response":
			tout = ldap + res;
			break;

		case "Performer-Setup-Response":
			tout = node + res;
			break;

		case "Resource-Status-Response":
		case "Server-Status-Response":
		case "Active-Session-Response":
		case "Leave-Member-Response":
		case "Add-Performer-Response":
		case "Remove-Performer-Response":
			tout = res;
			break;

		case "Session-Property-Response":
		case "Studio-Status-Response":
			tout = (2 * res) + ldap;
			break;

		case "Relay-Point-Setup-Response":
			tout = (2 * res) + node;
			break;

		case "Join-Member-Response":
			tout = (3 * res) + (2 * node);
			break;

		default:
			tout = con + res;
		}

		return tout;
	}

	/**
	 * タイムアウト値を出力します。
	 */
	public void dbgPrintTimeoutValues() {
		String[] msgTypes = {
			"Connection-Setup-Response"
			, "Authentication-Request"
			, "Authentication-Response"
			, "Performer-Setup-Response"
			, "Resource-Status-Response"
			, "Server-Status-Response"
			, "Active-Session-Response"
			, "Session-Property-Response"
			, "Studio-Status-Response"
			, "Relay-Point-Setup-Response"
			, "Join-Member-Response"
			, "Leave-Member-Response"
			, "Add-Performer-Response"
			, "Remove-Performer-Response"
		};

		for (String msgType : msgTypes) {
			// Dividing by THOUSAND_MSEC turns the value back into whole seconds for the log.
			Log.debug(FSTR_TOUT_MSG_AND_VALUE, msgType, Integer.toString(getTimeOutValue(msgType) / THOUSAND_MSEC));
		}

		return;
	}

	/**
	 * クライアント側からMessageConnectionを準備します。KeepAliveのタイミングとの関係で、僅かな期間に2つのMCが生成される可能性が
	 * あります。
	 *
	 * @param peerId    ノードID。
	 * @param peerAddr  ノードアドレス。
	 * @return MessageConnection。
	 * @throws SystemException 例外。MC生成時の例外はキャッチしてこの例外でラップします。
	 */
	public MessageConnection prepareMessageConnection(UUID peerId, String peerAddr) throws SystemException {
		MessageConnection msgCon = null;

		// ローカルホスト・ローカルノードの場合は何もしません。
		if (LocalId.isLocalNodeId(peerId) || LocalId.isLocalIpAddress(peerAddr)) {
			return msgCon;
		}

		boolean isAcquired = false;
		try {
			// Blocks while all permits are in use. An interrupt here is caught below and wrapped
			// in a SystemException like any other failure.
			semAvailable.acquire();
			// Set only once acquire has returned, so the finally block never releases a permit
			// this thread does not hold.
			isAcquired = true;

			// Checked after acquiring a permit: cleanup changes isActive while holding every
			// permit, so this check cannot overlap with it.
			if (!isActive) {
				IOException ioEx = new IOException(STR_NOT_RUNNING);
				throw ioEx;
			}

			// 新規MessageConnectionを作成する前に今あるものを検索します。
			msgCon = getExistingMessageConnection(peerId, peerAddr);
			if (msgCon == null) {
				msgCon = setupMessageConnectionInClient(peerAddr);
			}

		} catch (Exception e) {
			Exception ex = e;

			// ExecutionExceptionのみcauseが入っています。
			if (ex instanceof ExecutionException) {
				Throwable cause = ex.getCause();
				ex = (Exception) cause;
			}

			UUID id = peerId; // log用なのでidを変数に入れます。
			// A null ID is normal for address-only requests such as walkPrepareMC; it is replaced
			// only for the error message.
			if (id == null) {
				id = ObjectId.UNKNOWN_NODE_ID;
			}

			// For a null address this gives "<Unknown>" from getNodeName.
			String dstName = getNodeName(peerAddr);
			String msg = String.format(FSTR_CANT_SETUP, dstName, id);
			SystemException csEx = new SystemException(msg, ex);
			throw csEx;
		} finally {
			if (isAcquired) {
				semAvailable.release();
			}
		}

		return msgCon;
	}

	/**
	 * ディスパッチするノードのうちでMessageConnectionが存在しないノードに対してMessageConnectionの準備を行います。
	 *
	 * @param nodeInf NodeInfo。 メッセージ送信先ノードです。
	 * @return 送信先ノードのNodeId。
	 */
	public UUID checkAndPrepareLater(NodeInfo nodeInf) {
		UUID nodeId = null;

		// Unselected nodes are skipped and null is returned.
		if (!nodeInf.isSelected())
			return nodeId;

		String nodeAddr = nodeInf.getHostnameOrAddress();
		// If a connection exists, its node ID is returned at once. Otherwise setup runs on a
		// system thread and this returns null right away, so callers see null until that
		// background setup completes.
		MessageConnection msgCon = getMessageConnection(nodeAddr);
		if (msgCon != null) {
			nodeId = msgCon.getNodeId();
			return nodeId;
		}

		Runnable aTask = (() -> walkPrepareMC(nodeAddr));
		AsyncManager.useSystemThread(aTask);

		return nodeId;
	}

	/**
	 * Runs on a background thread. It passes a null ID so the lookup goes by address only, and it
	 * logs failures as warnings instead of passing them on.
	 */
	private void walkPrepareMC(String nodeAddress) {
		try {
			prepareMessageConnection(null, nodeAddress);
		} catch (SystemException ex) {
			Log.warning(ex);
		}
	}

	/**
	 * MessageConnectionを切断します。
	 *
	 * @param msgCon MessageConnection。
	 */
	public synchronized void closeMessageConnection(MessageConnection msgCon) {
		closeMessageConnection(msgCon, null);
	}

	/**
	 * MessageConnectionを切断します。
	 *
	 * @param msgCon MessageConnection。
	 * @param ex     例外。
	 */
	public synchronized void closeMessageConnection(MessageConnection msgCon, Exception ex) {
		// A null connection is ignored.
		if (msgCon == null) {
			return;
		}

		// 相手側のノード・ネーム。イベントで使います。
		String nodeName = getNodeName(msgCon.getPeerNodeAddress());

		UUID nodeId = msgCon.getNodeId(); // 登録を廃止する前にノードIDを保存します。

		// The connection is deleted, then removed from the list; only after that is SystemManager
		// told and the CLOSED event fired.
		msgCon.delete();

		lsMsgCon.removeMessageConnection(msgCon); // リストから削除します。

		// 切断したことをSystemManagerに知らせます。
		SystemManager sysMgr = SystemManager.getInstance();
		sysMgr.connectionClosed(nodeId);

		MessageConnectionStateEvent ev = new MessageConnectionStateEvent(nodeName, nodeId,
			MessageConnectionStateEvent.MessageConnectionState.CLOSED);
		mfs.fireSystemEvent(ev);

		return;
	}

	/**
	 * 送信先ノードのアドレスからNodeIdを取得します。
	 *
	 * @param peerAddr 送信先ノードのアドレス。
	 * @return ノードID。
	 */
	public UUID getNodeId(String peerAddr) {
		UUID nodeId = lsMsgCon.getNodeId(peerAddr);

		return nodeId;

	}

	/**
	 * 送信先のアドレスからノードIDを取得します。
	 *
	 * @param peerAddr 送信先ノードです。
	 * @return ノードID。
	 * @throws SystemException
	 */
	public UUID resolveNodeId(String peerAddr) throws SystemException {
		UUID nodeId = ObjectId.UNKNOWN_NODE_ID;

		// A local address maps straight to the local node ID without opening a connection.
		if (LocalId.isLocalIpAddress(peerAddr)) {
			nodeId = LocalId.getNodeId();
		} else {
			// This may block while a connection is set up, and any setup failure propagates as
			// SystemException. The ID is then read from the list using the address exactly as
			// passed in.
			prepareMessageConnection(null, peerAddr);
			nodeId = lsMsgCon.getNodeId(peerAddr);
		}
		return nodeId;
	}

	/**
	 * アドレスによってMessageConnectionを取得します。
	 *
	 * @param peerAddr 送信先ノードです。
	 * @return MessageConnection。
	 */
	public MessageConnection getMessageConnection(String peerAddr) {
		MessageConnection msgCon = null;

		if (peerAddr != null) {
			msgCon = lsMsgCon.getByNodeAddress(peerAddr);
		}
		return msgCon;
	}

	/**
	 * 送信先のObjectIdのノードIDによってMessageConnectionを取得します。
	 *
	 * @param peerOa ObjectId。
	 * @return MessageConnection。
	 */
	public MessageConnection getMessageConnection(ObjectId peerOa) {
		MessageConnection msgCon = null;

		if (peerOa != null) {
			UUID peerNodeId = peerOa.getNodeId();
			msgCon = lsMsgCon.getByNodeId(peerNodeId);
		}

		return msgCon;

	}

	/**
	 * MessageConnectionの数を取得します、
	 *
	 * @return 数。
	 */
	public int getNumberOfMessageConnections() {
		int num = lsMsgCon.getNumberOfMessageConnections();

		return num;
	}

	/**
	 * MessageConnectionのStatusリストを取得します。
	 *
	 * @return MessageConnectionStatusのリスト。
	 */
	public List<MessageConnectionStatus> getMessageConnectionStatusList() {

		List<MessageConnectionStatus> lsConSktStat = new ArrayList<>();

		MessageConnection[] msgConArray = lsMsgCon.getMessageConnectionArray();
		// Each live connection is added directly as its status object. The returned list holds the
		// connections themselves; only the array is a snapshot.
		for (MessageConnection msgCon : msgConArray) {
			lsConSktStat.add(msgCon);
		}

		return lsConSktStat;
	}

	/**
	 * ノードIDを使用してノードアドレスを取得します。
	 *
	 * @param nodeId ノードID。
	 * @return ノードアドレス。
	 */
	public String getNodeAddress(UUID nodeId) {
		String nodeAddr = null;

		if (nodeId == null) {
			return nodeAddr;
		}

		// localNodeId is set in startup, so this expects startup to have run.
		if (localNodeId.equals(nodeId)) {
			SystemProperty sp = SystemProperty.getCurrentProperty();
			// The local address comes from the properties in its form without a scope ID.
			nodeAddr = sp.getSysLocalIpAddrWoScopeId();
		} else {
			nodeAddr = lsMsgCon.getNodeAddress(nodeId);
		}

		return nodeAddr;
	}

	/**
	 * ノードアドレスを使用してノード名を取得します。
	 *
	 * @param nodeAddr ノードアドレス。
	 * @return ノード名。
	 */
	public String getNodeName(String nodeAddr) {
		String nodeName = null;

		if (nodeAddr == null) {
			nodeName = "<Unknown>";
			return nodeName;
		}

		if (localNodeAddr.equals(nodeAddr)) {
			nodeName = localNodeName;
			return nodeName;
		}

		// Relay-Server-Infoリストから検索します。なければそのままのアドレスが返されます。
		nodeName = RelayServerInfo.getRelayServerName(nodeAddr);
		// Each lookup returns the address unchanged when it finds nothing, so the equals test
		// detects a miss. Lookups go in order: relay servers, then shared nodes, then source
		// nodes.
		if (!nodeName.equals(nodeAddr))
			return nodeName;

		// Shared-Terminal-Infoリストから検索します。
		nodeName = SharedNodeInfo.getSharedNodeName(nodeAddr);
		if (!nodeName.equals(nodeAddr))
			return nodeName;

		// Source-Node-Infoリストからも検索します。
		nodeName = SourceNodeInfo.getSourceNodeName(nodeAddr);

		return nodeName;
	}

	/**
	 * ノードIDとアドレスからノード名を取得します。
	 * アドレスが指定されない場合、MCリストからアドレスを取得し、更にノード名に変換します。
	 *
	 * @param nodeId   ノードID。
	 * @param nodeAddr ノードアドレス。
	 * @return ノード名。
	 */
	public String getNodeName(UUID nodeId, String nodeAddr) {
		String nodeName = null;

		// Without an ID this falls back to a name lookup by address alone.
		if (nodeId == null) {
			nodeName = getNodeName(nodeAddr);
			return nodeName;
		}

		if (localNodeId.equals(nodeId)) {
			nodeName = localNodeName;
			return nodeName;
		}

		// When no address is given it is taken from the connection list. If there is still none,
		// the ID string itself becomes the name.
		if (nodeAddr == null) {
			nodeAddr = lsMsgCon.getNodeAddress(nodeId);
		}

		if (nodeAddr != null) {
			nodeName = getNodeName(nodeAddr);
		} else {
			nodeName = nodeId.toString();
		}

		return nodeName;
	}

	/**
	 * ConnectionManagerを開始します。
	 *
	 * @throws SystemException 例外。
	 */
	public void startup() throws SystemException {
		try {
			mfs = MfsNode.getInstance();

			SystemProperty sp = SystemProperty.getCurrentProperty();
			this.localNodeId = sp.getNodeId();
			this.localNodeName = sp.getNodeName();
			this.localNodeAddr = sp.getSysLocalIpAddress();

			// The selector must exist before the acceptor is registered with it, and before any
			// client connection is created with it.
			selector = new PacketIoSelector();

			acceptor = new TcpAcceptor();
			selector.addPacketIoHandler(acceptor); // Acceptorだけは登録しておきます。

			// The list is created before the timer starts, because every tick and every
			// propertyUpdate read lsMsgCon.
			lsMsgCon = new MessageConnectionList();

			// Seeded from the clock, so keep-alive intervals differ from one run to the next.
			randGen = new Random(System.currentTimeMillis());
			timeToNextKeepAlive = getNewKeepAliveInterval();

			cycTimer = new CycleTimer(STR_CYCLE_TIMER_THREAD_NAME);
			cycTimer.addCycleTimerListener(this);
			cycTimer.startAtFixedRate(); // 一定レートで起動します。

			// Portal and relay servers reach their relay servers and shared nodes from the start.
			confirmMessageConnection(sp);
		} catch (Exception ex) {
			throw new SystemException(STR_CONMGR_SETUP_FAILURE, ex);
		}

		return;
	}

	/**
	 * ConnectionManagerを終了します。
	 */
	public void cleanup() {
		boolean isPermitted = true;
		try {
			// Waits until every in-flight prepareMessageConnection has released its permit.
			semAvailable.acquire(NUM_OF_PERMITS);
		} catch (InterruptedException ex) {
			Log.error(ex);
			// If interrupted, cleanup still tears everything down but holds no permits, so it must
			// not release any.
			isPermitted = false;
		}

		isActive = false;

		// The timer is stopped before connections are deleted, so no tick walks the list while it
		// is being cleared.
		if (cycTimer != null) {
			cycTimer.stop();
			cycTimer.clearAllListeners();
		}

		MessageConnection[] msgConArray = lsMsgCon.getMessageConnectionArray();

		// Connections are deleted directly, without the SystemManager notice or CLOSED event that
		// closeMessageConnection sends.
		for (MessageConnection msgCon : msgConArray) {
			msgCon.delete();
		}

		lsMsgCon.clear();

		if (acceptor != null) {
			acceptor.delete();
		}

		if (selector != null) {
			selector.delete();
		}

		if (isPermitted) {
			semAvailable.release(NUM_OF_PERMITS);
		}

		synchronized (ConnectionManager.class) {
			// Cleared under the class lock, the same lock that initialize and getInstance use.
			theInstance = null;
		}
	}

	/**
	 * リレーサーバーのノードIDを記憶しておきます。
	 *
	 * @param nodeId UUID。
	 */
	public void registerRelayNodeId(UUID nodeId) {
		this.relayNodeId = nodeId;
	}

	/**
	 * リレーサーバーに登録しているIDを解除します。
	 */
	public void unregisterRelayNodeId() {
		this.relayNodeId = null;
	}

	/**
	 * リレーサーバーのノードIDを取得します。
	 *
	 * @return UUID。
	 */
	public UUID getRelayNodeId() {
		return this.relayNodeId;
	}

	/**
	 * サイクル・タイマーのリスナーです。
	 */
	@Override
	public void update(CycleTimer cycTimer) {
		// Runs on every timer tick: lifetimes are checked first, then the keep-alive countdown.
		checkLifeTimeOfMessageConnections();
		checkKeepAliveTimeToRelayServers();
	}

	/**
	 * プロパティーの変更イベントに対するリスナーです。
	 */
	@Override
	public void propertyUpdate(SystemProperty sp) {
		updateLogging(sp);

		// The listener is registered in the constructor, so an update can arrive before startup,
		// while lsMsgCon is still null.
		if (lsMsgCon != null) {
			confirmMessageConnection(sp);
		}
	}

	/**
	 * PacketIoHandlerをSelectorに登録します。
	 *
	 * @param handler PacketIoHandler。
	 * @throws TimeoutException タイムアウト。
	 * @throws InterruptedException 割込み発生。
	 */
	void addPacketIoHandler(PacketIoHandler handler) throws TimeoutException, InterruptedException {
		selector.addPacketIoHandler(handler);
	}

	/**
	 * CommPacketのIO例外をCommObjectに通知します。ObjectIdがリモートの場合やCommObjectが見つからない場合は
	 * システムイベントとして通知します。
	 *
	 * @param outPkt CommPacket。
	 * @param ex     例外。
	 */
	void processOutgoingPacket(CommPacket outPkt, SystemException ex) {
		// The send failure goes to the local CommObject that sent the packet if one is registered.
		// Otherwise it is logged and fired as a system event.
		PacketIoException piEx = new PacketIoException(STR_FAILED_IN_SENDING, outPkt, ex);

		ObjectId srcId = outPkt.getSourceObjectId();
		boolean isLocal = srcId.isLocal();
		if (isLocal) {
			String objId = srcId.getObjectIdAsString();
			CommObjectMap coMap = CommObjectMap.getInstance();
			CommObject comObj = coMap.getCommObject(objId);

			if (comObj != null) {
				comObj.processOutgoingPacket(piEx);
				return;
			}

		}

		// ここはリモートの場合かCommObjectが見つからない時のみです。
		PacketLog.logPacketIoException(piEx);

		SystemExceptionEvent ev = new SystemExceptionEvent(piEx);
		MfsNode mfs = MfsNode.getInstance();
		mfs.fireSystemEvent(ev);
	}

	/**
	 * サーバ側のMessageConnectionを生成して、リストに登録します。
	 *
	 * @param sktCh ソケットチャネル。
	 */
	void setupMessageConnectionInServer(SocketChannel sktCh) {
		try {
			// この時点でソケットはノンブロッキングモードになります。
			sktCh.configureBlocking(false);

			MessageConnection msgCon = new MessageConnection(sktCh);
			msgCon.establish();

			// The connection is added to the list only after establish succeeds.
			lsMsgCon.addMessageConnection(msgCon);

			MessageConnectionStateEvent ev = new MessageConnectionStateEvent(
				getNodeName(msgCon.getPeerNodeAddress()), msgCon.getNodeId(),
				MessageConnectionStateEvent.MessageConnectionState.ACCEPTED);
			this.mfs.fireSystemEvent(ev);

		} catch (Exception ex) {
			try {
				// On any failure the channel is closed, nothing is added to the list, and the
				// failure is reported as a system event.
				sktCh.close();
			} catch (IOException ioEx) {
				Log.error(ioEx);
			}

			PacketIoException piEx = new PacketIoException(STR_FAILED_TO_ACCEPT, ex);

			SystemExceptionEvent ev = new SystemExceptionEvent(piEx);
			MfsNode mfs = MfsNode.getInstance();
			mfs.fireSystemEvent(ev);
		}

		return;
	}

	// クライアント側で新規MessageConnectionを作成してリストに追加します。
	private MessageConnection setupMessageConnectionInClient(String peerAddr)
			throws IOException, TimeoutException, InterruptedException {
		// The connection is established before it is added, so the list holds only established
		// connections. Exceptions go to prepareMessageConnection, which wraps them.
		MessageConnection msgCon = new MessageConnection(peerAddr, selector);

		msgCon.establish();

		lsMsgCon.addMessageConnection(msgCon);

		MessageConnectionStateEvent ev = new MessageConnectionStateEvent(getNodeName(msgCon.getPeerNodeAddress()),
			msgCon.getNodeId(), MessageConnectionStateEvent.MessageConnectionState.CONNECTED);
		mfs.fireSystemEvent(ev);

		return msgCon;
	}

	// 既存のMessageConnectionを検索します。
	private synchronized MessageConnection getExistingMessageConnection(UUID peerId, String peerAddr)
			throws UnknownHostException {
		MessageConnection msgCon = null;

		// The ID is tried first; an address is needed only when the ID is null or not found.
		if (peerId != null) {
			msgCon = lsMsgCon.getByNodeId(peerId);
			if (msgCon != null) {
				return msgCon;
			}
		}

		if (peerAddr == null) {
			UnknownHostException ex = new UnknownHostException(STR_NULL_DESTINATION);
			throw ex;
		}

		// アドレスをIPアドレス表記に変換してから検索します。
		InetAddress iaPeerAddr = InetAddress.getByName(peerAddr);
		peerAddr = iaPeerAddr.getHostAddress();

		msgCon = lsMsgCon.getByNodeAddress(peerAddr);

		return msgCon;
	}

	// コネクションの生存時間を管理します。
	private void checkLifeTimeOfMessageConnections() {

		ArrayList<MessageConnection> lsExpired = null;

		// 生存時間が無くなったコネクションを検出します。
		MessageConnection[] array = lsMsgCon.getMessageConnectionArray();
		// The loop walks an array snapshot, so removing entries from the list inside it does not
		// disturb the iteration.
		for (MessageConnection msgCon : array) {
			// Each tick lowers the lifetime, and a connection expires at zero or below.
			int lifeTime = msgCon.countDownLifeTime();
			if (lifeTime <= 0) {
				lsMsgCon.removeMessageConnection(msgCon); // リストから削除します。

				if (lsExpired == null) {
					lsExpired = new ArrayList<>();
				}

				lsExpired.add(msgCon);
			}
		}

		if (lsExpired != null) {
			for (MessageConnection msgCon : lsExpired) {
				// 時間が無くなったコネクションをクローズします。
				Log.message(STR_CLOSE_IDLE_CON);
				Log.message(Log.ITEM_POINT, msgCon.toString());
				Log.message();

				// Expired connections are deleted after the scan and, unlike
				// closeMessageConnection, fire no CLOSED event.
				msgCon.delete();
			}
		}
	}

	// 中継サーバーに対する、Keep-Aliveのタイミングを管理します。
	private void checkKeepAliveTimeToRelayServers() {
		SystemProperty sp = SystemProperty.getCurrentProperty();

		// 関係のないノードではすぐに戻ります。
		if (!sp.isSesPortalServer() && !sp.isRelayServer()) {
			return;
		}

		// Example: with an interval of 5, keep-alives go out on the fifth tick after the last
		// reset.
		timeToNextKeepAlive--;
		if (timeToNextKeepAlive > 0) {
			return;
		}

		// SES ポータルサーバーの場合です。
		if (sp.isSesPortalServer()) {
			// まず中継サーバーに対しての処理です。どのリレーサーバーについても等しく同じ間隔です。
			NodeInfo[] rlySvrInfArray = sp.getRelayServerInfoArray();
			dispatchKeepAliveToAll(rlySvrInfArray);
		}

		// リレーサーバーの場合です。
		if (sp.isRelayServer()) {
			// 中継用の共有ノードに対しても同じことが必要となります。
			NodeInfo[] shTermInfArray = sp.getSesSharedNodeInfoArray();
			dispatchKeepAliveToAll(shTermInfArray);
		}

		// 次回のタイミングを決めます。
		timeToNextKeepAlive = getNewKeepAliveInterval();
	}

	// 個々のノードに対してKeep-Aliveをディスパッチします。
	void dispatchKeepAliveToAll(NodeInfo[] array) {

		for (NodeInfo nodeInf : array) {
			// Only selected nodes that already have a connection get a keep-alive; no new
			// connection is created here.
			if (nodeInf.isSelected()) {
				String addr = nodeInf.getNodeAddress();
				MessageConnection msgCon = lsMsgCon.getByNodeAddress(addr);
				if (msgCon != null) {
					dispatchKeepAlive(msgCon);
				}
			}
		}
	}

	// 接続先に向かってKeep-Aliveメッセージをポストします。
	void dispatchKeepAlive(MessageConnection msgCon) {
		UUID dstNodeId = msgCon.getNodeId();

		// The keep-alive is addressed to the "Manager" object on the peer node.
		ObjectId dstId = new ObjectId("Manager", dstNodeId);
		CommPacket outPkt = new CommPacket("Keep-Alive", dstId);

		// これはSystemManagerのdispatchPacketを使用します。
		SystemManager sysMgr = SystemManager.getInstance();
		sysMgr.dispatchPacket(outPkt);

		return;
	}

	// Keep-Aliveパケットの送出間隔を設定します。
	private int getNewKeepAliveInterval() {
		SystemProperty sp = SystemProperty.getCurrentProperty();

		int intervalMax = sp.getSysKeepAliveMaxInterval();
		int intervalMin = sp.getSysKeepAliveMinInterval();

		// nextIntメソッドは 0～引数-1 までを返します。
		int randWidth = intervalMax - intervalMin;
		if (randWidth <= 0) {
			randWidth = 1;
		}

		int intervalTime = intervalMin + randGen.nextInt(randWidth);

		return intervalTime;
	}

	// PacketLogに設定します。
	private void updateLogging(SystemProperty sp) {
		PacketLog.setPacketSummary(sp.isSysLogMessagePacketSummary());
		PacketLog.setPacketDetail(sp.isSysLogMessagePacketDetail());
		PacketLog.setReportPacket(sp.isSysLogReportPacket());
	}

	// ポータルサーバー・リレーサーバーに対するMessageConnectionを確認します。
	// (起動時とプロパティファイルが変更された時)
	private void confirmMessageConnection(SystemProperty sp) {

		// The portal and relay roles are checked separately, so a node with both roles schedules
		// both sets.
		if (sp.isSesPortalServer()) {
			// ポータルサーバー：リレーサーバーとの間を確立します。
			NodeInfo[] array = sp.getRelayServerInfoArray();
			if (array != null) {
				for (NodeInfo nodeInf : array) {
					// Each entry gets a background setup only if it has no connection yet, so
					// repeated property updates do not duplicate existing ones.
					checkAndPrepareLater(nodeInf);
				}
			}
		}

		if (sp.isRelayServer()) {
			// リレーサーバー：共有ノードとの間を確立します。
			NodeInfo[] array = sp.getSesSharedNodeInfoArray();
			if (array != null) {
				for (NodeInfo nodeInf : array) {
					checkAndPrepareLater(nodeInf);
				}
			}
		}
		return;
	}

	/**
	 * The property listener is registered and logging flags applied at construction, before
	 * startup(). A property update that arrives before startup() only applies the logging flags;
	 * startup() confirms the connections itself.
	 */
	private ConnectionManager() {
		SystemProperty sp = SystemProperty.getCurrentProperty();
		sp.addPropertyUpdateListener(this);

		updateLogging(sp);
	}

}
