package com.bralevio.api.stream;

import java.awt.Rectangle;
import java.util.List;

/**
 * Controls a mixer whose video and audio inputs are addressed by input name. Only the start and
 * stop methods declare StreamException; delete and the setters declare no checked exception.
 */
public interface MixerController {
	/**
	 * Codes 0 to 3 for setInterpolationMethod and for the method argument of setVideoBoxInput. The
	 * parameter is a plain int, so other values still compile.
	 */
	public static final int IPMETHOD_NEAREST = 0;
	public static final int IPMETHOD_BILINEAR = 1;
	public static final int IPMETHOD_BICUBIC = 2;
	public static final int IPMETHOD_AREA = 3;
	public static final String TYPE_VERTICAL = "vertical";
	public static final String TYPE_HORIZONTAL = "horizontal";
	
	/**
	 * Start video input to mixer.
	 * @param inputName video input name.
	 * @throws StreamException 
	 */
	public void startVideoInput(String inputName) throws StreamException;
	/**
	 * Stop video input to mixer.
	 * @param inputName video input name.
	 * @throws StreamException 
	 */
	public void stopVideoInput(String inputName) throws StreamException;
	/**
	 * Delete video input from mixer.
	 * @param inputName video input name.
	 */
	public void deleteVideoInput(String inputName);
	/**
	 * Verify num video inputs.
	 * @param numInputs number of video inputs.
	 */
	public void verifyNumVideoInputs(int numInputs);
	/**
	 * Set moving speed of video boxes.
	 * @param speed moving speed.
	 */
	public void setMovingSpeed(double speed);
	/**
	 * Interpolation method.
	 * @param method IPMETHOD_NEAREST, IPMETHOD_BILINEAR, 
	 *        IPMETHOD_BICUBIC, IPMETHOD_AREA
	 */
	public void setInterpolationMethod(int method);
	/**
	 * Set tile rectangle of a video input.
	 * @param inputName video input name.
	 * @param rect tile rectangle.
	 */
	public void setVideoTileInput(String inputName, Rectangle rect);
	/**
	 * Set alpha value of video boxes.
	 * @param alpha alpha value.
	 */
	public void setVideoBoxAlphaValue(double alpha);
	/**
	 * Set base box of a video input.
	 * @param inputName video input name.
	 * @param rect box rectangle.
	 */
	public void setVideoBaseBox(String inputName, Rectangle rect);
	/**
	 * Set video box of a video input.
	 * @param inputName video input name.
	 * @param rect box rectangle.
	 * @param alpha alpha value.
	 * @param method interpolation method.
	 */
	public void setVideoBoxInput(String inputName, Rectangle rect, double alpha,
			int method);
	/**
	 * Set video tile list.
	 * @param tiles tile rectangles.
	 */
	public void setVideoTileList(List<TileRect> tiles);

	/**
	 * Set telop string of an input.
	 * @param inputName input name.
	 * @param value telop string.
	 */
	public void setTelopString(String inputName, String value);
	/**
	 * Set telop alpha value of an input.
	 * @param inputName input name.
	 * @param alpha alpha value.
	 */
	public void setTelopAlphaValue(String inputName, double alpha);
	/**
	 * Set maximum time for counter indicate stop mixer.
	 * @param maxTime Maximum counter time.
	 */
	public void setMaxEosTime(int maxTime);
	/**
	 * Draw countdown time when stop mixer.
	 * @param enabled
	 */
	public void setEosCountdown(boolean enabled);
	/**
	 * Start audio input to mixer.
	 * @param inputName audio input name.
	 * @throws StreamException 
	 */
	public void startAudioInput(String inputName) throws StreamException;
	/**
	 * Stop audio input to mixer.
	 * @param inputName audio input name.
	 * @throws StreamException 
	 */
	public void stopAudioInput(String inputName) throws StreamException;
	/**
	 * Delete audio input from mixer.
	 * @param inputName audio input name.
	 */
	public void deleteAudioInput(String inputName);	
	/**
	 * Set mixer volume of an audio input.
	 * @param inputName audio input name.
	 * @param volume volume.
	 */
	public void setAudioMixerVolume(String inputName, double volume);
}
