/*
 * StreamFormat describes a stream by its IoFormat, bit rate and a cached description text. The
 * static newStreamFormat factory reads "streamIoFormat" from a ParamMap and picks a builder for
 * that format. Each builder creates a VideoFormat, M2tsFormat, WmvFormat, AudioFormat or
 * MidiIFormat and fills it through copyFromParamMap. The equals, hashCode, compareTo and isMatched
 * methods all go through toString, which returns the description and computes it once from the
 * IoFormat display string. The audio and MIDI builders write "captureRate" into the caller's map
 * before copying, so the map passed in is changed.
 */
package com.bralevio.api.stream;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.ParamMap;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 流格式的基类。
 */
public class StreamFormat implements Comparable<StreamFormat> {

	/**
	 * Prints at most three fractional digits and drops trailing zeros, so 1.5 prints as "1.5" and
	 * 2.0 as "2". It is protected so subclasses share it with getBitRateAsString.
	 */
	protected static final DecimalFormat FLOAT_FORMAT = new DecimalFormat("###.###");

	/**
	 * The Mbps and Kbps patterns take already formatted text, while the bps pattern takes an int.
	 */
	private static final String STR_MBPS = "%sMbps";
	private static final String STR_KBPS = "%sKbps";
	private static final String STR_BPS = "%dbps";

	/**
	 * Stays null until it is set or toString caches it; once it is non-null it alone decides
	 * equality, hash and ordering.
	 */
	protected String desc = null;
	protected IoFormat ioFmt = null;
	protected int bitRate = 0;

	/**
	 * 判断相应的流格式是不是视频格式。
	 * 
	 * @param ioFmt 流格式。
	 * @return 是视频格式，返回true；否则，返回false。
	 */
	public static boolean isVideoFormat(IoFormat ioFmt) {
		boolean isVidFmt = false;
		// Plain identity checks against enum constants, so a null argument gives false rather than
		// throwing.
		if (ioFmt == IoFormat.DVSD || ioFmt == IoFormat.M2TS || ioFmt == IoFormat.YUV
				|| ioFmt == IoFormat.RGB || ioFmt == IoFormat.WMV || ioFmt == IoFormat.VID) {
			isVidFmt = true;
		}
		return isVidFmt;
	}

	/**
	 * 判断相应的流格式是不是音频格式。
	 * 
	 * @param ioFmt 流格式。
	 * @return 是音频格式，返回true；否则，返回false。
	 */
	public static boolean isAudioFormat(IoFormat ioFmt) {
		boolean isAudFmt = false;
		if (ioFmt == IoFormat.PCM || ioFmt == IoFormat.WMA || ioFmt == IoFormat.AUD) {
			isAudFmt = true;
		}
		return isAudFmt;
	}

	/**
	 * 判断相应的流格式是不是MIDI格式。
	 * 
	 * @param ioFmt 流格式。
	 * @return 是MIDI格式，返回true；否则，返回false。
	 */
	public static boolean isMidiFormat(IoFormat ioFmt) {
		boolean isMIDIFmt = false;
		if (ioFmt == IoFormat.MIDI) {
			isMIDIFmt = true;
		}
		return isMIDIFmt;
	}

	/**
	 * 根据指定的参数映射表，创建并返回流格式对象。
	 * 
	 * @param map 参数映射表。
	 * @return 流格式对象。
	 */
	public static StreamFormat newStreamFormat(ParamMap map) {
		return newStreamFormat(map, null);
	}

	/**
	 * 根据指定的参数映射表和设备信息，创建并返回流格式对象。
	 * 
	 * @param map 参数映射表。
	 * @param devInf 设备信息。
	 * @return 流格式对象。
	 */
	public static StreamFormat newStreamFormat(ParamMap map, DeviceInfo devInf) {
		StreamFormat stmFmt = null;
		String strIOFmt = map.getString("streamIoFormat");
		// Enum.valueOf throws IllegalArgumentException for a name that is not a constant and
		// NullPointerException for a null name.
		IoFormat ioFmt = IoFormat.valueOf(strIOFmt);
		switch (ioFmt) {
		case VID:
			stmFmt = newVideoFormat(map);
			break;
		case DVSD:
			stmFmt = newDVSDFormat(map);
			break;
		case M2TS:
			stmFmt = newM2TSFormat(map, devInf);
			break;
		case WMV:
			stmFmt = newWmvFormat(map);
			break;
		case RGB:
			stmFmt = newRGBFormat(map);
			break;
		case YUV:
			stmFmt = newYUVFormat(map);
			break;
		case AUD:
		case WMA:
		case PCM:
			stmFmt = newAudioFormat(map);
			break;
		case MIDI:
			stmFmt = newMIDIFormat(map);
			break;
		// Any constant not listed above lands here, and the result keeps IoFormat.DEFAULT and bit
		// rate 0, because nothing is read from the map.
		default:
			stmFmt = new StreamFormat();
			break;
		}
		return stmFmt;
	}

