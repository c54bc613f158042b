/*
 * Routes packets for one stream performer through a tree of performers, using the performer
 * (stmPfmr) and its controller (pfmrCtlr) given to the constructor. Commands, shrink requests and
 * mixer update reports travel down to lower performers, while flow updates, I/O status and
 * exception reports travel up to upper performers, and each handler also fires a local stream
 * event. Stream addresses are exchanged in three steps: dispatchStreamAddressToAll sends this
 * node's network input address to each source performer. pktHn_AddDestination registers that
 * address and answers with the source address, which pktHn_SourceInformation then records. Only
 * pktHn_PerformerCommand is synchronized.
 */
package com.bralevio.core.stream;

import com.bralevio.api.event.FlowUpdateEvent;
import com.bralevio.api.event.IoStatusEvent;
import com.bralevio.api.event.MixerUpdateEvent;
import com.bralevio.api.event.StreamExceptionEvent;
import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.IoType;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamException;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.system.CommPacket;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.Log;
import com.bralevio.core.message.ConnectionManager;
import com.bralevio.protocol.IoStatus;
import com.bralevio.protocol.MixerCommand;
import com.bralevio.protocol.MixerUpdateReport;
import com.bralevio.protocol.PerformerCommand;
import com.bralevio.protocol.PerformerInfo;
import com.bralevio.protocol.StreamAddress;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.UUID;

/**
 * ストリームパフォーマ用のメッセージハンドラクラス。<br>
 */
public class StreamMessageHandler {

    /**
     * Localized format strings are loaded once, when the class loads. The exception report format
     * takes three values (command, performer id, exception message), and each CANT_GET format
     * takes the I/O name.
     */
    private static final String STR_UNKNOWN_STREAM_COMMAND = Messages.getString("StreamMessageHandler.0");
    private static final String STR_COMMAND_EXCEPTION_REPORT = Messages.getString("StreamMessageHandler.1");
    private static final String STR_CANT_GET_OUTPUT_PARAM_MAP = Messages.getString("StreamMessageHandler.2");
    private static final String STR_CANT_GET_SRC_PORT = Messages.getString("StreamMessageHandler.3");
    private static final String STR_CANT_GET_DST_ADDR = Messages.getString("StreamMessageHandler.4");
    private static final String STR_CANT_GET_DST_PORT = Messages.getString("StreamMessageHandler.5");

    /** 中継パフォーマ追加のメッセージ */
    private static final String STR_ADD_RELAY = Messages.getString("StreamMessageHandler.6");
    /**  中継パフォーマ削除のメッセージ */
    private static final String STR_REMOVE_RELAY = Messages.getString("StreamMessageHandler.7");
    /* 上位パフォーマ */
    private static final String STR_UPPER_NODE = Messages.getString("StreamMessageHandler.8");
    /* 下位パフォーマ */
    private static final String STR_LOWER_NODE = Messages.getString("StreamMessageHandler.9");

    /** ストリームパフォーマオブジェクト。 */
    private StreamPerformerImpl stmPfmr = null;

    /** 親パフォーマコントローラ。 */
    private PerformerControllerImpl pfmrCtlr = null;

    /**
     * コンストラクタ。
     *
     * @param stmPfmr ストリームパフォーマオブジェクト
     * @param pfmrCtlr パフォーマコントローラオブジェクト
     */
    public StreamMessageHandler(StreamPerformerImpl stmPfmr, PerformerControllerImpl pfmrCtlr) {
        // Both references are stored without checks. Almost every method dereferences stmPfmr, and
        // the mixer command and address handlers also use pfmrCtlr, so a null here fails only when
        // one of them is first used.
        this.stmPfmr = stmPfmr;
        this.pfmrCtlr = pfmrCtlr;
    }

    /**
     * ストリームコマンドを下位パフォーマに転送する。<br>
     *
     * @param stmCmd ストリームコマンド
     */
    void dispatchPerformerCommandToAll(String stmCmd) {

        // Sends one packet per lower performer, so an empty array sends nothing. The command text
        // is not checked here; the receiver's switch in pktHn_PerformerCommand decides what it
        // means.
        PerformerInfo[] spInfArray = stmPfmr.getLowerInfoArray();
        for (PerformerInfo spInf : spInfArray) {
            ObjectId dstId = spInf.getPerformerId();
            dispatchPerformerCommand(dstId, stmCmd);
        }
    }

    /**
     * ストリームコマンドを転送する。<br>
     *
     * @param dstId 転送先オブジェクト
     * @param stmCmd ストリームコマンド
     */
    void dispatchPerformerCommand(ObjectId dstId, String stmCmd) {

        /* 送信パケットを作成 */
        CommPacket outPkt = new CommPacket("Performer-Command", dstId);
        // The payload carries only the command, with no target id. That is enough for OPEN, START,
        // STOP, CLOSE and DELETE, but not for SHRINK, which uses dispatchShrinkCommand.
        PerformerCommand payload = new PerformerCommand(stmCmd);
        outPkt.setPayload(payload);

        /* パケットを転送 */
        stmPfmr.dispatchPacket(outPkt);
    }

