package com.bralevio.api.stream;

import com.bralevio.api.system.ExternalConsole;
import com.bralevio.api.system.MfsNode;
import com.bralevio.api.system.SystemException;
import com.bralevio.api.system.SystemProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class MixerSourceManager.
 *
 */
public class MixerSourceManager
{
	/**
	 * Default Video mixer format
	 *
	 * <pre>
	 * codec: RGB
	 * image size: 1280x720
	 * bit depth: 24 [bits/pixel]
	 * frame rate: 30.0 [fps]
	 * </pre>
	 */
	public static final VideoFormat DEFAULT_VIDEO_MIXER_FORMAT = new VideoFormat(IoFormat.RGB, 0, 1280, 720, 24, 30.0D);

	/**
	 * Default audio mixer format.
	 *
	 * <pre>
	 * codec: PCM
	 * bit length: 16
	 * channel count: 2
	 * sample per second: 48000
	 * sample length: 4 [bytes] = 16/8*2
	 * byte rate: 192 [KB/s] = &lt;sample length&gt; * 48000 = 4*48000 = 192000
	 * bit rate: 1.536 [Mbit/s] = &lt;byte rate&gt; * 8 = 192[KB/s]*8 = 1536[Kbit/s]
	 * data length: 50 [ms]
	</pre>
	 */
	public static final AudioFormat DEFAULT_AUDIO_MIXER_FORMAT
										= new AudioFormat(IoFormat.PCM, 2, 16, 48000, 50.0);

	/** The name of system mixer video output. */
	private static final String SYSTEM_MIXER_IO_NAME = "System Mixer";

	/** The name of system mixer. */
	private static final String SYSTEM_MIXER_NAME =
		Messages.getString("MixerSourceManager.1");

	/** Message used when the system mixer fails to be set up. */
	private static final String STR_FAILED_TO_SET_UP_VMIX =
		Messages.getString("MixerSourceManager.0");

	/** The only one instance in MFS system. */
	private static MixerSourceManager theInstance = null;

	/**
	 * The system mixer source.<br>
	 * This reference is set up from MixerSourceManager.
	 */
	private static MixerSource sysMixSrc = null;


	/**
	 * MixerSource manager can be shared among scene
	 *
	 * @return the sole instance
	 */
	public static synchronized MixerSourceManager getInstance()
	{
		// The instance is created on first use under the class lock, so concurrent first callers
		// all get the same instance.
		if( theInstance == null )
		{
			theInstance = new MixerSourceManager(); // Singleton
		}
		return theInstance;
	}

	/**
	 * Constructs a mixer source object.
	 */
	private MixerSourceManager()
	{
		//nothing to do
	}

	/**
	 * Checks if is system mixer is running.
	 *
	 * @return true if system mixer is running
	 */
	private boolean isSystemMixerRunning()
	{
		boolean isRunning = false;

		List<MixerSource> lsMixSrc = StreamPerformer.getMixerSourceList();
		String tgtIoName = this.getSystemMixerIoName();

		for( MixerSource mixSrc : lsMixSrc )
		{
			String ioName = mixSrc.getIoName();
			// A running system mixer is detected by IO name alone. Any registered mixer source
			// named like the system mixer counts as running.
			if( ioName.equals(tgtIoName) )
			{
				isRunning = true;
				break;
			}
		}

		return isRunning;
	}

    /**
     * Gets the system mixer source.<br>
	 * This method creates/sets the MixerSource representing stream mixer system.
	 *
     * @return the system mixer source
     */
    public MixerSource getSystemMixerSource()
    {
    	// While the mixer runs, the cached source is returned unchanged. Otherwise a new source is
    	// built from the current properties, so format changes only apply before the mixer starts.
    	boolean isRunning = this.isSystemMixerRunning();
    	if( isRunning )
    	{
    		return sysMixSrc;
    	}

        // Set the system mixer source.

		SystemProperty sp = SystemProperty.getCurrentProperty();

        // Get Video mixer format
        VideoFormat vidFmt = sp.getSysVideoMixerFormat();
        // A missing property falls back to the default: RGB, 1280x720, 24 bits per pixel, 30 fps.
        if( vidFmt == null )
        {
        	vidFmt = DEFAULT_VIDEO_MIXER_FORMAT;
        }

        // Get Audio mixer format
        AudioFormat audFmt = sp.getSysAudioMixerFormat();
        if( audFmt == null )
        {
        	audFmt = DEFAULT_AUDIO_MIXER_FORMAT;
        }

        // Generate the SystemMixer source info
        List<StreamFormat> lsOutFmt = new ArrayList<>(2);
        // The list holds exactly one video and one audio format. The lookups in MixerSource find
        // each by type, not by position.
        lsOutFmt.add(vidFmt);
        lsOutFmt.add(audFmt);
        sysMixSrc
        	= new MixerSource(SYSTEM_MIXER_IO_NAME, lsOutFmt, SYSTEM_MIXER_NAME, IoType.RENDERER);
        // regard _outType is RENDERER since any need to be rendered after mixing

        return sysMixSrc;
    }

    /**
     * Gets the system mixer io name.
     *
     * @return the system mixer io name
     */
    public String getSystemMixerIoName()
    {
    	return SYSTEM_MIXER_IO_NAME;
    }

