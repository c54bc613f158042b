package com.bralevio.api.event;

/**
 * セッション・メッセージ・コネクションのクライアント認証を
 * 要求するイベントです．
 */
public class UserAuthenticationEvent extends SystemEvent {


	/**
	 * 接続先ノードの名称を保持します．
	 */
	private String nodeName = null;


	/**
	 * 処理を受理したか否かを表します．
	 * <code>true</code>が設定されたままの場合は，処理は受理されていません．
	 */
	private boolean isCancelled = true;


	/**
	 * ユーザ名を保持します．
	 */
	private String userName = null;


	/**
	 * パスワードを保持します．
	 */
	private String password = null;


	/**
	 * このクラスのインスタンスを生成します．
	 * @param nodeName 接続先ノードの名称．
	 * @param defUserName 初期値として表示される
	 * ユーザ名としてのデフォルトの文字列．
	 */
	public UserAuthenticationEvent(String nodeName, String defUserName) {
		this.nodeName = nodeName;
		this.userName = defUserName;
		// Starts cancelled, so a listener that does nothing leaves the request refused. The user
		// name is only a default to show.
		isCancelled = true;
	}


	/**
	 * 接続先ノードの名称を得ます．
	 * @return 接続先ノードの名称．
	 */
	public String getPeerNodeName() {

		return(nodeName);
	}


	/**
	 * 処理がキャンセルされたか否かを返します．
	 * @return 処理がキャンセルされたか否か．処理を受理した場合は
	 * <code>false</code>を返します．キャンセルされた場合，このメソッドは
	 * <code>true</code>を返します．
	 */
	public boolean isCancelled() {

		return(isCancelled);
	}


	/**
	 * 処理をキャンセルされた状態か否かを設定します．
	 * @param isCancelled 処理をキャンセルする場合に設定します．
	 */
	public void setCancelled(boolean isCancelled) {

		// Clearing the flag here alone accepts the request without credentials, leaving the
		// password null.
		this.isCancelled = isCancelled;
	}


	/**
	 * ユーザ名を取得します．
	 * @return ユーザ名．ユーザ認証情報が更新されていない場合は，
	 * nullを返す場合があります．
	 * @see #setAuthInfo(String, String)
	 */
	public String getUserName() {

		return(userName);
	}


	/**
	 * ユーザ・パスワードを取得します．
	 * @return ユーザ・パスワード．ユーザ認証情報が更新されていない場合は，
	 * nullを返します．
	 * @see #setAuthInfo(String, String)
	 */
	public String getPassword() {

		return(password);
	}


	/**
	 * ユーザ認証情報を設定し，処理を受理した状態にします．
	 * 設定後，上記の
	 * {@link #getUserName()}および{@link #getPassword()}によって
	 * 認証情報は取得可能になります．
	 * @param userName ユーザ名．
	 * @param password パスワード．
	 */
	public void setAuthInfo(String userName, String password) {

		this.userName = userName;
		this.password = password;
		// Accepting goes together with setting the credentials. A later setCancelled(true) still
		// refuses them.
		isCancelled = false;
	}

}
