package com.bralevio.api.event;

import com.bralevio.api.stream.StreamException;

/**
 * ストリームの例外に関するイベントです．
 */
public class StreamExceptionEvent extends StreamEvent {


	/**
	 * ストリームで発生した例外です．
	 */
	private StreamException ex = null;


	/**
	 * このクラスのインスタンスを生成します．
	 * @param srcStmId 例外に関するイベント発行元ストリームのID．
	 * @param ex ストリームで発生した例外．
	 */
	public StreamExceptionEvent(String srcStmId, StreamException ex) {
		super(srcStmId);
		this.ex = ex;
	}


	/**
	 * このイベントで扱っているストリーム例外オブジェクトを返します．
	 * @return このイベントで扱っているストリーム例外オブジェクト．
	 */
	public StreamException getStreamException() {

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
		// and it omits the stream ID.
		return(ex.getMessage());
	}

}
