package com.bralevio.api.session;

import com.bralevio.api.event.SessionEventListener;
import com.bralevio.api.system.CommPacket;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.system.SystemException;
import com.bralevio.core.session.owner.SessionOwnerImpl;
import com.bralevio.protocol.SessionProperty;

import java.util.List;

/**
 * 会議主催者の機能を提供します。<br>
 * 
 *
 */
public interface SessionOwner {
	
	/**
	 * Fixed role name. It is not localized, which is what the NON-NLS marker records.
	 */
	public static final String OWNER_NAME = "Owner"; //$NON-NLS-1$
	
	/** 
	 * 登録されている会議のプロパティのリストを取得します。<br>
	 * 
	 * @return 登録されている会議のプロパティのリストが返されます。<br>
	 * @see SessionProperty
	 */
	public static List<SessionProperty> getRegisteredSessionPropertyList() {
		
		// Forwards to SessionOwnerImpl. No owner instance is needed to list registered sessions.
		List<SessionProperty> list = SessionOwnerImpl.getRegisteredSessionPropertyList();
		return list;
	}
	
	/**
	 * Opening can fail with either exception, while closeSession declares none.
	 */
	public void openSession() throws SystemException, SessionException;
	
	public void closeSession();
	
	/**
	 * Each of these handlers receives the whole CommPacket. The interface fixes no packet layout
	 * and declares no exceptions.
	 */
	public void joinMember(CommPacket cp);
	public void leaveMember(CommPacket cp);
	public void addSourcePerformer(CommPacket cp);
	public void removeSourcePerformer(CommPacket cp);			
	public void removeInactivePerformer(CommPacket cp);
	
	/** 
	 * この会議を削除します。<br>
	 * 
	 */
	public void delete();
	
	/**
	 * Listeners are registered per owner object.
	 */
	public void addSessionEventListener(SessionEventListener tsl);
	public void removeSessionEventListener(SessionEventListener tsl);
	
	/**
	 * このオブジェクト IDの文字列形式の値を取得します。<br>
	 * 
	 * @return 本オブジェクト ID の文字列形式の値が返されます。<br>
	 * @see com.bralevio.api.system.ObjectId
	 */
	public String getObjectIdAsString();
	
	/**
	 * このオブジェクト IDを取得します。<br>
	 * <p>
	 * このオブジェクト IDは、MidField システム内において、<br>
	 * オブジェクトを一意に特定するために使用されます。<br>
	 * </p>
	 * 
	 * @return 本オブジェクト ID が返されます。<br>
	 * @see com.bralevio.api.system.ObjectId
	 */
	public ObjectId getObjectId();
	
	/**
	 * 会議名を取得します。<br>
	 * 
	 * @return 会議名文字列が返されます。<br>
	 *
	 */
	public String getSessionName();
	
	/**
	 * 会議オーナーの状態を取得します。<br>
	 * 
	 * @return 会議オーナーの状態が返されます。<br>
	 * @see SessionOwnerState
	 *
	 */
	public SessionOwnerState getSessionOwnerState();
	
	/**
	 * 会議のプロパティ情報を取得します。<br>
	 * 
	 * @return 会議プロパティクラスが返されます。<br>
	 * @see SessionProperty
	 *
	 */
	public SessionProperty getSessionProperty();
}
