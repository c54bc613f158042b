/*
 * Defines the string constants shared across the system, as an interface that holds only constants
 * and no methods. Some constants are fixed values, such as text booleans, protocol names, renderer
 * names and source or sink names. Most are parameter keys, grouped by the prefix of their value:
 * mfsSys, mfsSes, mfsStm and mfsDec for system settings; bare camel case for performer data; ctl
 * or clt for control; stat for status; and ned for error causes. Key values are all distinct from
 * one another, so keys that look alike but carry different prefixes name separate entries.
 */
package com.bralevio.api.system;

/**
 * Every field of an interface is implicitly public, static and final, so the explicit modifiers
 * below change nothing. Implementing this interface only brings the names into scope; it adds no
 * state.
 */
public interface SystemParameter
{
	/**
	 * Both values are lower case, as Boolean.toString produces them. String.equals is case
	 * sensitive, so a flag stored as "True" or "TRUE" would match neither constant.
	 */
	public static final String MFS_VAL_TRUE							= "true";
	public static final String MFS_VAL_FALSE 						= "false";

	/**
	 * Protocol names are upper case. A case-sensitive comparison against "tcp" or "udp" will not
	 * match these values.
	 */
	public static final String MFS_VAL_PROT_TCP						= "TCP";
	public static final String MFS_VAL_PROT_UDP						= "UDP";

	/**
	 * This value contains a space and title case, so it is unlike the key values further down. It
	 * must be compared as the whole string, spaces included.
	 */
	public static final String MFS_VAL_SYSTEM_MIXER					= "System Mixer";
	/**
	 * The renderer values use upper case with underscores rather than spaced words. A comparison
	 * has to reproduce that exact form.
	 */
	public static final String MFS_VAL_RENDERER_DEFAULT				= "RENDERER_DEFAULT";
	public static final String MFS_VAL_RENDERER_NULL				= "RENDERER_NULL";

	/**
	 * Each of these three values begins with "MF " followed by spaced title-case words. Whitespace
	 * inside the value is part of the match.
	 */
	public static final String MFS_VAL_DESKTOP_IMAGE				= "MF Desktop Image";
	public static final String MFS_VAL_EXTERNAL_SOURCE				= "MF External Source";
	public static final String MFS_VAL_EXTERNAL_CONNECTOR			= "MF External Connector";

	/**
	 * These names lack the VAL part of the names above them, but they are values, not keys. Their
	 * text is spaced words, not the camel-case key form used by the mfs parameters.
	 */
	public static final String MFS_EXPERIMENTAL_RGB_SOURCE			= "Experimental RGB Source";
	public static final String MFS_EXPERIMENTAL_PCM_SOURCE			= "Experimental PCM Source";
	public static final String MFS_VIDEO_MIXER_SOURCE				= "Video Mixer Source";
	public static final String MFS_AUDIO_MIXER_SOURCE				= "Audio Mixer Source";

	/**
	 * The sink names pair with the experimental source names above; each value differs from its
	 * source counterpart in the last word only.
	 */
	public static final String MFS_EXPERIMENTAL_RGB_SINK			= "Experimental RGB Sink";
	public static final String MFS_EXPERIMENTAL_PCM_SINK			= "Experimental PCM Sink";

	/**
	 * The framework names are spaced or run together exactly as written here. A comparison with
	 * different spacing, such as "Direct Show", fails.
	 */
	public static final String MFS_VAL_DIRECT_SHOW					= "DirectShow";
	public static final String MFS_VAL_MEDIA_FOUNDATION				= "Media Foundation";

