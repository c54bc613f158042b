package com.bralevio.api.event;

/**
 * ストリームイベントリスナです．
 * {@link StreamEvent StreamEvent}クラスに宣言されたイベントに対する
 * リスナとして，本インターフェースは利用されます．
 */
public interface StreamEventListener {


	/**
	 * 対応するイベントの発行時に，
	 * 投げられたオブジェクトを処理します．
	 * @param strEv ストリームイベント．
	 */
	public abstract void update(StreamEvent strEv);

}
