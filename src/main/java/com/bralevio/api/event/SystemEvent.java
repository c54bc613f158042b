package com.bralevio.api.event;

/**
 * システムで発生したイベントを表すクラスです．
 */
public class SystemEvent extends MfsEvent {


	/**
	 * デフォルトコンストラクタです．
	 * {@link #getEventSource() getEventSource()}によって取得される
	 * イベントの発行主体のID文字列はnullとなることに注意してください．
	 */
	public SystemEvent()
	{
	}

}
