package com.bralevio.api.stream;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.ParamMap;
import com.bralevio.core.system.jni.JniNativeModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * This class defines basic information of audio format.
 * It can generate descriptive string for application.
 */
public class AudioFormat extends StreamFormat {

    /** The Constant for PCM 2-Channels, 16-bit 48kHz */
    public static final AudioFormat PCM_2ch_16bit_48000Hz = new AudioFormat(IoFormat.PCM, 2, 16, 48000, 0.0);

    /** The Constant for PCM 2-Channels, 16-bit 44.1kHz */
    public static final AudioFormat PCM_2ch_16bit_44100Hz = new AudioFormat(IoFormat.PCM, 2, 16, 44100, 0.0);

    /** The Constant for PCM 2-Channels, 16-bit 32kHz */
    public static final AudioFormat PCM_2ch_16bit_32000Hz = new AudioFormat(IoFormat.PCM, 2, 16, 32000, 0.0);

    /** The Constant for PCM 2-Channels, 16-bit 22.05kHz */
    public static final AudioFormat PCM_2ch_16bit_22050Hz = new AudioFormat(IoFormat.PCM, 2, 16, 22050, 0.0);
    
    /** The Constant for PCM 2-Channels, 16-bit 11.025kHz */
    public static final AudioFormat PCM_2ch_16bit_11025Hz = new AudioFormat(IoFormat.PCM, 2, 16, 11025, 0.0);
    
    /** The Constant for PCM 2-Channels, 16-bit 8kHz */
    public static final AudioFormat PCM_2ch_16bit_8000Hz = new AudioFormat(IoFormat.PCM, 2, 16, 8000, 0.0);

	/** The Constant for PCM 1-Channel, 16-bit 48kHz */
	public static final AudioFormat PCM_1ch_16bit_48000Hz = new AudioFormat(IoFormat.PCM, 1, 16, 48000, 0.0);

	/** The Constant for PCM 1-Channel, 16-bit 44.1kHz */
	public static final AudioFormat PCM_1ch_16bit_44100Hz = new AudioFormat(IoFormat.PCM, 1, 16, 44100, 0.0);
	
	/** The Constant for PCM 1-Channel, 16-bit 32kHz */
	public static final AudioFormat PCM_1ch_16bit_32000Hz = new AudioFormat(IoFormat.PCM, 1, 16, 32000, 0.0);

	/** The Constant for PCM 1-Channel, 16-bit 22.05kHz */
	public static final AudioFormat PCM_1ch_16bit_22050Hz = new AudioFormat(IoFormat.PCM, 1, 16, 22050, 0.0);

	/** The Constant for PCM 1-Channel, 16-bit 11.025kHz */
	public static final AudioFormat PCM_1ch_16bit_11025Hz = new AudioFormat(IoFormat.PCM, 1, 16, 11025, 0.0);

	/** The Constant for PCM 1-Channel, 16-bit 8kHz */
	public static final AudioFormat PCM_1ch_16bit_8000Hz = new AudioFormat(IoFormat.PCM, 1, 16, 8000, 0.0);
    
	/** The preferred maximum sampling frequency. */
    private static final int PREF_FREQUENCY = 44100;

    /** The preferred maximum number of channels. */
    private static final int PREF_CHANNEL = 1;
    
    /** The supported PCM formats */
    private static final AudioFormat[] SUPPORTED_FORMATS = new AudioFormat[] {
    	AudioFormat.PCM_2ch_16bit_48000Hz,
    	AudioFormat.PCM_2ch_16bit_44100Hz,
    	AudioFormat.PCM_2ch_16bit_32000Hz,
    	AudioFormat.PCM_2ch_16bit_22050Hz,
    	AudioFormat.PCM_2ch_16bit_11025Hz,
    	AudioFormat.PCM_2ch_16bit_8000Hz,
    	AudioFormat.PCM_1ch_16bit_48000Hz,
    	AudioFormat.PCM_1ch_16bit_44100Hz,
    	AudioFormat.PCM_1ch_16bit_32000Hz,
    	AudioFormat.PCM_1ch_16bit_22050Hz,
    	AudioFormat.PCM_1ch_16bit_11025Hz,
    	AudioFormat.PCM_1ch_16bit_8000Hz,
    };

    
    /** The format for the channel part of the description. */
    private static final String STR_TO_STRING_CHANNEL = ", %dch."; //$NON-NLS-1$

