package com.bralevio.api.event;

/**
 * スクリーンセーバアクティベーション状態変化イベントです．
 */
public class ScreenSaverStatusEvent extends SystemEvent {


	/**
	 * 状態です．
	 * <code>true</code>であればスクリーンセーバは動作中です．
	 * <code>false</code>であればスクリーンセーバは非動作中です．
	 */
	private boolean isActive = false;


	/**
	 * 状態を与えてこのクラスのインスタンスを生成します．
	 * @param isActive 状態．
	 */
	public ScreenSaverStatusEvent(boolean isActive) {
		// No event source is set. The flag alone carries the event, with true meaning the saver is
		// running.
		this.isActive = isActive;
	}


	/**
	 * スクリーンセーバが動作中か否かを返します．
	 * @return スクリーンセーバが動作中か否か．
	 */
	public boolean isActive() {

		return(isActive);
	}

}
