package com.bralevio.protocol;

/**
 * JSON-RPCのメッセージタイプ「Text-Message」または「Ring-Bell」のタグ"params"の内容を取り込むクラス.
 * 
 */
public class InterMemberMessage
{ 
    /** "params"のタグ"sourceMemberId"の値： ソース側メンバーのオブジェクトID. */
    private String sourceMemberId = null;
    
    /** "params"のタグ"message"の値： 送信するメッセージ文字列. */
    private String message = null;
    
    /** No-argument constructor of {@link #InterMemberMessage} class.*/
    public InterMemberMessage()
    {
    } 
    
    /** Constructor of {@link #InterMemberMessage} class.*/
    public InterMemberMessage(String sourceMemberId, String message)
    {
        // Both values are stored as given, and either may be null.
        this.sourceMemberId = sourceMemberId;
        this.message = message;
    }

    /** Returns "params"の"sourceMemberId"の値. */
    public String getSourceMemberId()
    {
        return sourceMemberId;
    }
    
    /** Returns "params"の"message"の値. */
    public String getInterMemberMessage()
    {
        // Returns the "message" field even though the getter name differs from the tag name.
        return message;
    }
}
