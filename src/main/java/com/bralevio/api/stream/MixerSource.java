package com.bralevio.api.stream;

import java.util.List;

/**
 * MixerSource is the candidate of mixer-controlling target.
 *
 */
public class MixerSource extends DeviceInfo
{
	private String   desc    = null;
	private IoType outType = IoType.UNKNOWN;

	/**
	 * Instantiates a new mixer source.
	 *
	 * @param ioName the io name
	 * @param lsOutFmt the stream format list
	 * @param desc the description
	 * @param outType the output type
	 */
	public MixerSource(String ioName, List<StreamFormat> lsOutFmt, String desc, IoType outType)
	{
		// The device kind is always MIXER. Whether the mixed output goes to a renderer or an
		// exporter is kept separately in outType.
		super(IoType.MIXER, ioName);

		this.setOutputFormatList(lsOutFmt);
		this.desc = desc;
		this.outType = outType;
	}

	/**
	 * Gets the output type (RENDERER or EXPORTER).
	 *
	 * @return the output type
	 */
	public IoType getOutputType()
	{
		return this.outType;
	}

	/**
	 * Gets the first video format in the output format list.
	 *
	 * @return the output video format, or null if none
	 */
	public StreamFormat getOutputVideoFormat()
	{
		StreamFormat vidFmt = null;

		List<StreamFormat> lsOutFmt = this.getOutputFormatList();
        // Only the first VideoFormat in list order is returned and any later ones are ignored. The
        // result is null when the list holds no video format.
        for( StreamFormat outFmt : lsOutFmt )
        {
        	if( outFmt instanceof VideoFormat )
        	{
        		vidFmt = outFmt;
        		break;
			}
		}

		return vidFmt;
	}

	/**
	 * Gets the first audio format in the output format list.
	 *
	 * @return the output audio format, or null if none
	 */
	public StreamFormat getOutputAudioFormat()
	{
		StreamFormat audFmt = null;

		List<StreamFormat> lsOutFmt = this.getOutputFormatList();
        for( StreamFormat outFmt : lsOutFmt )
        {
        	if( outFmt instanceof AudioFormat )
        	{
        		audFmt = outFmt;
        		break;
			}
		}

		return audFmt;
	}

	@Override
	public String toString()
	{
		// The description doubles as the display text. The system mixer passes this value on as
		// its mixer name.
		return this.desc;
	}
}
