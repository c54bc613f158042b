package com.bralevio.core.session.member;

import com.bralevio.api.session.SessionException;
import com.bralevio.api.session.SessionMemberState;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.util.Log;
import com.bralevio.protocol.SourcePerformerInfo;

/**
 * メンバーの状態別に動作を管理する抽象クラスです。
 */
public abstract class MemberStateAction
{
    private static final String STR_INCORRECT_METHOD_CALL = Messages.getString("MemberStateAction.0"); //$NON-NLS-1$

    /**
     * Base class for the member state pattern. Each event method here only logs, so a call made in
     * a state that does not override it is ignored rather than rejected.
     */
    protected SessionMemberImpl member = null;

    /*
     * (非 Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // The text depends on the subclass's getSesMemberState, so it must not return null.
        SessionMemberState stat = getSesMemberState();
        return stat.toString();
    }

    /**
     * メンバーの状態別に動作を管理する抽象クラスを生成します。
     * @param member
     */
    MemberStateAction(SessionMemberImpl member)
    {
        this.member = member;
    }

    /**
     * セッションメンバーの現在の状態を取得します。
     * @return
     */
    abstract SessionMemberState getSesMemberState();

    /**
     * メンバー状態が要求するアクション (セッションへの参加要求) を実行します。
     * @throws SessionException
     */
    void evtJoinSession() throws SessionException
    {
        // SessionException is declared for overriding states. This default never throws.
        Log.debug(STR_INCORRECT_METHOD_CALL, getSesMemberState());
    }

    /**
     * メンバー状態が要求するアクション (セッションからの離脱要求) を実行します。
     */
    void evtLeaveSession()
    {
        Log.debug(STR_INCORRECT_METHOD_CALL, getSesMemberState());
    }

    /**
     * メンバー状態が要求するアクション (ソースストリームの追加要求) を実行します。
     * @param segIo
     * @return
     */
    String evtAddSourceStream(SegmentIo segIo)
    {
        // States that do not support adding streams return null as the object ID.
        String objId = null;

        Log.debug(STR_INCORRECT_METHOD_CALL, getSesMemberState());

        return objId;
    }

    /**
     * メンバー状態が要求するアクション (ソースストリームの削除要求) を実行します。
     * @param objId
     */
    void evtRemoveSourceStream(String objId)
    {
        Log.debug(STR_INCORRECT_METHOD_CALL, getSesMemberState());
    }

    /**
     * メンバー状態が要求するアクション (シンクストリームセットアップ要求) を実行します。
     * @param srcPfmrInf
     */
    void evtSetupSinkStream(SourcePerformerInfo srcPfmrInf)
    {
        Log.debug(STR_INCORRECT_METHOD_CALL, getSesMemberState());
    }

    /**
     * メンバー状態が要求するアクション (共有ミキサーの制御権要求) を実行します。
     */
    void evtGetSharedMixerControl()
    {
        Log.debug(STR_INCORRECT_METHOD_CALL, getSesMemberState());
    }

    /**
     * メンバー状態が要求するアクション (テキストメッセージの送信) を実行します。
     * @param memberName
     * @param text
     */
    void evtSendInterMemberMessage(String memberName, String text)
    {
        Log.debug(STR_INCORRECT_METHOD_CALL, getSesMemberState());
    }

    /**
     * メンバー状態が要求するアクション (リモートベルの実行) を実行します。
     * @param memberName
     */
    void evtRingRemoteBell(String memberName)
    {
        Log.debug(STR_INCORRECT_METHOD_CALL, getSesMemberState());
    }

}
