package com.bralevio.core.system.jni;

import com.bralevio.api.event.NativeModuleEvent;
import com.bralevio.api.stream.SegmentResultCode;
import com.bralevio.api.system.MfsNode;
import com.bralevio.api.util.Log;
import com.bralevio.api.util.ParamMap;
import com.bralevio.core.stream.StreamPerformerImpl;
import com.bralevio.core.system.manager.CommObjectMap;

import java.util.ArrayList;
import java.util.List;

/**
 <p>Native Moduleへのアクセスを司るクラス</p>
 <p>項目の入出力規定データ種別は[ブランク],[I],[O],[I/O]により記述します。</p>
 <p>[ブランク]:当該項目は入出力対象ではない。</p>
 <p>[I]:入力データとしての挿入。</p>
 <p>[O]:出力データとしての抽出。</p>
 <p>[I/O]:出力データへの変更の可能性も考慮された挿入；セグメント結果は処理結果の如何に関わらず出力データとなる。</p>
 <pre>
 No.  項目名                           入出力規定  説明
 1.   segResult                                   実行結果を表す値
 2.   localIpAddress                  I            構成ノードのIPv4アドレス
 3.   streamPortNumber                I            RTP/RTSP用ポート番号
 4.   cpuRate                         O            CPU使用率
 5.   isRunning                       O            スクリーンセイバー動作の有無
 6.   componentCategory               I            内蔵フィルタ種別
 7.   componentName                   I            フィルタ名称
 8.   componentId                     I            フィルタ識別名
 9.   multimediaFramework             I            マルチメディアフレームワーク種別
 10.  eventCode                       O            イベントコード
 11.  eventSource                     O            イベント起源
 12.  eventDescription                O            イベント概要
 </pre>
 */
public class JniNativeModule implements Runnable {

	/** 不明のフレームワーク */
	public static final int FID_UNKNOWN = 0x0000;
	/** DirectShow */
	public static final int FID_DIRECT_SHOW = 0x0001;
	/** Media Foundation */
	public static final int FID_MEDIA_FOUNDATION = 0x0002;

	/** 内蔵フィルタ種別 */
	public static final int ICC_ALL = 0x0000;
	/**
	 * The top hex digit of these categories groups video (1), audio (2) and MIDI (3). The next
	 * digit gives the role, and a non-zero low byte narrows a role, as 0x0101 does under 0x0100.
	 * The value is sent as hex text through FMT_COMPONENT_CATEGORY.
	 */
	public static final int ICC_SOURCE = 0x0100;
	public static final int ICC_MEDIA_FILE = 0x0101;
	public static final int ICC_VIDEO_INPUT_DEVICE = 0x1100;
	public static final int ICC_VIDEO_ENCODER = 0x1200;
	public static final int ICC_VIDEO_EFFECT = 0x1300;
	public static final int ICC_VIDEO_MPEG2_DECODER = 0x1301;
	public static final int ICC_AUDIO_INPUT_DEVICE = 0x2100;
	public static final int ICC_AUDIO_ENCODER = 0x2200;
	public static final int ICC_AUDIO_EFFECT = 0x2300;
	public static final int ICC_MIDI_INPUT_DEVICE = 0x3100;
	public static final int ICC_MIDI_RENDERER = 0x3400;

	private static final String STR_THREAD_NAME = "Native Event Dispatcher (JniNativeModule)";

	private static final String STR_CANT_DELIVER_EVENT = Messages.getString("JniNativeModule.0"); //$NON-NLS-1$

	private static final String NMOD_STARTUP_NATIVE_MODULE = "StartupNativeModule";
	private static final String NMOD_CLEANUP_NATIVE_MODULE = "CleanupNativeModule";
	private static final String NMOD_SET_LOCAL_IP_ADDRESS = "SetLocalIpAddress";
	private static final String NMOD_SET_STREAM_PORT_NUMBER = "SetStreamPortNumber";
	private static final String NMOD_GET_RESOURCE_STATUS = "GetResourceStatus";
	private static final String NMOD_IS_SCREEN_SAVER_RUNNING = "IsScreenSaverRunning";
	private static final String NMOD_GET_INTERNAL_COMPONENT_INFO_ARRAY = "GetInternalComponentInfoArray";
	private static final String NMOD_GET_INTERNAL_COMPONENT_FORMAT_ARRAY = "GetInternalComponentFormatArray";

	private static final String SEG_RESULT = "segResult";

	private static final String EVENT_CODE = "eventCode";
	private static final String EVENT_DESCRIPTION = "eventDescription";
	private static final String EVENT_SOURCE = "eventSource";