    /**
     * シュリンクコマンドを下位パフォーマに転送する。<br>
     *
     * @param tgtId ターゲットパフォーマID
     */
    void dispatchShrinkCommand(ObjectId tgtId) {
        // Each lower performer gets its own SHRINK packet carrying the target id as a string. On
        // arrival, pktHn_PerformerCommand passes it to pfmrCmd_Shrink.
        PerformerInfo[] spInfArray = stmPfmr.getLowerInfoArray();
        for (PerformerInfo spInf : spInfArray) {
            ObjectId dstId = spInf.getPerformerId();
            CommPacket outPkt = new CommPacket("Performer-Command", dstId);
            PerformerCommand payload = new PerformerCommand("SHRINK", tgtId.getObjectIdAsString());
            outPkt.setPayload(payload);
            stmPfmr.dispatchPacket(outPkt);
        }
    }

    /**
     * パフォーマコマンド受信パケットハンドラ。<br>
     *
     * @param inPkt 受信した通信パケット
     */
    synchronized void pktHn_PerformerCommand(CommPacket inPkt) {

        // Declared outside the try so the catch block can put the command into the report. It
        // stays null if reading the payload fails, and the report then shows null.
        String command = null;

        try {

            PerformerCommand payload = inPkt.getPayload(PerformerCommand.class);
            command = payload.getCommand();

            // Switching on a null String throws NullPointerException. The catch treats that like
            // any other non-stream exception: it is reported and logged, and the performer is not
            // deleted.
            switch (command) {

            case "OPEN":
                stmPfmr.open();
                break;

            case "START":
                stmPfmr.start();
                break;

            case "STOP":
                stmPfmr.stop();
                break;

            case "CLOSE":
                stmPfmr.close();
                break;

            case "SHRINK":
                pfmrCmd_Shrink(payload);
                break;

            case "DELETE":
                pfmrCmd_Delete();
                break;

            // An unknown command is only logged. No exception report goes upstream, and the
            // performer keeps running.
            default:
                Log.error(STR_UNKNOWN_STREAM_COMMAND, command);
                break;
            }

        } catch (Exception ex) {

            /* エラー報告を作成 */
            String report = String.format(STR_COMMAND_EXCEPTION_REPORT, command, stmPfmr.getObjectIdAsString(), ex.getMessage());

            /* エラー報告イベントを発行 */
            StreamExceptionEvent ev = new StreamExceptionEvent(stmPfmr.getObjectIdAsString(), new StreamException(report));
            // The steps run in a fixed order: the local event fires first, then the report goes to
            // every upper performer, and only then may the performer be deleted. This way the
            // upper info array is read before delete runs.
            stmPfmr.fireStreamEvent(ev);

            /* エラー報告を上位に転送 */
            dispatchCommandExceptionReport(report);

            // A StreamException removes the whole performer. Any other exception is just logged,
            // and the performer stays in whatever state the failed command left it.
            if (ex instanceof StreamException) {

                /* 例外がストリーム例外なら、ストリームを消去する */
                stmPfmr.delete();

            } else {

                Log.error(ex);
            }
        }
    }

    /**
     * フロー更新報告転送処理。<br>
     * 上位のパフォーマに、保持しているフロー更新報告を転送する。<br>
     *
     * @param isActive 有効フラグ。
     *
     */
    void dispatchFlowUpdateReport(boolean isActive) {

        // A performer without upper performers, such as the tree's root, sends no flow report.
        if (!stmPfmr.hasUpperPerformer()) {
            return;
        }

        /* レコードの内容を上位に報告 */
        PerformerInfo[] infArray = stmPfmr.getUpperInfoArray();
        for (PerformerInfo inf : infArray) {

            // With isActive false, each upper record is marked inactive before it is sent, which
            // changes the record that getUpperInfoArray returned. With true, the records are sent
            // in their current state.
            if (!isActive) {
                inf.setInactive();
            }

            // Each record is sent to its own upper performer, with the record itself as the
            // payload.
            CommPacket outPkt = new CommPacket("Flow-Update-Report", inf.getUpperPerformerId());
            outPkt.setPayload(inf);
            stmPfmr.dispatchPacket(outPkt);
        }
    }

