package com.bralevio.protocol;

/**
 * JSON-RPCのメッセージタイプ「Member-Update-Report」のタグ"params"の内容を取り込むクラス.
 * 
 * <P>
 *  ミーティングに対するメンバーの増加減少に関していずれかのサーバーから送信される。
 *   ミーティングのプロパティや可変の状態パラメータの配列から構成される。
 *   配列のそれぞれの要素が、メンバーのオブジェクトIDとメンバー名を伝える。
 * </P>
 * 
 */
public class MemberUpdateReport
{
    /** 
     * このレポートの種類列挙値.
     */
    public enum ReportType {
        /** ミーティングへの参加の報告. */
        JOIN_MEMBER_INFO,
           
        /** ミーティングからの脱退の報告. */
        LEAVE_MEMBER_INFO,
           
        /** 参加クライアント一覧の送信. */
        CURRENT_MEMBER_INFO
    }

    /** "params"のタグ"reportType"の内容： レポートの種別. */
    private ReportType reportType = null;
    
    /** "params"のタグ"updatedMemberId"の内容： アップデートの対象のソースメンバー. */
    private String updatedMemberId = null;
    
    /** "params"のタグ"joiningMemberInfo" : タグ"reportType"の値が「CURRENT_MEMBER_INFO」のとき、プロパティの完全配列. */
    private JoiningMemberInfo[] joiningMemberInfoArray = null;
    
    /** No-argument constructor of {@link #MemberUpdateReport} class.*/
    public MemberUpdateReport()
    {
    }

    /** 
     * Constructor of {@link #MemberUpdateReport} class.
     * 
     * @param type          reportType タグの値
     * @param memId         updatedMemberId タグの値
     * @param array         joiningMemberInfo タグの値の配列
     */
    public MemberUpdateReport(ReportType type, String memId, JoiningMemberInfo[] array)
    {
        // The array is kept by reference, and the getter returns that same array.
        reportType = type;
        updatedMemberId = memId;
        joiningMemberInfoArray = array;
    }
    
    /** Returns "params"の"reportType"の値. */
    public ReportType getReportType()
    {
        return reportType;
    }
    
    /** Returns "params"の"updatedMemberId"の値. */
    public String getUpdatedMemberId() 
    {
        return updatedMemberId;
    }

    /** Returns "params"の"joiningMemberInfo"の配列. */
    public JoiningMemberInfo[] getJoiningMemberInfoArray()
    {
        return joiningMemberInfoArray;
    }
    
    /** プロパティから対象のメンバー名を取り出す. */
    public String getUpdatedMemberName() 
    {
        String name = null;
        
        // Without an updated id or a member array there is nothing to match, so null is returned.
        if (updatedMemberId == null || joiningMemberInfoArray == null) {
            return name;
        }
        
        // The first entry with an equal id wins. Entries with a null id never match.
        for (JoiningMemberInfo inf : joiningMemberInfoArray) {
            String memId = inf.getMemberIdAsString();
            
            if (updatedMemberId.equals(memId)) {
                name = inf.getMemberName();
                break;
            }
        }
        
        // The result is also null when no entry carries the updated id.
        return name;
    }
}
