package com.bralevio.api.session;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.protocol.MemberRuntimeInfo;
import com.bralevio.protocol.MemberSetupInfo;
import com.bralevio.protocol.PerformerIo;
import com.bralevio.protocol.SessionProperty;

import java.util.Date;

/**
 * 会議客員情報を表します。<br>
 *
 */
public class MemberProperty {
	
	// 会議参加客員の初期名
	private static final String STR_DEFAULT_MEMBER_NAME = Messages.getString("MemberProperty.0"); //$NON-NLS-1$
	
	// 初期名の書式にノード名を埋め込んで返す
	public static String getDefaultMemberName() {
		
		// The format text is read from the current system property on every call, so a changed
		// node name appears in the next default name. The message is used as a format pattern with
		// the node name as its only argument.
		SystemProperty sp = SystemProperty.getCurrentProperty();
		String defName = String.format(STR_DEFAULT_MEMBER_NAME, sp.getNodeName());
		return defName;
	}
	
	/** 会議プロパティ **/
	private SessionProperty sesProp;
	/** 会議参加客員設定情報 **/
	private MemberSetupInfo setupInf; 
	/** 会議参加客員ランタイム情報  **/
	private MemberRuntimeInfo runtimeInf; 
	/** ソースパフォーマ自動受信フラグ **/
	private boolean isAutoRecv;
	/** 共有ビデオミキサー使用可否フラグ **/ 
	private boolean isSvmUsed;
	/** 会議参加日時 **/
	private Date joinTime = null;
	/** 会議退出日時 **/ 
	private Date leaveTime = null;
    
    /**
     * 新しい会議客員情報を構築します。<br>
     * 
     * @param sesProp 接続する会議のプロパティを指定します。<br>
     *
     */
    public MemberProperty(SessionProperty sesProp) {
    	
    	// The session property is stored by reference and not copied. Null is passed through
    	// unchecked.
    	setSessionProperty(sesProp);
    	// Each instance gets its own setup and runtime info. No setter replaces setupInf, so the
    	// name and private-mixer accessors below always act on this one object.
    	setupInf = new MemberSetupInfo();
    	runtimeInf = new MemberRuntimeInfo();
    }

    /**
     * 会議プロパティを取得します。<br>
     *
     * @return 参加する会議のプロパティが返されます。<br>
     */
    public SessionProperty getSessionProperty() {
    	
    	return sesProp;	
    }
    
    /**
     * 受信ディスパッチャの自動受信の可否を取得します。<br>
     * 
     * @return 受信ディスパッチャの自動受信を行う場合は true、<br>
     * 行わない場合は false が返されます。<br>
     * 
     */
    public boolean isAutoReceive() {
    	
    	return isAutoRecv;
    }
    
    /**
     * 共有ビデオミキサーの使用の可否を取得します。<br>
     * 
     * @return 共有ビデオミキサーを使用する場合は true、<br>
     * 使用しない場合は false が返されます。<br>
     * 
     */
    public boolean isSharedVideoMixerUsed() {
    	return isSvmUsed;
    }
    /**
     * 会議参加客員設定情報を取得します。<br>
     * 
     * @return 会議参加客員設定情報が返されます。<br>
     * 
     */
    public MemberSetupInfo getMemberSetupInfo() {
    	
    	return setupInf;
    }
    
    /**
     * 会議参加客員ランタイム情報を取得します。<br>
     * 
     * @return 会議参加客員ランタイム情報が返されます。<br>
     * 
     */
    public MemberRuntimeInfo getMemberRuntimeInfo() {
    	
    	return runtimeInf;
    }
    /**
     * 客員名を取得します。<br>
     * 
     * @return 会議客員名文字列が返されます。
     * 
     */
    public String getMemberName() {
    	
    	// The member name is kept only in setupInf, not in a field of this class.
    	return setupInf.getMemberName();
    }
    
    /**
     * 会議入場日時を取得します。<br>
     * 
     * @return 会議入場日時が返されます。
     * 
     */
    public Date getJoinTime() {
    	
    	// Returns the stored Date itself, so a caller that changes it also changes this object. It
    	// is null until a time is set.
    	return joinTime;
    }
    
    /**
     * 会議退場日時を取得します。<br>
     * 
     * @return 会議退場日時が返されます。
     * 
     */
    public Date getLeaveTime() {
    	
    	// Returns the stored Date itself. After updateJoinTime this is the same object as the join
    	// time.
    	return leaveTime;
    	
    }
    /**
     * 専用ビデオミキサーの使用可否を取得します。<br>
     * 
     * @return 専用ビデオミキサーを使用する場合は true、<br>
     * 使用しない場合は false が返されます。<br>
     * 
     */
    public boolean isPrivateVideoMixerUsed() {
    	
    	return setupInf.hasPrivateVideoMixer();
    }
    
    /**
     * 専用ビデオミキサーのIOを取得します。<br>
     * 
     * @return 専用ビデオミキサーのIOが返されます。<br>
     */
    public PerformerIo getPrivateVideoMixerIO() {
    	
    	return setupInf.getPrivateVideoMixerIo();
    }
    
