/*
 * Answers request packets for studio status, server status, session setup, session properties and
 * active sessions. Each handler builds a response addressed to the request's source and hands it
 * to the system manager for dispatch. A shared registry of session properties decides which
 * studios count as occupied and which open-space sessions are listed. registerSessionProperty
 * fills that registry, and unregisterSessionProperty, removeSessionProperty and delete empty it.
 * Studio-status and session-property requests first take the caller's credentials from its message
 * connection and ask the LDAP manager for the studios that user may see. On a portal server the
 * answer then comes from the server manager; otherwise it is built from the local registry.
 */
package com.bralevio.core.system.manager;

import com.bralevio.api.session.SessionOwner;
import com.bralevio.api.system.CommPacket;
import com.bralevio.api.system.ExternalConsole;
import com.bralevio.api.system.MfsNode;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.system.SystemException;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.Log;
import com.bralevio.core.message.ConnectionManager;
import com.bralevio.core.message.LdapManager;
import com.bralevio.core.message.MessageConnection;
import com.bralevio.core.session.owner.SessionOwnerImpl;
import com.bralevio.protocol.ResourceStatus;
import com.bralevio.protocol.ServerStatus;
import com.bralevio.protocol.SessionProperty;
import com.bralevio.protocol.SessionRuntimeInfo;
import com.bralevio.protocol.SessionSetupInfo;
import com.bralevio.protocol.StudioInfo;
import com.bralevio.protocol.StudioStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * This class answers studio status, server status, session setup and session
 * property requests, and keeps the list of registered session properties.
 */
public class RelayServer {
	private SystemManager sysMgr = null;
	/**
	 * Starts null and is set only by setServerManager. It is read only when the current system
	 * property marks this node as a session portal server, so it must be set before such a request
	 * arrives.
	 */
	private PortalServer svrMgr = null;
	/**
	 * Its contents set the occupied flag, session name and open-space entries in every status and
	 * property reply this class builds.
	 */
	private RegisteredSessionPropertyList lsRegProp = null;

	RelayServer(SystemManager sysMgr) {
		this.sysMgr = sysMgr;
		this.lsRegProp = new RegisteredSessionPropertyList();
	}

	void setServerManager(PortalServer svrMgr) {
		this.svrMgr = svrMgr;
	}

	/**
	 * Empties the registry, so later local replies list no occupied studio and no open-space
	 * session.
	 */
	synchronized void delete() {
		this.lsRegProp.clear();
	}

	void pktHn_StudioStatusRequest(CommPacket request) {
		StudioStatus[] payload = getStudioStatusArray(request);
		CommPacket response = new CommPacket("Studio-Status-Response",
				request.getSourceObjectId());
		// Copying the request number lets the requester match this reply to its request.
		response.setResponseNumber(request.getRequestNumber());
		// When the status array is null or empty, no payload is set.
		if (payload != null && payload.length > 0)
			response.setPayload(payload);
		sysMgr.dispatchPacket(response);
	}

	/**
	 * Credentials stay null when the source has no message connection, and they are still passed
	 * to the LDAP lookup.
	 */
	private StudioStatus[] getStudioStatusArray(CommPacket inPkt) {
		StudioStatus[] studioStats = null;

		ConnectionManager conMgr = ConnectionManager.getInstance();
		ObjectId srcId = inPkt.getSourceObjectId();
		MessageConnection msgCon = conMgr.getMessageConnection(srcId);
		String userName = null;
		String password = null;
		if (msgCon != null) {
			userName = msgCon.getUserName();
			password = msgCon.getPassword();
		}

		StudioInfo[] studioInfArray
				= getAvailableStudioInfoArray(userName, password);

		SystemProperty sp = SystemProperty.getCurrentProperty();
		boolean isPortalSvr = sp.isSesPortalServer();
		// On a portal server the server manager computes the statuses from the visible studios;
		// otherwise they come from this node's registry.
		if (isPortalSvr)
			studioStats = svrMgr.getStudioStatusArray(studioInfArray);
		else {
			studioStats = createStudioStatusArray(studioInfArray);
		}
		return studioStats;
	}

