package com.bralevio.core.session.member;

import com.bralevio.api.event.MemberUpdateReportEvent;
import com.bralevio.api.event.PerformerUpdateReportEvent;
import com.bralevio.api.event.SessionEvent;
import com.bralevio.api.event.SessionEventListener;
import com.bralevio.api.event.SessionExceptionEvent;
import com.bralevio.api.event.SessionMemberStateEvent;
import com.bralevio.api.event.StreamEventListener;
import com.bralevio.api.session.MemberProperty;
import com.bralevio.api.session.RelayPointInfo;
import com.bralevio.api.session.SessionException;
import com.bralevio.api.session.SessionMember;
import com.bralevio.api.session.SessionMemberState;
import com.bralevio.api.stream.IoFormat;
import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamException;
import com.bralevio.api.stream.StreamFormat;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.system.CommObject;
import com.bralevio.api.system.CommPacket;
import com.bralevio.api.system.ExternalConsole;
import com.bralevio.api.system.MfsNode;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.system.PacketIoException;
import com.bralevio.api.system.SystemException;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.CycleTimer;
import com.bralevio.api.util.CycleTimerListener;
import com.bralevio.api.util.Log;
import com.bralevio.core.message.AsyncManager;
import com.bralevio.core.message.ConnectionManager;
import com.bralevio.core.system.manager.SystemManager;
import com.bralevio.protocol.JoinMemberResponse;
import com.bralevio.protocol.JoiningMemberInfo;
import com.bralevio.protocol.MemberRuntimeInfo;
import com.bralevio.protocol.MemberSetupInfo;
import com.bralevio.protocol.MemberUpdateReport;
import com.bralevio.protocol.PerformerInfo;
import com.bralevio.protocol.PerformerIo;
import com.bralevio.protocol.PerformerUpdateReport;
import com.bralevio.protocol.PerformerUpdateReport.ReportType;
import com.bralevio.protocol.RelayPointSetupInfo;
import com.bralevio.protocol.SessionProperty;
import com.bralevio.protocol.SourcePerformerInfo;
import com.bralevio.protocol.StreamInfo;
import com.bralevio.protocol.StudioStatus;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * {@link SessionMemberImpl} is an internal implementation for 
 * {@link SessionMember} interface.
 */
