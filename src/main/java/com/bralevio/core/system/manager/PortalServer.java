/*
 * Collects studio and session state from every reachable relay server: it sends one request per
 * server, waits until all replies arrive or a timeout passes, then merges what came back. Each
 * query pairs a synchronized caller method with a packet handler that runs per reply. The two
 * share a response waiter whose lock guards the reply list and a counter of replies still
 * outstanding. The last reply completes the waiter, and the caller builds its result from whatever
 * replies were collected, even after a timeout.
 */
package com.bralevio.core.system.manager;

import com.bralevio.api.session.RelayServerInfo;
import com.bralevio.api.system.CommPacket;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.Log;
import com.bralevio.api.util.ResponseWaiter;
import com.bralevio.core.message.ConnectionManager;
import com.bralevio.protocol.ServerStatus;
import com.bralevio.protocol.SessionProperty;
import com.bralevio.protocol.StudioInfo;
import com.bralevio.protocol.StudioStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

public class PortalServer {

	private SystemManager sysMgr;
	private RelayServerSelector selector;
	private ResponseWaiter<Boolean> waitSvrStatRes;
	private List<ServerStatus> lsSvrStat;
	/**
	 * Counts Server-Status-Response packets still awaited; the handler decrements it and signals
	 * the waiter on reaching zero.
	 */
	private int numSvrStats;
	private ResponseWaiter<Boolean> waitSuitPropRes;
	private List<SessionProperty> lsSesProp;
	private int numSesProps;

	PortalServer(SystemManager sysMgr) {
		this.sysMgr = null;
		selector = null;
		waitSvrStatRes = null;
		lsSvrStat = null;
		numSvrStats = 0;
		waitSuitPropRes = null;
		lsSesProp = null;
		numSesProps = 0;
		this.sysMgr = sysMgr;
		selector = new RelayServerSelector();
		waitSvrStatRes = new ResponseWaiter<Boolean>();
		lsSvrStat = new ArrayList<ServerStatus>();
		numSvrStats = 0;
		waitSuitPropRes = new ResponseWaiter<Boolean>();
		lsSesProp = new ArrayList<SessionProperty>();
		numSesProps = 0;
	}

	void delete() {
	}

	synchronized StudioStatus[] getStudioStatusArray(
			StudioInfo[] studioInfArray) {
		StudioStatus[] studioStats = null;
		// The handler takes this same lock, so its list and counter updates never interleave with
		// the reset and dispatch done here.
		waitSvrStatRes.lock();
		try {
			lsSvrStat.clear();
			numSvrStats = dispatchServerStatusRequest(studioInfArray);
			// With no reachable server nothing is awaited, and the result is built from the empty
			// list, giving an empty array.
			if (numSvrStats > 0) {
				ConnectionManager conMgr = ConnectionManager.getInstance();
				int tout = conMgr.getTimeOutValue("Server-Status-Response");
				waitSvrStatRes.getResponse(tout);
			}
		} catch (TimeoutException | InterruptedException ex) {
			Log.warning(ex);
		} finally {
			try {
				studioStats = createStudioStatusArray(studioInfArray, lsSvrStat);
			} finally {
				waitSvrStatRes.unlock();
			}
		}
		return studioStats;
	}

	/*
	 * Manager@<any-node-id>-<relay-server-address> から Server-Status-Response パケット を受け取る。
	 * @param response CommPacket
	 */
	void pktHn_ServerStatusResponse(CommPacket response) {
		waitSvrStatRes.lock();
		try {
			numSvrStats--;
			ServerStatus svrStat = response.getPayload(ServerStatus.class);
			lsSvrStat.add(svrStat);
			// Zero or below means every dispatched server has replied, so the waiting caller is
			// released with TRUE.
			if (numSvrStats <= 0) {
				Boolean result = Boolean.TRUE;
				waitSvrStatRes.setResponse(result);
			}
		} finally {
			waitSvrStatRes.unlock();
		}
	}

