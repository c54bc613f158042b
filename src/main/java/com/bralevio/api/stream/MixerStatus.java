package com.bralevio.api.stream;

import com.bralevio.api.util.ParamMap;

/**
 * MixerStatus class presents mixer status.<br>
 *
 */
public class MixerStatus
{
	//
	// "\t<MixerStatus>\t %s\t %s\t %d\t %s\t %.2f\t %s\t %d\t %s"
	// outputIoName\t statVmixId\t statVmixNumInputs\t statVmixInputStats\t statVmixFrameRate
	// \t statAmixId\t statAmixNumInputs\t statAmixInputStats
	private static final String STR_MIXER_STAT_LINE = "\t<MixerStatus>\t %s\t %s\t %d\t %s\t %.2f\t %s\t %d\t %s";

	/** The format of toString value. */
	private static final String STR_TO_STRING
	 = "%s : Video Mixer(%s) : %d inputs(%s), %.2f[fps], Audio Mixer(%s) : %d inputs(%s)"; // <- 8 params.

	// Shared ParamMap for newInstance
	private static ParamMap mapParams = new ParamMap();

	/**
	 * Construct from MFS mixer status line(external form).
	 *
	 * @param objId the identifier of the object
	 * @param statLine the mixer status line string
	 *
	 * @return the mixer status
	 */
	public static synchronized MixerStatus newInstance(String objId, String statLine)
	{
		// Succeed Keys
		// "statVmixId", "statVmixNumInputs", "statVmixInputStats", "statVmixFrameRate"
		// "statAmixId", "statAmixNumInputs", "statAmixInputStats"
		ParamMap map = mapParams;
		// The shared map is cleared first so that keys from a previous line cannot carry over into
		// this one. The class-level lock keeps two callers from parsing into the map at the same
		// time.
		map.clearAllParameters();
		map.applyExternalForm(statLine);

		MixerStatus mixStat = new MixerStatus();

		mixStat.objId         = objId;
		mixStat.vidMixID      = map.getString("statVmixId");
		mixStat.vidNumInputs  = map.getInteger("statVmixNumInputs");
		mixStat.vidInputStats = map.getString("statVmixInputStats");
		mixStat.vidFrameRate  = map.getDouble("statVmixFrameRate");

		mixStat.audMixID      = map.getString("statAmixId");
		mixStat.audNumInputs  = map.getInteger("statAmixNumInputs");
		mixStat.audInputStats = map.getString("statAmixInputStats");

		return mixStat;
	}

	// for Video mixer
	/** The identifier of this mixer-object within MFS session. */
	private String objId = null;

	/** The video mixer id. */
	private String vidMixID = null;

	/** video mixer - number of inputs. */
	private int vidNumInputs = 0;

	/** video mixer - input status. */
	private String vidInputStats = null;

	/** video mixer - frame-rate. */
	private double vidFrameRate = 0.0;

	// for Audio mixer
	/** The audio mixer id. */
	private String audMixID = null;

	/** audio mixer - number of inputs. */
	private int audNumInputs = 0;

	/** audio mixer - input statistics. */
	private String audInputStats = null;

	/** The description. */
	private String desc = null;

	/**
	 * Gets the identifier of the object.
	 *
	 * @return the identifier of the object
	 */
	public String getObjectId()
	{ return this.objId; }

	/**
	 * Gets the video mixer id.
	 *
	 * @return the video mixer id
	 */
	public String getVidMixerID()
	{ return this.vidMixID; }

	/**
	 * Gets the number of video inputs.
	 *
	 * @return the number of video inputs
	 */
	public int getVidNumberOfInputs()
	{ return this.vidNumInputs; }

	/**
	 * Gets the video input status.
	 *
	 * @return the video input status.
	 */
	public String getVidInputStats()
	{ return this.vidInputStats; }

	/**
	 * Gets the video frame rate.
	 *
	 * @return the video frame rate.
	 */
	public double getVidFrameRate()
	{ return this.vidFrameRate; }

	/**
	 * Gets the audio mixer id.
	 *
	 * @return the audio mixer id
	 */
	public String getAudMixerID()
	{ return this.audMixID; }

	/**
	 * Gets the number of audio inputs.
	 *
	 * @return the number of audio inputs
	 */
	public int getAudNumberOfInputs()
	{ return this.audNumInputs; }

	/**
	 * Gets the audio input status.
	 *
	 * @return the audio input status.
	 */
	public String getAudInputStats()
	{ return this.audInputStats; }

	/**
	 * Gets the mixer status line.
	 *
	 * @return the mixer status line
	 */
	public String getMixerStatusLine()
	{
		// The arguments must stay in the same order as STR_MIXER_STAT_LINE: strings for %s, int
		// counts for %d, and the double frame rate for %.2f. A mismatched argument makes
		// String.format throw IllegalFormatConversionException.
		String statLine
			= String.format( STR_MIXER_STAT_LINE,
								 this.objId,
								 this.vidMixID,
								 this.vidNumInputs,
								 this.vidInputStats,
								 this.vidFrameRate,
								 this.audMixID,
								 this.audNumInputs,
								 this.audInputStats
					);

		return statLine;
	}

	/**
	 * Instantiates a new mixer status.<br>
	 * Use only newInstance() method.
	 */
	private MixerStatus()
	{
		//nothing to do
	}

	/**
	 * Returns mixer status descriptive text.
	 *
	 * @return mixer status descriptive text
	 */
	@Override
	public String toString()
	{
		// The text is built once and cached. This is valid because fields are set only in
		// newInstance and never change afterwards.
		if( this.desc != null )
		{
			return this.desc;
		}

		// Eight arguments in the order of STR_TO_STRING. The frame rate is printed with two
		// decimals, for example 29.97.
		this.desc = String.format(STR_TO_STRING,
				this.objId,
				this.vidMixID,
				this.vidNumInputs,
				this.vidInputStats,
				this.vidFrameRate,

				this.audMixID,
				this.audNumInputs,
				this.audInputStats
				);

		return this.desc;
	}
}
