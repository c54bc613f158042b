package com.bralevio.api.event;

import java.util.UUID;

/**
 * セッション・メッセージ・コネクションの状態遷移イベントです．
 */
public class MessageConnectionStateEvent extends SystemEvent {


	/**
	 * セッション・メッセージ・コネクションの状態です．
	 */
	public enum MessageConnectionState {
		CONNECTED, // [総合コントローラ] 接続済み
		ACCEPTED, // [ノード] 接続受付済み
		CLOSED // 切断
	};


	/**
	 * セッションメッセージの通信先ノードの名称です．
	 */
	private String nodeName = null;


	/**
	 * セッションメッセージの通信先ノードのIDです．
	 */
	private UUID nodeId = null;


	/**
	 * セッション・メッセージ・コネクションの状態です．
	 */
	private MessageConnectionState stat = null;


	/**
	 * このクラスのインスタンスを生成します．
	 * @param nodeName セッションメッセージの通信先ノードの名称．
	 * @param nodeId セッションメッセージの通信先ノードのID．
	 * @param stat セッション・メッセージ・コネクションの状態．
	 */
	public MessageConnectionStateEvent(String nodeName, UUID nodeId,
			MessageConnectionState stat) {
		// No event source is set, so getEventSource() returns null. The peer is identified only by
		// nodeName and nodeId.
		this.nodeName = nodeName;
		this.nodeId = nodeId;
		this.stat = stat;
	}


	/**
	 * セッションメッセージの通信先ノードの名称を得ます．
	 * @return セッションメッセージの通信先ノードの名称．
	 */
	public String getNodeName() {

		return(nodeName);
	}


	/**
	 * セッションメッセージの通信先ノードのIDを得ます．
	 * @return セッションメッセージの通信先ノードのID．
	 */
	public UUID getNodeId() {

		return(nodeId);
	}


	/**
	 * セッション・メッセージ・コネクションの状態を得ます．
	 * @return セッション・メッセージ・コネクションの状態．
	 */
	public MessageConnectionState getMessageConnectionState() {

		// CONNECTED and ACCEPTED mark the connected state on either side of the connection. CLOSED
		// is the single end state.
		return(stat);
	}

}
