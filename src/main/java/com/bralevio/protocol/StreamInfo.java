/*
 * Keeps a device's stream I/O settings as up to four sorted string maps: stream and format
 * parameters for one video stream and one audio stream. The apply methods take IoParam objects and
 * classify each one by its I/O format. For each, they keep only the keys named in the matching
 * input or output key arrays, and they replace the earlier maps of that kind. The restore methods
 * reverse this by merging a kind's stream and format maps back into a new IoParam. The set methods
 * edit keys only in maps that already exist, so a kind must be applied before it can receive
 * values.
 */
package com.bralevio.protocol;

import com.bralevio.api.stream.IoFormat;
import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.StreamFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 端末のストリームI/O情報クラス。
 */
public class StreamInfo {
	// 入力動画パラメーター配列。
	public static final String[] INPUT_VIDEO_STREAM_PARAM_ARRAY = {
		"streamIoType",
		"streamName",
		"streamDescription",
		"sourcePerformerId",
		"sourceNodeId",
		"streamIoFormat",
	};
	/**
	 * Format keys for an input video stream; applyIoParam copies only these keys of a video
	 * IoParam into the video format map and drops every other key.
	 */
	public static final String[] INPUT_VIDEO_FORMAT_PARAM_ARRAY = {
		"frameWidth",
		"frameHeight",
		"colorDepth",
		"frameRate",
		"aspectRatioX",
		"aspectRatioY",
	};
	// 入力音声パラメーター配列。
	public static final String[] INPUT_AUDIO_STREAM_PARAM_ARRAY = {
		"streamIoType",
		"streamName",
		"streamDescription",
		"sourcePerformerId",
		"sourceNodeId",
		"streamIoFormat",
	};
	public static final String[] INPUT_AUDIO_FORMAT_PARAM_ARRAY = {
		"captureRate",
		"channel",
		"frequency",
		"quantization",
	};
	// 出力動画パラメーター配列。
	public static final String[] OUTPUT_VIDEO_STREAM_PARAM_ARRAY = {
		"streamIoType",
		"streamName",
		"streamDescription",
		"sourcePerformerId",
		"transportProtocol",
		"isPassiveMode",
		"sourcePerformerId",
		"sourceNodeId",
		"sourceNodeAddress",
		"sourcePortNumber",
		"multicastIpAddress",
		"destinationPortNumber",
		"streamIoFormat",
		"payloadSize",
	};
	/**
	 * Output video format keys add the win-, wmv- and m2ts-prefixed keys to the input video set;
	 * an output video IoParam keeps these in the format map.
	 */
	public static final String[] OUTPUT_VIDEO_FORMAT_PARAM_ARRAY = {
		"winAmMediaType",
		"winFormatBlock",
		"frameWidth",
		"frameHeight",
		"colorDepth",
		"frameRate",
		"aspectRatioX",
		"aspectRatioY",
		"wmvIsVbr",
		"wmvVideoWindow",
		"wmvCrisp",
		"wmvVbrQuality",
		"wmvKeyDistance",
		"wmvEncoderComplexity",
		"wmvDecoderComplexity",
		"wmvDxvaEnabled",
		"m2tsVideoType",
		"m2tsVideoPid",
		"m2tsAudioType",
		"m2tsAudioPid",
	};
	// 出力音声パラメーター配列。
	public static final String[] OUTPUT_AUDIO_STREAM_PARAM_ARRAY = {
		"streamIoType",
		"streamName",
		"streamDescription",
		"sourcePerformerId",
		"transportProtocol",
		"isPassiveMode",
		"sourcePerformerId",
		"sourceNodeId",
		"sourceNodeAddress",
		"sourcePortNumber",
		"multicastIpAddress",
		"destinationPortNumber",
		"streamIoFormat",
		"payloadSize",
	};
	/**
	 * Output audio format keys add the two win-prefixed keys to the input audio set.
	 */
	public static final String[] OUTPUT_AUDIO_FORMAT_PARAM_ARRAY = {
		"winAmMediaType",
		"winFormatBlock",
		"captureRate",
		"channel",
		"frequency",
		"quantization",
	};

	//------------------------------------------------------------
	// インスタンス変数
	//------------------------------------------------------------
	// 映像ストリーム情報。
	private Map<String, String> videoStream = null;
	// 映像フォーマット情報。
	private Map<String, String> videoFormat = null;
	// 音声ストリーム情報。
	private Map<String, String> audioStream = null;
	// 音声フォーマット情報。
	private Map<String, String> audioFormat = null;

	//------------------------------------------------------------
	// インスタンスメソッド
	//------------------------------------------------------------

