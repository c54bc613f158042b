package com.bralevio.api.stream;

/**
 * PerformerController interface.
 *
 */
public interface PerformerController
{
	/**
	 * Checks if this media is seekable.
	 *
	 * @return true, if media is seekable
	 */
	boolean isSeekable();

	/**
	 * Gets the total time length of this media.<br>
	 * The time unit is [msec].
	 *
	 * @return the total time length[msec]
	 */
	long getMediaTotalTime();

	/**
	 * Gets the current media position.<br>
	 * The time unit is [msec].
	 *
	 * @return the current media position[msec]
	 */
	long getMediaPosition();

	/**
	 * Sets the current media position.<br>
	 * The time unit is [msec].
	 *
	 * @param msec the current media position[msec]
	 */
	void setMediaPosition(long msec);

	/**
	 * Checks if this stream has renderable video data.
	 *
	 * @return true, if stream has video data to render
	 */
	boolean hasRenderableVideo();

	/**
	 * Checks if this stream has renderable audio data.
	 *
	 * @return true, if stream has audio data to render
	 */
	boolean hasRenderableAudio();

	/**
	 * Gets the audio volume.
	 *
	 * @return audio volume(0-100)
	 */
	double getAudioVolume();

	/**
	 * Sets the audio volume.
	 *
	 * @param vol audio volume(0-100)
	 */
	void setAudioVolume(double vol);

	/**
	 * Checks if this stream uses automatically flush buffer data.
	 *
	 * @return true, if is using auto-buffer-flush
	 */
	boolean isAutoBufferFlush();

	/**
	 * Sets the automatically flush buffer option.<br>
	 * If set true, just a consumer, this StreamPerformer can discard
	 * the oldest video/audio frame smartly.<br>
	 * Absolute time[msec] gap value between
	 * oldest video/audio buffer is set to sync-gap.<br>
	 * <br>
	 * WRNG <b>
	 * Assume that time-stamps of sender clock is acyclic(incremental)
	 * and continuous(no-gap) (i.e. sender clock itself should be smooth)
	 * and synced(i.e. UTC is looked)
	 * and the absolute time[msec] gap value doesn't change during playout.<br>
	 * However, we might get trouble during playout-timing adjustment time
	 * in over-loaded environment.
	 * </b> <br>
	 *
	 * @param autoFlush true, automatically flush the buffer data
	 *
	 * @see #setUpperBoundOfDataLength(double)
	 */
	void setAutoBufferFlush(boolean autoFlush);

	/**
	 * Gets the upper bound of data length.<br>
	 * This length value is the measure for flushing buffered data.<br>
	 *
	 * @return the upper bound of data length
	 *
	 * @see #isAutoBufferFlush()
	 */
	double getUpperBoundOfDataLength();

	/**
	 * Sets the upper bound of data length.<br>
	 * If the buffered data length excesses this value,
	 * should discard older data intelligently.<br>
	 * The time unit is [msec].
	 *
	 * @param upperLimit the upper bound of data length[msec]
	 * @see #setAutoBufferFlush(boolean)
	 */
	void setUpperBoundOfDataLength(double upperLimit);

	/**
	 * Gets the over times.
	 *
	 * @return the over times
	 */
	int getOverTimes();

	/**
	 * Sets the over times.
	 *
	 * @param overTimes the over times
	 */
	public void setOverTimes(int overTimes);

	/**
	 * Checks if is video mixer source.
	 *
	 * @return true, if is a video mixer source
	 */
	boolean isVideoMixerSource();

	/**
	 * Checks if is audio mixer source.
	 *
	 * @return true, if is a audio mixer source
	 */
	boolean isAudioMixerSource();

	/**
	 * Gets the mixer controller.
	 *
	 * @return the mixer controller
	 */
	MixerController getMixerController();

	/**
	 * Checks if this stream has renderable MIDI data.
	 *
	 * @return true, if stream has MIDI data to render
	 */
	boolean hasRenderableMIDI();

	/**
	 * Sets the playout delay[ms].<br>
	 * This should be set before open/start(start renderers) of StreamPerformer.
	 *
	 * @param pdly the playout delay[ms]
	 */
	void setPlayoutDelay(int pdly);

	/**
	 * Gets the outgoing bit rate.
	 *
	 * @param streamName the stream name
	 *
	 * @return outgoing bit rate [i.e. bps]
	 */
	int getOutgoingBitRate(String streamName);

	/**
	 * Gets the incoming bit rate.
	 *
	 * @param streamName the stream name
	 *
	 * @return incoming bit rate [i.e. bps]
	 */
	int getIncomingBitRate(String streamName);

	/**
	 * Gets the generic-type parameter value as a string format.
	 *
	 * @param key the Key who Asks param-value
	 *
	 * @return the parameter value as a string
	 * @throws StreamException failed to get the value
	 */
	String getValue(String key)
		throws StreamException;

	/**
	 * Sets the generic-type parameter value.
	 *
	 * @param key the Key who Asks param-value
	 * @param prmValue the parameter value
	 *
	 * @throws StreamException failed to set the value
	 */
	void setValue(String key, String prmValue)
		throws StreamException;
}
