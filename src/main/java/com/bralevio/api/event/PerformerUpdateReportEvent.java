/*
 * Session event that carries a stream performer (output stream) update report. The source
 * information stream's ID becomes the event source, and the getter returns the stored report
 * reference.
 */
package com.bralevio.api.event;

import com.bralevio.protocol.PerformerUpdateReport;

/**
 * ストリーム・パフォーマ（出力ストリーム）情報の更新報告イベントです．
 */
public class PerformerUpdateReportEvent extends SessionEvent {


	/**
	 * 更新されるストリーム・パフォーマ（出力ストリーム）の情報です．
	 */
	private PerformerUpdateReport updRep = null;


	/**
	 * このクラスのインスタンスを生成します．
	 * @param srcStmId イベント発行元の情報ストリームのID．
	 * @param updRep ストリーム・パフォーマ（出力ストリーム）情報の更新報告．
	 */
	public PerformerUpdateReportEvent(String srcStmId,
			PerformerUpdateReport updRep)
	{
		// The stream ID is passed up to MfsEvent and is read back through getEventSource().
		super(srcStmId);
		this.updRep = updRep;
	}


	/**
	 * ストリーム・パフォーマ（出力ストリーム）情報の更新報告を得ます．
	 * @return ストリーム・パフォーマ（出力ストリーム）情報の更新報告．
	 */
	public PerformerUpdateReport getPerformerUpdateReport()
	{
		return(updRep);
	}

}