	private int dispatchServerStatusRequest(StudioInfo[] studioInfArray) {
		int numSvrs = 0;
		SystemProperty sp = SystemProperty.getCurrentProperty();
		RelayServerInfo[] svrInfArray = sp.getRelayServerInfoArray();
		for (RelayServerInfo svrInf : svrInfArray) {
			ConnectionManager conMgr = ConnectionManager.getInstance();
			// Only servers that yield a server id get a request and are counted, since the
			// returned count is the number of replies to await.
			UUID svrID = conMgr.checkAndPrepareLater(svrInf);
			if (svrID != null) {
				ObjectId dstId = new ObjectId("Manager", svrID);
				dstId.setNodeAddress(svrInf.getHostnameOrAddress());
				CommPacket request = new CommPacket("Server-Status-Request",
						dstId);
				// The studio list is attached only when non-empty; otherwise the request carries
				// no payload.
				if (studioInfArray != null && studioInfArray.length > 0) {
					request.setPayload(studioInfArray);
				}
				sysMgr.dispatchPacket(request);
				numSvrs++;
			}
		}
		return numSvrs;
	}

	private StudioStatus[] createStudioStatusArray(
			StudioInfo[] studioInfArray, List<ServerStatus> lsSvrStat) {
		StudioStatus[] studioStats = null;
		int size = lsSvrStat.size();
		// No replies means no server can be selected, so even the new open-space entry is left
		// out.
		if (size <= 0) {
			studioStats = new StudioStatus[0];
			return studioStats;
		}
		// 接続先サーバの選択
		String selectedSvrAddr = selector.selectServer(lsSvrStat);
		// StudioStatusリストの作成
		ArrayList<StudioStatus> lsSuit = new ArrayList<StudioStatus>();
		// 要求された通常スタジオの状態を追加
		addStudioStatus(studioInfArray, lsSvrStat, selectedSvrAddr, lsSuit);
		// オープンスペースの状態を追加
		addStudioStatusOfOpenSpace(lsSvrStat, lsSuit);
		// 新規オープンスペースの状態を追加
		addStudioStatusOfNewOpenSpace(selectedSvrAddr, lsSuit);
		// Example: two requested studios with one occupied, plus one open-space session on some
		// server, give 2 + 1 + 1 = 4 entries, the last being a new open space on the selected
		// server.
		size = lsSuit.size();
		studioStats = new StudioStatus[size];
		lsSuit.toArray(studioStats);
		return studioStats;
	}

	private void addStudioStatus(StudioInfo[] studioInfArray,
			List<ServerStatus> lsSvrStat, String selectedSvrAddr,
			List<StudioStatus> lsSuit) {
		if (studioInfArray == null) {
			return;
		}
		for (StudioInfo studioInf : studioInfArray) {
			boolean isOccupied = false;
			String svrAddr = null;
			String sesName = null;
			String studioID = studioInf.getStudioId();
			StudioStatus occupiedStudio = getOccupiedStudioByID(studioID,
					lsSvrStat);
			// A free studio is offered on the selected server with no session name; an occupied
			// one gets no server address but carries the name of the session using it.
			if (occupiedStudio == null) {
				isOccupied = false;
				svrAddr = selectedSvrAddr;
				sesName = null;
			} else {
				isOccupied = true;
				svrAddr = null;
				sesName = occupiedStudio.getUsageStatus().getSessionName();
			}
			StudioStatus studioStat = new StudioStatus(studioInf, isOccupied,
					svrAddr, sesName);
			lsSuit.add(studioStat);
		}
	}

	/**
	 * Returns the first status whose studio id matches, searching servers in reply-arrival order,
	 * or null when no server reports the studio.
	 */
	private StudioStatus getOccupiedStudioByID(String studioID,
			List<ServerStatus> lsSvrStat) {
		StudioStatus occupiedStudio = null;
		for (ServerStatus svrStat : lsSvrStat) {
			StudioStatus[] studioStats = svrStat.getStudioStatusArray();
			if (studioStats == null) {
				continue;
			}
			for (StudioStatus studioStat : studioStats) {
				StudioInfo studioInf = studioStat.getStudioInfo();
				if (studioID.equals(studioInf.getStudioId())) {
					occupiedStudio = studioStat;
					return occupiedStudio;
				}
			}
		}
		return occupiedStudio;
	}

