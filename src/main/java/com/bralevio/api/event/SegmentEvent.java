package com.bralevio.api.event;

import com.bralevio.api.util.ParamMap;
import com.bralevio.core.system.jni.RuntimeEventCode;

/**
 * ストリームの転送状態に関するイベントです．
 */
public class SegmentEvent extends StreamEvent implements RuntimeEventCode {


	/**
	 * ストリング表現を得るための文字列テンプレートです．
	 */
	private static final String STR_TO_STRING
		= "%s (code:%s, source:%s)";


	/**
	 * イベントコードです．
	 * @see RuntimeEventCode
	 */
	private int evCode = 0;


	/**
	 * Nativeモジュールが付与したメッセージです．
	 */
	private String desc = null;


	/**
	 * 本イベントに関わるストリームの識別名です．
	 */
	private String stmName = null;


	/**
	 * このイベントに関わるストリームの送信元ノードのIDです．
	 */
	private String srcNodeId = null;


	/**
	 * このイベントに関わるストリームの受信元ノードのIDです．
	 */
	private String dstNodeId = null;


	/**
	 * 最後のパケット転送結果です．
	 * このフィールドは，イベントコードが
	 * -335478527 もしくは -335478526 の場合のみ使用されます．
	 */
	private int segRes = 0;


	/**
	 * 最後のソケットエラーコードです．
	 * このフィールドは，イベントコードが
	 * -335478527 もしくは -335478526 の場合のみ使用されます．
	 */
	private int sktErr = 0;


	/**
	 * このクラスのインスタンスを生成します．
	 * @param objId イベント発行元のオブジェクトID．
	 * @param evCode Nativeモジュールが発行したイベントコード．
	 * @param desc Nativeモジュールが付与したメッセージ．
	 */
	public SegmentEvent(String objId, int evCode, String desc) {
		// stream IDがstream Performer IDに関連づいているとする．
		super(objId);

		this.evCode = evCode;
		if (desc == null) {
			// With no description, every optional field keeps its default. Description, stream
			// name and node IDs stay null, and result and socket error stay 0.
			return;
		}
		ParamMap params = new ParamMap();
		params.applyExternalForm(desc);
		// The raw text is parsed as parameters so that both the description and, for two codes,
		// the stream details can be read from it.
		this.desc = params.getString("nedDescription"); //$NON-NLS-1$
		if (this.desc == null) {
			this.desc = desc; // ディスクリプション・パラメータが無ければ，与えられたdescをそのまま利用する．
		}

		// 特定のイベントコードの場合は，ストリームの状態を表す情報をパラメータから取り出す．
		if (this.evCode == RTE_WAR_RECEIVE_PACKET
				|| this.evCode == RTE_WAR_SEND_PACKET) {
			stmName = params.getString("streamName"); //$NON-NLS-1$
			srcNodeId = params.getString("sourceNodeId"); //$NON-NLS-1$
			dstNodeId = params.getString("destinationNodeId"); //$NON-NLS-1$
			// These fields are filled only for the two codes above. For any other code the getters
			// return null or 0, even if the parameters carry values.
			segRes = params.getInteger("nedSegRes"); //$NON-NLS-1$
			sktErr = params.getInteger("nedWsaErr"); //$NON-NLS-1$
		}
	}


	/**
	 * イベントコードを得ます．
	 * @return イベントコード．
	 * @see RuntimeEventCode
	 */
	public int getEventCode() {

		return(evCode);
	}


	/**
	 * イベントの詳細情報を得ます．
	 * @return 詳細情報．
	 */
	public String getDescription() {

		return(desc);
	}


	/**
	 * 本イベントに関わるストリームの識別名を得ます．
	 * 識別名がセットされていない場合はnullを返します．
	 * @return 本イベントに関わるストリームの識別名．
	 */
	public String getStreamName() {

		return(stmName);
	}


	/**
	 * 本イベントに関わるストリームの送信元ノードのIDを得ます．
	 * nullを返す場合もあります．
	 * @return 本イベントに関わるストリームの送信元ノードのID．
	 */
	public String getSourceNodeId() {

		return(srcNodeId);
	}


	/**
	 * 本イベントに関わるストリームの受信元ノードのIDを得ます．
	 * nullを返す場合もあります．
	 * @return 本イベントに関わるストリームの受信元ノードのID．
	 */
	public String getDestinationNodeId() {

		return(dstNodeId);
	}


	/**
	 * 最後のパケット転送結果を得ます．
	 * 0を返す場合もあります．
	 * @return 最後のパケット転送結果．
	 */
	public int getLastSegmentResult() {

		return(segRes);
	}


	/**
	 * 最後のソケットエラーコードを得ます．
	 * 0を返す場合もあります．
	 * @return 最後のソケットエラーコード．
	 */
	public int getLastSocketError() {

		return(sktErr);
	}


	/**
	 * このイベントのストリング表現を返します．
	 * 内容は自由ですが，イベントの種類，イベントの発行元などが
	 * 分かるようにしてください．
	 * 送出するイベントに名称を付けておくと便利です．
	 * @return このイベントのストリング表現．
	 */
	@Override
	public String toString() {

		// The code is printed as unsigned hex, so negative codes show with no minus sign; for
		// example, -1 prints as ffffffff.
		String str = String.format(STR_TO_STRING,
				desc, Integer.toHexString(evCode), getEventSource());

		return str;
	}
}
