/*
 * Keeps track of the network stream outputs this node publishes, and collects the outputs that
 * remote manager nodes publish. Local outputs are stored in lsLocalOutInf and sent back whenever
 * an Output-Information-Request arrives from a peer. The remote manager IDs come from the selected
 * source nodes in the system property and are rebuilt on every reset. A refresh clears
 * lsSourceStmInf, sends a request to each target, waits for its Output-Information-Response, and
 * appends every returned StreamInfo while firing one event per entry.
 */
package com.bralevio.core.system.manager;

import com.bralevio.api.event.SourcePerformerInfoEvent;
import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.IoType;
import com.bralevio.api.stream.SourceNodeInfo;
import com.bralevio.api.system.CommPacket;
import com.bralevio.api.system.MfsNode;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.system.PacketIoException;
import com.bralevio.api.system.RemoteException;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.Log;
import com.bralevio.core.message.ConnectionManager;
import com.bralevio.protocol.StreamInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

public class StreamMessageHandler {
	private SystemManager sysMgr = null;

	private List<StreamInfo> lsLocalOutInf = null;

	private List<ObjectId> lsRemoteMgrId = null;

	private List<StreamInfo> lsSourceStmInf = null;

	/**
	 * Seeds the remote manager list from the current property, so a refresh works even before any
	 * property update arrives.
	 */
	StreamMessageHandler(SystemManager sysMgr) {
		this.sysMgr = sysMgr;
		
		this.lsLocalOutInf = new ArrayList<StreamInfo>();
		this.lsRemoteMgrId = new ArrayList<ObjectId>();
		this.lsSourceStmInf = new ArrayList<StreamInfo>();
		
		SystemProperty sp = SystemProperty.getCurrentProperty();
		SourceNodeInfo[] srcNodes = sp.getStmSourceNodeInfoArray();
		resetRemoteManagerIdList(srcNodes);
	}
	
	void delete() {
		this.lsLocalOutInf.clear();
		this.lsRemoteMgrId.clear();
		this.lsSourceStmInf.clear();
	}
	
	/**
	 * Only the first parameter decides whether the output is advertised; non-network or private
	 * outputs are ignored. An empty list makes get(0) throw IndexOutOfBoundsException.
	 */
	void registerOutputInfo(List<IoParam> lsOutPrm) {
		IoParam firstElem = lsOutPrm.get(0);
		if (firstElem.getIoType() != IoType.NETWORK) {
			return; // NOP
		} else if (firstElem.getBoolean("isPrivateOutput")) {
			return; // NOP
		}
		StreamInfo outInf = new StreamInfo();
		outInf.applyOutputParamList(lsOutPrm);
		synchronized(lsLocalOutInf) {
			lsLocalOutInf.add(outInf);
		}
	}
	
	/**
	 * Removes every entry whose first restored IoParam names objId as its source, so duplicates
	 * registered for the same object are all dropped.
	 */
	void unregisterOutputInfo(String objId) {
		synchronized(lsLocalOutInf) {
			Iterator<StreamInfo> it = lsLocalOutInf.iterator();
			while (it.hasNext()) {
				StreamInfo outInf = it.next();
				List<IoParam> lsIoPrm = outInf.restoreIoParamList();
				String target = lsIoPrm.get(0).getSourceObjectIdAsString();
				if (target.equals(objId)) {
					it.remove();
				}
			}
		}
	}
	
	/**
	 * A null array leaves the current list untouched. Otherwise the list is replaced with one
	 * manager ID per selected node: for example, three nodes with two selected yield two IDs.
	 */
	void resetRemoteManagerIdList(SourceNodeInfo[] srcNodes) {
		if (srcNodes == null) {
			return;
		}
		
		synchronized(lsRemoteMgrId) {
			lsRemoteMgrId.clear();

			for (SourceNodeInfo srcNode : srcNodes) {
				if (srcNode.isSelected() == false) {
					continue;
				}
				String nodeAddr = srcNode.getNodeAddress();
				ObjectId objId = new ObjectId(SystemManager.MANAGER_NAME, nodeAddr);
				lsRemoteMgrId.add(objId);
			}
		}
	}
	
	/**
	 * Returns the live list rather than a copy, and each refresh clears and refills it in place.
	 */
	List<StreamInfo> getSourceStreamInfoList() {
		return lsSourceStmInf;
	}
	