	//----------------------------------------------------------------------------
	//	Necessary Parameters for the MidField System From The Configuration File
	//----------------------------------------------------------------------------
	public static final String MFS_SYS_MULTIMEDIA_FRAMEWORK			= "mfsSysMultimediaFramework";
	/**
	 * The local address, the scope id and the address without scope id are three independent keys.
	 * Nothing here keeps them consistent, so code that sets one must set the related ones itself.
	 */
	public static final String MFS_SYS_LOCAL_IP_ADDR				= "mfsSysLocalIpAddr";
	public static final String MFS_SYS_LOCAL_SCOPE_ID				= "mfsSysLocalScopeId";
	public static final String MFS_SYS_LOCAL_IP_ADDR_WO_SID			= "mfsSysLocalIpAddrWoSid";
	public static final String MFS_SYS_MSG_PORT_NUM					= "mfsSysMsgPortNum";
	/**
	 * The timeout keys only name the settings. No unit or default is fixed here, so the code that
	 * reads each one decides how to interpret the number.
	 */
	public static final String MFS_SYS_TOUT_RES_MSG					= "mfsSysToutResMsg";
	public static final String MFS_SYS_TOUT_TCP_CON					= "mfsSysToutTcpCon";
	public static final String MFS_SYS_TOUT_USER_INFO				= "mfsSysToutUserInfo";
	public static final String MFS_SYS_TOUT_LDAP_RES				= "mfsSysToutLdapRes";
	public static final String MFS_SYS_TOUT_STM_NODE				= "mfsSysToutStmNode";
	public static final String MFS_SYS_TOUT_IDLE_CON				= "mfsSysToutIdleCon";
	/**
	 * The minimum and maximum keep-alive intervals are separate keys, and nothing in this
	 * interface requires the minimum to be at most the maximum.
	 */
	public static final String MFS_SYS_KEEP_ALIVE_MIN_INT			= "mfsSysKeepAliveMinInt";
	public static final String MFS_SYS_KEEP_ALIVE_MAX_INT			= "mfsSysKeepAliveMaxInt";
	/**
	 * The LDAP settings are a usage flag plus address, port and two base DN keys. The flag key is
	 * separate from the rest, so the other values can be present whether or not it is set.
	 */
	public static final String MFS_SYS_LDAP_SERVER_USED				= "mfsSysLdapServerUsed";
	public static final String MFS_SYS_LDAP_SERVER_ADDR				= "mfsSysLdapServerAddr";
	public static final String MFS_SYS_LDAP_PORT_NUM				= "mfsSysLdapPortNum";
	public static final String MFS_SYS_BASE_DN_FOR_USERS			= "mfsSysBaseDnForUsers";
	public static final String MFS_SYS_BASE_DN_FOR_STUDIOS			= "mfsSysBaseDnForStudios";
	public static final String MFS_SYS_AUTHENTICATION_DATA			= "mfsSysAuthenticationData";
	/**
	 * A flag key and two dimension keys together describe the mixer size limit. The width and
	 * height keys are independent of the flag.
	 */
	public static final String MFS_SYS_VMIX_LIMIT_APPLIED			= "mfsSysVmixLimitApplied";
	public static final String MFS_SYS_VMIX_LIMIT_WIDTH				= "mfsSysVmixLimitWidth";
	public static final String MFS_SYS_VMIX_LIMIT_HEIGHT			= "mfsSysVmixLimitHeight";
	public static final String MFS_SYS_VMIX_MOVING_SPEED			= "mfsSysVmixMovingSpeed";
	/**
	 * These two keys carry the same wording as CTL_VMIX_MAX_EOS_TIME and CTL_VMIX_EOS_COUNTDOWN,
	 * but their values start with mfsSysVmix instead of ctlVmix. A value stored under one is
	 * therefore not found under the other.
	 */
	public static final String MFS_SYS_VMIX_MAX_EOS_TIME			= "mfsSysVmixMaxEosTime";
	public static final String MFS_SYS_VMIX_EOS_COUNTDOWN			= "mfsSysVmixEosCountdown";
	public static final String MFS_SYS_MIX_AUTO_DELETE				= "mfsSysMixAutoDelete";
	/**
	 * The six mix-output keys line up one-to-one with the IO_EXPORT keys: used flag, local
	 * address, video port, audio port, with-format and with-length. Their values differ, so each
	 * set must be read by its own keys.
	 */
	public static final String MFS_SYS_MIX_OUT_USED					= "mfsSysMixOutUsed";
	/**
	 * The key text is mfsSysMixOutMapalAddr, which does not follow the constant name.
	 * Configuration entries have to use that exact spelling.
	 */
	public static final String MFS_SYS_MIX_OUT_LOCAL_ADDR			= "mfsSysMixOutMapalAddr";
	public static final String MFS_SYS_MIX_OUT_VIDEO_PORT			= "mfsSysMixOutVideoPort";
	public static final String MFS_SYS_MIX_OUT_AUDIO_PORT			= "mfsSysMixOutAudioPort";
	public static final String MFS_SYS_MIX_OUT_WITH_FORMAT			= "mfsSysMixOutWithFormat";
	public static final String MFS_SYS_MIX_OUT_WITH_LENGTH			= "mfsSysMixOutWithLength";
	/**
	 * The RPC settings are an enable flag, a port number and an idle time, each a separate key.
	 */
	public static final String MFS_SYS_RPC_ENABLED					= "mfsSysRpcEnabled";
	public static final String MFS_SYS_RPC_PORT_NUM					= "mfsSysRpcPortNum";
	public static final String MFS_SYS_RPC_IDLE_TIME				= "mfsSysRpcIdleTime";
	public static final String MFS_SYS_LOG_FILE						= "mfsSysLogFile";
	/**
	 * The value is mfsSysIsLogFile, not a form of the constant name. It differs from
	 * MFS_SYS_LOG_FILE's value mfsSysLogFile only by the "Is", so the two are easy to confuse in
	 * configuration text.
	 */
	public static final String MFS_SYS_IS_LOG_OUTPUT				= "mfsSysIsLogFile";
	public static final String MFS_SYS_IS_LOG_PKT_SUMMARY			= "mfsSysIsLogPktSummary";
	public static final String MFS_SYS_IS_LOG_PKT_DETAIL			= "mfsSysIsLogPktDetail";
	public static final String MFS_SYS_IS_LOG_REP_PKT				= "mfsSysIsLogRepPkt";
	public static final String MFS_SYS_IS_LOG_RES_STAT				= "mfsSysIsLogResStat";
	public static final String MFS_SYS_IS_LOG_SYS_EV_QUEUE			= "mfsSysIsLogSysEvQueue";
	public static final String MFS_SYS_IS_LOG_DEBUG					= "mfsSysIsLogDebug";
	public static final String MFS_SYS_NUM_MA_SAMPLES				= "mfsSysNumMaSamples";
	public static final String MFS_SYS_NUM_SD_SAMPLES				= "mfsSysNumSdSamples";
	public static final String MFS_SYS_SD_TOLERANCE_VAL				= "mfsSysSdToleranceVal";
	public static final String MFS_SYS_MAX_BITRATE_ON_MON			= "mfsSysMaxBitRateOnMon";
	/**
	 * The value reads mfsSysIncludesLocalIo while the constant name says INCLUDING. Lookups by
	 * string must use the value as written.
	 */
	public static final String MFS_SYS_INCLUDING_LOCAL_IO			= "mfsSysIncludesLocalIo";

