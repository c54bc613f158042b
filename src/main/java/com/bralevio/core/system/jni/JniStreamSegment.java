/*
 * Wraps one stream segment that lives in the native module, addressed by the id the constructor
 * obtains through NewStreamSegment. Each call passes that id, a command name and an argument of
 * key=value; pairs ending in a newline to callFunction. JniNativeModule.getResultCode reads the
 * hex segResult from the reply, and any non-zero code is thrown as StreamException. After close or
 * a failed open the id is null, and every method except the constructor and newVideoCanvas then
 * returns at once with nothing, null or -1.
 */
package com.bralevio.core.system.jni;

import com.bralevio.api.stream.StreamException;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.util.Log;
import com.bralevio.api.util.ParamMap;
import com.bralevio.api.viewer.VideoCanvas;

/**
 <p>ストリームセグメントのネイティブモジュールへのアクセスを司るクラス</p>
 <pre>
 No.  項目名              入出力規定  概要
 1.   segResult                       実行結果を表す値
 2.   performerId        I           ストリームパフォーマのID
 3.   nativeObjectId     O           セグメントのID
 4.   streamName         I           IO名
 5.   destinationAddress I           送信先IPv4アドレス
 6.   destinationPort    I/O         送信先ポート番号
 7.   destinationNodeId  I           送信先ノードID
 8.   sourcePort         I/O         送信元ポート番号
 9.   sourceNodeId       I           送信元ノードID
 10.  sourceAddress      I           送信元IPv4アドレス
 11.  key                I           キー（各種パラメータ値）
 12.  value              I           キーに対する値
 </pre>
*/
public class JniStreamSegment {

	/**
	 * Message for the StreamException thrown when the reply to NewStreamSegment holds no
	 * nativeObjectId.
	 */
	private static final String STR_CANT_CREATE_A_NATIVE_OBJECT = Messages.getString("JniStreamSegment.0"); //$NON-NLS-1$

	private static final String STR_DBG_INPUT_EXTERNAL_FORM = Messages.getString("JniStreamSegment.2"); //$NON-NLS-1$
	private static final String STR_DBG_OUTPUT_EXTERNAL_FORM = Messages.getString("JniStreamSegment.3"); //$NON-NLS-1$

	/**
	 * Deletion is issued both by open on failure and by close, and ntvOid is cleared right after
	 * it in both places.
	 */
	private static final String NSEG_NEW_STREAM_SEGMENT = "NewStreamSegment";
	private static final String NSEG_DELETE_STREAM_SEGMENT = "DeleteStreamSegment";

	/**
	 * These commands carry or return a whole property-file text, not individually formatted keys.
	 */
	private static final String NSEG_SET_INPUT_EXTERNAL_FORM = "SetInputExternalForm";
	private static final String NSEG_SET_OUTPUT_EXTERNAL_FORM = "SetOutputExternalForm";
	private static final String NSEG_GET_INPUT_EXTERNAL_FORM = "GetInputExternalForm";
	private static final String NSEG_GET_OUTPUT_EXTERNAL_FORM = "GetOutputExternalForm";

	private static final String NSEG_OPEN_SEGMENT = "OpenSegment";
	private static final String NSEG_START_SEGMENT = "StartSegment";
	private static final String NSEG_PAUSE_SEGMENT = "PauseSegment";
	private static final String NSEG_STOP_SEGMENT = "StopSegment";
	private static final String NSEG_CLOSE_SEGMENT = "CloseSegment";

	private static final String NSEG_ADD_DESTINATION = "AddDestination";
	private static final String NSEG_REMOVE_DESTINATION = "RemoveDestination";
	private static final String NSEG_GET_SOURCE_PORT = "GetSourcePort";
	private static final String NSEG_SET_SOURCE_ADDRESS_INFO = "SetSourceAddressInfo";
	private static final String NSEG_GET_DESTINATION_PORT = "GetDestinationPort";
	private static final String NSEG_GET_IO_STATUS_ARRAY = "GetIoStatusArray";
	private static final String NSEG_GET_RENDERER_STATUS = "GetRendererStatus";
	private static final String NSEG_GET_MIXER_STATUS = "GetMixerStatus";
	private static final String NSEG_GET_VALUE = "GetValue";
	private static final String NSEG_SET_VALUE = "SetValue";

