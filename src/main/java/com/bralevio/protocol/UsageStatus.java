package com.bralevio.protocol;

/**
 * 使用状況クラス。
 *  
 */
public class UsageStatus {
	// 使用状況。
	private String isOccupied = null;
	// サーバーアドレス。
	private String serverAddress = null;
	// セッション名。
	private String sessionName = null;
	
	/**
	 * 空のコンストラクタ。
	 */	
	public UsageStatus() {
		
	}
	
	/**
	 * コンストラクタ。
	 * @param isOccupied 使用状況。
	 * @param serverAddress サーバーアドレス。
	 * @param sessionName セッション名。
	 */
	public UsageStatus(boolean isOccupied,
			String serverAddress, String sessionName) {
		// Stored as the string "true" or "false".
		this.isOccupied = Boolean.toString(isOccupied);
		this.serverAddress = serverAddress;
		this.sessionName = sessionName;
	}
	
	/**
	 * 使用中か否かを取得する。
	 * @return true:使用中,false:未使用中。
	 */
	public boolean isOccupied() {
		// A null value, as left by the empty constructor, or any text other than "true" in any
		// case reads as false.
		return Boolean.parseBoolean(this.isOccupied);
	}
	
	/**
	 * サーバーアドレスを取得する。
	 * @return サーバーアドレス。
	 */
	public String getServerAddress() {
		return this.serverAddress;
	}
	
	/**
	 * セッション名を取得する。
	 * @return セッション名。
	 */
	public String getSessionName() {
		return this.sessionName;
	}
	
	/**
	 * サーバーアドレスを設定する。
	 * @param ipAddress サーバーアドレス。
	 */
	public void setServerAddress(String ipAddress) {
		this.serverAddress = ipAddress;
		return;
		
	}
}