	/**
	 * The three session flags share the mfsSes prefix, which sets them apart from the mfsSys and
	 * mfsStm keys around them.
	 */
	public static final String MFS_SES_IS_PORTAL_SERVER				= "mfsSesIsPortalServer";
	public static final String MFS_SES_IS_SERVER					= "mfsSesIsServer";
	public static final String MFS_SES_IS_SHARED_NODE				= "mfsSesIsSharedNode";

	/**
	 * The stream keys share the mfsStm prefix. The receiver report minimum and maximum intervals
	 * are separate keys with no ordering rule here.
	 */
	public static final String MFS_STM_SRC_DESC						= "mfsStmSrcDesc";
	public static final String MFS_STM_PORT_NUM						= "mfsStmPortNum";
	public static final String MFS_STM_RCV_REP_MIN_INT				= "mfsStmRcvRepMinInt";
	public static final String MFS_STM_RCV_REP_MAX_INT				= "mfsStmRcvRepMaxInt";
	public static final String MFS_STM_SND_TOUT						= "mfsStmSndTout";
	public static final String MFS_STM_SKT_RCV_BUF					= "mfsStmSktRcvBuf";
	public static final String MFS_STM_SKT_SND_BUF					= "mfsStmSktSndBuf";

	/**
	 * The constant name repeats STM, but the value is just mfsStmTtl. IO_TTL, whose value is
	 * "ttl", is a different key.
	 */
	public static final String MFS_STM_STM_TTL						= "mfsStmTtl";

	/**
	 * The video, M2TS and audio key sets are not uniform. M2TS has no payload size key, and only
	 * M2TS and audio have an auto-flush key. Code that loops over media kinds cannot assume every
	 * key exists for each kind.
	 */
	public static final String MFS_STM_VID_PAYLOAD_SIZE				= "mfsStmVidPayloadSize";
	public static final String MFS_STM_VID_PKT_QUEUE_LEN			= "mfsStmVidPktQueueLen";
	public static final String MFS_STM_VID_NUM_SAMPLES				= "mfsStmVidNumSamples";

