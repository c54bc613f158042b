package com.bralevio.core.session.owner;

import com.bralevio.api.event.MemberUpdateReportEvent;
import com.bralevio.api.event.PerformerUpdateReportEvent;
import com.bralevio.api.event.SessionEvent;
import com.bralevio.api.event.SessionEventListener;
import com.bralevio.api.event.SessionOwnerStateEvent;
import com.bralevio.api.session.SessionException;
import com.bralevio.api.session.SessionOwner;
import com.bralevio.api.session.SessionOwnerState;
import com.bralevio.api.system.CommObject;
import com.bralevio.api.system.CommPacket;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.system.PacketIoException;
import com.bralevio.api.system.SystemException;
import com.bralevio.api.util.CycleTimer;
import com.bralevio.api.util.CycleTimerListener;
import com.bralevio.api.util.Log;
import com.bralevio.api.util.RandomNumber;
import com.bralevio.core.message.AsyncManager;
import com.bralevio.core.system.manager.SystemManager;
import com.bralevio.protocol.JoinMemberResponse;
import com.bralevio.protocol.JoiningMemberInfo;
import com.bralevio.protocol.MemberRuntimeInfo;
import com.bralevio.protocol.MemberSetupInfo;
import com.bralevio.protocol.MemberUpdateReport;
import com.bralevio.protocol.PerformerIo;
import com.bralevio.protocol.PerformerUpdateReport;
import com.bralevio.protocol.ResponseResult;
import com.bralevio.protocol.SessionProperty;
import com.bralevio.protocol.SourcePerformerInfo;
import com.bralevio.protocol.StreamInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A concrete class to implement SessionOwner instances.
 * 
 */
public class SessionOwnerImpl extends CommObject implements SessionOwner, CycleTimerListener {
	
	// ========================================
	// Fields
	// ========================================
	//
	static private final String OWNER_NAME_FORMAT = "%s#%08x"; //$NON-NLS-1$
	
	static private final String FSTR_REMOVE_UNCONNECTED_MEMBER = Messages.getString("SessionOwnerImpl.0"); //$NON-NLS-1$
	
	static private final String FSTR_CLOSE_IDLE_SESSION = Messages.getString("SessionOwnerImpl.1"); //$NON-NLS-1$
	
	// ========================================
	// Static Methods
	// ========================================
	//
	/**
	 * Returns a list of SessionProperty instances as registered in the system.<br>
	 * <br>
     * @return A list of SessionProperty instances.
	 */
	static public List<SessionProperty> getRegisteredSessionPropertyList() {
		
		SystemManager sysMgr = SystemManager.getInstance();
		List<SessionProperty> list = sysMgr.getRegisteredSessionPropertyList();
		return list;
	}
	
	static private String newOwnerName() {
		
		int number = RandomNumber.newNumber();
		String ownName = String.format(OWNER_NAME_FORMAT, "Owner", number); //$NON-NLS-1$
		return ownName;
	}
	
	// ========================================
	// Instance Fields
	// ========================================
	//
	private SessionProperty sesProp = null;
	private List<SessionEventListener> lsListener = null;
	
	private JoiningMemberInfoList lsJmInf = null;
	private SourcePerformerInfoList lsSrcPfmrInf = null;
	
	private OwnerMessageHandler ownMsgHn = null;
	private MixerDeployer deployer = null;
	
	private int maxIdleTime = 0;
	private int idleCounter = 0;
	
	private OwnerStateAction curStatAct = null;
	private OwnerStateAction preStatAct = null;
	
	private StateClosed statClosed = null;
	private StateSettingUpSharedMixer statSettingUpSharedMixer = null;
	private StateOpened statOpened = null;
	private StateSettingUpPrivateMixer statSettingUpPrivateMixer = null;
	
	// ========================================
	// Constructors
	// ========================================
	//
	public SessionOwnerImpl(SessionProperty sesProp) throws SystemException {
		
		super(newOwnerName());
		setup(sesProp);
		
		// Registration to the system.
		//
		SystemManager sysMgr = SystemManager.getInstance();
		sysMgr.addCycleTimerListener(this);
	}

	// ========================================
	// Implements CycleTimerListener Interface
	// ========================================
	//
	@Override
	public void update(CycleTimer cycTimer) {
		
		checkConnectivity();
		boolean isOk = isTimeToClose();
		if (isOk) {
			Log.message();
			Log.message(Log.ITEM_STAR, String.format(FSTR_CLOSE_IDLE_SESSION, getSessionName()));
			AsyncManager.useSystemThread(() -> {
				closeSession();
			});
		}
	}
	
