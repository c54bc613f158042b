/*
 * Carries a report of a change in where a processing node takes in streams: a report type saying
 * whether inputs were added, removed or are the current set, the importing performer id, and
 * separate arrays of video and audio input descriptions.
 */
package com.bralevio.protocol;

/**
 * 処理ノードでの（映像音声）取り込み位置変更を報告するためのストリーム情報
 *
 */

public class MixerUpdateReport {

    public enum ReportType{ADD_MIXER_INMPUT_INFO, REMOVE_MIXER_INPUT_INFO, CURRENT_MIXER_INPUT_INFO}
    private ReportType reportType = null;

    private String importPerformerId = null;

    private MixerInputInfo[] videoInputInfoArray = null;
    private MixerInputInfo[] audioInputInfoArray = null;


    public MixerUpdateReport(){

    }

    /**
     * The arrays are stored as passed, not copied, so later changes by the caller show through the
     * getters.
     */
    public MixerUpdateReport(ReportType type, String impPfmrId, MixerInputInfo[] vidInputInfArray, MixerInputInfo[] audInputInfArray){
        this.reportType = type;
        this.importPerformerId = impPfmrId;
        this.videoInputInfoArray = vidInputInfArray;
        this.audioInputInfoArray = audInputInfArray;
    }

    public ReportType getReportType(){
        return this.reportType;
    }

    public String getImportPerformerId() {
        return this.importPerformerId;
    }

    public MixerInputInfo[] getVideoInputInfoArray(){
        return this.videoInputInfoArray;
    }

    public MixerInputInfo[] getAudioInputInfoArray(){
        return this.audioInputInfoArray;
    }

}