	private StudioInfo[] getAvailableStudioInfoArray(String userName, String password) {
		LdapManager ldapMgr = LdapManager.getInstance();
		StudioInfo[] array = ldapMgr.getStudioInfoArray(userName, password);
		return array;
	}

	/**
	 * Entries are added in a fixed order: one per available studio, then one occupied entry per
	 * registered open-space session, then one free open-space entry. For example, two studios and
	 * one open-space session give four entries.
	 */
	private StudioStatus[] createStudioStatusArray(StudioInfo[] studioInfArray) {
		StudioStatus[] studioStats = null;
		ArrayList<StudioStatus> lsSuit = new ArrayList<StudioStatus>();

		addStudioStatus(studioInfArray, lsSuit);
		addStudioStatusOfOpenSpace(lsSuit);
		addStudioStatusOfNewOpenSpace(lsSuit);

		int size = lsSuit.size();
		studioStats = new StudioStatus[size];
		lsSuit.toArray(studioStats);
		return studioStats;
	}

	private void addStudioStatus(StudioInfo[] studioInfArray,
			ArrayList<StudioStatus> lsSuit) {
		// A studio is occupied exactly when the registry holds a property for its studio id. The
		// server address is null in both branches, and the session name comes from the registered
		// property.
		for (StudioInfo studioInf : studioInfArray) {
			boolean isOccupied = false;
			String svrAddr = null;
			String sesName = null;

			String studioID = studioInf.getStudioId();
			SessionProperty occupiedStudio = lsRegProp.getByStudioID(studioID);
			if (occupiedStudio == null) {
				isOccupied = false;
				svrAddr = null;
				sesName = null;
			} else {
				isOccupied = true;
				svrAddr = null;
				sesName = occupiedStudio.getSessionName();
			}
			StudioStatus studioStat = new StudioStatus(
					studioInf, isOccupied, svrAddr, sesName);
			lsSuit.add(studioStat);
		}
	}

	private void addStudioStatusOfOpenSpace(ArrayList<StudioStatus> lsSuit) {
		List<SessionProperty> lsOsSesProp = lsRegProp.getOpenSpacePropertyList();
		for (SessionProperty osSesProp : lsOsSesProp) {
			StudioInfo studioInf = StudioInfo.getOpenStudioInfo();
			String sesName = osSesProp.getSessionName();
			StudioStatus studioStat = new StudioStatus(studioInf, true, null, sesName);
			lsSuit.add(studioStat);
		}
	}

	private void addStudioStatusOfNewOpenSpace(ArrayList<StudioStatus> lsSuit) {
		// This free open-space entry is appended on every call, so the local array always has at
		// least one element, even when no studios are visible.
		StudioInfo studioInf = StudioInfo.getOpenStudioInfo();
		StudioStatus studioStat = new StudioStatus(studioInf, false, null, null);
		lsSuit.add(studioStat);
	}

	void pktHn_ServerStatusRequest(CommPacket request) {
		// A missing payload is treated as an empty studio list, so the reply then carries only
		// open-space sessions.
		StudioInfo[] studioInfArray
				= request.getPayload(StudioInfo[].class);
		if (studioInfArray == null)
			studioInfArray = new StudioInfo[0];
		StudioStatus[] studioStats = getCurrentStudioStatusArray(studioInfArray);

		MfsNode mfs = MfsNode.getInstance();
		ResourceStatus resStat = mfs.getResourceStatus();

		ServerStatus payload = new ServerStatus(resStat, studioStats);
		CommPacket response = new CommPacket("Server-Status-Response",
				request.getSourceObjectId());
		response.setPayload(payload);

		sysMgr.dispatchPacket(response);
	}

