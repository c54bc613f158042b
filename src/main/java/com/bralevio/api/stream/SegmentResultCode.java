/*
 * Maps the integer result codes reported by the stream layer to message text, and tells success
 * apart from everything else. When the class is initialized, each message field is fetched through
 * Messages by its key. SEG_RES then pairs those strings with their codes. getResultMessage scans
 * that table and falls back to the unknown-code text when nothing matches. isSucceeded accepts
 * only 0, and getResultCodeOnJVM returns a fixed code that has no entry in the table. All state is
 * static and settled once class initialization ends, so the three public methods need no
 * particular call order.
 */
package com.bralevio.api.stream;

/**
 * All members are static and the table is only read after initialization, so callers use the
 * methods through the class name alone.
 */
public class SegmentResultCode {
	/**
	 * getResultMessage returns this text when no SEG_RES row holds the requested code, for example
	 * for 2 or for the value of getResultCodeOnJVM, which the table does not list.
	 */
	private static final String STR_UNKNOWN_RESULT_CODE = Messages
			.getString("SegmentResultCode.0"); //$NON-NLS-1$

	/**
	 * Pairs with code 0 in SEG_RES. Like every message field, it must stay declared above SEG_RES:
	 * Java runs static initializers in text order and rejects a forward reference by simple name.
	 */
	private static final String STR_SR_SUCCESS = Messages
			.getString("SegmentResultCode.1"); //$NON-NLS-1$
	/**
	 * Pairs with code 1. getResultMessage gives this text for 1, while isSucceeded treats 1 like
	 * any error code and returns false.
	 */
	private static final String STR_SR_FAILURE = Messages
			.getString("SegmentResultCode.2"); //$NON-NLS-1$
	/**
	 * Pairs with 0xFEEE0000, the first of the 0xFEEE00xx block; its low byte runs from 00 to 04
	 * through the next four fields.
	 */
	private static final String STR_SR_ERROR = Messages
			.getString("SegmentResultCode.3"); //$NON-NLS-1$
	/**
	 * These three texts are string literals rather than Messages lookups. They are therefore
	 * compile-time constants and read the same whatever Messages would supply. They pair with
	 * 0xFEEE0001 to 0xFEEE0003.
	 */
	private static final String STR_SR_ERR_INVALIDARG = "SEG_ERR_INVALIDARG"; //$NON-NLS-1$
	private static final String STR_SR_ERR_OUTOFMEMORY = "SEG_ERR_OUTOFMEMORY"; //$NON-NLS-1$
	private static final String STR_SR_ERR_UNEXPECTED = "SEG_ERR_UNEXPECTED"; //$NON-NLS-1$
	/**
	 * Pairs with 0xFEEE0004, the last code of the 0xFEEE00xx block.
	 */
	private static final String STR_SR_ERR_FATAL = Messages
			.getString("SegmentResultCode.4"); //$NON-NLS-1$

	/**
	 * Messages for the 0xFE0101xx group, 0xFE010101 to 0xFE010105, declared in the same order as
	 * their SEG_RES rows. Changing one side without the other would attach the wrong text to a
	 * code.
	 */
	private static final String STR_SR_ERR_CREATE_FORMAT_LIST = Messages
			.getString("SegmentResultCode.5"); //$NON-NLS-1$
	private static final String STR_SR_ERR_EXTERNAL_FORM_OF_IO_PARAM = Messages
			.getString("SegmentResultCode.6"); //$NON-NLS-1$
	private static final String STR_SR_ERR_NUMBER_OF_IO_PARAMS = Messages
			.getString("SegmentResultCode.7"); //$NON-NLS-1$
	private static final String STR_SR_ERR_UNSUPPORTED_IO_FORMAT = Messages
			.getString("SegmentResultCode.8"); //$NON-NLS-1$
	private static final String STR_SR_ERR_UNSUPPORTED_IO_TYPE = Messages
			.getString("SegmentResultCode.9"); //$NON-NLS-1$
	/**
	 * The key suffix jumps here from .9 to .59, and keys do not follow field order. A field is
	 * tied to its text only through its key string. This field and the next pair with 0xFE020101
	 * and 0xFE020102.
	 */
	private static final String STR_SR_ERR_MEDIA_CONTROL = Messages
			.getString("SegmentResultCode.59"); //$NON-NLS-1$
	private static final String STR_SR_ERR_SET_MEDIA_POSITION = Messages
			.getString("SegmentResultCode.60"); //$NON-NLS-1$
	/**
	 * Messages for 0xFE020201 to 0xFE020204. They share the 0xFE02 prefix with the two fields
	 * above but form their own 0xFE0202xx group.
	 */
	private static final String STR_SR_ERR_GET_DRAWING_SURFACE = Messages
			.getString("SegmentResultCode.61"); //$NON-NLS-1$
	private static final String STR_SR_ERR_GET_DRAWING_SURFACE_INFO = Messages
			.getString("SegmentResultCode.62"); //$NON-NLS-1$
	private static final String STR_SR_ERR_JAWT_GET_AWT = Messages
			.getString("SegmentResultCode.63"); //$NON-NLS-1$
	private static final String STR_SR_ERR_LOCK_DRAWING_SURFACE = Messages
			.getString("SegmentResultCode.64"); //$NON-NLS-1$

