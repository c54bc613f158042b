/*
 * Describes a video stream: I/O format, bit rate, frame size, aspect ratio, colour depth, frame
 * rate and an optional encoder name. Static helpers choose and order formats. getFileFormat parses
 * the native module's per-file format strings through a ParamMap and StreamFormat.newStreamFormat.
 * getTranscodableVideo builds candidate outputs from SystemProperty and fills their unset fields
 * from the input. copyToParamMap and copyFromParamMap use the same keys, so a format can
 * round-trip through a ParamMap. toString returns any non-null getDescription first and stores the
 * text it builds with setDescription.
 */
package com.bralevio.api.stream;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.ParamMap;
import com.bralevio.core.system.jni.JniNativeModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class VideoFormat
	extends
		StreamFormat {

	/**
	 * The two DV presets share bit rate, width, depth 24 and a 4:3 aspect ratio; they differ only
	 * in height and frame rate.
	 */
	public static final VideoFormat DVSD_NTSC
		= new VideoFormat(IoFormat.DVSD, 28800000, 720, 480, 24, 29.970, 4, 3);

	public static final VideoFormat DVSD_PAL
		= new VideoFormat(IoFormat.DVSD, 28800000, 720, 576, 24, 25.000, 4, 3);

	/**
	 * Inclusive upper bounds used by getPreferredVideoFormat.
	 */
	private static final int PREFERRED_WIDTH = 320;
	private static final int PREFERRED_HEIGHT = 240;

	private static final String STR_TO_STRING_WIDTH_HEIGHT = ", %dx%d";
	private static final String STR_TO_STRING_ASPECT_RATIO = "(%d:%d)";
	private static final String STR_TO_STRING_DEPTH_BIT = ", %dbit";
	private static final String STR_TO_STRING_FRAME_RATE = ", %sfps";
	private static final String STR_TO_STRING_BIT_RATE = ", %s";


	/**
	 * Returns null if the native module is absent, if it reports no formats, or if none of them is
	 * video. Otherwise it prefers the first video entry with a positive aspect ratio. Example: for
	 * [audio, video A with 0:0, video B with 4:3] it returns B; for [audio, video A] it returns A.
	 */
	public static VideoFormat getFileFormat(String fileName) {
		VideoFormat vidFmt = null;
		JniNativeModule jniMfs = JniNativeModule.getInstance();
		if (null == jniMfs) {
			// mfs is unavailable.
			return vidFmt;
		}

		List<String> lsStrOutFmt = jniMfs.getInternalComponentFormatList(JniNativeModule.ICC_MEDIA_FILE, null, fileName);

		if (null == lsStrOutFmt || 1 > lsStrOutFmt.size()) {
			// format for the fileName is not found.
			return vidFmt;
		}

		ParamMap map = new ParamMap();

		String strFirstVidFmt = null;
		for (String strOutFmt : lsStrOutFmt) {

			// The same map is re-filled for each entry, so after the loop it holds the last entry
			// parsed.
			map.applyExternalForm(strOutFmt);
			IoFormat outFmt = IoFormat.valueOf(map.getString("streamIoFormat"));
			if (false == StreamFormat.isVideoFormat(outFmt)) {
				continue;
			}

			if (null == strFirstVidFmt) {
				// The first video format is memorized here.
				strFirstVidFmt = strOutFmt;
			}

			int arX = map.getInteger("aspectRatioX");
			int arY = map.getInteger("aspectRatioY");

			// The first video format which aspect ratio is valid is selected.
			if (0 < arX && 0 < arY) {
				vidFmt = (VideoFormat)StreamFormat.newStreamFormat(map);
				break;
			}
		}

		// The fallback re-applies the first video entry's string because the map now holds a later
		// entry.
		if (null == vidFmt && null != strFirstVidFmt) {
			map.applyExternalForm(strFirstVidFmt);
			vidFmt = (VideoFormat)StreamFormat.newStreamFormat(map);
		}

		return vidFmt;
	}


	/**
	 * Non-video formats sort after video formats and compare equal to each other. Video formats
	 * sort by I/O format name ascending, then by depth, frame rate and bit rate descending.
	 * Example: two formats of the same type at 30 and 25 fps put the 30 fps one first.
	 */
	private static Comparator<StreamFormat> comparator = new Comparator<StreamFormat>() {
		public int compare(StreamFormat o1, StreamFormat o2) {
			if (o1 instanceof VideoFormat && o2 instanceof VideoFormat) {
				VideoFormat fmt1 = (VideoFormat)o1;
				VideoFormat fmt2 = (VideoFormat)o2;

				String strIOFmt1 = fmt1.getIoFormat().toString();
				String strIOFmt2 = fmt2.getIoFormat().toString();
				if (strIOFmt1.compareTo(strIOFmt2) > 0) {
					return 1;
				}
				else if (strIOFmt1.compareTo(strIOFmt2) < 0) {
					return -1;
				}

				if (fmt1.getDepth() < fmt2.getDepth()) {
					return 1;
				}
				else if (fmt1.getDepth() > fmt2.getDepth()) {
					return -1;
				}

				if (fmt1.getFrameRate() < fmt2.getFrameRate()) {
					return 1;
				}
				else if (fmt1.getFrameRate() > fmt2.getFrameRate()) {
					return -1;
				}

				if (fmt1.getBitRate() < fmt2.getBitRate()) {
					return 1;
				}
				else if (fmt1.getBitRate() > fmt2.getBitRate()) {
					return -1;
				}

				return 0;
			}

			if (o1 instanceof VideoFormat) {
				return -1;
			}
			if (o2 instanceof VideoFormat) {
				return 1;
			}
			return 0;
		}
	};


	/**
	 * Sorts the caller's array in place and returns that same array. Arrays.sort on objects is
	 * stable, so formats that compare equal keep their order.
	 */
	public static StreamFormat[] sortFormatArray(StreamFormat[] vidFmts) {
		Arrays.sort(vidFmts, comparator);
		return vidFmts;
	}

	
	/**
	 * Encoder-name entries come first. They get I/O format VID, bit rate 0 and depth 0, and take
	 * size, aspect ratio and frame rate from the input. Each WMV preset is then copied and its
	 * zero fields are filled from the input. A VBR preset with bit rate 0 keeps 0, while a CBR
	 * preset with bit rate 0 inherits the input's.
	 */
	public static List<StreamFormat> getTranscodableVideo(VideoFormat inVidFmt) {
		List<StreamFormat> lsOutVidFmt = new ArrayList<StreamFormat>();

		/* Get video formats of target encoders. */
		SystemProperty sysProp = SystemProperty.getCurrentProperty();
		String[] encNames = sysProp.getExtVideoEncoderNames();
		WmvFormat[] wmvFmts = null;
		if (null != encNames) {
			for (String encName : encNames) {
				VideoFormat vidFmt = new VideoFormat(encName, inVidFmt);
				lsOutVidFmt.add(vidFmt);
			}
		}

		wmvFmts = sysProp.getEncWmvFormatArray();

		if (null == wmvFmts) {
			return lsOutVidFmt;
		}

		for (WmvFormat wmvFmt : wmvFmts) {
			WmvFormat outWMVFmt = new WmvFormat(wmvFmt);

			if (0 == outWMVFmt.bitRate) {
				if (false == outWMVFmt.isVBR()) {
					outWMVFmt.bitRate = inVidFmt.bitRate;
				}
			}

			if (0 == outWMVFmt.getWidth()) {
				outWMVFmt.setWidth(inVidFmt.getWidth());
			}
			if (0 == outWMVFmt.getHeight()) {
				outWMVFmt.setHeight(inVidFmt.getHeight());
			}

			// The WmvFormat copy constructor starts with a 0:0 aspect ratio, so these two branches
			// always take the input's values.
			if (0 == outWMVFmt.getAspectRatioX()) {
				outWMVFmt.setAspectRatioX(inVidFmt.getAspectRatioX());
			}
			if (0 == outWMVFmt.getAspectRatioY()) {
				outWMVFmt.setAspectRatioY(inVidFmt.getAspectRatioY());
			}

			if (0 == outWMVFmt.getDepth()) {
				outWMVFmt.setDepth(inVidFmt.getDepth());
			}

			if (0.0 == outWMVFmt.getFrameRate()) {
				outWMVFmt.setFrameRate(inVidFmt.getFrameRate());
			}

			lsOutVidFmt.add(outWMVFmt);
		}

		return lsOutVidFmt;
	}

	
	/**
	 * Returns the first video format that fits within 320x240; if none fits, it returns the list's
	 * first element, whatever its type. An empty list throws IndexOutOfBoundsException. Unset 0x0
	 * sizes count as fitting. Example: [640x480, 320x240] yields the second.
	 */
	static StreamFormat getPreferredVideoFormat(List<StreamFormat> lsStmFmt) {
		StreamFormat prefFmt = (StreamFormat)lsStmFmt.get(0);

		for (StreamFormat stmFmt : lsStmFmt) {
			if (false == stmFmt instanceof VideoFormat) {
				continue;
			}

			VideoFormat vidFmt = (VideoFormat)stmFmt;

			if (vidFmt.getWidth() <= PREFERRED_WIDTH && vidFmt.getHeight() <= PREFERRED_HEIGHT) {
				prefFmt = vidFmt;
				break;
			}
		}

		return prefFmt;
	}


	/**
	 * Expected to be non-null: equals, toString and copyToParamMap call equals on it. An empty
	 * string means no encoder name.
	 */
	protected String encName = "";
	protected int width = 0;
	protected int height = 0;
	protected int aspectRatioX = 0;
	protected int aspectRatioY = 0;
	protected int depth = 0;
	protected double frameRate = 0.0;


	public VideoFormat() {
		super();
		this.encName = "";
		this.width = 0;
		this.height = 0;
		this.aspectRatioX = 0;
		this.aspectRatioY = 0;
		this.depth = 0;
		this.frameRate = 0.0;
	}

	public VideoFormat(String encName) {
		super(IoFormat.VID, 0);
		this.encName = encName;
		this.width = 0;
		this.height = 0;
		this.aspectRatioX = 0;
		this.aspectRatioY = 0;
		this.depth = 0;
		this.frameRate = 0.0;
	}

	/**
	 * Copies size, aspect ratio and frame rate, but leaves depth and bit rate at 0 under I/O
	 * format VID.
	 */
	public VideoFormat(String encName, VideoFormat vidFmt) {
		super(IoFormat.VID, 0);
		this.encName = encName;
		this.width = vidFmt.width;
		this.height = vidFmt.height;
		this.aspectRatioX = vidFmt.aspectRatioX;
		this.aspectRatioY = vidFmt.aspectRatioY;
		this.depth = 0;
		this.frameRate = vidFmt.frameRate;
	}

	/**
	 * The encoder name is not copied, so the copy keeps the field default, an empty string.
	 */
	public VideoFormat(VideoFormat vidFmt) {
		super(vidFmt.ioFmt, vidFmt.bitRate);
		this.width = vidFmt.width;
		this.height = vidFmt.height;
		this.aspectRatioX = vidFmt.aspectRatioX;
		this.aspectRatioY = vidFmt.aspectRatioY;
		this.depth = vidFmt.depth;
		this.frameRate = vidFmt.frameRate;
	}

	/**
	 * The aspect ratio is set to 0:0, which toString and copyToParamMap treat as unknown and skip.
	 */
	public VideoFormat(
		IoFormat ioFmt,
		int bitRate,
		int width,
		int height,
		int depth,
		double frameRate) {
		this(ioFmt, bitRate, width, height, depth, frameRate, 0, 0);
	}

	public VideoFormat(
		IoFormat ioFmt,
		int bitRate,
		int width,
		int height,
		int depth,
		double frameRate,
		int aspectRatioX,
		int aspectRatioY) {
		super(ioFmt, bitRate);
		this.width = width;
		this.height = height;
		this.depth = depth;
		this.frameRate = frameRate;
		this.aspectRatioX = aspectRatioX;
		this.aspectRatioY = aspectRatioY;
	}

	public String getEncoderName() {
		return this.encName;
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}

	public int getAspectRatioX() {
		return this.aspectRatioX;
	}

	public int getAspectRatioY() {
		return this.aspectRatioY;
	}

	public int getDepth() {
		return this.depth;
	}

	public double getFrameRate() {
		return this.frameRate;
	}

	public void setEncoderName(String encName) {
		this.encName = encName;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setAspectRatioX(int asX) {
		this.aspectRatioX = asX;
	}

	public void setAspectRatioY(int asY) {
		this.aspectRatioY = asY;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public void setFrameRate(double frameRate) {
		this.frameRate = frameRate;
	}

	/**
	 * When the target carries a non-empty encoder name, only the names are compared; otherwise
	 * every field must be equal.
	 */
	public boolean isMatched(StreamFormat stmFmt) {
		boolean isMatched = false;

		if (false == stmFmt instanceof VideoFormat) {
			return isMatched;
		}

		VideoFormat tgtVidFmt = (VideoFormat)stmFmt;

		String tgtEncName = tgtVidFmt.getEncoderName();

		if (null != tgtEncName && 0 < tgtEncName.length()) {
			isMatched = tgtEncName.equals(this.getEncoderName());
		}
		else {
			isMatched = this.equals(tgtVidFmt);
		}

		return isMatched;
	}

	@Override
	public boolean equals(Object target) {
		boolean isTheSame = false;

		if (false == target instanceof VideoFormat) {
			return isTheSame;
		}

		VideoFormat tgtVidFmt = (VideoFormat)target;

		if (
			   tgtVidFmt.getIoFormat() == this.getIoFormat()
			&& tgtVidFmt.getBitRate() == this.getBitRate()
			&& tgtVidFmt.getWidth() == this.getWidth()
			&& tgtVidFmt.getHeight() == this.getHeight()
			&& tgtVidFmt.getAspectRatioX() == this.getAspectRatioX()
			&& tgtVidFmt.getAspectRatioY() == this.getAspectRatioY()
			&& tgtVidFmt.getDepth() == this.getDepth()
			&& tgtVidFmt.getFrameRate() == this.getFrameRate()
			&& tgtVidFmt.encName.equals(this.encName)
		) {
			isTheSame = true;
		}

		return isTheSame;
	}

	@Override
	public int hashCode() {
		return Objects.hash(getIoFormat(), getBitRate(), getWidth(), getHeight(),
				getAspectRatioX(), getAspectRatioY(), getDepth(), getFrameRate(), encName);
	}

	/**
	 * Text is the I/O format's display string, or the encoder name if one is set, followed by
	 * size, aspect ratio, frame rate and bit rate; depth is not included. Example: DVSD_NTSC gives
	 * the display string, then ", 720x480(4:3)", then frame-rate and bit-rate text.
	 */
	@Override
	public String toString() {
		String desc = getDescription();

		if (null != desc) {
			return desc;
		}

		if (this.encName.equals("")) {
			String strFmt = getIoFormat().toDisplayString();
			desc = toStringWithFormat(strFmt);
		}
		else {
			desc = toStringWithFormat(encName);
		}

		setDescription(desc);
		return desc;
	}
	
	@Override
	public void copyToParamMap(ParamMap map) {
		super.copyToParamMap(map);

		// The encoder key is written only for a non-empty name, and the aspect-ratio keys only
		// when both values are positive.
		if (!encName.equals(""))
			map.setString("videoEncoder", getEncoderName());

		map.setInteger("frameWidth", getWidth());
		map.setInteger("frameHeight", getHeight());
		map.setInteger("colorDepth", getDepth());
		map.setDouble("frameRate", getFrameRate());
		
		int arX = getAspectRatioX();
		int arY = getAspectRatioY();

		if (0 < arX && 0 < arY) {
			map.setInteger("aspectRatioX", arX);
			map.setInteger("aspectRatioY", arY);
		}
	}
	
	@Override
	public void copyFromParamMap(ParamMap map) {
		super.copyFromParamMap(map);
		
		// When getString yields null, the current encoder name is kept rather than cleared.
		String encName = map.getString("videoEncoder");
		if (null != encName) {
			this.encName = encName;
		}
		this.width = map.getInteger("frameWidth");
		this.height = map.getInteger("frameHeight");
		this.aspectRatioX = map.getInteger("aspectRatioX");
		this.aspectRatioY = map.getInteger("aspectRatioY");
		this.depth = map.getInteger("colorDepth");
		this.frameRate = map.getDouble("frameRate");
	}


	protected void appendFrameDimension(StringBuilder sb) {
		int width = getWidth();
		int height = getHeight();

		// Size is written only when both dimensions are positive, and the aspect ratio only
		// alongside it.
		if (0 < width && 0 < height) {
			sb.append(String.format(STR_TO_STRING_WIDTH_HEIGHT, width, height));

			int aspectRatioX = getAspectRatioX();
			int aspectRatioY = getAspectRatioY();

			if (0 < aspectRatioX && 0 < aspectRatioY) {
				sb.append(String.format(STR_TO_STRING_ASPECT_RATIO, aspectRatioX, aspectRatioY));
			}
		}
	}

	protected void appendFrameRate(StringBuilder sb) {
		double frameRate = getFrameRate();

		if (frameRate > 0) {
			sb.append(String.format(STR_TO_STRING_FRAME_RATE, FLOAT_FORMAT.format(frameRate)));
		}
	}

	protected void appendDepthOfColor(StringBuilder sb) {
		int depth = getDepth();

		if (0 < depth) {
			sb.append(String.format(STR_TO_STRING_DEPTH_BIT, depth));
		}
	}

	protected void appendBitRate(StringBuilder sb) {
		double ioBitRate = getBitRate();

		// Bit rates of 0 or 1 are omitted; nothing is appended if getBitRateAsString returns null.
		if (1 < ioBitRate) {
			String strBitRate = getBitRateAsString(ioBitRate);
			if (null != strBitRate) {
				sb.append(String.format(STR_TO_STRING_BIT_RATE, strBitRate));
			}
		}
	}

	private String toStringWithFormat(String strFmt) {
		StringBuilder sb = new StringBuilder();
		sb.append(strFmt);
		appendFrameDimension(sb);
		appendFrameRate(sb);
		appendBitRate(sb);
		return sb.toString();
	}
}
