/*
 * Answers a performer setup request by building a relay stream performer on this node and sending
 * back its description. The request's PerformerIo payload is restored into a SegmentIo. That
 * SegmentIo is rebuilt so network inputs become incoming streams and network outputs become
 * outgoing streams, and it is then given relay addresses. The performer is then created,
 * registered with the external console, opened and started. The first entry of its upper info
 * array becomes the response payload, and a failure is reported in the response instead.
 */
package com.bralevio.core.system.manager;

import com.bralevio.api.stream.ConnectionMode;
import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.IoType;
import com.bralevio.api.stream.ProtocolType;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamException;
import com.bralevio.api.stream.StreamFormat;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.system.CommPacket;
import com.bralevio.api.system.ExternalConsole;
import com.bralevio.api.system.MfsNode;
import com.bralevio.api.system.SystemException;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.Log;
import com.bralevio.core.message.ConnectionManager;
import com.bralevio.protocol.PerformerInfo;
import com.bralevio.protocol.PerformerIo;

import java.util.List;
import java.util.UUID;

public class SystemMessageHandler {
	private SystemManager sysMgr = null;

	SystemMessageHandler(SystemManager sysMgr) {
		this.sysMgr = sysMgr;
	}

	void delete() {
	}

	/**
	 * dispatchPacket runs in the finally block whether setup succeeds or fails. The reply echoes
	 * the request number and, when set, the relay node id.
	 */
	void pktHn_PerformerSetupRequest(CommPacket request) {
		CommPacket response = null;
		try {
			response = new CommPacket(
					"Performer-Setup-Response",
					request.getSourceObjectId());
			response.setResponseNumber(request.getRequestNumber());
			UUID rlyNodeId = request.getRelayNodeId();
			if (rlyNodeId != null) {
				response.setRelayNodeId(rlyNodeId);
			}
			PerformerInfo payload = newStreamPerformer(request);
			response.setPayload(payload);
		}
		catch (Exception ex) {
			Log.warning(ex);
			response.setExceptionReport(ex.getMessage());
		}
		finally {
			this.sysMgr.dispatchPacket(response);
		}
	}

	/**
	 * The performer is registered with the console before it is opened. If open or start throws,
	 * it is deleted and the StreamException is rethrown so the caller reports it. The result
	 * assumes the upper info array has at least one entry.
	 */
	private PerformerInfo newStreamPerformer(CommPacket inPkt)
			throws SystemException, StreamException {
		PerformerIo pfmrIo = inPkt.getPayload(PerformerIo.class);
		SegmentIo rlySegIo = pfmrIo.restoreSegmentIo();
		rlySegIo = adjustRelaySegmentIo(rlySegIo);
		StreamPerformer rlyPfmr = StreamPerformer.newInstance(rlySegIo);
		rlyPfmr.setRelayPerformer(true);
		MfsNode mfs = MfsNode.getInstance();
		ExternalConsole console = mfs.getExternalConsole();
		console.addNewStreamPerformer(rlyPfmr);
		try {
			rlyPfmr.open();
			rlyPfmr.start();
		}
		catch (StreamException ex) {
			rlyPfmr.delete();
			throw ex;
		}
		PerformerInfo[] infArray = rlyPfmr.getUpperInfoArray();
		return infArray[0];
	}

	/**
	 * The outside address is read from the original SegmentIo before it is replaced by the rebuilt
	 * one, whose parameters then receive it.
	 */
	private SegmentIo adjustRelaySegmentIo(SegmentIo rlySegIo) {
		String rlyAddr = getOutsideRelayAddress(rlySegIo);
		rlySegIo = adjustImmigratedSegmentIo(rlySegIo);
		setOutsideRelayAddress(rlyAddr, rlySegIo);
		setInsideRelayAddress(rlySegIo);
		return rlySegIo;
	}

	/**
	 * The first input parameter must exist. When its destinationNodeAddress is unset, this node's
	 * local IP address without scope id is used.
	 */
	private String getOutsideRelayAddress(SegmentIo rlySegIo) {
		String rlyAddr = null;
		List<IoParam> lsInPrm = rlySegIo.getInputParamList();
		IoParam inPrm0 = lsInPrm.get(0);
		rlyAddr = inPrm0.getString("destinationNodeAddress");
		if (rlyAddr == null) {
			SystemProperty sp = SystemProperty.getCurrentProperty();
			rlyAddr = sp.getSysLocalIpAddrWoScopeId();
		}
		return rlyAddr;
	}

