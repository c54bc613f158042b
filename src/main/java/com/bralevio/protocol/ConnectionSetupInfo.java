/*
 * Holds the four string values of a Connection-Setup-Request params object, each read and written
 * through a plain getter and setter, with two constants that name the authentication types.
 */
package com.bralevio.protocol;

/**
 * JSON-RPCのメッセージタイプ「Connection-Setup-Request」のタグ"params"の内容を生成するクラス.
 * 
 */
public class ConnectionSetupInfo
{
    /** タグ"authenticationType"の値に用いる定数： 認証を要しない. */
    public static final String AUTH_TYPE_NONE = "NONE";
    
    /** タグ"authenticationType"の値に用いる定数： パスワードを使用する. */
    public static final String AUTH_TYPE_PASSWORD = "PASSWORD";
    
    /** "params"のタグ"systemVersion"の内容. */
    private String systemVersion = null;
    
    /** "params"のタグ"unsupportedVersion"の内容. */
    private String unsupportedVersion = null;
    
    /** "params"のタグ"authenticationType"の内容. */
    private String authenticationType = null;
    
    /** "params"のタグ"authenticationData"の内容. */
    private String authenticationData = null;
    
    /** No-argument constructor of {@link #ConnectionSetupInfo} class.*/
    public ConnectionSetupInfo()
    {
    }
    
    /** Returns "params"の"systemVersion"の値. */
    public String getSystemVersion()
    {
        // Null until setSystemVersion is called, since the no-argument constructor leaves every
        // field null.
        return systemVersion;
    }
    
    /** Returns "params"の"unsupportedVersion"の値. */
    public String getUnsupportedVersion()
    {
        return unsupportedVersion;
    }
    

    /** Returns "params"の"authenticationType"の値. */
    public String getAuthenticationType()
    {
        return authenticationType;
    }
    
    /** Returns "params"の"authenticationData"の値. */
    public String getAuthenticationData()
    {
        return authenticationData;
    }
    

    /** Set "params"の"systemVersion"の値として引数の値を設定する. */
    public void setSystemVersion(String systemVersion)
    {
        // Overwrites any earlier value; null is accepted as well.
        this.systemVersion = systemVersion;
    }
    
    /** Set "params"の"unsupportedVersion"の値. */
    public void setUnsupportedVersion(String unsupportedVersion)
    {
        this.unsupportedVersion = unsupportedVersion;
    }

    /** Set "params"の"authenticationType"の値. */
    public void setAuthenticationType(String authenticationType)
    {
        // Any string is stored as given; nothing here limits it to AUTH_TYPE_NONE or
        // AUTH_TYPE_PASSWORD or checks it against authenticationData.
        this.authenticationType  = authenticationType;
    }
    
    /** Set "params"の"authenticationData"の値. */
    public void setAuthenticationData(String authenticationData)
    {
        // Stored independently of the type, so a caller must keep the type and the data consistent
        // itself.
        this.authenticationData  = authenticationData;
    }
}
