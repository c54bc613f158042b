package com.bralevio.protocol;

/**
 * Holds the values assigned while the session runs: the owner id, the shared video mixer id and
 * its export output. All of them are null until set.
 */
public class SessionRuntimeInfo
{
	//=====================
	// Interface Property
	//=====================
	private String ownerId = null;
	private String sharedVideoMixerId = null;
	private StreamInfo sharedVideoMixerOutput = null;
	

	//===========================================
	// Interface: Property - Setter and Getter
	//===========================================
	public String getOwnerIdAsString()
	{
		return ownerId;
	}

	public String getSharedVideoMixerIdAsString()
	{
		return sharedVideoMixerId;
	}

	/**
	 * The export output is kept in the sharedVideoMixerOutput field.
	 */
	public StreamInfo getExportOutput()
	{
		return sharedVideoMixerOutput;
	}
	
	public void setOwnerIdAsString(String ownerId)
	{
		this.ownerId = ownerId;
		return;
	}
	
	public void setSharedVideoMixerIdAsString(String sharedVideoMixerId)
	{
		this.sharedVideoMixerId = sharedVideoMixerId;
		return;
	}
	
	public void setExportOutput(StreamInfo exportOutput)
	{
		this.sharedVideoMixerOutput = exportOutput;
		return;
	}
	

	//================
	// Constructors
	//================
	/** Default Constructor

	    Construct a SessionRuntimeInfo object using this constructor and
		then initialize its property using its setter methods.
	*/
	public SessionRuntimeInfo()
	{
	}
}
