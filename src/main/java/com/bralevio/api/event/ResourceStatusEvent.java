package com.bralevio.api.event;

import com.bralevio.protocol.ResourceStatus;

/**
 * リソースのステータス状態更新イベントです．
 */
public class ResourceStatusEvent extends SystemEvent {


	/**
	 * リソースのステータス状態です．
	 */
	private ResourceStatus resStat = null;


	/**
	 * このクラスのインスタンスを生成します．
	 * @param resStat リソースのステータス状態．
	 */
	public ResourceStatusEvent(ResourceStatus resStat) {
		// No event source is set, so getEventSource() returns null.
		this.resStat = resStat;
	}


	/**
	 * リソースのステータス状態を得ます．
	 * @return リソースのステータス状態．
	 */
	public ResourceStatus getResourceStatus() {

		return(resStat);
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

		// resStat must not be null. The text is only the status's own toString().
		return(resStat.toString());
	}

}
