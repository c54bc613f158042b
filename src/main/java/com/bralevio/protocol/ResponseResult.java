/*
 * Holds the outcome of a request, SUCCESS or FAILURE as a string, plus an optional description.
 * The boolean constructor picks one of the two; the no-argument constructor leaves the result
 * null, in which case isSuccess and isFailure both return false.
 */
package com.bralevio.protocol;

/**
 * 要求メッセージへの応答結果に対応
 *
 */
public class ResponseResult {

    static public final String SUCCESS = "SUCCESS";
    static public final String FAILURE = "FAILURE";

    private String responseResult = null;
    private String description = null;


    public ResponseResult(){

    }

    public ResponseResult(boolean isOk){

        if(isOk){
            this.setSuccess();
        }
        else{
            this.setFailure();
        }
    }

    public boolean isSuccess(){

        boolean result = false;

        if(this.responseResult != null){
            if(this.responseResult.equals(SUCCESS)){
                result = true;
            }
        }

        return result;
    }


    public boolean isFailure(){

        boolean result = false;

        if(this.responseResult != null){
            if(this.responseResult.equals(FAILURE)){
                result = true;
            }
        }

        return result;
    }



    public String getResponseResult(){
        return this.responseResult;
    }


    public String getDescription(){
        return this.description;
    }


    public void setSuccess(){
        this.responseResult = SUCCESS;
    }


    public void setFailure(){
        this.responseResult = FAILURE;
    }


    /**
     * The description is independent of the result and stays null unless set here.
     */
    public void setDescription(String description){
        this.description = description;
    }

}
