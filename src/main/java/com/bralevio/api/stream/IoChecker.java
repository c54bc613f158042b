package com.bralevio.api.stream;

import java.util.List;

/**
 * <p>IO's Checker</p>
 * <p>システム情報処理クラス。</p>
 */
public class IoChecker {

    /**
     * <p>セグメントIoにMIDIフォーマットの入力があるかどうかを調べます。</p>
     * @param segIo SegmentIo
     * @return boolean - MIDIフォーマットの入力があればtrue,さもなくばfalse
     */
    public static boolean hasMidiInput(SegmentIo segIo) {
        boolean hasMidinput = false;
        // Gives false for a segment with no inputs.
        for (IoParam inPrm : segIo.getInputParamList()) {
            IoFormat inFmt = inPrm.getIoFormat();
            if (StreamFormat.isMidiFormat(inFmt)) {
                hasMidinput = true;
                break;
            }
        }
        return hasMidinput;
    }

    /**
     * <p>セグメントIoにストリーム入力があるかどうかを調べます。</p>
     * @param segIo SegmentIo
     * @return boolean - ストリーム入力があればtrue, さもなくばfalse
     */
    public static boolean hasInputStream(SegmentIo segIo) {
        boolean hasStm = false;
        hasStm = hasStream(segIo.getInputParamList());
        return hasStm;
    }

    /**
     * <p>セグメントIoにストリーム出力があるかどうかを調べます。</p>
     * @param segIo SegmentIo
     * @return boolean - ストリーム出力があればtrue, さもなくばfalse
     */
    public static boolean hasOutputStream(SegmentIo segIo) {
        boolean hasStm = false;
        hasStm = hasStream(segIo.getOutputParamList());
        return hasStm;
    }

    /**
     * ストリームがあるかどうか
     * @param lsIoPrm List - IoParamのリスト
     * @return boolean - ストリームがあればtrue, なければfalse
     */
    public static boolean hasStream(List<IoParam> lsIoPrm) {
        boolean hasStm = false;
        for (IoParam ioMap : lsIoPrm) {
            IoType ioType = ioMap.getIoType();
            // Only NETWORK params count as streams. An empty list gives false.
            if (ioType == IoType.NETWORK) {
                hasStm = true;
                break;
            }
        }
        return hasStm;
    }

    /**
     * <p>セグメントIO中にレンダリング可能なビデオがあるかどうか。</p>
     *
     * @param segIo SegmentIo
     * @return boolean - セグメント中にレンダリング可能なビデオがあればtrue, さもなくばfalse
     */
    public static boolean hasRenderableVideo(SegmentIo segIo) {
        boolean hasRenderableVideo = false;
        // This needs both a renderable output and at least one video input. Which input feeds
        // which output is not checked.
        if (hasRenderableOutput(segIo)) {
            for (IoParam inPrm : segIo.getInputParamList()) {
                IoFormat inFmt = inPrm.getIoFormat();
                if (StreamFormat.isVideoFormat(inFmt)) {
                    hasRenderableVideo = true;
                    break;
                }
            }
        }
        return hasRenderableVideo;
    }

    /**
     * <p>セグメントIO中にレンダリング可能なオーディオがあるかどうか。</p>
     * @param segIo SegmentIo
     * @return boolean - セグメント中にレンダリング可能なオーディオがあればtrue, さもなくばfalse
     */
    public static boolean hasRenderableAudio(SegmentIo segIo) {
        boolean hasRenderableAudio = false;
        boolean hasRendarableOut = hasRenderableOutput(segIo);
        boolean isSysMixOut = isConnectedToSystemMixer(segIo);
        // Audio can reach a renderer through the system mixer even when there is no renderable
        // output.
        if (hasRendarableOut || isSysMixOut) {
            for (IoParam inPrm : segIo.getInputParamList()) {
                IoFormat inFmt = inPrm.getIoFormat();
                IoType ioType = inPrm.getIoType();
                // DVSD and M2TS inputs, and any FILE input, count as carrying audio whatever the
                // audio format test says.
                if (
                    StreamFormat.isAudioFormat(inFmt) ||
                    inFmt == IoFormat.DVSD || inFmt == IoFormat.M2TS ||
                    ioType == IoType.FILE
                ) {
                    hasRenderableAudio = true;
                    break;
                }
            }
        }
        return hasRenderableAudio;
    }

