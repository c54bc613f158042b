package com.bralevio.core.system.manager;

import com.bralevio.api.event.PropertyUpdateListener;
import com.bralevio.api.session.SessionException;
import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.SourceNodeInfo;
import com.bralevio.api.stream.StreamInfoManager;
import com.bralevio.api.system.CommObject;
import com.bralevio.api.system.CommPacket;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.system.PacketIoException;
import com.bralevio.api.system.SystemException;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.CycleTimer;
import com.bralevio.api.util.CycleTimerListener;
import com.bralevio.api.util.Log;
import com.bralevio.core.message.AsyncManager;
import com.bralevio.protocol.ResourceStatus;
import com.bralevio.protocol.SessionProperty;
import com.bralevio.protocol.StreamInfo;
import com.bralevio.protocol.StudioStatus;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A singleton CommObject registered under the "Manager" alias. It routes incoming system messages
 * to its handlers, drives the one-second system clock and answers stream info queries.
 */
@SuppressWarnings("javadoc")
public class SystemManager extends CommObject implements StreamInfoManager,
		PropertyUpdateListener {
	
	/**
	 * The alias name of {@code SystemManager}.
	 * <p> This is used to identify the {@code SystemManager} among {@code CommObject}s on the system.
	 */
	public static final String MANAGER_NAME = "Manager";
	
	public static final String STR_SYSTEM_IS_NOT_RUNNING =
			Messages.getString("SystemManager.3"); //$NON-NLS-1$

	/**
	 * The interval time (msec) for a "system clock".
	 */
	public static final int SYSTEM_CLOCK_INTERVAL = 1000;
	
	private static final String STR_CYCLE_TIMER_THREAD_NAME = 
			Messages.getString("SystemManager.0"); //$NON-NLS-1$

	private static final String STR_COULD_NOT_BE_DELETED_BY_TIMEOUT = 
			Messages.getString("SystemManager.1"); //$NON-NLS-1$

	private static final String STR_COULD_NOT_BE_DELETED =
			Messages.getString("SystemManager.2"); //$NON-NLS-1$
	
	private static SystemManager theInstance = null;
	
	/**
	 * Creates the instance of {@code SystemManager} if it does not exist yet.
	 * 
	 * @return
	 *     The instance of {@code SystemManager}.
	 */
	public static synchronized SystemManager initialize() {
		if (theInstance == null) {
			theInstance = new SystemManager();
		}
		return theInstance;
	}
	
	/**
	 * Returns the instance of {@code SystemManager}.
	 * @return
	 *     The {@code SystemManager} instance.
	 * @throws NullPointerException
	 *     if the instance has not been initialized.
	 */
	public static synchronized SystemManager getInstance() {
		if (theInstance == null) {
			// Creates nothing. This also fails after cleanup(), until initialize() is called
			// again.
			throw new NullPointerException(SystemManager.class.getName());
		}
		return theInstance;
	}
	
	private SystemMessageHandler sysMsgHn = null;
	
	private ResourceMonitor resMon = null;
	
	private CycleTimer cycTimer = null;
	
	private SessionUser sesUsr = null;
	
	private RelayServer rlySvr = null;
	private PortalServer portalSvr = null;
	
	private SharedNodeManager shNodeMgr = null;
	
	private StreamMessageHandler stmMsgHn = null;
	
	/** 
	 * Gets this {@code SystemManager} up into the system.
	 */
	public void startup() {
		ObjectId oa = getObjectId();
		oa.resetObjectId(); // Re-sets the Object ID.
		
		sysMsgHn = new SystemMessageHandler(this);
		// The handlers must exist before propertyUpdate() at the end of this method, which
		// dereferences stmMsgHn.
		stmMsgHn = new StreamMessageHandler(this);
		
		sesUsr = new SessionUser(this);
		
		rlySvr = new RelayServer(this);
		portalSvr = new PortalServer(this);
		shNodeMgr = new SharedNodeManager(this);
		// Both servers must already exist before they are linked.
		rlySvr.setServerManager(portalSvr);
		
		// Starts the cycle timer.
		cycTimer = new CycleTimer(STR_CYCLE_TIMER_THREAD_NAME,
				SYSTEM_CLOCK_INTERVAL);
		cycTimer.startAtFixedRate();
		
		resMon = new ResourceMonitor();
		// The monitor only receives ticks that come after it is added.
		cycTimer.addCycleTimerListener(resMon);
		
		SystemProperty sp = SystemProperty.getCurrentProperty();
		// Registering first and then applying the current property once means the source node list
		// is set now and on every later change.
		sp.addPropertyUpdateListener(this);
		
		propertyUpdate(sp);
	}
	
	/**
	 * Deletes all of the {@code CommObject}s on this system.
	 */
	public void deleteCommObjects() {
		CommObjectMap coMap = CommObjectMap.getInstance();
		CommObject[] comObjs = coMap.getCommObjectArray();
		// The array is expected to include this manager. If it is the only entry, there is nothing
		// to delete.
		if (comObjs.length <= 1) {
			// It should not happen.
			return;
		}
		
		// One count for every object except this manager. The deletions run in parallel on system
		// threads.
		final CountDownLatch doneSignal = new CountDownLatch(
				comObjs.length - 1);
		for (final CommObject comObj : comObjs) {
			if (comObj instanceof SystemManager) {
				continue;
			}
			
			AsyncManager.useSystemThread(() -> {
				comObj.delete();
				// If delete() throws, this count is never reached and the wait below ends by
				// timeout.
				doneSignal.countDown();
			});
		}
		
		// Waits until the action thread(s) are completed.
		// If the action thread cannot join due to some error, it will time out. 
		SystemProperty sp = SystemProperty.getCurrentProperty();
		// The timeout is in seconds. For example, a setting of 10 waits at most 10 s before
		// logging and going on.
		int tout = sp.getSysToutResponseMessage();
		try {
			boolean doneAll = doneSignal.await(tout, TimeUnit.SECONDS);
			if (doneAll == false) {
				Log.warning(STR_COULD_NOT_BE_DELETED_BY_TIMEOUT);
			}
		} catch (InterruptedException ex) {
			Log.warning(STR_COULD_NOT_BE_DELETED, ex);
		}
	}

	/**
	 * Cleans up this system.
	 */
	public void cleanup() {
		SystemProperty sp = SystemProperty.getCurrentProperty();
		sp.removePropertyUpdateListener(this);
		
		// The timer is detached and stopped before any object is deleted, so no tick runs during
		// teardown.
		cycTimer.removeCycleTimerListener(resMon);
		
		// Stops the cycle timer thread to cancel internal behaviors.
		cycTimer.stop();
		
		// The other objects are deleted before this one's own consumer thread is stopped. This
		// step returns after at most the timeout, even if some deletions are unfinished.
		deleteCommObjects();
		
		// Stops the consumer thread of this SystemManager instance as well.
		delete();
		
		// Deletes all of the CommObject instances.
		CommObjectMap coMap = CommObjectMap.getInstance();
		coMap.clear();
		
		// Calling this before startup() throws NullPointerException, because the timer and
		// handlers are still null.
		stmMsgHn.delete();
		sysMsgHn.delete();
		
		sesUsr.delete();
		portalSvr.delete();
		rlySvr.delete();
		shNodeMgr.delete();
		
		// Assigns null to the static instance of this SystemManager.
		theInstance = null;
	}
	
	public ResourceStatus getResourceStatus() {
		ResourceStatus stat = resMon.getStatus();
		return stat;
	}
	
	/**
	 * Adds the specified listener to the internal list.
	 * When the cycle timer of this system dispatches an event,
	 * all of the listeners will be forced to receive it asynchronously.
	 * @param listener
	 *     the cycle timer listener.
	 * @see #removeCycleTimerListener(CycleTimerListener)
	 */
	public void addCycleTimerListener(CycleTimerListener listener) {
		cycTimer.addCycleTimerListener(listener);
	}
	
	/**
	 * Removes the cycle timer listener from the internal list.
	 * @param listener
	 *     the listener to be removed.
	 * @see #addCycleTimerListener(CycleTimerListener)
	 */
	public void removeCycleTimerListener(CycleTimerListener listener) {
		cycTimer.removeCycleTimerListener(listener);
	}
	
	/**
	 * A notification to inform this system is disconnected from the network.
	 * @param nodeId
	 *     the ID of the system that was disconnected. 
	 */
	public void connectionClosed(UUID nodeId) {
		// Drops the relay's session properties held for the disconnected node.
		rlySvr.removeSessionProperty(nodeId);
	}
	
	public List<StudioStatus> getStudioStatusList(String svrAddr) throws SystemException, SessionException {
		List<StudioStatus> lsStudioStat = sesUsr.getStudioStatusList(svrAddr);
		return lsStudioStat;
	}
	
	public List<SessionProperty> getSessionPropertyList(String svrAddr) throws SessionException  {
		List<SessionProperty> lsSesProp = sesUsr.getSessionPropertyList(svrAddr);
		return lsSesProp;
	}
	
	public void setupSessionOwner(SessionProperty sesProp) throws SessionException {
		sesUsr.setupSession(sesProp);
	}
	
	public void registerSessionProperty(SessionProperty sesProp) {
		rlySvr.registerSessionProperty(sesProp);
	}

	public void unregisterSessionProperty(String ownId) {
		rlySvr.unregisterSessionProperty(ownId);
	}

	public List<SessionProperty> getRegisteredSessionPropertyList() {
		List<SessionProperty> result = rlySvr.getRegisteredSessionPropertyList();
		return result;
	}
	
	public List<ResourceStatus> getSharedNodeStatusList() {
		List<ResourceStatus> result = shNodeMgr.getSharedNodeStatusList();
		return result;
	}

	public UUID selectSharedNode() {
		UUID nodeId = shNodeMgr.selectSharedNode();
		return nodeId;
	}

	public void registerOutputInfo(List<IoParam> lsOutPrm) {
		stmMsgHn.registerOutputInfo(lsOutPrm);
	}
	
	public void unregisterOutputInfo(String objId) {
		stmMsgHn.unregisterOutputInfo(objId);
	}
	
	/**
	 * The constructor of {@code SystemManager}.
	 * In order to follow the pattern of a singleton class,
	 * internally it sets {@code Manager} as the alias name to this {@code CommObject}.
	 */
	private SystemManager() {
		super(MANAGER_NAME);
	}
	
	@Override
	protected boolean incomingPacketHandler(CommPacket inPkt) {
		// Message types without a case report false.
		boolean wasHandled = true;
		
		switch (inPkt.getMessageType()) {
		case "Echo-Request":
			pktHn_EchoRequest(inPkt);
			break;
		case "Keep-Alive":
			// currently it does nothing...
			break;
		case "Performer-Setup-Request":
			sysMsgHn.pktHn_PerformerSetupRequest(inPkt);
			break;
		case "Studio-Status-Request":
			// Studio status, session setup and session property requests run on a system thread.
			// The other cases run inline on the calling thread.
			AsyncManager.useSystemThread(() -> {		
				rlySvr.pktHn_StudioStatusRequest(inPkt);
			});						
			break;
		case "Server-Status-Request":
			rlySvr.pktHn_ServerStatusRequest(inPkt);						
			break;
		case "Server-Status-Response":
			portalSvr.pktHn_ServerStatusResponse(inPkt);			
			break;
		case "Session-Setup-Request":
			AsyncManager.useSystemThread(() -> {		
				rlySvr.pktHn_SessionSetupRequest(inPkt);
			});						
			break;
		case "Active-Session-Request":
			rlySvr.pktHn_ActiveSessionRequest(inPkt);						
			break;
		case "Active-Session-Response":
			portalSvr.pktHn_ActvieSessionResponse(inPkt);			
			break;
		case "Session-Property-Request":
			AsyncManager.useSystemThread(() -> {		
				rlySvr.pktHn_SessionPropertyRequest(inPkt);
			});						
			break;

		case "Resource-Status-Request":
			shNodeMgr.pktHn_ResouceStatusRequest(inPkt);
			break;
		case "Resource-Status-Response":
			shNodeMgr.pktHn_ResouceStatusResponse(inPkt);			
			break;
	
		// There is no case for Output-Information-Response. StreamMessageHandler receives it as
		// the return value of dispatchRequest.
		case "Output-Information-Request": 
			stmMsgHn.pktHn_OutputInformationRequest(inPkt);
			break;
			
		default:
			wasHandled = false;
			break;
		}
			
		return wasHandled;
	}

	@Override
	protected void packetIoExceptionHandler(PacketIoException ex) {
		// NOP for now...
		// If necessary, implements here.
	}

	@Override
	protected void unreachablePacketHandler(CommPacket inPkt) {
		// NOP for now...
		// If necessary, implements here.
	}
	
	// Implements the
	//   com.bralevio.api.stream.StreamInfoManager interface.

	@Override
	public void refreshSourceStreamInfoList() {
		// Returns at once. Results are added to the source stream list as replies arrive, and each
		// stream fires an event.
		AsyncManager.useSystemThread(()->{
			stmMsgHn.dispatchOutputInfoRequest();
		});
	}
	
	@Override
	public void refreshSourceStreamInfoList(String[] addrs) {
		AsyncManager.useSystemThread(()->{
			stmMsgHn.dispatchOutputInfoRequest(addrs);
		});
	}
	
	@Override
	public List<StreamInfo> getSourceStreamInfoList() {
		// This is the handler's live list, which each refresh clears and refills.
		List<StreamInfo> lsRemOutMap = stmMsgHn.getSourceStreamInfoList();
		return lsRemOutMap;
	}

	@Override
	public List<StreamInfo> fetchSourceStreamInfoList(String addr) {
		// Blocks the caller until the reply arrives, the request times out or it fails.
		List<StreamInfo> list = stmMsgHn.fetchSourceStreamInfoList(addr);
		return list;
	}
	
	// Implements the 
	//   com.bralevio.api.event.PropertyUpdateListener interface.

	@Override
	public void propertyUpdate(SystemProperty sp) {
		SourceNodeInfo[] srcNodes = sp.getStmSourceNodeInfoArray();
		// A null array leaves the previous remote manager list in place.
		stmMsgHn.resetRemoteManagerIdList(srcNodes);
	}
	
	private void pktHn_EchoRequest(CommPacket request) {
		CommPacket response = new CommPacket(
				"Echo-Response",
				request.getSourceObjectId());
		
		UUID rlyNodeId = request.getRelayNodeId();
		// A reply to a relayed request carries the same relay node ID.
		if (rlyNodeId != null) {
			response.setRelayNodeId(rlyNodeId);
		}
		response.setResponseNumber(request.getRequestNumber());
		// The payload is returned unchanged in its serialized form, and the response number ties
		// the reply to the request.
		response.setSerializedPayload(request.getSerializedPayload());
		dispatchPacket(response);
	}
}