	// ========================================
	// Override Methods
	// ========================================
	//
	@Override
	public void delete() {
		
		closeSession();
	}

	// ========================================
	// Implements SessionOwner Interface
	// ========================================
	//
	/**
	 * Puts this session owner in the opened state. If the session property
	 * requests a shared video mixer, it is set up first, and the session
	 * is registered to the system.
	 * 
	 * @throws SystemException Exception from the system.
	 * @throws SessionException Exception from this session.
	 */
	@Override
	synchronized public void openSession() throws SystemException, SessionException {
		
		curStatAct.evtOpenSession();
	}
	
	/**
	 * Puts this session owner in the closed state. All joining members
	 * are notified and the session is unregistered from the system.
	 */
	@Override
	synchronized public void closeSession() {
		
		curStatAct.evtCloseSession();
	}
	
	/**
	 * A callback method to be called from the system when a packet including
	 * a MemberSetupInfo instance comes.<br>
	 * <br>
	 * @param inPkt
	 * An input object of the CommPacket class.
	 */
	@Override
	synchronized public void joinMember(CommPacket inPkt) {
		
		curStatAct.evtJoinMember(inPkt);
	}
	
	/**
	 * A callback method to be called from the system when a packet including
	 * a JoiningMemberInfo instance comes.<br>
	 * <br>
	 * @param inPkt
	 * An input object of the CommPacket class.
	 */
	@Override
	synchronized public void leaveMember(CommPacket inPkt) {
		
		curStatAct.evtLeaveMember(inPkt);
	}
	
	/**
	 * A callback method to be called from the system when a packet including
	 * a SourcePerformerInfo instance comes.<br>
	 * <br>
	 * @param inPkt
	 * An input object of the CommPacket class.
	 */
	@Override
	synchronized public void addSourcePerformer(CommPacket inPkt) {
		
		curStatAct.evtAddSourcePerformer(inPkt);
	}
	
	/**
	 * A callback method to be called from the system when a packet including
	 * a SourcePerformerInfo instance comes.<br>
	 * <br>
	 * @param inPkt
	 * An input object of the CommPacket class.
	 */
	@Override
	synchronized public void removeSourcePerformer(CommPacket inPkt) {
		
		curStatAct.evtRemoveSourcePerformer(inPkt);
	}

	/**
	 * A callback method to be called from the system when a packet including
	 * a SourcePerformerInfo instance comes which notifies that the performer
	 * has gone inactive.<br>
	 * <br>
	 * @param inPkt
	 * An input object of the CommPacket class.
	 */
	@Override
	synchronized public void removeInactivePerformer(CommPacket inPkt) {
		
		curStatAct.evtRemoveInactivePerformer(inPkt);
	}

	/**
	 * Add an object which implements the SessionEventListener interface.
	 * 
	 * @param listener
	 * An object which implements the SessionEventListener interface.
	 */
	@Override
	public void addSessionEventListener(SessionEventListener listener) {
		
		synchronized (lsListener) {
			lsListener.add(listener);
		}
	}

	/**
	 * Remove an object which implements the SessionEventListener interface.
	 * 
	 * @param listener
	 * An object which implements the SessionEventListener interface.
	 */
	@Override
	public void removeSessionEventListener(SessionEventListener listener) {

		synchronized (lsListener) {
			lsListener.remove(listener);
		}
	}

	/**
	 * Returns the name of a session this object manages.<br>
	 * <br>
	 * @return A name of a session this object manages.
	 */
	@Override
	public String getSessionName() {
		
		String sesName = sesProp.getSessionName();
		if (sesName == null) {
			sesName = getObjectName();
		}
		return sesName;
	}

	@Override
	public SessionOwnerState getSessionOwnerState() {

		return curStatAct.getSesOwnerState();
	}

	@Override
	public SessionProperty getSessionProperty() {
		
		return sesProp;
	}

