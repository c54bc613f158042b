package com.bralevio.api.event;

import com.bralevio.protocol.MixerUpdateReport;

/**
 * ストリーム・ミキサの更新に関するイベントです．
 */
public class MixerUpdateEvent extends StreamEvent {


	/**
	 * ストリーム・ミキシング情報の更新報告です．
	 */
	private MixerUpdateReport report = null;


	/**
	 * イベントを発行したストリーム・ミキサを表すオブジェクトを
	 * 指定して，イベントのオブジェクトを初期化します．
	 * @param performerId イベントを発行したストリーム・ミキサの
	 * オブジェクトID．
	 * @param report ストリーム・ミキシング情報の更新報告．
	 */
	public MixerUpdateEvent(String performerId, MixerUpdateReport report) {
		// The performer ID becomes the event source so getPerformer() can find the mixer. The
		// report is kept as given.
		super(performerId);
		this.report = report;
	}


	/**
	 * ストリーム・ミキシング情報の更新報告を返します．
	 * @return ストリーム・ミキシング情報の更新報告．
	 */
	public MixerUpdateReport getMixerUpdateReport() {

		return(report);
	}
}
