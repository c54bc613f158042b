/*
 * Holds a session's configuration and its runtime data by wrapping one SessionSetupInfo and one
 * SessionRuntimeInfo. Most getters and setters simply forward to whichever of the two owns the
 * value. On top of that it fills in missing portal and relay server addresses, and it turns those
 * addresses into display names using the relay server list from the current SystemProperty. It
 * also resolves the node id of the session's manager object. The adjust methods log the whole
 * property before and after the change, so the two dumps can be compared in the debug log.
 */
package com.bralevio.protocol;

import com.bralevio.api.session.RelayServerInfo;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.system.SystemException;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.LocalId;
import com.bralevio.api.util.Log;
import com.bralevio.core.message.ConnectionManager;
import com.bralevio.core.message.MessageConnection;

import java.util.UUID;

public class SessionProperty
{
	//================
	// Static data
	//================
	private static final String STR_DEFAULT_SESSION_NAME =
		Messages.getString("SessionProperty.0");
	/**
	 * Appended to a server name when that server is relay-capable but the session is not set to
	 * always relay; see getServerNameByAddress.
	 */
	private static final String STR_RELAY_SERVER_WO_RELAY = 
		Messages.getString("SessionProperty.1");
	/**
	 * Format with two placeholders, filled by toString with the session name first and then the
	 * studio name.
	 */
	private static final String FSTR_SESSION_AND_STUDIO = 
		Messages.getString("SessionProperty.2");
	
	/**
	 * Headers for the two debug dumps written around an address adjustment; the placeholder takes
	 * Log.LINE_HEADER.
	 */
	private static final String
		DBG_SES_PROP_ORIGINAL = "%s SessionProperty (original)";
	private static final String
		DBG_SES_PROP_ADJUSTED = "%s SessionProperty (adjusted)";
	
	//===============================
	// Interface: Static Operations
	//===============================
	public static String getDefaultSessionName()
	{
		// Fixed for the life of the class, because the message lookup runs once during class
		// initialization.
		return STR_DEFAULT_SESSION_NAME;
	}

	//===============
	// Data Members
	//===============
	private SessionSetupInfo    sessionSetupInfo    = null;
	/**
	 * The constructor creates both parts empty, so the forwarding methods can call them right
	 * away. Replacing either part through its setter swaps the object that every later forwarding
	 * call reaches.
	 */
	private SessionRuntimeInfo  sessionRuntimeInfo  = null;
	

	//================
	// Constructors
	//================
	public SessionProperty()
	{
		this.sessionSetupInfo = new SessionSetupInfo();
		this.sessionRuntimeInfo = new SessionRuntimeInfo();
	}


	//========================
	// Interface: Operations
	//========================
	public void adjustRelayServerAddress(String svrAddr)
	{
		Log.debug(Log.LINE_SEPARATOR);
		Log.debug(DBG_SES_PROP_ORIGINAL, Log.LINE_HEADER);
		this.dbgPrintProperty();
		
		// Only fills the relay address when none is set; if an address is already present, the
		// call changes nothing but the log output.
		this.adjustRlySvrAddr(svrAddr);
		
		Log.debug(Log.LINE_SEPARATOR);
		Log.debug(DBG_SES_PROP_ADJUSTED, Log.LINE_HEADER);
		this.dbgPrintProperty();
	}
	
	/**
	 * Works like adjustRelayServerAddress but also fills a missing portal address with the same
	 * value. Each address is checked on its own, so a session with only a portal address set gets
	 * just its relay address filled.
	 */
	public void adjustPortalAndRelayServerAddresses(String svrAddr)
	{
		Log.debug(Log.LINE_SEPARATOR);
		Log.debug(DBG_SES_PROP_ORIGINAL, Log.LINE_HEADER);
		this.dbgPrintProperty();
		
		this.adjustPortalSvrAddr(svrAddr);
		this.adjustRlySvrAddr(svrAddr);
		
		Log.debug(Log.LINE_SEPARATOR);
		Log.debug(DBG_SES_PROP_ADJUSTED, Log.LINE_HEADER);
		this.dbgPrintProperty();
	}
	
