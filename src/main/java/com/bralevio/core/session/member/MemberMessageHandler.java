/*
 * Carries out a session member's part of the session protocol. Requests to the owner (join, leave,
 * add or remove performer) are built directly and sent with dispatchRequest, which waits for a
 * named response. A relay point request goes to the source member and a performer setup request
 * goes to the mixer node's Manager; both go through the common handler so they can get a relay
 * hop. One-way messages such as text, bell, mixer control, inactive report and keep-alive go out
 * with dispatchPacket. The pktHn_ methods take incoming packets, update the member's state, and
 * then fire a session event.
 */
package com.bralevio.core.session.member;

import com.bralevio.api.event.InterMemberMessageEvent;
import com.bralevio.api.event.MemberUpdateReportEvent;
import com.bralevio.api.event.PerformerUpdateReportEvent;
import com.bralevio.api.event.RingBellEvent;
import com.bralevio.api.session.MemberProperty;
import com.bralevio.api.session.RelayPointInfo;
import com.bralevio.api.session.SessionException;
import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.system.CommPacket;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.system.PacketIoException;
import com.bralevio.api.system.RemoteException;
import com.bralevio.api.system.SystemException;
import com.bralevio.core.session.CommonMessageHandler;
import com.bralevio.protocol.InterMemberMessage;
import com.bralevio.protocol.JoinMemberResponse;
import com.bralevio.protocol.JoiningMemberInfo;
import com.bralevio.protocol.MemberSetupInfo;
import com.bralevio.protocol.MemberUpdateReport;
import com.bralevio.protocol.PerformerInfo;
import com.bralevio.protocol.PerformerUpdateReport;
import com.bralevio.protocol.RelayPointSetupInfo;
import com.bralevio.protocol.ResponseResult;
import com.bralevio.protocol.SessionProperty;
import com.bralevio.protocol.SourcePerformerInfo;
import com.bralevio.protocol.StreamInfo;

import java.awt.Toolkit;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

/**
 * セッションメンバーのメッセージを処理するクラスです。
 */
class MemberMessageHandler
{
    /**
     * These strings come from this package's Messages bundle; a missing key yields the key wrapped
     * in exclamation marks.
     */
    private static final String STR_FAILED_TO_JOIN = Messages.getString("MemberMessageHandler.1"); //$NON-NLS-1$
    private static final String STR_ERR_IN_JOINING = Messages.getString("MemberMessageHandler.2"); //$NON-NLS-1$
    private static final String STR_REJ_TO_LEAVE_SES = Messages.getString("MemberMessageHandler.3"); //$NON-NLS-1$
    private static final String STR_FAILED_TO_LEAVE = Messages.getString("MemberMessageHandler.4"); //$NON-NLS-1$
    private static final String STR_ERR_IN_LEAVING = Messages.getString("MemberMessageHandler.5"); //$NON-NLS-1$
    private static final String STR_REJ_TO_ADD_STM = Messages.getString("MemberMessageHandler.6"); //$NON-NLS-1$
    private static final String STR_ERR_IN_ADDING_STM = Messages.getString("MemberMessageHandler.7"); //$NON-NLS-1$
    private static final String STR_REJ_TO_REMOVE_STM = Messages.getString("MemberMessageHandler.8"); //$NON-NLS-1$
    private static final String STR_ERR_IN_REMOVING_STM = Messages.getString("MemberMessageHandler.9"); //$NON-NLS-1$
    private static final String STR_REJ_TO_SET_UP_RELAY = Messages.getString("MemberMessageHandler.10"); //$NON-NLS-1$
    private static final String STR_ERR_IN_SETTING_UP_RELAY  = Messages.getString("MemberMessageHandler.11"); //$NON-NLS-1$

    private static final String STR_OWNER_CLOSED_SESSION = Messages.getString("MemberMessageHandler.17"); //$NON-NLS-1$