	/**
	 * コンストラクタ。
	 */
	public StreamInfo() {
	}

	/**
	 * コンストラクタ。
	 * @param ioInf ストリームI/O情報。
	 */
	public StreamInfo(StreamInfo ioInf) {
		// The source must be non-null, since its fields are read directly. Each map that is
		// present is copied into a new TreeMap, so later puts on either object do not reach the
		// other; a null map stays null in the copy.
		if(ioInf.videoStream != null) {
			this.videoStream = new TreeMap<String, String>(ioInf.videoStream);
		}
		if(ioInf.videoFormat != null) {
			this.videoFormat = new TreeMap<String, String>(ioInf.videoFormat);
		}
		if(ioInf.audioStream != null) {
			this.audioStream = new TreeMap<String, String>(ioInf.audioStream);
		}
		if(ioInf.audioFormat != null) {
			this.audioFormat = new TreeMap<String, String>(ioInf.audioFormat);
		}

		return;

	}

	/**
	 * 入力パラメーターリストを反映する。
	 * <p>ストリームI/O情報の入力ストリーム情報を更新する。
	 * @param lsInPrm 入力パラメーターリスト。
	 */
	public void applyInputParamList(List<IoParam> lsInPrm) {
		// Parameters are applied in list order, so when the list holds two video (or two audio)
		// parameters the later one replaces the earlier; an empty list changes nothing.
		for(IoParam inPrm : lsInPrm) {
			applyInputParam(inPrm);
		}

		return;

	}

	/**
	 * 入力パラメーターを反映する。
	 * <p>入力パラメーターをストリームI/O情報に設定する。
	 * 同種(映像/音声)のストリーム情報は新しく生成したもので置き換える。
	 * @param inPrm 入力パラメーター。
	 */
	public void applyInputParam(IoParam inPrm) {
		// The input stream arrays carry no transport keys such as transportProtocol or
		// destinationPortNumber, so such entries of an input parameter are dropped.
		this.applyIoParam(
			inPrm,
			INPUT_VIDEO_STREAM_PARAM_ARRAY,
			INPUT_VIDEO_FORMAT_PARAM_ARRAY,
			INPUT_AUDIO_STREAM_PARAM_ARRAY,
			INPUT_AUDIO_FORMAT_PARAM_ARRAY
		);
		return;

	}

	/**
	 * 出力パラメーターリストを反映する。
	 * <p>ストリームI/O情報の出力ストリーム情報を更新する。
	 * @param lsOutPrm 出力パラメーターリスト。
	 */
	public void applyOutputParamList(List<IoParam> lsOutPrm) {
		for(IoParam outParam : lsOutPrm) {
			applyOutputParam(outParam);
		}

		return;

	}

	/**
	 * 出力パラメーターを反映する。
	 * <p>出力パラメーターをストリームI/O情報に設定する。
	 * 同種(映像/音声)のストリーム情報は新しく生成したもので置き換える。
	 * @param outParam 出力パラメーター。
	 */
	public void applyOutputParam(IoParam outParam) {
		// The output stream arrays also keep transport and address keys such as transportProtocol,
		// sourceNodeAddress and payloadSize.
		this.applyIoParam(
			outParam,
			OUTPUT_VIDEO_STREAM_PARAM_ARRAY,
			OUTPUT_VIDEO_FORMAT_PARAM_ARRAY,
			OUTPUT_AUDIO_STREAM_PARAM_ARRAY,
			OUTPUT_AUDIO_FORMAT_PARAM_ARRAY
		);
		return;

	}
	/**
	 * ストリームI/Oパラメーターリストを復元する。
	 * <p>ストリームI/O情報からストリームI/Oパラメーターリストを生成する。
	 * @return ストリームI/Oパラメーターリスト。ストリームが１つもなければ長さ０のリスト。
	 */
	public List<IoParam> restoreIoParamList() {
		// Video is restored before audio, so the list holds zero, one or two entries in that
		// order; a kind whose stream map is null or empty is skipped.
		List<IoParam> lsIoPrm = new ArrayList<IoParam>();
		restoreIoParamList(videoStream, videoFormat, lsIoPrm);
		restoreIoParamList(audioStream, audioFormat, lsIoPrm);

		return lsIoPrm;

	}

	/**
	 * 映像ストリームI/Oパラメーターを復元する。
	 * <p>ストリームI/O情報から映像ストリームI/Oパラメーターを生成する。
	 * @return ストリームI/Oパラメーター。映像ストリームが無ければnull。
	 */
	public IoParam restoreVideoParam() {
		// Returns null when the video stream map is null or empty, even if a video format map
		// exists.
		IoParam ioParam = restoreIoParam(videoStream, videoFormat);

		return ioParam;

	}

