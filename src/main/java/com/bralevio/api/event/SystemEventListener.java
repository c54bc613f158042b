package com.bralevio.api.event;

/**
 * システムイベントリスナです．
 * {@link SystemEvent SystemEvent}クラスに宣言されたイベントに対する
 * リスナとして，本インターフェースは利用されます．
 */
public interface SystemEventListener {


	/**
	 * 対応するイベントの発行時に，
	 * 投げられたイベントオブジェクトを処理します．
	 * @param sysEv システムイベント．
	 */
	public abstract void update(SystemEvent sysEv);

}