	private void addStudioStatusOfOpenSpace(List<ServerStatus> lsSvrStat,
			List<StudioStatus> lsSuit) {
		String openSpaceID = StudioInfo.getOpenStudioInfo().getStudioId();
		for (ServerStatus svrStat : lsSvrStat) {
			StudioStatus[] studioStats = svrStat.getStudioStatusArray();
			if (studioStats == null) {
				continue;
			}
			for (StudioStatus studioStat : studioStats) {
				StudioInfo studioInf = studioStat.getStudioInfo();
				String studioID = studioInf.getStudioId();
				// Every open-space session on every server becomes its own occupied entry, so
				// several open-space entries can appear.
				if (studioID.equals(openSpaceID)) {
					String sesName = studioStat.getUsageStatus()
							.getSessionName();
					StudioStatus suitStudioStat = new StudioStatus(studioInf,
							true, null, sesName);
					lsSuit.add(suitStudioStat);
				}
			}
		}
	}

	private void addStudioStatusOfNewOpenSpace(String selectedSvrAddr,
			List<StudioStatus> lsSuit) {
		StudioInfo studioInf = StudioInfo.getOpenStudioInfo();
		StudioStatus studioStat = new StudioStatus(studioInf, false,
				selectedSvrAddr, null);
		lsSuit.add(studioStat);
	}

	synchronized SessionProperty[] getSessionPropertyArray(StudioInfo[] array) {
		SessionProperty[] response = null;
		waitSuitPropRes.lock();
		try {
			lsSesProp.clear();
			numSesProps = dispatchActiveSessionRequest(array);
			// The finally block still runs and unlocks, but the value returned is this empty
			// array.
			if (numSesProps <= 0) {
				response = new SessionProperty[0];
				return response;
			}
			ConnectionManager conMgr = ConnectionManager.getInstance();
			int tout = conMgr.getTimeOutValue("Active-Session-Response");
			waitSuitPropRes.getResponse(tout);
		} catch (TimeoutException | InterruptedException ex) {
			Log.warning(ex);
		} finally {
			int size = lsSesProp.size();
			response = new SessionProperty[size];
			lsSesProp.toArray(response);
			waitSuitPropRes.unlock();
		}
		return response;
	}

	void pktHn_ActvieSessionResponse(CommPacket response) {
		waitSuitPropRes.lock();
		try {
			numSesProps--;
			ObjectId srcId = response.getSourceObjectId();
			UUID srcNodeId = srcId.getNodeId();
			ConnectionManager conMgr = ConnectionManager.getInstance();
			// The replying node's address is looked up from its node id and passed to each
			// property's address adjustment before they join the shared list.
			String svrAddr = conMgr.getNodeAddress(srcNodeId);
			SessionProperty[] array = response
					.getPayload(SessionProperty[].class);
			// This local list shadows the field, which is why the field is reached below through
			// this.
			List<SessionProperty> lsSesProp = Arrays.asList(array);
			for (SessionProperty sesProp : lsSesProp) {
				sesProp.adjustRelayServerAddress(svrAddr);
			}
			this.lsSesProp.addAll(lsSesProp);
			if (numSesProps <= 0) {
				Boolean result = Boolean.TRUE;
				waitSuitPropRes.setResponse(result);
			}
		} finally {
			waitSuitPropRes.unlock();
		}
	}

	private int dispatchActiveSessionRequest(StudioInfo[] payload) {
		int numSvrs = 0;
		SystemProperty sp = SystemProperty.getCurrentProperty();
		RelayServerInfo[] svrInfArray = sp.getRelayServerInfoArray();
		for (RelayServerInfo rlySvrInf : svrInfArray) {
			ConnectionManager conMgr = ConnectionManager.getInstance();
			UUID svrId = conMgr.checkAndPrepareLater(rlySvrInf);
			if (svrId != null) {
				ObjectId dstId = new ObjectId("Manager", svrId);
				dstId.setNodeAddress(rlySvrInf.getHostnameOrAddress());
				CommPacket request = new CommPacket("Active-Session-Request", dstId);
				// Unlike the status request, the payload is set even when the studio array is null
				// or empty.
				request.setPayload(payload);
				sysMgr.dispatchPacket(request);
				numSvrs++;
			}
		}
		return numSvrs;
	}

}