    /**
     * 専用オーディオミキサー使用可否を取得します。<br>
     * 
     * @return 専用オーディオミキサーを使用する場合は true、<br>
     * 使用しない場合は false が返されます。<br>
     * 
     */
    public boolean isPrivateAudioMixerUsed() {
    	
    	return setupInf.hasPrivateAudioMixer();
    }
    
    /**
     * 専用オーディオミキサーのIOを取得します。<br>
     * 
     * @return 専用オーディオミキサーのIOが返されます。<br>
     */
    public PerformerIo getPrivateAudioMixerIO() {
    	
    	return setupInf.getPrivateAudioMixerIo();
    }
    
    /**
     * 接続する会議のプロパティを設定します。<br>
     * 
     * @param sesProp 接続する会議のプロパティを指定します。<br>
     *
     */
	public void setSessionProperty(SessionProperty sesProp) {
    	
    	this.sesProp = sesProp;
    }
    
	/**
     * 受信ディスパッチャの自動受信を設定します。<br>
     * 
     * @param isAutoRecv 受信ディスパッチャの自動受信を行う場合は true、<br>
     * 行わない場合は false を指定します。<br>
     * 
     */
    public void setAutoReceive(boolean isAutoRecv) {
    	
    	this.isAutoRecv = isAutoRecv;
    }
    
    /**
     * 共有ビデオミキサーの使用を設定します。<br>
     * 
     * @param isSvmUsed 共有ビデオミキサーを使用する場合は true、<br>
     * 使用しない場合は false を指定します。<br>
     * 
     */
    public void setSharedVideoMixerUsed(boolean isSvmUsed) {
    	
    	this.isSvmUsed = isSvmUsed;
    }
    
    /**
     * 会議参加客員ランタイム情報を設定します。<br>
     * 
     * @param runtimeInf 設定する会議参加客員ランタイム情報を指定します。<br>
     *
     */
    public void setMemberRuntimeInfo(MemberRuntimeInfo runtimeInf) {
    	
    	// Only the runtime info can be swapped after construction. The setup info stays the
    	// instance created in the constructor.
    	this.runtimeInf = runtimeInf;
    }
    
    /**
     * 客員名を設定します。<br>
     * 
     * @param memName 客員名文字列を指定します。<br>
     *
     */
    public void setMemberName(String memName) {
    	
    	this.setupInf.setMemberName(memName);
    }
    
    /**
     * 会議入場日時を設定します。<br>
     * 
     * @param date 会議入場日時を指定します。<br>
     *
     */
    public void getJoinTime(Date date) {
    	
    	// This overload takes a Date and stores it as the join time. Unlike updateJoinTime, it
    	// leaves leaveTime untouched.
    	this.joinTime = date;
    }
    
    /**
     * 会議退場日時を設定します。<br>
     * 
     * @param date 会議退場日時を指定します。<br>
     *
     */
    public void getLeaveTime(Date date) {
    	
    	// This overload takes a Date and stores it as the leave time.
    	this.leaveTime = date;
    }
 
    /**
     * 専用ビデオミキサーの使用可否を設定します。<br>
     * 
     * @param isPvmUsed 専用ビデオミキサーの使用可否を指定します。<br>
     *
     */
    public void setPrivateVideoMixerUsed(boolean isPvmUsed) {

		setupInf.setPrivateVideoMixer(isPvmUsed);
    }
	
	/**
     * 専用ビデオミキサーのIOを設定します。<br>
     * 
     * @param pvmIo 専用ビデオミキサーのIOを指定します。<br>
     *
     */
    public void setPrivateVideoMixerIO(PerformerIo pvmIo) {

		setupInf.setPrivateVideoMixerIo(pvmIo);
    }
    
    /**
     * 専用オーディオミキサーの使用可否を設定します。<br>
     * 
     * @param isPamUsed 専用オーディオミキサーの使用可否を指定します。<br>
     *
     */
    public void setPrivateAudioMixerUsed(boolean isPamUsed) {
    	
		setupInf.setPrivateAudioMixer(isPamUsed);
    }
	
	/**
     * 専用オーディオミキサーのIOを設定します。<br>
     * 
     * @param pamIo 専用オーディオミキサーのIOを指定します。<br>
     *
     */
    public void setPrivateAudioMixerIO(PerformerIo pamIo) {
    	
		setupInf.setPrivateAudioMixerIo(pamIo);
    }
    
    // 入場日時を現在時刻にし、退場日時も同じ値にそろえる
    public void updateJoinTime() {
    	
    	// Both fields point at one Date, so a fresh join reads as zero duration until
    	// updateLeaveTime runs. Mutating that Date through either getter changes both times.
    	this.joinTime = new Date(System.currentTimeMillis());
    	this.leaveTime = this.joinTime;
    }
    
    public void updateLeaveTime() {
    	
    	// Only leaveTime is replaced. joinTime stays null if it was never set, and the two times
    	// then refer to separate objects.
    	this.leaveTime = new Date(System.currentTimeMillis());
    }
}