	// ========================================
	// Package Methods for State Action
	// ========================================
	//
	/**
	 * Action method to open the session.<br>
	 * <br>
	 * @throws SystemException Exception from the system.
	 * @throws SessionException Exception from this session.
	 */
	void actOpenSession() throws SystemException, SessionException {
		
		// Start up the shared video mixer if requested.
		//
		setupSharedVideoMixer();
		
		// Register the session to the system.
		//
		SessionProperty regProp = newSesPropToRegister();
		SystemManager sysMgr = SystemManager.getInstance();
		sysMgr.registerSessionProperty(regProp);
		
		changeState(statOpened);
	}
	
	/**
	 * Action method to close the session.
	 */
	void actCloseSession() {
		
		// Send the report to all members.
		//
		int numMembers = lsJmInf.numMembers();
		if (numMembers > 0) {
			JoiningMemberInfo[] jmInfArray = lsJmInf.getJoiningMemberInfoArray();
			ownMsgHn.dispatchOwnerCloseReport(jmInfArray);
		}
		
		// Unregister the session from the system.
		//
		String ownId = sesProp.getOwnerIdAsString();
		SystemManager sysMgr = SystemManager.getInstance();
		sysMgr.unregisterSessionProperty(ownId);
		sysMgr.removeCycleTimerListener(this);
		
		// Finalize this object.
		//
		ownMsgHn.delete();
		changeState(statClosed);
		
		super.delete();
	}

	/**
	 * An action method to join a new member to this session.<br>
	 * <br>
	 * @param request An instance of the CommPacket class.
	 */
	void actJoinMember(CommPacket request) {
		
		JoinMemberResponse payload = null;
		MemberUpdateReport memUpdRep = null;
		String exMsg = null;
		
		MemberSetupInfo setupInf = request.getPayload(MemberSetupInfo.class);
		String memId = setupInf.getMemberIdAsString();
		
		JoiningMemberInfo existing = lsJmInf.getJoiningMemberInfo(memId);
		if (existing != null) {
			lsJmInf.removeJoiningMemberInfo(memId);
			deleteAllPerformersByMemberObjectId(memId);
		}
		
		try {
			// Setup mixers for this member
			//
			MemberRuntimeInfo runtimeInf = new MemberRuntimeInfo();
			setupPrivateMixer(setupInf, runtimeInf);
			
			// Add this member into the list.
			//
			JoiningMemberInfo jmInf = new JoiningMemberInfo(memId, setupInf.getMemberName());
			lsJmInf.addJoiningMemberInfo(jmInf);
			
			// Create a response to send back.
			//
			memUpdRep = new MemberUpdateReport(MemberUpdateReport.ReportType.JOIN_MEMBER_INFO,
											   jmInf.getMemberIdAsString(),
											   lsJmInf.getJoiningMemberInfoArray());
			
			PerformerUpdateReport pfmrUpdRep = new PerformerUpdateReport(PerformerUpdateReport.ReportType.CURRENT_SOURCE_PERFORMER_INFO,
																		 null,
																		 lsSrcPfmrInf.getSourcePerformerInfoArray());
			
			payload = new JoinMemberResponse(runtimeInf, memUpdRep, pfmrUpdRep);
			
		} catch (Exception ex) {
			Log.warning(ex);
			exMsg = ex.getMessage();
		} finally {
			ownMsgHn.dispatchJoinMemberResponse(memId, payload, request.getRequestNumber(), exMsg);
			if (memUpdRep != null) {
				updateToAddMember(memUpdRep);
			}
		}
	}
	
	/**
	 * An action method to let a current member leave this session.<br>
	 * <br>
	 * @param request An instance of the CommPacket class.
	 */
	void actLeaveMember(CommPacket request) {
		
		JoiningMemberInfo jmInf = request.getPayload(JoiningMemberInfo.class);
		String memId = jmInf.getMemberIdAsString();
		
		lsJmInf.removeJoiningMemberInfo(memId);
		ownMsgHn.dispatchLeaveMemberResponse(jmInf, request.getRequestNumber());
		
		deleteAllPerformersByMemberObjectId(memId);
		updateToRemoveMember(jmInf);
	}
	
	/**
	 * An action method to add a new source performer to this session.<br>
	 * <br>
	 * @param request An instance of the CommPacket class.
	 */
	void actAddSourcePerformer(CommPacket request) {
		
		SourcePerformerInfo srcPfmrInf = request.getPayload(SourcePerformerInfo.class);
		lsSrcPfmrInf.addSourcePerformerInfo(srcPfmrInf);
		
		ResponseResult result = new ResponseResult();
		result.setSuccess();
		
		ownMsgHn.dispatchAddSourcePerformerResponse(srcPfmrInf, result, request.getRequestNumber());
		updateSourcePerformer(PerformerUpdateReport.ReportType.ADD_SOURCE_PERFORMER_INFO, srcPfmrInf.getPerformerIdAsString());
	}
	