public class SessionMemberImpl extends CommObject 
implements SessionMember, CycleTimerListener {
	
	private static final 
	String STR_INVALID_MEM_PROP = Messages.getString("SessionMemberImpl.0"); //$NON-NLS-1$
	private static final 
	String STR_MEMBER_ALREADY_JOINED = Messages.getString("SessionMemberImpl.1"); //$NON-NLS-1$
	private static final 
	String STR_CANT_ADD_SOURCE_STREAM = Messages.getString("SessionMemberImpl.2"); //$NON-NLS-1$
	private static final 
	String STR_CANT_ADD_SINK_STREAM = Messages.getString("SessionMemberImpl.3"); //$NON-NLS-1$
	private static final 
	String STR_CANT_REMOVE_SOURCE_STREAM = Messages.getString("SessionMemberImpl.4"); //$NON-NLS-1$
	private static final 
	String STR_CANT_SET_UP_SINK_STREAM = Messages.getString("SessionMemberImpl.5"); //$NON-NLS-1$
	private static final 
	String STR_REJ_TO_JOIN_SESSION = Messages.getString("SessionMemberImpl.6"); //$NON-NLS-1$
	
	private static final 
	String DBG_RELAY_TERM_ADDR = "%s Relay Term-ID:%s, Address:%s -> %s"; //$NON-NLS-1$
	
	// The singleton object
	private static SessionMemberImpl theInstance = null;
	
	/**
	 * Sets up a new conferencing session.
	 * 
	 * @param sesProp
	 *            information for a conferencing session
	 * @throws SessionException
	 *             throws if unable to set up a new conferencing session for
	 *             some reason
	 */
	public static void setupNewSession(SessionProperty sesProp)
			throws SessionException {
		
		if (MfsNode.isRunning() == false) {
			throw new SessionException(SystemManager.STR_SYSTEM_IS_NOT_RUNNING);
		}
		
		SystemManager sysMgr = SystemManager.getInstance();
		sysMgr.setupSessionOwner(sesProp);
	}
	
	/**
	 * Creates a new instance for {@link SessionMember}. 
	 * 
	 * @param memProp
	 *            property for a conferencing member
	 * @return a new instance for {@link SessionMember}
	 * @throws SystemException
	 *             throws if unable to create an instance for {@link SessionMember}
	 */
	public static synchronized SessionMember newInstance(MemberProperty memProp)
			throws SystemException {
		
		MfsNode mfs = MfsNode.getInstance();
		if (mfs == null) {
			throw new SystemException(SystemManager.STR_SYSTEM_IS_NOT_RUNNING);
		}
		
		synchronized (mfs) {
			if (memProp == null) {
				throw new SystemException(STR_INVALID_MEM_PROP);
			}
			// Allows only one member per process until actLeaveSession clears theInstance. The
			// class lock and the node lock serialize creation.
			if (theInstance != null) {
				throw new SystemException(STR_MEMBER_ALREADY_JOINED);
			}
			theInstance = new SessionMemberImpl(memProp);
			return theInstance;
		}
	}
	
	/**
	 * Gets the singleton object for {@link SessionMemberImpl}.
	 * 
	 * @return the singleton object for {@link SessionMemberImpl}
	 */
	public static SessionMemberImpl getInstance() {
		return theInstance;
	}
	
	/**
	 * Returns whether or not the local member has been already joined a
	 * conferencing session.
	 * 
	 * @return <code>true</code> if the local member has been already joined
	 *         a conferencing session, otherwise <code>false</code>
	 */
	public static boolean isInSession() {
		boolean isInSession = false;
		// True as soon as newInstance succeeds, before joinSession, and until actLeaveSession
		// clears it.
		if (theInstance != null) {
			isInSession = true;
		}
		return isInSession;
	}
	
	/**
	 * Gets a list of <code>StudioStatus</code> objects advertised from the
	 * session management server specified by the argument.
	 * 
	 * @param svrAddr
	 *            the IP address of the session management server
	 * @return a list of <code>StudioStatus</code> objects
	 * @throws SystemException
	 *             throws if any system error occurs
	 * @throws SessionException
	 *             throws if any error occurs
	 */
	public static List<StudioStatus> getStudioStatusList(String svrAddr)
			throws SystemException, SessionException {
		SystemManager sysMgr = SystemManager.getInstance();
		List<StudioStatus> list = sysMgr.getStudioStatusList(svrAddr);
		return list;
	}
	
	/**
	 * Request a list of conferencing sessions managed on a session server
	 * specified by the argument.
	 * 
	 * @param svrAddr
	 *            the IP address of the session management server
	 * @return a list of <code>SessionProperty</code> objects
	 * @throws SessionException
	 *             throws if any error occurs
	 */
	public static List<SessionProperty> getSessionPropertyList(String svrAddr)
			throws SessionException {
		SystemManager sysMgr = SystemManager.getInstance();
		List<SessionProperty> list = sysMgr.getSessionPropertyList(svrAddr);
		return list;
	}
	
	
	// Instance members
	private MemberProperty memProp = null;
	private JoiningMemberInfo[] jmInfArray = null;
	private SourcePerformerInfo[] srcPfmrInfArray = null;
	private List<SessionEventListener> lsListener = null;
	private StreamGraphList lsStmGraph = null;
	private RelayPointInfoList lsRlyPntInf = null;
	private boolean hasSmCtl = false;
	
	private int intervalCounter = 0;
	private Random randGen = null;
	private MemberMessageHandler memMsgHn = null;
	private StreamGraphHandler stmGraphHn = null;
	private SourceStreamEventHandler evHnSrcStm = null;
	private SinkPerformerEventHandler evHnSinkStm = null;
	
	private MemberStateAction curStatAct = null;
	private MemberStateAction preStatAct = null;
	
	private StateOutOfSession statOutOfSession = null;
	private StateJoining statJoining = null;
	private StateSettingUpMixerSink statSettingUpMixerSink = null;
	private StateInSession statInSession = null;
	private StateAddingSourceStream statAddingSource = null;
	private StateRemovingSourceStream statRemovingSource = null;
	private StateSettingUpSinkStream statSettingUpSink = null;
	private StateRemovingAll statRemovingAll = null;
	private StateLeaving statLeaving = null;
	
	
	// ----- Instance Methods -----
	
	/**
	 * @see CommObject#delete()
	 */
	@Override
	public void delete() {
		
		// Deleting goes through the current state's leave handling rather than tearing down
		// directly.
		leaveSession();
	}
	
	/**
	 * @see SessionMember#joinSession()
	 */
	@Override
	public synchronized void joinSession()
			throws SessionException {
		
		curStatAct.evtJoinSession();
	}

	/**
	 * @see SessionMember#leaveSession()
	 */
	@Override
	public synchronized void leaveSession() {
		
		curStatAct.evtLeaveSession();
	}
	
	/**
	 * @see SessionMember#addSourceStream(SegmentIo)
	 */
	@Override
	public synchronized String addSourceStream(SegmentIo segIo) {
		
		String objId = curStatAct.evtAddSourceStream(segIo);
		return objId;
	}
	
	/**
	 * @see SessionMember#removeSourceStream(String) 
	 */
	@Override
	public synchronized void removeSourceStream(String objId) {
		
		curStatAct.evtRemoveSourceStream(objId);
	}
	
	/**
	 * @see SessionMember#setupSinkStream(SourcePerformerInfo) 
	 */
	@Override
	public synchronized void setupSinkStream(SourcePerformerInfo srcPfmrInf) {
		
		curStatAct.evtSetupSinkStream(srcPfmrInf);
	}
	
	/**
	 * @see SessionMember#getSharedMixerControl() 
	 */
	@Override
	public void getSharedMixerControl() {
		
		curStatAct.evtGetSharedMixerControl();
	}
	
	/**
	 * @see SessionMember#dispatchInterMemberMessage(String, String) 
	 */
	@Override
	public void dispatchInterMemberMessage(String dstId, String text) {
		
		curStatAct.evtSendInterMemberMessage(dstId, text);
	}
	
	/**
	 * @see SessionMember#ringRemoteBell(String) 
	 */
	@Override
	public void ringRemoteBell(String dstId) {
		
		curStatAct.evtRingRemoteBell(dstId);
	}
	
	/**
	 * @see SessionMember#addSessionEventListener(SessionEventListener)
	 */
	@Override
	public void addSessionEventListener(SessionEventListener listener) {
		
		synchronized (lsListener) {
			// The list allows duplicates, so a listener added twice is called twice per event.
			// Each remove takes out one occurrence.
			lsListener.add(listener);
		}
	}

	/**
	 * @see SessionMember#removeSessionEventListener(SessionEventListener)
	 */
	@Override
	public void removeSessionEventListener(SessionEventListener listener) {
		
		synchronized (lsListener) {
			lsListener.remove(listener);
		}
	}
	
	/**
	 * @see SessionMember#getMemberName()
	 */
	@Override
	public String getMemberName() {
		
		String memName = memProp.getMemberName();
		// Falls back to the object name when no member name was set.
		if (memName == null) {
			memName = getObjectName();
		}
		return memName;
	}
	
	/**
	 * @see SessionMember#getSesMemberState()
	 */
	@Override
	public SessionMemberState getSesMemberState() {
		
		return curStatAct.getSesMemberState();
	}
	
	/**
	 * @see SessionMember#getMemberProperty()
	 */
	@Override
	public MemberProperty getMemberProperty() {
		
		return memProp;
	}
	
	/**
	 * @see SessionMember#getLocalSourcePerformerInfoArray()
	 */
	@Override
	public SourcePerformerInfo[] getLocalSourcePerformerInfoArray() {
		
		SourcePerformerInfo[] localSrcArray = 
				lsStmGraph.getLocalSourcePerformerInfoArray();
		return localSrcArray;
	}
	
	/**
	 * @see SessionMember#getRelayPointInfoArray()
	 */
	@Override
	public RelayPointInfo[] getRelayPointInfoArray() {
		
		RelayPointInfo[] rlyPntInfArray = lsRlyPntInf.getRelayPointInfoArray();
		return rlyPntInfArray;
	}
	
	/**
	 * @see SessionMember#getJoiningMemberInfoArray() 
	 */
	@Override
	public JoiningMemberInfo[] getJoiningMemberInfoArray() {
		
		return jmInfArray;
	}

	/**
	 * @see SessionMember#getSourcePerformerInfoArray() 
	 */
	@Override
	public SourcePerformerInfo[] getSourcePerformerInfoArray() {
		
		return srcPfmrInfArray;
	}

	/**
	 * @see SessionMember#getPerformerInfoInStreamGraph(String) 
	 */
	@Override
	public PerformerInfo getPerformerInfoInStreamGraph(String objId) {
		
		PerformerInfo spInf = lsStmGraph.getPerformerInfoByObjectId(objId);
		return spInf;
	}

	/**
	 * @see SessionMember#hasSharedMixerControl()
	 */
	@Override
	public boolean hasSharedMixerControl() {
		
		return hasSmCtl;
	}
	
	/**
	 * @see CycleTimerListener#update(CycleTimer)
	 */
	@Override
	public void update(CycleTimer cycTimer) {
		
		// Counts down once per timer callback. A keep-alive goes out when the counter reaches zero
		// or below, and then a fresh random interval is drawn. A counter of 0 sends on the very
		// next callback.
		intervalCounter--;
		if (intervalCounter > 0) {
			return;
		}
		
		memMsgHn.dispatchKeepAlive();
		intervalCounter = getNextKeepAliveInterval();
	}
	
	/**
	 * Joins a conferencing session. Throws a <code>SessionException</code>
	 * if the join is rejected or the mixer sink cannot be set up.
	 */
	void actJoinSession()
			throws SessionException {
		
		// Enters the joining state blocking any session operation. 
		JoinMemberResponse resDat = join();
		
		// Update local properties
		MemberRuntimeInfo runtimeInf = resDat.getMemberRuntimeInfo();
		// Must precede setupMixerSink, which reads the runtime info for the private mixer Ids and
		// output formats.
		memProp.setMemberRuntimeInfo(runtimeInf);
		// A null relay server address leaves nothing registered.
		registerRelayServer();
		
		// Set up a stream, which sends mixdown streams to 
		// the external node, to a private mixer or a shared mixer 
		// running in the local node.
		setupMixerSink();
		
		// Changes state to "INSESSION".
		memProp.updateJoinTime();
		// The state becomes INSESSION before the member and stream reports are applied. Listeners
		// therefore see the state event first, and sinks started by updateSinkStream run with
		// operations already unblocked.
		changeState(statInSession);		// unblocks session operations.
		
		// Update member information
		MemberUpdateReport memUpdRep = resDat.getMemberUpdateReport();
		JoiningMemberInfo[] jmInfArray = memUpdRep.getJoiningMemberInfoArray();
		// When this member is the only one listed, it takes control of the shared mixer here,
		// before any sink setup that checks that control.
		updateMemberInfoArray(jmInfArray);
		
		// Notify the event to the UI
		MemberUpdateReportEvent muEv = 
			new MemberUpdateReportEvent(getObjectIdAsString(), memUpdRep);
		fireSessionEvent(muEv);	// Notifies to the UI.
		
		// Update stream information
		PerformerUpdateReport stmUpdRep = resDat.getPerformerUpdateReport();
		SourcePerformerInfo[] allSrcArray = 
			stmUpdRep.getSourcePerformerInfoArray();
		setSourcePerformerInfoArray(allSrcArray);
		// The source array is stored first. Sink setup then runs on a system thread, and only when
		// auto-receive is on.
		updateSinkStream(stmUpdRep);
		
		// Notify the event to the UI
		PerformerUpdateReportEvent ssuEv = 
		new PerformerUpdateReportEvent(getObjectIdAsString(), stmUpdRep);
		fireSessionEvent(ssuEv); // Notifies to the UI.
	}
	
	/**
	 * Leave a conferencing session. This method does not throw any exception
	 * but fires a <code>SessionExceptionEvent</code> if any error occurs. 
	 */
	void actLeaveSession() {
		
		boolean isInClosedSession = false;
		// A voluntary leave: the server is told about the leave and about each removed source.
		actLeaveSession(isInClosedSession);
	}
	
	/**
	 * Leave a conferencing session. This method does not throw any exception
	 * but fires a <code>SessionExceptionEvent</code> if any error occurs. 
	 */
	void actLeaveSession(boolean isInClosedSes) {
		
		// Enters the removing-all state blocking any session operation. 
		memProp.updateLeaveTime();
		// Enters REMOVING-ALL before tearing anything down. Sinks go before sources.
		changeState(statRemovingAll);
		
		removingAllSinkStreams();
		removingAllSourceStreams(isInClosedSes);
		
		// Enters the leaving state.
		changeState(statLeaving);
		
		// Leave the session.
		if (isInClosedSes == false) {
			// When the session was closed, neither this leave message nor the per-source removal
			// messages are sent.
			memMsgHn.leaveSession();
		}
		
		SystemManager sysMgr = SystemManager.getInstance();
		// Undoes the registration made in the constructor, so no keep-alive fires after memMsgHn
		// is deleted below.
		sysMgr.removeCycleTimerListener(this);
		memMsgHn.delete();
		changeState(statOutOfSession);	// unblocks session operations.
		
		// Once the state is back to OUT-OF-SESSION, the communication object is deleted and the
		// singleton cleared. After that, newInstance can create a fresh member.
		super.delete();
		unregisterRelayServer();
		theInstance = null;
	}
	
	/**
	 * Adds a source stream for this member to the conferencing session.
	 * This method does not throw any exception but fires a 
	 * <code>SessionExceptionEvent</code> if any error occurs. 
	 */
	String actAddSourceStream(SegmentIo segIo) { 
		
		String objId = null;
		// Enters the AddingSourceStream state blocking any session operation. 
		changeState(statAddingSource);
		
		try {
			objId = addSourceStreamPerformer(segIo);	
		} catch (SystemException | 
				 SessionException | 
				 StreamException ex) {
			
			fireSessionExceptionEvent(STR_CANT_ADD_SOURCE_STREAM, ex);
			return objId;
			
		} finally {
			// Runs on success and on failure, so the state always returns to INSESSION. A failed
			// add returns null and reports through an exception event instead of throwing.
			changeState(statInSession);	// unblocks session operations.
		}
		return objId;
	}
	
	/**
	 * Removes a source stream for this member in the conferencing session.
	 * This method does not throw any exception but fires a 
	 * <code>SessionExceptionEvent</code> if any error occurs. 
	 */
	void actRemoveSourceStream(String objId) { 
		
		// Enters the RemovingSourceStream state blocking any session operation. 
		changeState(statRemovingSource);
		
		try {
			removeSourceStreamPerformer(objId);	
		} catch (SessionException ex) {
			
			fireSessionExceptionEvent(STR_CANT_REMOVE_SOURCE_STREAM, ex);
			return;
			
		} finally {
			// Same rule as adding: the state returns to INSESSION whatever happened.
			changeState(statInSession);	// unblocks session operations.
		} 
	}
	
	/**
	 * Sets up a sink stream performer for transferring a source stream for 
	 * the specified source member to the local stream node. 
	 * This method does not throw any exception but fires a 
	 * <code>SessionExceptionEvent</code> if any error occurs. 
	 */
	void actSetupSinkStream(SourcePerformerInfo srcPfmrInf) { 
		
		// Enters the SettingUpSinkStream state blocking any session operation. 
		changeState(statSettingUpSink);
		
		try {
			setupSinkStreamFromRelayPoint(srcPfmrInf);
		} catch (SystemException | 
				 SessionException | 
				 StreamException ex) {
			
			fireSessionExceptionEvent(STR_CANT_ADD_SINK_STREAM, ex);
			return;
			
		} finally {
			// Same rule as adding: the state returns to INSESSION whatever happened.
			changeState(statInSession);	// unblocks session operations.
		}
	}
	
	/**
	 * Makes request to other members to cancel current control of the
	 * shared mixer, which is 'getting' it. 
	 */
	void actGetSharedMixerControl() {
		
		// Request to release control to other members.
		String thisMemId = memProp.getMemberSetupInfo().getMemberIdAsString();
		// jmInfArray must already be set by a join, and the local entry is skipped. Control is
		// taken locally at once, without waiting for replies from other members.
		for (JoiningMemberInfo jmInf : jmInfArray) {
			
			String dstId = jmInf.getMemberIdAsString();
			if (dstId.equals(thisMemId)) {
				continue;
			}
			memMsgHn.dispatchGetSharedMixerControl(dstId);
		}
		
		// Gets control of the shared mixer.
		hasSmCtl = true;
	}
	
	/**
	 * Sends a text message to the specified destination.
	 */
	void actSendInterMemberMessage(String dstId, String text) {
		
		memMsgHn.dispatchInterMemberMessage(dstId, text);
	}
	
	/**
	 * Sends an alarm buzzer to the specified destination.
	 */
	void actRingRemoteBell(String memId) {
		
		memMsgHn.dispatchRingBell(memId);
		
		// The local node also beeps after the request is dispatched.
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		toolkit.beep();
	}
	
	/**
	 * Automatically updates the stream graph to receive or
	 * stop receiving or delete a stream. This method starts a worker thread.
	 * 
	 * @param updRep
	 *            the update report, which contains source information. 
	 */
	void updateSinkStream(PerformerUpdateReport updRep) {
		
		if (memProp.isAutoReceive() == false) {
			return;
		}
		
		// DELETE removes the sinks for the deleted source, REMOVE does nothing, and every other
		// report type sets up sinks. Both run on a system thread, so the caller returns before the
		// stream graph changes.
		ReportType type = updRep.getReportType();
		if (type == ReportType.DELETE_SOURCE_PERFORMER_INFO) {
			
			// Deletes all sink streams united to the deleted source stream.
			AsyncManager.useSystemThread(
				() -> {
					stmGraphHn.evHn_DeleteSinkStream(updRep);
				});
			
		} else if (type != ReportType.REMOVE_SOURCE_PERFORMER_INFO) {
			
			// Sets up a sink stream for transferring the added
			// source stream.
			AsyncManager.useSystemThread(
				() -> {
					stmGraphHn.evHn_SetupSinkStream(updRep);
				});
		}
	}
		
	/**
	 * Gets the member name corresponding to the specified object Id. 
	 * This method returns <code>null</code> if the specified object Id 
	 * is not registered as a member in the conferencing session.
	 * 
	 * @param target
	 *            a target object Id
	 * @return the member name corresponding to the specified object Id, or
	 *         <code>null</code> if no member is registered by the specified object Id
	 */
	String getMemberNameByObjectId(String target) {
		
		String memName = null;
		// target must be non-null and jmInfArray must be set. The result is null if no joining
		// member has that Id.
		for (JoiningMemberInfo jmInf : jmInfArray) {
			
			String memId = jmInf.getMemberIdAsString();
			if (target.equals(memId)) {
				memName = jmInf.getMemberName();
				break;
			}
		}
		return memName;
	}
	
	/**
	 * Fires a <code>SessionEvent</code> to the session event listeners
	 * registered in this member.
	 * 
	 * @param ev
	 *            an event to report
	 */
	void fireSessionEvent(SessionEvent ev) {
		
		SessionEventListener[] listeners = null;
		
		synchronized (lsListener) {
			// Listeners are copied under the lock and called outside it. A listener may therefore
			// add or remove listeners during its callback without affecting the current delivery.
			listeners = lsListener.toArray(new SessionEventListener[] {});
		}
		
		if (listeners != null) {
			for (SessionEventListener listener : listeners) {
				listener.update(ev);
			}
		}
	}
	
	/**
	 * Fires a <code>SessionExceptionEvent</code> for reporting 
	 * some failure to the session event listeners registered in this
	 * member object.
	 * 
	 * @param msg
	 *            an exception message
	 */
	void fireSessionExceptionEvent(String msg) {
		
		SessionException sesEx = new SessionException(msg);
		SessionExceptionEvent exEv = 
				new SessionExceptionEvent(getObjectIdAsString(), sesEx);
		fireSessionEvent(exEv);
	}
	
	/**
	 * Fires a <code>SessionExceptionEvent</code> for reporting 
	 * some failure to the session event listeners registered in this
	 * member object.
	 * 
	 * @param msg
	 *            an exception message
	 * @param cause
	 *            the cause of the exception event
	 */
	void fireSessionExceptionEvent(String msg, Throwable cause) {
		
		SessionException sesEx = new SessionException(msg, cause);
		SessionExceptionEvent exEv = 
				new SessionExceptionEvent(getObjectIdAsString(), sesEx);
		fireSessionEvent(exEv);
	}
	
	/**
	 * Updates the array of <code>JoiningMemberInfo</code> in the
	 * conferencing session.
	 * 
	 * @param jmInfArray
	 *            the array of <code>JoiningMemberInfo</code>
	 */
	void updateMemberInfoArray(JoiningMemberInfo[] jmInfArray) {
		
		this.jmInfArray = jmInfArray;
		// Only a single-member list grants control, and only when that member is this one. A
		// longer list leaves hasSmCtl unchanged, and a null array throws here.
		if (this.jmInfArray.length != 1) {
			return;	
		}
		
		JoiningMemberInfo jmInf = this.jmInfArray[0];
		String targetId = jmInf.getMemberIdAsString();
		String localId = getObjectIdAsString();
		if (targetId.equals(localId)) {
			hasSmCtl = true;
		}
	}
	
	/**
	 * Sets the array of <code>SourcePerformerInfo</code> in the 
	 * conferencing session.
	 * 
	 * @param srcPfmrInfArray
	 *            the array of <code>SourcePerformerInfo</code>
	 */
	void setSourcePerformerInfoArray(SourcePerformerInfo[] srcPfmrInfArray) {
		
		this.srcPfmrInfArray = srcPfmrInfArray;
	}
	
	/**
	 * Moves the control of the shared mixer to a remote member.
	 * 
	 * @param memName
	 *            the name of the remote member
	 */
	void moveMixerControlTo(String memName) {
		
		// Moves the control of the shared mixer to the remote.
		hasSmCtl = false;
	}
	

	// ===== Implementation of Overrides =====
	
	/**
	 * @see CommObject#incomingPacketHandler(CommPacket)
	 */
	@Override
	protected boolean incomingPacketHandler(CommPacket inPkt) {
		
		boolean wasHandled = true;
		// Types are compared case-sensitively, and an unknown type yields false. Relay setup
		// requests are handed to a system thread, while other messages run on the receiving
		// thread.
		String msgType = inPkt.getMessageType();
		
		if (msgType.equals("Member-Update-Report")) {
			memMsgHn.pktHn_MemberUpdateReport(inPkt);
			
		} else if (msgType.equals("Performer-Update-Report")) {
			memMsgHn.pktHn_PerformerUpdateReport(inPkt);
			
		} else if (msgType.equals("Relay-Point-Setup-Request")) {
			AsyncManager.useSystemThread(
				() -> {
					stmGraphHn.pktHn_RelayPointSetupRequest(inPkt);
				});
		
		} else if (msgType.equals("Get-Shared-Mixer-Control")) {
			memMsgHn.pktHn_GetSharedMixerControl(inPkt);
		
		} else if (msgType.equals("Text-Message")) {
			memMsgHn.pktHn_InterMemberMessage(inPkt);
			
		} else if (msgType.equals("Ring-Bell")) {
			memMsgHn.pktHn_RingBell(inPkt);
			
		} else if (msgType.equals("Session-Close-Report")) {
			memMsgHn.pktHn_CloseSessionReport(inPkt);
			
		} else {
			wasHandled = false;
		}
		return wasHandled;
	}
	
	/**
	 * @see CommObject#packetIoExceptionHandler(PacketIoException)
	 */
	@Override
	protected void packetIoExceptionHandler(PacketIoException ex) {
	}
	
	/**
	 * @see CommObject#unreachablePacketHandler(CommPacket)
	 */
	@Override
	protected void unreachablePacketHandler(CommPacket inPkt) {
	}
	
	
	// ===== Private methods =====
	
	private SessionMemberImpl(MemberProperty memProp)
			throws SystemException {
		
		super("Member");
		setup(memProp);
		
		SystemManager sysMgr = SystemManager.getInstance();
		// Registered only after setup succeeded. actLeaveSession removes the listener again.
		sysMgr.addCycleTimerListener(this);
	}
	
	private void setup(MemberProperty memProp) 
			throws SystemException {
		
		// memProp must be assigned first, because getNextKeepAliveInterval below reads it.
		this.memProp = memProp;
		MemberSetupInfo setupInf = this.memProp.getMemberSetupInfo();
		// The member Id is this object's own Id. updateMemberInfoArray and
		// actGetSharedMixerControl compare joining-member Ids against it.
		setupInf.setMemberIdAsString(getObjectIdAsString());
		
		lsListener = new ArrayList<>();
		lsStmGraph = new StreamGraphList();
		lsRlyPntInf = new RelayPointInfoList();
		
		// Must be created before the next line, which draws from it.
		randGen = new Random(System.currentTimeMillis());
		intervalCounter = getNextKeepAliveInterval();
		
		// memMsgHn and both lists must exist before stmGraphHn, which takes them as arguments.
		// stmGraphHn in turn must exist before evHnSrcStm.
		memMsgHn = new MemberMessageHandler(this);
		stmGraphHn = new StreamGraphHandler(
				this, memMsgHn, lsStmGraph, lsRlyPntInf);
		evHnSrcStm = new SourceStreamEventHandler(this, stmGraphHn);
		evHnSinkStm = new SinkPerformerEventHandler(lsStmGraph, lsRlyPntInf);
		
		// Until this runs curStatAct is null, so every public operation depends on this being the
		// last step of setup.
		initStateMachineInstances();
	}
	
	private int getNextKeepAliveInterval() {
		
		SessionProperty sesProp = memProp.getSessionProperty();
		int maxIdleTime = sesProp.getMaximumIdleTime();
		// Returns 0 to maxIdleTime/2 - 1 timer ticks. A maximum idle time of 60 gives 0 to 29.
		// Random.nextInt throws IllegalArgumentException when the bound is not positive, so a
		// maximum idle time below 2 fails here, including during construction.
		int intervalTime = randGen.nextInt(maxIdleTime / 2);
		return intervalTime;
	}
	
	private void initStateMachineInstances() {
		
		statOutOfSession = new StateOutOfSession(this);
		statJoining = new StateJoining(this);
		statSettingUpMixerSink = new StateSettingUpMixerSink(this);
		statInSession = new StateInSession(this);
		statAddingSource = new StateAddingSourceStream(this);
		statRemovingSource = new StateRemovingSourceStream(this);
		statSettingUpSink = new StateSettingUpSinkStream(this);
		statRemovingAll = new StateRemovingAll(this);
		statLeaving = new StateLeaving(this);
		
		preStatAct = statOutOfSession;
		curStatAct = statOutOfSession;
	}
	
	private void changeState(MemberStateAction nextState) {
		
		preStatAct = curStatAct;
		curStatAct = nextState;
		
		// The state event is fired synchronously on the caller's thread, usually while a
		// synchronized public method holds the member's monitor.
		SessionMemberStateEvent ev = new SessionMemberStateEvent(this,
				preStatAct.getSesMemberState(),
				curStatAct.getSesMemberState());
		fireSessionEvent(ev);
	}
	
	private JoinMemberResponse join()
			throws SessionException {
		
		JoinMemberResponse result = null;
		
		try {
			// Enters the joining state blocking any session operation. 
			changeState(statJoining);
			result = memMsgHn.joinSession();
			MemberRuntimeInfo runtimeInf = result.getMemberRuntimeInfo();
			if (runtimeInf == null) {
				throw new SessionException(STR_REJ_TO_JOIN_SESSION);
			}
			
		} catch (SessionException ex) {
			// Any SessionException, including a rejection shown by missing runtime info, returns
			// the state to OUT-OF-SESSION before it propagates.
			changeState(statOutOfSession);	// unblocks session operations.
			throw ex;
		} 
		
		return result;
	}
	
	private void registerRelayServer() {
		
		SessionProperty sesProp = memProp.getSessionProperty();
		String rlySvrAddr = sesProp.getRelayServerAddress();
		if (rlySvrAddr == null) {
			return;
		}
		
		ConnectionManager conMgr = ConnectionManager.getInstance();
		UUID nodeId = conMgr.getNodeId(rlySvrAddr);
		conMgr.registerRelayNodeId(nodeId);
	}
	
	private void setupMixerSink()
			throws SessionException {
		
		boolean useSvm = memProp.isSharedVideoMixerUsed();
		boolean usePvm = memProp.isPrivateVideoMixerUsed();
		// A mixer sink needs a video mixer (shared or private) and the private audio mixer. With
		// either missing, nothing is set up and the state is untouched.
		if (useSvm == false && usePvm == false) {
			return;
		}
		
		boolean usePam = memProp.isPrivateAudioMixerUsed();
		if (usePam == false) {
			return;
		}
		
		// Enters the setting-up-mixer state blocking any session operation.
		changeState(statSettingUpMixerSink);
		
		try {
			// The shared video mixer is used when both video mixers are enabled.
			if (useSvm == true) {
				newSharedVmSinkStream();
				
			} else if (usePvm == true) {
				newPrivateVmSinkStream();
			}
			
		} catch (SessionException ex) {
			// Enters the leaving state with unregistering member.
			changeState(statLeaving);
			
			// On failure the registration made by join is undone and the state returns to
			// OUT-OF-SESSION, so actJoinSession stops before INSESSION.
			memMsgHn.leaveSession();
			
			changeState(statOutOfSession);	// unblocks session operations.
			throw ex;
		}
	}
	
	private void newSharedVmSinkStream()
			throws SessionException {
		
		SessionProperty sesProp = memProp.getSessionProperty();
		ObjectId svmSrcId = 
				new ObjectId(sesProp.getSharedVideoMixerIdAsString());
		PerformerIo pfmrIo = sesProp.getSharedVideoMixerIo();
		String svmId = svmSrcId.getObjectIdAsString();
		// The shared mixer Id serves as both the member Id and the performer Id of this source.
		SourcePerformerInfo vidSrcNodeInf = 
				new SourcePerformerInfo(
						svmSrcId.getObjectIdAsString(), svmId, pfmrIo);
		
		StreamInfo expOut = sesProp.getExportOutput();
		IoParam vidRlyOutMap = expOut.restoreVideoParam();
		
		newMixerSinkStream(vidSrcNodeInf, vidRlyOutMap);
	}

	private void newPrivateVmSinkStream()
			throws SessionException {
		
		MemberSetupInfo setupInf = memProp.getMemberSetupInfo();
		MemberRuntimeInfo runtimeInf = memProp.getMemberRuntimeInfo();
		
		ObjectId pvmSrcOa = new ObjectId(
				runtimeInf.getPrivateVideoMixerObjectId());
		PerformerIo pvmIo = setupInf.getPrivateVideoMixerIo();
		String pvmNodeId = pvmSrcOa.getObjectIdAsString();
		SourcePerformerInfo vidSrcNodeInf = 
			new SourcePerformerInfo(pvmSrcOa.getObjectIdAsString(), 
									pvmNodeId, pvmIo);
		
		StreamInfo outInf = runtimeInf.getPrivateVideoMixerOutputInfo();
		IoParam vidRlyOutMap = outInf.restoreVideoParam();
		
		newMixerSinkStream(vidSrcNodeInf, vidRlyOutMap);
	}

	private void newMixerSinkStream(
			SourcePerformerInfo vidSrcNodeInf,
			IoParam vidRlyOutParam) 
			throws SessionException {
		
		MemberSetupInfo setupInf = memProp.getMemberSetupInfo();
		MemberRuntimeInfo runtimeInf = memProp.getMemberRuntimeInfo();
		
		ObjectId pamSrcOa = new ObjectId(
				runtimeInf.getPrivateAudioMixerObjectId());
		PerformerIo pamIo = setupInf.getPrivateAudioMixerIo();
		String pamNodeId = pamSrcOa.getObjectIdAsString();
		SourcePerformerInfo audSrcNodeInf = 
				new SourcePerformerInfo(pamSrcOa.getObjectIdAsString(), 
										pamNodeId, pamIo);
		StreamInfo outInf = runtimeInf.getPrivateAudioMixerOutputInfo();
		IoParam audRlyOutParam = outInf.restoreAudioParam();
		
		SegmentIo segIo = new SegmentIo();
		// Video must be added before audio, because setRemoteMixerObjectId reads the input list by
		// index 0 and 1.
		segIo.addIncomingStream(vidRlyOutParam);
		segIo.addIncomingStream(audRlyOutParam);
		segIo.configureDefaultRenderer();
		ObjectId vmSrcOa = 
				new ObjectId(vidSrcNodeInf.getMemberIdAsString());
		setRemoteMixerObjectId(segIo, vmSrcOa, pamSrcOa);
		
		StreamPerformer pfmr = null;
		try {
			pfmr = newPerformer(segIo, evHnSinkStm);
			
		} catch (SystemException | StreamException ex) {
			SessionException sesEx =  
					new SessionException(STR_CANT_ADD_SINK_STREAM, ex);
			throw sesEx;
		}
		
		// Both relay points record the same sink performer Id.
		addRelayPointInfo(vidSrcNodeInf, vidRlyOutParam, pfmr);
		addRelayPointInfo(audSrcNodeInf, audRlyOutParam, pfmr);
	}
	
	private void setRemoteMixerObjectId(
			SegmentIo segIo, ObjectId vmSrcOa, ObjectId amSrcOa) {
		
		List<IoParam> lsInPrm = segIo.getInputParamList();
		
		// Relies on newMixerSinkStream adding the video stream first and the audio stream second.
		// Swapping those calls would tag the wrong input.
		IoParam vidInMap = lsInPrm.get(0);
		vidInMap.setString("remoteVideoMixer", vmSrcOa.toString());
		
		IoParam audInMap = lsInPrm.get(1);
		audInMap.setString("remoteAudioMixer", amSrcOa.toString());
	}
	
	private void addRelayPointInfo(SourcePerformerInfo srcPfmrInf,
			IoParam rlyOutParam, StreamPerformer pfmr) {
		
		// Creates a new relay point information and registers to
		// the local repository (inventory).
		RelayPointSetupInfo setupInf = 
			new RelayPointSetupInfo(srcPfmrInf.getMemberIdAsString(),
									srcPfmrInf.getPerformerIdAsString(),
									getObjectIdAsString());
		RelayPointInfo rlyPntInf = new RelayPointInfo(setupInf);
		StreamInfo outInf = new StreamInfo();
		
		outInf.applyOutputParam(rlyOutParam);
		rlyPntInf.setRelayOutputInfo(outInf);
		rlyPntInf.setSinkPerformerId(pfmr.getObjectIdAsString());
		lsRlyPntInf.addRelayPointInfo(rlyPntInf);
	}
	
	private void removingAllSinkStreams() {
		
		RelayPointInfo[] rlyPntInfArray = lsRlyPntInf.getRelayPointInfoArray();
		for (RelayPointInfo rlyPntInf : rlyPntInfArray) {
			
			removeSinkStream(rlyPntInf, evHnSinkStm);
		}
		lsRlyPntInf.clear();
	}
	
	private void removeSinkStream(
			RelayPointInfo rlyPntInf, 
			SinkPerformerEventHandler evHnSinkPfmr) {
		
		String id = rlyPntInf.getSinkPerformerId();
		// A relay point registered without a sink, such as a local source not routed to a mixer,
		// has nothing to delete here.
		if (id == null) {
			return;
		}
		
		SystemProperty sp = SystemProperty.getCurrentProperty();
		UUID localNodeId = sp.getNodeId();
		ObjectId objId = new ObjectId(id);
		UUID sinkNodeId = objId.getNodeId();
		// Only sink performers living on this node are deleted. Sinks on other nodes are left
		// alone, and the caller clears the whole list afterwards regardless.
		if (localNodeId.equals(sinkNodeId)) {
			deleteLocalSinkStream(rlyPntInf, evHnSinkPfmr);
		}
	}
	
	private void deleteLocalSinkStream(
			RelayPointInfo rlyPntInf, 
			SinkPerformerEventHandler evHnSinkPfmr) {
		
		String sinkPfmrId = rlyPntInf.getSinkPerformerId();
		StreamPerformer pfmr = StreamPerformer.getStreamPerformerById(sinkPfmrId);
		if (pfmr != null) {
			pfmr.removeStreamEventListener(evHnSinkPfmr);
			pfmr.delete();
		}
	}
	
	private void removingAllSourceStreams(
			boolean isInClosedSes) {
		
		SourcePerformerInfo[] srcArray = lsStmGraph
				.getLocalSourcePerformerInfoArray();
		for (SourcePerformerInfo srcPfmrInf : srcArray) {
			
			String objId = srcPfmrInf.getPerformerIdAsString();
			StreamPerformer pfmr = 
					StreamPerformer.getStreamPerformerById(objId);
			// A performer no longer found is neither deleted nor reported to the server. A failed
			// report fires an exception event, and the loop continues.
			if (pfmr != null) {
				pfmr.removeStreamEventListener(evHnSrcStm);
				pfmr.delete();
				
				if (isInClosedSes == false) {
					try {
						memMsgHn.removeSourcePerformer(srcPfmrInf);
						
					} catch (SessionException ex) {
						fireSessionExceptionEvent(
								STR_CANT_REMOVE_SOURCE_STREAM, ex);
					}
				}
			}
		}
		lsStmGraph.clear();
	}
	
	private void unregisterRelayServer() {
		
		ConnectionManager conMgr = ConnectionManager.getInstance();
		conMgr.unregisterRelayNodeId();
	}
	
	private String addSourceStreamPerformer(SegmentIo segIo) 
			throws SystemException, 
				   SessionException,
				   StreamException {
		
		boolean useSvm = memProp.isSharedVideoMixerUsed();
		boolean usePvm = memProp.isPrivateVideoMixerUsed();
		
		if (useSvm == false && usePvm == false) {
			// The source gets the preferred local previewer only when no video mixer is in use.
			segIo.setPreferredPreviewerModule();
		}
		
		String memName = getMemberName();
		segIo.setDescriptionToAll(memName);
		StreamPerformer pfmr = newPerformer(segIo, evHnSrcStm);
		
		MemberSetupInfo setupInf = memProp.getMemberSetupInfo();
		// From here on, the performer's own SegmentIo is used rather than the caller's.
		segIo = pfmr.getSegmentIo();
		PerformerIo pfmrIo = new PerformerIo(segIo);
		SourcePerformerInfo srcPfmrInf = 
			new SourcePerformerInfo(setupInf.getMemberIdAsString(),
									pfmr.getObjectIdAsString(), pfmrIo);
		
		// Registered locally before the server is told.
		lsStmGraph.addSourcePerformerInfo(srcPfmrInf);
		try {
			memMsgHn.addSourcePerformer(srcPfmrInf);
		} catch (SessionException ex) {
			lsStmGraph.removeSourcePerformerInfo(srcPfmrInf.getPerformerIdAsString());
			pfmr.removeStreamEventListener(evHnSrcStm);
			pfmr.delete();
			throw ex;
		}
		String objId = srcPfmrInf.getPerformerIdAsString();
		
		return objId;
	}
	
	private void setupSinkStreamFromRelayPoint(SourcePerformerInfo srcPfmrInf)
			throws SystemException, 
				   SessionException,
				   StreamException {
		
		String srcStmId = srcPfmrInf.getPerformerIdAsString();
		boolean hasSinkStream = lsRlyPntInf.hasSinkStream(srcStmId);
		// A source that already has a sink stream is skipped, so a repeated request for the same
		// source sets up nothing.
		if (hasSinkStream == true) {
			return;
		}
		
		RelayPointSetupInfo setupInf = 
			new RelayPointSetupInfo(srcPfmrInf.getMemberIdAsString(),
									srcPfmrInf.getPerformerIdAsString(),
									getObjectIdAsString());
		StreamInfo outInf = memMsgHn.setupRelayPoint(setupInf);
		
		boolean isLocalSource = isLocalSourceStream(srcPfmrInf);
		List<IoParam> lsRlyParam = outInf.restoreIoParamList();
		
		// Adds one relay point entry per relay parameter, all sharing the same setup info and
		// output info. If a later parameter fails, entries added earlier stay registered.
		for (IoParam rlyParam : lsRlyParam) {
			RelayPointInfo rlyPntInf = new RelayPointInfo(setupInf);
			
			rlyPntInf.setRelayOutputInfo(outInf);
			setupAudioOrVideoSinkStream(rlyParam, isLocalSource, 
					rlyPntInf);
			lsRlyPntInf.addRelayPointInfo(rlyPntInf);
		}
	}
	
	private boolean isLocalSourceStream(SourcePerformerInfo srcPfmrInf) {
		
		// Whether or not the source stream is sent from the 
		// local member.
		ObjectId srcId = 
				new ObjectId(srcPfmrInf.getMemberIdAsString());
		UUID srcNodeId = srcId.getNodeId();
		
		MemberSetupInfo setupInf = memProp.getMemberSetupInfo();
		ObjectId memOid = 
				new ObjectId(setupInf.getMemberIdAsString());
		UUID memNodeId = memOid.getNodeId();
		
		boolean isLocalSource = false;
		// Compares node Ids, not member Ids, so any source on this node counts as local.
		if (srcNodeId.equals(memNodeId)) {
			isLocalSource = true;
		}
		return isLocalSource;
	}
	
	private void setupAudioOrVideoSinkStream(IoParam rlyParam, 
			boolean isLocalSource, RelayPointInfo rlyPntInf) 
					throws SystemException, StreamException {
		
		IoFormat ioFmt = rlyParam.getIoFormat();
		if (isLocalSource) {
			// A stream from this node gets a sink only when it would feed a mixer. Otherwise the
			// method returns before any sink Id is set, and the caller still registers the relay
			// point without one.
			boolean isRequired = isSinkStreamRequired(ioFmt);
			if (isRequired == false) {
				return;	
			}
		}
		
		if (StreamFormat.isVideoFormat(ioFmt) == true) {
			setupVideoSinkStream(rlyParam, rlyPntInf);
			
		} else if (StreamFormat.isAudioFormat(ioFmt) == true) {
			setupAudioSinkStream(rlyParam, rlyPntInf);
			
		} else {
			// A format that is neither video nor audio aborts the rest of the parameter list.
			SystemException ex = 
					new SystemException(STR_CANT_SET_UP_SINK_STREAM);
			throw ex;
		}
	}

	private boolean isSinkStreamRequired(IoFormat ioFmt) {
		
		boolean isRequired = false;
		if (StreamFormat.isVideoFormat(ioFmt)) {
			
			// Use the SVM or the PVM as preferred 
			// for the local video source.
			boolean useSvm = memProp.isSharedVideoMixerUsed();
			boolean usePvm = memProp.isPrivateVideoMixerUsed();
			if (useSvm == true || usePvm == true) {
				isRequired = true;
			}
			
		} else if (StreamFormat.isAudioFormat(ioFmt)) {
			
			// Use the PAM as preferred 
			// for the local audio source.
			boolean usePam = memProp.isPrivateAudioMixerUsed();
			if (usePam == true) {
				isRequired = true;
			}
		}
		return isRequired;
	}
	
	private void setupVideoSinkStream(IoParam rlyParam, 
			RelayPointInfo rlyPntInf) 
					throws SystemException, StreamException {
		
		boolean useSvm = memProp.isSharedVideoMixerUsed();
		boolean usePvm = memProp.isPrivateVideoMixerUsed();
		if (useSvm == true) {
			// With the shared mixer, only the member holding control imports streams into it.
			// Other members set up nothing for video.
			if (hasSharedMixerControl() == false) {
				return;	// No control, no action.
			}
			
			SessionProperty sesProp = memProp.getSessionProperty();
			ObjectId svmOa = 
					new ObjectId(sesProp.getSharedVideoMixerIdAsString());
			PerformerIo pfmrIo = sesProp.getSharedVideoMixerIo();
			SegmentIo svmSegIo = pfmrIo.restoreSegmentIo();
			memMsgHn.setupImportPerformer(rlyParam, svmOa, svmSegIo, rlyPntInf);
			
		} else if (usePvm == true) {
			MemberSetupInfo setupInf = memProp.getMemberSetupInfo();
			MemberRuntimeInfo runtimeInf = memProp.getMemberRuntimeInfo();
			
			ObjectId pvmOa = new ObjectId(
					runtimeInf.getPrivateVideoMixerObjectId());
			PerformerIo pvmIo = setupInf.getPrivateVideoMixerIo();
			SegmentIo pvmSegIo = pvmIo.restoreSegmentIo();
			memMsgHn.setupImportPerformer(rlyParam, pvmOa, pvmSegIo, rlyPntInf);
			
		} else {
			setupSinkStreamOnLocal(rlyParam, rlyPntInf);
		}
	}
	
	private void setupAudioSinkStream(IoParam rlyParam, RelayPointInfo rlyPntInf) 
			throws SystemException, StreamException {
		
		boolean usePam = memProp.isPrivateAudioMixerUsed();
		if (usePam == true) {
			MemberSetupInfo setupInf = memProp.getMemberSetupInfo();
			MemberRuntimeInfo runtimeInf = memProp.getMemberRuntimeInfo();
			
			ObjectId pamOa = new ObjectId(
					runtimeInf.getPrivateAudioMixerObjectId());
			PerformerIo pamIo = setupInf.getPrivateAudioMixerIo();
			SegmentIo pamSegIo = pamIo.restoreSegmentIo();
			memMsgHn.setupImportPerformer(rlyParam, pamOa, pamSegIo, rlyPntInf);
			
		} else {
			setupSinkStreamOnLocal(rlyParam, rlyPntInf);
		}
	}
	
	private void setupSinkStreamOnLocal(IoParam rlyParam, 
			RelayPointInfo rlyPntInf) 
					throws SystemException, StreamException {
		
		// The address must be corrected before the parameter is added to the segment.
		adjustRelayOutputParam(rlyParam);
		SegmentIo segIo = new SegmentIo();
		segIo.addIncomingStream(rlyParam);
		segIo.setPreferredPlayoutModule();
		StreamPerformer pfmr = newPerformer(segIo, evHnSinkStm);
		rlyPntInf.setSinkPerformerId(pfmr.getObjectIdAsString());
	}
	
	private void adjustRelayOutputParam(IoParam rlyParam) {
		
		// Replaces the relay node address sent from the peer with the
		// address this node knows for the same relay node Id.
		String strNodeId = rlyParam.getString("sourceNodeId");
		// sourceNodeId must hold a UUID string. UUID.fromString throws on null or malformed text.
		UUID rlyNodeId = UUID.fromString(strNodeId);
		ConnectionManager conMgr = ConnectionManager.getInstance();
		String rlyNodeAddr = conMgr.getNodeAddress(rlyNodeId);
		
		SystemProperty sp = SystemProperty.getCurrentProperty();
		if (sp.isSysLogDebug()) {
			Log.debug(Log.LINE_SEPARATOR);
			Log.debug(DBG_RELAY_TERM_ADDR,
					Log.LINE_HEADER,
					rlyNodeId.toString(),
					rlyParam.getString("sourceNodeAddress"), 
					rlyNodeAddr);
			Log.debug(Log.LINE_SEPARATOR);
		}
		
		// If this node knows no address for that node Id, the peer's address is kept.
		if (rlyNodeAddr != null) {
			rlyParam.setString("sourceNodeAddress", rlyNodeAddr);
		}
	}
	
	
	private StreamPerformer newPerformer(SegmentIo segIo,
			StreamEventListener listener) 
					throws SystemException, StreamException {
		
		StreamPerformer pfmr = null;
		
		try {
			pfmr = StreamPerformer.newInstance(segIo);
			pfmr.setInSession(true);
			// The listener is attached before open and start, so events raised by them reach it.
			// On failure it is detached and the performer deleted before the exception is
			// rethrown.
			pfmr.addStreamEventListener(listener);
			
			MfsNode mfs = MfsNode.getInstance();
			ExternalConsole mfCons = mfs.getExternalConsole();
			mfCons.addNewStreamPerformer(pfmr);
			
			pfmr.open();
			pfmr.start();
			
			return pfmr;
			
		} catch (SystemException | StreamException ex) {
			if (pfmr != null) {
				pfmr.removeStreamEventListener(listener);
				pfmr.delete();
			}
			throw ex;
		}
	}
	
	private void removeSourceStreamPerformer(String objId)
			throws SessionException {
		
		SourcePerformerInfo remInf = 
			lsStmGraph.removeSourcePerformerInfo(objId);
		if (remInf == null) {
			// Unknown Ids are ignored silently, and no message is sent.
			return;	// No performer found by the objId in local
		}
		
		// Deletes it as leaving does; a performer that is already being deleted ignores this.
		StreamPerformer pfmr = StreamPerformer.getStreamPerformerById(objId);
		if (pfmr != null) {
			pfmr.removeStreamEventListener(evHnSrcStm);
			pfmr.delete();
		}
		
		// Then reports the removed source performer to the conference session.
		memMsgHn.removeSourcePerformer(remInf);
	}
}