	private static final String MULTIMEDIA_FRAMEWORK = "multimediaFramework";
	/**
	 * The value is written as hex with at least four digits, so FID_MEDIA_FOUNDATION is sent as
	 * "multimediaFramework=0002;\n".
	 */
	private static final String FMT_MULTIMEDIA_FRAMEWORK = MULTIMEDIA_FRAMEWORK+"=%04x;\n";

	private static final String LOCAL_IP_ADDRESS = "localIpAddress";
	private static final String FMT_LOCAL_IP_ADDRESS = LOCAL_IP_ADDRESS+"=%s;\n";

	private static final String STREAM_PORT_NUMBER = "streamPortNumber";
	private static final String FMT_STREAM_PORT_NUMBER = STREAM_PORT_NUMBER+"=%s;\n";

	private static final String CPU_RATE = "cpuRate";

	private static final String IS_RUNNING = "isRunning";

	private static final String COMPONENT_CATEGORY = "componentCategory";
	private static final String FMT_COMPONENT_CATEGORY = COMPONENT_CATEGORY+"=%04x;\n";
	private static final String COMPONENT_NAME = "componentName";
	private static final String COMPONENT_ID = "componentId";
	/**
	 * All three pairs go on one line. For example, category 0x1200 yields
	 * "componentCategory=1200;componentName=<name>;componentId=<id>;\n".
	 */
	private static final String FMT_COMPONENT_OUTPUT_FORMAT = COMPONENT_CATEGORY+"=%04x;"+COMPONENT_NAME+"=%s;"+COMPONENT_ID+"=%s;\n";

	/** インスタンス */
	private static JniNativeModule theInstance = null;

	/**
	 * <p>インスタンス生成</p>
	 * @return インスタンスの参照
	 */
	public synchronized static JniNativeModule initialize() {
		// Only the first call creates the instance and starts its event thread. Later calls return
		// the same object until cleanup clears it.
		if (theInstance == null) {
			theInstance = new JniNativeModule();
		}
		return theInstance;
	}

	/**
	 * <p>インスタンスのゲッター</p>
	 * @return インスタンスの参照
	 */
	public synchronized static JniNativeModule getInstance() {
		if (theInstance == null) {
			// This is thrown before the first initialize and again after cleanup, with the class
			// name as its message.
			throw new NullPointerException(JniNativeModule.class.getName());
		}
		return theInstance;
	}

	/** イベント待ちポーリング用スレッド */
	private Thread thread = null;

	/**
	 * <pre>
	 *  メソッド名      ：startup
	 *  機能概要        ：Native Moduleを起動する。
	 *  引数①           ：int framework ：マルチメディアフレームワーク種別
	 *  処理概要        ：コマンドを介してNativeModuleを起動する。
	 *  返り値          ：int セグメント結果コード
	 * </pre>
	 * @param framework マルチメディアフレームワーク種別
	 * @return セグメント結果コード
	 */
	public int startup(int framework) {
		String argument = String.format(FMT_MULTIMEDIA_FRAMEWORK, framework);
		String resultLine = callFunction(NMOD_STARTUP_NATIVE_MODULE, argument);
		ParamMap resultMap = new ParamMap(resultLine);
		int resultCode = resultMap.getInteger(SEG_RESULT);
		// A failed startup is only logged, so the caller must check the returned code.
		if (SegmentResultCode.isSucceeded(resultCode) == false) {
			Log.error(SegmentResultCode.getResultMessage(resultCode));
		}
		return resultCode;
	}

	/**
	 * <pre>
	 *  メソッド名      ：cleanup
	 *  機能概要        ：Native Moduleの終了処理。
	 *  引数            ：無し
	 *  処理概要        ：コマンドを介してNativeModuleを停止する。
	 *  返り値          ：int セグメント結果コード
	 * </pre>
	 * @return セグメント結果コード
	 */
	public int cleanup() {
		String resultLine = callFunction(NMOD_CLEANUP_NATIVE_MODULE, null);
		ParamMap resultMap = new ParamMap(resultLine);
		int resultCode = resultMap.getInteger(SEG_RESULT);
		try {
			// This blocks until run() leaves its loop, which happens only when getNativeEvent
			// returns null. The cleanup command is sent before this join. An interrupt ends the
			// wait early; it is logged and cleanup carries on.
			thread.join();
		}
		catch (InterruptedException ex) {
			Log.error(ex.getMessage()); // FALL THROUGH ...
		}
		if (SegmentResultCode.isSucceeded(resultCode) == false) {
			Log.error(SegmentResultCode.getResultMessage(resultCode));
		}
		// From here on, getInstance throws until initialize builds a new instance with a new event
		// thread.
		theInstance = null;
		return resultCode;
	}

