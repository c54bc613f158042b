package com.bralevio.api.stream;

/**
 * PreferredPlayoutModule is the preferred playout module.<br>
 *
 */
public class PreferredPlayoutModule
{
	/** playout-module */
	public enum PlayoutModule
	{
		/** StreamViewer */
		STREAM_VIEWER,

		/** System mixer */
		SYSTEM_MIXER
	};

	/** The preferred playout module. */
	private static PlayoutModule prefModule = PlayoutModule.STREAM_VIEWER;

	/**
	 * Gets the playout module.
	 *
	 * @return the playout module
	 */
	public static PlayoutModule getPlayoutModule()
	{
		return prefModule;
	}

	/**
	 * Sets the preferred playout module.
	 *
	 * @param module the preferred playout module
	 */
	public static void setPlayoutModule(PlayoutModule module)
	{
		// One unsynchronized static setting is shared by the whole JVM. It starts as STREAM_VIEWER
		// and stores null as given.
		prefModule = module;
	}
}
