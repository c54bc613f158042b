package com.bralevio.api.event;

/**
 * セッション・メンバ間メッセージ受信イベントです．
 */
public class InterMemberMessageEvent extends SessionEvent {


	/**
	 * メッセージ送出元のセッション・メンバの名称です．
	 */
	private String srcMemName = null;


	/**
	 * メッセージ本文です．
	 */
	private String text = null;


	/**
	 * このクラスのインスタンスを生成します．
	 * @param srcStmId メッセージ送出元ストリームのID．
	 * @param srcMemName 送出元のセッション・メンバの名称．
	 * @param text メッセージ本文．
	 */
	public InterMemberMessageEvent(String srcStmId, String srcMemName, String text) {
		// The source stream ID becomes the event source. The member name and text are kept as
		// given, null included.
		super(srcStmId);
		this.srcMemName = srcMemName;
		this.text = text;
	}


	/**
	 * メッセージ送出元のセッション・メンバの名称を返します．
	 * @return メッセージ送出元のセッション・メンバの名称．
	 */
	public String getSourceMemberName() {

		return(srcMemName);
	}


	/**
	 * メッセージ本文を返します．
	 * @return メッセージ本文．
	 */
	public String getInterMemberMessage()
	{
		return(text);
	}

}
