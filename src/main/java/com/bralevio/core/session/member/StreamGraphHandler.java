/*
 * Keeps the member's stream graphs in step with flow updates and answers relay point setup
 * requests from sink members. Flow updates add active performers or remove inactive ones, and a
 * removal can shrink an upstream relay that has lost its last child. A setup request looks up the
 * source performer, takes output parameters straight from the source or from a relay performer on
 * the relay server, and replies via the relay server. Setup and update both hold the
 * StreamGraphList lock; the sink setup and delete handlers synchronize on this handler instead.
 */
package com.bralevio.core.session.member;

import com.bralevio.api.event.FlowUpdateEvent;
import com.bralevio.api.session.MemberProperty;
import com.bralevio.api.session.RelayPointInfo;
import com.bralevio.api.session.SessionException;
import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamException;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.system.CommPacket;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.system.SystemException;
import com.bralevio.core.session.CommonMessageHandler;
import com.bralevio.protocol.PerformerInfo;
import com.bralevio.protocol.PerformerIo;
import com.bralevio.protocol.PerformerUpdateReport;
import com.bralevio.protocol.RelayPointSetupInfo;
import com.bralevio.protocol.SessionProperty;
import com.bralevio.protocol.SourcePerformerInfo;
import com.bralevio.protocol.StreamInfo;

import java.util.List;
import java.util.UUID;

public class StreamGraphHandler {

	private static final String STR_CANT_SET_UP_RELAY_STM = Messages.getString("StreamGraphHandler.0"); //$NON-NLS-1$
	private static final String STR_CANT_UPDATE_STM_GRAPH = Messages.getString("StreamGraphHandler.1"); //$NON-NLS-1$
	private static final String STR_NO_REQUIRED_STM = Messages.getString("StreamGraphHandler.2"); //$NON-NLS-1$
	private static final String STR_FAILED_TO_REMOVE_STM = Messages.getString("StreamGraphHandler.3"); //$NON-NLS-1$

	private SessionMemberImpl member = null;
	private MemberMessageHandler memMsgHn = null;
	private CommonMessageHandler cmnMsgHn = null;

	private StreamGraphList lsStmGraph = null;
	private RelayPointInfoList lsRlyPntInf = null;

	/**
	 * Read from the session property at construction and read again each time setupRelayPerformer
	 * runs.
	 */
	private boolean isAlwaysRelay = false;

	StreamGraphHandler(SessionMemberImpl member, MemberMessageHandler memMsgHn, StreamGraphList lsStmGraph, RelayPointInfoList lsRlyPntInf) throws SystemException {
		this.member = member;
		this.memMsgHn = memMsgHn;
		this.lsStmGraph = lsStmGraph;
		this.lsRlyPntInf = lsRlyPntInf;
		this.cmnMsgHn = this.memMsgHn.getCommonMessageHandler();

		MemberProperty memProp = this.member.getMemberProperty();
		SessionProperty sesProp = memProp.getSessionProperty();
		isAlwaysRelay = sesProp.isAlwaysRelay();
	}

	/**
	 * Takes this handler's lock and then the member's, calling setupSinkStream once per source
	 * performer in the report; taking the two locks in the opposite order elsewhere could
	 * deadlock.
	 */
	synchronized void evHn_SetupSinkStream(PerformerUpdateReport updRep) {
		SourcePerformerInfo[] srcPfmrInfArray = updRep.getSourcePerformerInfoArray();
		synchronized (member) {
			for (SourcePerformerInfo srcPfmrInf : srcPfmrInfArray) {
				member.setupSinkStream(srcPfmrInf);
			}
		}
	}

	/**
	 * Deletes, on the calling thread, the sink performer of each relay point whose setup names the
	 * updated source performer; sink ids that no longer resolve to a performer are skipped.
	 */
	synchronized void evHn_DeleteSinkStream(PerformerUpdateReport updRep) {
		String srcPfmrId = updRep.getUpdatedSourcePerformerId();

		RelayPointInfo[] rlyPntInfArray = lsRlyPntInf.getRelayPointInfoArray();
		for (RelayPointInfo rlyPntInf : rlyPntInfArray) {
			String target = rlyPntInf.getSetupInfo().getSourcePerformerId();
			if (target.equals(srcPfmrId)) {
				String sinkPfmrId = rlyPntInf.getSinkPerformerId();
				StreamPerformer pfmr = StreamPerformer.getStreamPerformerById(sinkPfmrId);
				if (pfmr != null) {
					pfmr.delete();
				}
			}
		}
	}

	void pktHn_RelayPointSetupRequest(CommPacket reqPkt) {
		// Serializes the lookup, and any relay performer it creates, with stream graph updates
		// that take the same lock.
		synchronized (lsStmGraph) {
			setupRelayPoint(reqPkt);
		}
	}

	void evHn_UpdateStreamGraph(FlowUpdateEvent ev) {
		synchronized (lsStmGraph) {
			try {
				PerformerInfo spInf = ev.getPerformerInfo();
				updateStreamGraph(spInf);
			} catch (SystemException ex) {
				member.fireSessionExceptionEvent(STR_CANT_UPDATE_STM_GRAPH, ex);
			}
		}
	}

