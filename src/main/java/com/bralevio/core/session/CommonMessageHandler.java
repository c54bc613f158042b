/*
 * Builds the packets and stream segments that a session participant sends, routing them through
 * the relay server when needed. The constructor records the local node ID and resolves the relay
 * server's node ID. For a member whose portal and relay addresses differ, it first closes the
 * portal connection. newPacketViaRelayServer compares a destination's node with these two IDs to
 * decide whether to set a relay hop. newRelaySegmentIo builds a segment that re-serves a source
 * segment's streams from a relay node. setupStreamPerformer sends a segment's input and output
 * descriptions in a setup request and waits for the resulting performer info.
 */
package com.bralevio.core.session;

import com.bralevio.api.session.SessionException;
import com.bralevio.api.session.SessionOwner;
import com.bralevio.api.stream.AudioFormat;
import com.bralevio.api.stream.ConnectionMode;
import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.ProtocolType;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamFormat;
import com.bralevio.api.stream.VideoFormat;
import com.bralevio.api.system.AuthenticationData;
import com.bralevio.api.system.CommObject;
import com.bralevio.api.system.CommPacket;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.system.SystemException;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.core.message.ConnectionManager;
import com.bralevio.core.message.MessageConnection;
import com.bralevio.protocol.PerformerInfo;
import com.bralevio.protocol.PerformerIo;
import com.bralevio.protocol.SessionProperty;
import com.bralevio.protocol.StreamInfo;

import java.util.List;
import java.util.UUID;

/**
 * メッセージハンドラの共通機能を提供するクラスです。
 */
public class CommonMessageHandler
{
    /**
     * Both strings are looked up once, at class initialization, and used only as messages for the
     * exceptions thrown by setupStreamPerformer.
     */
    private static final String STR_FAILED_TO_SET_UP_STM = Messages.getString("CommonMessageHandler.0"); //$NON-NLS-1$
    private static final String STR_ERR_IN_SETTING_UP_STM = Messages.getString("CommonMessageHandler.1"); //$NON-NLS-1$

    /**
     * comObj sends the performer setup request, and its type (SessionOwner or not) decides whether
     * the portal connection is kept.
     */
    private CommObject comObj = null;
    private SessionProperty sesProp = null;

    /**
     * Both node IDs are fixed by the constructor and are what newPacketViaRelayServer compares
     * each destination node against.
     */
    private UUID localNodeId = null;
    private UUID svrNodeId = null;

    /**
     * 共通メッセージハンドラを生成します。
     * @param comObj
     * @param sesProp
     * @throws SystemException
     */
    public CommonMessageHandler(CommObject comObj, SessionProperty sesProp) throws SystemException
    {
        this.comObj = comObj;
        this.sesProp = sesProp;

        // The local node ID comes from the process-wide current SystemProperty.
        SystemProperty sysProp = SystemProperty.getCurrentProperty();
        localNodeId = sysProp.getNodeId();

        // For a member, resolving the relay server ID may first close the portal connection, so
        // building this handler has that network side effect.
        svrNodeId = setupConnectionToServer(this.sesProp);
    }

    /**
     * 共通メッセージハンドラのリソースを破棄します。
     */
    public void delete()
    {
        // Releasing the handler only resets the shared latest authentication data; no connection
        // is closed here.
        AuthenticationData.resetLatestData();
    }

    /**
     * リレーサーバへ転送されるパケットを生成します。
     * @param msgType
     * @param dstId
     * @param payload
     * @return
     */
    public CommPacket newPacketViaRelayServer(String msgType, String dstId, Object payload)
    {
        // The destination string is parsed into an ObjectId, whose node ID decides the routing
        // below.
        ObjectId dstObjId = new ObjectId(dstId);

        CommPacket outPkt = new CommPacket(msgType, dstObjId);
        UUID dstNodeId = dstObjId.getNodeId();

        // A relay hop is set only when the destination is on neither this node nor the relay
        // server. For example, with local node A and server S, a destination on B gets relay S,
        // while a destination on A or on S is left unrouted.
        boolean isDstLocal = dstNodeId.equals(localNodeId);
        if(!isDstLocal && !svrNodeId.equals(dstNodeId)) {
            outPkt.setRelayNodeId(svrNodeId);
        }

        // A null payload leaves the packet with no payload rather than setting null.
        if(payload != null) {
            outPkt.setPayload(payload);
        }

        return outPkt;
    }

