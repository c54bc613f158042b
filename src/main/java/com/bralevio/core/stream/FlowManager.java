/*
 * Tracks the stream flow around one stream performer: an array of upstream entries built from the
 * segment's input parameters, and a list of downstream entries each stamped with the time of its
 * last IO status report. Downstream entries are added or removed on attach and detach requests,
 * refreshed by status reports, and dropped when sending to their node fails or when reports stop
 * for longer than the send timeout. Dropping an entry removes it from every output's destinations,
 * marks it inactive, fires a FlowUpdateEvent and dispatches a flow update report. The downstream
 * list object is also the lock for every access to it.
 */
package com.bralevio.core.stream;

import com.bralevio.api.event.FlowUpdateEvent;
import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamException;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.Log;
import com.bralevio.protocol.IoStatus;
import com.bralevio.protocol.PerformerInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * ストリームパフォーマのフロー情報を管理するクラスです。
 */
public class FlowManager
{
//--------------------------------------------------------------------------------------------------------------------
// 定数
    
    private static final String FSTR_LOWREP_STOP = Messages.getString("FlowManager.0"); //$NON-NLS-1$
    private static final String FSTR_LOWSTM_REMOVE = Messages.getString("FlowManager.1"); //$NON-NLS-1$

//--------------------------------------------------------------------------------------------------------------------
// 属性
    
    private StreamPerformerImpl stmPfmr = null;
    private StreamMessageHandler stmMsgHn = null;
    private PerformerInfo[] upperInfArray = null;   // 上位フロー情報配列
    private List<LowerInfo> lsLowerInf = null;      // 下位フロー情報リスト
    /**
     * Compared strictly: an entry is dropped only when its silence exceeds this value, not when it
     * equals it.
     */
    private int timeToRemoveLowerFlow = 0;          // 下位からの取り外し判断となる受信時間ブランク（ms）

//--------------------------------------------------------------------------------------------------------------------
// コンストラクタ
    
    /**
     * ストリームパフォーマとストリームメッセージハンドラを受け取ります。
     * @param stmPfmr ストリームパフォーマ
     * @param stmMsgHn ストリームメッセージハンドラ
     */
    FlowManager(StreamPerformerImpl stmPfmr, StreamMessageHandler stmMsgHn)
    {
        /** ストリームパフォーマを保存します */
        this.stmPfmr = stmPfmr;
        /** ストリームメッセージハンドラを保存します */
        this.stmMsgHn = stmMsgHn;
            
        /* 下位フロー情報管理の用意 */
        lsLowerInf = new ArrayList<>();
        
        /* システムプロパティからのフロー監視設定 */
        SystemProperty sp = SystemProperty.getCurrentProperty();
        // The send timeout is taken as seconds and scaled to milliseconds, e.g. 2.5 becomes 2500;
        // the cast drops any fraction of a millisecond.
        timeToRemoveLowerFlow = (int)(sp.getStmSendTimeout() * 1000.0);
    }

//--------------------------------------------------------------------------------------------------------------------
// メソッド
 
