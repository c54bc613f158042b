package com.bralevio.core.system.jni;

/**
 <p>ネイティブ側からのイベント通知を包括するクラス</p>
*/
public class NativeEvent {

	private static final String FSTR_TO_STRING = "evCode:%s, evSrc:%s, desc:%s";

	/** イベントコード */
	private int evCode = 0;
	/** イベント起源 */
	private String evSrc = null;
	/** イベントの説明 */
	private String desc = null;

	/**
	 * <p>コンストラクタ</p>
	 * @param evCode イベントコード
	 * @param evSrc イベント起源
	 * @param desc イベントの説明
	 */
	public NativeEvent(int evCode, String evSrc, String desc) {
		this.evCode = evCode;
		this.evSrc = evSrc;
		this.desc = desc;
	}

	/**
	 * <p>イベントコードのゲッター</p>
	 * @return イベントコード
	 */
	public int getEventCode() {
		return evCode;
	}

	/**
	 * <p>イベント起源のゲッター</p>
	 * @return イベント起源（イベントを発行した、セグメントのIDもしくはNative Module）
	 */
	public String getEventSource() {
		return evSrc;
	}

	/**
	 * <p>イベントの説明</p>
	 * @return NativeEventオブジェクトに包括したオブジェクトの概要
	 */
	public String getDescription() {
		return desc;
	}

	@Override
	public String toString() {
		// Integer.toHexString prints the code as unsigned lowercase hex, so RTE_ERR_ABORT appears
		// as "ec020101".
		String msg = String.format(FSTR_TO_STRING, Integer.toHexString(evCode), evSrc, desc);
		return msg;
	}

}
