/*
 * Holds one command string for an application instance, with six command names given as constants,
 * plus an optional target performer id.
 */
package com.bralevio.protocol;

/**
 * アプリケーションに関する要求メッセージ中のパラメータに対応
 *
 */
public class PerformerCommand {

    static public final String OPEN_COMMAND = "OPEN";
    static public final String START_COMMAND = "START";
    static public final String STOP_COMMAND = "STOP";
    static public final String CLOSE_COMMAND = "CLOSE";
    static public final String DELETE_COMMAND = "DELETE";
    static public final String SHRINK_COMMAND = "SHRINK";

    private String command = null;
    private String targetPerformerId = null;


    public PerformerCommand(){

    }

    /**
     * The one-argument form sets no target, so getTargetPerformerIdAsString returns null.
     */
    public PerformerCommand(String cmd){
        this.command = cmd;
        this.targetPerformerId = null;
    }


    public PerformerCommand(String cmd, String pfmrId){
        this.command = cmd;
        this.targetPerformerId = pfmrId;
    }


    /**
     * Returns the raw string; it is not checked against the constants above.
     */
    public String getCommand(){
        return this.command;
    }


    public String getTargetPerformerIdAsString(){
        return this.targetPerformerId;
    }

}
