package com.bralevio.api.event;

import com.bralevio.protocol.StreamInfo;

import java.util.UUID;

/**
 * 動作中の出力パフォーマ（送り側ストリーム）についての情報を取得するイベントです．
 */
public class SourcePerformerInfoEvent extends SystemEvent {


	/**
	 * 対象となる出力パフォーマ（送り側ストリーム）が存在するノードのIDです．
	 */
	private UUID srcNodeId = null;


	/**
	 * 動作中の出力パフォーマ（送り側ストリーム）に関する情報を
	 * 保持するオブジェクトです．
	 */
	private StreamInfo outInf = null;


	/**
	 * コンストラクタです．
	 * @param srcNodeId 対象となる出力パフォーマ（送り側ストリーム）が
	 * 存在するノードのID．
	 * @param outInf 動作中の出力パフォーマ（送り側ストリーム）に関する情報．
	 */
	public SourcePerformerInfoEvent(UUID srcNodeId,
			StreamInfo outInf) {
		// No event source is set. The node is identified by srcNodeId, which is held as a UUID
		// rather than as an ID string.
		this.srcNodeId = srcNodeId;
		this.outInf = outInf;
	}


	/**
	 * 対象となる出力パフォーマ（送り側ストリーム）が存在するノードのIDを得ます．
	 * @return 対象となる出力パフォーマ（送り側ストリーム）が存在するノードのID．
	 */
	public UUID getSourceNodeId() {

		return(srcNodeId);
	}


	/**
	 * 動作中の出力パフォーマ（送り側ストリーム）に関する情報を
	 * 保持するオブジェクトを得ます．
	 * @return 動作中の出力パフォーマ（送り側ストリーム）に関する情報を
	 * 保持するオブジェクト．
	 */
	public StreamInfo getOutputInformation() {

		return(outInf);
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

		// outInf must not be null. The text is only its own toString() and omits the node ID.
		return(outInf.toString());
	}

}