	private static final String PERFORMER_ID = "performerId";
	/**
	 * Arguments follow the pattern key=value; for each field, with one trailing newline; a
	 * performer id of "P1" becomes "performerId=P1;\n".
	 */
	private static final String FMT_PERFORMER_ID = PERFORMER_ID+"=%s;\n";

	private static final String NATIVE_OBJECT_ID = "nativeObjectId";

	private static final String STREAM_NAME = "streamName";
	private static final String DESTINATION_ADDRESS = "destinationAddress";
	private static final String DESTINATION_PORT = "destinationPort";
	private static final String DESTINATION_NODE_ID = "destinationNodeId";
	/**
	 * Only adding a destination sends its port; with ioName "v" and port "5004" the text contains
	 * streamName=v; and destinationPort=5004; between the address and node id fields.
	 */
	private static final String FMT_ADD_DESTINATION = STREAM_NAME+"=%s;"+DESTINATION_ADDRESS+"=%s;"+DESTINATION_PORT+"=%s;"+DESTINATION_NODE_ID+"=%s;\n";
	/**
	 * Removing a destination and asking for its source port use the same three keys, so both
	 * identify a destination without its port.
	 */
	private static final String FMT_REMOVE_DESTINATION = STREAM_NAME+"=%s;"+DESTINATION_ADDRESS+"=%s;"+DESTINATION_NODE_ID+"=%s;\n";
	private static final String FMT_GET_SOURCE_PORT = STREAM_NAME+"=%s;"+DESTINATION_ADDRESS+"=%s;"+DESTINATION_NODE_ID+"=%s;\n";

	private static final String SOURCE_PORT = "sourcePort";
	private static final String SOURCE_ADDRESS = "sourceAddress";
	private static final String SOURCE_NODE_ID = "sourceNodeId";
	/**
	 * Source information carries the port in the same order as FMT_ADD_DESTINATION, with source
	 * keys in place of destination keys.
	 */
	private static final String FMT_SET_SOURCE_ADDRESS_INFO = STREAM_NAME+"=%s;"+SOURCE_ADDRESS+"=%s;"+SOURCE_PORT+"=%s;"+SOURCE_NODE_ID+"=%s;\n";
	private static final String FMT_GET_DESTINATION_PORT = STREAM_NAME+"=%s;\n";

	private static final String KEY = "key";
	private static final String FMT_GET_PARAMETER = KEY+"=%s;\n";

	private static final String VALUE = "value";
	/**
	 * Used by setValue; getValue sends only the key through FMT_GET_PARAMETER.
	 */
	private static final String FMT_SET_PARAMETER = KEY+"=%s;"+VALUE+"=%s;\n";

	/** セグメントのID */
	private String ntvOid = null;
	/** newVideoCanvas()にて生成されるVideoCanvas */
	private VideoCanvas vidCvs = null;

	/**
	 * <p>コンストラクタ（セグメントの生成）</p>
	 * @param pfmrId セグメントが所属するストリームパフォーマのID
	 * @exception StreamException nativeObjectIdが得られない場合にスローされる。
	 */
	public JniStreamSegment(String pfmrId) throws StreamException {
		// No segment exists yet, so the object id passed is null; the performer id names the
		// performer the new segment belongs to.
		String arg = String.format(FMT_PERFORMER_ID, pfmrId);
		String resultLine = callFunction(null, NSEG_NEW_STREAM_SEGMENT, arg);
		ParamMap resultMap = new ParamMap(resultLine);
		ntvOid = resultMap.getString(NATIVE_OBJECT_ID);
		// A reply without nativeObjectId leaves ntvOid null, and throwing here means a constructed
		// instance starts with a live id.
		if (ntvOid == null) {
			throw new StreamException(STR_CANT_CREATE_A_NATIVE_OBJECT);
		}
	}