	/**
	 * 音声ストリームI/Oパラメーターを復元する。
	 * <p>ストリームI/O情報から音声ストリームI/Oパラメーターを生成する。
	 * @return ストリームI/Oパラメーター。音声ストリームが無ければnull。
	 */
	public IoParam restoreAudioParam() {
		IoParam ioParam = restoreIoParam(audioStream, audioFormat);

		return ioParam;

	}

	/**
	 * ストリームパラメーターを更新する。
	 * <p>保持しているストリームI/O情報のストリームパラメーターを更新する。
	 * @param key キー。
	 * @param value ストリームパラメーター。
	 */
	public void setStreamParameter(String key, String value) {
		// Writes the same key to both stream maps. A kind whose stream map is still null is
		// skipped, so nothing is stored for that kind until it has been applied.
		setVideoStreamParameter(key, value);
		setAudioStreamParameter(key, value);

		return;

	}

	/**
	 * 映像ストリームパラメーターを更新する。
	 * <p>保持しているストリームI/O情報の映像ストリームパラメーターを更新する。
	 * @param key キー。
	 * @param value ストリームパラメーター。
	 */
	public void setVideoStreamParameter(String key, String value) {
		if(this.videoStream != null) {
			this.videoStream.put(key, value);
		}
		return;

	}

	/**
	 * 音声ストリームパラメーターを更新する。
	 * <p>保持しているストリームI/O情報の音声ストリームパラメーターを更新する。
	 * @param key キー。
	 * @param value ストリームパラメーター。
	 */
	public void setAudioStreamParameter(String key, String value) {
		if(this.audioStream != null) {
			this.audioStream.put(key, value);
		}
		return;

	}

	/**
	 * フォーマットパラメーターを更新する。
	 * <p>保持しているストリームI/O情報のフォーマットパラメーターを更新する。
	 * @param key キー。
	 * @param value ストリームパラメーター。
	 */
	public void setFormatParameter(String key, String value) {
		// As with the stream setters, the key goes only into format maps that exist. A value set
		// here is not kept for a kind whose last apply left its format map null.
		setVideoFormatParameter(key, value);
		setAudioFormatParameter(key, value);

		return;

	}

	/**
	 * 映像フォーマットパラメーターを更新する。
	 * <p>保持しているストリームI/O情報の映像フォーマットパラメーターを更新する。
	 * @param key キー。
	 * @param value ストリームパラメーター。
	 */
	public void setVideoFormatParameter(String key, String value) {
		if(this.videoFormat != null) {
			this.videoFormat.put(key, value);
		}
		return;

	}

	/**
	 * 音声フォーマットパラメーターを更新する。
	 * <p>保持しているストリームI/O情報の音声フォーマットパラメーターを更新する。
	 * @param key キー。
	 * @param value ストリームパラメーター。
	 */
	public void setAudioFormatParameter(String key, String value) {
		if(this.audioFormat != null) {
			this.audioFormat.put(key, value);
		}
		return;

	}

