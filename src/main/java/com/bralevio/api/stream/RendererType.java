package com.bralevio.api.stream;

/**
 * Type of RendererType represents "default renderer" or "custom type".<br>
 *
 */
public enum RendererType
{
	/** option type indicates default select is applied. */
	DEFAULT,

	/** value indicates the custom type of renderer. */
	CUSTOM,

	/** This type indicate No Data Output(no Video / no Audio). */
	NULL;

	// messages for toString method
	private static final String STR_DEFAULT = Messages.getString("RendererType.0");

	/** String represents "CUSTOM". */
	private static final String STR_CUSTOM = Messages.getString("RendererType.1");

	/** String represents "NULL". */
	private static final String STR_NULL = Messages.getString("RendererType.2");

	/** String represents "UNKNOWN". */
	private static final String STR_UNKNOWN = Messages.getString("RendererType.3");

	/**
	 * Gets the String of this RendererType(DEFAULT, CUSTOM, or NULL)
	 *
	 * @return the String of this RendererType
	 */
	@Override
	public String toString()
	{
		String ret = null;

		// The labels are localized text, so use name() rather than toString() to identify a
		// constant. The default branch is reached only by a constant that has no case.
		switch( this )
		{
			case DEFAULT:
				ret = STR_DEFAULT;
				break;

			case CUSTOM:
				ret = STR_CUSTOM;
				break;

			case NULL:
				ret = STR_NULL;
				break;

			default:
				ret = STR_UNKNOWN;
				break;
		}

		return ret;
	}
}
