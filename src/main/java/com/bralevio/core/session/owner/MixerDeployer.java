/*
 * Deploys mixer performers for a session and records where they ended up. Each setup restores a
 * SegmentIo, asks the manager on a shared node to create the mixer performer, stores the new
 * performer id, and then derives the export output. That output is either the mixer's first
 * output, or, when the session always relays, the first output of a relay performer set up on the
 * session's system manager node. Shared mixer results go into the SessionProperty, private ones
 * into the member's MemberRuntimeInfo; deletePrivateMixer sends delete commands for recorded
 * private mixers.
 */
package com.bralevio.core.session.owner;

import com.bralevio.api.session.SessionException;
import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.system.SystemException;
import com.bralevio.core.system.manager.SystemManager;
import com.bralevio.protocol.MemberRuntimeInfo;
import com.bralevio.protocol.MemberSetupInfo;
import com.bralevio.protocol.PerformerInfo;
import com.bralevio.protocol.PerformerIo;
import com.bralevio.protocol.SessionProperty;
import com.bralevio.protocol.StreamInfo;

import java.util.List;
import java.util.UUID;

public
class MixerDeployer
{
private
	SessionProperty	sesProp	= null;
private
	OwnerMessageHandler	ownMsgHn	= null;

public
	MixerDeployer(SessionProperty sesProp, OwnerMessageHandler ownMsgHn)
	{
		this.sesProp	= sesProp;
		this.ownMsgHn	= ownMsgHn;
	}

public
	void	setupSharedVideoMixer()
	throws
		SystemException,
		SessionException
	{
		PerformerIo pfmrIo	= sesProp.getSharedVideoMixerIo();
		SegmentIo svmSegIo	= pfmrIo.restoreSegmentIo();
		PerformerInfo	pfmrInf	= this.setupMixerPerformer(svmSegIo);
		ObjectId svmId	= pfmrInf.getPerformerId();
		sesProp.setSharedVideoMixerIdAsString(svmId.getObjectIdAsString());

		// The segment IO is re-read from the created performer and written back, so the session
		// property holds the deployed IO rather than the requested one.
		svmSegIo	= pfmrInf.restoreSegmentIo();
		pfmrIo	= new PerformerIo(svmSegIo);
		sesProp.setSharedVideoMixerIo(pfmrIo);

		IoParam expOutParam	= this.setupExportPerformer(svmSegIo);
		StreamInfo expOutInf	= new StreamInfo();
		expOutInf.applyOutputParam(expOutParam);
		sesProp.setExportOutput(expOutInf);
}

public
	void	setupPrivateVideoMixer(
					MemberSetupInfo	setupInf,
					MemberRuntimeInfo	runtimeInf)
	throws
		SystemException,
		SessionException
{
	PerformerIo pvmIo	= setupInf.getPrivateVideoMixerIo();
	SegmentIo pvmSegIo	= pvmIo.restoreSegmentIo();
	PerformerInfo mixNodeInf	= this.setupMixerPerformer(pvmSegIo);
	ObjectId pvmId		= mixNodeInf.getPerformerId();
	runtimeInf.setPrivateVideoMixerObjectId(pvmId.getObjectIdAsString());

	// The export output is taken from the deployed performer's IO, not the requested one.
	pvmSegIo	= mixNodeInf.restoreSegmentIo();
	IoParam expOutParam	= this.setupExportPerformer(pvmSegIo);
	StreamInfo expOutInf	= new StreamInfo();
	expOutInf.applyOutputParam(expOutParam);
	runtimeInf.setPrivateVideoMixerOutputInfo(expOutInf);
}

public
	void	setupPrivateAudioMixer(
					MemberSetupInfo	setupInf,
					MemberRuntimeInfo	runtimeInf)
	throws
		SystemException,
		SessionException
{
	PerformerIo pamIo	= setupInf.getPrivateAudioMixerIo();
	SegmentIo pamSegIo	= pamIo.restoreSegmentIo();
	PerformerInfo mixNodeInf	= this.setupMixerPerformer(pamSegIo);
	ObjectId pamId	= mixNodeInf.getPerformerId();
	runtimeInf.setPrivateAudioMixerObjectId(pamId.getObjectIdAsString());

	pamSegIo	= mixNodeInf.restoreSegmentIo();
	IoParam expOutParam	= this.setupExportPerformer(pamSegIo);
	StreamInfo expOutInf	= new StreamInfo();
	expOutInf.applyOutputParam(expOutParam);
	runtimeInf.setPrivateAudioMixerOutputInfo(expOutInf);
}

public
	void	deletePrivateMixer(
					MemberSetupInfo	setupInf,
					MemberRuntimeInfo	runtimeInf)
{
	boolean hasPrivateVm	= setupInf.hasPrivateVideoMixer();
	boolean hasPrivateAm	= setupInf.hasPrivateAudioMixer();
	// An id is only deleted when the setup asks for that mixer and an id was recorded, so a mixer
	// whose setup never stored an id is skipped.
	if (hasPrivateVm || hasPrivateAm) {
		String pvmId	= runtimeInf.getPrivateVideoMixerObjectId();
		if (hasPrivateVm && pvmId != null)
			ownMsgHn.deleteStreamPerformer(pvmId);

		String pamId	= runtimeInf.getPrivateAudioMixerObjectId();
		if (hasPrivateAm && pamId != null)
			ownMsgHn.deleteStreamPerformer(pamId);
	}
}

private
	PerformerInfo	setupMixerPerformer(SegmentIo mixSegIo)
	throws
		SystemException
	{
		PerformerInfo pfmrInf	= null;

		SystemManager sysMgr	= SystemManager.getInstance();
		// The mixer always goes to a node picked by selectSharedNode, addressed through that
		// node's "Manager" object.
		UUID nodeId	= sysMgr.selectSharedNode();
		ObjectId sysMgrId	= new ObjectId("Manager", nodeId);
		pfmrInf	= ownMsgHn.setupStreamPerformer(sysMgrId, mixSegIo);

		return pfmrInf;
	}

private
	IoParam	setupExportPerformer(SegmentIo mixSegIo)
	throws
		SystemException,
		SessionException
	{
		List<IoParam> lsOutPrm	= mixSegIo.getOutputParamList();
		// Only the first output parameter is used; an empty list throws IndexOutOfBoundsException
		// from List.get.
		IoParam	outParam	= lsOutPrm.get(0);
		// Without always-relay, the mixer's own output is exported directly and no relay performer
		// is created.
		if (sesProp.isAlwaysRelay() == false)
			return	outParam;

		ObjectId sysMgrId	= sesProp.getSystemManagerId();
		// The relay segment is built for the system manager's node and set up there; its first
		// output becomes the export.
		SegmentIo segIo	= ownMsgHn.newRelaySegmentIo(mixSegIo, sysMgrId.getNodeId());
		PerformerInfo pfmrInf	= ownMsgHn.setupStreamPerformer(sysMgrId, segIo);

		lsOutPrm	= pfmrInf.getOutputParamList();
		outParam	= lsOutPrm.get(0);

		return outParam;
	}
}
