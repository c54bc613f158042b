package com.bralevio.protocol;

import com.bralevio.api.system.ObjectId;

import java.util.UUID;

/**
 * JSON-RPCのタグ"memberUpdateReport"配下のキー"updatedMemberInfo"の値として使用される、
 * メンバーの参加や脱退に関連するタグ"setupInfo"の内容を扱う.
 * 
 * <P>
 *  ここで参加予定のメンバーの情報と、私的なミキサーを生成してそのための情報を追加する。
 * </P>
 * 
 */
public class MemberSetupInfo 
{
    /** タグ"memberId"の内容.  */
    private String memberId = null;
    
    /** タグ"memberName"の内容. */
    private String memberName = null;
    
    /** "MemberSetupInfo"のタグ"hasPrivateVideoMixer"の内容. */
    private String hasPrivateVideoMixer = null;
            
    /** "MemberSetupInfo"のタグ"privateVideoMixerIo"の内容. */
    private PerformerIo privateVideoMixerIo = null;
    
    /** "MemberSetupInfo"のタグ"hasPrivateAudioMixer"の内容. */
    private String hasPrivateAudioMixer = null;
            
    /** "MemberSetupInfo"のタグ"privateAudioMixerIo"の内容. */
    private PerformerIo privateAudioMixerIo = null;
    

    /** No-argument constructor of {@link #MemberSetupInfo} class.*/
    public MemberSetupInfo()
    {
    }
    
    /** Returns メンバー名の値. */
    public String getMemberName()
    {
        return memberName;
    }
    
    /** Returns メンバーidの値の原形値. */
    public String getMemberIdAsString()
    {
        return memberId;
    }
    
     /** Returns the node ID contained in this member's object ID. */
    public UUID getMemberNodeId()
    {
        // A new ObjectId is parsed from memberId on every call.
        ObjectId objId = new ObjectId(memberId);
        UUID nodeId = objId.getNodeId();
        
        return nodeId;
    }
    
     /** Returns this value of "hasPrivateVideoMixer". */
    public boolean hasPrivateVideoMixer()
    {
        // The flag is stored as text. Null (never set) or anything but "true" gives false.
        boolean b = Boolean.parseBoolean(hasPrivateVideoMixer);
        
        return b;
    }
   
    /** Returns this value of "privateVideoMixerIo". */
    public PerformerIo getPrivateVideoMixerIo()
    {
        return privateVideoMixerIo;
    }
    
     /** Returns this value of "hasPrivateAudioMixer". */
    public boolean hasPrivateAudioMixer()
    {
        boolean b = Boolean.parseBoolean(hasPrivateAudioMixer);
        
        return b;
    }
    
    /** Returns this value of "privateAudioMixerIo". */
    public PerformerIo getPrivateAudioMixerIo()
    {
        return privateAudioMixerIo;
    }
    
    /** Set this value of "memberIdAsString". */
    public void setMemberIdAsString(String memId) {
        // Stored unparsed; getMemberNodeId parses it on each call.
        this.memberId = memId;
    }
    
    /** Set this value of "memberName". */
    public void setMemberName(String memName)
    {
        this.memberName = memName;
    }
    
    /** Set this value of "hasPrivateVideoMixer". */
    public void setPrivateVideoMixer(boolean hasPrivateVideoMixer)
    {
        // Stored as "true" or "false", so setPrivateVideoMixer(true) makes hasPrivateVideoMixer()
        // return true.
        this.hasPrivateVideoMixer = Boolean.toString(hasPrivateVideoMixer);
    }
    
    /** Set this value of "privateVideoMixerIo". */
    public void setPrivateVideoMixerIo(PerformerIo pvmSegIo)
    {
        // The flag and the Io object are set separately, and nothing here keeps them consistent.
        this.privateVideoMixerIo = pvmSegIo;
    }
    
    /** Set this value of "hasPrivateAudioMixer". */
    public void setPrivateAudioMixer(boolean hasPrivateAudioMixer)
    {
        this.hasPrivateAudioMixer = Boolean.toString(hasPrivateAudioMixer);
    }
   
    /** Set this value of "privateAudioMixerIo". */
    public void setPrivateAudioMixerIo(PerformerIo pamSegIo)
    {
        this.privateAudioMixerIo = pamSegIo;
    }
}
