/*
 * Base class for objects that send and receive packets through the messaging system. The
 * constructor builds this object's ObjectId from the node id and local address and registers the
 * object in CommObjectMap under the id string; delete() removes that entry and wakes pending
 * requests. dispatchRequest stamps the source id and a fresh request number, parks a
 * ResponseWaiter in waiterMap under that number, sends asynchronously and waits.
 * processIncomingPacket routes each arriving packet: unreachable reports, then responses whose
 * response number selects a waiter, then everything else to the subclass handler. Subclasses
 * supply the three abstract handlers.
 */
package com.bralevio.api.system;

import com.bralevio.api.util.Log;
import com.bralevio.api.util.PacketLog;
import com.bralevio.api.util.ResponseWaiter;
import com.bralevio.core.message.AsyncManager;
import com.bralevio.core.message.ConnectionManager;
import com.bralevio.core.system.manager.CommObjectMap;

import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * メッセージングシステムを使ってパケットを送受信する
 * クラスの基底クラス。<br>
 * 
 */
public abstract class CommObject {

	// --------------------------------------------------------------
	// メッセージ文字列
	// --------------------------------------------------------------
	private static final String FSTR_STOP_WAITING_FOR_RESPONSE = Messages.getString("CommObject.0");
	private static final String FSTR_UNEXPECTED_RESPONSE = Messages.getString("CommObject.1");
	private static final String FSTR_UNKNOWN_INCOMING_PACKET = Messages.getString("CommObject.2");
	private static final String FSTR_UNKNOWN_RESPONSE_NUMBER = Messages.getString("CommObject.3");


	// --------------------------------------------------------------
	// メンバー変数
	// --------------------------------------------------------------
	private ObjectId		objId		= null;
	/**
	 * Held for the whole of processIncomingPacket, so incoming packets for one object are handled
	 * one at a time.
	 */
	private ReentrantLock	incomingProcess	= null;
	/**
	 * Keyed by the request number string; an entry lives from dispatchRequest until the response
	 * is set or the request ends.
	 */
	private ConcurrentHashMap<String,ResponseWaiter<CommPacket>> waiterMap = null;	
	/**
	 * Cleared only by delete(), which uses it to make a second call do nothing.
	 */
	private boolean			isActive	= false;
	
	
	// --------------------------------------------------------------
	// コンストラクタ
	// --------------------------------------------------------------
	/**
	 * このクラスの基本コンストラクタ<br>
	 * 
	 */
	public CommObject(String objName) {
		
		SystemProperty sp = SystemProperty.getCurrentProperty();

		UUID nodeId = sp.getNodeId();
		String localAddr = sp.getSysLocalIpAddrWoScopeId();
		
		this.objId = new ObjectId(objName, nodeId);
		this.objId.setNodeAddress(localAddr);
		this.incomingProcess = new ReentrantLock();
		this.waiterMap = new ConcurrentHashMap<>();
		this.isActive = true;
		
		// Map に登録する
		CommObjectMap coMap = CommObjectMap.getInstance();
		// The key is the same id string that delete() later removes.
		coMap.putCommObject(objId.getObjectIdAsString(), this);
	}

	
	// --------------------------------------------------------------
	// このオブジェクトを破棄する <=> コンストラクタでの設定を取り消す
	// --------------------------------------------------------------
	/**
	 * このメソッドは、このオブジェクトで待ち受けているスレッドがあれば
	 * それを起こして例外をスローさせ、オブジェクトマップから登録抹消する。<br>
	 * <p>
	 * このオブジェクトへのパケットを待ち受けているスレッドが有る場合は
	 * それを起こしてnull応答とする。<br>
	 * 
	 */
	public synchronized void delete()
	{
		// 既に終了しているかチェック
		if (! isActive) {
			return;
		}

		// Cleared before waking waiters, so a concurrent or repeated delete() returns early above.
		isActive = false;

		// 待ち受けているスレッドがあれば起こす
		Collection<ResponseWaiter<CommPacket>> waiters = waiterMap.values();
		// Each pending waiter receives a null response under its own lock; dispatchRequest treats
		// a null response as a failed wait and throws PacketIoException.
		for (ResponseWaiter<CommPacket> waiter : waiters) {
			waiter.lock();
			try {
				waiter.setResponse(null);
			} finally {
				waiter.unlock();
			}
		}
		
		// リストからオブジェクトの登録を抹消する
		CommObjectMap coMap = CommObjectMap.getInstance();
		coMap.removeCommObject(objId.getObjectIdAsString());
	}
	
	
	// --------------------------------------------------------------
	// パケットの送出(非同期)
	// --------------------------------------------------------------
	/**
	 * このメソッドは、指定したパケットを非同期に送出する。<br>
	 * <p>
	 * このオブジェクトが送信元オブジェクトとして設定される。<br>
	 * 
	 * @param pkt 送信するパケット
	 */
	public void dispatchPacket(CommPacket pkt)
	{
		// 送信元オブジェクトIDをパケットに設定する
		pkt.setSourceObjectId(objId);
		
		AsyncManager.dispatchPacket(pkt);
	}


