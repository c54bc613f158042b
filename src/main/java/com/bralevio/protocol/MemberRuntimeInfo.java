package com.bralevio.protocol;

/**
 * JSON-RPCのタグ"params"配下で使用している、カンファレンスのメンバーに割り当てているランタイム情報.
 * 
 * <P>
 *  ミーティングへ参加を許可したクライントに対し、個別の私的なミキサーを提供する。
 *  「MemberRuntimeInfo」は、この私的なミキサーを制御するための情報と、
 *  割り当てられたミキサーの出力の情報を提供する。
 * </P>
 * 
 */
public class MemberRuntimeInfo 
{
    /** 私的なビデオミキサーのオブジェクトID. */
    private String privateVideoMixerId = null;
    
    /** このメンバーの私的なビデオミキサーの出力情報. */
    private StreamInfo privateVideoMixerOutputInfo = null;
    
    /** 私的なオーディオミキサーのオブジェクトID. */
    private String privateAudioMixerId = null;
    
    /** このメンバーの私的なオーディオミキサーの出力情報. */
    private StreamInfo privateAudioMixerOutputInfo = null;
    
    /** No-argument constructor of {@link #MemberRuntimeInfo} class.*/
    public MemberRuntimeInfo()
    {
    }
    
    /** Returns this value of "privateVideoMixerObjectId". */
    public String getPrivateVideoMixerObjectId()
    {
        // The accessors say "ObjectId" while the fields are named privateVideoMixerId and
        // privateAudioMixerId. Code that maps fields by name sees the shorter names.
        return privateVideoMixerId;
    }
    
    /** Returns this value of "privateVideoMixerOutputInfo". */
    public StreamInfo getPrivateVideoMixerOutputInfo()
    {
        // Null until set. Video and audio values are set independently of each other.
        return privateVideoMixerOutputInfo;
    }
    
    /** Returns this value of "privateAudioMixerObjectId". */
    public String getPrivateAudioMixerObjectId()
    {
        return privateAudioMixerId;
    }
    
    /** Returns this value of "privateAudioMixerOutputInfo". */
    public StreamInfo getPrivateAudioMixerOutputInfo()
    {
        return privateAudioMixerOutputInfo;
    }
    
    /** Set this value of "privateVideoMixerObjectId". */
    public void setPrivateVideoMixerObjectId(String pvmId)
    {
        this.privateVideoMixerId  = pvmId;
    }
    
    /** Set this value of "privateVideoMixerOutputInfo". */
    public void setPrivateVideoMixerOutputInfo(StreamInfo pvmOutInf)
    {
        // The StreamInfo is kept by reference.
        this.privateVideoMixerOutputInfo = pvmOutInf;
    }
    
    /** Set this value of "privateAudioMixerObjectId". */
    public void setPrivateAudioMixerObjectId(String pamId)
    {
        this.privateAudioMixerId  = pamId;
    }
    
    /** Set this value of "privateAudioMixerOutputInfo". */
    public void setPrivateAudioMixerOutputInfo(StreamInfo pamOutInf)
    {
        this.privateAudioMixerOutputInfo = pamOutInf;
    }
}
