/*
 * Holds the stream connection parameters of an application instance as two StreamInfo objects, one
 * for input and one for output. The SegmentIo constructor converts each parameter list into its
 * StreamInfo, and the getters convert back with restoreIoParamList.
 */
package com.bralevio.protocol;

import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.SegmentIo;

import java.util.List;

/**
 * アプリケーションノード間の接続情報に対応
 *
 */
public class PerformerIo {

    private StreamInfo inputStreamInfo = null;
    private StreamInfo outputStreamInfo = null;


    public PerformerIo(){

    }

    public PerformerIo(SegmentIo segIo){
        this.inputStreamInfo = new StreamInfo();
        this.inputStreamInfo.applyInputParamList(segIo.getInputParamList());
        this.outputStreamInfo = new StreamInfo();
        this.outputStreamInfo.applyOutputParamList(segIo.getOutputParamList());
    }

    public PerformerIo(StreamInfo input, StreamInfo output){
        this.inputStreamInfo = input;
        this.outputStreamInfo = output;
    }


    public List<IoParam> getInputParamList(){

        List<IoParam> lsInPrm = null;

        if(this.inputStreamInfo != null){
            lsInPrm = this.inputStreamInfo.restoreIoParamList();
        }

        return lsInPrm;
    }


    public List<IoParam> getOutputParamList(){

        List<IoParam> lsOutPrm = null;

        if(this.outputStreamInfo != null){
            lsOutPrm = this.outputStreamInfo.restoreIoParamList();
        }

        return lsOutPrm;
    }


    /**
     * A SegmentIo is built even when both sides are missing; both lists passed in are then null.
     */
    public SegmentIo restoreSegmentIo(){

        SegmentIo segIo = new SegmentIo(this.getInputParamList(), this.getOutputParamList());

        return segIo;
    }

}