	/**
	 * 入出力パラメーターを取り込む。
	 * <p>入出力パラメーターをストリームI/O情報に反映させる。
	 * 同種(映像/音声)のストリーム情報は新しく生成したもので置き換える。
	 * @param ioParam 入出力パラメーター。
	 * @param vidStmParamArray 映像ストリームパラメーターに適用される処理系パラメーターIDの配列。
	 * @param vidFmtParamArray 映像フォーマットパラメーターに適用される処理系パラメーターIDの配列。
	 * @param audStmParamArray 音声ストリームパラメーターに適用される処理系パラメーターIDの配列。
	 * @param audFmtParamArray 音声フォーマットパラメーターに適用される処理系パラメーターIDの配列。
	 */
	private void applyIoParam(
		IoParam ioParam,
		String[] vidStmParamArray,
		String[] vidFmtParamArray,
		String[] audStmParamArray,
		String[] audFmtParamArray
	) {
		// 入出力フォーマットによってマップを分類する。
		IoFormat ioFmt = ioParam.getIoFormat();
		// Audio and MIDI formats both go to the audio maps; any other format, including one that
		// neither check recognises, is stored as video.
		if(StreamFormat.isAudioFormat(ioFmt)
			|| StreamFormat.isMidiFormat(ioFmt)
		) {
			// オーディオフォーマット。
			// パラメーターをストリームマップに登録する。
			this.audioStream = new TreeMap<String, String>();
			// The map just created replaces the previous audio stream map rather than merging with
			// it, so keys from an earlier audio parameter that this one lacks are gone.
			ioParamToMap(ioParam, audStmParamArray, audioStream);
			// パラメーターをフォーマットマップに登録する。
			if(audFmtParamArray != null) {
				// With a null key array the old audio format map is left as it was; both callers
				// here always pass an array.
				this.audioFormat = new TreeMap<String, String>();
				ioParamToMap(ioParam, audFmtParamArray, audioFormat);
				// A format map with no matching keys becomes null so restore adds nothing for it;
				// the stream map is kept even when empty, and restoreIoParam treats an empty
				// stream map as absent.
				if(audioFormat.size() == 0) {
					this.audioFormat = null;
				}
			}
		} else {
			// ビデオフォーマット。
			// パラメーターをストリームマップに登録する。
			this.videoStream = new TreeMap<String, String>();
			// Example with the input arrays: a video parameter holding streamName=cam,
			// frameWidth=1920 and channel=2 gives videoStream {streamName=cam} and videoFormat
			// {frameWidth=1920}; channel is dropped because neither video array lists it.
			ioParamToMap(ioParam, vidStmParamArray, videoStream);
			// パラメーターをフォーマットマップに登録する。
			if(vidFmtParamArray != null) {
				this.videoFormat = new TreeMap<String, String>();
				ioParamToMap(ioParam, vidFmtParamArray, videoFormat);
				if(videoFormat.size() == 0) {
					this.videoFormat = null;
				}
			}
		}

		return;

	}

	/**
	 * 入出力パラメーターをマップへ登録する。
	 * 
	 * @param ioParam 入出力パラメーター。
	 * @param paramArray パラメーターの配列。
	 * @param map マップ。
	 */
	private void ioParamToMap(
			IoParam ioParam, String[] paramArray, Map<String, String> map
	) {
		// Walks the parameter's own entries, not the key array, so keys listed in the array but
		// absent from the parameter are simply not put.
		Set<Map.Entry<String, String>> entrySet = ioParam.entrySet();
		for(Map.Entry<String, String> entry : entrySet) {
			String key = entry.getKey();
			if(contains(paramArray, key)) {
				map.put(key, entry.getValue());
			}
		}

		return;

	}

	/**
	 * 文字列が文字列配列に含まれるか。
	 * @param paramArray 文字列配列。
	 * @param key 文字列。
	 * @return 配列に文字列が含まれていればtrue。
	 */
	private boolean contains(String[] paramArray, String key) {
		for(String param : paramArray) {
			// An exact, case-sensitive match with String.equals; a null key never matches, and the
			// scan is linear in the array length.
			if(param.equals(key)) {
				// キーにマッチする条件が見付かった。
				return true;
			}
		}
		// 該当するキーは見付からなかった。
		return false;

	}

	/**
	 * ストリームI/Oパラメーターリストを復元する。
	 * <p>ストリームI/O情報からストリームI/Oパラメーターリストの要素を生成する。
	 * @param stmMap ストリームI/O情報マップ。
	 * @param fmtMap フォーマットI/O情報マップ。
	 * @param lsIoPrm ストリームI/Oパラメーターリスト。
	 */
	private void restoreIoParamList(
		Map<String, String> stmMap,
		Map<String, String> fmtMap,
		List<IoParam> lsIoPrm
	) {
		IoParam ioParam = restoreIoParam(stmMap, fmtMap);
		if(ioParam == null) {
			return;
		}
		lsIoPrm.add(ioParam);

		return;

	}

	/**
	 * ストリームI/Oパラメーターを復元する。
	 * <p>ストリームI/O情報からストリームI/Oパラメーターを生成する。
	 * @param stmMap ストリームI/O情報マップ。
	 * @param fmtMap フォーマットI/O情報マップ。
	 * @return 復元したストリームI/Oパラメーター。復元できなければnull。
	 */
	private IoParam restoreIoParam(
		Map<String, String> stmMap,
		Map<String, String> fmtMap
	) {
		IoParam ioParam = null;
		// A null or empty stream map means the kind is absent, whatever the format map holds.
		if(stmMap == null || stmMap.size() == 0) {
			// ストリームマップ無し。
			return ioParam;
		}
		ioParam = new IoParam();
		// Stream entries go in first and format entries second, so a key present in both maps ends
		// up with the format value. The key arrays share no keys, but the set methods can add any
		// key.
		ioParam.putAll(stmMap);
		if(fmtMap != null) {
			ioParam.putAll(fmtMap);
		}

		return ioParam;

	}

}