	/**
	 * <p>入力フォーマットのセット</p>
	 * @param inExForm 入力フォーマット（フォーマットの形式が[Java's Property File Form]であること）
	 * @exception StreamException 入力フォーマットのセットに失敗した場合スローされる。
	 */
	public synchronized void setInputExternalForm(String inExForm) throws StreamException {
		// A null id means close or a failed open has already deleted the segment, so the setters
		// return silently instead of throwing.
		if (ntvOid == null) {
			return;
		}
		Log.debug(STR_DBG_INPUT_EXTERNAL_FORM, inExForm);
		// The appended newline ends the last property line in the same way every formatted
		// argument in this class ends.
		String resultLine = callFunction(ntvOid, NSEG_SET_INPUT_EXTERNAL_FORM, inExForm+"\n");
		// getResultCode parses segResult as hex; any value but 0 counts as failure, and the code
		// is carried in the exception.
		int resultCode = JniNativeModule.getResultCode(resultLine);
		if (resultCode != 0) {
			throw new StreamException(resultCode);
		}
	}

	/**
	 * <p>出力フォーマットのセット</p>
	 * @param outExForm 出力フォーマット（フォーマットの形式が[Java's Property File Form]であること）
	 * @exception StreamException 出力フォーマットのセットに失敗した場合スローされる。
	 */
	public synchronized void setOutputExternalForm(String outExForm) throws StreamException {
		if (ntvOid == null) {
			return;
		}
		Log.debug(STR_DBG_OUTPUT_EXTERNAL_FORM, outExForm);
		String resultLine = callFunction(ntvOid, NSEG_SET_OUTPUT_EXTERNAL_FORM, outExForm+"\n");
		int resultCode = JniNativeModule.getResultCode(resultLine);
		if (resultCode != 0) {
			throw new StreamException(resultCode);
		}
	}

	/**
	 * <p>入力フォーマットのゲット（入力フォーマットの形式は[Java's Property File Form]の形式）</p>
	 * @return 入力フォーマット：[Java's Property File Form]
	 */
	public synchronized String getInputExternalForm() {
		String inExForm = null;
		if (ntvOid == null) {
			return inExForm;
		}
		// The reply itself is the form and is returned unparsed.
		inExForm = callFunction(ntvOid, NSEG_GET_INPUT_EXTERNAL_FORM, null);
		return inExForm;
	}

	/**
	 * <p>出力フォーマットのゲット（出力フォーマットの形式は[Java's Property File Form]の形式）</p>
	 * @return 出力フォーマット：[Java's Property File Form]
	 */
	public synchronized String getOutputExternalForm() {
		String outExForm = null;
		if (ntvOid == null) {
			return outExForm;
		}
		outExForm = callFunction(ntvOid, NSEG_GET_OUTPUT_EXTERNAL_FORM, null);
		return outExForm;
	}

	/**
	 * <p>セグメントのオープン</p>
	 * @exception StreamException セグメントのオープンに失敗した場合スローされる。
	 */
	public synchronized void open() throws StreamException {
		if (ntvOid == null) {
			return;
		}
		String resultLine = callFunction(ntvOid, NSEG_OPEN_SEGMENT, null);
		int resultCode = JniNativeModule.getResultCode(resultLine);
		if (resultCode != 0) {
			// On failure the native segment is deleted before throwing, so the instance becomes
			// inert: later calls, close and finalize do nothing further.
			callFunction(ntvOid, NSEG_DELETE_STREAM_SEGMENT, null);
			ntvOid = null; // Nativeモジュールにおいてセグメントも消去済みなので、ntvOidをnullクリアしておく。
			throw new StreamException(resultCode);
		}
		// A canvas made earlier by newVideoCanvas is attached here; a StreamException from this
		// attach propagates out of open even though the open itself succeeded.
		if (vidCvs != null) {
			// VideoCanvasが生成済みの場合は親ウィンドウをセットしておく。
			setParentWindow(vidCvs);
		}
	}