    /**
     * フロー更新報告転送処理。<br>
     * 指定されたパフォーマ情報を上位のパフォーマに転送する。<br>
     *
     * @param pfmrInf パフォーマ情報。
     *
     */
    void dispatchFlowUpdateReport(PerformerInfo pfmrInf) {

        // Unlike the boolean overload, this one forwards the same given record to every upper
        // performer without changing it. pktHn_FlowUpdateReport uses it to pass a lower
        // performer's report up the tree.
        if (!stmPfmr.hasUpperPerformer()) {
            return;
        }

        /* レコードの内容を上位に報告 */
        PerformerInfo[] array = stmPfmr.getUpperInfoArray();
        for (PerformerInfo inf : array) {

            CommPacket outPkt = new CommPacket("Flow-Update-Report", inf.getUpperPerformerId());
            outPkt.setPayload(pfmrInf);
            stmPfmr.dispatchPacket(outPkt);
        }
    }

    /**
     * 入出力状態報告転送処理。<br>
     * パフォーマの入出力状態情報を上位に転送する。<br>
     *
     * @param ioStat I/O状態オブジェクト
     *
     */
    void dispatchIoStatusReport(IoStatus ioStat) {

        // Unlike pktHn_IoStatusReport, this sends the status to at most one upper performer.
        PerformerInfo[] pfmrInfArray = stmPfmr.getUpperInfoArray();

        if (pfmrInfArray.length == 0) {
            return;
        }

        /* 転送先の上位ObjectIdを取得 */
        ObjectId upperId = null;

        // One upper performer receives the status directly. With two, the stream name picks one.
        // With three or more, neither branch runs, upperId stays null, and nothing is sent.
        if (pfmrInfArray.length == 1) {

            /* 上位が１つの場合 */
            upperId = pfmrInfArray[0].getUpperPerformerId();

        } else if (pfmrInfArray.length == 2) {

            /* 上位が２つの場合 */
            upperId = selectUpperObjectId(ioStat, pfmrInfArray);
        }

        // upperId is also null when two upper performers exist but neither lists the status's
        // stream name.
        if (upperId != null) {

            CommPacket outPkt = new CommPacket("Io-Status-Report", upperId);
            outPkt.setPayload(ioStat);
            stmPfmr.dispatchPacket(outPkt);
        }
    }

    /**
     * フロー更新報告受信パケットハンドラ。<br>
     * パフォーマ情報を受信し、対応する下位パフォーマ情報を更新する。<br>
     * その後、フロー更新報告を上位に転送する。<br>
     *
     * @param inPkt 受信した通信パケット
     */
    void pktHn_FlowUpdateReport(CommPacket inPkt) {

        // Ids are compared in their string form, so matching depends on getObjectIdAsString
        // returning the same text for the same performer.
        String thisObjId = stmPfmr.getObjectIdAsString();

        /* 下位のフロー有効／停止を更新 */
        PerformerInfo pfmrInf = inPkt.getPayload(PerformerInfo.class);
        ObjectId upperId = pfmrInf.getUpperPerformerId();
        String upperObjId = upperId.getObjectIdAsString();

        // -1 marks a report not addressed to this performer. Because it is never 0, the
        // self-deletion check at the end of the method cannot fire for such reports.
        int numLows = -1;

        // A report addressed to some other upper performer is still logged, fired as an event and
        // forwarded upward. It just does not change this performer's lower info.
        if (thisObjId.equals(upperObjId)) {

            /* 対象パフォーマ宛の受信データ */
            numLows = stmPfmr.updateLowerInfo(pfmrInf);
        }

        /* フロー更新を記録 */
        logFlowUpdate(pfmrInf);

        /* フロー更新報告イベントを発行 */
        FlowUpdateEvent ev = new FlowUpdateEvent(stmPfmr, pfmrInf);
        stmPfmr.fireStreamEvent(ev);

        /* フロー更新報告転送 */
        dispatchFlowUpdateReport(pfmrInf);

        // Runs only after the report has been forwarded. For example, when the last lower
        // performer reports inactive, updateLowerInfo returns 0 and a relay performer deletes
        // itself, while an end performer stays.
        if (numLows == 0 && stmPfmr.isRelayPerformer()) {

            /* これ以上下位にパフォーマがない場合、中継段パフォーマなら自分を消す */
            stmPfmr.delete();
        }
    }

