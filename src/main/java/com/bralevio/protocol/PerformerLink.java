/*
 * Plain holder for an instance's link state: an activity flag kept as a string, its own id and
 * node address, and its parent's id and address. The setter names differ from the fields:
 * setObjectId writes performerId and setUpperObjectId writes upperPerformerId.
 */
package com.bralevio.protocol;

/**
 * アプリケーションノード間の結合状態や上位下位関係に対応
 *
 */
public class PerformerLink {

    private String isActive = null;
    private String performerId = null;
    private String nodeAddress = null;
    private String upperPerformerId = null;
    private String upperNodeAddress = null;

    /**
     * Returns the raw string, not a boolean; PerformerInfo turns it into one.
     */
    public String isActive(){
        return isActive;
    }

    public String getPerformerId(){
        return performerId;
    }

    public String getNodeAddress(){
        return nodeAddress;
    }

    public String getUpperPerformerId(){
        return upperPerformerId;
    }

    public String getUpperNodeAddress(){
        return upperNodeAddress;
    }


    public void setActive(String isActive){
        this.isActive = isActive;
    }

    public void setObjectId(String objectId){
        this.performerId = objectId;
    }

    public void setNodeAddress(String nodeAddress){
        this.nodeAddress = nodeAddress;
    }

    public void setUpperObjectId(String upperObjectId){
        this.upperPerformerId = upperObjectId;
    }

    public void setUpperNodeAddress(String upperNodeAddress){
        this.upperNodeAddress = upperNodeAddress;
    }

}
