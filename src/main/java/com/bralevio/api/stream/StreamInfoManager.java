package com.bralevio.api.stream;

import com.bralevio.core.system.manager.SystemManager;
import com.bralevio.protocol.StreamInfo;

import java.util.List;

/**
 * 流信息管理器接口。
 */
public interface StreamInfoManager {

	/**
	 * 静态方法，获取StreamInfoManager对象。
	 * 
	 * @return StreamInfoManager对象。
	 */
	static StreamInfoManager getInstance() {
		// The system manager singleton itself serves as the stream info manager, so every caller
		// gets that same shared object.
		SystemManager sysMgr = SystemManager.getInstance();
		return sysMgr;
	}

	/**
	 * 刷新信源流信息列表。
	 */
	public void refreshSourceStreamInfoList();

	/**
	 * 刷新信源流信息列表。
	 * 
	 * @param names 信源名称列表。
	 */
	public void refreshSourceStreamInfoList(String names[]);

	/**
	 * 获取信源流信息列表。
	 * 
	 * @return 信源流信息列表。
	 */
	public List<StreamInfo> getSourceStreamInfoList();

	/**
	 * 获取信源流信息列表。
	 * 
	 * @param sourceName 所要请求的流信息列表的信源名称。
	 * 
	 * @return 信源流信息列表。
	 */
	List<StreamInfo> fetchSourceStreamInfoList(String sourceName);
}