	/**
	 * Requests go out one after another while the lock is held, and each waits for its response. A
	 * failure for one node is logged and the loop moves on to the next.
	 */
	void dispatchOutputInfoRequest() {
		lsSourceStmInf.clear();
		synchronized(lsRemoteMgrId) {
			for (ObjectId dstId : lsRemoteMgrId) {
				CommPacket outPkt = new CommPacket(
						"Output-Information-Request", dstId);
				try {
					CommPacket inPkt = sysMgr.dispatchRequest(outPkt, 
							"Output-Information-Response");
					pktHn_OutputInformationResponse(inPkt);
				} catch (PacketIoException | RemoteException | TimeoutException
						| InterruptedException ex) {
					Log.warning(ex);
				}
			}
		}
	}
	
	/**
	 * Each address is resolved through the private overload, and an address that yields no
	 * response is skipped.
	 */
	void dispatchOutputInfoRequest(String[] addrs) {
		lsSourceStmInf.clear();
		for (String addr : addrs) {
			CommPacket inPkt = dispatchOutputInfoRequest(addr);
			if (inPkt == null) {
				continue;
			}
			pktHn_OutputInformationResponse(inPkt);
		}
	}
	
	/**
	 * Unlike a refresh, this leaves lsSourceStmInf untouched and fires no events; it returns an
	 * empty list when the request fails or the payload is empty.
	 */
	List<StreamInfo> fetchSourceStreamInfoList(String addr) {
		List<StreamInfo> list = new ArrayList<>();
		CommPacket inPkt = dispatchOutputInfoRequest(addr);
		if (inPkt == null) {
			return list;
		}
		
		StreamInfo[] array = inPkt.getPayload(StreamInfo[].class);
		if (array == null || array.length == 0) {
			return list;
		}
		
		for (int i = 0; i < array.length; i++) {
			list.add(array[i]);
		}
		return list;
	}
	
	void pktHn_OutputInformationRequest(CommPacket request) {
		CommPacket response = new CommPacket(
				"Output-Information-Response",
				request.getSourceObjectId());
		// Echoing the request number lets the requester's dispatchRequest match this reply; when
		// no outputs are registered, the reply carries no payload.
		response.setResponseNumber(request.getRequestNumber());
		synchronized(lsLocalOutInf) {
			if (lsLocalOutInf.size() > 0) {
				StreamInfo[] payload = lsLocalOutInf.toArray(new StreamInfo[0]);
				response.setPayload(payload);
			}
		}
		
		sysMgr.dispatchPacket(response);
	}
	
	/**
	 * Resolves the host name to a numeric address and then to a node ID through ConnectionManager;
	 * a failure at either step is logged and returns null.
	 */
	private CommPacket dispatchOutputInfoRequest(String addr) {
		CommPacket inPkt = null;
		
		InetAddress iaAddr = null;
		try {
			iaAddr = InetAddress.getByName(addr);
		} catch (UnknownHostException ex) {
			Log.warning(ex);
			return inPkt; // null
		}
		String dstAddr = iaAddr.getHostAddress();
		ConnectionManager conMgr = ConnectionManager.getInstance();
		
		UUID dstNodeId = null;
		try {
			dstNodeId = conMgr.resolveNodeId(dstAddr);
		} catch (Exception ex) {
			Log.warning(ex);
			return inPkt; // null
		}

		ObjectId dstId = new ObjectId(SystemManager.MANAGER_NAME, dstNodeId);
		dstId.setNodeAddress(dstAddr);
		CommPacket outPkt = new CommPacket(
				"Output-Information-Request", dstId);
		try {
			inPkt = sysMgr.dispatchRequest(outPkt, 
					"Output-Information-Response");
		} catch (PacketIoException | RemoteException | TimeoutException
				| InterruptedException ex) {
			Log.warning(ex);
		}
		
		return inPkt;
	}
	
	private void pktHn_OutputInformationResponse(CommPacket inPkt) {
		// A zero payload length means the peer had no outputs registered, so nothing is added.
		int length = inPkt.getPayloadLength();
		if (length == 0) {
			return;
		}
		
		StreamInfo[] array = inPkt.getPayload(StreamInfo[].class);
		if (array == null || array.length == 0) {
			return;
		}
		
		MfsNode mfs = MfsNode.getInstance();
		for (StreamInfo outInf : array) {
			lsSourceStmInf.add(outInf);
			// The event is tagged with the node ID of the peer that sent the response.
			SourcePerformerInfoEvent ev = 
					new SourcePerformerInfoEvent(inPkt.getSourceObjectId().getNodeId(), outInf);
			mfs.fireSystemEvent(ev);
		}
	}
}
