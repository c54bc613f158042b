/*
 * Carries a report of a change among the application instances that can be taken in: a report type
 * of add, remove, delete or current state, the id of the source performer that changed and an
 * array of SourcePerformerInfo entries.
 */
package com.bralevio.protocol;

/**
 * 取り込み可能なアプリケーションインスタンスの更新を報告するための情報に対応
 *
 */
public class PerformerUpdateReport {

    public enum ReportType{ADD_SOURCE_PERFORMER_INFO, REMOVE_SOURCE_PERFORMER_INFO, DELETE_SOURCE_PERFORMER_INFO, CURRENT_SOURCE_PERFORMER_INFO}
    private ReportType reportType = null;

    private String updatedSourcePerformerId = null;

    private SourcePerformerInfo[] sourcePerformerInfoArray = null;


    public PerformerUpdateReport(){

    }

    /**
     * The array is kept as passed and its getter returns the same reference.
     */
    public PerformerUpdateReport(ReportType type, String pfmrId, SourcePerformerInfo[] array){
        this.reportType = type;
        this.updatedSourcePerformerId = pfmrId;
        this.sourcePerformerInfoArray = array;
    }


    public ReportType getReportType(){
        return this.reportType;
    }

    public String getUpdatedSourcePerformerId(){
        return this.updatedSourcePerformerId;
    }

    public SourcePerformerInfo[] getSourcePerformerInfoArray(){
        return this.sourcePerformerInfoArray;
    }


}
