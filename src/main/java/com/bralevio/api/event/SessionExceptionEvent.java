package com.bralevio.api.event;

import com.bralevio.api.session.SessionException;

/**
 * セッションの例外に関するイベントです．
 */
public class SessionExceptionEvent extends SessionEvent {


	/**
	 * セッションで発生した例外です．
	 */
	private SessionException ex = null;


	/**
	 * このクラスのインスタンスを生成します．
	 * @param srcStmId 例外に関するイベント発行元セッションのID．
	 * @param ex セッションで発生した例外．
	 */
	public SessionExceptionEvent(String srcStmId, SessionException ex) {
		super(srcStmId);
		this.ex = ex;
	}


	/**
	 * このイベントで扱っているセッション例外オブジェクトを返します．
	 * @return このイベントで扱っているセッション例外オブジェクト．
	 */
	public SessionException getSesException() {

		return(ex);
	}


	/**
	 * このイベントのストリング表現を返します．
	 * 内容は自由ですが，イベントの種類，イベントの発行元などが
	 * 分かるようにしてください．
	 * 送出するイベントに名称を付けておくと便利です．
	 * @return このイベントのストリング表現．
	 */
	@Override
	public String toString() {

		// ex must not be null here. The text is just the exception's message, which may be null,
		// and it omits the source ID.
		return(ex.getMessage());
	}

}
