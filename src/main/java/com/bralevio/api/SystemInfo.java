package com.bralevio.api;

/**
 * システムに関する情報です．
 * バージョン，作者等の情報を保持します．
 */
public class SystemInfo {


	/**
	 * システム名．
	 */
	private static final String SYSTEM_NAME
		= "MidField System";


	/**
	 * バージョン情報．
	 */
	private static final String VERSION
		= "Development Version";


	/**
	 * システムの最終更新日．
	 */
	private static final String DATE_MODIFIED
		= "2020.10.02";


	/**
	 * 著作権情報．
	 */
	private static final String COPYRIGHT
		= "Copyright (C) 2002-2020 Example Author";


	/**
	 * システム名を返します．
	 * @return システム名．
	 */
	public static String getSystemName() {

		// Each getter returns a fixed constant, so the value is the same for every caller and
		// never changes while the program runs.
		return(SYSTEM_NAME);
	}


	/**
	 * バージョン情報を返します．
	 * @return バージョン情報．
	 */
	public static String getVersion() {

		return(VERSION);
	}


	/**
	 * システムの最終更新日を返します．
	 * @return システムの最終更新日．
	 */
	public static String getDateModified() {

		// The date is a plain string, not a parsed date; callers get it exactly as written.
		return(DATE_MODIFIED);
	}


	/**
	 * 著作権情報を返します．
	 * @return 著作権情報．
	 */
	public static String getCopyright() {

		return(COPYRIGHT);
	}

}