	// --------------------------------------------------------------
	// パケットの送出(同期 --->>> 応答待ち受け)
	// --------------------------------------------------------------
	/**
	 * このメソッドは、指定したパケットを応答待ち付きで送出する。<br>
	 * <p>
	 * このオブジェクトが送信元オブジェクトとして設定され、規定時間だけ
	 * 指定した種別のパケットの到着を待ち受ける。<br>
	 * 
	 * @param pkt             送信するパケット
	 * @param responseMsgType 想定したレスポンスメッセージの種別
	 * @return 受信したレスポンスパケット
	 * @throws PacketIoException パケットの送出に失敗した場合
	 * @throws RemoteException   応答pktに例外が設定されていた場合
	 * @throws TimeoutException  規定時間内に応答pktが受信できなった場合
	 * @throws InterruptedException 待ち受け中にスレッドが停止させられた場合
	 */
	public CommPacket dispatchRequest(CommPacket pkt, String responseMsgType)
		throws PacketIoException, RemoteException, TimeoutException, InterruptedException
	{
		// 送信元オブジェクトIDをパケットに設定する
		pkt.setSourceObjectId(objId);

		// 応答待ち受け準備
		String requestNumber = String.valueOf(ConnectionManager.getNextRequestNumber());
		// The reply is matched by this number: processIncomingResponsePacket looks up waiterMap
		// using the incoming packet's response number.
		pkt.setRequestNumber(requestNumber);
		ResponseWaiter<CommPacket> waiter = new ResponseWaiter<>();
		// Registered before the packet is sent, so a fast reply always finds its waiter.
		waiterMap.put(requestNumber, waiter);

		ConnectionManager conMgr = ConnectionManager.getInstance();
		// The timeout depends on the expected response type, not on the request.
		int tout_msec = conMgr.getTimeOutValue(responseMsgType);
		// The waiter lock is taken before sending; processIncomingResponsePacket and delete() take
		// the same lock to set the response.
		waiter.lock();
		CommPacket response = null;
		try {
			// コマンドパケットの送出
			AsyncManager.dispatchPacket(pkt);

			// 規定時間内にレスポンスが帰ってくるのを待ち受ける
			response = waiter.getResponse(tout_msec);
			
			// A null response is what delete() hands to every pending waiter.
			if (response == null) {
				// 待受に失敗。
				String errMsg = String.format(FSTR_STOP_WAITING_FOR_RESPONSE, responseMsgType);
				throw new PacketIoException(errMsg);
			}

			// 戻りパケットの種別チェック
			String msgType = response.getMessageType();
			// A reply of the wrong type is still attached to the exception so the caller can
			// inspect it.
			if (! msgType.equals(responseMsgType)) {
				String errMsg = String.format(FSTR_UNEXPECTED_RESPONSE, msgType, response.getResponseNumber());
				throw new PacketIoException(errMsg, response);
			}
			
			// 例外チェック
			String exMsg = response.getExceptionReport();
			// A non-null exception report means the remote side failed while handling the request.
			if (exMsg != null) {
				throw new RemoteException(exMsg);
			}
			
		} finally {
			// Runs on every outcome, so a timeout or exception never leaves a stale entry;
			// removing an already-removed key from a ConcurrentHashMap does nothing.
			waiter.unlock();
			waiterMap.remove(requestNumber);
		}
		
		// Reached only when the reply has the expected type and no exception report.
		return response;
	}


