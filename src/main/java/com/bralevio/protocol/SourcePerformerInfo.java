/*
 * Carries a source member id, a performer id and that performer's I/O description. No setters
 * exist, so the values come only from the three-argument constructor; the no-argument constructor
 * leaves all three null.
 */
package com.bralevio.protocol;

public class SourcePerformerInfo
{
	//================
	// Static data
	//================
	private static final String STR_TO_STRING_FORMAT = 
		"Source Member ID: %s, Source Stream ID: %s";
	
	//=====================
	// Interface Property
	//=====================
	private String      memberId     = null;
	private String      performerId  = null;
	private PerformerIo performerIo  = null;

	//================
	// Constructors
	//================
	public SourcePerformerInfo()
	{
		
	}
	
	public SourcePerformerInfo(String memId,String pfmrId, PerformerIo pfmrIo)
	{
		this.memberId = memId;
		this.performerId = pfmrId;
		this.performerIo = pfmrIo;
	}
	
	
	//===========================================
	// Interface: java.lang.Object - Operations
	//===========================================
	@Override
	public String toString()
	{
		// The performer I/O is left out of the text, and String.format prints a null id as "null".
		String desc = String.format
		(
			STR_TO_STRING_FORMAT, this.memberId, this.performerId
		);
		
		return desc;
	}
	
	//===========================================
	// Interface: Property - Setter and Getter
	//===========================================
	public String getMemberIdAsString()
	{
		return this.memberId;
	}
	
	public String getPerformerIdAsString()
	{
		return this.performerId;
	}
	
	public PerformerIo getPerformerIo()
	{
		return this.performerIo;
	}
}