	/**
	 * <p>セグメントのスタート</p>
	 * @exception StreamException セグメントのスタートに失敗した場合スローされる。
	 */
	public synchronized void start() throws StreamException {
		if (ntvOid == null) {
			return;
		}
		String resultLine = callFunction(ntvOid, NSEG_START_SEGMENT, null);
		int resultCode = JniNativeModule.getResultCode(resultLine);
		if (resultCode != 0) {
			throw new StreamException(resultCode);
		}
	}

	/**
	 * <p>セグメントのポーズ</p>
	 * @exception StreamException セグメントのポーズに失敗した場合スローされる。
	 */
	public synchronized void pause() throws StreamException {
		if (ntvOid == null) {
			return;
		}
		String resultLine = callFunction(ntvOid, NSEG_PAUSE_SEGMENT, null);
		int resultCode = JniNativeModule.getResultCode(resultLine);
		if (resultCode != 0) {
			throw new StreamException(resultCode);
		}
	}

	/**
	 * <p>セグメントのストップ</p>
	 * @exception StreamException セグメントのストップに失敗した場合スローされる。
	 */
	public synchronized void stop() throws StreamException {
		if (ntvOid == null) {
			return;
		}
		String resultLine = callFunction(ntvOid, NSEG_STOP_SEGMENT, null);
		// close calls stop first and only logs a failure reported here.
		int resultCode = JniNativeModule.getResultCode(resultLine);
		if (resultCode != 0) {
			throw new StreamException(resultCode);
		}
	}

	/**
	 * <p>セグメントのクローズ</p>
	 */
	public synchronized void close() {
		if (ntvOid == null) {
			return;
		}
		try {
			// If stop or CloseSegment fails, the StreamException is only logged, and the finally
			// block still deletes the segment, so close passes no StreamException to its caller.
			stop();
			String resultLine = callFunction(ntvOid, NSEG_CLOSE_SEGMENT, null);
			int resultCode = JniNativeModule.getResultCode(resultLine);
			if (resultCode != 0) {
				throw new StreamException(resultCode);
			}
		}
		catch (StreamException ex) {
			Log.error(ex.getMessage());// FALL THROUGH ...
		}
		finally {
			// The id is still set here because only this block clears it; the reply to the delete
			// command is not checked.
			callFunction(ntvOid, NSEG_DELETE_STREAM_SEGMENT, null);
			ntvOid = null; // Nativeモジュールにおいてセグメントも消去済みなので、ntvOidをnullクリアしておく。
		}
	}

	/**
	 * <p>親ウィンドウのセット</p>
	 * <p>親ウィンドウを設定あるいは更新し、セグメントに対する表示（設定時）・非表示（nullによる明示的解除時）の選択を行う。</p>
	 * @param vidCvs 親ウィンドウ（セットすべき親ウィンドウ、nullの場合非表示）
	 * @exception StreamException 親ウィンドウのセットに失敗した場合スローされる。
	 */
	public synchronized void setParentWindow(VideoCanvas vidCvs) throws StreamException {
		if (ntvOid == null) {
			return;
		}
		// Calls the native two-argument overload with the canvas object itself; a null canvas is
		// passed through to hide the segment's display.
		String resultLine = setParentWindow(ntvOid, vidCvs);
		int resultCode = JniNativeModule.getResultCode(resultLine);
		if (resultCode != 0) {
			throw new StreamException(resultCode);
		}
	}

	/**
	 * <p>VideoCanvas型オブジェクトの生成</p>
	 * @param pfmr VideoCanvasと関連づけるストリームパフォーマ
	 * @return VideoCanvas型オブジェクト
	 */
	public synchronized VideoCanvas newVideoCanvas(StreamPerformer pfmr) {
		// Replaces any earlier canvas and does not check ntvOid; the new canvas reaches the
		// segment only through a later open or an explicit setParentWindow.
		vidCvs = new VideoCanvas(pfmr);
		return vidCvs;
	}

