package com.bralevio.api.event;

import com.bralevio.protocol.IoStatus;

/**
 * ストリームの入出力イベントです．
 */
public class IoStatusEvent extends StreamEvent {


	/**
	 * ストリームの入出力状態です．
	 */
	private IoStatus ioStat = null;


	/**
	 * このクラスのインスタンスを生成します．
	 * @param objId イベント発行元のオブジェクトID．
	 * @param ioStat ストリームの入出力状態．
	 */
	public IoStatusEvent(String objId, IoStatus ioStat) {
		super(objId);
		this.ioStat = ioStat;
	}


	/**
	 * ストリームの入出力状態を得ます．
	 * @return ストリームの入出力状態．
	 */
	public IoStatus getIoStatus() {

		return(ioStat);
	}


	/**
	 * このイベントのストリング表現を返します．
	 * 内容は自由ですが，イベントの種類，イベントの発行元などが
	 * 分かるようにしてください．
	 * 送出するイベントに名称を付けておくと便利です．
	 * @return このイベントのストリング表現．
	 */
	public String toString() {

		// The text is only the status's own toString(). ioStat must not be null here, and the
		// source ID is not included.
		return(ioStat.toString());
	}

}
