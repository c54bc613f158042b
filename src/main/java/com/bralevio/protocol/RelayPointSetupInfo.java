/*
 * Holds the settings for joining a stream between application instances: the source member id, the
 * source performer id and the sink member id, all set by the constructor and only read afterwards.
 */
package com.bralevio.protocol;

/**
 * アプリケーションインスタンス間のストリーム接続設定に対応
 *
 */
public class RelayPointSetupInfo {

    private String sourceMemberId = null;
    private String sourcePerfomerId = null;
    private String sinkMemberId = null;


    public RelayPointSetupInfo(){

    }


    public RelayPointSetupInfo(String srcMemId, String srcPfmrId, String snkMemId){
        this.sourceMemberId = srcMemId;
        this.sourcePerfomerId = srcPfmrId;
        this.sinkMemberId = snkMemId;
    }


    public String getSourceMemberIdAsString(){
        return this.sourceMemberId;
    }


    public String getSourcePerformerId(){
        return this.sourcePerfomerId;
    }


    public String getSinkMemberIdAsString(){
        return this.sinkMemberId;
    }

}
