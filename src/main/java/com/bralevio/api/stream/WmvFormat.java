/*
 * Adds WMV encoder settings to a video format: VBR or CBR mode, buffer window, crispness, VBR
 * quality, key-frame distance and encoder/decoder complexity. The presets leave size, depth and
 * usually frame rate at 0, so VideoFormat.getTranscodableVideo can copy them and fill those fields
 * from an input format. equals adds the WMV fields to VideoFormat.equals. The inherited hashCode
 * stays consistent because equal WmvFormats also agree on every field it hashes. copyToParamMap
 * and copyFromParamMap add wmv-prefixed keys after the superclass keys.
 */
package com.bralevio.api.stream;

import com.bralevio.api.util.ParamMap;

public class WmvFormat
	extends
		VideoFormat {

	public static final boolean DEF_IS_VBR = true;
	public static final int DEF_VIDEO_WINDOW = 120;
	public static final int DEF_CRISPNESS = 50;
	public static final int DEF_VBR_QUALITY = 90;
	public static final int DEF_KEY_DISTANCE = 2000;
	public static final int DEF_ENC_COMPLEXITY = 0;
	public static final int DEF_DEC_COMPLEXITY = 1;


	/**
	 * VBR presets have bit rate 0 and differ only in quality (72, 90 or 100). CBR presets run from
	 * 100,000 to 24,000,000 bits per second; one of them also fixes 30.0 fps.
	 */
	public static final WmvFormat WMV_VBR_Q072 = new WmvFormat(0, 0, 0, 0, 0.0, DEF_IS_VBR, DEF_VIDEO_WINDOW, DEF_CRISPNESS, 72, DEF_KEY_DISTANCE, DEF_ENC_COMPLEXITY, DEF_DEC_COMPLEXITY);
	public static final WmvFormat WMV_VBR_Q090 = new WmvFormat(0, 0, 0, 0, 0.0, DEF_IS_VBR, DEF_VIDEO_WINDOW, DEF_CRISPNESS, 90, DEF_KEY_DISTANCE, DEF_ENC_COMPLEXITY, DEF_DEC_COMPLEXITY);
	public static final WmvFormat WMV_VBR_Q100 = new WmvFormat(0, 0, 0, 0, 0.0, DEF_IS_VBR, DEF_VIDEO_WINDOW, DEF_CRISPNESS, 100, DEF_KEY_DISTANCE, DEF_ENC_COMPLEXITY, DEF_DEC_COMPLEXITY);

	public static final WmvFormat WMV_CBR_100K = new WmvFormat(100 * 1000, 0, 0, 0, 0.0, !DEF_IS_VBR, DEF_VIDEO_WINDOW, DEF_CRISPNESS, DEF_VBR_QUALITY, DEF_KEY_DISTANCE, DEF_ENC_COMPLEXITY, DEF_DEC_COMPLEXITY);
	public static final WmvFormat WMV_CBR_500K = new WmvFormat(500 * 1000, 0, 0, 0, 0.0, !DEF_IS_VBR, DEF_VIDEO_WINDOW, DEF_CRISPNESS, DEF_VBR_QUALITY, DEF_KEY_DISTANCE, DEF_ENC_COMPLEXITY, DEF_DEC_COMPLEXITY);
	public static final WmvFormat WMV_CBR_001M = new WmvFormat(1000 * 1000, 0, 0, 0, 0.0, !DEF_IS_VBR, DEF_VIDEO_WINDOW, DEF_CRISPNESS, DEF_VBR_QUALITY, DEF_KEY_DISTANCE, DEF_ENC_COMPLEXITY, DEF_DEC_COMPLEXITY);
	public static final WmvFormat WMV_CBR_004M = new WmvFormat(4000 * 1000, 0, 0, 0, 0.0, !DEF_IS_VBR, DEF_VIDEO_WINDOW, DEF_CRISPNESS, DEF_VBR_QUALITY, DEF_KEY_DISTANCE, DEF_ENC_COMPLEXITY, DEF_DEC_COMPLEXITY);
	public static final WmvFormat WMV_CBR_008M = new WmvFormat(8000 * 1000, 0, 0, 0, 0.0, !DEF_IS_VBR, DEF_VIDEO_WINDOW, DEF_CRISPNESS, DEF_VBR_QUALITY, DEF_KEY_DISTANCE, DEF_ENC_COMPLEXITY, DEF_DEC_COMPLEXITY);
	public static final WmvFormat WMV_CBR_008M30FPS = new WmvFormat(8000 * 1000, 0, 0, 0, 30.0, !DEF_IS_VBR, DEF_VIDEO_WINDOW, DEF_CRISPNESS, DEF_VBR_QUALITY, DEF_KEY_DISTANCE, DEF_ENC_COMPLEXITY, DEF_DEC_COMPLEXITY);
	public static final WmvFormat WMV_CBR_016M = new WmvFormat(16000 * 1000, 0, 0, 0, 0.0, !DEF_IS_VBR, DEF_VIDEO_WINDOW, DEF_CRISPNESS, DEF_VBR_QUALITY, DEF_KEY_DISTANCE, DEF_ENC_COMPLEXITY, DEF_DEC_COMPLEXITY);
	public static final WmvFormat WMV_CBR_024M = new WmvFormat(24000 * 1000, 0, 0, 0, 0.0, !DEF_IS_VBR, DEF_VIDEO_WINDOW, DEF_CRISPNESS, DEF_VBR_QUALITY, DEF_KEY_DISTANCE, DEF_ENC_COMPLEXITY, DEF_DEC_COMPLEXITY);

	private static final String STR_VBR = "VBR";
	private static final String STR_CBR = "CBR";

	private static final String FSTR_STRING = ", %s";
	/**
	 * Loaded from the message bundle and formatted with the integer VBR quality.
	 */
	private static final String FSTR_VBR_QUALITY = Messages.getString("WmvFormat.0");
	private static final String FSTR_VIDEO_WINDOW = ", buf:%d";
	private static final String FSTR_CRISPNESS = ", crisp:%d";
	private static final String FSTR_KEY_FRAME_DIST = ", key:%d";
	private static final String FSTR_ENC_COMPLEXITY = ", enc:%d";
	private static final String FSTR_DEC_COMPLEXITY = ", dec:%d";

	private boolean isVBR;
	private int videoWindow;
	private int crispness;
	private int vbrQuality;
	private int keyDistance;
	private int encComplexity;
	private int decComplexity;


	/**
	 * The WMV settings take their defaults; the I/O format is left to the superclass's no-argument
	 * constructor.
	 */
	public WmvFormat() {
		super();

		this.isVBR = DEF_IS_VBR;
		this.videoWindow = DEF_VIDEO_WINDOW;
		this.crispness = DEF_CRISPNESS;
		this.vbrQuality = DEF_VBR_QUALITY;
		this.keyDistance = DEF_KEY_DISTANCE;
		this.encComplexity = DEF_ENC_COMPLEXITY;
		this.decComplexity = DEF_DEC_COMPLEXITY;
	}

	/**
	 * Forces I/O format WMV and copies bit rate, size, depth and frame rate. The aspect ratio
	 * becomes 0:0 and the encoder name stays empty, because neither is passed on.
	 */
	public WmvFormat(WmvFormat wmvFmt) {
		super(IoFormat.WMV, wmvFmt.bitRate, wmvFmt.width, wmvFmt.height, wmvFmt.depth, wmvFmt.frameRate);

		this.isVBR = wmvFmt.isVBR;
		this.videoWindow = wmvFmt.videoWindow;
		this.crispness = wmvFmt.crispness;
		this.vbrQuality = wmvFmt.vbrQuality;
		this.keyDistance = wmvFmt.keyDistance;
		this.encComplexity = wmvFmt.encComplexity;
		this.decComplexity = wmvFmt.decComplexity;
	}


	public WmvFormat(
		int ioBitRate,
		int width,
		int height,
		int depth,
		double frameRate,
		boolean isVBR,
		int videoWindow,
		int crisp,
		int vbrQuality,
		int keyDistance,
		int encComplexity,
		int decComplexity) {

		super(IoFormat.WMV, ioBitRate, width, height, depth, frameRate);

		this.isVBR = isVBR;
		this.videoWindow = videoWindow;
		this.crispness = crisp;
		this.vbrQuality = vbrQuality;
		this.keyDistance = keyDistance;
		this.encComplexity = encComplexity;
		this.decComplexity = decComplexity;
	}

	public boolean isVBR() {
		return this.isVBR;
	}

	public int getVideoWindow() {
		return this.videoWindow;
	}

	public int getCrispness() {
		return this.crispness;
	}

	public int getVBRQuality() {
		return this.vbrQuality;
	}

	public int getKeyDistance() {
		return this.keyDistance;
	}

	public int getEncComplexity() {
		return this.encComplexity;
	}

	public int getDecComplexity() {
		return this.decComplexity;
	}

	/**
	 * Starts with "VBR" plus quality text, or "CBR" plus bit-rate text. It then lists only
	 * settings that differ from their defaults; crispness appears only in CBR mode. The
	 * encoder-complexity test against 0 matches DEF_ENC_COMPLEXITY. Example: WMV_CBR_500K yields
	 * "CBR" and its bit-rate text with nothing more.
	 */
	public String getSettingsAsString() {
		StringBuilder sb = new StringBuilder();

		if (this.isVBR()) {
			sb.append(STR_VBR);
			sb.append(String.format(FSTR_VBR_QUALITY, this.getVBRQuality()));
		}
		else {
			sb.append(STR_CBR);
			appendBitRate(sb);
		}

		if (false == this.isVBR()) {
			if (DEF_CRISPNESS != this.crispness) {
				sb.append(String.format(FSTR_CRISPNESS, this.crispness));
			}
		}

		if (DEF_KEY_DISTANCE != this.keyDistance) {
			sb.append(String.format(FSTR_KEY_FRAME_DIST, this.keyDistance));
		}

		if (DEF_VIDEO_WINDOW != this.videoWindow) {
			sb.append(String.format(FSTR_VIDEO_WINDOW, this.videoWindow));
		}

		if (0 != this.encComplexity) {
			sb.append(String.format(FSTR_ENC_COMPLEXITY, this.encComplexity));
		}

		if (DEF_DEC_COMPLEXITY != this.decComplexity) {
			sb.append(String.format(FSTR_DEC_COMPLEXITY, this.decComplexity));
		}

		return sb.toString();
	}

	public void setVBR(boolean isVBR) {
		this.isVBR = isVBR;
	}

	public void setVideoWindow(int videoWindow) {
		this.videoWindow = videoWindow;
	}

	public void setCrispness(int crispness) {
		this.crispness = crispness;
	}

	public void setVBRQuality(int quality) {
		this.vbrQuality = quality;
	}

	public void setKeyDistance(int keyDistance) {
		this.keyDistance = keyDistance;
	}

	public void setEncComplexity(int value) {
		this.encComplexity = value;
	}

	public void setDecComplexity(int value) {
		this.decComplexity = value;
	}

	/**
	 * Rejects anything that is not a WmvFormat, then requires the VideoFormat fields to match,
	 * then all seven WMV settings.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean isTheSame = false;

		if (false == obj instanceof WmvFormat) {
			return isTheSame;
		}

		if (false == super.equals(obj)) {
			return isTheSame;
		}

		WmvFormat target = (WmvFormat)obj;

		if (
			   target.isVBR() == this.isVBR()
			&& target.getVideoWindow() == this.getVideoWindow()
			&& target.getCrispness() == this.getCrispness()
			&& target.getVBRQuality() == this.getVBRQuality()
			&& target.getKeyDistance() == this.getKeyDistance()
			&& target.getEncComplexity() == this.getEncComplexity()
			&& target.getDecComplexity() == this.getDecComplexity()
		) {
			isTheSame = true;
		}

		return isTheSame;
	}

	/**
	 * Begins with the I/O format's own toString, not its display string or an encoder name. Bit
	 * rate appears only inside the settings summary, which is added only when the video window is
	 * non-zero.
	 */
	@Override
	public String toString() {
		String desc = getDescription();

		if (null != desc) {
			return desc;
		}

		StringBuilder sb = new StringBuilder();
		sb.append(this.ioFmt);
		appendFrameDimension(sb);
		appendFrameRate(sb);

		if (0 != getVideoWindow()) {
			String settings = getSettingsAsString();
			sb.append(String.format(FSTR_STRING, settings));
		}

		desc = sb.toString();

		setDescription(desc);
		return desc;
	}

	@Override
	public void copyToParamMap(ParamMap map) {
		// Superclass keys are written first, so the WMV keys are added to the same map afterwards.
		super.copyToParamMap(map);

		map.setBoolean("wmvIsVbr", this.isVBR);
		map.setInteger("wmvVideoWindow", this.videoWindow);
		map.setInteger("wmvCrisp", this.crispness);
		map.setInteger("wmvVbrQuality", this.vbrQuality);
		map.setInteger("wmvKeyDistance", this.keyDistance);
		map.setInteger("wmvEncoderComplexity", this.encComplexity);
		map.setInteger("wmvDecoderComplexity", this.decComplexity);
	}

	@Override
	public void copyFromParamMap(ParamMap map) {
		// Reads every WMV key after the superclass fields, so each setting is overwritten from the
		// map.
		super.copyFromParamMap(map);

		this.isVBR = map.getBoolean("wmvIsVbr");
		this.videoWindow = map.getInteger("wmvVideoWindow");
		this.crispness = map.getInteger("wmvCrisp");
		this.vbrQuality = map.getInteger("wmvVbrQuality");
		this.keyDistance = map.getInteger("wmvKeyDistance");
		this.encComplexity = map.getInteger("wmvEncoderComplexity");
		this.decComplexity = map.getInteger("wmvDecoderComplexity");
	}

}