	/**
	 * Messages for 0xFE030101 to 0xFE030103. The key suffix continues at .67 after .64.
	 */
	private static final String STR_SR_ERR_ADD_STREAM_CONNECTION = Messages
			.getString("SegmentResultCode.67"); //$NON-NLS-1$
	private static final String STR_SR_ERR_REMOVE_PERFORMER_CONNECTION = Messages
			.getString("SegmentResultCode.68"); //$NON-NLS-1$
	private static final String STR_SR_ERR_SET_SOURCE_ADDR_INFO = Messages
			.getString("SegmentResultCode.69"); //$NON-NLS-1$

	/**
	 * Messages for the 0xFE0302xx group: low bytes 01 through 0B, eleven codes in the same order
	 * as their SEG_RES rows.
	 */
	private static final String STR_SR_ERR_ACCEPT_AT_PASSIVE_SOCKET = Messages
			.getString("SegmentResultCode.70"); //$NON-NLS-1$
	private static final String STR_SR_ERR_BIND_PASSIVE_SOCKET = Messages
			.getString("SegmentResultCode.71"); //$NON-NLS-1$
	private static final String STR_SR_ERR_CREATE_THREAD_TO_ACCEPT = Messages
			.getString("SegmentResultCode.72"); //$NON-NLS-1$
	private static final String STR_SR_ERR_GET_LOCAL_ADDRESS_LIST = Messages
			.getString("SegmentResultCode.73"); //$NON-NLS-1$
	private static final String STR_SR_ERR_GET_PEER_ADDRES_INFO = Messages
			.getString("SegmentResultCode.74"); //$NON-NLS-1$
	private static final String STR_SR_ERR_LISTEN_PASSIVE_SOCKET = Messages
			.getString("SegmentResultCode.75"); //$NON-NLS-1$
	private static final String STR_SR_ERR_NEW_PASSIVE_SOCKET = Messages
			.getString("SegmentResultCode.76"); //$NON-NLS-1$
	private static final String STR_SR_ERR_NO_AVAILABLE_LOCAL_ADDRESS = Messages
			.getString("SegmentResultCode.77"); //$NON-NLS-1$
	private static final String STR_SR_ERR_NO_PACKET_IN_PASSIVE_SOCKET = Messages
			.getString("SegmentResultCode.78"); //$NON-NLS-1$
	private static final String STR_SR_ERR_SELECT_FOR_PASSIVE_SOCKET = Messages
			.getString("SegmentResultCode.79"); //$NON-NLS-1$
	private static final String STR_SR_ERR_TIMEOUT_NEW_CONNECTION = Messages
			.getString("SegmentResultCode.80"); //$NON-NLS-1$

	/**
	 * Messages for the 0xFE0303xx group: low bytes 01 through 13 hex, that is 19 codes, kept in
	 * the same order in SEG_RES.
	 */
	private static final String STR_SR_ERR_BIND_DATA_SOCKET = Messages
			.getString("SegmentResultCode.81"); //$NON-NLS-1$
	private static final String STR_SR_ERR_CONNECT_DATA_SOCKET = Messages
			.getString("SegmentResultCode.82"); //$NON-NLS-1$
	private static final String STR_SR_ERR_CREATE_THREAD_TO_RECEIVE = Messages
			.getString("SegmentResultCode.83"); //$NON-NLS-1$
	private static final String STR_SR_ERR_CREATE_THREAD_TO_SEND = Messages
			.getString("SegmentResultCode.84"); //$NON-NLS-1$
	private static final String STR_SR_ERR_GET_LOCAL_BIND_PORT = Messages
			.getString("SegmentResultCode.85"); //$NON-NLS-1$
	private static final String STR_SR_ERR_GET_TARGET_ADDRESS_LIST = Messages
			.getString("SegmentResultCode.86"); //$NON-NLS-1$
	private static final String STR_SR_ERR_SET_MULTICAST_INTERFACE = Messages
			.getString("SegmentResultCode.87"); //$NON-NLS-1$
	private static final String STR_SR_ERR_JOIN_MULTICAST_GROUP = Messages
			.getString("SegmentResultCode.88"); //$NON-NLS-1$
	private static final String STR_SR_ERR_NEW_DATA_SOCKET = Messages
			.getString("SegmentResultCode.89"); //$NON-NLS-1$
	private static final String STR_SR_ERR_NEW_PACKET_SENDER = Messages
			.getString("SegmentResultCode.90"); //$NON-NLS-1$
	private static final String STR_SR_ERR_NO_AVAILABLE_TARGET_ADDRESS = Messages
			.getString("SegmentResultCode.91"); //$NON-NLS-1$
	private static final String STR_SR_ERR_NO_CONNECTED_SOCKET = Messages
			.getString("SegmentResultCode.92"); //$NON-NLS-1$
	private static final String STR_SR_ERR_NO_PACKET_RECEIVER = Messages
			.getString("SegmentResultCode.93"); //$NON-NLS-1$
	private static final String STR_SR_ERR_SET_RECEIVE_BUFFER_SIZE = Messages
			.getString("SegmentResultCode.94"); //$NON-NLS-1$
	private static final String STR_SR_ERR_SET_REUSE_ADDRESS = Messages
			.getString("SegmentResultCode.95"); //$NON-NLS-1$
	private static final String STR_SR_ERR_SET_SEND_BUFFER_SIZE = Messages
			.getString("SegmentResultCode.96"); //$NON-NLS-1$
	private static final String STR_SR_ERR_SET_TCP_NODELAY = Messages
			.getString("SegmentResultCode.97"); //$NON-NLS-1$
	private static final String STR_SR_ERR_SET_TTL = Messages
			.getString("SegmentResultCode.98"); //$NON-NLS-1$
	private static final String STR_SR_ERR_UNKNOWN_END_POINT = Messages
			.getString("SegmentResultCode.99"); //$NON-NLS-1$

