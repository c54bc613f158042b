/*
 * Carries one meeting member's id and name for the joiningMemberInfo array, plus a keep-alive time
 * that is kept only in memory as a string.
 */
package com.bralevio.protocol;

/**
 * JSON-RPCのタグ"memberUpdateReport"配下のキー"joiningMemberInfo"の値として使用される、
 * ミーティングに参加しているメンバーの情報
 * 
 */
public class JoiningMemberInfo 
{
    /** "memberUpdateReport"のタグ"memberId"の内容.  */
    private String memberId = null;
    
    /** "memberUpdateReport"のタグ"memberName"の内容. */
    private String memberName = null;
    
    /** この参加者の最後のキープアライブ時刻： シリアライズされるJSON-RPCには含めない. */
    private transient String lastKeepAliveTime = null;
    
    /** No-argument constructor of {@link #JoiningMemberInfo} class.*/
    public JoiningMemberInfo()
    {
    }
   
    /** 
     * Constructor of {@link #JoiningMemberInfo} class.
     */
    public JoiningMemberInfo(String memberId, String memberName)
    {
        this.memberId = memberId;
        this.memberName = memberName;
    }
    
    /** このクラスの文字列的値を返戻する（メンバー名）. */
    @Override
    public String toString()
    {
        // Returns null when no name was given, as after the no-argument constructor.
        return memberName;
    }

    /** Returns メンバーidの値. */
    public String getMemberIdAsString()
    {
        return memberId;
    }
    
    /** Returns メンバー名の値. */
    public String getMemberName()
    {
        return memberName;
    }
    
    /** 最後のキープアライブ時刻を取得する（未設定の場合は 0）. */
    public long getLastKeepAliveTime()
    {
        long time = 0L;
        
        // Unset means 0; otherwise the decimal string written by setLastKeepAliveTime is parsed
        // back, so 12345L round-trips unchanged.
        if (lastKeepAliveTime != null) {
            time = Long.parseLong(lastKeepAliveTime);
        }
        
        return time;
    }

    /** 最後のキープアライブ時刻を設定する. */
    public void setLastKeepAliveTime(long lastKeepAliveTime)
    {
        // Stored as text in a transient field, so it is skipped when the object is serialized.
        this.lastKeepAliveTime = Long.toString(lastKeepAliveTime);
    }
}
