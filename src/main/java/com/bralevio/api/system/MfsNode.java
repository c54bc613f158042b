/*
 * Sets up and runs the single Mid-Field System node for this process. The node is created once by
 * initialize(), which opens the log file when logging is enabled and loads and starts the native
 * module. activate() then prints a start banner and starts the async, connection and system
 * managers, plus an RPC server when the properties enable it. shutdown() stops them in reverse
 * order and clears the singleton, so initialize(), activate() and shutdown() must be called in
 * that order. System event listeners share one list, which is guarded by locking on the list
 * itself.
 */
package com.bralevio.api.system;

import com.bralevio.api.SystemInfo;
import com.bralevio.api.event.SystemEvent;
import com.bralevio.api.event.SystemEventListener;
import com.bralevio.api.session.SessionMember;
import com.bralevio.api.util.Log;
import com.bralevio.core.message.AsyncManager;
import com.bralevio.core.message.ConnectionManager;
import com.bralevio.core.system.jni.JniNativeModule;
import com.bralevio.core.system.manager.CommObjectMap;
import com.bralevio.core.system.manager.SystemManager;
import com.bralevio.core.system.rpc.RpcServer;
import com.bralevio.protocol.ResourceStatus;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
	This class serves all the system initialization functions for the Mid-Field System.
	This class deals with issues that have to be addressed globally among all the modules 
	in the system.
*/
public class MfsNode {
	/**
	 * Texts come from the Messages bundle by key; the FSTR_ ones are format patterns that are
	 * filled in through String.format or Log.message arguments.
	 */
	private static final String STR_INVALID_SYSTEMPROPERTY = Messages.getString("MfsNode.0");  //$NON-NLS-1$
	private static final String FSTR_CANT_OPEN_THE_LOG_FILE = Messages.getString("MfsNode.1");  //$NON-NLS-1$
	private static final String FSTR_MSG_SYSTEM_VERSION = Messages.getString("MfsNode.2");  //$NON-NLS-1$
	private static final String FSTR_MSG_START_TIME = Messages.getString("MfsNode.3");  //$NON-NLS-1$
	private static final String FSTR_MSG_NODE_NAME = Messages.getString("MfsNode.4");  //$NON-NLS-1$
	private static final String FSTR_MSG_NODE_ID = Messages.getString("MfsNode.5");  //$NON-NLS-1$
	private static final String FSTR_MSG_IP_ADDR = Messages.getString("MfsNode.6");  //$NON-NLS-1$
	private static final String STR_MSG_PORTAL_SERVER = Messages.getString("MfsNode.7");  //$NON-NLS-1$
	private static final String STR_MSG_RELAY_SERVER = Messages.getString("MfsNode.8");  //$NON-NLS-1$
	private static final String STR_MSG_SHARED_NODE = Messages.getString("MfsNode.9");  //$NON-NLS-1$
	/**
	 * Counts of blank log lines printed above and below the start banner.
	 */
	private static final int INIT_MSG_TOP_SPACE_LINES = 4;
	private static final int INIT_MSG_BOTTOM_SPACE_LINES = 8;
	/**
	 * Base library names for System.loadLibrary, which maps them to the platform's file name, such
	 * as MfsJni.dll on Windows or libMfsJni.so on Linux.
	 */
	private static final String DLL_MFS_JNI = "MfsJni";  //$NON-NLS-1$
	private static final String DLL_DBG_MFS_JNI = "DbgMfsJni";  //$NON-NLS-1$
	
	/**
	 * Same as initialize(false), so it loads the non-debug native library.
	 */
	public static synchronized MfsNode initialize() throws SystemException {
		final boolean isDbg = false;
		return initialize(isDbg);
	}
	
	/**
	 * Only the first successful call builds the node, and later calls return it and ignore isDbg.
	 * If the constructor throws, theInstance stays null, so a later call tries again.
	 */
	public static synchronized MfsNode initialize(boolean isDbg) throws SystemException {
		if (theInstance == null)  theInstance = new MfsNode(isDbg);
		return theInstance;
	}
	
	public static synchronized MfsNode getInstance() {
		return theInstance;
	}
	
	/**
	 * False before initialize, between initialize and activate, and after shutdown.
	 */
	public static synchronized boolean isRunning() {
		return theInstance != null && theInstance.isRunning;
	}
	