    /**
     * The member both holds session state and acts as the communication object that sends every
     * packet.
     */
    private SessionMemberImpl member = null;

    private MemberProperty memProp = null;

    /**
     * memId is the sender ID placed in inter-member payloads; ownId is the destination of every
     * request and report sent to the owner.
     */
    private ObjectId memId = null;
    private ObjectId ownId = null;

    private CommonMessageHandler cmnMsgHn = null;

    /**
     * セッションメンバーのメッセージを処理するクラスを生成します。
     * @param member
     * @throws SystemException
     */
    MemberMessageHandler(SessionMemberImpl member) throws SystemException
    {
        this.member = member;
        memProp = this.member.getMemberProperty();

        SessionProperty sesProp = memProp.getSessionProperty();
        // The owner's ID is parsed from the session property's string form.
        ownId = new ObjectId(sesProp.getOwnerIdAsString());

        MemberSetupInfo inf = memProp.getMemberSetupInfo();
        memId = new ObjectId(inf.getMemberIdAsString());

        // Building the common handler may close the portal connection and resolves the relay
        // server ID, so it can throw SystemException out of this constructor.
        cmnMsgHn = new CommonMessageHandler(member, sesProp);
    }

    /**
     * セッションメンバーに割り当てたリソースを解放します。
     */
    void delete()
    {
        // Release only resets authentication data through the common handler.
        cmnMsgHn.delete();
    }

    /**
     * 共通メッセージハンドラを取得します。
     * @return
     */
    CommonMessageHandler getCommonMessageHandler()
    {
        return cmnMsgHn;
    }

    /**
     * セッションに参加します。
     * @return
     * @throws SessionException
     */
    JoinMemberResponse joinSession() throws SessionException
    {
        try {
            MemberSetupInfo payload = memProp.getMemberSetupInfo();
            // The join request goes straight to the owner without a relay hop being set.
            CommPacket request = new CommPacket("Join-Member-Request", ownId); //$NON-NLS-1$
            request.setPayload(payload);

            CommPacket response = member.dispatchRequest(request, "Join-Member-Response"); //$NON-NLS-1$
            // The response payload is returned unchecked; the caller judges acceptance from the
            // JoinMemberResponse.
            JoinMemberResponse result = response.getPayload(JoinMemberResponse.class);

            return result;

        } catch(SystemException ex) {
            // Communication failures map to the failure message, while timeouts and interrupts
            // below map to the error message.
            throw new SessionException(STR_FAILED_TO_JOIN, ex);

        } catch(TimeoutException | InterruptedException ex) {
            throw new SessionException(STR_ERR_IN_JOINING, ex);
        }
    }

    /**
     * セッションから離脱します。
     */
    void leaveSession()
    {
        // Leaving never throws; every failure is reported to listeners as a session exception
        // event instead.
        try {
            MemberSetupInfo setupInf = memProp.getMemberSetupInfo();
            // The leave payload carries only this member's ID, with its second field left null.
            JoiningMemberInfo payload = new JoiningMemberInfo(setupInf.getMemberIdAsString(), null);

            CommPacket request = new CommPacket("Leave-Member-Request", ownId); //$NON-NLS-1$
            request.setPayload(payload);

            CommPacket inPkt = member.dispatchRequest(request, "Leave-Member-Response"); //$NON-NLS-1$

            ResponseResult result = inPkt.getPayload(ResponseResult.class);
            // A rejection is thrown here only to be caught below and turned into the failure
            // event.
            if(result.isFailure()) {
                throw new SessionException(STR_REJ_TO_LEAVE_SES);
            }

        } catch(SessionException | RemoteException | PacketIoException ex) {
            member.fireSessionExceptionEvent(STR_FAILED_TO_LEAVE, ex);

        } catch(TimeoutException | InterruptedException ex) {
            // A timeout or interrupt while waiting for the leave response is reported with the
            // error message rather than the failure message.
            member.fireSessionExceptionEvent(STR_ERR_IN_LEAVING, ex);
        }
    }