	/**
	 * 从指定的流格式列表，获取首选的流格式对象。
	 * 
	 * @param lsStmFmt 流格式列表对象。
	 * @return 首选流格式对象。
	 */
	public static StreamFormat getPreferredFormat(List<StreamFormat> lsStmFmt) {
		StreamFormat stmFmt = null;
		// A null or empty list gives null.
		if (lsStmFmt == null || lsStmFmt.size() < 1) {
			return stmFmt;
		}
		// The type of the first entry decides which preference is applied.
		stmFmt = lsStmFmt.get(0);
		// If the first entry is neither video nor audio, that first entry itself is returned
		// unchanged.
		if (stmFmt instanceof VideoFormat) {
			stmFmt = VideoFormat.getPreferredVideoFormat(lsStmFmt);
		} else if (stmFmt instanceof AudioFormat) {
			stmFmt = AudioFormat.getPreferredAudioFormat(lsStmFmt);
		}
		return stmFmt;
	}

	/**
	 * 创建并返回DV格式的视频格式对象。
	 * 
	 * @param map 参数映射表。
	 * @return 新创建的视频格式对象。
	 */
	private static VideoFormat newDVSDFormat(ParamMap map) {
		VideoFormat vidFmt = null;
		vidFmt = new VideoFormat();
		vidFmt.copyFromParamMap(map);
		// Assigned after copyFromParamMap, so 4:3 replaces whatever that copy set.
		vidFmt.aspectRatioX = 4;
		vidFmt.aspectRatioY = 3;
		return vidFmt;
	}

	/**
	 * 创建并返回M2TS格式的视频格式对象。
	 * 
	 * @param map 参数映射表。
	 * @param devInf 设备信息。
	 * @return 新创建的视频格式对象。
	 */
	private static M2tsFormat newM2TSFormat(ParamMap map, DeviceInfo devInf) {
		M2tsFormat m2tsFmt = new M2tsFormat();
		m2tsFmt.copyFromParamMap(map);
		// Vendor and model are set before updateParameters is called.
		if (devInf != null) {
			m2tsFmt.setVendorName(devInf.getVendorName());
			m2tsFmt.setModelName(devInf.getModelName());
			m2tsFmt.updateParameters();
		} else {
			// Without device information, fall back to 1080i.
			m2tsFmt.apply1080i();
		}

		// If either PID is still zero, all four type and PID values are taken from the system
		// properties, including the one that was nonzero.
		if (m2tsFmt.getVideoPID() == 0 || m2tsFmt.getAudioPID() == 0) {
			SystemProperty sp = SystemProperty.getCurrentProperty();
			m2tsFmt.setVideoType(sp.getStmExtM2tsVideoType());
			m2tsFmt.setVideoPID(sp.getStmExtM2tsVideoPid());
			m2tsFmt.setAudioType(sp.getStmExtM2tsAudioType());
			m2tsFmt.setAudioPID(sp.getStmExtM2tsAudioPid());
		}

		return m2tsFmt;
	}

	/**
	 * 创建并返回RGB格式的视频格式对象。
	 * 
	 * @param map 参数映射表。
	 * @return 新创建的视频格式对象。
	 */
	private static VideoFormat newRGBFormat(ParamMap map) {
		VideoFormat vidFmt = new VideoFormat();
		vidFmt.copyFromParamMap(map);
		return vidFmt;
	}

	/**
	 * 创建并返回YUV格式的视频格式对象。
	 * 
	 * @param map 参数映射表。
	 * @return 新创建的视频格式对象。
	 */
	private static VideoFormat newYUVFormat(ParamMap map) {
		VideoFormat vidFmt = new VideoFormat();
		vidFmt.copyFromParamMap(map);
		return vidFmt;
	}

	/**
	 * 创建并返回WMV格式的视频格式对象。
	 * 
	 * @param map 参数映射表。
	 * @return 新创建的视频格式对象。
	 */
	private static WmvFormat newWmvFormat(ParamMap map) {
		WmvFormat wmvFmt = new WmvFormat();
		wmvFmt.copyFromParamMap(map);
		return wmvFmt;
	}