	// --------------------------------------------------------------
	// 諸状態の取得
	// --------------------------------------------------------------
	/**
	 * このオブジェクトの状態を返す。<br>
	 * 
	 * @return active（true or false）
	 */
	public boolean isActive()
	{
		return this.isActive;
	}

	
	// --------------------------------------------------------------
	// About Object Id
	// --------------------------------------------------------------
	public String getObjectName()
	{
		String objName = objId.getObjectName();
		return objName;
	}
	
	public String getObjectIdAsString()
	{
		String objId = this.objId.getObjectIdAsString();
		return objId;
	}
	
	public ObjectId getObjectId()
	{
		return this.objId;
	}

	
	// --------------------------------------------------------------
	// 受信パケットの処理
	// --------------------------------------------------------------
	/**
	 * 受信パケットに対する処理を行う。<br>
	 * <p>
	 *
	 * @param inPkt 受信パケット
	 */
	public void processIncomingPacket(CommPacket inPkt)
	{
		incomingProcess.lock();
		try {
			String msgType = inPkt.getMessageType();
			// The payload of an unreachable report is the original packet, decoded and logged only
			// when debug logging is on.
			if (msgType.equals("Unreachable-Packet")) {
				SystemProperty sp = SystemProperty.getCurrentProperty();
				if (sp.isSysLogDebug()) {
					CommPacket unreachable = inPkt.getPayload(CommPacket.class);
					PacketLog.logUnreachablePacket(unreachable);
				}

				unreachablePacketHandler(inPkt);
				return;

			// レスポンス番号が設定されている場合は config系メッセージに対する応答パケット
			} else if (inPkt.getResponseNumber() != null) {
				processIncomingResponsePacket(inPkt);
				return;
			}

			// その他の一般のパケット
			boolean wasHandled = incomingPacketHandler(inPkt);
			// A false return means the subclass did not recognise the packet; it is only logged,
			// not rejected.
			if (! wasHandled) {
				Log.warning(FSTR_UNKNOWN_INCOMING_PACKET, getObjectId().getReadableForm(), msgType);
			}
		
		} finally {
			incomingProcess.unlock();
		}
	}
	
	/**
	 * Returns true when the packet was recognised and handled.
	 */
	protected abstract boolean incomingPacketHandler(CommPacket inPkt);


	// --------------------------------------------------------------
	// 送出パケットの処理
	// --------------------------------------------------------------
	/**
	 * 送出パケットの例外に対する処理を行う。<br>
	 * <p>
	 *
	 * @param ex 送出時に発生した例外
	 */
	public void processOutgoingPacket(PacketIoException ex)
	{
		// Logging happens before the subclass handler, so every send failure is recorded even if
		// the handler throws.
		PacketLog.logPacketIoException(ex);

		packetIoExceptionHandler(ex);
	}

	protected abstract void packetIoExceptionHandler(PacketIoException ex);


	// --------------------------------------------------------------
	// 被呼び出しのリクエストに対するエラー・パケットの処理
	// --------------------------------------------------------------
	/**
	 * このメソッドは、リクエストに対するエラー・パケットの処理を行う。<br>
	 * <p>
	 * 
	 * @param inPkt
	 */
	protected abstract void unreachablePacketHandler(CommPacket inPkt);


	// --------------------------------------------------------------
	// レスポンス(config)系パケットの処理
	// --------------------------------------------------------------
	/**
	 * このメソッドは、レスポンス(config)系パケットの処理を行う。<br>
	 * <p>
	 * 
	 * @param inPkt
	 */
	private void processIncomingResponsePacket(CommPacket inPkt)
	{
		String responseNumber = inPkt.getResponseNumber();
		ResponseWaiter<CommPacket> waiter = waiterMap.get(responseNumber);
		// No waiter means the request already ended (reply arrived, timed out or failed) or the
		// number is unknown; the packet is logged and dropped.
		if (waiter == null) {
			Log.warning(FSTR_UNKNOWN_RESPONSE_NUMBER, getObjectId().getReadableForm(), responseNumber);
			return;
		}

		waiter.lock();
		try {
			waiter.setResponse(inPkt);
		} finally {
			waiter.unlock();
			// Removed after setting the response, so a second reply with the same number lands in
			// the warning branch above.
			waiterMap.remove(responseNumber);
		}
	}
}