	public String getPortalServerName()
	{
		String svrName = null;
		
		String portalAddr = this.sessionSetupInfo.getPortalServerAddress();
		
		// Without a portal address the result is null; otherwise the address is looked up in the
		// system relay list, falling back to the address itself.
		if (portalAddr != null)
		{
			boolean isRlyEnabled = this.sessionSetupInfo.isAlwaysRelay();
			svrName = this.getServerNameByAddress(portalAddr, isRlyEnabled);
		}
		
		return svrName;
	}
	
	public String getRelayServerName()
	{
		String svrName = null;
		
		String relayAddr = this.sessionSetupInfo.getRelayServerAddress();
		
		// Same lookup as getPortalServerName, applied to the relay address.
		if (relayAddr != null)
		{
			boolean isRlyEnabled = this.sessionSetupInfo.isAlwaysRelay();
			svrName = this.getServerNameByAddress(relayAddr, isRlyEnabled);
		}
		
		return svrName;
	}
	
	public ObjectId getSystemManagerId()
		throws SystemException
	{
		UUID svrNodeId = null;
		
		String relayAddr = this.sessionSetupInfo.getRelayServerAddress();
		
		// A relay address that is one of this host's own IP addresses means the manager runs
		// locally, so the local node id is used and no connection is prepared.
		if (LocalId.isLocalIpAddress(relayAddr) == true)
		{
			svrNodeId = LocalId.getNodeId();
		}
		else
		{
			// Otherwise the node id is taken from a message connection to the relay address,
			// obtained through the shared ConnectionManager.
			ConnectionManager conMgr = ConnectionManager.getInstance();
			MessageConnection msgCon = conMgr.prepareMessageConnection(null, relayAddr);
			svrNodeId = msgCon.getNodeId();
		}
		
		// The manager object is always named "Manager"; only its node id differs between sessions.
		ObjectId mgrId = new ObjectId("Manager", svrNodeId);
		
		return mgrId;
	}

	//=============================
	// Interface: Property Getter
	//=============================
	public SessionSetupInfo getSessionSetupInfo()
	{
		// Returns the live object, so changes made through it show up in every getter here.
		return this.sessionSetupInfo;
	}

	public String getPortalServerAddress()
	{
		return this.sessionSetupInfo.getPortalServerAddress();
	}

	public String getRelayServerAddress()
	{
		return this.sessionSetupInfo.getRelayServerAddress();
	}

	public boolean isAlwaysRelay()
	{
		return this.sessionSetupInfo.isAlwaysRelay();
	}

	public String getStudioId()
	{
		return this.sessionSetupInfo.getStudioId();
	}

	public String getStudioName()
	{
		return this.sessionSetupInfo.getStudioName();
	}

	public String getSessionName()
	{
		return this.sessionSetupInfo.getSessionName();
	}

	public int getMaximumIdleTime()
	{
		return this.sessionSetupInfo.getMaximumIdleTime();
	}

	public boolean hasSharedVideoMixer()
	{
		return this.sessionSetupInfo.hasSharedVideoMixer();
	}

	public PerformerIo getSharedVideoMixerIo()
	{
		return this.sessionSetupInfo.getSharedVideoMixerIo();
	}

	public SessionRuntimeInfo getSessionRuntimeInfo()
	{
		return this.sessionRuntimeInfo;
	}

	public String getOwnerIdAsString()
	{
		return this.sessionRuntimeInfo.getOwnerIdAsString();
	}

	public String getSharedVideoMixerIdAsString()
	{
		return this.sessionRuntimeInfo.getSharedVideoMixerIdAsString();
	}

	public StreamInfo getExportOutput()
	{
		return this.sessionRuntimeInfo.getExportOutput();
	}

