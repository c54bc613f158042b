package com.bralevio.api.system;

import java.util.Base64;

/**
 * 認証データ（ユーザー名とパスワード）を格納するクラス。<br>
 *
 */
public class AuthenticationData {

	// --------------------------------------------------------------
	// 最新の認証データ
	// --------------------------------------------------------------
	
	/** Latest Authentication Data */
	private static AuthenticationData latest = null;

	
	/**
	 * このメソッドは最新のAuthenticationDataを返す。<br>
	 * 
	 * @return AuthenticationData　オブジェクト
	 */
	public static AuthenticationData getLatestData() {
		// latest is one static value shared by the whole process. It is null until setLatestData
		// is called and again after resetLatestData.
		return latest;
	}


	/**
	 * このメソッドは最新のAuthenticationDataを修正する。<br>
	 * 
	 * @param latest　AuthenticationData のオブジェクト
	 */
	public static void setLatestData(AuthenticationData latest) {
		AuthenticationData.latest = latest;
	}

	
	/**
	 * 最新のAuthenticationDataをリセットする。<br>
	 * 
	 */
	public static void resetLatestData() {
		AuthenticationData.latest = null;
	}
	
	
	// --------------------------------------------------------------
	// Base64でエンコードされた認証データ
	// --------------------------------------------------------------
	
	private String encodedAuthData = "";
	
	
	/**
	 * 認証データのBase64のみでコンストラクタを設定し、認証データを作成する。<br>
	 * <p>
	 * 
	 * @param encodedAuthData 　認証データ
	 */
	public AuthenticationData(String encodedAuthData) {		
		setAuthenticationData(encodedAuthData);
	}
	
	
	/**
	 * ユーザー名とパスワードで引数を設定し、認証データを作成する。<br>
	 * <p>
	 * 
	 * @param userName　ユーザー名を設定する。
	 * @param password　パスワードを設定する。
	 */
	public AuthenticationData(String userName, String password) {
		setUserNameAndPassword(userName, password);
	}
	
	
	/**
	 * Base64でエンコードされた認証データを返す。<br>
	 * <p>
	 * 
	 * @return Base64　認証データ
	 */
	public String getAuthenticationData() {
		return encodedAuthData;
	}


	/**
	 * ユーザーの名前を返す。<br>
	 * <p>
	 * 
	 * @return ユーザー名
	 */
	public String getUserName() {
		String userName = getDecodedString(0);
		return userName;
	}
		
	
	/**
	 * パスワードを返す。<br>
	 * <p>
	 * 
	 * @return パスワード
	 */
	public String getPassword() {
		String password = getDecodedString(1);
		return password;
	}
	

	/**
	 * 認証データのBase64のみを設定する。<br>
	 * <p>
	 * 
	 * @param encodedAuthData 　認証データ
	 */
	public void setAuthenticationData(String encodedAuthData) {
		
		// A null argument leaves the previous value in place. Straight after construction that
		// value is the empty string.
		if (encodedAuthData != null) {
			this.encodedAuthData = encodedAuthData;
		}

	}


	/**
	 * ユーザー名とパスワードで引数を設定する。<br>
	 * <p>
	 * 
	 * @param userName　ユーザー名を設定する。
	 * @param password　パスワードを設定する。
	 */
	public void setUserNameAndPassword(String userName, String password) {
		
		// If either part is null the stored data is left unchanged, so no half-built "name:"
		// string is ever encoded.
		if (userName == null || password == null) {
			return;
		}

		// Example: "user" and "pw" give "user:pw", stored as "dXNlcjpwdw==".
		String data = userName + ":" + password;
		this.encodedAuthData = encode(data);
	}


	/**
	 * エンコ―ドされたデータをデコードし、その後ユーザー名かパスワードかを返す。<br>
	 * <p>
	 * index => 0 はユーザー名を示す<br>
	 * index => 1 はパスワードを示す<br>
	 * @param index　0  or 1　で選択する<br>
	 * @return　ユーザー名もしくは　パスワード
	 */
	private String getDecodedString(int index) {

		String string = "";

		if (encodedAuthData == null) {
			return string;
		}

		String decodedString = decode(encodedAuthData);

		// Decoded text shorter than three characters yields "" for both the name and the password.
		if (decodedString != null && decodedString.length() >= 3) {

			// 最初の区切り文字でのみ分割する（パスワードに ":" を含む場合を考慮）
			String[] array = decodedString.split(":", 2);

			// With no ":" in the text, split returns one element, so both parts come back empty.
			if (array == null || array.length < 2) {
				return string;
			}

			// index must be 0 or 1. Because only the first ":" splits, "user:p:w" gives "user" and
			// "p:w".
			string = array[index];
		}

		return string;
	}
	
		
	/**
	 * Base64でエンコードする。<br>
	 * <p>
	 * 
	 * @param string
	 * @return string
	 */
	private String encode(String string) {
		final Base64.Encoder encoder = Base64.getEncoder();
		// getBytes() here and new String() in decode both use the platform default charset, so
		// non-ASCII names round-trip only when both ends share that charset.
		final String encodedString = encoder.encodeToString(string.getBytes());
		return encodedString;
	}


	/**
	 * Base64でデコードする。<br>
	 * <p>
	 * 
	 * @param encodedString
	 * @return string
	 */
	private String decode(String encodedString) {
		Base64.Decoder decoder = Base64.getDecoder();
		// Base64.Decoder.decode throws IllegalArgumentException for text that is not valid Base64,
		// and nothing here catches it.
		String decodedString = new String(decoder.decode(encodedString));
		return decodedString;
	}

}