	/**
	 * Messages for the 0xFE0304xx group, low bytes 01 through 10 hex, sixteen codes.
	 */
	private static final String STR_SR_ERR_SELECT_FOR_DATA_SOCKET = Messages
			.getString("SegmentResultCode.100"); //$NON-NLS-1$
	private static final String STR_SR_ERR_TCP_CLOSED_CONNECTION = Messages
			.getString("SegmentResultCode.101"); //$NON-NLS-1$
	private static final String STR_SR_ERR_TCP_PAYLOAD_TOO_LONG = Messages
			.getString("SegmentResultCode.102"); //$NON-NLS-1$
	/**
	 * This field uses key .115 although it sits between the .102 and .103 fields. Its code
	 * 0xFE030404 also comes before the code of the .103 message. Neither a key number nor a
	 * position in this list predicts the other.
	 */
	private static final String STR_SR_ERR_TCP_RECEIVE_HEADER = Messages
			.getString("SegmentResultCode.115"); //$NON-NLS-1$
	private static final String STR_SR_ERR_TCP_RECEIVE_PACKET = Messages
			.getString("SegmentResultCode.103"); //$NON-NLS-1$
	private static final String STR_SR_ERR_TCP_RECEIVE_PAYLOAD = Messages
			.getString("SegmentResultCode.104"); //$NON-NLS-1$
	private static final String STR_SR_ERR_TCP_SEND_PACKET = Messages
			.getString("SegmentResultCode.105"); //$NON-NLS-1$
	private static final String STR_SR_ERR_TIMEOUT_INCOMING_PACKET = Messages
			.getString("SegmentResultCode.106"); //$NON-NLS-1$
	private static final String STR_SR_ERR_TIMEOUT_OUTGOING_PACKET = Messages
			.getString("SegmentResultCode.107"); //$NON-NLS-1$
	private static final String STR_SR_ERR_UDP_GET_SOURCE_ADDRES = Messages
			.getString("SegmentResultCode.108"); //$NON-NLS-1$
	private static final String STR_SR_ERR_UDP_RECEIVE_PACKET = Messages
			.getString("SegmentResultCode.109"); //$NON-NLS-1$
	private static final String STR_SR_ERR_UDP_SEND_PACKET = Messages
			.getString("SegmentResultCode.110"); //$NON-NLS-1$
	private static final String STR_SR_ERR_UDP_PACKET_TOO_LONG = Messages
			.getString("SegmentResultCode.111"); //$NON-NLS-1$
	private static final String STR_SR_ERR_UDP_PACKET_TOO_SHORT = Messages
			.getString("SegmentResultCode.112"); //$NON-NLS-1$
	private static final String STR_SR_ERR_UDP_UNSUITABLE_SOURCE = Messages
			.getString("SegmentResultCode.113"); //$NON-NLS-1$
	private static final String STR_SR_ERR_UNAVAILABLE_DATA_SOCKET = Messages
			.getString("SegmentResultCode.114"); //$NON-NLS-1$

	/**
	 * From here on, codes carry the 0xFD prefix instead of 0xFE. These seventeen messages pair
	 * with 0xFD010201 to 0xFD010211.
	 */
	private static final String STR_SR_ERR_ADD_FILTER = Messages
			.getString("SegmentResultCode.10"); //$NON-NLS-1$
	private static final String STR_SR_ERR_GET_DESERIALIZED_MEDIATYPE = Messages
			.getString("SegmentResultCode.11"); //$NON-NLS-1$
	private static final String STR_SR_ERR_GET_INPUT_PIN = Messages
			.getString("SegmentResultCode.12"); //$NON-NLS-1$
	private static final String STR_SR_ERR_GET_INTERFACE = Messages
			.getString("SegmentResultCode.13"); //$NON-NLS-1$
	private static final String STR_SR_ERR_GET_MEDIATYPE_OF_INPUT_PIN = Messages
			.getString("SegmentResultCode.14"); //$NON-NLS-1$
	private static final String STR_SR_ERR_GET_MEDIATYPE_OF_OUTPUT_PIN = Messages
			.getString("SegmentResultCode.15"); //$NON-NLS-1$
	private static final String STR_SR_ERR_GET_OUTPUT_AUDIO_PIN = Messages
			.getString("SegmentResultCode.16"); //$NON-NLS-1$
	private static final String STR_SR_ERR_GET_OUTPUT_PIN = Messages
			.getString("SegmentResultCode.17"); //$NON-NLS-1$
	private static final String STR_SR_ERR_GET_OUTPUT_VIDEO_PIN = Messages
			.getString("SegmentResultCode.18"); //$NON-NLS-1$
	private static final String STR_SR_ERR_GET_SUITABLE_PIN = Messages
			.getString("SegmentResultCode.19"); //$NON-NLS-1$
	private static final String STR_SR_ERR_GET_SUPPORTED_MEDIATYPE = Messages
			.getString("SegmentResultCode.20"); //$NON-NLS-1$
	private static final String STR_SR_ERR_INIT_DMO = Messages
			.getString("SegmentResultCode.21"); //$NON-NLS-1$
	private static final String STR_SR_ERR_NEW_FILTER = Messages
			.getString("SegmentResultCode.22"); //$NON-NLS-1$
	private static final String STR_SR_ERR_NO_FILTER = Messages
			.getString("SegmentResultCode.23"); //$NON-NLS-1$
	private static final String STR_SR_ERR_REMOVE_FILTER = Messages
			.getString("SegmentResultCode.24"); //$NON-NLS-1$
	/**
	 * Keys .116 and .117 are far above their neighbours' keys, yet these two fields take the last
	 * codes of their group, 0xFD010210 and 0xFD010211.
	 */
	private static final String STR_SR_ERR_NEW_VMR9 = Messages
			.getString("SegmentResultCode.116"); //$NON-NLS-1$
	private static final String STR_SR_ERR_NEW_DIRECT_SOUND_DEVICE = Messages
			.getString("SegmentResultCode.117"); //$NON-NLS-1$

