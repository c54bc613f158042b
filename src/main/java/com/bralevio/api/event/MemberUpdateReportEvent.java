package com.bralevio.api.event;

import com.bralevio.protocol.MemberUpdateReport;

/**
 * セッション・メンバ情報の更新報告イベントです．
 */
public class MemberUpdateReportEvent extends SessionEvent {


	/**
	 * 更新されるメンバの情報です．
	 */
	private MemberUpdateReport updRep = null;


	/**
	 * このクラスのインスタンスを生成します．
	 * @param srcStmId イベント発行元の情報ストリームのID．
	 * @param updRep セッション・メンバ情報の更新報告．
	 */
	public MemberUpdateReportEvent(String srcStmId,
			MemberUpdateReport updRep) {
		// The stream ID becomes the event source. The report is held as given and returned
		// unchanged by the getter.
		super(srcStmId);
		this.updRep = updRep;
	}


	/**
	 * セッション・メンバ情報の更新報告を得ます．
	 * @return セッション・メンバ情報の更新報告．
	 */
	public MemberUpdateReport getMemberUpdateReport() {

		return(updRep);
	}

}