    /**
     * 入出力状態報告受信パケットハンドラ。<br>
     * 上位に転送する。<br>
     *
     * @param inPkt 受信した通信パケット
     */
    void pktHn_IoStatusReport(CommPacket inPkt) {

        /* 自ノードで生成したイベントは無視する */
        IoStatus ioStat = inPkt.getPayload(IoStatus.class);
        // A non-null lookup means the status belongs to a performer registered in this process.
        // Such a status fires no event here, but it is still forwarded and stored below.
        String objId = ioStat.getPerformerIdAsString();
        StreamPerformer pfmr = StreamPerformer.getStreamPerformerById(objId);

        if (pfmr == null) {
            /* イベント発行 */
            IoStatusEvent ev = new IoStatusEvent(stmPfmr.getObjectIdAsString(), ioStat);
            stmPfmr.fireStreamEvent(ev);
        }

        /* 上位に転送 */
        if (stmPfmr.hasUpperPerformer()) {
            // Unlike dispatchIoStatusReport, a received status goes to every upper performer, not
            // to one selected by stream name.
            PerformerInfo[] infArray = stmPfmr.getUpperInfoArray();
            for (PerformerInfo inf : infArray) {
                CommPacket outPkt = new CommPacket("Io-Status-Report", inf.getUpperPerformerId());
                outPkt.setPayload(ioStat);
                stmPfmr.dispatchPacket(outPkt);
            }
        }

        /* 下位の入出力状態を更新 */
        stmPfmr.updateLowerIoStatus(ioStat);
    }

    /**
     * エラー報告転送パケットハンドラ。<br>
     * 上位にエラー情報を転送する。<br>
     *
     * @param inPkt 受信パケット。
     */
    void pktHn_ExceptionReport(CommPacket inPkt) {

        // The report text is taken from the packet's exception report field, which
        // dispatchCommandExceptionReport fills in. The event names the packet's source performer,
        // not this one.
        String report = inPkt.getExceptionReport();
        StreamException ex = new StreamException(report);

        /* エラー報告イベントを発行 */
        String pfmrId = inPkt.getSourceObjectId().getObjectIdAsString();
        StreamExceptionEvent ev = new StreamExceptionEvent(pfmrId, ex);
        stmPfmr.fireStreamEvent(ev);

        /* エラー報告を上位に転送 */
        dispatchCommandExceptionReport(report);
    }

    /**
     * ミキサーアップデート報告転送プロセス。<br>
     *
     * @param report ミキサー更新報告。
     *
     * @return 下位パフォーマの数。
     */
    int dispatchMixerUpdateReport(MixerUpdateReport report) {

        // The returned count always equals the length of the lower info array.
        // pktHn_MixerUpdateReport uses 0 to detect a leaf.
        int numLowers = 0;

        PerformerInfo[] pfmrInfArray = stmPfmr.getLowerInfoArray();
        for (PerformerInfo pfmrIn : pfmrInfArray) {

            ObjectId dstId = pfmrIn.getPerformerId();
            CommPacket outPkt = new CommPacket("Mixer-Update-Report", dstId);
            outPkt.setPayload(report);
            stmPfmr.dispatchPacket(outPkt);

            numLowers++;
        }

        return numLowers;
    }

    /**
     * ミキサーアップデート報告受信パケットハンドラ。<br>
     * ミキサーアップデート報告受信を受信すると、下位のパフォーマに転送する。<br>
     * 下位パフォーマがない場合は、ミキサーアップデートイベントを発行する。
     *
     * @param inPkt 受信パケット。
     */
    void pktHn_MixerUpdateReport(CommPacket inPkt) {

        MixerUpdateReport report = inPkt.getPayload(MixerUpdateReport.class);

        int numLowers = dispatchMixerUpdateReport(report);

        // Only a performer with no lower performers fires the event. A report sent from the top
        // therefore reaches applications at the ends of the tree, not at each relay.
        if (numLowers == 0) {

            /* ミキサーアップデートイベント発行 */
            MixerUpdateEvent ev = new MixerUpdateEvent(stmPfmr.getObjectIdAsString(), report);
            stmPfmr.fireStreamEvent(ev);
        }
    }

    /**
     * ミキサーコマンド転送プロセス。<br>
     * ミキサーコマンドを、対象ミキサーに転送する。<br>
     *
     * @param mixCmd ミキサーコマンド。
     */
    void dispatchMixerCommand(MixerCommand mixCmd) {

        // The destination is the target mixer's id, not a lower or upper performer, so this packet
        // does not follow the performer tree.
        ObjectId dstObjId = new ObjectId(mixCmd.getTargetMixerId());
        CommPacket outPkt = new CommPacket("Mixer-Command", dstObjId);

        /* 中継ノードを指定 */
        ConnectionManager conMgr = ConnectionManager.getInstance();
        UUID rlyNodeId = conMgr.getRelayNodeId();

        // A relay node is set only when the connection manager has one and the target is on a
        // different node. A target on the relay node itself is addressed directly.
        if (rlyNodeId != null && !rlyNodeId.equals(dstObjId.getNodeId())) {
            outPkt.setRelayNodeId(rlyNodeId);
        }

        outPkt.setPayload(mixCmd);
        stmPfmr.dispatchPacket(outPkt);
    }

