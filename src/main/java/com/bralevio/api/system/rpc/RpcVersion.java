/*
 * Converts RPC versions between enum constants and their wire strings: fromString turns "1.0" into
 * VERSION_1 and anything else into VERSION_UNKNOWN, including null, and toString does the reverse.
 */
package com.bralevio.api.system.rpc;

/**
 * RPCのバージョン定義です。
 */
public enum RpcVersion {
	/** バージョン 1.0 */
	VERSION_1,
	/** バージョン未指定 */
	VERSION_UNKNOWN;

	/** バージョン 1.0 に対応する文字列 */
	public static final String STR_VERSION_1 = "1.0";
	/** 未指定のバージョンに対応する文字列 */
	public static final String STR_VERSION_UNKNOWN = "Unknown";
	
	/**
	 * RPCのバージョンを文字列より変換します。
	 * 
	 * @param strVersion バージョンを示す文字列を指定します。本引数に null を指定した場合は VERSION_UNKNOWN が戻ります。
	 * @return バージョンを返します。
	 */
	public static RpcVersion fromString(String strVersion) {
		RpcVersion ret = VERSION_UNKNOWN;
		if (null == strVersion) {
			return ret;
		}
		// The string switch matches exactly and is case-sensitive, so "1" or " 1.0" falls to the
		// default branch and yields VERSION_UNKNOWN.
		switch(strVersion) {
			case STR_VERSION_1:
				ret = VERSION_1;
				break;
			
			default:
				ret = VERSION_UNKNOWN;
				break;
		}
		return ret;
	}
	
	/**
	 * 指定されたバージョンを文字列に変換します。
	 * 
	 * @return バージョンを示す文字列を返します。
	 */
	@Override
	public String toString() {
		// Any constant other than VERSION_1 maps to "Unknown", and fromString maps that back to
		// VERSION_UNKNOWN, so each constant survives a round trip through both methods.
		String ret = STR_VERSION_UNKNOWN;
		switch(this) {
			case VERSION_1:
				ret = STR_VERSION_1;
				break;
			default:
				ret = STR_VERSION_UNKNOWN;
				break;
		}
		return ret;
	}
}