	/**
	 * Unlike createStudioStatusArray, this lists only occupied studios and adds no free open-space
	 * entry. For example, three requested studios with one registered give one entry, plus one per
	 * open-space session.
	 */
	private StudioStatus[] getCurrentStudioStatusArray(StudioInfo[] studioInfArray) {
		StudioStatus[] studioStats = null;
		ArrayList<StudioStatus> lsSuit = new ArrayList<StudioStatus>();
		for (StudioInfo studioInf : studioInfArray) {
			String studioID = studioInf.getStudioId();
			SessionProperty sesProp = lsRegProp.getByStudioID(studioID);
			if (sesProp != null) {
				String sesName = sesProp.getSessionName();
				StudioStatus studioStat = new StudioStatus(
						studioInf, true, null, sesName);
				lsSuit.add(studioStat);
			}
		}
		List<SessionProperty> lsOpenSpece = lsRegProp.getOpenSpacePropertyList();
		for (SessionProperty sesProp : lsOpenSpece) {
			StudioInfo studioInf = StudioInfo.getOpenStudioInfo();
			String sesName = sesProp.getSessionName();
			StudioStatus studioStat = new StudioStatus(
					studioInf, true, null, sesName);
			lsSuit.add(studioStat);
		}
		int size = lsSuit.size();
		studioStats = new StudioStatus[size];
		lsSuit.toArray(studioStats);
		return studioStats;
	}

	/**
	 * On success the payload is the runtime info filled into the property while the session opens.
	 * On any exception the message goes into an exception report and the created owner is deleted.
	 * The finally block dispatches the response in both cases.
	 */
	void pktHn_SessionSetupRequest(CommPacket request) {
		CommPacket response = null;
		SessionOwner owner = null;
		try {
			response = new CommPacket("Session-Setup-Response",
					request.getSourceObjectId());
			response.setResponseNumber(request.getRequestNumber());
			SessionSetupInfo ssi = request.getPayload(SessionSetupInfo.class);
			SessionProperty sesProp = new SessionProperty();
			sesProp.setSessionSetupInfo(ssi);
			// The owner is handed to the external console, when one exists, before openSession
			// runs.
			owner = newSessionOwner(sesProp);
			owner.openSession();
			SessionRuntimeInfo payload = sesProp.getSessionRuntimeInfo();
			response.setPayload(payload);
		} catch (Exception ex) {
			Log.warning(ex);
			response.setExceptionReport(ex.getMessage());
			if (owner != null)
				owner.delete();
		} finally {
			sysMgr.dispatchPacket(response);
		}
	}

	List<SessionProperty> getRegisteredSessionPropertyList() {
		List<SessionProperty> result = lsRegProp.getSessionPropertyList();
		return result;
	}

	void removeSessionProperty(UUID nodeId) {
		this.lsRegProp.removeSessionProperty(nodeId);
	}

	/**
	 * Registers a session property, replacing any one registered with the
	 * same owner id.
	 *
	 * @param sesProp Information about a Session
	 */
	public void registerSessionProperty(SessionProperty sesProp) {
		// Removing any entry with the same owner id first keeps at most one property per owner for
		// additions made here. Registering twice for the same owner leaves only the second
		// property.
		String ownId = sesProp.getOwnerIdAsString();
		SessionProperty elem = this.lsRegProp.getByOwnerObjectId(ownId);
		if (elem != null) {
			this.lsRegProp.remove(elem);
		}
		this.lsRegProp.add(sesProp);
	}

	/**
	 * Unregisters the session property of the given owner.
	 *
	 * @param ownId Object Id of session owner to be unregistered
	 */
	public void unregisterSessionProperty(String ownId) {
		// An owner id with no registered property is ignored.
		SessionProperty elem = lsRegProp.getByOwnerObjectId(ownId);
		if (elem != null) {
			lsRegProp.remove(elem);
		}
	}

	void pktHn_SessionPropertyRequest(CommPacket request) {
		SessionProperty[] payload = getSessionPropertyArray(request);
		CommPacket response = new CommPacket("Session-Property-Response",
				request.getSourceObjectId());
		response.setPayload(payload);
		response.setResponseNumber(request.getRequestNumber());
		sysMgr.dispatchPacket(response);
	}