    /**
     * ミキサーコマンド受信パケットハンドラ。
     * ミキサーコマンドを実行する。
     *
     * @param inPkt 受信パケット。
     */
    void pktHn_MixerCommand(CommPacket inPkt) {

        MixerCommand mixCmd = inPkt.getPayload(MixerCommand.class);
        // The command runs through the controller, and no reply packet is sent to the sender.
        pfmrCtlr.execRemoteMixerCommand(mixCmd);
    }

    /**
     * アドレス情報転送処理。<br>
     * 上位に自ノードの入力アドレス情報を転送する。<br>
     *
     * @param msgType 転送メッセージタイプ。
     *
     * @throws StreamException アドレス取得異常。
     */
    void dispatchStreamAddressToAll(String msgType) throws StreamException {

        /* 自パフォーマの入力アドレス情報を転送 */
        SegmentIo segIo = stmPfmr.getSegmentIo();
        // Only NETWORK inputs take part, and other input types are skipped. A StreamException from
        // any input stops the loop, so later inputs in the list are not sent.
        for (IoParam inPrm : segIo.getInputParamList()) {

            IoType inType = inPrm.getIoType();
            if (inType == IoType.NETWORK) {

                dispatchStreamAddress(msgType, inPrm);
            }
        }
    }

    /**
     * アドレス追加通知処理。<br>
     * 上位から転送されたアドレス追加通知を処理する。<br>
     * このアドレスは、パフォーマの送信先として登録される。<br>
     *
     * @param inPkt 受信パケット。
     *
     * @throws StreamException アドレス取得異常。
     */
    void pktHn_AddDestination(CommPacket inPkt) throws StreamException {

        StreamAddress payload = inPkt.getPayload(StreamAddress.class);

        String ioName = payload.getStreamName();
        String dstNodeId = payload.getNodeId();
        String dstPort = payload.getPortNumber();
        String dstAddr = payload.getNodeAddress();

        // A unicast address is replaced by the latest address the connection manager knows for
        // that node. A multicast address is kept as it is.
        dstAddr = getValidAddress(dstAddr, dstNodeId);

        /* パフォーマコントローラに、転送先アドレスを追加 */
        pfmrCtlr.addDestination(ioName, dstAddr, dstPort, dstNodeId);

        /* ソースのアドレス情報を転送 */
        SegmentIo segIo = stmPfmr.getSegmentIo();
        IoParam outMap = getOutMapByIoName(segIo, ioName);

        // By this point the destination has already been added to the controller, and throwing
        // here does not remove it.
        if (outMap == null) {
            throw new StreamException(String.format(STR_CANT_GET_OUTPUT_PARAM_MAP, ioName));
        }

        String srcNodeId = outMap.getString("sourceNodeId");

        String srcAddr = outMap.getString("sourceNodeAddress");

        // The port lookup uses the normalized address, the same one passed to addDestination just
        // above.
        String srcPort = pfmrCtlr.getSourcePort(ioName, dstAddr, dstNodeId);
        if (srcPort == null) {
            throw new StreamException(String.format(STR_CANT_GET_SRC_PORT, ioName));
        }

        // 受信側パッシブ接続？
        String prot = outMap.getString("transportProtocol");
        boolean isRcvCon = outMap.getBoolean("isPassiveMode");

        // For example, TCP in passive mode returns without replying, because the destination
        // connects to this side. UDP, or TCP in active mode, goes on to send the source address.
        if (prot.equals("TCP") && isRcvCon) {
            /* 送信先から接続受け付けるので、転送しない */
            return;
        }

        /* 上りストリーム先に、アドレス情報を転送 */
        if (srcAddr != null) {

            // The reply goes back to the performer that sent the destination packet, as an
            // Address-Information message.
            ObjectId dstId = inPkt.getSourceObjectId();

            StreamAddress addrInf = new StreamAddress();
            addrInf.setStreamName(ioName);
            addrInf.setNodeId(srcNodeId);
            addrInf.setPortNumber(srcPort);
            addrInf.setNodeAddress(srcAddr);

            CommPacket outPkt = new CommPacket("Address-Information", dstId);
            outPkt.setPayload(addrInf);

            stmPfmr.dispatchPacket(outPkt);
        }
    }

    /**
     * ソースアドレス情報通知処理。<br>
     * ソースアドレス情報を処理する。<br>
     * このアドレスは、パフォーマのソースとして登録される。<br>
     *
     * @param inPkt 受信パケット。
     *
     * @throws StreamException アドレス取得異常。
     */
    void pktHn_SourceInformation(CommPacket inPkt) throws StreamException {

        // This is the counterpart of the reply sent by pktHn_AddDestination. The address is
        // normalized the same way before the controller stores it as the source.
        StreamAddress payload = inPkt.getPayload(StreamAddress.class);

        String ioName = payload.getStreamName();
        String srcNodeId = payload.getNodeId();
        String srcPort = payload.getPortNumber();
        String srcAddr = payload.getNodeAddress();

        srcAddr = getValidAddress(srcAddr, srcNodeId);

        /* パフォーマコントローラに、ソースアドレスを設定 */
        pfmrCtlr.setSourceAddrInfo(ioName, srcAddr, srcPort, srcNodeId);
    }

