package com.bralevio.api.event;

import com.bralevio.api.session.SessionOwner;
import com.bralevio.api.session.SessionOwnerState;

/**
 * セッション・オーナの状態が変わったことを表すイベントです．
 */
public class SessionOwnerStateEvent extends SessionEvent {


	/**
	 * ストリング表現を得るための文字列テンプレートです．
	 */
	private static final String STR_TO_STRING
		= "Session Owner State : %s -> %s";


	/**
	 * 以前のセッション・オーナの状態を保持します．
	 */
	private SessionOwnerState preStat;


	/**
	 * 変更された後のセッション・オーナの状態を保持します．
	 */
	private SessionOwnerState curStat;


	/**
	 * このクラスのインスタンスを生成します．
	 * @param mfOwn 対象となるセッション・オーナオブジェクト．
	 * @param preState 以前のセッション・オーナの状態．
	 * @param curState 変更された後のセッション・オーナの状態．
	 */
	public SessionOwnerStateEvent(SessionOwner mfOwn,
			SessionOwnerState preState, SessionOwnerState curState)
	{
		// mfOwn must not be null. Only its object ID is kept, as the event source, not the owner
		// itself.
		super(mfOwn.getObjectIdAsString());
		this.preStat = preState;
		this.curStat = curState;
	}


	/**
	 * 以前のセッション・オーナの状態を得ます．
	 * @return 以前のセッション・オーナの状態．
	 */
	public SessionOwnerState getPreviousState()
	{
		return(preStat);
	}


	/**
	 * 変更された後のセッション・オーナの状態を得ます．
	 * @return 変更された後のセッション・オーナの状態．
	 */
	public SessionOwnerState getCurrentState()
	{
		return(this.curStat);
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