	//=============================
	// Interface: Property Setter
	//=============================
	public void setSessionSetupInfo(SessionSetupInfo ssi)
	{
		// Replaces the whole setup object; the delegating setters below write into whichever
		// object is current at the time of the call.
		this.sessionSetupInfo = ssi;
	}

	public void setPortalServerAddress(String portalServerAddress)
	{
		this.sessionSetupInfo.setPortalServerAddress(portalServerAddress);
	}

	public void setRelayServerAddress(String relayServerAddress)
	{
		this.sessionSetupInfo.setRelayServerAddress(relayServerAddress);
	}

	public void setAlwaysRelay(boolean isAlwaysRelay)
	{
		this.sessionSetupInfo.setAlwaysRelay(isAlwaysRelay);
	}

	public void setStudioID(String studioId)
	{
		this.sessionSetupInfo.setStudioId(studioId);
	}
	
	public void setStudioName(String studioName)
	{
		this.sessionSetupInfo.setStudioName(studioName);
	}

	public void setSessionName(String sessionName)
	{
		this.sessionSetupInfo.setSessionName(sessionName);
	}

	public void setMaximumIdleTime(int time)
	{
		this.sessionSetupInfo.setMaximumIdleTime(time);
	}

	public void setSharedVideoMixer(boolean hasSharedVideoMixer)
	{
		this.sessionSetupInfo.setSharedVideoMixer(hasSharedVideoMixer);
	}

	public void setSharedVideoMixerIo(PerformerIo sharedVideoMixerIo)
	{
		this.sessionSetupInfo.setSharedVideoMixerIo(sharedVideoMixerIo);
	}

	public void setSessionRuntimeInfo(SessionRuntimeInfo sri)
	{
		// Replaces the whole runtime object, just as setSessionSetupInfo does for the setup part.
		this.sessionRuntimeInfo = sri;
	}

	public void setOwnerIdAsString(String id)
	{
		this.sessionRuntimeInfo.setOwnerIdAsString(id);
	}
	
	public void setSharedVideoMixerIdAsString(String id)
	{
		this.sessionRuntimeInfo.setSharedVideoMixerIdAsString(id);
	}

	public void setExportOutput(StreamInfo exportOutput)
	{
		this.sessionRuntimeInfo.setExportOutput(exportOutput);
	}

	//===========================================
	// Interface: java.lang.Object - Operations
	//===========================================
	@Override
	public String toString()
	{
		String extString = null;
		
		String sessionName = this.sessionSetupInfo.getSessionName();
		String studioName  = this.sessionSetupInfo.getStudioName();
		
		// Example: session "Rehearsal" with studio "A" uses the two-part format, and a session
		// with no studio yields just "Rehearsal". Without a session name the default Object text
		// is returned, even if a studio name exists.
		if (sessionName != null)
		{
			if (studioName != null)
			{
				extString = String.format
					(FSTR_SESSION_AND_STUDIO, sessionName, studioName);
			}
			else
			{
				extString = sessionName;
			}
		}
		else
		{
			extString = super.toString();
		}
		
		return extString;
	}
	

