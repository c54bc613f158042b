/*
 * Describes one video input stream of a mixer: the performer it is taken from, a stream name, a
 * description and an optional size. Width and height are kept as decimal strings and parsed back
 * to int on read.
 */
package com.bralevio.protocol;

/**
 * VideoMixerに対する映像入力のストリーム情報
 *
 */
public class MixerInputInfo {

    private String importPerformerId = null;
    private String streamName = null;
    private String description = null;
    /**
     * Width and height stay null when the three-argument constructor is used; the getters then
     * report 0.
     */
    private String width = null;
    private String height = null;


    public MixerInputInfo(){

    }

    public MixerInputInfo(String pfmrId, String stmName, String desc){
        this.importPerformerId = pfmrId;
        this.streamName = stmName;
        this.description = desc;
    }

    /**
     * For example, sizes 1920 and 1080 are stored as "1920" and "1080", and getWidth returns 1920
     * again.
     */
    public MixerInputInfo(String pfmrId, String stmName, String desc, int w, int h){
        this(pfmrId, stmName, desc);
        this.width = Integer.toString(w);
        this.height = Integer.toString(h);
    }

    public String getImportPerformerId() {
        return importPerformerId;
    }

    public String getStreamName() {
        return streamName;
    }

    public String getDescription(){
        return this.description;
    }

    public int getWidth(){
        int w = 0;
        if(this.width != null){
            w = Integer.parseInt(this.width);
        }

        return w;
    }
    public int getHeight(){
        int h = 0;
        if(this.height != null){
            h = Integer.parseInt(this.height);
        }

        return h;
    }

}
