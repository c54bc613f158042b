package com.bralevio.api.session;

import com.bralevio.api.event.SessionEventListener;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.system.SystemException;
import com.bralevio.core.session.member.SessionMemberImpl;
import com.bralevio.protocol.JoiningMemberInfo;
import com.bralevio.protocol.PerformerInfo;
import com.bralevio.protocol.SessionProperty;
import com.bralevio.protocol.SourcePerformerInfo;
import com.bralevio.protocol.StudioStatus;

import java.util.List;

/**
 * 会議参加客員の機能を提供します。<br>
 * 
 *
 */
public interface SessionMember {

	/**
	 * Fixed role name. It is not localized, which is what the NON-NLS marker records.
	 */
	public static final String MEMBER_NAME = "Member"; //$NON-NLS-1$
	
	/**
	 * The static methods only forward to SessionMemberImpl. The interface itself keeps no state.
	 */
	public static void setupNewSession(SessionProperty sesProp) 
			throws SessionException {
		
		SessionMemberImpl.setupNewSession(sesProp);
	}

	/**
	 * このクラスの新しいインスタンスを構築します。<br>
	 * 
	 * @param memProp  参加するMemberのプロパティを指定します。<br>
	 * @exception SystemException 起動に失敗した場合<br>
	 * 
	 */
	public static SessionMember newInstance(MemberProperty memProp) 
			throws SystemException {
		
		// Builds a member from the given property. It throws SystemException if start-up fails.
		SessionMember member = SessionMemberImpl.newInstance(memProp);
		return member;
	}
	
	/**
	 * Returns the instance held by the implementation class instead of building a new one. Use
	 * newInstance to create one.
	 */
	public static SessionMember getInstance() {
		
		SessionMember member = SessionMemberImpl.getInstance();
		return member;
	}
	
	/**
	 * Lets a caller check session membership without holding a member instance.
	 */
	public static boolean isInSession() {
	
		boolean isInSession = SessionMemberImpl.isInSession();
		return isInSession;
	} 
	
	/**
	 * The server address is passed through unchanged. This query can fail with SystemException as
	 * well as SessionException.
	 */
	public static List<StudioStatus> getStudioStatusList(String svrAddr) 
			throws SystemException, SessionException {
		
		List<StudioStatus> list = SessionMemberImpl.getStudioStatusList(svrAddr);
		return list;
	}
	
	/**
	 * Unlike the studio status query, this one declares only SessionException.
	 */
	public static List<SessionProperty> getSessionPropertyList(String svrAddr) 
			throws SessionException {
		
		List<SessionProperty> list = SessionMemberImpl.getSessionPropertyList(svrAddr);
		return list;				
	}
	
	/**
	 * 会議に参加します。<br>
	 * 
	 * @exception SessionException 会議への参加に失敗した場合<br>
	 */
	public void joinSession() throws SessionException;
	
	/** 
	 * 会議を退出します。<br>
	 */
	public void leaveSession();
	
	/** 
	 * ソースパフォーマを追加します。<br>
	 * 
	 * @param sgtIo ソースパフォーマの SegmentIo を指定します。<br>
	 * @return 追加されたソースパフォーマのIDが返されます。<br>
	 */
	public String addSourceStream(SegmentIo sgtIo);
	
	/** 
	 *  ソースパフォーマを削除します。<br>
	 * 
	 * @param svrName ソースの出力サーバ名を指定します。<br>
	 */
	public void removeSourceStream(String svrName);
	
	/** 
	 * 指定した送信ターゲットに対してシンクを設定します。<br>
	 * 
	 * @param spi 受信ディスパッチャで付加する送信パフォーマの SourcePerformerInfo を指定します。<br>
	 * @see SourcePerformerInfo
	 */
	public void setupSinkStream(SourcePerformerInfo spi);
	
	/** 
	 * 共有ミキサーコントロールを取得します。<br>
	 */
	public void getSharedMixerControl();
	
	/** 
	 * 会議内の客員に対してメッセージを送信します。<br>
	 * 
	 * @param toName 宛先客員名を指定します。<br>
	 * @param msg 送信するメッセージを指定します。<br>
	 */
	public void dispatchInterMemberMessage(String toName, String msg);
	
	/** 
	 * リモートベルを鳴動します。<br>
	 * 
	 * @param toName 宛先客員名を指定します。<br>
	 */
	public void ringRemoteBell(String toName);
	
	/** 
	 * このメンバーを削除します。<br>
	 */
	public void delete();
	
	/**
	 * Listeners are added and removed per member object, not through the static methods.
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
	 *
	 */
	public ObjectId getObjectId();		
	
	/**
	 * 会議客員名を取得します。<br>
	 * 
	 * @return 会議客員名文字列が返されます。<br>
	 *
	 */
	public String getMemberName();
	
	/**
	 * 会議客員の状態を取得します。<br>
	 * 
	 * @return 会議客員の状態が返されます。<br>
	 * @see SessionMemberState
	 *
	 */
	public SessionMemberState getSesMemberState();
	
	/**
	 * 会議客員のプロパティ情報を取得します。<br>
	 * 
	 * @return 会議客員プロパティクラスが返されます。<br>
	 * @see MemberProperty
	 *
	 */
	public MemberProperty getMemberProperty();
	
	/**
	 * 参加スタジオがローカル送信しているパフォーマ配列を取得します。<br>
	 * 
	 * @return 参加スタジオがローカル送信しているパフォーマ配列が返されます。<br>
	 * @see SourcePerformerInfo
	 *
	 */
	public SourcePerformerInfo [] getLocalSourcePerformerInfoArray();
	
	/**
	 * 参加スタジオと中継サーバー間の中継ポイントパフォーマ配列を取得します。<br>
	 * 
	 * @return 参加スタジオと中継サーバー間の中継ポイントパフォーマ配列が返されます。<br>
	 * @see RelayPointInfo
	 *
	 */
	public RelayPointInfo [] getRelayPointInfoArray();
	
	/**
	 * 入場スタジオパフォーマ配列を取得します。<br>
	 * 
	 * @return 入場スタジオパフォーマ配列が返されます。<br>
	 * @see JoiningMemberInfo
	 *
	 */
	public JoiningMemberInfo [] getJoiningMemberInfoArray();
	
	/**
	 * 参加スタジオの送信パフォーマ配列を取得します。<br>
	 * 
	 * @return 参加スタジオの送信パフォーマ配列が返されます。<br>
	 * @see SourcePerformerInfo
	 *
	 */
	public SourcePerformerInfo [] getSourcePerformerInfoArray();
	
	/**
	 * 指定した I/O IDに対する PerformerInfo を取得します。<br>
	 * 
	 * @param ioId 取得する PerformerInfo の パフォーマ ID を指定します。<br>
	 * @return 指定した IO IDの PerformerInfo が返されます。<br>
	 * @see PerformerInfo
	 *
	 */
	public PerformerInfo getPerformerInfoInStreamGraph(String ioId);
	
	/**
	 * 共有ミキサーのオーナー権を取得しているかの可否を取得します。<br>
	 * 
	 * @return 共有ミキサーのオーナー権を持つ場合は true が、<br>
	 * 持たない場合は false が返されます。<br>
	 *
	 */
	public boolean hasSharedMixerControl();
}
