package com.bralevio.api.event;

/**
 * MidField System内部で発行されるイベントの基底クラスです．
 * MidField Systemのイベント関連のクラスは本クラスをスーパークラスにもちます．
 */
public abstract class MfsEvent {


	/**
	 * イベントの発行主体のID文字列です．
	 */
	private String evSrc = null;


	/**
	 * デフォルトコンストラクタです．
	 * {@link #getEventSource() getEventSource()}によって取得される
	 * イベントの発行主体のID文字列はnullとなることに注意してください．
	 */
	public MfsEvent()
	{
	}


	/**
	 * イベントの発行主体のID文字列を指定し，このクラスのインスタンスを生成します．
	 * @param evSrc イベントの発行主体のID文字列．
	 */
	public MfsEvent(String evSrc)
	{
		// May be null. getEventSource() then returns null, and StreamEvent.getPerformer() looks up
		// with a null ID.
		this.evSrc = evSrc;
	}


	/**
	 * イベントの発行主体のID文字列を得ます．
	 * IDが登録されていなければ，nullが得られます．
	 * @return IDの文字列．
	 */
	public String getEventSource()
	{
		return(evSrc);
	}


	/**
	 * イベントの発行主体のID文字列を設定します．
	 * @param evSrc イベントの発行主体のID文字列．
	 */
	public void setEventSource(String evSrc)
	{
		// Replaces the source after construction, so an event built with the default constructor
		// can be given one later.
		this.evSrc = evSrc;
	}

}