	/**
	 * Codes 0xFD010301 to 0xFD010305. The WMV9 fields below do not open a new group; they continue
	 * the same 0xFD0103xx run from 06.
	 */
	private static final String STR_SR_ERR_MPEG2_NEW_AUDIO_PIN = Messages
			.getString("SegmentResultCode.25"); //$NON-NLS-1$
	private static final String STR_SR_ERR_MPEG2_NEW_DECODER = Messages
			.getString("SegmentResultCode.26"); //$NON-NLS-1$
	private static final String STR_SR_ERR_MPEG2_NEW_VIDEO_PIN = Messages
			.getString("SegmentResultCode.27"); //$NON-NLS-1$
	private static final String STR_SR_ERR_MPEG2_SET_DEINTERLACE_MODE = Messages
			.getString("SegmentResultCode.28"); //$NON-NLS-1$
	private static final String STR_SR_ERR_MPEG2_SET_M2TS_FORMAT = Messages
			.getString("SegmentResultCode.29"); //$NON-NLS-1$

	/**
	 * Pairs with 0xFD010306 to 0xFD01030A. The next unused low byte in this 0xFD0103xx run is
	 * therefore 0B, not 01.
	 */
	private static final String STR_SR_ERR_WMV9_CONFIGURE_ENCODER = Messages
			.getString("SegmentResultCode.30"); //$NON-NLS-1$
	private static final String STR_SR_ERR_WMV9_CONNECT_ENCODER = Messages
			.getString("SegmentResultCode.31"); //$NON-NLS-1$
	private static final String STR_SR_ERR_WMV9_SET_DECODER_PROPERTY = Messages
			.getString("SegmentResultCode.32"); //$NON-NLS-1$
	private static final String STR_SR_ERR_WMV9_SET_ENCODER_OUT_FORMAT = Messages
			.getString("SegmentResultCode.33"); //$NON-NLS-1$
	private static final String STR_SR_ERR_WMV9_SET_ENCODER_PROPERTY = Messages
			.getString("SegmentResultCode.34"); //$NON-NLS-1$

	/**
	 * Messages for codes 0xFD010401 to 0xFD010405.
	 */
	private static final String STR_SR_ERR_CREATE_WINDOW = Messages
			.getString("SegmentResultCode.35"); //$NON-NLS-1$
	private static final String STR_SR_ERR_GET_MODULE_HANDLE = Messages
			.getString("SegmentResultCode.36"); //$NON-NLS-1$
	private static final String STR_SR_ERR_SET_ASPECT_RATIO_MODE = Messages
			.getString("SegmentResultCode.37"); //$NON-NLS-1$
	private static final String STR_SR_ERR_SET_CLIPPING_WINDOW = Messages
			.getString("SegmentResultCode.38"); //$NON-NLS-1$
	private static final String STR_SR_ERR_SET_WINDOWLESS_MODE = Messages
			.getString("SegmentResultCode.39"); //$NON-NLS-1$

	/**
	 * Messages for codes 0xFD010501 to 0xFD010507.
	 */
	private static final String STR_SR_ERR_CONNECT_DIRECT_SOUND_DEVICE = Messages
			.getString("SegmentResultCode.40"); //$NON-NLS-1$
	private static final String STR_SR_ERR_CONNECT_EXT_CONNECTOR = Messages
			.getString("SegmentResultCode.41"); //$NON-NLS-1$
	private static final String STR_SR_ERR_CONNECT_FILTER = Messages
			.getString("SegmentResultCode.42"); //$NON-NLS-1$
	private static final String STR_SR_ERR_CONNECT_MIDI_RENDERER = Messages
			.getString("SegmentResultCode.43"); //$NON-NLS-1$
	private static final String STR_SR_ERR_CONNECT_NULL_AUDIO_RENDERER = Messages
			.getString("SegmentResultCode.44"); //$NON-NLS-1$
	private static final String STR_SR_ERR_CONNECT_NULL_VIDEO_RENDERER = Messages
			.getString("SegmentResultCode.45"); //$NON-NLS-1$
	private static final String STR_SR_ERR_CONNECT_VMR9 = Messages
			.getString("SegmentResultCode.46"); //$NON-NLS-1$

	/**
	 * Messages for codes 0xFD010601 to 0xFD010607.
	 */
	private static final String STR_SR_ERR_WMPROF_ALLOC_DATA = Messages
			.getString("SegmentResultCode.47"); //$NON-NLS-1$
	private static final String STR_SR_ERR_WMPROF_GET_FILESIZE = Messages
			.getString("SegmentResultCode.48"); //$NON-NLS-1$
	private static final String STR_SR_ERR_WMPROF_GET_PROFILE = Messages
			.getString("SegmentResultCode.49"); //$NON-NLS-1$
	private static final String STR_SR_ERR_WMPROF_NEW_PROFILE = Messages
			.getString("SegmentResultCode.50"); //$NON-NLS-1$
	private static final String STR_SR_ERR_WMPROF_OPEN = Messages
			.getString("SegmentResultCode.51"); //$NON-NLS-1$
	private static final String STR_SR_ERR_WMPROF_READ = Messages
			.getString("SegmentResultCode.52"); //$NON-NLS-1$
	private static final String STR_SR_ERR_WMPROF_SET_PROFILE = Messages
			.getString("SegmentResultCode.53"); //$NON-NLS-1$

