package com.bralevio.api.event;

/**
 * セッション・メンバ間呼び出しイベントです．
 */
public class RingBellEvent extends SessionEvent {


	/**
	 * 呼び出し元のセッション・メンバの名称です．
	 */
	private String srcMemName = null;


	/**
	 * このクラスのインスタンスを生成します．
	 * @param srcStmId 呼び出しセッションのID．
	 * @param srcMemName 呼び出し元のセッション・メンバの名称．
	 */
	public RingBellEvent(String srcStmId, String srcMemName) {
		// The session ID becomes the event source. The caller's member name is kept as given.
		super(srcStmId);
		this.srcMemName = srcMemName;
	}


	/**
	 * 呼び出し元のセッション・メンバの名称を返します．
	 * @return 呼び出し元のセッション・メンバの名称．
	 */
	public String getSourceMemberName() {

		return(srcMemName);
	}

}