    /**
     * アドレス削除通知処理。<br>
     * 上位から転送されたアドレス削除依頼を処理する。<br>
     * パフォーマの送信先から、指定アドレスを削除する。<br>
     *
     * @param inPkt 受信パケット。
     *
     * @throws StreamException アドレス取得異常。
     */
    void pktHn_RemoveDestination(CommPacket inPkt) throws StreamException {

        // The port is not read, because removal is keyed by I/O name, address and node id only.
        StreamAddress payload = inPkt.getPayload(StreamAddress.class);

        String ioName = payload.getStreamName();
        String dstNodeId = payload.getNodeId();
        String dstAddr = payload.getNodeAddress();

        dstAddr = getValidAddress(dstAddr, dstNodeId);

        /* パフォーマコントローラから、転送先アドレス指定を削除 */
        pfmrCtlr.removeDestination(ioName, dstAddr, dstNodeId);
    }

    /* ================================================ PRIVATE METHOD ============================================= */

    /**
     * パフォーマコマンド「Shrink」の処理。<br>
     * 指定されたパフォーマをシュリンクする。<br>
     */
    private void pfmrCmd_Shrink(PerformerCommand payload) throws StreamException {

        // The target id arrives as a string in the command and is rebuilt into an ObjectId. The
        // shrink itself runs in this performer, and its StreamException reaches the catch block in
        // pktHn_PerformerCommand.
        ObjectId delOa = new ObjectId(payload.getTargetPerformerIdAsString());
        stmPfmr.shrink(delOa);
    }

    /**
     * パフォーマコマンド「Delete」の処理。<br>
     * 上位情報をクリアして、自身を削除する。<br>
     */
    private void pfmrCmd_Delete() {

        // Upper info is cleared first, so the performer has no upper performers by the time delete
        // runs.
        stmPfmr.clearUpperInfo();
        stmPfmr.delete();
    }

    /**
     * フロー更新を記録（デバッグ用）<br>
     *
     * @param spInf パフォーマインフォ
     *
     */
    private void logFlowUpdate(PerformerInfo spInf) {

        // Returns at once unless system debug logging is on, so none of the id formatting below
        // runs in normal operation.
        SystemProperty sp = SystemProperty.getCurrentProperty();
        if (!sp.isSysLogDebug()) {
            return;
        }

        ObjectId objId = stmPfmr.getObjectId();
        String here = objId.getReadableForm();

        ObjectId upperId = spInf.getUpperPerformerId();
        String upper = upperId.getReadableForm();

        ObjectId lowerOa = spInf.getPerformerId();
        String lower = lowerOa.getReadableForm();

        Log.message();

        /* 有効パフォーマに、中継を追加 */
        if (spInf.isActive()) {
            // An active record logs the add-relay message and an inactive one logs the
            // remove-relay message. Both log the upper and lower performers in readable form.
            Log.debug(STR_ADD_RELAY, here);
            Log.debug(STR_UPPER_NODE + upper);
            Log.debug(STR_LOWER_NODE + lower);

        } else {
            Log.debug(STR_REMOVE_RELAY, here);
            Log.debug(STR_UPPER_NODE + upper);
            Log.debug(STR_LOWER_NODE + lower);
        }
    }

    /**
     * 入出力状態から、転送先を選択する。<br>
     *
     * @param ioStat I/O状態
     * @param pfmrInfArray パフォーマ情報配列
     *
     * @return 上位パフォーマのObjectId
     */
    private ObjectId selectUpperObjectId(IoStatus ioStat, PerformerInfo[] pfmrInfArray) {

        // Both branches match by this stream name. Receiver status is looked up among inputs and
        // sender status among outputs.
        String ioName = ioStat.getStreamName();

        ObjectId upperId = null;

        // The first record in array order that yields an id wins, and null comes back when no
        // record lists the name.
        if (ioStat.isReceiver()) {
            /* 受信側の情報の場合 */

            for (PerformerInfo inf : pfmrInfArray) {

                upperId = getUpperIdByInputStreamName(inf, ioName);
                if (upperId != null) {
                    break;
                }
            }

        } else {
            /* 送信側の情報の場合 */

            for (PerformerInfo inf : pfmrInfArray) {

                upperId = getUpperIdByOutputStreamName(inf, ioName);
                if (upperId != null) {
                    break;
                }
            }
        }

        return upperId;
    }

