package com.bralevio.api.event;

import com.bralevio.api.stream.RendererStatus;

/**
 * ストリーム・レンダラの状態に関するイベントです．
 */
public class RendererStatusEvent extends StreamEvent {


	/**
	 * ストリング表現を得るための文字列テンプレートです．
	 */
	private static final String STR_TO_STRING
		= "[%s] %s";


	/**
	 * ストリーム・レンダラの状態です．
	 */
	private RendererStatus renStat = null;


	/**
	 * ストリング表現のキャッシュ．
	 * <code>toString()</code> が呼ばれる度にストリング表現を
	 * 作成することは処理的に無駄なので，実装の中では本フィールドを使う．
	 */
	private String desc = null;


	/**
	 * このクラスのインスタンスを生成します．
	 * @param objId レンダラのID．
	 * @param renStat レンダラの状態．
	 */
	public RendererStatusEvent(String objId, RendererStatus renStat) {
		super(objId);
		this.renStat = renStat;
	}


	/**
	 * ストリーム・レンダラの状態を得ます．
	 * @return 状態．
	 */
	public RendererStatus getRendererStatus() {

		return(this.renStat);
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
		// Built on the first call and then cached, so later status changes are not reflected.
		// renStat must not be null, and a null source prints as [null].
		if (desc == null) {
			desc = String.format(STR_TO_STRING, getEventSource(), renStat.toString());
		}
		return(desc);
	}

}