    /**
     * コンテンツストリーム (ソースストリーム) を追加します。
     * @param srcPfmrInf
     * @throws SessionException
     */
    void addSourcePerformer(SourcePerformerInfo srcPfmrInf) throws SessionException
    {
        // Any exception, including the rejection thrown inside, is wrapped in a new
        // SessionException with the error message, so a rejection appears as its cause.
        try {
            CommPacket request = new CommPacket("Add-Performer-Request", ownId); //$NON-NLS-1$
            request.setPayload(srcPfmrInf);

            CommPacket response = member.dispatchRequest(request, "Add-Performer-Response"); //$NON-NLS-1$

            ResponseResult result = response.getPayload(ResponseResult.class);
            if(result.isFailure()) {
                throw new SessionException(STR_REJ_TO_ADD_STM);
            }

        } catch(Exception ex) {
            throw new SessionException(STR_ERR_IN_ADDING_STM, ex);
        }
    }

    /**
     * コンテンツストリーム (ソースストリーム) を削除します。
     * @param srcPfmrInf
     * @throws SessionException
     */
    void removeSourcePerformer(SourcePerformerInfo srcPfmrInf) throws SessionException
    {
        try {
            // Only the performer ID is sent for removal; the other fields are null.
            SourcePerformerInfo payload = new SourcePerformerInfo(null, srcPfmrInf.getPerformerIdAsString(), null);

            CommPacket request = new CommPacket("Remove-Performer-Request", ownId); //$NON-NLS-1$
            request.setPayload(payload);

            // The removal result is judged the same way as an addition: a failure flag in the
            // ResponseResult becomes a rejection.
            CommPacket inPkt = member.dispatchRequest(request, "Remove-Performer-Response"); //$NON-NLS-1$

            ResponseResult result = inPkt.getPayload(ResponseResult.class);
            if(result.isFailure()) {
                throw new SessionException(STR_REJ_TO_REMOVE_STM);
            }

        } catch(Exception ex) {
            throw new SessionException(STR_ERR_IN_REMOVING_STM, ex);
        }
    }

    /**
     * リレーポイントを設定します。
     * @param setupInf
     * @return
     * @throws SystemException
     * @throws SessionException
     */
    StreamInfo setupRelayPoint(RelayPointSetupInfo setupInf) throws SystemException, SessionException
    {
        try {
            String dstId = setupInf.getSourceMemberIdAsString();

            // The relay point request is addressed to the source member, so it may be routed
            // through the relay server.
            CommPacket outPkt = cmnMsgHn.newPacketViaRelayServer("Relay-Point-Setup-Request", dstId, setupInf); //$NON-NLS-1$
            CommPacket response = member.dispatchRequest(outPkt, "Relay-Point-Setup-Response"); //$NON-NLS-1$

            StreamInfo result = response.getPayload(StreamInfo.class);
            // A null StreamInfo counts as a rejection. SystemException propagates unwrapped, and
            // only timeouts and interrupts are wrapped.
            if(result == null) {
                throw new SessionException(STR_REJ_TO_SET_UP_RELAY);
            }

            return result;

        } catch(TimeoutException | InterruptedException ex) {
            throw new SessionException(STR_ERR_IN_SETTING_UP_RELAY, ex);
        }

    }