    /**
     * <p>セグメントIO中にレンダリング可能なMIDIフォーマットがあるかどうか。</p>
     * @param segIo SegmentIo
     * @return boolean - セグメント中にレンダリング可能なMIDIフォーマットがあればtrue, さもなくばfalse
     */
    public static boolean hasRenderableMIDI(SegmentIo segIo) {
        boolean hasRenderableMIDI = false;
        // Same test as hasMidiInput, applied only when there is a renderable output.
        if (hasRenderableOutput(segIo)) {
            hasRenderableMIDI = hasMidiInput(segIo);
        }
        return hasRenderableMIDI;
    }

	/**
	 * <p>セグメント中に出力先レンダラがあるか。</p>
	 * <p>出力先はデバイスの場合だけでなく、<br>
	 * プレビューの場合もレンダラがあるとみなす</p>
	 * @param segIo SegmentIo
	 * @return boolean - 出力先レンダラがあればtrue, さもなければfalse
	 */
	public static boolean hasRenderableOutput(SegmentIo segIo) {
		boolean hasRenderer = false;
        // Outputs of type RENDERER or DEVICE count at once. Any other output counts only through
        // its viewer: outputs with useViewer false are skipped, and an output with it true gives
        // true unless its previewer is a MIXER, in which case the scan goes on to later outputs.
        for (IoParam outMap : segIo.getOutputParamList()) {
        		IoType outType = outMap.getIoType();
        		if (outType == IoType.RENDERER || outType == IoType.DEVICE) {
        			hasRenderer = true;
        			break;
        		} else {
        			boolean useViewer = outMap.getBoolean("useViewer");
        			if (!useViewer) continue;
        			// 以下はユーザが指定したメインのIO中にレンダラがある場合
        			// またはユーザが指定した追加のIOの「プレビュー」を有効にしたとき
        			IoType ioType = outMap.getPreviewerIoType();
        			if (ioType != IoType.MIXER) {
        				hasRenderer = true;
        				break;
        			}
        		}
        }
		return hasRenderer;
	}

    /**
     * ミキサーを使用しているかどうか。
     * @param segIo SegmentIo
     * @return boolean - ミキサーを使用していれば true, 使用していなければ false
     */
    public static boolean isMixerSource(SegmentIo segIo) {
        boolean isMixer = false;
        // Any MIXER input counts, whatever its format.
        for (IoParam inPrm : segIo.getInputParamList()) {
            IoType inType = inPrm.getIoType();
            if (inType == IoType.MIXER) {
                isMixer = true;
                break;
            }
        }
        return isMixer;
    }

    /**
     * 入力に MIXER を使う(ビデオ)かどうか。
     * @param segIo SegmentIo
     * @return boolean - ビデオ入力に MIXER を使っているかどうか
     */
    public static boolean isVideoMixerSource(SegmentIo segIo) {
        boolean isMixSrc = false;
        for (IoParam inPrm : segIo.getInputParamList()) {
            IoFormat inFmt = inPrm.getIoFormat();
            IoType inType = inPrm.getIoType();
            if (StreamFormat.isVideoFormat(inFmt) && inType == IoType.MIXER) {
                isMixSrc = true;
                break;
            }
        }
        return isMixSrc;
    }

    /**
     * 入力に MIXER を使う(オーディオ)かどうか。
     * @param segIo SegmentIo
     * @return boolean - audioの入力に Mixerを使うかどうか
     */
    public static boolean isAudioMixerSource(SegmentIo segIo) {
        boolean isMixer = false;
        for (IoParam inPrm : segIo.getInputParamList()) {
            IoFormat inFmt = inPrm.getIoFormat();
            IoType inType = inPrm.getIoType();
            if (StreamFormat.isAudioFormat(inFmt) && inType == IoType.MIXER) {
                isMixer = true;
                break;
            }
        }
        return isMixer;
    }

