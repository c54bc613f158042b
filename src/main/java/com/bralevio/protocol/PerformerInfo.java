/*
 * Records one application instance: a PerformerLink with its activity flag, own id and node
 * address and optional parent id and address, plus a PerformerIo with its stream parameters.
 * ObjectId values are split into id strings and node addresses on construction and rebuilt into
 * new ObjectId objects on read. setInactive marks the instance inactive and drops its stream
 * parameters, after which the parameter getters and restoreSegmentIo return null.
 */
package com.bralevio.protocol;

import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.system.ObjectId;

import java.util.List;

/**
 * アプリケーションインスタンス化のための情報に対応
 *
 */
public class PerformerInfo {

    /**
     * performerLink is assigned only in the three-argument constructor; every method except the
     * parameter getters and restoreSegmentIo reads it without a null check.
     */
    private PerformerLink performerLink = null;
    private PerformerIo performerIo = null;


    public PerformerInfo(){

    }

    public PerformerInfo(ObjectId upperId, ObjectId objId, SegmentIo segIo){
        this.performerLink = new PerformerLink();
        this.performerLink.setActive(Boolean.toString(true));
        this.performerLink.setObjectId(objId.getObjectIdAsString());
        this.performerLink.setNodeAddress(objId.getNodeAddress());
        // With no parent, the upper id and upper address stay null.
        if(upperId != null){
            this.performerLink.setUpperObjectId(upperId.getObjectIdAsString());
            this.performerLink.setUpperNodeAddress(upperId.getNodeAddress());
        }

        this.performerIo = new PerformerIo(segIo);
    }


    public boolean isActive(){
        // The flag is stored as "true" or "false"; Boolean.parseBoolean gives false for null or
        // any other text.
        return(Boolean.parseBoolean(this.performerLink.isActive()));
    }


    public ObjectId getPerformerId(){
        ObjectId pfmrId = new ObjectId(this.performerLink.getPerformerId());
        pfmrId.setNodeAddress(this.performerLink.getNodeAddress());

        return pfmrId;
    }

    public ObjectId getUpperPerformerId(){
        ObjectId upperId = new ObjectId(this.performerLink.getUpperPerformerId());
        upperId.setNodeAddress(this.performerLink.getUpperNodeAddress());

        return upperId;
    }


    public String getPerformerIdAsString(){
        String pfmrId = this.performerLink.getPerformerId();

        return pfmrId;
    }

    public String getUpperPerformerIdAsString(){
        String upperId = this.performerLink.getUpperPerformerId();

        return upperId;
    }


    public List<IoParam> getInputParamList(){

        List<IoParam> lsInPrm = null;

        if(this.performerIo != null){
            lsInPrm = this.performerIo.getInputParamList();
        }

        return lsInPrm;
    }


    public List<IoParam> getOutputParamList(){

        List<IoParam> lsOutPrm = null;

        if(this.performerIo != null){
            lsOutPrm = this.performerIo.getOutputParamList();
        }

        return lsOutPrm;
    }


    public SegmentIo restoreSegmentIo(){

        SegmentIo segIo = null;

        if(this.performerIo != null){
            segIo = this.performerIo.restoreSegmentIo();
        }

        return segIo;
    }


    public void setInactive(){
        this.performerLink.setActive(Boolean.toString(false));
        this.performerIo = null;
    }

    @Override
    public String toString(){
        return (this.performerLink.getPerformerId());
    }

}