	public static final String MFS_STM_M2TS_PKT_QUEUE_LEN			= "mfsStmM2tsPktQueueLen";
	public static final String MFS_STM_M2TS_NUM_SAMPLES				= "mfsStmM2tsNumSamples";
	public static final String MFS_STM_M2TS_AUTO_FLUSH_USED			= "mfsStmM2tsAutoFlushUsed";

	public static final String MFS_STM_AUD_PAYLOAD_SIZE				= "mfsStmAudPayloadSize";
	public static final String MFS_STM_AUD_PKT_QUEUE_LEN			= "mfsStmAudPktQueueLen";
	public static final String MFS_STM_AUD_NUM_SAMPLES				= "mfsStmAudNumSamples";
	/**
	 * Audio has two rate keys, one for capture and one for file input, held as separate entries.
	 */
	public static final String MFS_STM_AUD_CAP_RATE					= "mfsStmAudCapRate";
	public static final String MFS_STM_AUD_FILE_IN_RATE				= "mfsStmAudFileInRate";

	public static final String MFS_STM_AUD_AUTO_FLUSH_USED			= "mfsStmAudAutoFlushUsed";
	/**
	 * The value is mfsStmAudFullnessBound, not a form of UPPER_BOUND. It sits beside the
	 * over-times key in the audio auto-flush group.
	 */
	public static final String MFS_STM_AUD_UPPER_BOUND				= "mfsStmAudFullnessBound";
	public static final String MFS_STM_AUD_OVER_TIMES				= "mfsStmAudOverTimes";

	/**
	 * The MIDI keys include data buffer size and buffer count alongside payload, queue and playout
	 * delay. Each is an independent entry.
	 */
	public static final String MFS_STM_MIDI_CAP_RATE				= "mfsStmMidiCapRate";
	public static final String MFS_STM_MIDI_DATA_BUF				= "mfsStmMidiDataBuf";
	public static final String MFS_STM_MIDI_NUM_DATA_BUFS			= "mfsStmMidiNumDataBufs";
	public static final String MFS_STM_MIDI_PAYLOAD_SIZE			= "mfsStmMidiPayloadSize";
	public static final String MFS_STM_MIDI_PKT_QUEUE_LEN			= "mfsStmMidiPktQueueLen";
	public static final String MFS_STM_MIDI_PLAYOUT_DELAY			= "mfsStmMidiPlayoutDelay";

	/**
	 * The external connector is described by a usage flag, an address and a port. The address and
	 * port keys stand apart from the flag.
	 */
	public static final String MFS_STM_EXT_CON_USED					= "mfsStmExtConUsed";
	public static final String MFS_STM_EXT_CON_ADDR					= "mfsStmExtConAddr";
	public static final String MFS_STM_EXT_CON_PORT_NUM				= "mfsStmExtConPortNum";

	public static final String MFS_STM_EXT_DVSD_NUM_SAMPLES			= "mfsStmExtDvsdNumSamples";

	public static final String MFS_STM_EXT_M2TS_NUM_SAMPLES			= "mfsStmExtM2tsNumSamples";
	/**
	 * These four keys match IO_M2TS_VIDEO_TYPE, IO_M2TS_VIDEO_PID, IO_M2TS_AUDIO_TYPE and
	 * IO_M2TS_AUDIO_PID one-to-one, but the values carry the mfsStmExt prefix, so the two sets do
	 * not share stored values.
	 */
	public static final String MFS_STM_EXT_M2TS_VID_TYPE			= "mfsStmExtM2tsVidType";
	public static final String MFS_STM_EXT_M2TS_VID_PID				= "mfsStmExtM2tsVidPid";
	public static final String MFS_STM_EXT_M2TS_AUD_TYPE			= "mfsStmExtM2tsAudType";
	public static final String MFS_STM_EXT_M2TS_AUD_PID				= "mfsStmExtM2tsAudPid";

	//----------------------------------------------------------------------------
	//	Necessary Parameters for the MidField System From GUI Modules
	//----------------------------------------------------------------------------
	public static final String MFS_DEC_WMV_DXVA_ENABLED				= "mfsDecWmvDxvaEnabled";
	/**
	 * The MPEG2 deinterlace mode key here is separate from IO_VIDEO_DEINTERLACE_MODE further down.
	 * The two values differ.
	 */
	public static final String MFS_DEC_MPEG2_FILTER_NAME			= "mfsDecMpeg2FilterName";
	public static final String MFS_DEC_MPEG2_DEINT_MODE				= "mfsDecMpeg2DeintMode";