    /** The format for the quantization part of the description. */
    private static final String STR_TO_STRING_QUANTIZATION = ", %dbit"; //$NON-NLS-1$

    /** The format for the frequency part of the description. */
    private static final String STR_TO_STRING_FREQUENCY = ", %skHz"; //$NON-NLS-1$

    /** The format for the bit rate part of the description. */
    private static final String STR_TO_STRING_BIT_RATE = ", %s"; //$NON-NLS-1$

    /** The comparator to rank stream formats */
        private static Comparator<StreamFormat> comparator = new Comparator<StreamFormat>() {
            @Override
            public int compare(StreamFormat o1, StreamFormat o2) {
                // Ascending by I/O format name, then descending by channels, quantization,
                // frequency and bit rate. Example: 2ch 48000 Hz sorts before 2ch 44100 Hz, which
                // sorts before any 1ch PCM format.
                if(o1 instanceof AudioFormat && o2 instanceof AudioFormat) {
                    AudioFormat fmt1 = (AudioFormat)o1;
                    AudioFormat fmt2 = (AudioFormat)o2;
                    String strIOFmt1 = fmt1.getIoFormat().toString();
                    String strIOFmt2 = fmt2.getIoFormat().toString();
                    if(strIOFmt1.compareTo(strIOFmt2) > 0) {
                        return 1;
                    }
                    if(strIOFmt1.compareTo(strIOFmt2) < 0) {
                        return -1;
                    }
                    if(fmt1.getNumChannels() < fmt2.getNumChannels()) {
                        return 1;
                    }
                    if(fmt1.getNumChannels() > fmt2.getNumChannels()) {
                        return -1;
                    }
                    if(fmt1.getQuantizeBit() < fmt2.getQuantizeBit()) {
                        return 1;
                    }
                    if(fmt1.getQuantizeBit() > fmt2.getQuantizeBit()) {
                        return -1;
                    }
                    if(fmt1.getSamplingFrequency() < fmt2.getSamplingFrequency()) {
                        return 1;
                    }
                    if(fmt1.getSamplingFrequency() > fmt2.getSamplingFrequency()) {
                        return -1;
                    }
                    if(fmt1.getBitRate() < fmt2.getBitRate()) {
                        return 1;
                    }
                    if(fmt1.getBitRate() > fmt2.getBitRate()) {
                        return -1;
                    }
                    return 0;
                }
                if(o1 instanceof AudioFormat) {
                    return -1;
                }
                if(o2 instanceof AudioFormat) {
                    return 1;
                }
                return 0;
            }
        };
    public static AudioFormat getFileFormat(String fileName) {
        AudioFormat audFmt = null;
        JniNativeModule jniMfs = JniNativeModule.getInstance();
        List<String> lsStrOutFmt = jniMfs.getInternalComponentFormatList(JniNativeModule.ICC_MEDIA_FILE,null,fileName);
        if( lsStrOutFmt != null && lsStrOutFmt.size() >= 1) {
            ParamMap map = new ParamMap();
            for(String strOutFmt : lsStrOutFmt) {
                map.applyExternalForm(strOutFmt);
                IoFormat outFmt = IoFormat.valueOf(map.getString("streamIoFormat"));
                if(StreamFormat.isAudioFormat(outFmt)) {
                    audFmt = (AudioFormat)StreamFormat.newStreamFormat(map);
                    break;
                }
            }        
        }
        return audFmt;
    }
    
    /**
     * Sorts the given array in place and returns that same array.
     */
    public static StreamFormat[] sortFormatArray(StreamFormat[] audFmts) {
        Arrays.sort(audFmts,comparator);
        return audFmts;
    }
    
