package com.bralevio.api.event;

import com.bralevio.api.system.SystemException;

/**
 * システムの例外に関するイベントです．
 */
public class SystemExceptionEvent extends SystemEvent {


	/**
	 * システムで発生した例外です．
	 */
	private SystemException ex = null;


	/**
	 * このクラスのインスタンスを生成します．
	 * @param ex システムで発生した例外．
	 */
	public SystemExceptionEvent(SystemException ex) {
		this.ex = ex;
	}


	/**
	 * このイベントで扱っているシステム例外オブジェクトを返します．
	 * @return このイベントで扱っているシステム例外オブジェクト．
	 */
	public SystemException getSystemException() {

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

		String msg = null;
		// With no exception this returns null rather than text. Otherwise it returns the
		// exception's message, which may itself be null.
		if (ex != null) {
			msg = ex.getMessage();
		}

		return(msg);
	}

}