	//----------------------------------------------------------------------------
	//	Data Parameters for Performers
	//----------------------------------------------------------------------------
	public static final String IO_STREAM_IO_TYPE					= "streamIoType";
	/**
	 * The performer data keys are plain camel-case words with no prefix. They do not share the
	 * mfs, ctl or stat value forms of the other groups.
	 */
	public static final String IO_STREAM_DESCRIPTION				= "streamDescription";
	public static final String IO_STREAM_IO_FORMAT					= "streamIoFormat";
	public static final String IO_STREAM_NAME						= "streamName";
	public static final String IO_STREAM_BITRATE					= "streamBitRate";

	public static final String IO_IS_PRIVATE_OUTPUT					= "isPrivateOutput";

	public static final String IO_VENDOR_NAME						= "vendorName";
	public static final String IO_MODEL_NAME						= "modelName";
	public static final String IO_DEVICE_ID							= "deviceId";

	/**
	 * The transport keys give source and destination each a node id, an address and a port, plus
	 * multicast address, ttl, payload size, queue length and sample buffer count.
	 */
	public static final String IO_TRANSPORT_PROTOCOL				= "transportProtocol";
	public static final String IO_IS_PASSIVE_MODE					= "isPassiveMode";
	public static final String IO_SOURCE_PERFORMER_ID				= "sourcePerformerId";
	public static final String IO_SOURCE_NODE_ID					= "sourceNodeId";
	public static final String IO_SOURCE_NODE_ADDRESS				= "sourceNodeAddress";
	public static final String IO_SOURCE_PORT_NUMBER				= "sourcePortNumber";
	public static final String IO_DESTINATION_NODE_ID				= "destinationNodeId";
	public static final String IO_DESTINATION_NODE_ADDRESS			= "destinationNodeAddress";
	public static final String IO_DESTINATION_PORT_NUMBER			= "destinationPortNumber";
	public static final String IO_MULTICAST_IP_ADDRESS				= "multicastIpAddress";
	public static final String IO_TTL								= "ttl";
	public static final String IO_PAYLOAD_SIZE						= "payloadSize";
	public static final String IO_QUEUE_LENGTH						= "queueLength";
	public static final String IO_NUM_SAMPLE_BUFFERS				= "numSampleBuffers";

	/**
	 * The re-encoding flag is one key, and encoder, effector and decoder have separate keys for
	 * video and for audio.
	 */
	public static final String IO_IS_RE_ENCODED						= "isReEncoded";
	public static final String IO_VIDEO_ENCODER						= "videoEncoder";
	public static final String IO_VIDEO_EFFECTOR					= "videoEffector";
	public static final String IO_VIDEO_DECODER						= "videoDecoder";
	public static final String IO_VIDEO_DEINTERLACE_MODE			= "videoDeinterlaceMode";
	public static final String IO_AUDIO_ENCODER						= "audioEncoder";
	public static final String IO_AUDIO_EFFECTOR					= "audioEffector";
	public static final String IO_AUDIO_DECODER						= "audioDecoder";

	public static final String IO_WIN_AM_MEDIA_TYPE					= "winAmMediaType";
	public static final String IO_WIN_FORMAT_BLOCK					= "winFormatBlock";

	/**
	 * Aspect ratio is split into two keys, X and Y, rather than one combined value. Frame size has
	 * its own key apart from width and height.
	 */
	public static final String IO_FRAME_WIDTH						= "frameWidth";
	public static final String IO_FRAME_HEIGHT						= "frameHeight";
	public static final String IO_COLOR_DEPTH						= "colorDepth";
	public static final String IO_FRAME_RATE						= "frameRate";
	public static final String IO_FRAME_SIZE						= "frameSize";
	public static final String IO_ASPECT_RATIO_X					= "aspectRatioX";
	public static final String IO_ASPECT_RATIO_Y					= "aspectRatioY";

	/**
	 * The WMV keys cover rate mode, window, crispness, quality, key distance and both encoder and
	 * decoder complexity, each held separately.
	 */
	public static final String IO_WM_PROFILE						= "wmProfile";
	public static final String IO_WMV_IS_VBR						= "wmvIsVbr";
	public static final String IO_WMV_VIDEO_WINDOW					= "wmvVideoWindow";
	public static final String IO_WMV_CRISP							= "wmvCrisp";
	public static final String IO_WMV_VBR_QUALITY					= "wmvVbrQuality";
	public static final String IO_WMV_KEY_DISTANCE					= "wmvKeyDistance";

