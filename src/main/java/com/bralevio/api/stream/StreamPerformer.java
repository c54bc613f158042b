package com.bralevio.api.stream;

import com.bralevio.api.event.StreamEventListener;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.system.SystemException;
import com.bralevio.api.viewer.VideoCanvas;
import com.bralevio.core.stream.StreamPerformerImpl;
import com.bralevio.protocol.PerformerInfo;

import java.util.List;

/**
 * 流演奏器接口。
 */
public interface StreamPerformer {

	/**
	 * 默认信源流效果器名称。
	 */
	static final String SOURCE_PERFORMER_NAME = "Source";

	/**
	 * 默认导入流效果器名称。
	 */
	static final String IMPORT_PERFORMER_NAME = "Import";

	/**
	 * 默认混合流效果器名称。
	 */
	static final String MIXER_PERFORMER_NAME = "Mixer";

	/**
	 * 默认导出流效果器名称。
	 */
	static final String EXPORT_PERFORMER_NAME = "Export";

	/**
	 * 默认信宿流效果器名称。
	 */
	static final String SINK_PERFORMER_NAME = "Sink";

	/**
	 * 默认转发流效果器名称。
	 */
	static final String RELAY_PERFORMER_NAME = "Relay";

	/**
	 * 通用流效果器名称。
	 */
	static final String DEFAULT_PERFORMER_NAME = "Performer";

	/**
	 * 静态方法，在指定的输入输出操作对象上实例化一个流演奏器。
	 * 
	 * @param segIo 输入输出操作。
	 * 
	 * @return 流演奏器。
	 * 
	 * @throws SystemException 实例化过程出现错误，抛出此异常。
	 * @throws StreamException 实例化过程出现流错误，抛出此异常。
	 */
	static StreamPerformer newInstance(SegmentIo segIo) throws SystemException, StreamException {
		// Construction is delegated to StreamPerformerImpl with the given segIo. Any
		// SystemException or StreamException raised there propagates to the caller unchanged.
		StreamPerformer pfmr = StreamPerformerImpl.newInstance(segIo);
		return pfmr;
	}

	/**
	 * 静态方法，根据对象索引获取对应的StreamPerformer对象。
	 * 
	 * @param objIdStr 对象索引的字符串形式。
	 * 
	 * @return 被请求的流演奏器。
	 */
	static StreamPerformer getStreamPerformerById(String objIdStr) {
		// The lookup takes the string form of the object id, as returned by getObjectIdAsString,
		// and is handled entirely by StreamPerformerImpl.
		StreamPerformer pfmr = StreamPerformerImpl.getStreamPerformerById(objIdStr);
		return pfmr;
	}

	/**
	 * 静态方法，获取StreamPerformer的列表。
	 * 
	 * @return StreamPerformer的列表。
	 */
	static List<StreamPerformer> getStreamPerformerList() {
		// The list comes straight from StreamPerformerImpl and is returned without further
		// filtering.
		List<StreamPerformer> lsPfmr = StreamPerformerImpl.getStreamPerformerList();
		return lsPfmr;
	}

	/**
	 * 静态方法，获取混合源列表。
	 * 
	 * @return 混合源列表。
	 */
	static List<MixerSource> getMixerSourceList() {
		// Mixer sources come straight from StreamPerformerImpl and are returned without further
		// filtering.
		List<MixerSource> lsMixSrc = StreamPerformerImpl.getMixerSourceList();
		return lsMixSrc;
	}

	/**
	 * 打开流句柄。
	 * 
	 * @throws StreamException 打开过程出现错误，抛出此异常。
	 */
	void open() throws StreamException;

	/**
	 * 开始处理流。
	 * 
	 * @throws StreamException 处理过程出现错误，抛出此异常。
	 */
	void start() throws StreamException;

	/**
	 * 停止处理流。
	 * 
	 * @throws StreamException 停止过程出现错误，抛出此异常。
	 */
	void stop() throws StreamException;

	/**
	 * 关闭流句柄。
	 */
	void close();

	/**
	 * 删除流。
	 */
	void delete();

	/**
	 * 根据指定的对象索引收缩流。
	 * 
	 * @param objId 对象索引。
	 * 
	 * @throws StreamException 执行过程出现错误，抛出此异常。
	 */
	void shrink(ObjectId objId) throws StreamException;

	/**
	 * 获取流句柄的对象索引。
	 * 
	 * @return 流句柄的对象索引。
	 */
	String getObjectIdAsString();

	/**
	 * 获取流句柄的对象索引。
	 * 
	 * @return 流句柄的对象索引。
	 */
	ObjectId getObjectId();

	/**
	 * 获取StreamPerformer当前的状态。
	 * 
	 * @return StreamPerformer当前的状态。
	 */
	PerformerState getPerformerState();

	/**
	 * 获取关联的SegmentIo。
	 * 
	 * @return 该StreamPerformer的SegmentIo。
	 */
	SegmentIo getSegmentIo();

	/**
	 * 获取关联的PerformerController。
	 * 
	 * @return 该StreamPerformer关联的PerformerController。
	 */
	PerformerController getPerformerController();

	/**
	 * 获取关联的VideoCanvas。
	 * 
	 * @return 该StreamPerformer关联的VideoCanvas。
	 */
	VideoCanvas getVideoCanvas();

	/**
	 * 获得当前streamPerformer的上级接点的个数。
	 * 
	 * @return streamPerformer上游接点的数量。
	 */
	int getNumberOfUpperPerformers();

	/**
	 * 获取该StreamPerformer的上级提供信息数组。
	 * 
	 * @return 该StreamPerformer的每个上级提供信息。
	 */
	PerformerInfo[] getUpperInfoArray();

	/**
	 * 获得当前streamPerformer的下级接点的个数。
	 * 
	 * @return streamPerfomer下游接点的数量。
	 */
	int getNumberOfLowerPerformers();

	/**
	 * 获取该StreamPerformer的下级提供信息数组。
	 * 
	 * @return 该StreamPerformer的每个下级提供信息。
	 */
	PerformerInfo[] getLowerInfoArray();

	/**
	 * 添加流事件监听器。
	 * 
	 * @param listener 事件监听器。
	 */
	void addStreamEventListener(StreamEventListener listener);

	/**
	 * 移除流事件监听器。
	 * 
	 * @param listener 事件监听器。
	 */
	void removeStreamEventListener(StreamEventListener listener);

	/**
	 * 判断是否处于会话中。
	 * 
	 * @return 状态。
	 */
	boolean isInSession();

	/**
	 * 设定会话状态。
	 * 
	 * @param isInSession 状态。
	 */
	void setInSession(boolean isInSession);

	/**
	 * 返回是否是中继点。
	 * 
	 * @return 是否是中继点。
	 */
	boolean isRelayPerformer();

	/**
	 * 设定中继点。
	 * 
	 * @param isRelayPerformer 是否是中继点。
	 */
	void setRelayPerformer(boolean isRelayPerformer);

	/**
	 * 返回是否有上游节点。
	 * 
	 * @return 是否有上游节点。
	 */
	boolean hasUpperPerformer();
};
