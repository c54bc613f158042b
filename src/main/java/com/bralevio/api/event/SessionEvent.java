package com.bralevio.api.event;

/**
 * セッションで発生したイベントを表すクラスです．
 */
public class SessionEvent extends MfsEvent {


	/**
	 * デフォルトコンストラクタです．
	 * {@link #getEventSource() getEventSource()}によって取得される
	 * イベントの発行主体のID文字列はnullとなることに注意してください．
	 */
	public SessionEvent()
	{
	}


	/**
	 * イベントの発行主体のID文字列を指定し，このクラスのインスタンスを生成します．
	 * @param srcStmId イベントの発行主体のID文字列．
	 */
	public SessionEvent(String srcStmId)
	{
		// The session's ID string becomes the event source returned by getEventSource().
		super(srcStmId);
	}

}