    /**
     * ミキサーへ入力するインポートパフォーマーを設定します。
     * @param rlyParam
     * @param dstId
     * @param mixSegIo
     * @param rlyPntInf
     * @throws SystemException
     */
    void setupImportPerformer(IoParam rlyParam, ObjectId dstId, SegmentIo mixSegIo, RelayPointInfo rlyPntInf)
            throws SystemException
    {
        // 混合ストリーム・セグメント・オブジェクト・インスタンスの生成
        SegmentIo segIo = new SegmentIo();

        // リレーポイントのストリーム出力をミキサーパフォーマーの入力に接続
        segIo.addIncomingStream(rlyParam);
        // The mixer input is keyed by the destination object's ID string.
        segIo.configureMixerInput(dstId.getObjectIdAsString());

        // リレーポイントのストリーム出力の宛先データを更新
        String mixNodeId = dstId.getNodeId().toString();
        // The destination node's address is read from the ObjectId itself rather than looked up in
        // ConnectionManager.
        String mixAddr = dstId.getNodeAddress();

        // Pointing each input at the mixer's node makes the relay point's output flow to the
        // mixer.
        List<IoParam> lsInPrm = segIo.getInputParamList();
        for(IoParam inPrm : lsInPrm) {
            inPrm.setString("destinationNodeId", mixNodeId); //$NON-NLS-1$
            inPrm.setString("destinationNodeAddress", mixAddr); //$NON-NLS-1$
        }

        // 混合ストリームを処理するパフォーマーをマネージャ・ノード上に生成
        UUID nodeId = dstId.getNodeId();
        // The performer is requested from the Manager object on the mixer's node. For example, a
        // destination on node N yields a request to Manager on N, relayed only if N is neither
        // local nor the server.
        ObjectId sysMgrId = new ObjectId("Manager", nodeId); //$NON-NLS-1$

        PerformerInfo pfmrInf = cmnMsgHn.setupStreamPerformer(sysMgrId, segIo);

        // Recording the sink performer ID lets RelayPointInfoList.removeRelayPointInfo find this
        // relay point later.
        rlyPntInf.setSinkPerformerId(pfmrInf.getPerformerIdAsString());
    }

    /**
     * 共有ミキサーの制御権を要求する通信パケットを生成・送信します。
     * @param destinationMemberId
     */
    void dispatchGetSharedMixerControl(String destinationMemberId)
    {
        // The request carries only the sender's member ID; the text field is null.
        InterMemberMessage payload = new InterMemberMessage(memId.getObjectIdAsString(), null);
        CommPacket outPkt = cmnMsgHn.newPacketViaRelayServer("Get-Shared-Mixer-Control", destinationMemberId, payload); //$NON-NLS-1$

        member.dispatchPacket(outPkt);
    }

    /**
     * セッションメンバー間のメッセージを送信します。
     * @param destinationMemberId
     * @param text
     */
    void dispatchInterMemberMessage(String destinationMemberId, String text)
    {
        // The text travels with the sender's ID so the receiver can resolve a member name.
        InterMemberMessage payload = new InterMemberMessage(memId.getObjectIdAsString(), text);
        CommPacket outPkt = cmnMsgHn.newPacketViaRelayServer("Text-Message", destinationMemberId, payload); //$NON-NLS-1$

        member.dispatchPacket(outPkt);
    }

    /**
     * ベルを鳴らすメッセージを送信します。
     * @param destinationMemberId
     */
    void dispatchRingBell(String destinationMemberId)
    {
        // Like mixer control, the bell carries only the sender ID.
        InterMemberMessage payload = new InterMemberMessage(memId.getObjectIdAsString(), null);
        CommPacket outPkt = cmnMsgHn.newPacketViaRelayServer("Ring-Bell", destinationMemberId, payload); //$NON-NLS-1$

        member.dispatchPacket(outPkt);
    }

    /**
     * ソースパフォーマーが非アクティブになったことを通知します。
     * @param srcPfmrId
     */
    void dispatchPerformerInactiveReport(String srcPfmrId)
    {
        // The inactive report goes to the owner and names only the source performer.
        SourcePerformerInfo payload = new SourcePerformerInfo(null, srcPfmrId, null);
        CommPacket report = new CommPacket("Performer-Inactive-Report", ownId); //$NON-NLS-1$
        report.setPayload(payload);

        member.dispatchPacket(report);
    }