	/**
	 * Builds the choices in order: one encoder-only format per external encoder name, then the
	 * input if it is PCM or its adjusted PCM form if it has no encoder name, then every table
	 * format not equal to that one. The table always adds at least eleven entries. inAudFmt must
	 * not be null.
	 */
	public static List<StreamFormat> getTranscodableAudio(AudioFormat inAudFmt) {
		List<StreamFormat> lsOutAudFmt = new ArrayList<StreamFormat>();
		// Check audio codecs
		SystemProperty sysProp = SystemProperty.getCurrentProperty();
		String[] encNames = sysProp.getExtAudioEncoderNames();
		if(encNames!= null) {
	        for(String encName:encNames) {
				AudioFormat audFmt = new AudioFormat(encName,inAudFmt);
				lsOutAudFmt.add(audFmt);
	        }
		}
        IoFormat inFmt = inAudFmt.getIoFormat();
        if(inFmt == IoFormat.PCM) {
            lsOutAudFmt.add(inAudFmt);
        } else {
        	String encName = inAudFmt.getEncoderName();
        	if(encName == null || encName.length() == 0) {
    			// Reassigning the input makes the table pass below skip the adjusted PCM format
    			// instead of the original, so an adjusted result equal to a table entry is listed
    			// once. A non-PCM input that has an encoder name gets no adjusted entry.
    			inAudFmt = getAdjustedPCMFormat(inAudFmt);
    	        lsOutAudFmt.add(inAudFmt);        		
        	}
		}
		
		// Check PCMs
		addAdditionalPCMFormats(lsOutAudFmt,inAudFmt);
		return lsOutAudFmt;
	}
	
	/**
	 * Returns the first audio format with at most 44100 Hz and one channel, else the list's first
	 * element, which may not be audio. Encoder-only formats have zero frequency and channels, so
	 * they qualify, and in a list from getTranscodableAudio the first encoder entry wins. An empty
	 * list throws IndexOutOfBoundsException.
	 */
	static StreamFormat getPreferredAudioFormat(List<StreamFormat> lsStmFmt) {
        StreamFormat prefFmt = lsStmFmt.get(0);
        for(StreamFormat stmFmt : lsStmFmt) {
            if(!(stmFmt instanceof AudioFormat)) {
                continue;
            }
            AudioFormat audFmt = (AudioFormat)stmFmt;
            if(audFmt.getSamplingFrequency() <= PREF_FREQUENCY && audFmt.getNumChannels()<= PREF_CHANNEL) {
                prefFmt = audFmt; 
                break;
            }
        }
        return prefFmt;
    }

    /**
     * The Encoder to encode this audio format
     */
    protected String encName = "";
    
    /**
     * The number of channels.
     */
    protected int numChannels = 0;

    /**
     * The Quantization bit count.
     */
    protected int quantizeBit = 0;

    /**
     * The sampling frequency.
     */
    protected int frequency = 0;
    
    /**
     * The Capture rate.
     */
    protected double captureRate = 0;

    /**
     * Instantiates a new audio format.
     */
    public AudioFormat() {
        super();
    }
    
    /**
     * Instantiates a new audio format.
     *
     * @param encName the Encoder name
     * @param audFmt the audio format to take the capture rate from
     */
    public AudioFormat(String encName,AudioFormat audFmt) {
        // Encoder-only format: AUD I/O format, zero bit rate, channels, quantization and
        // frequency. Only the capture rate comes from audFmt.
        super(IoFormat.AUD, 0);
        this.encName = encName;
        this.numChannels = 0;
        this.quantizeBit = 0;
        this.frequency = 0;
        this.captureRate = audFmt.getCaptureRate();
    }
    
    /**
     * Instantiates a new audio format.
     *
     * @param ioFmt the Stream I/O format.
     * @param channel the number of channels.
     * @param quantization the bit count to quantize audio signal.
     * @param frequency the sampling frequency.
     * @param captureRate the Average Capture rate.
     */
    public AudioFormat(IoFormat ioFmt, int channel, int quantization, int frequency, double captureRate) {
        // The bit rate is the int product channels × bits × frequency, e.g. 2 × 16 × 48000 =
        // 1,536,000.
        super(ioFmt, channel * quantization * frequency);
        this.numChannels = channel;
        this.quantizeBit = quantization;
        this.frequency = frequency;
        this.captureRate = captureRate;
    }