	/**
	 * The reply goes via the relay server to the sink member. It echoes the request number so the
	 * requester can match it, and once built it is dispatched in finally on success or failure.
	 */
	private void setupRelayPoint(CommPacket request) {
		CommPacket response = null;

		// If reading the payload or creating the packet throws, response stays null and only the
		// session exception event is fired; no reply is sent.
		try {
			// setup info取り出し
			RelayPointSetupInfo setupInf = request.getPayload(RelayPointSetupInfo.class);
			// 応答作成
			String sinkMemId = setupInf.getSinkMemberIdAsString();
			response = cmnMsgHn.newPacketViaRelayServer("Relay-Point-Setup-Response", sinkMemId, null); //$NON-NLS-1$
			response.setResponseNumber(request.getRequestNumber());

			// ストリームグラフから該当する情報を取得
			String srcPfmrId = setupInf.getSourcePerformerId();
			SourcePerformerInfo srcPfmrInf = lsStmGraph.getSourcePerformerInfoById(srcPfmrId);
			// An unknown source id sends a performer inactive report, then the thrown exception
			// reaches the catch, so the reply carries an exception report instead of stream info.
			if (srcPfmrInf == null) {
				memMsgHn.dispatchPerformerInactiveReport(srcPfmrId);
				SessionException ex = new SessionException(STR_NO_REQUIRED_STM);
				throw ex;
			}

			List<IoParam> lsOutPrm = null;
			// 常に中継する設定ならリレーストリームを用意して使う
			if (isAlwaysRelay) {
				lsOutPrm = setupRelayPerformer(srcPfmrInf);
			} else { // 中継しない場合は送信元ストリームの出力をそのまま使う
				PerformerIo pfmrIo = srcPfmrInf.getPerformerIo();
				SegmentIo srcSegIo = pfmrIo.restoreSegmentIo();
				lsOutPrm = srcSegIo.getOutputParamList();
			}

			StreamInfo outInf = new StreamInfo();
			outInf.applyOutputParamList(lsOutPrm);

			response.setPayload(outInf);
		} catch (Exception ex) {
			member.fireSessionExceptionEvent(STR_CANT_SET_UP_RELAY_STM, ex);
			if (response != null) {
				response.setExceptionReport(ex.getMessage());
			}
		} finally {
			if (response != null) {
				member.dispatchPacket(response);
			}
		}
	}

	// 必要ならストリームを作成 & 保持 & 情報返す
	private List<IoParam> setupRelayPerformer(SourcePerformerInfo srcPfmrInf) throws SystemException {
		// If the graph already has a direct child of this source on the relay server's node, its
		// output params are reused and no performer is created. Otherwise a relay segment io is
		// built for that node, a performer is set up through the system manager, recorded in the
		// graph, and its output params returned.
		List<IoParam> lsOutPrm = null;

		MemberProperty memProp = member.getMemberProperty();
		SessionProperty sesProp = memProp.getSessionProperty();
		isAlwaysRelay = sesProp.isAlwaysRelay();		// セッションの中継タイプを取得
		ObjectId sysMgrId = sesProp.getSystemManagerId();	// リレーサーバのシステムマネージャIDを取得
		String srcStmId = srcPfmrInf.getPerformerIdAsString();
		UUID rlySvrId = sysMgrId.getNodeId();

		lsOutPrm = lsStmGraph.getRelayOutParamList(srcStmId, rlySvrId);
		if (lsOutPrm != null) {
			return lsOutPrm;
		}

		// リレーストリーム作成
		PerformerIo pfmrIo = srcPfmrInf.getPerformerIo();
		SegmentIo srcSegIo = pfmrIo.restoreSegmentIo();
		SegmentIo rlySegIo = cmnMsgHn.newRelaySegmentIo(srcSegIo, rlySvrId);
		PerformerInfo pfmrInf = cmnMsgHn.setupStreamPerformer(sysMgrId, rlySegIo);

		lsStmGraph.addPerformerInfo(pfmrInf);
		lsOutPrm = pfmrInf.getOutputParamList();
		return lsOutPrm;
	}

	private void updateStreamGraph(PerformerInfo pfmrInf) throws SystemException {
		// An active performer is added only when its id is absent, so a repeated active report
		// adds no duplicate; a refusal from addPerformerInfo for an unknown upstream is ignored.
		if (pfmrInf.isActive()) {
			String objId = pfmrInf.getPerformerIdAsString();
			PerformerInfo inf = lsStmGraph.getPerformerInfoByObjectId(objId);
			if (inf == null) {
				lsStmGraph.addPerformerInfo(pfmrInf);
			}
		} else {
			boolean wasRemoved = lsStmGraph.removePerformerInfo(pfmrInf);
			if (wasRemoved) {
				shrinkStream(pfmrInf);
			}
		}
	}

	/**
	 * Example: chain S to relay R to sink N; when N is removed and no entry still names R as
	 * upstream, R is found in the graph, its upstream S is resolved to a performer, and S.shrink
	 * is called with R's id. A shrink failure becomes a session exception event and is not thrown.
	 */
	private void shrinkStream(PerformerInfo spInf) {
		// 更新されたstreamのアップストリームノードの下流にリレーストリームが残っていなければそのリレーストリームを削除
		String upperStmId = spInf.getUpperPerformerIdAsString();
		int count = lsStmGraph.getNumNodesWithUpperNodeId(upperStmId);
		if (count > 0) {
			return; // リレーストリームが残っていたらreturn
		}
		PerformerInfo remNode = lsStmGraph.getPerformerInfoByObjectId(upperStmId);
		if (remNode == null) {
			return; // 更新されたstreamのupperが送信元ストリームだったらreturn
		}

		ObjectId shrinkId = remNode.getPerformerId();
		String srcStmId = remNode.getUpperPerformerIdAsString();
		StreamPerformer pfmr = StreamPerformer.getStreamPerformerById(srcStmId);
		if (pfmr == null) {
			return;
		}
		try {
			pfmr.shrink(shrinkId);
		} catch (StreamException ex) {
			member.fireSessionExceptionEvent(STR_FAILED_TO_REMOVE_STM, ex);
		}
	}

}
