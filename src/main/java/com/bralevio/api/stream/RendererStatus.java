package com.bralevio.api.stream;

import com.bralevio.api.util.ParamMap;

/**
 * RendererStatus class presents MFS renderer status.<p>
 *
 */
public class RendererStatus
{
	//
	// "\t<RendererStatus>\t %s\t %.2f\t %d\t %d\t %d"
	//  \t[0]VideoFrameRate\t[1]DroppedFrames\t[2]AudioBufferFullness\t[3]AudioBufferDuration
	private static final String STR_REND_STAT_LINE = "\t<RendererStatus>\t %s\t %.2f\t %d\t %d\t %d";

	/** Format for toString method. */
	private static final String STR_TO_STRING
			= "%s : Video : %.2f[fps], %d dropped, Audio : %d[%%], %d[msec]"; // <- 5 params.

	// Shared ParamMap for newInstance
	private static ParamMap mapParams = new ParamMap();

	/**
	 * Construct a renderer status from MFS status line(external form).
	 *
	 * @param objId the identifier of the object
	 * @param statLine the status line
	 *
	 * @return the renderer status
	 */
	public static synchronized RendererStatus newInstance(String objId, String statLine)
	{
		// Succeed Keys
		// "statVidFrameRate", "statVidDropped", "statAudFullness", "statAudDuration"
		ParamMap map = mapParams;
		// The shared map is cleared first so that keys from an earlier line cannot carry over. The
		// class-level lock keeps concurrent callers from sharing it mid-parse.
		map.clearAllParameters();
		map.applyExternalForm(statLine);

		RendererStatus renStat = new RendererStatus();

		renStat.objId        = objId;
		renStat.vidFrameRate = map.getDouble("statVidFrameRate");
		renStat.vidDropped   = map.getInteger("statVidDropped");
		renStat.audFullness  = map.getInteger("statAudFullness");
		renStat.audDuration  = map.getInteger("statAudDuration");

		// Milliseconds of audio still to render, as fullness percent of duration. For example, 50
		// % of 200 ms gives 100.0 ms. The product is computed in int before the division by 100.0.
		renStat.audRenderingData = renStat.audFullness * renStat.audDuration / 100.0;

		return renStat;
	}

	/** The identifier of this renderer-object within MFS session. */
	private String objId = null;

	/** The frame rate for video stream. */
	private double vidFrameRate = 0.0;

	/** The number of dropped frames(for video). */
	private int vidDropped = 0;

	/** The audio buffer fullness[%](read pointer basis). */
	private int audFullness = 0;

	/** The audio buffer duration[msec](max - read pointer). */
	private int audDuration = 0;

	/** The audio rendering data[msec]. */
	private double audRenderingData = 0.0;

	/** The description of this RendererStatus. */
	private String desc = null;

	/**
	 * Gets the identifier of the object.
	 *
	 * @return the identifier of the object
	 */
	public String getObjectId()
	{
		return this.objId;
	}

	/**
	 * Gets the video frame rate,which can become slower than expected by CPU shortage.
	 *
	 * @return the video frame rate.
	 */
	public double getVidFrameRate()
	{
		return this.vidFrameRate;
	}

	/**
	 * Gets the number of dropped frames.<br>
	 *
	 * @return the number of dropped frames.
	 */
	public int getVidDroppedFrames()
	{
		return this.vidDropped;
	}

	/**
	 * Gets the buffer fullness([%] of the upper limit).<BR>
	 * This value is based on read-pointer.
	 *
	 * @return the buffer fullness
	 */
	public int getAudBufferFullness()
	{
		return this.audFullness;
	}

	/**
	 * Gets the buffer duration[msec].
	 *
	 * @return the buffer duration[msec].
	 */
	public int getAudBufferDuration()
	{
		return this.audDuration;
	}

	/**
	 * Gets the audio rendering data[msec].<br>
	 *
	 * @return the audio rendering data[msec]
	 */
	public double getAudRenderingData()
	{
		return this.audRenderingData;
	}

	/**
	 * Gets the renderer status line.<br>
	 *
	 * @return the status line(performer might be same ObjectId/IdOnComposite)
	 */
	public String getRendererStatusLine()
	{
		// audRenderingData is not part of the line because it can be recomputed from fullness and
		// duration.
		String statLine =
			String.format(STR_REND_STAT_LINE,
						  this.objId,
						  this.vidFrameRate,
						  this.vidDropped,
						  this.audFullness,
						  this.audDuration
				);

		return statLine;
	}

	/**
	 * Instantiates a new renderer status.<br>
	 * Only use newInstance().
	 */
	private RendererStatus()
	{
		//nothing to do
	}

	/**
	 * Returns renderer status descriptive text.
	 *
	 * @return renderer status descriptive text
	 */
	@Override
	public String toString()
	{
		// The text is built once and cached. Fields are set only in newInstance, so the cache
		// cannot go stale.
		if( this.desc != null )
		{
			return this.desc;
		}

		// In the format, "%%" prints a literal percent sign after the fullness value.
		this.desc =
			String.format(STR_TO_STRING,	// 5 params
					this.objId,
					this.vidFrameRate,
					this.vidDropped,
					this.audFullness,
					this.audDuration
			);

		return this.desc;
	}
}
