/*
 * Constants for events reported by the native side. NATIVE_MODULE is the event source string that
 * JniNativeModule compares to route an event to the system rather than to a stream performer. Each
 * event code adds a detail number to one of four category bases, which differ only in their third
 * byte.
 */
package com.bralevio.core.system.jni;

/**
 　<p>イベントコード各種</p>
 */
public interface RuntimeEventCode {

	/** Native Moduleが発行したイベントのイベント起源 */
	public static final String NATIVE_MODULE = "NativeModule";

	/** メッセージ */
	public static final int RTE_MSG = 0xEC000000;
	/** 警告 */
	public static final int RTE_WAR = 0xEC010000;
	/** エラー */
	public static final int RTE_ERR = 0xEC020000;
	/** デバッグ */
	public static final int RTE_DBG = 0xEC030000;

	/**
	 * For example, RTE_MSG_DEVICE_AVAILABLE is 0xEC000000 + 0x101 = 0xEC000101. Because every base
	 * has its top bit set, all these codes are negative Java ints.
	 */
	public static final int RTE_MSG_ACCEPT_STREAM_CONNECTION = RTE_MSG + 0x001;
	public static final int RTE_MSG_START_CONNECTION_ACCEPTOR = RTE_MSG + 0x002;
	public static final int RTE_MSG_STOP_CONNECTION_ACCEPTOR = RTE_MSG + 0x003;
	public static final int RTE_MSG_DEVICE_AVAILABLE = RTE_MSG + 0x101;
	public static final int RTE_MSG_DEVICE_UNAVAILABLE = RTE_MSG + 0x102;
	public static final int RTE_MSG_END_OF_MEDIA_FILE = RTE_MSG + 0x103;

	public static final int RTE_WAR_REMOVE_CONNECTED_SOCKET = RTE_WAR + 0x001;
	public static final int RTE_WAR_GET_M2TS_PID = RTE_WAR + 0x002;
	public static final int RTE_WAR_RECEIVE_PACKET = RTE_WAR + 0x101;
	public static final int RTE_WAR_SEND_PACKET = RTE_WAR + 0x102;
	public static final int RTE_WAR_REPAINT_VIDEO_WINDOW = RTE_WAR + 0x103;
	public static final int RTE_WAR_SET_PARENT_WINDOW = RTE_WAR + 0x104;
	public static final int RTE_WAR_MOVE_WINDOW = RTE_WAR + 0x105;

	public static final int RTE_ERR_ACCEPT_STREAM_CONNECTION = RTE_ERR + 0x001;
	public static final int RTE_ERR_SETUP_STREAM_SEGMENT = RTE_ERR + 0x002;
	public static final int RTE_ERR_ABORT = RTE_ERR + 0x101;

}