	//=================
	// Implementation
	//=================
	private void dbgPrintProperty()
	{
		// Reads every setup and runtime value and writes one aligned line per value, grouped by
		// blank header lines; the PerformerIo and StreamInfo values are printed through their own
		// toString.
		String portalAddr = this.sessionSetupInfo.getPortalServerAddress();
		String relayAddr  = this.sessionSetupInfo.getRelayServerAddress();
		String isRelay    = String.valueOf(this.sessionSetupInfo.isAlwaysRelay());
		
		String studioId   = this.sessionSetupInfo.getStudioId();
		String studioName = this.sessionSetupInfo.getStudioName();
		String sessionName = this.sessionSetupInfo.getSessionName();
		String maxIdleTime = String.valueOf(this.sessionSetupInfo.getMaximumIdleTime());
		
		String hasSvm = String.valueOf(this.sessionSetupInfo.hasSharedVideoMixer());
		PerformerIo svmIo = this.sessionSetupInfo.getSharedVideoMixerIo();
		
		String ownerId = this.sessionRuntimeInfo.getOwnerIdAsString();
		String svmId = this.sessionRuntimeInfo.getSharedVideoMixerIdAsString();
		StreamInfo expOut = this.sessionRuntimeInfo.getExportOutput();
		
		Log.debug(Log.LINE_SEPARATOR);
		Log.debug("%s portalServerAddress = %s", Log.LINE_HEADER, portalAddr);
		Log.debug("%s  relayServerAddress = %s", Log.LINE_HEADER, relayAddr);
		Log.debug("%S       isAlwaysRelay = %s", Log.LINE_HEADER, isRelay);
		Log.debug(Log.LINE_HEADER);
		Log.debug("%s            studioId = %s", Log.LINE_HEADER, studioId);
		Log.debug("%s          studioName = %s", Log.LINE_HEADER, studioName);
		Log.debug("%s         sessionName = %s", Log.LINE_HEADER, sessionName);
		Log.debug("%s     maximumIdleTime = %s", Log.LINE_HEADER, maxIdleTime);
		Log.debug(Log.LINE_HEADER);
		Log.debug("%s hasSharedVideoMixer = %s", Log.LINE_HEADER, hasSvm);
		Log.debug("%s  sharedVideoMixerIo = %s", Log.LINE_HEADER, svmIo);
		Log.debug(Log.LINE_HEADER);
		Log.debug("%s             ownerId = %s", Log.LINE_HEADER, ownerId);
		Log.debug("%s  sharedVideoMixerId = %s", Log.LINE_HEADER, svmId);
		Log.debug("%s        exportOutput = %s", Log.LINE_HEADER, expOut);
		Log.debug(Log.LINE_SEPARATOR);
	}
	
	private void adjustRlySvrAddr(String svrAddr)
	{
		// Only an unset relay address is filled. When the session has a shared video mixer, the
		// export output stream is pointed at the same node by setting its sourceNodeAddress
		// parameter to the new address. This relies on the export output having been set whenever
		// hasSharedVideoMixer is true.
		String curAddr = this.getRelayServerAddress();
		
		if (curAddr == null)
		{
			this.setRelayServerAddress(svrAddr);
			
			if (this.hasSharedVideoMixer() == true)
			{
				StreamInfo expOut = this.getExportOutput();
				
				expOut.setStreamParameter
					("sourceNodeAddress", svrAddr);
			}
		}
	}
	
	private void adjustPortalSvrAddr(String svrAddr)
	{
		String curAddr = this.getPortalServerAddress();
		
		// An existing portal address is left untouched; only null counts as unset.
		if (curAddr == null)
		{
			this.setPortalServerAddress(svrAddr);
		}
	}
	

	//=====================
	// Private Operations
	//=====================
	private String getServerNameByAddress(String svrAddr, boolean isRlyEnabled)
	{
		// The address itself is the fallback name when the system has no relay list or when no
		// entry matches.
		String svrName = svrAddr;
		
		SystemProperty sp = SystemProperty.getCurrentProperty();
		
		RelayServerInfo[] array = sp.getRelayServerInfoArray();
		
		if (array == null)
		{
			return svrName;
		}
		
		// Matching is exact string equality on the node address, and the first match wins.
		// Example: take an entry with that address whose relay flag is on. For a session with
		// isAlwaysRelay false, the result is the entry's node name plus STR_RELAY_SERVER_WO_RELAY;
		// with isAlwaysRelay true it is the plain node name.
		for (RelayServerInfo inf : array)
		{
			String addr = inf.getNodeAddress();
			boolean isRlyTerm = inf.isRelayEnabled();
			
			if (svrAddr.equals(addr) == true)
			{
				svrName = inf.getNodeName();
				
				if ((isRlyTerm == true) && (isRlyEnabled == false))
				{
					svrName += STR_RELAY_SERVER_WO_RELAY;
				}
				
				// No more search
				break;
			}
		}
		
		return svrName;
	}
}
