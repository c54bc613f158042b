/*
 * Defines the stream I/O formats and maps each one to a display string. The display strings are
 * read from the Messages resource once, when the enum class is first initialised, and are cached
 * in static fields. toDisplayString selects the cached string for this constant, so the resource
 * is not consulted again. IoParam uses this enum to pick which StreamFormat subclass describes a
 * stream.
 */
package com.bralevio.api.stream;

/**
 * メディアのストリーム入出力フォーマットを表す列挙型です。
 * 列挙した値をアプリケーション表示用の文字列に変換する機能を持っています。
 */
public enum IoFormat {
	/**
	 * フォーマットを指定しないモードです。
	 */
	DEFAULT,
	/**
	 * フォーマット(VID)を選択した場合に設定します。
	 */
	VID,
	/**
	 * フォーマット(DVSD)を選択した場合に設定します。
	 */
	DVSD,
	/**
	 * フォーマット(M2TS)を選択した場合に設定します。
	 */
	M2TS,
	/**
	 * フォーマット(WMV)を選択した場合に設定します。
	 */
	WMV,
	/**
	 * RGB and YUV have their own display strings. In IoParam.getStreamFormat they fall into the
	 * default branch and get a VideoFormat, the same as VID, DVSD and UNKNOWN.
	 */
	RGB,
	YUV,
	/**
	 * フォーマット(AUD)を選択した場合に設定します。
	 */
	AUD,
	/**
	 * フォーマット(WMA)を選択した場合に設定します。
	 */
	WMA,
	/**
	 * フォーマット(PCM)を選択した場合に設定します。
	 */
	PCM,
	/**
	 * フォーマット(MIDI)を選択した場合に設定します。
	 */
	MIDI,
	/**
	 * フォーマット不明を選択した場合に設定します。
	 */
	UNKNOWN;
	
	/**
	 * フォーマット = DEFAULT 時のアプリケーションで使用する文字列です。（[IoFormat_0]）
	 */
	private static final String STR_DEFAULT;
	/**
	 * フォーマット = VID 時のアプリケーションで使用する文字列です。（[IoFormat_1]）
	 */
	private static final String STR_VID;
	/**
	 * フォーマット = DVSD 時のアプリケーションで使用する文字列です。（[IoFormat_2]）
	 */
	private static final String STR_DVSD;
	/**
	 * フォーマット = M2TS 時のアプリケーションで使用する文字列です。（[IoFormat_3]）
	 */
	private static final String STR_M2TS;
	/**
	 * フォーマット = WMV 時のアプリケーションで使用する文字列です。（[IoFormat_4]）
	 */
	private static final String STR_WMV;
	/**
	 * フォーマット = RGB 時のアプリケーションで使用する文字列です。（[IoFormat_5]）
	 */
	private static final String STR_RGB;
	/**
	 * フォーマット = YUV 時のアプリケーションで使用する文字列です。（[IoFormat_6]）
	 */
	private static final String STR_YUV;
	/**
	 * フォーマット = AUD 時のアプリケーションで使用する文字列です。（[IoFormat_7]）
	 */
	private static final String STR_AUD;
	/**
	 * フォーマット = WMA 時のアプリケーションで使用する文字列です。（[IoFormat_8]）
	 */
	private static final String STR_WMA;
	/**
	 * フォーマット = PCM 時のアプリケーションで使用する文字列です。（[IoFormat_9]）
	 */
	private static final String STR_PCM;
	/**
	 * フォーマット = MIDI 時のアプリケーションで使用する文字列です。（[IoFormat_10]）
	 */
	private static final String STR_MIDI;
	/**
	 * フォーマット = UNKNOWN 時のアプリケーションで使用する文字列です。（[IoFormat_11]）
	 */
	private static final String STR_UNKNOWN;
	static {
		// Resource keys are numbered 0 to 11 in the same order the constants are declared. Keep
		// that order in step when a constant is added.
		STR_DEFAULT = Messages.getString("IOFormat.0");
		STR_VID = Messages.getString("IOFormat.1");
		STR_DVSD = Messages.getString("IOFormat.2");
		STR_M2TS = Messages.getString("IOFormat.3");
		STR_WMV = Messages.getString("IOFormat.4");
		STR_RGB = Messages.getString("IOFormat.5");
		STR_YUV = Messages.getString("IOFormat.6");
		STR_AUD = Messages.getString("IOFormat.7");
		STR_WMA = Messages.getString("IOFormat.8");
		STR_PCM = Messages.getString("IOFormat.9");
		STR_MIDI = Messages.getString("IOFormat.10");
		STR_UNKNOWN = Messages.getString("IOFormat.11");
	}
	
	/**
	 * ストリーム入出力フォーマット列挙型の変数をアプリケーション表示用の文字列に変換します。
	 * 文字列は「リソースからの文字コード」を使用して作成します。
	 * @return ストリーム入出力のフォーマットを示す文字列です。
	 */
	public String toDisplayString() {
		// Each constant has its own case, so a result is chosen for every constant.
		String ret = null;
		switch (this) {
		case DEFAULT:
			ret = STR_DEFAULT;
			break;
		case VID:
			ret = STR_VID;
			break;
		case DVSD:
			ret = STR_DVSD;
			break;
		case M2TS:
			ret = STR_M2TS;
			break;
		case WMV:
			ret = STR_WMV;
			break;
		case RGB:
			ret = STR_RGB;
			break;
		case YUV:
			ret = STR_YUV;
			break;
		case AUD:
			ret = STR_AUD;
			break;
		case WMA:
			ret = STR_WMA;
			break;
		case PCM:
			ret = STR_PCM;
			break;
		case MIDI:
			ret = STR_MIDI;
			break;
		case UNKNOWN:
			ret = STR_UNKNOWN;
			break;
		// This branch is reached only by a constant that has no case of its own, such as one added
		// later. It returns the unknown-format string instead of null.
		default:
			ret = STR_UNKNOWN;
			break;
		}
		
		return ret;
	}
}