    /**
     * 自パフォーマの入力（上位からの受信）ｎ本に対応する上位マッピング配列をストリームINマップリストより生成します。
     * 配列サイズｍは自パフォーマの入力が一意のときｍ＝１異なるときｍ＝２（最大）となります。
     * ２入力のストリームについては同一パフォーマから受信の場合にはｍ＝１で配列要素ｍ[0]に２ストリーム対応マッピングを格納します。
     * 2入力のストリームで入力がそれぞれ異なる場合にはｍ＝２が用意されｍ[0]、ｍ[1]にそれぞれのストリームをマッピングします。
     * @param segIo セグメントI/O
     */
    void resetUpperInfoArray(SegmentIo segIo)
    {
        List<IoParam> lsInPrm = segIo.getInputParamList();
        // Input counts other than 1 or 2, including 0, match neither branch and leave the previous
        // array in place.
        int numInputs = lsInPrm.size();
        
        if (numInputs == 1) {
            upperInfArray = new PerformerInfo[1];
            upperInfArray[0] = new PerformerInfo(newUpperId(lsInPrm.get(0)), stmPfmr.getObjectId(), segIo);
        
        } else if (numInputs == 2) {
            String src0 = lsInPrm.get(0).getString("sourcePerformerId");
            String src1 = lsInPrm.get(1).getString("sourcePerformerId");
            // Two inputs from the same source share one entry built from input 0, e.g. sources A
            // and A give one entry, A and B give two; src0 must be non-null for this comparison.
            if (src0.equals(src1)) {
                upperInfArray = new PerformerInfo[1];
                upperInfArray[0] = new PerformerInfo(newUpperId(lsInPrm.get(0)), stmPfmr.getObjectId(), segIo);
            } else {
                upperInfArray = new PerformerInfo[2];
                upperInfArray[0] = new PerformerInfo(newUpperId(lsInPrm.get(0)), stmPfmr.getObjectId(), segIo);
                upperInfArray[1] = new PerformerInfo(newUpperId(lsInPrm.get(1)), stmPfmr.getObjectId(), segIo);
            }

        }
    }
    
    /**
     * The upper id of an input carries the input's source node address, so that a report to it
     * reaches a node that is not connected yet.
     */
    private ObjectId newUpperId(IoParam inPrm)
    {
        ObjectId upperId = new ObjectId(inPrm.getString("sourcePerformerId"));
        upperId.setNodeAddress(inPrm.getString("sourceNodeAddress"));
        return upperId;
    }
    
    /**
     * 上位フロー情報をクリアします。
     */
    void clearUpperInfo()
    {
        // After this the upper count is 0 and getUpperInfoArray returns an empty array.
        upperInfArray = null;
    }
    
    /**
     * 上位パフォーマ数を返します。
     * @return 取り付けされている上位パフォーマ数（Int）
     */
    int getNumberOfUpperPerformers()
    {
        int numUppers = 0;
        if (upperInfArray != null) {
            numUppers = upperInfArray.length;
        }
        return numUppers;
    }
    
    /**
     * 上位フロー情報配列を返します。
     * @return 上位フロー情報配列
     */
    PerformerInfo[] getUpperInfoArray()
    {
        // When set, the field's own array is returned, so writes into it by a caller change this
        // manager's entries; null is reported as a new empty array.
        PerformerInfo[] infArray = upperInfArray;
        if (infArray == null) infArray = new PerformerInfo[0];
       return infArray;
    }
    
    /**
     * 下位フロー情報リストをクリアします。
     */
    void clearLowerInfo()
    {
        synchronized(lsLowerInf) {
            lsLowerInf.clear();
        }
    }
    
    /**
     * 下位パフォーマ数を返します。
     * @return 取り付けされている下位パフォーマ数（Int）
     */
    int getNumberOfLowerPerformers()
    {
        int size = 0;
        synchronized(lsLowerInf) {
            size = lsLowerInf.size();
        }
        return size;
    }
     
    /**
     * 下位フロー情報配列を返します。
     * @return 下位フロー情報配列
     */
    PerformerInfo[] getLowerInfoArray()
    {
        PerformerInfo[] infArray = null;
       // The array is filled under the list lock, so it reflects the list at one moment and later
       // attach or detach calls do not change it.
       synchronized(lsLowerInf) {
            int size = lsLowerInf.size();
            infArray = new PerformerInfo[size];
            for (int i = 0; i < size; i++) {
                LowerInfo lowFlowInf = lsLowerInf.get(i);
                infArray[i] = lowFlowInf.getLowerInfo();
            }
       }
        return infArray;
    }