    /**
     * Gets the Encoder Name.
     *
     * @return the Encoder Name.
     */
    public String getEncoderName() {
        return this.encName;
    }
    
    /**
     * Gets the number of channels.
     *
     * @return the number of channels.
     */
    public int getNumChannels() {
        return this.numChannels;
    }

    /**
     * Gets the Quantization bit count of sampling.
     *
     * @return the Quantization bit count of sampling.
     */
    public int getQuantizeBit() {
        return this.quantizeBit;
    }

    /**
     * Gets sampling frequency [Hz].
     *
     * @return the sampling frequency
     */
    public int getSamplingFrequency() {
        return this.frequency;
    }
    
    /**
     * Gets the average capture rate.
     *
     * @return the average capture rate.
     */
    public double getCaptureRate() {
        return this.captureRate;
    }

    /**
     * Sets the encoding type of this audio format.
     *
     * @param encName the Encoder name
     */
    public void setEncoderName(String encName) {
        this.encName = encName;
    }

    /**
     * Sets the number of channels.
     *
     * @param numChannels the number of channels.
     */
    public void setNumChannels(int numChannels) {
        // Setters change only their own field; the bit rate fixed at construction and any
        // description already set stay as they were.
        this.numChannels = numChannels;
    }

    /**
     * Sets the quantization bit count.
     *
     * @param quantizeBit the quantization bit count.
     */
    public void setQuantizeBit(int quantizeBit) {
        this.quantizeBit = quantizeBit;
    }

    /**
     * Sets sampling frequency.
     *
     * @param frequency the sampling frequency.
     */
    public void setSamplingFrequency(int frequency) {
        this.frequency = frequency;
    }
    
    /**
     * Sets the average capture rate.
     *
     * @param captureRate the new average capture rate.
     */
    public void setCaptureRate(double captureRate) {
        this.captureRate = captureRate;
    }

    @Override
    public boolean isMatched(StreamFormat stmFmt) {
        boolean isMatched = false;
        if(!(stmFmt instanceof AudioFormat)) {
            return isMatched;
        }
        AudioFormat tgtAudFmt = (AudioFormat)stmFmt;
        String tgtEncName = tgtAudFmt.getEncoderName();
        // When the target names an encoder, only that name must match and channels or frequency
        // are ignored; otherwise full equality applies.
        if(tgtEncName!= null && tgtEncName.length()>0) {
        	isMatched = tgtEncName.equals(this.getEncoderName());
        } else {
        	isMatched = this.equals(tgtAudFmt);
        }
        return isMatched;
    }
    
    @Override
    public boolean equals(Object target) {
        boolean isTheSame = false;
        if (!(target instanceof AudioFormat)) {
            return isTheSame;
        }
        AudioFormat tgtAudFmt = (AudioFormat) target;
        // Capture rate is not compared, so formats differing only in it are equal. The target's
        // encoder name is dereferenced and must not be null.
        if (tgtAudFmt.getIoFormat() == this.getIoFormat() 
            && tgtAudFmt.getBitRate() == this.getBitRate() 
            && tgtAudFmt.getNumChannels() == this.getNumChannels()
            && tgtAudFmt.getQuantizeBit() == this.getQuantizeBit()
            && tgtAudFmt.getSamplingFrequency() == this.getSamplingFrequency()
            && tgtAudFmt.encName.equals(this.encName)) {
            isTheSame = true;
        }
        return isTheSame;
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(getIoFormat(), getBitRate(), getNumChannels(), getQuantizeBit(),
                getSamplingFrequency(), encName);
    }
    
    @Override
    public String toString() {
        // A description already set is returned as is; otherwise the one built here is stored for
        // later calls.
        String desc = this.getDescription();
        if(desc != null) {
            return desc;
        }
        if(encName.equals("")) {
            String strFmt = this.getIoFormat().toDisplayString();
            desc = toStringWithFormat(strFmt);
        } else {
            desc = toStringWithFormat(encName);
        }
        setDescription(desc);
        return desc;
    }

