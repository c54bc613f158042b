/*
 * Pairs a studio's StudioInfo with a UsageStatus and renders the two as one display string.
 */
package com.bralevio.protocol;

/**
 * 個室の使用状況を示すクラス。
 */
public class StudioStatus {
	// toString用フォーマット文字列。
	private static final String FSTR_TO_STRING = "%s: %s";
	
	// 個室情報。
	private StudioInfo studioInfo = null;
	// 利用状況。
	private UsageStatus usageStatus = null;
	
	/**
	 * 空のコンストラクタ。
	 */
	public StudioStatus() {
		
	}

	/**
	 * コンストラクタ。
	 * @param studioInfo 個室情報。
	 * @param isOccupied 使用中状態。
	 * @param svrAddr サーバーアドレス。
	 * @param sesName セッション名。
	 */
	public StudioStatus(
			StudioInfo studioInfo,
            boolean isOccupied, String svrAddr, String sesName) {
		this.studioInfo = studioInfo;
		// UsageStatus stores the boolean as text via Boolean.toString. This class has no setter
		// for the field, so only this constructor sets it.
		this.usageStatus = new UsageStatus(isOccupied, svrAddr, sesName);
	}
	
	/**
	 * 個室情報を取得する。
	 * @return 個室情報。
	 */
	public StudioInfo getStudioInfo() {
		return this.studioInfo;
	}
	
	/**
	 * 個室の利用状況を取得する。
	 * @return 個室の利用状況。
	 */
	public UsageStatus getUsageStatus() {
		return this.usageStatus;
	}
	
	/**
	 * 個室情報を設定する。
	 * @param studioInfo 個室情報。
	 */
	public void setStudioInfo(StudioInfo studioInfo) {
		this.studioInfo = studioInfo;
		return;
		
	}

	@Override
	public String toString() {
		// Example: studio name A with session s1 gives "A: s1"; with no session only "A"; without
		// studio info the session name alone; with neither, as after the empty constructor,
		// Object's default class-name-and-hash text.
		String text = null;
		// 個室名とセッション名のうち、有るものから文字列を生成する。
		String sessionName = (this.usageStatus != null)
				? this.usageStatus.getSessionName() : null;
		if(this.studioInfo != null) {
			if(sessionName != null) {
				text = String.format(FSTR_TO_STRING,
						     this.studioInfo.getStudioName(),
						     sessionName);
			} else {
				text = this.studioInfo.getStudioName();
			}
		} else {
			if(sessionName != null) {
				text = sessionName;
			} else {
				text = super.toString();
			}
		}

		return text;

    }

}
