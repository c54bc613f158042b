package com.bralevio.protocol;

/**
 * 個室情報クラス。
 */
public class StudioInfo {
	// 公開個室名。
	private static final String OPEN_STUDIO_NAME = 
			Messages.getString("StudioInfo.0");
	// 公開個室ID。
	private static final String OPEN_STUDIO_ID = "0";
	// 公開個室情報。
	private static final StudioInfo OPEN_STUDIO_INFO =
			new StudioInfo(OPEN_STUDIO_NAME, OPEN_STUDIO_ID, null);
	
	//------------------------------------------------------------
	// クラスメソッド
	//------------------------------------------------------------
	
	/**
	 * 公開個室情報を取得する。
	 * @return 公開個室情報。
	 */
	public static StudioInfo getOpenStudioInfo() {
		// Returns one shared instance. Calling its setters changes the open studio for every
		// caller.
		return OPEN_STUDIO_INFO;
	}
	
	//------------------------------------------------------------
	// インスタンス変数
	//------------------------------------------------------------
	// 個室名。
	private String studioName = null;
	// 個室ID。
	private String studioId = null;
	// 使用者リスト
	private String[] userNameArray = null;

	/**
	 * コンストラクタ。
	 */
	public StudioInfo() {
	}
	
	/**
	 * コンストラクタ。
	 * @param studioName 個室名。
	 * @param studioId 個室ID。
	 * @param userNames 参加者名リスト。
	 */
	public StudioInfo(String studioName, String studioId, String[] userNames) {
		this.studioName = studioName;
		this.studioId = studioId;
		// The array is stored by reference, so later changes to it by the caller show through
		// getUserNames.
		this.userNameArray = userNames;
	}
	
	/**
	 * 個室名を取得する。
	 * @return 個室名。
	 */
	public String getStudioName() {
		return this.studioName;
	}
	
	/**
	 * 個室IDを取得する。
	 * @return 個室ID。
	 */
	public String getStudioId() {
		return this.studioId;
	}
	
	/**
	 * 使用者名リストを取得する。
	 * @return 使用者名リスト。
	 */
	public String[] getUserNames() {
		// Returns the stored array itself, not a copy. It is null if never set.
		return this.userNameArray;
	}
	
	/**
	 * 個室名を設定する。
	 * @param studioName 個室名。
	 */
	public void setStudioName(String studioName) {
		this.studioName = studioName;
		return;
	
	}

	/**
	 * 個室IDを設定する。
	 * @param object_id 個室ID。
	 */
	public void setStudioID(String object_id) {
		this.studioId = object_id;
		return;
	
	}

	/**
	 * 使用者名リストを設定する。
	 * @param userNames 使用者名リスト。
	 */
	public void setUserNames(String[] userNames) {
		this.userNameArray = userNames;
		return;
	
	}
	
	/**
	 * このインスタンスの文字列表現を取得する。 
	 * @return 個室名。
	 */
	@Override
	public String toString() {
		// Returns null when no studio name has been set.
		return this.studioName;
		
	}

}