	public static final String IO_WMV_ENCODER_COMPLEXITY			= "wmvEncoderComplexity";
	public static final String IO_WMV_DECODER_COMPLEXITY			= "wmvDecoderComplexity";
	// Can decoding apply DXVA or not? True or False
	public static final String IO_WMV_DXVA_ENABLED					= "wmvDxvaEnabled";

	public static final String IO_M2TS_VIDEO_TYPE					= "m2tsVideoType";
	public static final String IO_M2TS_VIDEO_PID					= "m2tsVideoPid";
	public static final String IO_M2TS_AUDIO_TYPE					= "m2tsAudioType";
	public static final String IO_M2TS_AUDIO_PID					= "m2tsAudioPid";

	/**
	 * Capture rate, channel, frequency, quantization and renderer are separate keys for audio
	 * capture and output settings.
	 */
	public static final String IO_CAPTURE_RATE						= "captureRate";
	public static final String IO_CHANNEL							= "channel";
	public static final String IO_FREQUENCY							= "frequency";
	public static final String IO_QUANTIZATION						= "quantization";
	public static final String IO_RENDERER							= "renderer";

	/**
	 * A flag key turns the viewer on, and the viewer's I/O type and stream name have their own
	 * keys separate from IO_STREAM_IO_TYPE and IO_STREAM_NAME.
	 */
	public static final String IO_USE_VIEWER						= "useViewer";
	public static final String IO_VIEWER_IO_TYPE					= "viewerIoType";
	public static final String IO_VIEWER_STREAM_NAME				= "viewerStreamName";

	public static final String IO_DO_SET_TIME_STAMP					= "doSetTimeStamp";
	public static final String IO_DO_SET_NO_SYNC_SOURCE				= "doSetNoSyncSource";

	public static final String IO_REMOTE_VIDEO_MIXER				= "remoteVideoMixer";
	public static final String IO_REMOTE_AUDIO_MIXER				= "remoteAudioMixer";

	/**
	 * The export keys mirror the MFS_SYS_MIX_OUT keys field for field, with plain values instead
	 * of mfsSys-prefixed ones.
	 */
	public static final String IO_EXPORT_IS_USED					= "exportIsUsed";
	public static final String IO_EXPORT_LOCAL_ADDR					= "exportLocalAddr";
	public static final String IO_EXPORT_VIDEO_PORT					= "exportVideoPort";
	public static final String IO_EXPORT_AUDIO_PORT					= "exportAudioPort";
	public static final String IO_EXPORT_WITH_FORMAT				= "exportWithFormat";
	public static final String IO_EXPORT_WITH_LENGTH				= "exportWithLength";

	/**
	 * The seekable flag, total media time and position are stream control keys with the ctlStm
	 * value prefix.
	 */
	public static final String CTL_STM_IS_SEEKABLE                  = "ctlStmIsSeekable";
	public static final String CTL_STM_TOTAL_MEDIA_TIME             = "ctlStmTotalMediaTime";
	public static final String CTL_STM_MEDIA_POSITION               = "ctlStmMediaPosition";

	/**
	 * These three values begin with cltVmix, not ctlVmix like the other mixer keys. A prefix match
	 * on "ctl" skips them.
	 */
	public static final String CTL_VMIX_INPUT_START					= "cltVmixInputStart";
	public static final String CTL_VMIX_INPUT_STOP					= "cltVmixInputStop";
	public static final String CTL_VMIX_INPUT_DELETE				= "cltVmixInputDelete";
	public static final String CTL_VMIX_NUM_INPUTS					= "ctlVmixNumInputs";
	public static final String CTL_VMIX_MOVING_SPEED				= "ctlVmixMovingSpeed";
	public static final String CTL_VMIX_METHOD						= "ctlVmixMethod";
	public static final String CTL_VMIX_TILE_RECTS					= "ctlVmixTileRects";
	public static final String CTL_VMIX_TILE_INPUT					= "ctlVmixTileInput";
	public static final String CTL_VMIX_BOX_RECT					= "ctlVmixBoxRect";
	public static final String CTL_VMIX_BOX_INPUT					= "ctlVmixBoxInput";
	public static final String CTL_VMIX_BOX_ALPHA					= "ctlVmixBoxAlpha";
	public static final String CTL_VMIX_TELOP_STRING				= "ctlVmixTelopString";
	public static final String CTL_VMIX_TELOP_ALPHA					= "ctlVmixTelopAlpha";
	public static final String CTL_VMIX_MAX_EOS_TIME				= "ctlVmixMaxEosTime";
	public static final String CTL_VMIX_EOS_COUNTDOWN				= "ctlVmixEosCountdown";