    @Override
    public void copyToParamMap(ParamMap map) {
        super.copyToParamMap(map);
        // The encoder key is written only when a name is set, and reading such a map back leaves
        // encName unchanged.
        if(!encName.equals("")) {
        	map.setString("audioEncoder",this.getEncoderName());        	
        }
        map.setInteger("channel",this.getNumChannels());
        map.setInteger("frequency", this.getSamplingFrequency());
        map.setInteger("quantization", this.getQuantizeBit());
        map.setDouble("captureRate", this.getCaptureRate());
    }
    
    @Override
    public void copyFromParamMap(ParamMap map) {
        super.copyFromParamMap(map);
        String encName = map.getString("audioEncoder");
        if(encName != null) {
        	this.encName = encName;
        }
       this.numChannels = map.getInteger("channel");       
       this.quantizeBit = map.getInteger("quantization");       
       this.frequency = map.getInteger("frequency");       
       this.captureRate = map.getDouble("captureRate");
    }
    
    /**
     * To string with format.
     *
     * @param strFmt the str format
     * @return the string
     */
    private String toStringWithFormat(String strFmt) {
        // Only positive values are appended, so an encoder-only format prints as its bare name.
        // The kHz part is frequency / 1000, e.g. 44100 gives 44.1 before FLOAT_FORMAT formats it.
        StringBuilder sb = new StringBuilder();
        sb.append(strFmt);
        int channel = this.getNumChannels();
        if (channel > 0) {
            String str = String.format(STR_TO_STRING_CHANNEL, channel);
            sb.append(str);
        }
        int quantization = this.getQuantizeBit();
        if (quantization > 0) {
            String str = String.format(STR_TO_STRING_QUANTIZATION, quantization);
            sb.append(str);
        }
        int frequency = this.getSamplingFrequency();
        if (frequency > 0) {
            String strFreq = String.format(STR_TO_STRING_FREQUENCY, FLOAT_FORMAT.format((double)frequency / (double)1000));
            sb.append(strFreq);
        }
        double ioBitRate = this.getBitRate();
        if(ioBitRate > 0) {
            String strBitRate = getBitRateAsString(ioBitRate);
            if(strBitRate!= null) {
                sb.append(String.format(STR_TO_STRING_BIT_RATE, strBitRate));
            }
        }
        return sb.toString();
    }

    /**
     * Caps channels at 2 and quantization at 16, and turns a zero quantization into 16; frequency
     * and capture rate pass through. Example: 6 channels, 24-bit, 96000 Hz becomes 2 channels,
     * 16-bit, 96000 Hz, which matches no table entry.
     */
    private static AudioFormat getAdjustedPCMFormat(AudioFormat inAudFmt) {
    	int channel = inAudFmt.numChannels;
    	if(channel > 2) channel = 2;
    	int quantization = inAudFmt.quantizeBit;
    	if(quantization > 16 || quantization == 0) quantization = 16;
    	AudioFormat audFmt = new AudioFormat(IoFormat.PCM, channel, quantization, inAudFmt.frequency, inAudFmt.captureRate);
        return audFmt;
	}

	/**
	 * Appends a fresh copy of each table format carrying the input's capture rate, in table order.
	 * Fresh copies keep the shared public constants out of the returned list, so setters called on
	 * entries don't alter them. Capture rate plays no part in the equality skip.
	 */
	private static void addAdditionalPCMFormats(List<StreamFormat> lsOutAudFmt, AudioFormat inAudFmt) {
		AudioFormat[] supFmts = SUPPORTED_FORMATS;
		for(int i=0;i<supFmts.length;i++) {
			AudioFormat audFmt = supFmts[i];
			if(inAudFmt.equals(audFmt)) continue;
			AudioFormat newFmt = new AudioFormat(supFmts[i].ioFmt, supFmts[i].numChannels, supFmts[i].quantizeBit, supFmts[i].frequency, inAudFmt.captureRate);
			lsOutAudFmt.add(newFmt);
		}
	}
}