	/**
	 * 创建并返回视频格式对象。
	 * 
	 * @param map 参数映射表。
	 * @return 新创建的视频格式对象。
	 */
	private static VideoFormat newVideoFormat(ParamMap map) {
		VideoFormat vidFmt = new VideoFormat();
		vidFmt.copyFromParamMap(map);
		return vidFmt;
	}

	/**
	 * 创建并返回音频格式对象。
	 * 
	 * @param map 参数映射表。
	 * @return 新创建的音频格式对象。
	 */
	private static AudioFormat newAudioFormat(ParamMap map) {
		AudioFormat audFmt = null;
		SystemProperty sysProp = SystemProperty.getCurrentProperty();
		String strIoType = map.getString("streamIoType");
		// Same valueOf rules as the format name; for an IoType other than FILE or DEVICE, any
		// "captureRate" already in the map is left as it is.
		IoType ioType = IoType.valueOf(strIoType);
		if (ioType == IoType.FILE) {
			double sampleRate = sysProp.getStmAudFileInputRate();
			// Overwrites "captureRate" in the caller's map so that the copyFromParamMap call below
			// picks up the system rate.
			map.setDouble("captureRate", sampleRate);
		} else if (ioType == IoType.DEVICE) {
			double sampleRate = sysProp.getStmAudCaptureRate();
			map.setDouble("captureRate", sampleRate);
		}
		audFmt = new AudioFormat();
		audFmt.copyFromParamMap(map);
		return audFmt;
	}

	/**
	 * 创建并返回MIDI格式对象。
	 * 
	 * @param map 参数映射表。
	 * @return 新创建的MIDI格式对象。
	 */
	private static MidiIFormat newMIDIFormat(ParamMap map) {
		MidiIFormat midiFmt = null;
		SystemProperty sysProp = SystemProperty.getCurrentProperty();
		String strIoType = map.getString("streamIoType");
		// Same capture-rate setup as newAudioFormat, applied before building the MIDI format.
		IoType ioType = IoType.valueOf(strIoType);
		if (ioType == IoType.FILE) {
			double sampleRate = sysProp.getStmAudFileInputRate();
			map.setDouble("captureRate", sampleRate);
		} else if (ioType == IoType.DEVICE) {
			double sampleRate = sysProp.getStmAudCaptureRate();
			map.setDouble("captureRate", sampleRate);
		}
		midiFmt = new MidiIFormat();
		midiFmt.copyFromParamMap(map);
		return midiFmt;
	}

	/**
	 * Starts with IoFormat.DEFAULT and bit rate 0.
	 */
	public StreamFormat() {
		this(IoFormat.DEFAULT, 0);
	}

	/**
	 * 获取描述信息。
	 * 
	 * @return 描述信息。
	 */
	public String getDescription() {
		return desc;
	}

	/**
	 * 获取流IO格式对象。
	 * 
	 * @return 流IO格式对象。
	 */
	public IoFormat getIoFormat() {
		return ioFmt;
	}

	/**
	 * 获取比特率。
	 * 
	 * @return 比特率。
	 */
	public int getBitRate() {
		return bitRate;
	}

	/**
	 * 设置描述信息。
	 * 
	 * @param desc 描述信息。
	 */
	public void setDescription(String desc) {
		this.desc = desc;
	}

	/**
	 * 设置流IO格式对象。
	 * 
	 * @param ioFmt 流IO格式对象。
	 */
	public void setIOFormat(IoFormat ioFmt) {
		this.ioFmt = ioFmt;
	}

	/**
	 * 设置比特率。
	 * 
	 * @param bitRate 比特率。
	 */
	public void setBitRate(int bitRate) {
		this.bitRate = bitRate;
	}

	/**
	 * 判断是不是视频格式。
	 * 
	 * @return 是视频格式，返回true；不是，返回false。
	 */
	public boolean isVideoFormat() {
		boolean isVidFmt = isVideoFormat(ioFmt);
		return isVidFmt;
	}

	/**
	 * 判断是不是音频格式。
	 * 
	 * @return 是音频格式，返回true；不是，返回false。
	 */
	public boolean isAudioFormat() {
		boolean isAudFmt = isAudioFormat(ioFmt);
		return isAudFmt;
	}

