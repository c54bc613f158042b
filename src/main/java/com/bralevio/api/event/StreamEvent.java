package com.bralevio.api.event;

import com.bralevio.api.stream.StreamPerformer;

/**
 * ストリームで発生したイベントを表すクラスです．
 */
public class StreamEvent extends MfsEvent {


	/**
	 * デフォルトコンストラクタです．
	 * {@link #getEventSource() getEventSource()}によって取得される
	 * イベントの発行主体のID文字列はnullとなることに注意してください．
	 */
	public StreamEvent()
	{
	}


	/**
	 * イベントの発行主体のID文字列を指定し，このクラスのインスタンスを生成します．
	 * @param objId イベントの発行主体のID文字列．
	 */
	public StreamEvent(String objId)
	{
		super(objId);
	}


	/**
	 * 本イベントを送出したストリーム・パフォーマ（送信オブジェクト）を得ます．
	 * 発行主体のIDからストリーム・パフォーマを検索して返します．
	 * @return ストリーム・パフォーマ（送信オブジェクト）．
	 */
	public StreamPerformer getPerformer() {

		StreamPerformer pfmr = null;
		String objId = getEventSource();
		// Looked up on every call from the stored ID. With the default constructor that ID is
		// null.
		pfmr = StreamPerformer.getStreamPerformerById(objId);

		return(pfmr);
	}

}