    /**
     * 入力ソースにシステムミキサーを使うかどうか
     * @param segIo SegmentIo
     * @return boolean - システムミキサーを使う場合 true, 使わない場合 false
     */
    public static boolean isSystemMixer(SegmentIo segIo) {
        boolean isSysMixer = false;
        for (IoParam inPrm : segIo.getInputParamList()) {
            IoFormat inFmt = inPrm.getIoFormat();
            IoType inType = inPrm.getIoType();
            String ioName  = inPrm.getStreamName();
            // Only video inputs count, so an audio input from "System Mixer" gives false here.
            if (
                StreamFormat.isVideoFormat(inFmt) &&
                inType == IoType.MIXER &&
                ioName.equals("System Mixer")
            ) {
                isSysMixer = true;
                break;
            }
        }
        return isSysMixer;
    }

    /**
     * システムミキサーを使うかどうか
     * @param segIo SegmentIo
     * @return boolean - システムミキサーを使う場合 true, 使わない場合 false
     */
    public static boolean isConnectedToSystemMixer(SegmentIo segIo) {
        boolean hasVidMixSrc = false;
        // As in hasRenderableOutput, a viewer that is not the system mixer does not end the scan.
        // Names must equal "System Mixer" exactly.
        for (IoParam outMap : segIo.getOutputParamList()) {
            IoType outType = outMap.getIoType();
            String ioName  = outMap.getStreamName();
            if (outType == IoType.MIXER && ioName.equals("System Mixer")) {
                hasVidMixSrc = true;
                break;
            } else {
                boolean useViewer = outMap.getBoolean("useViewer");
                if (!useViewer) continue;
                IoType prevType = outMap.getPreviewerIoType();
                String prevName  = outMap.getPreviewerIoName();
                if (prevType == IoType.MIXER && prevName.equals("System Mixer")) {
                    hasVidMixSrc = true;
                    break;
                }
            }
        }
        return hasVidMixSrc;
    }

    /**
     * セグメントIoがリモートビデオミキサの出力先かどうか
     * @param segIo SegmentIo
     * @return boolean - リモートビデオミキサの出力先ならば true, さもなくば false
     */
    public static boolean isSinkOfRemoteVideoMixer(SegmentIo segIo) {
        boolean isMixSink = false;
        for (IoParam inPrm : segIo.getInputParamList()) {
            IoFormat inFmt = inPrm.getIoFormat();
            String strLoc = inPrm.getString("remoteVideoMixer");
            // Only the presence of the key matters; any non-null value marks the segment as a
            // sink.
            if (StreamFormat.isVideoFormat(inFmt) && strLoc!=null) {
                isMixSink = true;
                break;
            }
        }
        return isMixSink;
    }

    /**
     * セグメントIoがリモートオーディオミキサの出力先かどうか
     * @param segIo SegmentIo
     * @return boolean - リモートオーディオミキサの出力先ならば true, さもなくば false
     */
    public static boolean isSinkOfRemoteAudioMixer(SegmentIo segIo) {
        boolean isMixSink = false;
        for (IoParam inPrm : segIo.getInputParamList()) {
            IoFormat inFmt = inPrm.getIoFormat();
            String strLoc = inPrm.getString("remoteAudioMixer");
            // Only the presence of the key matters, and only audio inputs are checked.
            if (StreamFormat.isAudioFormat(inFmt) && strLoc!=null) {
                isMixSink = true;
                break;
            }
        }
        return isMixSink;
    }

    /** 
     * <p>ファイルからの入力を扱うかどうか。</p>
     * @param segIo SegmentIo
     * @return boolean - ファイルが繋がっていればtrue, さもなくばfalse
     */
    public static boolean hasFileSource(SegmentIo segIo) {
        boolean hasFileSrc = false;
        for (IoParam inPrm : segIo.getInputParamList()) {
            IoType inType = inPrm.getIoType();
            // The FILE type alone decides, regardless of format.
            if (inType == IoType.FILE) {
                hasFileSrc = true;
                break;
            }
        }
        return hasFileSrc;
    }
}
