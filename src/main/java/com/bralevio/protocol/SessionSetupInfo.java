/*
 * Holds the setup values of a session and stores every scalar as a string. Setters take booleans
 * and ints and convert them to text, and getters parse them back, so callers only ever see typed
 * values.
 */
package com.bralevio.protocol;

public class SessionSetupInfo
{
	//=====================
	// Interface Property
	//=====================
	private String portalServerAddress = null;
	private String relayServerAddress = null;
	/**
	 * Null until its setter runs; the boolean getters read null as false.
	 */
	private String isAlwaysRelay = null;
	private String studioId = null;
	private String studioName = null;
	private String sessionName = null;
	/**
	 * Written only through Integer.toString in the setter, so the parse in the getter always
	 * receives a decimal string it produced itself.
	 */
	private String maximumIdleTime = null;
	private String hasSharedVideoMixer = null;
	private PerformerIo sharedVideoMixerIo = null;
	

	//===========================================
	// Interface: Property - Setter and Getter
	//===========================================
	public String getPortalServerAddress()
	{
		return this.portalServerAddress;
	}

	public String getRelayServerAddress()
	{
		return this.relayServerAddress;
	}

	public boolean isAlwaysRelay()
	{
		// Boolean.parseBoolean yields true only for "true" in any letter case, so an unset value
		// reads as false.
		boolean b = Boolean.parseBoolean(this.isAlwaysRelay);
		
		return b;
	}

	public String getStudioId()
	{
		return this.studioId;
	}

	public String getStudioName()
	{
		return this.studioName;
	}

	public String getSessionName()
	{
		return this.sessionName;
	}

	public int getMaximumIdleTime()
	{
		// An unset value reads as 0. Example: setMaximumIdleTime(300) stores "300", and this
		// method then returns 300.
		int i = 0;
		
		if (this.maximumIdleTime != null)
		{
			i = Integer.parseInt(this.maximumIdleTime);
		}
		
		return i;
	}

	public boolean hasSharedVideoMixer()
	{
		boolean b = Boolean.parseBoolean(this.hasSharedVideoMixer);
		
		return b;
	}

	public PerformerIo getSharedVideoMixerIo()
	{
		return this.sharedVideoMixerIo;
	}
	
	public void setPortalServerAddress(String portalServerAddress)
	{
		this.portalServerAddress = portalServerAddress;
	}

	public void setRelayServerAddress(String relayServerAddress)
	{
		this.relayServerAddress = relayServerAddress;
	}

	public void setAlwaysRelay(boolean isAlwaysRelay)
	{
		this.isAlwaysRelay = Boolean.toString(isAlwaysRelay);
	}

	public void setStudioId(String studioId)
	{
		this.studioId = studioId;
	}
	
	public void setStudioName(String studioName)
	{
		this.studioName = studioName;
	}
	
	public void setSessionName(String sessionName)
	{
		this.sessionName = sessionName;
	}
	
	public void setMaximumIdleTime(int maximumIdleTime)
	{
		this.maximumIdleTime = Integer.toString(maximumIdleTime);
	}

	public void setSharedVideoMixer(boolean hasSharedVideoMixer)
	{
		this.hasSharedVideoMixer = Boolean.toString(hasSharedVideoMixer);
	}
	
	public void setSharedVideoMixerIo(PerformerIo sharedVideoMixerIo)
	{
		this.sharedVideoMixerIo = sharedVideoMixerIo;
	}
	

	//================
	// Constructors
	//================
	/** Default Constructor

	    Construct a SessionSetupInfo object using this constructor and
		then initialize its property using its setter methods.
	*/
	public SessionSetupInfo()
	{
	}
}