    /**
     * I/O状態の入力ストリーム名から、上位パフォーマＯＩＤを選択する。<br>
     *
     * @param inf パフォーマインフォ
     * @param ioName I/O名
     *
     * @return 上位パフォーマのObjectId
     *
     */
    private ObjectId getUpperIdByInputStreamName(PerformerInfo inf, String ioName) {
        // Traces a received stream back to its sender: the first input with exactly this name
        // gives its source performer id. null means this record has no such input.
        ObjectId upperId = null;
        List<IoParam> lsInPrm = inf.getInputParamList();
        for (IoParam inPrm : lsInPrm) {

            String target = inPrm.getStreamName();
            if (target.equals(ioName)) {
                /* 逆にたどって送信元を取得 */
                upperId = new ObjectId(inPrm.getSourceObjectIdAsString());
                break;
            }
        }
        return upperId;
    }

    /**
     * I/O状態の出力ストリーム名から、上位パフォーマＯＩＤを選択する。<br>
     *
     * @param inf パフォーマインフォ
     * @param ioName I/O名
     *
     * @return 上位パフォーマのObjectId
     *
     */
    private ObjectId getUpperIdByOutputStreamName(PerformerInfo inf, String ioName) {
        // Outputs carry no source id, so a sender-side status is traced back through an input
        // instead.
        ObjectId upperId = null;
        List<IoParam> lsOutPrm = inf.getOutputParamList();
        int outSize = lsOutPrm.size();
        for (int index = 0; index < outSize; index++) {

            IoParam outParam = lsOutPrm.get(index);
            String target = outParam.getStreamName();
            if (target.equals(ioName)) {

                /* 出力I/Oと同じ位置の入力I/Oから送信元を取得する */
                List<IoParam> lsInPrm = inf.getInputParamList();
                int inSize = lsInPrm.size();
                int i = index;

                // Inputs and outputs are paired by position. For example, with three outputs and
                // one input, a match on the third output (index 2) is past the input list, so the
                // first input supplies the source.
                if (index >= inSize) {
                    /* 対応する入力がない場合は先頭の入力を使う */
                    i = 0;
                }

                IoParam inPrm = lsInPrm.get(i);
                upperId = new ObjectId(inPrm.getSourceObjectIdAsString());
                break;
            }
        }

        return upperId;
    }

    /**
     * コマンドエラー報告転送処理。<br>
     * 上位のパフォーマに、コマンド実行時のエラー報告を転送する。<br>
     *
     * @param report Exception情報テキスト（メッセージ）
     *
     */
    private void dispatchCommandExceptionReport(String report) {

        // A performer without upper performers drops the report, so the report climbs the tree
        // until it reaches the root.
        if (!stmPfmr.hasUpperPerformer()) {
            return;
        }

        PerformerInfo[] infArray = stmPfmr.getUpperInfoArray();
        for (PerformerInfo inf : infArray) {

            // The text goes in the packet's exception report field rather than the payload;
            // pktHn_ExceptionReport reads it back with getExceptionReport.
            CommPacket outPkt = new CommPacket("Exception-Report", inf.getUpperPerformerId());
            outPkt.setExceptionReport(report);
            stmPfmr.dispatchPacket(outPkt);
        }
    }

    /**
     * ストリームのアドレス情報を転送する。<br>
     *
     * @param msgType 転送メッセージタイプ
     * @param inPrm IOパラメータ情報
     *
     * @throws StreamException IO情報取得異常。
     */
    private void dispatchStreamAddress(String msgType, IoParam inPrm) throws StreamException {

        String ioName = inPrm.getStreamName();

        /* 他のパフォーマが既に受信している場合は、処理しない */
        boolean isReceiving = isReceiving(ioName);
        // If another local performer already has an input with this name, no second address
        // request is sent for that stream.
        if (isReceiving) {
            return;
        }

        /* 転送先の送信アドレスを取得して、アドレス情報を転送する */
        String dstAddr = inPrm.getString("destinationNodeAddress");

        // A multicast address, when present, replaces the destination node address, so the source
        // sends to the group instead.
        String mcAddr = inPrm.getString("multicastIpAddress");
        if (mcAddr != null) {
            dstAddr = mcAddr;
        }

        // This is thrown only when neither a multicast address nor a destination node address is
        // set.
        if (dstAddr == null) {
            throw new StreamException(String.format(STR_CANT_GET_DST_ADDR, ioName));
        }

        /* コントローラから送信先ポート番号を取得 */
        String dstPort = pfmrCtlr.getDestPort(ioName);

        if (dstPort == null) {
            throw new StreamException(String.format(STR_CANT_GET_DST_PORT, ioName));
        }

        SystemProperty sp = SystemProperty.getCurrentProperty();
        // The receiving node is identified by this node's own id, taken from the current system
        // properties.
        String dstNodeId = sp.getNodeId().toString();

        StreamAddress addrInf = new StreamAddress();
        addrInf.setStreamName(ioName);
        addrInf.setNodeId(dstNodeId);
        addrInf.setPortNumber(dstPort);
        addrInf.setNodeAddress(dstAddr);

        /* 直接接続されている転送先パフォーマのObjectId（自身の入力側を指す） */
        String strUpperOa = inPrm.getString("sourcePerformerId");
        // The packet goes to the performer that feeds this input, with its node address attached.
        // The caller chooses the message type.
        ObjectId upperId = new ObjectId(strUpperOa);
        String strIpAddr = inPrm.getString("sourceNodeAddress");
        upperId.setNodeAddress(strIpAddr);

        CommPacket outPkt = new CommPacket(msgType, upperId);
        outPkt.setPayload(addrInf);

        stmPfmr.dispatchPacket(outPkt);
    }

