/*
 * Sets processing flags on a segment's IO parameter maps from how its inputs and outputs are made
 * up: a timestamp reset flag on all inputs, a re-encode flag on each output that needs it, and the
 * source performer id on network outputs. The three public methods are independent of each other.
 * Flags are only ever set to true here, never cleared, so a true value set earlier survives.
 */
package com.bralevio.core.stream;

import com.bralevio.api.stream.AudioFormat;
import com.bralevio.api.stream.IoFormat;
import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.IoType;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamFormat;
import com.bralevio.api.stream.VideoFormat;
import com.bralevio.api.system.ObjectId;

import java.util.ArrayList;
import java.util.List;

/**
 * セグメントのIO（パラメータリスト）に、入出力の構成に基づく処理フラグを
 * 設定します。
 */
public class IoInitializer
{
    
    /**
     * タイムスタンプの再設定が必要か否かを判断し、必要な場合は全入力の"doSetTimeStamp"にセットします。
     * @param segIo セグメントI/O
     */
    public static void setTimeStampFlag(SegmentIo segIo)
    {
        boolean doSetTimeStamp = false;
        List<IoParam> lsInPrm = segIo.getInputParamList();
        int numInputs = lsInPrm.size();
        List<IoParam> lstOutMap = segIo.getOutputParamList();
        
        // The first output meeting any of the three conditions ends the scan, since one match is
        // enough to flag every input.
        for (IoParam outMap : lstOutMap) {
            IoType outType = outMap.getIoType();
            IoFormat outFmt = outMap.getIoFormat();
            if (outType == IoType.FILE) {
                doSetTimeStamp = true;  // ファイルに出力する場合
                break;
            } else if (outType == IoType.DEVICE && outFmt == IoFormat.DVSD) {
                doSetTimeStamp = true;  // DVSD形式でデバイスに出力する場合
                break;
            } else if (numInputs > 1 && outFmt == IoFormat.DVSD) {
                doSetTimeStamp = true;  // 複数ソースのストリームをDVSD出力する場合
                break;
            }
        }
        
        // When no output matches, the inputs are left untouched rather than set to false.
        if (!doSetTimeStamp) return;
        
        /* 全ての入力ストリームにタイムスタンプ再設定を指示する */
        for (IoParam inPrm : lsInPrm) {
            inPrm.setBoolean("doSetTimeStamp", true);
        }
    }

    /**
     * 出力のための再エンコードの要否を判断し、"isReEncoded"にセットします。
     * @param segIo セグメントI/O
     */
    public static void setReEncodeFlag(SegmentIo segIo)
    {
        /** 指定されたエフェクタを使用するストリームについては再エンコード必須とします */
        List<IoParam> lstOutMap = segIo.getOutputParamList();
        // First pass: an output is marked when an effector is named for its own kind, a video
        // effector on a video format or an audio effector on an audio format.
        for (IoParam outMap : lstOutMap) {
            IoFormat outFmt = outMap.getIoFormat();
            String strVidEff = outMap.getString("videoEffector");
            String strAudEff = outMap.getString("audioEffector");
            if ((StreamFormat.isVideoFormat(outFmt) && strVidEff != null)
                    || (StreamFormat.isAudioFormat(outFmt) && strAudEff != null)) {
                outMap.setBoolean("isReEncoded", true);
            }
        }
        
        List<StreamFormat> lsInVidFmt = new ArrayList<>();
        List<StreamFormat> lsInAudFmt = new ArrayList<>();
        List<IoParam> lsInPrm = segIo.getInputParamList();
        splitStreamFormat(lsInPrm, lsInVidFmt, lsInAudFmt);

        // Second pass decides by format and only ever sets true, so an output marked in the first
        // pass stays marked even when the formats match.
        for (IoParam outMap : lstOutMap) {
            boolean isRequired = false;
            IoFormat outFmt = outMap.getIoFormat();
            StreamFormat stmOutFmt = outMap.getStreamFormat();
            if (outFmt == IoFormat.DVSD) {
                // DVSD is judged from the inputs' IoFormat over all inputs, not from the video and
                // audio lists built above.
                isRequired = isRequiredDVSDEncoder(segIo. getInputParamList());
            } else if (stmOutFmt instanceof VideoFormat) {
                isRequired = isRequiredEncoder(lsInVidFmt, stmOutFmt);
            } else if (stmOutFmt instanceof AudioFormat) {
                isRequired = isRequiredEncoder(lsInAudFmt, stmOutFmt);
            }
            
            if (isRequired) {
                outMap.setBoolean("isReEncoded", isRequired);
            }
        }
    }
    
    /**
     * ネットワーク出力に送信元パフォーマIDをセットします。
     * @param srcId 送信元パフォーマ（自身）のオブジェクトID
     * @param segIo セグメントI/O
     */
    public static void setSourceObjectId(ObjectId srcId, SegmentIo segIo)
    {
        List<IoParam> lstOutMap = segIo.getOutputParamList();
        for (IoParam outMap : lstOutMap) {
            IoType outType = outMap.getIoType();
            if (outType != IoType.NETWORK) continue;

            // Only network outputs get the id; file and device outputs are skipped.
            outMap.setString("sourcePerformerId", srcId.toString());
        }
    }

    private static void splitStreamFormat(List<IoParam> lstInMap, List<StreamFormat> lsInVidFmt, List<StreamFormat> lsInAudFmt)
    {
        for (IoParam inPrm : lstInMap) {
            StreamFormat inFmt = inPrm.getStreamFormat();
            // Inputs whose stream format is neither video nor audio go into neither list and so
            // never count toward re-encoding.
            if (inFmt instanceof VideoFormat) {
                lsInVidFmt.add(inFmt);
            } else if (inFmt instanceof AudioFormat) {
                lsInAudFmt.add(inFmt);
            }
        }
    }
    
    private static boolean isRequiredDVSDEncoder(List<IoParam> lsInPrm)
    {
        boolean isNecessary = false;
        int numInMap = lsInPrm.size();

        // With no inputs at all the result stays false.
        if (numInMap == 1) {
            IoParam inPrm = lsInPrm.get(0);
            IoFormat inIOFmt = inPrm.getIoFormat();
            if (inIOFmt != IoFormat.DVSD) isNecessary = true;
        } else if (numInMap > 1) {
            // 複数入力の場合は常に再エンコードする
            isNecessary = true;
        }
        
        return isNecessary;
    }
    
    private static boolean isRequiredEncoder(List<StreamFormat> lsInStmFmt, StreamFormat outStmFmt)
    {
        boolean isRequired = false;
        int numFmts = lsInStmFmt.size();
        
        // For example no matching input gives false, two video inputs give true, and one input
        // gives true only when its format does not match the output.
        if (numFmts <= 0) {
            /* 該当する入力がない */
            isRequired = false;
            
        } else if (numFmts > 1) {
            /* 入力が複数の場合は再エンコードする */
            isRequired = true;
            
        } else /* == 1 */ {
            /* 入力が１本のとき */
            StreamFormat inStmFmt = lsInStmFmt.get(0);
            if (inStmFmt.isMatched(outStmFmt)) {
                /* 入出力のフォーマットが一致する */
                isRequired = false;
            } else {
                /*
                 * 入力と出力で異なる事
                 */
                isRequired = true;
            }
        }
        
        return isRequired;
    }
    
}