    /**
     * Gets the system mixer name.
     *
     * @return the system mixer name
     */
    public String getSystemMixerName()
    {
    	return SYSTEM_MIXER_NAME;
    }

	/**
	 * Checks if the system mixer is required.<br>
	 * Whether this segIo uses SystemMixer.
	 *
	 * @param segIo the segment Io from which your judgmental required / unrequired come out
	 *
	 * @return true, if is required system mixer
	 */
	public boolean isRequiredSystemMixer(SegmentIo segIo)
	{
		boolean isRequired = false;
		String ioName = this.getSystemMixerIoName();

		List<IoParam> lsOutPrm = segIo.getOutputParamList();
        // Both the output stream and its previewer are checked. Either one naming the system mixer
        // IO makes the mixer required.
        for( IoParam outMap : lsOutPrm )
        {
        	IoType outType = outMap.getIoType();
        	String outName = outMap.getStreamName();
        	if( outType == IoType.MIXER )
        	{
        		// A MIXER output must carry a stream name, because a null name throws
        		// NullPointerException here.
        		if( outName.equals(ioName) )
        		{
        			isRequired = true;
        			break;
        		}
        	}

        	IoType prevType = outMap.getPreviewerIoType();
        	String prevName = outMap.getPreviewerIoName();
        	if( prevType == IoType.MIXER )
        	{
        		if( prevName.equals(ioName) )
        		{
        			isRequired = true;
        			break;
        		}
        	}
        }

        return isRequired;
	}

    /**
     * Setup a Mixer exclusively for the system.<br>
     * When creating it, it also builds A / V Exporter attached to this Mixer as needed.
     *
     * @return the processor and performer of system mixer
     * @throws SystemException fails to set up the mixer
     */
    public StreamPerformer setupSystemMixer()
		throws SystemException
	{
    	StreamPerformer mixStm = null;

    	boolean isRunning = this.isSystemMixerRunning();
    	// When the mixer is already running this returns null, not the running performer. Callers
    	// must treat null as "already set up".
    	if( isRunning )
    	{
    		return mixStm;
    	}

        // new segment IO for System mixer
        SegmentIo sysMixSegIo = this.newSystemMixerSegmentIo();

        try
        {
        	// create/open/start StreamPerformer which is used System mixing
        	mixStm = StreamPerformer.newInstance(sysMixSegIo);

        	MfsNode mfs = MfsNode.getInstance();
        	ExternalConsole console = mfs.getExternalConsole();
        	// The performer is registered with the external console before it is opened and
        	// started.
        	console.addNewStreamPerformer(mixStm);

            //// open my StreamPerformer
            mixStm.open();

            /// start my StreamPerformer
            mixStm.start();
    	}
        catch( StreamException ex )
        {
        	// mixStm is still null if newInstance itself threw. Otherwise the partly set-up
        	// performer is deleted before the error is passed on.
        	if( mixStm != null )
        	{
        		mixStm.delete();
        		mixStm = null;
        	}

            // Callers see only SystemException, with the original StreamException kept as the
            // cause.
            SystemException ccEx = new SystemException(STR_FAILED_TO_SET_UP_VMIX, ex);
            throw ccEx;
        }

        return mixStm;
    }

	/**
	 * Get new SegmentIo for the system mixer.<br>
	 *
	 * @return the segment Io for the system mixer
	 */
	private SegmentIo newSystemMixerSegmentIo()
	{
		SegmentIo segIo = new SegmentIo();

		//
		// SEGMENT IO for SystemMixer
		//

		//// configure as Streaming Mixer
		// - Set video mixer format
		// - Set audio mixer format
		MixerSource mixSrc = this.getSystemMixerSource();
		// The mixer name comes from the source description. The formats come from the two-entry
		// list built in getSystemMixerSource.
		segIo.configureStreamingMixer(mixSrc.toString(), mixSrc.getOutputVideoFormat(), mixSrc.getOutputAudioFormat());
		String ioName = mixSrc.getIoName();

        //// configure stream map(s) for input param of SystemMixer
        //   In System mixer, input I/O name is same as output name
        List<IoParam> lsInPrm = segIo.getInputParamList();
        // Every input stream is named after the mixer's own IO name. This is the name that
        // isSystemMixerRunning and isRequiredSystemMixer look for.
        for( IoParam inPrm : lsInPrm )
        {
            inPrm.setString("streamName", ioName);
        }

        //// configure as Default renderer
        segIo.configureDefaultRenderer();

        //// configure exporter
        SystemProperty sp = SystemProperty.getCurrentProperty();
        // The exporter is added only when the property enables it. Otherwise the mixer output goes
        // only to the default renderer.
        if( sp.isSysMixOutUsed() )
        {
            String outAddr     = sp.getSysMixOutMapalAddress();
            int    vidPort     = sp.getSysMixOutVideoPortNumber();
            int    audPort     = sp.getSysMixOutAudioPortNumber();
            boolean withFmtInf = sp.isSysMixOutWithFormatInfo();
            boolean  withSmpLen = sp.isSysMixOutWithSampleLength();
            segIo.setExporter(outAddr, vidPort, audPort, withFmtInf, withSmpLen);
        }

        return segIo;
	}
}
