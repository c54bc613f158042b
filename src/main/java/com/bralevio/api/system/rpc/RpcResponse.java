package com.bralevio.api.system.rpc;

import java.util.Map;

public class RpcResponse {
	public RpcResponse() {
		// do nothing.
	}
	
	/**
	 * RpcResposeオブジェクトを初期化します。
	 * 
	 * @param version RPCのバージョンを指定します。
	 */
	public RpcResponse(RpcVersion version) {
		// A null version leaves mfsRpc null, which getVersion reports as VERSION_UNKNOWN.
		if (version != null) {
			this.mfsRpc = version.toString();
		}
	}
	
	/**
	 * RpcResposeオブジェクトを初期化します。
	 * 
	 * @param version RPCのバージョンを指定します。
	 * @param rpcReq 送信元の RpcRequest オブジェクトを指定します。
	 */
	public RpcResponse(RpcVersion version, RpcRequest rpcReq) {
		if (version != null) {
			this.mfsRpc = version.toString();
		}
		if (rpcReq != null) {
			// Copies the request's id so the reply can be matched to it. This throws if the
			// request has no id set.
			this.setId(rpcReq.getId());
		}
	}
	
	/**
	 * RPCのバージョンを取得します。
	 * 
	 * @return RPCのバージョンを返します。
	 */
	public RpcVersion getVersion() {
		RpcVersion version = RpcVersion.fromString(this.mfsRpc);
		return version;
	}
	
	/**
	 * RPCの戻り値を取得します。
	 * 
	 * @return RPCの実行結果を返します。
	 */
	public Object getResult() {
		return this.result;
	}
	
	/**
	 * RPCの実行エラー情報を取得します。
	 * 
	 * @return RPCのエラー情報を返します。
	 */
	public Map<String, Object> getError() {
		return error;
	}

	/**
	 * RPCのユニークIDを取得します。
	 * 
	 * @return RPCのユニークIDを返します。
	 */
	public int getId() {
		// Throws NumberFormatException when id is null or was given non-numeric text through
		// setId(String).
		int id = Integer.parseInt(this.id);
		return id;
	}

	/**
	 * RPCの戻り値を設定します。
	 * 
	 * @param result RPCの実行結果を指定します。
	 */
	public void setResult(Object result) {
		this.result = result;
	}
	
	/**
	 * RPCの実行エラー情報を設定します。
	 * 
	 * @param error RPCのエラー情報を指定します。
	 */
	public void setError(Map<String, Object> error) {
		this.error = error;
	}
	
	/**
	 * RPCのユニークIDを設定します。
	 * 
	 * @param id RPCのユニークIDを指定します。
	 */
	public void setId(int id) {
		this.id = Integer.toString(id);
	}
	
	/**
	 * RPCのユニークIDを設定します。
	 * 
	 * @param id RPCのユニークIDを指定します。
	 */
	public void setId(String id) {
		this.id = id;
	}

	/** RPCのバージョン */
	private String mfsRpc;
	/** RPCの戻り値 */
	private Object result;
	/** RPCのエラー */
	private Map<String, Object> error;
	/** RPCのユニークID */
	private String id;
}