	/**
	 * A single volume key serves audio control. Per-input mixer volume uses CTL_AMIX_INPUT_VOLUME
	 * instead.
	 */
	public static final String CTL_AUD_VOLUME						= "ctlAudVolume";

	/**
	 * As with the video mixer, the start, stop and delete values begin with cltAmix, while source
	 * and volume use ctlAmix.
	 */
	public static final String CTL_AMIX_INPUT_START					= "cltAmixInputStart";
	public static final String CTL_AMIX_INPUT_STOP					= "cltAmixInputStop";
	public static final String CTL_AMIX_INPUT_DELETE				= "cltAmixInputDelete";
	public static final String CTL_AMIX_INPUT_SOURCE				= "ctlAmixInputSource";
	public static final String CTL_AMIX_INPUT_VOLUME				= "ctlAmixInputVolume";

	//----------------------------------------------------------------------------
	//	Status Parameters for Stream Viewers
	//----------------------------------------------------------------------------
	public static final String STAT_VID_FRAME_RATE					= "statVidFrameRate";
	/**
	 * The viewer status keys pair frame rate and dropped count for video with fullness and
	 * duration for audio.
	 */
	public static final String STAT_VID_DROPPED     				= "statVidDropped";
	public static final String STAT_AUD_FULLNESS    				= "statAudFullness";
	public static final String STAT_AUD_DURATION    				= "statAudDuration";

	//----------------------------------------------------------------------------
	//	Status Parameters for Both Sender and Receiver
	//----------------------------------------------------------------------------
	public static final String STAT_IS_RECEIVER                     = "statIsReceiver";
	/**
	 * The shared sender and receiver status keys use the same names on both sides. The
	 * STAT_IS_RECEIVER key tells the two apart.
	 */
	public static final String STAT_BIT_RATE                        = "statBitRate";
	public static final String STAT_PKT_BUF_OVERFLOW                = "statPktBufOverflow";
	public static final String STAT_PKT_LOST_COUNT                  = "statPktLostCount";
	public static final String STAT_PKT_LOSS_RATE                   = "statPktLossRate";
	public static final String STAT_SMP_BUF_OVERFLOW                = "statSmpBufOverflow";
	public static final String STAT_SMP_LOST_COUNT                  = "statSmpLostCount";
	public static final String STAT_JITTER                          = "statJitter";

	//----------------------------------------------------------------------------
	//	Status Parameters for Video Mixers
	//----------------------------------------------------------------------------
	public static final String STAT_VMIX_ID                         = "statVmixId";
	public static final String STAT_VMIX_NUM_INPUTS                 = "statVmixNumInputs";
	public static final String STAT_VMIX_INPUT_STATS                = "statVmixInputStats";
	/**
	 * The constant name is spelled FRMAE, but the value is statVmixFrameRate. Lookups by string
	 * use the correct spelling.
	 */
	public static final String STAT_VMIX_FRMAE_RATE                 = "statVmixFrameRate";

	//----------------------------------------------------------------------------
	//	Status Parameters for Audio Mixers
	//----------------------------------------------------------------------------
	public static final String STAT_AMIX_ID                         = "statAmixId";
	public static final String STAT_AMIX_NUM_INPUTS                 = "statAmixNumInputs";
	public static final String STAT_AMIX_INPUT_STATS                = "statAmixInputStats";

	//----------------------------------------------------------------------------
	//	Non-Existent Data Parameter for Errors and Causes
	//----------------------------------------------------------------------------
	public static final String NED_DESCRIPTION						= "nedDescription";
	/**
	 * The error-cause keys share the ned prefix. Each names a separate entry, so several causes
	 * can be stored side by side.
	 */
	public static final String NED_SEG_RES							= "nedSegRes";
	public static final String NED_HRESULT							= "nedHresult";
	public static final String NED_WSA_ERR							= "nedWsaErr";
}