	/**
	 * 判断是不是MIDI格式。
	 * 
	 * @return 是MIDI格式，返回true；不是，返回false。
	 */
	public boolean isMidiFormat() {
		boolean isMidiFmt = isMidiFormat(ioFmt);
		return isMidiFmt;
	}

	/**
	 * 判断指定的流格式对象和当前流格式对象是否匹配。
	 * 
	 * @param stmFmt 流格式对象。
	 * @return 相同，返回true；不同，返回false。
	 */
	public boolean isMatched(StreamFormat stmFmt) {
		// Delegates to equals, so two formats match exactly when their toString texts are equal.
		boolean isMatched = equals(stmFmt);
		return isMatched;
	}

	/**
	 * 根据指定的参数映射表，将当前对象数据复制到参数映射表。
	 * 
	 * @param map 参数映射表。
	 */
	public void copyToParamMap(ParamMap map) {
		// Writes the same two keys that copyFromParamMap reads back.
		map.setString("streamIoFormat", ioFmt.toString());
		map.setInteger("streamBitRate", bitRate);
	}

	/**
	 * 根据指定的参数映射表，将参数映射表数据复制到当前对象。
	 * 
	 * @param map 参数映射表。
	 */
	public void copyFromParamMap(ParamMap map) {
		String strIOFmt = map.getString("streamIoFormat");
		// A missing format key becomes IoFormat.UNKNOWN instead of failing.
		if (strIOFmt != null) {
			ioFmt = IoFormat.valueOf(strIOFmt);
		} else {
			ioFmt = IoFormat.UNKNOWN;
		}

		bitRate = map.getInteger("streamBitRate");
	}

	/**
	 * 判断指定对象和当前对象是否相同。
	 * 
	 * @param tgtObj 指定对象。
	 * @return 相同，返回true；不同，返回false。
	 */
	@Override
	public boolean equals(Object tgtObj) {
		boolean isTheSame = false;
		if (tgtObj == null) {
			return isTheSame;
		}
		// Compares only the text, so formats with the same description but different bit rates
		// count as equal, and so can an object of another class whose toString text matches.
		String ownStr = toString();
		String tgtStr = tgtObj.toString();
		if (ownStr.equals(tgtStr)) {
			isTheSame = true;
		}
		return isTheSame;
	}

	/**
	 * 获取与equals一致的哈希码，按字符串描述计算。
	 * 
	 * @return 哈希码。
	 */
	@Override
	public int hashCode() {
		// Hashes the same text that equals compares, which keeps the two consistent.
		return toString().hashCode();
	}

	/**
	 * 按字符串描述比较当前对象和指定对象。
	 * 
	 * @param tgtObj 指定对象。
	 * @return 
	 *     正数 - 大于。<br/>
	 *     0 - 等于。<br/>
	 *     负数 - 小于。
	 */
	@Override
	public int compareTo(StreamFormat tgtObj) {
		int result = 0;
		String ownStr = toString();
		String tgtStr = tgtObj.toString();
		// Orders by plain lexicographic String comparison, and a null argument throws
		// NullPointerException.
		result = ownStr.compareTo(tgtStr);
		return result;
	}

	/**
	 * 获取当前对象的字符串描述。
	 * 
	 * @return 字符串描述。
	 */
	@Override
	public String toString() {
		// The first call with no description stores the display string, so a later setIOFormat
		// does not change the text unless setDescription(null) clears it first.
		String desc = getDescription();
		if (desc != null) {
			return desc;
		}
		IoFormat ioFmt = getIoFormat();
		desc = ioFmt.toDisplayString();
		setDescription(desc);
		return desc;
	}

	/**
	 * Lets subclasses supply their own format and bit rate.
	 */
	protected StreamFormat(IoFormat ioFmt, int bitRate) {
		this.ioFmt = ioFmt;
		this.bitRate = bitRate;
	}

	/**
	 * Scales by whole units: 1,500,000 becomes "1.5Mbps", 64,000 becomes "64Kbps" and 800 becomes
	 * "800bps". A negative rate matches no branch and returns null.
	 */
	protected String getBitRateAsString(double bitRate) {
		String ret = null;
		if (bitRate >= 1E06) {
			bitRate /= 1E06;
			ret = String.format(STR_MBPS, FLOAT_FORMAT.format(bitRate));
		} else if (bitRate >= 1000.0) {
			bitRate /= 1000.0;
			ret = String.format(STR_KBPS, FLOAT_FORMAT.format(bitRate));
		} else if (bitRate >= 0.0) {
			ret = String.format(STR_BPS, (int) bitRate);
		}
		return ret;
	}

};
