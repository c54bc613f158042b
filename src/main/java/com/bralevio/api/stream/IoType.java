package com.bralevio.api.stream;

/**
 * ストリーム I/O の入出力種別を表す列挙型の変数です。<br>
 * 列挙した値の文字列表現をアプリケーション表示用に変換して返す機能を持っています。<br>
 * ファイル入出力(FILE)、デバイス入出力(DEVICE)、ネットワーク入出力(NETWORK)
 * ミキサー入出力(MIXER)、レンダラー入出力(RENDERER)、入出力不明(UNKNOWN)を持っています。
 */
public enum IoType {
	/**
	 * ファイル入出力の場合を指定します。
	 */
	FILE,
	/**
	 * デバイス入出力の場合を指定します。
	 */
	DEVICE,
	/**
	 * ネットワーク入出力の場合を指定します。
	 */
	NETWORK,
	/**
	 * ミキサー入出力の場合を指定します。
	 */
	MIXER,
	/**
	 * レンダラー入出力の場合を指定します。
	 */
	RENDERER,
	/**
	 * 不明な入出力の場合を指定します。
	 */
	UNKNOWN;
	
	/**
	 * IoType = FILE 時のアプリケーションで使用する文字列です。（[IoType_0]）
	 */
	private static final String STR_FILE;
	/**
	 * IoType = DEVICE 時のアプリケーションで使用する文字列です。（[IoType_1]）
	 */
	private static final String STR_DEVICE;
	/**
	 * IoType = NETWORK 時のアプリケーションで使用する文字列です。（[IoType_2]）
	 */
	private static final String STR_NETWORK;
	/**
	 * IoType = MIXER 時のアプリケーションで使用する文字列です。（[IoType_3]）
	 */
	private static final String STR_MIXER;
	/**
	 * IoType = RENDERER 時のアプリケーションで使用する文字列です。（[IoType_4]）
	 */
	private static final String STR_RENDERER;
	/**
	 * IoType = UNKNOWN 時のアプリケーションで使用する文字列です。（[IoType_5]）
	 */
	private static final String STR_UNKNOWN;
	static {
		// Resolved once, when the enum class is initialised.
		STR_FILE = Messages.getString("IoType.0");
		STR_DEVICE = Messages.getString("IoType.1");
		STR_NETWORK = Messages.getString("IoType.2");
		STR_MIXER = Messages.getString("IoType.3");
		STR_RENDERER = Messages.getString("IoType.4");
		STR_UNKNOWN = Messages.getString("IoType.5");
	}
	
	/**
	 * ストリーム I/O の入出力種別列挙型の変数をアプリケーション表示用の文字列に変換します。
	 * 文字列は「リソースからの文字コード」を使用して作成します。
	 * @return ストリーム入出力種別を示す文字列です。
	 */
	public String toDisplayString() {
		String ret = null;
		switch (this) {
		case FILE:
			ret = STR_FILE;
			break;
		case DEVICE:
			ret = STR_DEVICE;
			break;
		case NETWORK:
			ret = STR_NETWORK;
			break;
		case MIXER:
			ret = STR_MIXER;
			break;
		case RENDERER:
			ret = STR_RENDERER;
			break;
		case UNKNOWN:
			ret = STR_UNKNOWN;
			break;
		// Unlike IoFormat, this branch leaves the result null. A new constant without a case would
		// make getOutlines print "null" as its type.
		default:
			break;
		}
		
		return ret;
	}
}