    /**
     * 送信 (シンク) ストリームを連結するための受信 (ソース) ストリームをデプロイするセグメントを作成します。
     * @param srcSegIo
     * @param rlyNodeId
     * @return
     */
    public SegmentIo newRelaySegmentIo(SegmentIo srcSegIo, UUID rlyNodeId)
    {
        // Each output of the source segment becomes an incoming stream of the relay segment, so
        // the relay takes over what the source produces.
        List<IoParam> lsSrcLoc = srcSegIo.getOutputParamList();

        SegmentIo rlySegIo = new SegmentIo();

        StreamFormat vidFmt = null;
        StreamFormat audFmt = null;

        // If several outputs carry video (or audio), the format of the last one seen wins; formats
        // of neither kind are ignored, and a kind absent from all outputs stays null when passed
        // to configureOutgoingStream.
        for(IoParam srcOutParam : lsSrcLoc) {
            rlySegIo.addIncomingStream(srcOutParam);

            StreamFormat stmFmt = srcOutParam.getStreamFormat();
            if(stmFmt instanceof VideoFormat) {
                vidFmt = stmFmt;
            } else if(stmFmt instanceof AudioFormat) {
                audFmt = stmFmt;
            }
        }

        // The relay segment's outgoing transport is always TCP in passive mode, whatever the
        // source used.
        ProtocolType type = ProtocolType.TCP;
        ConnectionMode mode = ConnectionMode.PASSIVE;

        rlySegIo.configureOutgoingStream(vidFmt, audFmt);
        rlySegIo.setTransportProtocol(type, mode);

        ConnectionManager conMgr = ConnectionManager.getInstance();
        // The relay node's address is looked up by its node ID, so this node must already know
        // that address.
        String rlyAddr = conMgr.getNodeAddress(rlyNodeId);

        // Input parameters now name the relay as destination, so source streams are sent to it.
        List<IoParam> lsInPrm = rlySegIo.getInputParamList();
        for(IoParam inPrm : lsInPrm) {
            inPrm.setString("destinationNodeId", rlyNodeId.toString()); //$NON-NLS-1$
            inPrm.setString("destinationNodeAddress", rlyAddr); //$NON-NLS-1$
        }

        // Output parameters name the same relay as source, so receivers take the stream from the
        // relay node.
        List<IoParam> lsOutPrm = rlySegIo.getOutputParamList();
        for(IoParam outMap : lsOutPrm) {
            outMap.setString("sourceNodeId", rlyNodeId.toString()); //$NON-NLS-1$
            outMap.setString("sourceNodeAddress", rlyAddr); //$NON-NLS-1$
        }

        // The source description is copied onto every stream of the new segment.
        String desc = srcSegIo.getDescription();
        rlySegIo.copyDescriptionToAll(desc);

        return rlySegIo;
    }

    /**
     * ストリームパフォーマーを生成します。
     * @param dstId
     * @param rlySegIo
     * @return
     * @throws SystemException
     */
    public synchronized PerformerInfo setupStreamPerformer(ObjectId dstId, SegmentIo rlySegIo)
            throws SystemException
    {
        // The method is synchronized, so setups through one handler run one at a time.
        PerformerInfo result = null;

        List<IoParam> lsInPrm = rlySegIo.getInputParamList();

        StreamInfo input = new StreamInfo();
        // Both the input and output lists are applied with applyOutputParamList into separate
        // StreamInfo objects that form the request payload.
        input.applyOutputParamList(lsInPrm);

        List<IoParam> lsOutPrm = rlySegIo.getOutputParamList();

        StreamInfo output = new StreamInfo();
        output.applyOutputParamList(lsOutPrm);

        PerformerIo payload = new PerformerIo(input, output);

        // The request goes through newPacketViaRelayServer, so a destination on a third node is
        // reached through the relay server.
        CommPacket request = newPacketViaRelayServer("Performer-Setup-Request", dstId.getObjectIdAsString(), payload); //$NON-NLS-1$

        try {
            CommPacket response = comObj.dispatchRequest(request, "Performer-Setup-Response"); //$NON-NLS-1$
            result = response.getPayload(PerformerInfo.class);

            // A missing payload raises a SessionException, which the catch below wraps like any
            // other error, so callers only ever see SystemException.
            if(result == null) {
                throw new SessionException(STR_FAILED_TO_SET_UP_STM);
            }

        } catch(Exception ex) {
            throw new SystemException(STR_ERR_IN_SETTING_UP_STM, ex);
        }

        return result;
    }

    /**
     * ポータルサーバとの通信路を必要に応じて切断し、リレーサーバのノードIDを取得します。
     * @param sesProp
     * @return
     * @throws SystemException
     */
    private UUID setupConnectionToServer(SessionProperty sesProp) throws SystemException
    {
        // These two addresses decide whether the portal connection is dropped before the relay ID
        // is resolved.
        String portalAddr = sesProp.getPortalServerAddress();
        String svrAddr = sesProp.getRelayServerAddress();

        // A member keeps the portal connection only when the portal and relay share an address, so
        // it can be reused for the relay. The owner on the relay keeps the connection that its
        // portal holds to it.
        if(!portalAddr.equals(svrAddr) && !(comObj instanceof SessionOwner)) {
            closeConnection(portalAddr);
        }

        ConnectionManager conMgr = ConnectionManager.getInstance();
        // The relay server's node ID is resolved from its address and becomes svrNodeId.
        UUID svrId = conMgr.resolveNodeId(svrAddr);

        return svrId;
    }

    /**
     * サーバとの通信路を切断します。
     * @param svrAddr
     */
    private void closeConnection(String svrAddr)
    {
        // If no message connection exists for the address, nothing is closed.
        ConnectionManager conMgr = ConnectionManager.getInstance();
        MessageConnection msgCon = conMgr.getMessageConnection(svrAddr);
        if(msgCon != null) {
            conMgr.closeMessageConnection(msgCon);
        }
    }

}