	/**
	 * Messages for codes 0xFD010701 to 0xFD010706. The last of them uses key .118, the highest key
	 * suffix in the class.
	 */
	private static final String STR_SR_ERR_LOAD_FILE = Messages
			.getString("SegmentResultCode.54"); //$NON-NLS-1$
	private static final String STR_SR_ERR_SET_AUDIO_CAPTURE_BUF_SIZE = Messages
			.getString("SegmentResultCode.55"); //$NON-NLS-1$
	private static final String STR_SR_ERR_SET_DV_RESOLUTION = Messages
			.getString("SegmentResultCode.56"); //$NON-NLS-1$
	private static final String STR_SR_ERR_SET_OUTPUT_FILE_NAME = Messages
			.getString("SegmentResultCode.57"); //$NON-NLS-1$
	private static final String STR_SR_ERR_SETUP_JNI_STREAM_NODE = Messages
			.getString("SegmentResultCode.58"); //$NON-NLS-1$
	private static final String STR_SR_ERR_SETUP_PORT_ACCEPTOR = Messages
			.getString("SegmentResultCode.118"); //$NON-NLS-1$

	/**
	 * No SEG_RES row holds this value. getResultMessage therefore returns the unknown-code text
	 * for it, and isSucceeded returns false. As a hex literal above 0x7FFFFFFF it is the negative
	 * int -33488897 (0xFE000000 is -33554432, plus 0xFFFF which is 65535). A long written as
	 * 0xFE00FFFFL would instead be 4261478399 and would not compare equal.
	 */
	private static final int SEG_ERR_ON_JVM = 0xFE00FFFF;

	/**
	 * One row of the lookup table. Its fields are not final, but the nested class is private, rows
	 * are built only in the SEG_RES initializer, and no code here writes to a row afterwards.
	 */
	private static final class SEGRES {
		/**
		 * Holds the text getResultMessage returns when this row's code matches. It is the value
		 * the Messages lookup, or the literal, produced for the paired field at class
		 * initialization.
		 */
		String msg;
		/**
		 * Compared with == against the caller's int, so the sign matters. For example, 0xFEEE0000
		 * is stored as -17956864, which is -33554432 plus 238 × 65536.
		 */
		int code;

		/**
		 * Takes both arguments as given. Nothing checks at runtime that a message field is paired
		 * with the code its name implies; the table text alone keeps that pairing.
		 */
		SEGRES(String msg, int code) {
			this.msg = msg;
			this.code = code;
		}
	}

