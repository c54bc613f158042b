/*
 * Holds a request addressed to one mixer: the target mixer id, a command string and its arguments
 * string, all set once by the constructor and read through getters.
 */
package com.bralevio.protocol;

public class MixerCommand {

    private String targetMixerId = null;
    private String command = null;
    private String arguments = null;



    public MixerCommand(){

    }

    public MixerCommand(String mixId, String cmd, String args){
        this.targetMixerId = mixId;
        this.command = cmd;
        this.arguments = args;
    }


    public String getTargetMixerId(){
        return this.targetMixerId;
    }

    public String getCommand(){
        return this.command;
    }
    public String getArguments(){
        return this.arguments;
    }

}
