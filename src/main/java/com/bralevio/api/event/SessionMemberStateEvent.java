package com.bralevio.api.event;

import com.bralevio.api.session.SessionMember;
import com.bralevio.api.session.SessionMemberState;

/**
 * セッション・メンバの状態が変わったことを表すイベントです．
 */
public class SessionMemberStateEvent extends SessionEvent {


	/**
	 * ストリング表現を得るための文字列テンプレートです．
	 */
	private static final String STR_TO_STRING
		= "Session Member State : %s -> %s";


	/**
	 * 以前のセッション・メンバの状態を保持します．
	 */
	private SessionMemberState preStat;


	/**
	 * 変更された後のセッション・メンバの状態を保持します．
	 */
	private SessionMemberState curStat;


	/**
	 * このクラスのインスタンスを生成します．
	 * @param mfMem 対象となるセッション・メンバオブジェクト．
	 * @param preState 以前のセッション・メンバの状態．
	 * @param curState 変更された後のセッション・メンバの状態．
	 */
	public SessionMemberStateEvent(SessionMember mfMem,
			SessionMemberState preState, SessionMemberState curState)
	{
		// mfMem must not be null. Only its object ID is kept, as the event source, not the member
		// itself.
		super(mfMem.getObjectIdAsString());
		this.preStat = preState;
		this.curStat = curState;
	}


	/**
	 * 以前のセッション・メンバの状態を得ます．
	 * @return 以前のセッション・メンバの状態．
	 */
	public SessionMemberState getPreviousState()
	{
		return(preStat);
	}


	/**
	 * 変更された後のセッション・メンバの状態を得ます．
	 * @return 変更された後のセッション・メンバの状態．
	 */
	public SessionMemberState getCurrentState()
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
