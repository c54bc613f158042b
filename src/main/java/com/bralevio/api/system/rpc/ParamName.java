/*
 * Holds the string keys that name RPC parameters: device names and format lists, source node
 * addresses, audio and video descriptions, connections, formats and indices, stream and protocol
 * settings, multicast addresses, and live-source and performer values.
 */
package com.bralevio.api.system.rpc;

public interface ParamName {
	String DEVICE_NAME = "deviceName";
	String FORMAT_LIST = "formatList";
	
	String SOURCE_NODE_ADDRESS = "sourceNodeAddress";
	
	String VIDEO_DESCRIPTION = "videoDescription";
	String VIDEO_CONNECTION = "videoConnection";
	String VIDEO_FORMAT = "videoFormat";
	String AUDIO_DESCRIPTION = "audioDescription";
	String AUDIO_CONNECTION = "audioConnection";
	String AUDIO_FORMAT = "audioFormat";
	String VIDEO_DEVICE_INDEX = "videoDeviceIndex";
	String VIDEO_FORMAT_INDEX = "videoFormatIndex";
	String AUDIO_DEVICE_INDEX = "audioDeviceIndex";
	String AUDIO_FORMAT_INDEX = "audioFormatIndex";
	String STREAM_INFO_INDEX = "streamInfoIndex";
	String PROTOCOL_TYPE = "protocolType";
	String CONNECTION_MODE = "connectionMode";
	String MULTICAST_ADDRESS = "multicastAddress";
	
	String IS_LIVE_SOURCE = "isLiveSource";
	String PERFORMER_NUMBER = "performerNumber";
}