	/**
	 * Does nothing if already running. isRunning is set only after every startup call has
	 * returned, so an exception from any manager leaves the node marked as not running.
	 */
	public synchronized void activate() throws SystemException {
		if (isRunning)  return;
		
		printInitialMessage();
		
		AsyncManager.startup();
		ConnectionManager conMgr = ConnectionManager.initialize();
		conMgr.startup();
		SystemManager sysMgr = SystemManager.initialize();
		sysMgr.startup();
		
		final SystemProperty sp = SystemProperty.getCurrentProperty();
		// The RPC server is started only when the property enables it; shutdown handles both cases
		// by checking RpcServer.getInstance() for null.
		if (sp.isSysRpcEnabled()) {
			final RpcServer rpcSvr = RpcServer.initialize();
			rpcSvr.startup();
		}

		isRunning = true;
	}
	
	public synchronized void shutdown() {
		// Cleanup runs in roughly the reverse of the startup order in activate, with the native
		// module cleaned up after the managers.
		if (!isRunning)  return;
		
		RpcServer rpcSvr = RpcServer.getInstance();
		if (rpcSvr != null)  rpcSvr.cleanup();
				
		// Any joined session is left before the system and connection managers are cleaned up.
		SessionMember sesMem = SessionMember.getInstance();
		if (sesMem != null)  sesMem.leaveSession();
		
		SystemManager.getInstance().cleanup();
		ConnectionManager.getInstance().cleanup();
		JniNativeModule.getInstance().cleanup();
		AsyncManager.cleanup();
		// The list is set to null, so fireSystemEvent returns early for events raised after
		// shutdown.
		lsSysEvListener.clear();
		lsSysEvListener = null;
		
		SystemProperty sp = SystemProperty.getCurrentProperty();
		if (sp.isSysLogOutput())  Log.closeLogFile();
		
		isRunning = false;
		// Clearing the singleton lets a later initialize() build a new node, with a new log file
		// and native setup.
		theInstance = null;
	}
	
	public void addSystemEventListener(SystemEventListener listener) {
		synchronized (lsSysEvListener) {
			lsSysEvListener.add(listener);
		}		
	}
	
	public void removeSystemEventListener(SystemEventListener listener) {
		synchronized (lsSysEvListener) {
			lsSysEvListener.remove(listener);
		}
	}
	
	/**
	 * Copies the listeners into an array while holding the lock, then calls them without the lock.
	 * A listener can therefore add or remove listeners during update without changing this round.
	 * For example, two listeners give an array of two, and an empty list leaves listeners null, so
	 * nothing is called.
	 */
	public void fireSystemEvent(SystemEvent ev) {
		if (lsSysEvListener == null)  return;

		SystemEventListener [] listeners = null;
		synchronized (lsSysEvListener) {
			int size =  lsSysEvListener.size();
			if (size > 0) {
				listeners = new SystemEventListener[size];
				lsSysEvListener.toArray(listeners);
			}
		}
		if (listeners != null) {
			for (SystemEventListener listener : listeners) {
				listener.update(ev);
			}
		}
	}
	
	public List<String> getCommObjectNameList() {
		final CommObjectMap coMap = CommObjectMap.getInstance();
		return coMap.getObjectIdList();
	}
	
	public List<MessageConnectionStatus> getMessageConnectionStatusList() {
		return ConnectionManager.getInstance().getMessageConnectionStatusList();
	}
	
	public ResourceStatus getResourceStatus() {
		return SystemManager.getInstance().getResourceStatus();
	}
	
	/**
	 * Delegates to ConnectionManager, whose SystemException passes through unchanged.
	 */
	public UUID resolveNodeId(String peerAddr) throws SystemException {
		UUID peerId = ConnectionManager.getInstance().resolveNodeId(peerAddr);
		return peerId;
	}
		
	public List<ResourceStatus> getSharedResourceStatusList() {
		return SystemManager.getInstance().getSharedNodeStatusList();
	}
	
	public ExternalConsole getExternalConsole() {
		return exCons;
	}
	
	/**
	 * Only stored here for callers to read back through getExternalConsole.
	 */
	public void setExternalConsole(ExternalConsole mfCons) {
		exCons = mfCons;
	}
	
	public String getSystemManagerName() {
		String coName = SystemManager.getInstance().getObjectName();
		return coName;
	}

	private static MfsNode theInstance = null;
	private boolean isRunning = false;
	/**
	 * Created at the end of the constructor and nulled by shutdown.
	 */
	private List<SystemEventListener> lsSysEvListener = null;
	private ExternalConsole exCons = null;
	