    /**
     * 他のストリームパフォーマが指定ストリームを受信しているかチェックする。<br>
     *
     * @param ioName IO名
     */
    private boolean isReceiving(String ioName) {

        // Scans every registered stream performer and skips this one by reference identity.
        boolean isReceiving = false;

        for (StreamPerformer otherMFStm : StreamPerformer.getStreamPerformerList()) {

            /* 自身はチェック対象外 */
            if (otherMFStm == stmPfmr) {
                continue;
            }

            SegmentIo segIo = otherMFStm.getSegmentIo();

            // The match is by exact stream name among the other performer's inputs.
            if (getIOMapByIoName(segIo.getInputParamList(), ioName) != null) {
                // The first match ends the scan, since one receiver is enough.
                isReceiving = true;
                break;
            }
        }

        return isReceiving;
    }

    /**
     * アドレスがユニキャストアドレスの場合は、ノードアドレスから最新のアドレスを取得する。<br>
     *
     * マルチキャストの場合は、修正しない。
     * ユニキャストの場合、接続管理が保持するノード情報にある最新のノードアドレス
     * を取得する。<br>
     *
     * @param strAddr 対象アドレス。
     * @param strNodeId 対象ノードID。
     */
    private String getValidAddress(String strAddr, String strNodeId) {

        /* とりあえず対象アドレスを返り値の初期値とする */
        String validAddr = strAddr;

        /* とりあえずチェック */
        InetAddress ia = null;

        try {
            // Resolving a name may involve a lookup; the result is used only to test for
            // multicast.
            ia = InetAddress.getByName(validAddr);

        } catch (UnknownHostException ex) {
            // An address that cannot be resolved is logged and returned unchanged, without any
            // node lookup.
            Log.error(validAddr, ex);
            return validAddr;
        }

        // Multicast group addresses are not tied to one node, so they are returned as they are.
        if (ia.isMulticastAddress()) {
            /* マルチキャストの場合、修正しない */
            return validAddr;
        }

        /* ユニキャストの場合、ノード情報から、最新のアドレスを取得 */
        UUID nodeId = UUID.fromString(strNodeId);
        // The unicast path needs strNodeId to be UUID text, because UUID.fromString above throws
        // IllegalArgumentException otherwise.
        ConnectionManager conMgr = ConnectionManager.getInstance();
        String nodeAddr = conMgr.getNodeAddress(nodeId);

        // When the connection manager has no address for the node, the address from the packet is
        // kept.
        if (nodeAddr != null) {

            validAddr = nodeAddr;
        }

        return validAddr;
    }

    /**
     * 指定されたIO名の出力パラメータマップを取得する。
     *
     * @param segIo SegmentIOオブジェクト。
     * @param ioName IO名。
     *
     * @return 出力IOマップ。
     */
    private IoParam getOutMapByIoName(SegmentIo segIo, String ioName) {

        // Only outputs are searched. A name that exists only among inputs gives null, which
        // pktHn_AddDestination turns into a StreamException.
        IoParam outMap = null;

        /* ストリーム出力マップでチェック */
        outMap = getIOMapByIoName(segIo.getOutputParamList(), ioName);

        return outMap;
    }

    /**
     * 指定されたIO名のIOマップを取得する。
     *
     * @param lsIOMap SegmentIOマップリスト。
     * @param ioName IO名。
     *
     * @return IOマップ。
     */
    private IoParam getIOMapByIoName(List<IoParam> lsIOMap, String ioName) {

        IoParam ioMap = null;

        // Returns the first entry whose stream name equals ioName exactly (case-sensitive), or
        // null when none does or the list is empty.
        for (IoParam tgtLoc : lsIOMap) {

            if (ioName.equals(tgtLoc.getStreamName())) {

                ioMap = tgtLoc;
                break;
            }
        }
        return ioMap;
    }
}
