/*
 * Stream event that reports a stream performer's delivery-control state. The constructor takes the
 * performer's object ID string as the event source and keeps the given PerformerInfo. toString
 * reads that PerformerInfo's isActive() to choose between two templates.
 */
package com.bralevio.api.event;

import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.protocol.PerformerInfo;

/**
 * ストリーム・パフォーマ配信制御に関するデータの更新イベントです．
 */
public class FlowUpdateEvent extends StreamEvent {


	/**
	 * ストリング表現を得るための文字列テンプレート 0．
	 */
	private static final String STR_TO_STRING_0
		= "%s : Active Stream Performer: %s";


	/**
	 * ストリング表現を得るための文字列テンプレート 1．
	 */
	private static final String STR_TO_STRING_1
		= "%s : Inactive Stream Performer: %s";


	/**
	 * ストリーム・パフォーマのストリーム配信状態を表す構造体です．
	 */
	private PerformerInfo spInf = null;


	/**
	 * デフォルトコンストラクタです．
	 */
	public FlowUpdateEvent()
	{
	}


	/**
	 * このクラスのインスタンスを生成します．
	 * @param pfmr イベントが発生したストリーム・パフォーマ．
	 * @param spInf ストリーム・パフォーマのストリーム配信状態を表す構造体．
	 */
	public FlowUpdateEvent(StreamPerformer pfmr, PerformerInfo spInf)
	{
		// Only the performer's ID is kept, not the performer, so pfmr must be non-null here;
		// StreamEvent.getPerformer later looks the performer up again by this ID.
		super(pfmr.getObjectIdAsString());
		this.spInf = spInf;
	}


	/**
	 * ストリーム・パフォーマのストリーム配信状態を表す構造体を得ます．
	 * @return ストリーム・パフォーマのストリーム配信状態を表す構造体．
	 */
	public PerformerInfo getPerformerInfo()
	{
		return(spInf);
	}


	/**
	* このイベントのストリング表現を返します．
	* 内容は自由ですが，イベントの種類，イベントの発行元などが
	* 分かるようにしてください．
	* 送出するイベントに名称を付けておくと便利です．
	* @return このイベントのストリング表現．
	*/
	public String toString()
	{

		String str = null;
		// Both templates take the source ID and then the PerformerInfo in the same order, so
		// source "X" when active gives "X : Active Stream Performer: " followed by the info's
		// string form.
		if (spInf.isActive()) {
			str = String.format(STR_TO_STRING_0, getEventSource(), getPerformerInfo());
		} else {
			str = String.format(STR_TO_STRING_1, getEventSource(), getPerformerInfo());
		}

		return(str);
	}

}