    /**
     * KEEP-ALIVEパケットを送出します。
     */
    void dispatchKeepAlive()
    {
        // Keep-alive is sent to the owner with no payload and no response awaited.
        CommPacket outPkt = new CommPacket("Keep-Alive", ownId); //$NON-NLS-1$

        member.dispatchPacket(outPkt);
    }

    /**
     * MEMBER-UPDATE-REPORTパケットを処理します。
     * @param inPkt
     */
    void pktHn_MemberUpdateReport(CommPacket inPkt)
    {
        // The member list is updated before the event fires, so listeners see the new membership.
        MemberUpdateReport updRep = inPkt.getPayload(MemberUpdateReport.class);

        JoiningMemberInfo[] jmInfArray = updRep.getJoiningMemberInfoArray();
        member.updateMemberInfoArray(jmInfArray);

        MemberUpdateReportEvent ev = new MemberUpdateReportEvent(member.getObjectIdAsString(), updRep);
        member.fireSessionEvent(ev);
    }

    /**
     * PERFORMER-UPDATE-REPORTパケットを処理します。
     * @param inPkt
     */
    void pktHn_PerformerUpdateReport(CommPacket inPkt)
    {
        // The source performer list is replaced and the sink streams are updated from the same
        // report before listeners are told.
        PerformerUpdateReport report = inPkt.getPayload(PerformerUpdateReport.class);

        SourcePerformerInfo [] array = report.getSourcePerformerInfoArray();
        member.setSourcePerformerInfoArray(array);
        member.updateSinkStream(report);

        PerformerUpdateReportEvent ev = new PerformerUpdateReportEvent(member.getObjectIdAsString(), report);
        member.fireSessionEvent(ev);
    }

    /**
     * GET-SHARED-MIXER-CONTROLパケットを処理します。
     * @param inPkt
     */
    void pktHn_GetSharedMixerControl(CommPacket inPkt)
    {
        // The sender's member ID is turned into a name, and mixer control moves to that member.
        InterMemberMessage msg = inPkt.getPayload(InterMemberMessage.class);
        String memName = member.getMemberNameByObjectId(msg.getSourceMemberId());

        member.moveMixerControlTo(memName);
    }

    /**
     * INTER-MEMBER-MESSAGEパケットを処理します。
     * @param inPkt
     */
    void pktHn_InterMemberMessage(CommPacket inPkt)
    {
        InterMemberMessage payload = inPkt.getPayload(InterMemberMessage.class);
        String srcId = payload.getSourceMemberId();
        String text = payload.getInterMemberMessage();

        // 送出元を判定
        String memName = member.getMemberNameByObjectId(srcId);
        // Text from a sender not found among the known members is dropped without an event.
        if(memName == null) {
            return;
        }

        InterMemberMessageEvent ev = new InterMemberMessageEvent(member.getObjectIdAsString(), memName, text);
        member.fireSessionEvent(ev);
    }

    /**
     * RING-BELLパケットを処理します。
     * @param inPkt
     */
    void pktHn_RingBell(CommPacket inPkt)
    {
        InterMemberMessage msg = inPkt.getPayload(InterMemberMessage.class);
        String memName = member.getMemberNameByObjectId(msg.getSourceMemberId());
        // Bells from unknown senders are ignored, so neither the beep nor the event happens.
        if(memName == null) {
            return;
        }

        // The beep uses the platform's default AWT toolkit before the event is fired.
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        toolkit.beep();

        RingBellEvent ev = new RingBellEvent(member.getObjectIdAsString(), memName);
        member.fireSessionEvent(ev);
    }

    /**
     * CLOSE-SESSION-REPORTパケットを処理します。
     * @param inPkt
     */
    void pktHn_CloseSessionReport(CommPacket inPkt)
    {
        // Passing true tells actLeaveSession that the leave comes from a closed session.
        boolean isInClosedSes = true;
        member.actLeaveSession(isInClosedSes);

        // Listeners are told only after the member has left.
        member.fireSessionExceptionEvent(STR_OWNER_CLOSED_SESSION);
    }
}
