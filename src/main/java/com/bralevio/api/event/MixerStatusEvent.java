package com.bralevio.api.event;

import com.bralevio.api.stream.MixerStatus;

/**
 * ストリーム・ミキサの状態を表すイベントです．
 */
public class MixerStatusEvent extends StreamEvent {


	/**
	 * ストリング表現を得るための文字列テンプレートです．
	 */
	private static final String STR_TO_STRING
		= "[%s] %s";

	/**
	 * ストリーム・ミキサの状態です．
	 */
	private MixerStatus mixStat = null;


	/**
	 * ストリング表現のキャッシュ．
	 * <code>toString()</code> が呼ばれる度にストリング表現を
	 * 作成することは処理的に無駄なので，実装の中では本フィールドを使う．
	 */
	private String desc = null;


	/**
	 * このクラスのインスタンスを生成します．
	 * @param objId ミキサのID．
	 * @param mixStat ミキサの状態．
	 */
	public MixerStatusEvent(String objId, MixerStatus mixStat) {
		super(objId);
		this.mixStat = mixStat;
	}


	/**
	 * ストリーム・ミキサの状態を得ます．
	 * @return ストリーム・ミキサの状態．
	 */
	public MixerStatus getMixerStatus() {

		return(mixStat);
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
		// Built on the first call and then cached, so later calls return the same text even if
		// mixStat has changed since. mixStat must not be null.
		if (desc == null) {
			desc = String.format(STR_TO_STRING, getEventSource(), mixStat.toString());
		}
		return(desc);
	}

}
