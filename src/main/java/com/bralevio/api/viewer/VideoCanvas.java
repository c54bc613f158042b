package com.bralevio.api.viewer;

import com.bralevio.api.stream.IoFormat;
import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamException;
import com.bralevio.api.stream.StreamFormat;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.stream.VideoFormat;
import com.bralevio.api.util.Log;
import com.bralevio.core.stream.PerformerControllerImpl;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.util.List;

/**
 * The class <code>VideoCanvas</code> represents a video canvas for a stream performer.
 *
 */
public class VideoCanvas extends Canvas {
	private static final String FSTR_VIDEO_CANVAS = "Video Canvas: %s";

	private PerformerControllerImpl pfmrCtlr = null;
	private Dimension dimDefSize = null;
	public long hWnd = 0;

	/**
	 * Constructs a new VideoCanvas instance.
	 * @param   pfmr the stream performer object.
	 * @see com.bralevio.api.stream.StreamPerformer
	 */
	public VideoCanvas(StreamPerformer pfmr) {
		pfmrCtlr = (PerformerControllerImpl) pfmr.getPerformerController();
		// The size comes from the performer's segment IO and stays null when no video entry with
		// positive width and height exists in the output or input list.
		dimDefSize = initDefVidCvsSize(pfmr);
		if (dimDefSize != null) {
			setSize(dimDefSize);
		}
		// Paint messages from the operating system are ignored, so AWT does not repaint this area
		// itself.
		setIgnoreRepaint(true);
		setBackground(Color.BLACK);
	}

	/**
	 * Gets the default video frame (canvas) size for the video decoder.
	 * @return  the default video frame (canvas) size.
	 */
	public Dimension getDefaultVideoSize() {
		return dimDefSize;
	}

	/**
	 * Sets this canvas as the parent window of the performer again.
	 */
	public void refresh() {
		try {
			pfmrCtlr.setParentWindow(this);
		} catch (StreamException ex) {
			Log.error(FSTR_VIDEO_CANVAS, ex.toString());
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#addNotify()
	 */
	@Override
	public void addNotify() {
		// The native peer must exist before this canvas is handed to the performer as its parent
		// window, so the superclass runs first.
		super.addNotify();

		try {
			pfmrCtlr.setParentWindow(this);
		} catch (StreamException ex) {
			Log.error(FSTR_VIDEO_CANVAS, ex.toString());
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#removeNotify()
	 */
	@Override
	public void removeNotify() {
		// Detach the performer while the native peer still exists, since the superclass call below
		// destroys it.
		try {
			pfmrCtlr.setParentWindow(null);
		} catch (StreamException ex) {
			Log.error(FSTR_VIDEO_CANVAS, ex.toString());
		}

		super.removeNotify();
	}

	private Dimension initDefVidCvsSize(StreamPerformer pfmr) {
		Dimension dimVidCvs = null;
		SegmentIo segIo = pfmr.getSegmentIo();
		List<IoParam> lsOutPrm = segIo.getOutputParamList();

		//  Find out the first available video size from the output list.
		dimVidCvs = getVidCvsSizeByIoParam(lsOutPrm);
		// Output formats take precedence, and the input list is only consulted when no output
		// entry yields a size.
		if (dimVidCvs == null) {
			List<IoParam> lsInPrm = segIo.getInputParamList();

			//  Find out the first available video size from the input list.
			dimVidCvs = getVidCvsSizeByIoParam(lsInPrm);
		}

		return dimVidCvs;
	}

	private Dimension getVidCvsSizeByIoParam(List<IoParam> lsIoPrm) {
		Dimension dimVidCvs = null;

		for (IoParam outParam: lsIoPrm) {
			IoFormat outFmt = outParam.getIoFormat();

			// Only the IO format decides whether an entry is video, and the stream format is then
			// cast to VideoFormat on that basis.
			if (StreamFormat.isVideoFormat(outFmt)) {
				VideoFormat vidFmt = (VideoFormat) outParam.getStreamFormat();
				int width = vidFmt.getWidth();
				int height = vidFmt.getHeight();

				// Entries without a positive size such as 0x480 are skipped, and the first one
				// like 640x480 ends the search.
				if ((width > 0) && (height > 0)) {
					dimVidCvs = new Dimension(width, height);
					break;
				}
			}
		}

		return dimVidCvs;
	}
}