	/**
	 * <p>送信先（ポート番号とIPv4アドレス）の登録</p>
	 * @param ioName IO名
	 * @param dstAddr 送信先IPv4アドレス
	 * @param dstPort 送信先ポート番号
	 * @param dstNodeId 送信先ノードのノードID
	 * @exception StreamException 送信先の登録に失敗した場合スローされる。
	 */
	public synchronized void addDestination(String ioName, String dstAddr, String dstPort, String dstNodeId) throws StreamException {
		if (ntvOid == null) {
			return;
		}
		String argument = String.format(FMT_ADD_DESTINATION, ioName, dstAddr, dstPort, dstNodeId);
		String resultLine = callFunction(ntvOid, NSEG_ADD_DESTINATION, argument);
		int resultCode = JniNativeModule.getResultCode(resultLine);
		if (resultCode != 0) {
			throw new StreamException(resultCode);
		}
	}

	/**
	 * <p>送信先の削除</p>
	 * @param ioName IO名
	 * @param dstAddr 送信先IPv4アドレス
	 * @param dstNodeId 送信先ノードのノードID
	 * @exception StreamException 送信先の解除に失敗した場合スローされる。
	 */
	public synchronized void removeDestination(String ioName, String dstAddr, String dstNodeId) throws StreamException {
		if (ntvOid == null) {
			return;
		}
		// The port is not needed to remove a destination; the stream name, address and node id
		// select it.
		String argument = String.format(FMT_REMOVE_DESTINATION, ioName, dstAddr, dstNodeId);
		String resultLine = callFunction(ntvOid, NSEG_REMOVE_DESTINATION, argument);
		int resultCode = JniNativeModule.getResultCode(resultLine);
		if (resultCode != 0) {
			throw new StreamException(resultCode);
		}
	}

	/**
	 * <p>送信元ポート番号の取得</p>
	 * @param ioName IO名
	 * @param dstAddr 送信先IPv4アドレス
	 * @param dstNodeId 送信先ノードのノードID
	 * @return 送信元ポート番号（セグメントが解放済み、または送信元ポート番号が取得されていない場合nullとなる。）
	 */
	public synchronized String getSourcePort(String ioName, String dstAddr, String dstNodeId) {
		String srcPort = null;
		if (ntvOid == null) {
			return srcPort;
		}
		// The destination is identified by the same three keys as in removeDestination.
		String argument = String.format(FMT_GET_SOURCE_PORT, ioName, dstAddr, dstNodeId);
		String resultLine = callFunction(ntvOid, NSEG_GET_SOURCE_PORT, argument);
		ParamMap resultMap = new ParamMap(resultLine);
		// The port comes back as the reply's string, not parsed or checked as a number.
		srcPort = resultMap.getString(SOURCE_PORT);
		return srcPort;
	}

	/**
	 * <p>送信元アドレスの登録</p>
	 * @param ioName IO名
	 * @param srcAddr 送信元IPv4アドレス
	 * @param srcPort 送信元ポート番号
	 * @param srcNodeId 送信元ノードのノードID
	 * @exception StreamException 送信元アドレスの登録に失敗した場合スローされる。
	 */
	public synchronized void setSourceAddrInfo(String ioName, String srcAddr, String srcPort, String srcNodeId) throws StreamException {
		if (ntvOid == null) {
			return;
		}
		String argument = String.format(FMT_SET_SOURCE_ADDRESS_INFO, ioName, srcAddr, srcPort, srcNodeId);
		String resultLine = callFunction(ntvOid, NSEG_SET_SOURCE_ADDRESS_INFO, argument);
		int resultCode = JniNativeModule.getResultCode(resultLine);
		if (resultCode != 0) {
			throw new StreamException(resultCode);
		}
	}

	/**
	 * <p>送信先ポート番号の取得</p>
	 * @param ioName IO名
	 * @return 送信先ポート番号（セグメントが解放済み、または送信先ポート番号が取得されていない場合nullとなる。）
	 */
	public synchronized String getDestPort(String ioName) {
		String dstPort = null;
		if (ntvOid == null) {
			return dstPort;
		}
		// Only the stream name is sent; the native side reports the destination port for that IO.
		String argument = String.format(FMT_GET_DESTINATION_PORT, ioName);
		String resultLine = callFunction(ntvOid, NSEG_GET_DESTINATION_PORT, argument);
		ParamMap resultMap = new ParamMap(resultLine);
		dstPort = resultMap.getString(DESTINATION_PORT);
		return dstPort;
	}