	/**
	 * An action method to remove an active source performer from this session.<br>
	 * <br>
	 * @param request An instance of the CommPacket class.
	 */
	void actRemoveSourcePerformer(CommPacket request) {
		
		SourcePerformerInfo srcPfmrInf = request.getPayload(SourcePerformerInfo.class);
		String pfmrId = srcPfmrInf.getPerformerIdAsString();
		
		SourcePerformerInfo remInf = lsSrcPfmrInf.removeSourcePerformerInfo(pfmrId);
		
		ResponseResult result = new ResponseResult();
		if (remInf != null) {
			result.setSuccess();
		}
		else {
			result.setFailure();
		}
		ownMsgHn.dispatchRemoveSourcePerformerResponse(request.getSourceObjectId().getObjectIdAsString(),
													   result, request.getRequestNumber());
		updateSourcePerformer(PerformerUpdateReport.ReportType.REMOVE_SOURCE_PERFORMER_INFO, srcPfmrInf.getPerformerIdAsString());
	}
	
	/**
	 * An action method to delete an inactive source performer from this session.<br>
	 * 
	 * @param inPkt An instance of the CommPacket class.
	 */
	void actRemoveInactivePerformer(CommPacket inPkt) {
		
		SourcePerformerInfo srcPfmrInf = inPkt.getPayload(SourcePerformerInfo.class);
		String pfmrId = srcPfmrInf.getPerformerIdAsString();
		
		lsSrcPfmrInf.removeSourcePerformerInfo(pfmrId);
		
		updateSourcePerformer(PerformerUpdateReport.ReportType.CURRENT_SOURCE_PERFORMER_INFO, pfmrId);
	}

	// ========================================
	// Package Methods for Event Handling
	// ========================================
	//
	/**
	 * Fire an event object when some change occurred in this session owner.<br>
	 * <br>
	 * @param ev
	 * A session event object.
	 */
	void fireSessionEvent(SessionEvent ev) {
		
		SessionEventListener[] listeners = null;
		synchronized (lsListener) {
			listeners = lsListener.toArray(new SessionEventListener[0]);
		}
		
		if (listeners != null) {
			for (SessionEventListener listener : listeners) {
				listener.update(ev);
			}
		}
	}

	// ========================================
	// Package Methods
	// ========================================
	//
	/**
	 * Remove the Joining Member who has gone away from a network all
	 * of a sudden.
	 * 
	 * @param memId The member's Object ID.
	 */
	void removeUnconnectedMember(String memId) {
		
		JoiningMemberInfo jmInf = lsJmInf.removeJoiningMemberInfo(memId);
		if (jmInf == null) {
			return;
		}
		
		Log.message();
		Log.message(Log.ITEM_STAR, String.format(FSTR_REMOVE_UNCONNECTED_MEMBER, jmInf.getMemberName()));
		
		deleteAllPerformersByMemberObjectId(memId);
		updateToRemoveMember(jmInf);
	}

	// ========================================
	// Override Packet Handler Methods
	// ========================================
	//
	@Override
	protected boolean incomingPacketHandler(CommPacket inPkt) {
		
		boolean wasHandled = true;
		
		String msgType = inPkt.getMessageType();
		if (msgType.equals("Join-Member-Request")) { //$NON-NLS-1$
			AsyncManager.useSystemThread(() -> {
				joinMember(inPkt);
			});
		} else if (msgType.equals("Leave-Member-Request")) { //$NON-NLS-1$
			AsyncManager.useSystemThread(() -> {
				leaveMember(inPkt);
			});
		} else if (msgType.equals("Add-Performer-Request")) { //$NON-NLS-1$
			AsyncManager.useSystemThread(() -> {
				addSourcePerformer(inPkt);
			});
		} else if (msgType.equals("Remove-Performer-Request")) { //$NON-NLS-1$
			removeSourcePerformer(inPkt);
		} else if (msgType.equals("Performer-Inactive-Report")) { //$NON-NLS-1$
			removeInactivePerformer(inPkt);
		} else if (msgType.equals("Keep-Alive")) { //$NON-NLS-1$
			pktHn_KeepAlive(inPkt);
		} else {
			wasHandled = false;
		}
		return wasHandled;
	}

