/*
 * Builds and sends the session owner's protocol packets and handles undeliverable ones. Each
 * dispatch method wraps a payload in a CommPacket with a fixed message type, addresses it by
 * member or performer id, and passes it to the owner's dispatchPacket. Responses also carry the
 * request's response number. Performer setup and relay segment creation are delegated to a
 * CommonMessageHandler created with the owner and its session property, which delete() tears down.
 */
package com.bralevio.core.session.owner;

import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.system.CommPacket;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.system.SystemException;
import com.bralevio.core.session.CommonMessageHandler;
import com.bralevio.protocol.JoinMemberResponse;
import com.bralevio.protocol.JoiningMemberInfo;
import com.bralevio.protocol.MemberUpdateReport;
import com.bralevio.protocol.PerformerCommand;
import com.bralevio.protocol.PerformerInfo;
import com.bralevio.protocol.PerformerUpdateReport;
import com.bralevio.protocol.ResponseResult;
import com.bralevio.protocol.SessionProperty;
import com.bralevio.protocol.SourcePerformerInfo;

import java.util.UUID;

class OwnerMessageHandler {
	private SessionOwnerImpl owner = null;
	private CommonMessageHandler cmnMsgHn = null;

	OwnerMessageHandler(SessionOwnerImpl owner) throws SystemException {
		this.owner = owner;
		SessionProperty sesProp = owner.getSessionProperty();
		cmnMsgHn = new CommonMessageHandler(owner, sesProp);
	}

	void delete() {
		cmnMsgHn.delete();
	}

	boolean unreachablePacketHandler(CommPacket inPkt) {
		boolean wasHandled = false;
		// The unreachable packet carries the original packet as its payload; its message type and
		// destination identify what failed.
		CommPacket unreachable = inPkt.getPayload(CommPacket.class);
		String msgType = unreachable.getMessageType();

		// Only lost member or performer update reports cause the destination member to be dropped
		// as unconnected, and only then is true returned; other message types return false.
		if (msgType.equals("Member-Update-Report")
				|| msgType.equals("Performer-Update-Report")) {
			ObjectId dstId = unreachable.getDestinationObjectId();
			String memId = dstId.getObjectIdAsString();
			owner.removeUnconnectedMember(memId);

			wasHandled = true;
		}

		return wasHandled;
	}

	PerformerInfo setupStreamPerformer(ObjectId dstId, SegmentIo rlySegIo)
			throws SystemException {
		PerformerInfo result = cmnMsgHn.setupStreamPerformer(dstId, rlySegIo);
		return result;
	}

	void deleteStreamPerformer(String dstId) {
		// Deletion is a "DELETE" PerformerCommand sent to the performer itself; no reply is
		// awaited here.
		PerformerCommand payload = new PerformerCommand("DELETE");

		CommPacket outPkt = new CommPacket("Performer-Command",
				new ObjectId(dstId));
		outPkt.setPayload(payload);
		owner.dispatchPacket(outPkt);
	}

	SegmentIo newRelaySegmentIo(SegmentIo segIo, UUID rlyNodeId) {
		SegmentIo result = cmnMsgHn.newRelaySegmentIo(segIo, rlyNodeId);
		return result;
	}

	void dispatchJoinMemberResponse(String dstId, JoinMemberResponse result,
			String responseNumber, String exMsg) {
		CommPacket response = new CommPacket("Join-Member-Response",
				new ObjectId(dstId));
		response.setPayload(result);
		response.setResponseNumber(responseNumber);
		// An exception report is added only when a message is given, so a null exMsg sends a plain
		// response.
		if (exMsg != null)
			response.setExceptionReport(exMsg);

		owner.dispatchPacket(response);
	}

	void dispatchLeaveMemberResponse(JoiningMemberInfo jmInf,
			String responseNumber) {
		String dstId = jmInf.getMemberIdAsString();
		// Leaving is always answered with success, and the response goes to the leaving member.
		ResponseResult result = new ResponseResult();
		result.setSuccess();

		CommPacket response = new CommPacket("Leave-Member-Response",
				new ObjectId(dstId));
		response.setPayload(result);
		response.setResponseNumber(responseNumber);
		owner.dispatchPacket(response);
	}

	void dispatchMemberUpdateReport(MemberUpdateReport payload,
			boolean isExceptTheMember) {
		String updatedMemberId = payload.getUpdatedMemberId();

		JoiningMemberInfo[] jmInfArray = payload.getJoiningMemberInfoArray();
		for (JoiningMemberInfo jmInf : jmInfArray) {
			String dstId = jmInf.getMemberIdAsString();
			// With isExceptTheMember set, the member named as updated gets no copy; e.g. three
			// joined members with the second one updated yield two packets.
			if (isExceptTheMember) {
				if (dstId.equals(updatedMemberId))
					continue;
			}

			CommPacket report = new CommPacket("Member-Update-Report",
					new ObjectId(dstId));
			report.setPayload(payload);
			owner.dispatchPacket(report);
		}
	}

	void dispatchAddSourcePerformerResponse(SourcePerformerInfo srcPfmrInf,
			ResponseResult result, String responseNumber) {
		// The response goes to the member that owns the source performer.
		String dstId = srcPfmrInf.getMemberIdAsString();

		CommPacket response = new CommPacket("Add-Performer-Response",
				new ObjectId(dstId));
		response.setPayload(result);
		response.setResponseNumber(responseNumber);
		owner.dispatchPacket(response);
	}

	void dispatchRemoveSourcePerformerResponse(String dstId,
			ResponseResult result, String responseNumber) {
		CommPacket response = new CommPacket("Remove-Performer-Response",
				new ObjectId(dstId));
		response.setPayload(result);
		response.setResponseNumber(responseNumber);
		owner.dispatchPacket(response);
	}

	void dispatchPerformerUpdateReport(JoiningMemberInfo[] jmInfArray,
			PerformerUpdateReport payload) {
		// One separate packet per member, all sharing the same payload object.
		for (JoiningMemberInfo jmInf : jmInfArray)
			this.dispatchPerformerUpdateReport(jmInf, payload);
	}

	private void dispatchPerformerUpdateReport(JoiningMemberInfo jmInf,
			PerformerUpdateReport payload) {
		String dstId = jmInf.getMemberIdAsString();
		CommPacket report = new CommPacket("Performer-Update-Report",
				new ObjectId(dstId));
		report.setPayload(payload);
		owner.dispatchPacket(report);
	}

	void dispatchOwnerCloseReport(JoiningMemberInfo[] mmInfArray) {
		for (JoiningMemberInfo mmInf : mmInfArray) {
			String dstId = mmInf.getMemberIdAsString();

			// The close report carries no payload; the message type alone tells each member the
			// session closed.
			CommPacket report = new CommPacket("Session-Close-Report",
					new ObjectId(dstId));
			owner.dispatchPacket(report);
		}
	}
}
