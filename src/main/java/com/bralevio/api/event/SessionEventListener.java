package com.bralevio.api.event;

/**
 * セッションイベントのリスナです．
 * {@link SessionEvent SessionEvent}クラスに宣言されたイベントに対する
 * リスナとして，本インターフェースは利用されます．
 */
public interface SessionEventListener {


	/**
	 * 対応するイベントの発行時に，
	 * 投げられたオブジェクトを処理します．
	 * @param sesEv セッションイベント．
	 */
	public abstract void update(SessionEvent sesEv);

}