	/**
	 * Throws SystemException when no MFS node instance exists. Creating the owner and adding it to
	 * the console happen while holding the node's monitor, so they run as one step with respect to
	 * other code that synchronizes on that node.
	 */
	private SessionOwner newSessionOwner(SessionProperty sesProp) throws SystemException {
		MfsNode mfs = MfsNode.getInstance();
		if (mfs == null)
			throw new SystemException(SystemManager.STR_SYSTEM_IS_NOT_RUNNING);

		SessionOwnerImpl owner;
		synchronized (mfs) {
			if (sesProp == null)
				throw new IllegalArgumentException();
			owner = new SessionOwnerImpl(sesProp);
			ExternalConsole console = mfs.getExternalConsole();
			if (console != null)
				console.addSessionOwner(owner);
		}
		return owner;
	}

	private SessionProperty[] getSessionPropertyArray(CommPacket inPkt) {
		SessionProperty[] sesPropArray = null;

		ConnectionManager conMgr = ConnectionManager.getInstance();
		ObjectId srcId = inPkt.getSourceObjectId();
		MessageConnection msgCon = conMgr.getMessageConnection(srcId);
		String userName = null;
		String password = null;
		if (msgCon != null) {
			userName = msgCon.getUserName();
			password = msgCon.getPassword();
		}

		// Uses the same credential lookup as studio status, but the studio entries are reduced to
		// name and id before use.
		StudioInfo[] array = getAvailableStudioIdArray(userName, password);

		SystemProperty sp = SystemProperty.getCurrentProperty();
		boolean isPortalSvr = sp.isSesPortalServer();
		if (isPortalSvr)
			sesPropArray = svrMgr.getSessionPropertyArray(array);
		else
			sesPropArray = getSessionPropertyArray(array);
		return sesPropArray;
	}

	/**
	 * Each studio becomes a new StudioInfo holding only its name and id, with the third
	 * constructor argument null.
	 */
	private StudioInfo[] getAvailableStudioIdArray(String userName, String password) {
		LdapManager ldapMgr = LdapManager.getInstance();
		StudioInfo[] infoArray = ldapMgr.getStudioInfoArray(userName, password);
		StudioInfo[] array = new StudioInfo[infoArray.length];
		for (int i = 0; i < infoArray.length; i++) {
			array[i] = new StudioInfo(infoArray[i].getStudioName(),
					infoArray[i].getStudioId(), null);
		}
		return array;
	}

	/**
	 * Adds the registered property of each occupied studio and skips free ones, then appends every
	 * open-space property. The result is never null, but it may be empty.
	 */
	private SessionProperty[] getSessionPropertyArray(StudioInfo[] studioArray) {
		SessionProperty[] suitArray = null;
		ArrayList<SessionProperty> lsSuit = new ArrayList<SessionProperty>();
		for (StudioInfo inf : studioArray) {
			String studioId = inf.getStudioId();
			SessionProperty sesProp = lsRegProp.getByStudioID(studioId);
			if (sesProp != null) {
				lsSuit.add(sesProp);
			}
		}
		List<SessionProperty> lsOpenSpece = lsRegProp.getOpenSpacePropertyList();
		lsSuit.addAll(lsOpenSpece);
		int size = lsSuit.size();
		suitArray = new SessionProperty[size];
		lsSuit.toArray(suitArray);
		return suitArray;
	}

	/**
	 * Always answered from the local registry, whatever the portal setting, and a missing payload
	 * counts as no studios.
	 */
	void pktHn_ActiveSessionRequest(CommPacket request) {
		StudioInfo[] array = request.getPayload(StudioInfo[].class);
		if (array == null)
			array = new StudioInfo[0];
		SessionProperty[] sesProps = getSessionPropertyArray(array);

		CommPacket response = new CommPacket("Active-Session-Response",
				request.getSourceObjectId());
		response.setPayload(sesProps);
		sysMgr.dispatchPacket(response);
	}
}
