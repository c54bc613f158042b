package com.bralevio.api.event;

import com.bralevio.api.stream.PerformerState;
import com.bralevio.api.stream.StreamPerformer;

/**
 * ストリーム・パフォーマの状態が変わったことを表すイベントです．
 */
public class PerformerStateEvent extends StreamEvent {


	/**
	 * ストリング表現を得るための文字列テンプレートです．
	 */
	private static final String STR_TO_STRING
		= "Performer State : %s -> %s";


	/**
	 * 以前のストリーム・パフォーマの状態を保持します．
	 */
	private PerformerState preStat = null;


	/**
	 * 変更された後のストリーム・パフォーマの状態を保持します．
	 */
	private PerformerState curStat = null;


	/**
	 * このクラスのインスタンスを生成します．
	 * @param pfmr イベントが発生したストリーム・パフォーマ．
	 * @param preState 以前のストリーム・パフォーマの状態．
	 * @param curState 変更された後のストリーム・パフォーマの状態．
	 */
	public PerformerStateEvent(StreamPerformer pfmr, PerformerState preState,
			PerformerState curState)
	{
		// pfmr must not be null. Only its object ID is stored, and getPerformer() later looks the
		// performer up by that ID.
		super(pfmr.getObjectIdAsString());
		this.preStat = preState;
		this.curStat = curState;
	}


	/**
	 * 以前のストリーム・パフォーマの状態を得ます．
	 * @return 以前のストリーム・パフォーマの状態．
	 */
	public PerformerState getPreviousState()
	{
		return(preStat);
	}


	/**
	 * 変更された後のストリーム・パフォーマの状態を得ます．
	 * @return 変更された後のストリーム・パフォーマの状態．
	 */
	public PerformerState getCurrentState()
	{
		return(curStat);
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

		// A null state is printed as the text null rather than causing a failure, so either side
		// may be unset.
		String str = String.format(STR_TO_STRING, preStat, curStat);
		return(str);
	}

}