	@Override
	protected void packetIoExceptionHandler(PacketIoException ex) {
		
		// Don't do anything for the time being.
	}

	@Override
	protected void unreachablePacketHandler(CommPacket inPkt) {
		
		ownMsgHn.unreachablePacketHandler(inPkt);
	}
	
	// ========================================
	// Private Methods
	// ========================================
	//
	private void setup(SessionProperty sesProp) throws SystemException {
		
		this.sesProp = sesProp;
		this.sesProp.setOwnerIdAsString(getObjectIdAsString());
		
		lsListener = new ArrayList<>();
		
		lsJmInf = new JoiningMemberInfoList();
		lsSrcPfmrInf = new SourcePerformerInfoList();
		
		ownMsgHn = new OwnerMessageHandler(this);
		deployer = new MixerDeployer(this.sesProp, ownMsgHn);
		
		maxIdleTime = this.sesProp.getMaximumIdleTime();
		
		initStateMachineInstances();
	}

	private void checkConnectivity() {

		long curTime = System.currentTimeMillis();
		
		JoiningMemberInfo[] jmInfArray = lsJmInf.getJoiningMemberInfoArray();
		for (JoiningMemberInfo jmInf : jmInfArray) {
			
			long erapsedTime = curTime - jmInf.getLastKeepAliveTime();
			erapsedTime /= 1000;
			
			if (erapsedTime > maxIdleTime) {
				removeUnconnectedMember(jmInf.getMemberIdAsString());
			}
		}
	}

	private boolean isTimeToClose() {

		boolean isOk = false;
		
		int numMembers = lsJmInf.numMembers();
		int numSources = lsSrcPfmrInf.numSourceStreams();
		if (numMembers == 0 || numSources == 0) {
			idleCounter++;
		} else {
			idleCounter = 0;
		}
		if (idleCounter > maxIdleTime) {
			isOk = true;
		}
		return isOk;
	}
	
	private void initStateMachineInstances() {
		
		statClosed = new StateClosed(this);
		statSettingUpSharedMixer = new StateSettingUpSharedMixer(this);
		statOpened = new StateOpened(this);
		statSettingUpPrivateMixer = new StateSettingUpPrivateMixer(this);
		
		preStatAct = statClosed;
		curStatAct = statClosed;
	}

	private void changeState(OwnerStateAction nextState) {
		
		preStatAct = curStatAct;
		curStatAct = nextState;
		
		SessionOwnerStateEvent ev = new SessionOwnerStateEvent(this, preStatAct.getSesOwnerState(), curStatAct.getSesOwnerState());
		fireSessionEvent(ev);
	}

	private void setupSharedVideoMixer() throws SystemException, SessionException {
		
		try {
			boolean hasSharedVm = sesProp.hasSharedVideoMixer();
			if (hasSharedVm) {
				changeState(statSettingUpSharedMixer);
				deployer.setupSharedVideoMixer();
			}
		} catch (SessionException ex) {
			changeState(statClosed);
			throw ex;
		}
	}

	private SessionProperty newSesPropToRegister() {
		
		SessionProperty regSesProp = new SessionProperty();
		
		regSesProp.setRelayServerAddress(null);
		regSesProp.setAlwaysRelay(sesProp.isAlwaysRelay());
		regSesProp.setStudioID(sesProp.getStudioId());
		regSesProp.setStudioName(sesProp.getStudioName());
		regSesProp.setSessionName(sesProp.getSessionName());
		regSesProp.setOwnerIdAsString(sesProp.getOwnerIdAsString());
		regSesProp.setMaximumIdleTime(sesProp.getMaximumIdleTime());
		
		boolean isSvmUsed = sesProp.hasSharedVideoMixer();
		regSesProp.setSharedVideoMixer(isSvmUsed);
		if (isSvmUsed) {
			regSesProp.setSharedVideoMixerIdAsString(sesProp.getSharedVideoMixerIdAsString());
			
			StreamInfo expOut = sesProp.getExportOutput();
			StreamInfo regExpOut = new StreamInfo(expOut);
			regExpOut.setStreamParameter("sourceNodeAddress", "0.0.0.0"); //$NON-NLS-1$ //$NON-NLS-2$
			regSesProp.setExportOutput(regExpOut);
			
			PerformerIo pfmrIo = sesProp.getSharedVideoMixerIo();
			regSesProp.setSharedVideoMixerIo(pfmrIo);
		}
		
		return regSesProp;
	}