	/**
	 * Builds a new SegmentIo instead of editing the original. Inputs, then outputs, pass through
	 * the adjust methods in list order.
	 */
	private SegmentIo adjustImmigratedSegmentIo(SegmentIo orgSegIo) {
		SegmentIo adjSegIo = new SegmentIo();
		for (IoParam inPrm : orgSegIo.getInputParamList()) {
			adjustInputParam(inPrm, adjSegIo);
		}
		for (IoParam outPrm : orgSegIo.getOutputParamList()) {
			adjustOutputParam(outPrm, adjSegIo);
		}
		String desc = orgSegIo.getDescription();
		adjSegIo.copyDescriptionToAll(desc);
		return adjSegIo;
	}

	/**
	 * DEVICE inputs lose their deviceId, NETWORK inputs become incoming streams, and other types
	 * are kept unchanged.
	 */
	private void adjustInputParam(IoParam inPrm, SegmentIo adjSegIo) {
		IoType ioType = inPrm.getIoType();
		switch (ioType) {
		case  DEVICE:
			inPrm.setString("deviceId", null);
			adjSegIo.addInputParam(inPrm);
			break;
		case NETWORK:
			adjSegIo.addIncomingStream(inPrm);
			break;
		default:
			adjSegIo.addInputParam(inPrm);
			break;
		}
	}

	private void adjustOutputParam(IoParam outPrm, SegmentIo adjSegIo) {
		IoType ioType = outPrm.getIoType();
		switch (ioType) {
		case NETWORK: {
			StreamFormat stmFmt = outPrm.getStreamFormat();
			// The default is UDP, PASSIVE. TCP with isPassiveMode false gives TCP, ACTIVE, and any
			// non-TCP string gives UDP, PASSIVE. transportProtocol must be present, since equals
			// is called on it.
			ProtocolType type = ProtocolType.UDP;
			ConnectionMode mode = ConnectionMode.PASSIVE;
			String prot = outPrm.getString("transportProtocol");
			if (prot.equals("TCP")) {
				type = ProtocolType.TCP;
				if (!outPrm.getBoolean("isPassiveMode")) {
					mode = ConnectionMode.ACTIVE;
				}
			}
			adjSegIo.addOutgoingStream(stmFmt);
			adjSegIo.setTransportProtocol(type, mode);
			boolean useViewer = outPrm.getBoolean("useViewer");
			if (useViewer) {
				String strIoType = outPrm.getString("viewerIoType");
				// viewerIoType must name an IoType constant exactly, or valueOf throws
				// IllegalArgumentException.
				IoType previewerIoType = IoType.valueOf(strIoType);
				String previewerIoName = outPrm.getString("viewerStreamName");
				adjSegIo.setPreviewer(previewerIoType, previewerIoName);
			}
			} break;
		// A RENDERER output is not copied; it only selects the preferred playout module.
		case RENDERER:
			adjSegIo.setPreferredPlayoutModule();
			break;
		default:
			adjSegIo.addOutputParam(outPrm);
			break;
		}
	}

	private void setOutsideRelayAddress(String rlyAddr, SegmentIo rlySegIo) {
		List<IoParam> lsInPrm = rlySegIo.getInputParamList();
		List<IoParam> lsOutPrm = rlySegIo.getOutputParamList();
		for (IoParam inPrm : lsInPrm) {
			if (inPrm.getIoType() == IoType.NETWORK) {
				inPrm.setString("destinationNodeAddress", rlyAddr);
			}
		}
		for (IoParam outPrm : lsOutPrm) {
			if (outPrm.getIoType() == IoType.NETWORK) {
				outPrm.setString("sourceNodeAddress", rlyAddr);
			}
		}
	}

	private void setInsideRelayAddress(SegmentIo rlySegIo) {
		List<IoParam> lsInPrm = rlySegIo.getInputParamList();
		for (IoParam inPrm : lsInPrm) {
			if (inPrm.getIoType() == IoType.NETWORK) {
				setValidSourceAddress(inPrm);
			}
		}
	}

	/**
	 * sourceNodeId must be a valid UUID string. An unknown node leaves sourceNodeAddress
	 * unchanged.
	 */
	private void setValidSourceAddress(IoParam inPrm) {
		String strSrcNodeId = inPrm.getString("sourceNodeId");
		UUID srcNodeId = UUID.fromString(strSrcNodeId);
		ConnectionManager conMgr = ConnectionManager.getInstance();
		String srcAddr = conMgr.getNodeAddress(srcNodeId);
		if (srcAddr != null) {
			inPrm.setString("sourceNodeAddress", srcAddr);
		}
	}

}