    /**
     * 下位からのフロー着脱要求にしたがって、下位リストにフローを着脱します。
     * @param inf 下位からの着脱に伴うフロー情報
     * @return リストに再計算された登録済みのエントリ数
     */
    int updateLowerInfo(PerformerInfo inf)
    {
        int numLows = 0;
        // No duplicate check is made: an active report for a performer already listed adds a
        // second entry, while an inactive report removes only the first match.
        if (inf.isActive()) {
            numLows = addLowerInfo(inf);
        } else {
            numLows = removeLowererInfo(inf);
        }
        return numLows;
    }
    
    /**
     * 下位パフォーマからIO状態報告を受信した際に、該当フローの受信報告の受信時間を更新します。
     * @param ioStat IO状態オブジェクト
     */
    void updateLowerIoStatus(IoStatus ioStat)
    {
        synchronized(lsLowerInf) {
            String objId = ioStat.getPerformerIdAsString();
            // Every entry whose performer id text equals the reporter's is refreshed with the same
            // current time; an unknown id changes nothing.
            for (LowerInfo lowerInf : lsLowerInf) {
                PerformerInfo pfmrInf = lowerInf.getLowerInfo();
                ObjectId lowerId = pfmrInf.getPerformerId();
                String target = lowerId.getObjectIdAsString();
                if (objId.equals(target)) {
                    long curTime = System.currentTimeMillis();
                    lowerInf.setLatestTime(curTime);
                }
            }
        }
    }
    
    /**
     * 送信失敗したノードIDの下位を取り外します。
     * @param dstNodeId 送信失敗のノードID
     */
    void removeLowerFlowBySendFailure(UUID dstNodeId)
    {
        synchronized(lsLowerInf) {
            int size = lsLowerInf.size();
            // The list is copied first because removeLowerInFailure removes entries from it, which
            // a for-each over the list itself would not survive; the monitor is reentrant, so the
            // nested lock taken in removeLowererInfo succeeds.
            LowerInfo[] lowerInfArray = new LowerInfo[size];
            lsLowerInf.toArray(lowerInfArray);

            for (LowerInfo lowFlowInf : lowerInfArray) {
                PerformerInfo lowStmInf = lowFlowInf.getLowerInfo();
                ObjectId lowOa = lowStmInf.getPerformerId();
                UUID lowNodeId = lowOa.getNodeId();
                if (dstNodeId.equals(lowNodeId)) {
                    /* 送信失敗による取消 */
                    removeLowerInFailure(lowStmInf);
                }
            }
        }
    }

    /**
     * 下位から送付されてくるステータス報告の受信時刻と現在の時刻を比較して、タイムアウト
     * している下位フロー情報を取り外します。
     */
    void checkIrrelevantLowerFlow()
    {
        synchronized(lsLowerInf) {
            // One timestamp serves the whole pass, so every entry is measured against the same
            // moment.
            long curTime = System.currentTimeMillis();
            int size = lsLowerInf.size();
            LowerInfo[] lowerInfArray = new LowerInfo[size];
            lsLowerInf.toArray(lowerInfArray);

            for (LowerInfo lowFlowInf : lowerInfArray) {
                long latestTime = lowFlowInf.getLatestTime();
                long blankTime = curTime - latestTime;
                // For example with a limit of 2500 ms, a last report at 1000 and now at 3600 the
                // silence is 2600, so the entry is dropped; at exactly 2500 it stays.
                if (blankTime > timeToRemoveLowerFlow) {
                    /* タイムアウト超過の下位を取り外します */
                    PerformerInfo spInf = lowFlowInf.getLowerInfo();
                    removeLowerInfoByTimeout(spInf, blankTime);
                }
            }
        }
    }
    
//--------------------------------------------------------------------------------------------------------------------
// フロー着脱リストの管理
    
    private int addLowerInfo(PerformerInfo spInf)
    {
        int numLows = 0;
        synchronized(lsLowerInf) {
            LowerInfo lowerInf = new LowerInfo(spInf);
            lsLowerInf.add(lowerInf);
            // The returned size already includes the entry just added.
            numLows = lsLowerInf.size();
        }
        return numLows;
    }
    
