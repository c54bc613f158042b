package com.bralevio.protocol;

/**
 * JSON-RPCのメッセージタイプ「Join-Member-Response」のタグ"params"の内容を取り込むクラス.
 * 
 */
public class JoinMemberResponse 
{
    /** "params"のタグ"memberRuntimeInfo"の値： ミーティングのメンバーごとに割り当てられるランタイム情報. */
    private MemberRuntimeInfo memberRuntimeInfo = null;
    
    /** "params"のタグ"memberUpdateReport"の値： リクエストの直前に現在ミーティングに参加している全てのメンバーの一覧を含む配列. */
    private MemberUpdateReport memberUpdateReport = null;
    
    /** "params"のタグ"performerUpdateReport"の値： リクエストの直前に現在ミーティングで活動している全てのストリームパフォーマーIOの一覧を含む配列. */
    private PerformerUpdateReport performerUpdateReport = null;
    
    /** No-argument constructor of {@link #JoinMemberResponse} class.*/
    public JoinMemberResponse()
    {
    }
   
    /** 
     * Constructor of {@link #JoinMemberResponse} class.
     * 
     * @param memRuntimeInf  memberRuntimeInfo タグの値
     * @param memUpddateRep  memberUpdateReport タグの値
     * @param pfmrUpdateRep  performerUpdateReport タグの値
     */
    public JoinMemberResponse(MemberRuntimeInfo memRuntimeInf, 
                                MemberUpdateReport memUpddateRep, 
                                PerformerUpdateReport pfmrUpdateRep)
    {
        // The three objects are stored by reference, not copied, so later changes to them show
        // through the getters.
        this.memberRuntimeInfo = memRuntimeInf;
        this.memberUpdateReport = memUpddateRep;
        this.performerUpdateReport = pfmrUpdateRep;
    }

    /** Returns "params"の"memberRuntimeInfo"の値. */
    public MemberRuntimeInfo getMemberRuntimeInfo()
    {
        // Each value is null when the object is built with the no-argument constructor.
        return memberRuntimeInfo;
    }
    
    /** Returns "params"の"memberUpdateReport"の値. */
    public MemberUpdateReport getMemberUpdateReport()
    {
        return memberUpdateReport;
    }

    /** Returns "params"の"performerUpdateReport"の値. */
    public PerformerUpdateReport getPerformerUpdateReport()
    {
        return this.performerUpdateReport;
    }
}