	/**
	 * <pre>
	 *  メソッド名      ：setLocalIpAddress
	 *  機能概要        ：構成ノードのIPv4アドレスを設定する。
	 *  引数            ：String addr：IPアドレス
	 *  処理概要        ：
	 *  返り値          ：無し
	 * </pre>
	 * @param addr IPアドレス
	 */
	public void setLocalIpAddress(String addr) {
		// %s turns a null address into the text "null", and that text is what gets sent.
		String argument = String.format(FMT_LOCAL_IP_ADDRESS, addr);
		String resultLine = callFunction(NMOD_SET_LOCAL_IP_ADDRESS, argument);
		ParamMap resultMap = new ParamMap(resultLine);
		int resultCode = resultMap.getInteger(SEG_RESULT);
		if (SegmentResultCode.isSucceeded(resultCode) == false) {
			Log.error(SegmentResultCode.getResultMessage(resultCode));
		}
	}

	/**
	 * <pre>
	 *  メソッド名      ：setStreamPortNumber
	 *  機能概要        ：RTP/RTSP用ポート番号を設定する。
	 *  引数            ：String port：ポート番号
	 *  処理概要        ：
	 *  返り値          ：無し
	 * </pre>
	 * @param port ポート番号
	 */
	public void setStreamPortNumber(String port) {
		String argument = String.format(FMT_STREAM_PORT_NUMBER, port);
		String resultLine = callFunction(NMOD_SET_STREAM_PORT_NUMBER, argument);
		ParamMap resultMap = new ParamMap(resultLine);
		int resultCode = resultMap.getInteger(SEG_RESULT);
		if (SegmentResultCode.isSucceeded(resultCode) == false) {
			Log.error(SegmentResultCode.getResultMessage(resultCode));
		}
	}

	/**
	 * <pre>
	 *  メソッド名      ：getCpuRate
	 *  機能概要        ：CPU使用率を取得する。
	 *  引数            ：無し
	 *  返り値          ：float
	 * </pre>
	 * @return CPU使用率
	 */
	public float getCpuRate() {
		String resultLine = callFunction(NMOD_GET_RESOURCE_STATUS, null);
		ParamMap statusMap = new ParamMap(resultLine);
		int value = statusMap.getInteger(CPU_RATE);
		// The native value is scaled by 100, so 4250 becomes 42.5. The division is done in double
		// and then narrowed to float.
		float cpuRate = (float)(value / 100.0);
		return cpuRate;
	}

	/**
	 * <pre>
	 *  メソッド名      ：isScreenSaverRunning
	 *  機能概要        ：スクリーンセイバーの動作状況を返す。
	 *  引数            ：無し
	 *  返り値          ：boolean 動作状況（true:動作中,false:動作していない）
	 * </pre>
	 * @return スクリーンセイバー動作の有無
	 */
	public boolean isScreenSaverRunning() {
		String resultLine = callFunction(NMOD_IS_SCREEN_SAVER_RUNNING, null);
		ParamMap resultMap = new ParamMap(resultLine);
		boolean isRunning = resultMap.getBoolean(IS_RUNNING);
		return isRunning;
	}

	/**
	 * <pre>
	 *  メソッド名      :getInternalComponentInfoList
	 *  機能概要        :内蔵フィルタの情報一覧を取得する。
	 *  引数①           :int 内蔵フィルタ種別
	 *  返り値          ：java.util.List<String> 内蔵フィルタの情報一覧
	 * </pre>
	 * @param category 内蔵フィルタ種別
	 * @return 内蔵フィルタの情報一覧
	 */
	public List<String> getInternalComponentInfoList(int category) {
		String argument = String.format(FMT_COMPONENT_CATEGORY, category);
		String resultLine = callFunction(NMOD_GET_INTERNAL_COMPONENT_INFO_ARRAY, argument);
		List<String> fltInfList = createStringList(resultLine);
		return fltInfList;
	}

	/**
	 * <pre>
	 *  メソッド名      :getInternalComponentFormatList
	 *  機能概要        :内蔵フィルタの属性一覧を取得する。
	 *  引数①           :int 内蔵フィルタ種別
	 *  引数②           :String fltName：フィルタ名称
	 *  引数③           :String path：フィルタ識別名
	 *  返り値          ：java.util.List<String> 内蔵フィルタの属性一覧
	 * </pre>
	 * @param category 内蔵フィルタ種別
	 * @param fltName フィルタ名称
	 * @param path フィルタ識別名
	 * @return 内蔵フィルタの属性一覧
	 */
	public List<String> getInternalComponentFormatList(int category, String fltName, String path) {
		String argument = String.format(FMT_COMPONENT_OUTPUT_FORMAT, category, fltName, path);
		String resultLine = callFunction(NMOD_GET_INTERNAL_COMPONENT_FORMAT_ARRAY, argument);
		List<String> outFmtList = createStringList(resultLine);
		return outFmtList;
	}

