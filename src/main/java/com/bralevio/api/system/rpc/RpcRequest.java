package com.bralevio.api.system.rpc;

public class RpcRequest {

	/**
	 * 本クラスの暗黙的なコンストラクタです。
	 * <p>
	 * 本コンストラクタは暗黙的に使用することを想定していません。<br>
	 */
	public RpcRequest() {
		// do nothing.
	}
	
	/**
	 * 本RPCメッセージのオブジェクトを生成します。
	 * 
	 * @param version RPCのバージョンを指定します。
	 * @param method 呼び出し先のメソッドを指定します。
	 */
	public RpcRequest(RpcVersion version, String method) {
		// version must not be null, because toString() is called on it unconditionally.
		this.mfsRpc = version.toString();
		this.method = method;
	}
	
	/**
	 * RPCのバージョンを取得します。
	 * 
	 * @return RPCのバージョンを返します。
	 */
	public RpcVersion getVersion() {
		// A missing or unrecognised version string yields VERSION_UNKNOWN rather than an error.
		RpcVersion version = RpcVersion.fromString(this.mfsRpc);
		return version;
	}
	
	/**
	 * RPCのメソッド名を取得します。
	 * 
	 * @return RPCのメソッド名を返します。
	 */
	public String getMethod() {
		return this.method;
	}
	
	/**
	 * RPCのパラメータ情報を取得します。
	 * 
	 * @return RPCのパラメータ情報を返します。
	 */
	public Object getParams() {
		return this.params;
	}
	
	/**
	 * RPCのユニークIDを取得します。
	 * 
	 * @return RPCのユニークIDを返します。
	 */
	public int getId() {
		// Throws NumberFormatException if setId was never called, since id stays null until then.
		int id = Integer.parseInt(this.id);
		return id;
	}
	
	/**
	 * RPCのパラメータ情報を設定します。
	 * 
	 * @param param RPCに渡すパラメータ情報を指定します。
	 */
	public void setParams(Object param) {
		this.params = param;
	}
	
	/**
	 * RPCのユニークIDを設定します。
	 * 
	 * @param id RPCのユニークIDを指定します。
	 */
	public void setId(int id) {
		this.id = Integer.toString(id);
	}

	/** RPCのバージョン */
	private String mfsRpc;
	/** 呼び出し先メソッド */
	private String method;
	/** RPCのパラメータ */
	private Object params;
	/** RPCのユニークID */
	private String id;
}