	/**
	 * <p>I/O情報のゲット</p>
	 * @return I/O情報（セグメントが解放済み、またはI/O情報が取得されていない場合nullとなる。）
	 */
	public synchronized String[] getIoStatus() {
		String[] ioStatArray = null;
		if (ntvOid == null) {
			return ioStatArray;
		}
		String resultLine = callFunction(ntvOid, NSEG_GET_IO_STATUS_ARRAY, null);
		if (resultLine != null) {
			// Each reply line becomes one entry; String.split drops trailing empty strings, so
			// "a\nb\n" gives two entries.
			ioStatArray = resultLine.split("\n");
		}
		return ioStatArray;
	}

	/**
	 * <p>表示部状態のゲット</p>
	 * @return 表示部状態（セグメントが解放済み、または表示部状態が取得されていない場合nullとなる。）
	 */
	public synchronized String getRendererStatus() {
		String resultLine = null;
		if (ntvOid == null) {
			return resultLine;
		}
		// The raw key-value reply is returned without checking segResult.
		resultLine = callFunction(ntvOid, NSEG_GET_RENDERER_STATUS, null);
		return resultLine;
	}

	/**
	 * <p>ミキサ状態のゲット</p>
	 * @return ミキサ状態（セグメントが解放済み、またはミキサ状態が取得されていない場合nullとなる。）
	 */
	public synchronized String getMixerStatus() {
		String resultLine = null;
		if (ntvOid == null) {
			return resultLine;
		}
		resultLine = callFunction(ntvOid, NSEG_GET_MIXER_STATUS, null);
		return resultLine;
	}

	/**
	 * <p>パラメータのゲット</p>
	 * @param key キー
	 * @return キーに対するパラメータ値（セグメントが解放済み、または該当する値が取得されていない場合nullとなる。）
	 */
	public synchronized String getValue(String key) {
		String value = null;
		if (ntvOid == null) {
			return value;
		}
		String argument = String.format(FMT_GET_PARAMETER, key);
		// The whole reply is returned unparsed, not only the value for key, so callers must pick
		// the value out themselves.
		String resultLine = callFunction(ntvOid, NSEG_GET_VALUE, argument);
		return resultLine;
	}

	/**
	 * <p>パラメータのセット</p>
	 * @param key キー
	 * @param value キーに対するパラメータ値
	 * @return セグメント結果コード：SegmentResultCodeを参照のこと。
	 */
	public synchronized int setValue(String key, String value) {
		// -1 is returned only when no segment exists, and in that case no native call is made.
		int resultCode = -1; // 不明
		if (ntvOid == null) {
			return resultCode;
		}
		String argument = String.format(FMT_SET_PARAMETER, key, value);
		String resultLine = callFunction(ntvOid, NSEG_SET_VALUE, argument);
		// Unlike the other setters, a failure code is returned to the caller, not thrown.
		resultCode = JniNativeModule.getResultCode(resultLine);
		return resultCode;
	}

	@Override
	protected void finalize() {
		// A segment its owner never closed is still stopped, closed and deleted when the object is
		// finalized; after an earlier close this does nothing.
		close();
	}

	/**
	 * <p>親ウィンドウのセット（ネイティブメソッド）</p>
	 * @param objectId JniStreamSegmentクラスの各インスタンスが持つセグメントのID
	 * @param videoCanvas 親ウィンドウを保持しているVideoCanvasオブジェクトへの参照
	 * @return key-value形式のコマンド結果
	 */
	private native String setParentWindow(String objectId, VideoCanvas videoCanvas);

	/**
	 * <p>Native Moduleに対してコマンドを入力する。</p>
	 * @param objectId JniStreamSegmentクラスの各インスタンスが持つセグメントのID
	 * @param functionName セグメント名
	 * @param argument key-value形式のコマンド引数
	 * @return key-value形式のコマンド結果
	 */
	private native String callFunction(String objectId, String functionName, String argument);

}