	/**
	 * The lookup table scanned front to back by getResultMessage. Its rows follow the field
	 * declarations and are grouped by the upper three bytes, with the low byte rising by one per
	 * row inside each group. All codes are distinct, so row order does not change any result.
	 * Every hex literal above 0x7FFFFFFF is a negative int; for example, 0xFE030201 is -33554432
	 * plus 197121, which is -33357311.
	 */
	private static final SEGRES SEG_RES[] = {
			new SEGRES(STR_SR_SUCCESS, 0),
			new SEGRES(STR_SR_FAILURE, 1),
			new SEGRES(STR_SR_ERROR, 0xFEEE0000),
			new SEGRES(STR_SR_ERR_INVALIDARG, 0xFEEE0001),
			new SEGRES(STR_SR_ERR_OUTOFMEMORY, 0xFEEE0002),
			new SEGRES(STR_SR_ERR_UNEXPECTED, 0xFEEE0003),
			new SEGRES(STR_SR_ERR_FATAL, 0xFEEE0004 /* LED_E_FATAL_ERROR */),

			new SEGRES(STR_SR_ERR_CREATE_FORMAT_LIST,
					0xFE010101 /* LED_E_CREATE_FORMAT_LIST */),
			new SEGRES(STR_SR_ERR_EXTERNAL_FORM_OF_IO_PARAM,
					0xFE010102 /*
								 * LED_E_EXTERNAL_FORM_OF_IO_PARAM
								 */),
			new SEGRES(STR_SR_ERR_NUMBER_OF_IO_PARAMS,
					0xFE010103 /* LED_E_NUMBER_OF_IO_PARAMS */),
			new SEGRES(STR_SR_ERR_UNSUPPORTED_IO_FORMAT,
					0xFE010104 /* LED_E_UNSUPPORTED_IO_FORMAT */),
			new SEGRES(STR_SR_ERR_UNSUPPORTED_IO_TYPE,
					0xFE010105 /* LED_E_UNSUPPORTED_IO_TYPE */),

			new SEGRES(STR_SR_ERR_MEDIA_CONTROL, 0xFE020101/* LED_E_MEDIA_CONTROL */),
			new SEGRES(STR_SR_ERR_SET_MEDIA_POSITION,
					0xFE020102 /* LED_E_SET_MEDIA_POSITION */),

			new SEGRES(STR_SR_ERR_GET_DRAWING_SURFACE,
					0xFE020201 /* LED_E_GET_DRAWING_SURFACE */),
			new SEGRES(STR_SR_ERR_GET_DRAWING_SURFACE_INFO,
					0xFE020202 /* LED_E_GET_DRAWING_SURFACE_INFO */),
			new SEGRES(STR_SR_ERR_JAWT_GET_AWT, 0xFE020203 /* LED_E_JAWT_GET_AWT */),
			new SEGRES(STR_SR_ERR_LOCK_DRAWING_SURFACE,
					0xFE020204 /* LED_E_LOCK_DRAWING_SURFACE */),

			new SEGRES(STR_SR_ERR_ADD_STREAM_CONNECTION,
					0xFE030101 /* LED_E_ADD_STREAM_CONNECTION */),
			new SEGRES(STR_SR_ERR_REMOVE_PERFORMER_CONNECTION,
					0xFE030102 /* LED_E_REMOVE_PERFORMER_CONNECTION */),
			new SEGRES(STR_SR_ERR_SET_SOURCE_ADDR_INFO,
					0xFE030103 /* LED_E_SET_SOURCE_ADDR_INFO */),

			new SEGRES(STR_SR_ERR_ACCEPT_AT_PASSIVE_SOCKET,
					0xFE030201 /* LED_E_ACCEPT_AT_PASSIVE_SOCKET */),
			new SEGRES(STR_SR_ERR_BIND_PASSIVE_SOCKET,
					0xFE030202 /* LED_E_BIND_PASSIVE_SOCKET */),
			new SEGRES(STR_SR_ERR_CREATE_THREAD_TO_ACCEPT,
					0xFE030203 /* LED_E_CREATE_THREAD_TO_ACCEPT */),
			new SEGRES(STR_SR_ERR_GET_LOCAL_ADDRESS_LIST,
					0xFE030204 /* LED_E_GET_LOCAL_ADDRESS_LIST */),
			new SEGRES(STR_SR_ERR_GET_PEER_ADDRES_INFO,
					0xFE030205 /* LED_E_GET_PEER_ADDRES_INFO */),
			new SEGRES(STR_SR_ERR_LISTEN_PASSIVE_SOCKET,
					0xFE030206 /* LED_E_LISTEN_PASSIVE_SOCKET */),
			new SEGRES(STR_SR_ERR_NEW_PASSIVE_SOCKET,
					0xFE030207 /* LED_E_NEW_PASSIVE_SOCKET */),
			new SEGRES(STR_SR_ERR_NO_AVAILABLE_LOCAL_ADDRESS,
					0xFE030208 /* LED_E_NO_AVAILABLE_LOCAL_ADDRESS */),
			new SEGRES(STR_SR_ERR_NO_PACKET_IN_PASSIVE_SOCKET,
					0xFE030209 /* LED_E_NO_PACKET_IN_PASSIVE_SOCKET */),
			new SEGRES(STR_SR_ERR_SELECT_FOR_PASSIVE_SOCKET,
					0xFE03020A /* LED_E_SELECT_FOR_PASSIVE_SOCKET */),
			new SEGRES(STR_SR_ERR_TIMEOUT_NEW_CONNECTION,
					0xFE03020B /* LED_E_TIMEOUT_NEW_CONNECTION */),

			new SEGRES(STR_SR_ERR_BIND_DATA_SOCKET,
					0xFE030301 /* LED_E_BIND_DATA_SOCKET */),
			new SEGRES(STR_SR_ERR_CONNECT_DATA_SOCKET,
					0xFE030302 /* LED_E_CONNECT_DATA_SOCKET */),
			new SEGRES(STR_SR_ERR_CREATE_THREAD_TO_RECEIVE,
					0xFE030303 /* LED_E_CREATE_THREAD_TO_RECEIVE */),
			new SEGRES(STR_SR_ERR_CREATE_THREAD_TO_SEND,
					0xFE030304 /* LED_E_CREATE_THREAD_TO_SEND */),
			new SEGRES(STR_SR_ERR_GET_LOCAL_BIND_PORT,
					0xFE030305 /* LED_E_GET_LOCAL_BIND_PORT */),
			new SEGRES(STR_SR_ERR_GET_TARGET_ADDRESS_LIST,
					0xFE030306 /* LED_E_GET_TARGET_ADDRESS_LIST */),
			new SEGRES(STR_SR_ERR_SET_MULTICAST_INTERFACE,
					0xFE030307 /* LED_E_SET_MULTICAST_INTERFACE */),
			new SEGRES(STR_SR_ERR_JOIN_MULTICAST_GROUP,
					0xFE030308 /* LED_E_JOIN_MULTICAST_GROUP */),
			new SEGRES(STR_SR_ERR_NEW_DATA_SOCKET,
					0xFE030309 /* LED_E_NEW_DATA_SOCKET */),
			new SEGRES(STR_SR_ERR_NEW_PACKET_SENDER,
					0xFE03030A /* LED_E_NEW_PACKET_SENDER */),
			new SEGRES(STR_SR_ERR_NO_AVAILABLE_TARGET_ADDRESS,
					0xFE03030B /* LED_E_NO_AVAILABLE_TARGET_ADDRESS */),
			new SEGRES(STR_SR_ERR_NO_CONNECTED_SOCKET,
					0xFE03030C /* LED_E_NO_CONNECTED_SOCKET */),
			new SEGRES(STR_SR_ERR_NO_PACKET_RECEIVER,
					0xFE03030D /* LED_E_NO_PACKET_RECEIVER */),
			new SEGRES(STR_SR_ERR_SET_RECEIVE_BUFFER_SIZE,
					0xFE03030E /* LED_E_SET_RECEIVE_BUFFER_SIZE */),
			new SEGRES(STR_SR_ERR_SET_REUSE_ADDRESS,
					0xFE03030F /* LED_E_SET_REUSE_ADDRESS */),
			new SEGRES(STR_SR_ERR_SET_SEND_BUFFER_SIZE,
					0xFE030310 /* LED_E_SET_SEND_BUFFER_SIZE */),
			new SEGRES(STR_SR_ERR_SET_TCP_NODELAY,
					0xFE030311 /* LED_E_SET_TCP_NODELAY */),
			new SEGRES(STR_SR_ERR_SET_TTL, 0xFE030312 /* LED_E_SET_TTL */),
			new SEGRES(STR_SR_ERR_UNKNOWN_END_POINT,
					0xFE030313 /* LED_E_UNKNOWN_END_POINT */),

			new SEGRES(STR_SR_ERR_SELECT_FOR_DATA_SOCKET,
					0xFE030401 /* LED_E_SELECT_FOR_DATA_SOCKET */),
			new SEGRES(STR_SR_ERR_TCP_CLOSED_CONNECTION,
					0xFE030402 /* LED_E_TCP_CLOSED_CONNECTION */),
			new SEGRES(STR_SR_ERR_TCP_PAYLOAD_TOO_LONG,
					0xFE030403 /* LED_E_TCP_PAYLOAD_TOO_LONG */),
			new SEGRES(STR_SR_ERR_TCP_RECEIVE_HEADER,
					0xFE030404 /* LED_E_TCP_RECEIVE_HEADER */),
			new SEGRES(STR_SR_ERR_TCP_RECEIVE_PACKET,
					0xFE030405 /* LED_E_TCP_RECEIVE_PACKET */),
			new SEGRES(STR_SR_ERR_TCP_RECEIVE_PAYLOAD,
					0xFE030406 /* LED_E_TCP_RECEIVE_PAYLOAD */),
			new SEGRES(STR_SR_ERR_TCP_SEND_PACKET,
					0xFE030407 /* LED_E_TCP_SEND_PACKET */),
			new SEGRES(STR_SR_ERR_TIMEOUT_INCOMING_PACKET,
					0xFE030408 /* LED_E_TIMEOUT_INCOMING_PACKET */),
			new SEGRES(STR_SR_ERR_TIMEOUT_OUTGOING_PACKET,
					0xFE030409 /* LED_E_TIMEOUT_OUTGOING_PACKET */),
			new SEGRES(STR_SR_ERR_UDP_GET_SOURCE_ADDRES,
					0xFE03040A /* LED_E_UDP_GET_SOURCE_ADDRES */),
			new SEGRES(STR_SR_ERR_UDP_RECEIVE_PACKET,
					0xFE03040B /* LED_E_UDP_RECEIVE_PACKET */),
			new SEGRES(STR_SR_ERR_UDP_SEND_PACKET,
					0xFE03040C /* LED_E_UDP_SEND_PACKET */),
			new SEGRES(STR_SR_ERR_UDP_PACKET_TOO_LONG,
					0xFE03040D /* LED_E_UDP_PACKET_TOO_LONG */),
			new SEGRES(STR_SR_ERR_UDP_PACKET_TOO_SHORT,
					0xFE03040E /* LED_E_UDP_PACKET_TOO_SHORT */),
			new SEGRES(STR_SR_ERR_UDP_UNSUITABLE_SOURCE,
					0xFE03040F /* LED_E_UDP_UNSUITABLE_SOURCE */),
			new SEGRES(STR_SR_ERR_UNAVAILABLE_DATA_SOCKET,
					0xFE030410 /* LED_E_UNAVAILABLE_DATA_SOCKET */),

			new SEGRES(STR_SR_ERR_ADD_FILTER, 0xFD010201),
			new SEGRES(STR_SR_ERR_GET_DESERIALIZED_MEDIATYPE, 0xFD010202),
			new SEGRES(STR_SR_ERR_GET_INPUT_PIN, 0xFD010203),
			new SEGRES(STR_SR_ERR_GET_INTERFACE, 0xFD010204),
			new SEGRES(STR_SR_ERR_GET_MEDIATYPE_OF_INPUT_PIN, 0xFD010205),
			new SEGRES(STR_SR_ERR_GET_MEDIATYPE_OF_OUTPUT_PIN, 0xFD010206),
			new SEGRES(STR_SR_ERR_GET_OUTPUT_AUDIO_PIN, 0xFD010207),
			new SEGRES(STR_SR_ERR_GET_OUTPUT_PIN, 0xFD010208),
			new SEGRES(STR_SR_ERR_GET_OUTPUT_VIDEO_PIN, 0xFD010209),
			new SEGRES(STR_SR_ERR_GET_SUITABLE_PIN, 0xFD01020A),
			new SEGRES(STR_SR_ERR_GET_SUPPORTED_MEDIATYPE, 0xFD01020B),
			new SEGRES(STR_SR_ERR_INIT_DMO, 0xFD01020C),
			new SEGRES(STR_SR_ERR_NEW_FILTER, 0xFD01020D),
			new SEGRES(STR_SR_ERR_NO_FILTER, 0xFD01020E),
			new SEGRES(STR_SR_ERR_REMOVE_FILTER, 0xFD01020F),
			new SEGRES(STR_SR_ERR_NEW_VMR9, 0xFD010210),
			new SEGRES(STR_SR_ERR_NEW_DIRECT_SOUND_DEVICE, 0xFD010211),

			new SEGRES(STR_SR_ERR_MPEG2_NEW_AUDIO_PIN, 0xFD010301),
			new SEGRES(STR_SR_ERR_MPEG2_NEW_DECODER, 0xFD010302),
			new SEGRES(STR_SR_ERR_MPEG2_NEW_VIDEO_PIN, 0xFD010303),
			new SEGRES(STR_SR_ERR_MPEG2_SET_DEINTERLACE_MODE, 0xFD010304),
			new SEGRES(STR_SR_ERR_MPEG2_SET_M2TS_FORMAT, 0xFD010305),

			new SEGRES(STR_SR_ERR_WMV9_CONFIGURE_ENCODER, 0xFD010306),
			new SEGRES(STR_SR_ERR_WMV9_CONNECT_ENCODER, 0xFD010307),
			new SEGRES(STR_SR_ERR_WMV9_SET_DECODER_PROPERTY, 0xFD010308),
			new SEGRES(STR_SR_ERR_WMV9_SET_ENCODER_OUT_FORMAT, 0xFD010309),
			new SEGRES(STR_SR_ERR_WMV9_SET_ENCODER_PROPERTY, 0xFD01030A),

			new SEGRES(STR_SR_ERR_CREATE_WINDOW, 0xFD010401),
			new SEGRES(STR_SR_ERR_GET_MODULE_HANDLE, 0xFD010402),
			new SEGRES(STR_SR_ERR_SET_ASPECT_RATIO_MODE, 0xFD010403),
			new SEGRES(STR_SR_ERR_SET_CLIPPING_WINDOW, 0xFD010404),
			new SEGRES(STR_SR_ERR_SET_WINDOWLESS_MODE, 0xFD010405),

			new SEGRES(STR_SR_ERR_CONNECT_DIRECT_SOUND_DEVICE, 0xFD010501),
			new SEGRES(STR_SR_ERR_CONNECT_EXT_CONNECTOR, 0xFD010502),
			new SEGRES(STR_SR_ERR_CONNECT_FILTER, 0xFD010503),
			new SEGRES(STR_SR_ERR_CONNECT_MIDI_RENDERER, 0xFD010504),
			new SEGRES(STR_SR_ERR_CONNECT_NULL_AUDIO_RENDERER, 0xFD010505),
			new SEGRES(STR_SR_ERR_CONNECT_NULL_VIDEO_RENDERER, 0xFD010506),
			new SEGRES(STR_SR_ERR_CONNECT_VMR9, 0xFD010507),

			new SEGRES(STR_SR_ERR_WMPROF_ALLOC_DATA, 0xFD010601),
			new SEGRES(STR_SR_ERR_WMPROF_GET_FILESIZE, 0xFD010602),
			new SEGRES(STR_SR_ERR_WMPROF_GET_PROFILE, 0xFD010603),
			new SEGRES(STR_SR_ERR_WMPROF_NEW_PROFILE, 0xFD010604),
			new SEGRES(STR_SR_ERR_WMPROF_OPEN, 0xFD010605),
			new SEGRES(STR_SR_ERR_WMPROF_READ, 0xFD010606),
			new SEGRES(STR_SR_ERR_WMPROF_SET_PROFILE, 0xFD010607),

			new SEGRES(STR_SR_ERR_LOAD_FILE, 0xFD010701),
			new SEGRES(STR_SR_ERR_SET_AUDIO_CAPTURE_BUF_SIZE, 0xFD010702),
			new SEGRES(STR_SR_ERR_SET_DV_RESOLUTION, 0xFD010703),
			new SEGRES(STR_SR_ERR_SET_OUTPUT_FILE_NAME, 0xFD010704),
			new SEGRES(STR_SR_ERR_SETUP_JNI_STREAM_NODE, 0xFD010705),
			new SEGRES(STR_SR_ERR_SETUP_PORT_ACCEPTOR, 0xFD010706) };