    private int removeLowererInfo(PerformerInfo spInf)
    {
        int numLows = 0;
        
        ObjectId remOa = spInf.getPerformerId();
        
        synchronized(lsLowerInf) {
            Iterator<LowerInfo> itLowerInf = lsLowerInf.iterator();
            while (itLowerInf.hasNext()) {
                LowerInfo lowerInf = itLowerInf.next();
                PerformerInfo pfmrInf = lowerInf.getLowerInfo();
                ObjectId lowerOa = pfmrInf.getPerformerId();
                // Only the first entry with an equal ObjectId is removed; the size is read after
                // removal under the same lock.
                if (remOa.equals(lowerOa)) {
                    itLowerInf.remove();
                    break;
                }
            }
            
            numLows = lsLowerInf.size();
        }

        return numLows;
    }
    
    
    private void removeLowerInfoByTimeout(PerformerInfo lowerInf, long blankTime)
    {
        ObjectId lowerOa = lowerInf.getPerformerId();
        String strLower = lowerOa.getReadableForm();
        
        // Holding the Log class lock keeps the blank line and both warnings together; the silence
        // is shown in whole seconds, e.g. 2600 ms prints as 2.
        synchronized(Log.class) {
            Log.message();
            Log.warning(FSTR_LOWREP_STOP, strLower, blankTime / 1000);
            Log.warning(FSTR_LOWSTM_REMOVE, strLower);
        }

        removeLowerInFailure(lowerInf);
    }
    
    private void removeLowerInFailure(PerformerInfo lowStmInf)
    {
        // The destination is removed from the outputs before the list entry, and the entry is
        // marked inactive before the event and report are built, so both listeners and the report
        // see an inactive flow.
        removeDest(lowStmInf);
        removeLowererInfo(lowStmInf);
        
        lowStmInf.setInactive();     // Inactiveにする
        FlowUpdateEvent ev = new FlowUpdateEvent(stmPfmr, lowStmInf);
        stmPfmr.fireStreamEvent(ev);
        stmMsgHn.dispatchFlowUpdateReport(lowStmInf);
    }
    
    /**
     * 取り外す下位のフローを各出力ストリームの送信先から取り外します。
     * コントローラに直接通知してフローを取り外します。
     * @param lowStmInf 下位フロー情報
     */
    private void removeDest(PerformerInfo lowStmInf)
    {
        ObjectId lowOa = lowStmInf.getPerformerId();
        UUID dstNodeId = lowOa.getNodeId();
        String strNodeId = dstNodeId.toString();
        List<IoParam> lsLowInMap = lowStmInf.getInputParamList();
        String mcastAddr = getMulticastAddress(lsLowInMap);

        if (mcastAddr == null) mcastAddr = "0.0.0.0"; //$NON-NLS-1$
        
        SegmentIo thisSegIo = stmPfmr.getSegmentIo();
        List<IoParam> lsOutPrm = thisSegIo.getOutputParamList(); 
        for (IoParam outMap : lsOutPrm) {
            String ioName = outMap.getStreamName();
            // A failure on one output is logged and the loop goes on, so the remaining outputs
            // still drop this destination.
            try {
                PerformerControllerImpl controller = (PerformerControllerImpl)stmPfmr.getPerformerController();
                controller.removeDestination(ioName, mcastAddr, strNodeId);
            } catch (StreamException ex) {
                Log.warning(ex);
            }
        }
    }

    private String getMulticastAddress(List<IoParam> lsLowInMap)
    {
       String mcAddr = null;
       // The first input with a non-null address wins; an empty list gives null.
       for (IoParam lowInMap : lsLowInMap) {
           mcAddr = lowInMap.getString("multicastIpAddress");
           if (mcAddr != null) break;
       }
       return mcAddr;
    }
    
}
