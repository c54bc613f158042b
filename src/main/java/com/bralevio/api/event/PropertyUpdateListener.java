package com.bralevio.api.event;

import com.bralevio.api.system.SystemProperty;

/**
 * プロパティが変更されたことを知らせるイベントのリスナです．
 * @see SystemProperty
 */
public interface PropertyUpdateListener {

	/**
	 * イベントを受け取るためのメソッドです．
	 * @param updProp 変更されたプロパティ．
	 */
	public abstract void propertyUpdate(SystemProperty updProp);

}