	/**
	 * 指定されたコードが成功を示すか否か判定した結果を返す．
	 * 
	 * @param code
	 *            resultCodeを設定する．
	 * @return 成功ならばtrue
	 */
	public static final boolean isSucceeded(final int code) {
		// Only exactly 0 counts as success. Code 1, which the table pairs with the failure text,
		// returns false, as does every negative error code and any code with no row in SEG_RES.
		return code == 0;
	}

	/**
	 * resultCodeに対応するメッセージを取得する．
	 * 
	 * @param code
	 *            resultCodeを設定する．
	 * @return 取得したメッセージ
	 */
	public static final String getResultMessage(final int code) {

		// Starts as the unknown-code text, which stays in place when the scan finds no matching
		// row. For example, 2 or 0xFE00FFFF leave it unchanged.
		String msg = STR_UNKNOWN_RESULT_CODE;

		// The loop visits every row without breaking, so each call costs the full table length. If
		// two rows ever shared a code, the later one would win. With the current distinct codes,
		// exactly one row matches or none does.
		for (SEGRES segRes : SEG_RES) {
			// Plain int equality. For example, a caller passing -17956864 (0xFEEE0000) matches the
			// third row and gets STR_SR_ERROR back.
			if (segRes.code == code) {
				// Assigns rather than returns, which is why a later match would replace an earlier
				// one. For 0xFD010507, the scan sets msg at the STR_SR_ERR_CONNECT_VMR9 row and
				// runs on to the end without another match.
				msg = segRes.msg;
			}
		}

		// The result is the message alone, without the numeric code. A caller that wants the
		// number in a log must add it itself.
		return msg;

	}

	/**
	 * Java層(Jni以外)で指定される結果コードを取得する．
	 * 
	 * @return 結果コード
	 */
	public static final int getResultCodeOnJVM() {
		// Returns the fixed SEG_ERR_ON_JVM value, -33488897. Since SEG_RES has no row for it,
		// passing it back to getResultMessage yields the unknown-code message, and isSucceeded
		// reports it as not succeeded.
		return SEG_ERR_ON_JVM;
	}

}