	/**
	 * The log is opened first so that failures in native setup can be logged. Any checked or
	 * runtime failure closes the log again before being rethrown, and the listener list is created
	 * only on success.
	 */
	private MfsNode(boolean isDbg) throws SystemException {
		// Set up the log file for the output.
		SystemProperty sp = SystemProperty.getCurrentProperty();
		setupLogOutput(sp);
		try {
			setupNativeModule(isDbg, sp);
		} catch (SystemException | RuntimeException ex) {
			if (sp.isSysLogOutput())  Log.closeLogFile();
			throw ex;
		}
		lsSysEvListener = new ArrayList<SystemEventListener>();
	}
	
	/**
	 * A missing log file becomes a SystemException naming the file. The start time is recorded
	 * even when log output is off.
	 */
	private void setupLogOutput(SystemProperty sp) throws SystemException {
		try {
			if (sp.isSysLogOutput())  Log.openLogFile(sp.getSysLogFileName());
		} catch (FileNotFoundException ex) {
			throw new SystemException(String.format(FSTR_CANT_OPEN_THE_LOG_FILE, sp.getSysLogFileName()));
		}

		Log.setStartTime(System.currentTimeMillis());
	}
	
	private void setupNativeModule(boolean isDbg, SystemProperty sp) throws SystemException {
		try {
			String nativeDllName = DLL_MFS_JNI;		
			if (isDbg)  nativeDllName = DLL_DBG_MFS_JNI;
			System.loadLibrary(nativeDllName);
		} catch ( UnsatisfiedLinkError err) {
			throw new SystemException(err.getMessage());
		}
		
		// Framework id for the native module: 0 when unspecified or unknown.
		int id = 0;
		String framework = sp.getSysMultimediaFramework();
		if (framework != null) {
			// The match is exact and case-sensitive, so "DirectShow" gives 1 and "Media
			// Foundation" gives 2, while "directshow" or "MediaFoundation" give 0.
			switch (framework) {
			case "DirectShow":			id = 1;  break; //$NON-NLS-1$
			case "Media Foundation":		id = 2;  break; //$NON-NLS-1$
			}
		}
		
		// The native module is started with the framework id before the local address and stream
		// port are set on it.
		JniNativeModule ntvMod = JniNativeModule.initialize();
		ntvMod.startup(id);
		
		String localAddr = sp.getSysLocalIpAddress();
		// A missing address or port aborts with a NullPointerException carrying the
		// invalid-property message, which the constructor catches to close the log.
		if (localAddr == null)  throw new NullPointerException(STR_INVALID_SYSTEMPROPERTY);
		ntvMod.setLocalIpAddress(localAddr);
		
		String portNum = sp.getString("mfsStmPortNum"); //$NON-NLS-1$
		if (portNum == null) throw new NullPointerException(STR_INVALID_SYSTEMPROPERTY);
		ntvMod.setStreamPortNumber(portNum);
	}
	
	/**
	 * Writes 4 blank lines, the version line, the start time, the node name, id and IP, a line for
	 * each server role that is enabled, and then 8 blank lines.
	 */
	private void printInitialMessage() {
		// Print the initial message.
		int lines = INIT_MSG_TOP_SPACE_LINES;
		while (lines-- > 0)  Log.message();
		Log.message(FSTR_MSG_SYSTEM_VERSION, SystemInfo.getSystemName(), SystemInfo.getVersion(), 
			SystemInfo.getDateModified());
		Log.message();
		try {
			final Calendar cal = Calendar.getInstance();
			Log.message(FSTR_MSG_START_TIME, cal.getTime().toString());
			Log.message();
		} catch (Exception ex) {
			// Ignore this exception, as no other possibility to recover it.
		}
		final SystemProperty sp = SystemProperty.getCurrentProperty();
		Log.message(FSTR_MSG_NODE_NAME, sp.getNodeName());
		Log.message(FSTR_MSG_NODE_ID, sp.getNodeId());
		Log.message(FSTR_MSG_IP_ADDR, sp.getSysLocalIpAddress());
		Log.message();
		if (sp.isSesPortalServer())  Log.message(STR_MSG_PORTAL_SERVER);
		if (sp.isRelayServer())  Log.message(STR_MSG_RELAY_SERVER);
		if (sp.isSesSharedNode())  Log.message(STR_MSG_SHARED_NODE);
		lines = INIT_MSG_BOTTOM_SPACE_LINES;
		while (lines-- > 0)  Log.message();
	}
}