	/**
	 * イベント配信スレッドのメインタスク
	 */
	@Override
	public void run() {
		while (true) {
			String resultLine = getNativeEvent();
			// A null event is the only way out of this loop, and it ends the dispatcher thread.
			if (resultLine == null) {
				break;
			}
			ParamMap resultMap = new ParamMap(resultLine);
			// The event code is parsed from hex text, while source and description are taken as
			// plain strings.
			NativeEvent ev = new NativeEvent(
								resultMap.getIntegerFromHexString(EVENT_CODE),
								resultMap.getString(EVENT_SOURCE),
								resultMap.getString(EVENT_DESCRIPTION));
			// Dispatch runs on this thread, so a slow receiver delays every later native event.
			dispatchNativeEvent(ev);
		}
	}

	/**
	 * コンストラクタ
	 */
	private JniNativeModule() {
		// The dispatcher thread starts inside the constructor, so every instance begins polling
		// for native events at once.
		thread = new Thread(this, STR_THREAD_NAME);
		thread.start();
	}

	/**
	 * 抽出したNativeEventを適切なアプリケーションに配信する。
	 * @param ev NativeEvent
	 */
	private void dispatchNativeEvent(NativeEvent ev) {
		String evSrc = ev.getEventSource();
		// Only the exact source "NativeModule" goes out as a node-wide system event. Any other
		// source is used as a key into CommObjectMap.
		if (evSrc.equals(RuntimeEventCode.NATIVE_MODULE)) {
			// NativeModuleで抽出されたイベントを配信する。
			int evCode = ev.getEventCode();
			String desc = ev.getDescription();
			NativeModuleEvent nmEv = new NativeModuleEvent(evCode, desc);
			MfsNode mfs = MfsNode.getInstance();
			mfs.fireSystemEvent(nmEv);
		}
		else {
			// 対象のストリームパフォーマに配信する。
			CommObjectMap coMap = CommObjectMap.getInstance();
			// The object stored under that key must be a StreamPerformerImpl, or the cast throws
			// on the dispatcher thread.
			StreamPerformerImpl stmPfmr = (StreamPerformerImpl)coMap.getCommObject(evSrc);
			if (stmPfmr != null) {
				stmPfmr.postNativeEvent(ev);
			}
			else {
				// An event with no matching performer is dropped after a debug log entry.
				Log.debug(STR_CANT_DELIVER_EVENT, ev);
			}
		}
	}

	/**
	 * Native Moduleに対してコマンドを入力する。
	 * @param functionName セグメント名
	 * @param argument key-value形式のコマンド引数
	 * @return key-value形式のコマンド結果
	 */
	private native String callFunction(String functionName, String argument);

	/**
	 * Native Moduleから出力されたイベントを受信する。
	 * @return 処理結果（実行結果)としてのkey-value
	 */
	private native String getNativeEvent();

	// -----------------------------------------------------------------------------------
	// 以下、クラススコープの副プログラム
	// -----------------------------------------------------------------------------------
	/**
	 * <p>Native Moduleから出力されたデータを解析して、セグメント結果コードを抽出する。</p>
	 * @param resultLine key-valueで記述された処理結果
	 * @return セグメント結果コード
	 */
	static int getResultCode(String resultLine) {
		ParamMap resultMap = new ParamMap(resultLine);
		// Here segResult is parsed as hex. Every result check in JniStreamSegment goes through
		// this method.
		int resultCode = resultMap.getIntegerFromHexString(SEG_RESULT);
		return resultCode;
	}

	/**
	 * <p>改行文字で連結されたStringから配列に格納された値を抽出し、List:<String>に格納する。</p>
	 * @param line Native Moduleから出力されたString
	 * @return List:<String>
	 */
	static List<String> createStringList(String line) {
		List<String> list = null;
		// A null input gives null, not an empty list, so callers must check for null.
		if (line == null) {
			return list;
		}
		list = new ArrayList<String>();
		// split drops trailing empty strings, so "a\nb\n" gives [a, b], while "" gives one empty
		// entry.
		String[] array = line.split("\n");
		for (int i = 0; i < array.length; i++) {
			list.add(array[i]);
		}
		return list;
	}

}