	private void setupPrivateMixer(MemberSetupInfo setupInf, MemberRuntimeInfo runtimeInf) throws SystemException, SessionException {
		
		try {
			boolean hasPrivateVm = setupInf.hasPrivateVideoMixer();
			boolean hasPrivateAm = setupInf.hasPrivateAudioMixer(); 
			if (hasPrivateVm || hasPrivateAm) {
				
				changeState(statSettingUpPrivateMixer);
				
				if (hasPrivateVm) {
					deployer.setupPrivateVideoMixer(setupInf, runtimeInf);
				}
				if (hasPrivateAm) {
					deployer.setupPrivateAudioMixer(setupInf, runtimeInf);
				}
				changeState(statOpened);
			}
		} catch (Exception ex) {
			changeState(statOpened);
			deployer.deletePrivateMixer(setupInf, runtimeInf);
			throw ex;
		}
	}

	private void updateToAddMember(MemberUpdateReport memUpdRep) {

		boolean isExceptTheMember = true;
		ownMsgHn.dispatchMemberUpdateReport(memUpdRep, isExceptTheMember);
		
		MemberUpdateReportEvent ev = new MemberUpdateReportEvent(getObjectIdAsString(), memUpdRep);
		fireSessionEvent(ev);
	}

	private void updateToRemoveMember(JoiningMemberInfo jmInf) {

		JoiningMemberInfo[] jmInfArray = lsJmInf.getJoiningMemberInfoArray();
		MemberUpdateReport memUpdRep = new MemberUpdateReport(MemberUpdateReport.ReportType.LEAVE_MEMBER_INFO,
															  jmInf.getMemberIdAsString(),
															  jmInfArray);
		
		boolean isExceptTheMember = false;
		ownMsgHn.dispatchMemberUpdateReport(memUpdRep, isExceptTheMember);
		
		MemberUpdateReportEvent ev = new MemberUpdateReportEvent(getObjectIdAsString(), memUpdRep);
		fireSessionEvent(ev);
		
		int numMembers = lsJmInf.numMembers();
		if (numMembers == 0) {
			AsyncManager.useSystemThread(() -> {
				closeSession();
			});
		}
	}

	private void updateSourcePerformer(PerformerUpdateReport.ReportType repType, String pfmrId) {
		
		SourcePerformerInfo[] srcPfmrInfArray = lsSrcPfmrInf.getSourcePerformerInfoArray();
		PerformerUpdateReport stmUpdRep = new PerformerUpdateReport(repType, pfmrId, srcPfmrInfArray);

		JoiningMemberInfo[] jmInfArray = lsJmInf.getJoiningMemberInfoArray();
		ownMsgHn.dispatchPerformerUpdateReport(jmInfArray, stmUpdRep);
		
		PerformerUpdateReportEvent ssurEv = new PerformerUpdateReportEvent(getObjectIdAsString(), stmUpdRep);
		fireSessionEvent(ssurEv);
	}

	private void deleteAllPerformersByMemberObjectId(String memId) {

		SourcePerformerInfo[] srcPfmrInfArray = lsSrcPfmrInf.getSourcePerformerInfoArray();
		for (SourcePerformerInfo srcPfmrInf : srcPfmrInfArray) {
			String srcId = srcPfmrInf.getMemberIdAsString();
			
			if (srcId.equals(memId)) {
				String objId = srcPfmrInf.getPerformerIdAsString();
				SourcePerformerInfo deleted = lsSrcPfmrInf.removeSourcePerformerInfo(objId);
				if (deleted != null) {
					updateSourcePerformer(PerformerUpdateReport.ReportType.DELETE_SOURCE_PERFORMER_INFO, deleted.getPerformerIdAsString());
				}
			}
		}
	}

	// ========================================
	// Packet Handlers
	// ========================================
	//
	private void pktHn_KeepAlive(CommPacket inPkt) {

		ObjectId srcId = inPkt.getSourceObjectId();
		String memId = srcId.getObjectIdAsString();
		
		JoiningMemberInfo jmInf = lsJmInf.getJoiningMemberInfo(memId);
		if (jmInf == null) {
			return;
		}
		jmInf.setLastKeepAliveTime(System.currentTimeMillis());
	}
}
