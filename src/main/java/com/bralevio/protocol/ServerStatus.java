/*
 * Bundles a node's ResourceStatus with an array of StudioStatus entries into one server status.
 * toString turns the resource's node id into a UUID, asks ConnectionManager for the node name and
 * fills a localized format with that name and four resource figures.
 */
package com.bralevio.protocol;

import com.bralevio.core.message.ConnectionManager;

import java.util.UUID;

/**
 * サーバの稼働状態
 *
 */
public class ServerStatus {

    private static final String STR_TO_STRING
            = com.bralevio.api.session.Messages.getString("ServerStatus.0"); //$NON-NLS-1$


	private ResourceStatus resourceStatus = null;
	private StudioStatus[] studioStatusArray = null;
	

	/**
	 * コンストラクタ
	 *
	 */
	public ServerStatus(){
		
	}
	
	
	/**
	 * コンストラクタ（リソース情報とスタジオ情報が既知の場合）
	 *
	 */
	public ServerStatus(ResourceStatus resStat, StudioStatus[] studioStats){
        // A null or empty array is stored as null, so callers of getStudioStatusArray must handle
        // null rather than a zero-length array; the setter below stores what it gets, including an
        // empty array.
        if(studioStats != null && studioStats.length > 0){
		    this.studioStatusArray = studioStats;
        }
		this.resourceStatus = resStat;
	}
	

	@Override
	public String toString() {

        // Needs a resource status whose node id is a UUID string; otherwise this line throws.
        UUID nodeId = UUID.fromString(resourceStatus.getNodeIdAsString());
        ConnectionManager conMgr = ConnectionManager.getInstance();
        String nodeName = conMgr.getNodeName(nodeId, null);

        String extString = String.format(STR_TO_STRING
                                , nodeName
                                , this.resourceStatus.getCpuAverage()
                                , this.resourceStatus.getCpuStandardDeviation()
                                , this.resourceStatus.getIncomingBitRate()
                                , this.resourceStatus.getOutgoingBitRate());

        return (extString);
	}
	
	
	/**
	 * リソース情報を取得する．
	 *
	 * @return リソース情報
	 */
	public ResourceStatus getResourceStatus() {
		return this.resourceStatus;
	}

	/**
	 * スタジオ情報を取得する．
	 *
	 * @return スタジオ情報
	 */
	public StudioStatus[] getStudioStatusArray() {
		return this.studioStatusArray;
	}


	/**
	 * リソース情報を設定する.
	 */
	public void setResourceStatus(ResourceStatus resStat) {
		this.resourceStatus =  resStat;
	}	
	
	
	/**
	 * スタジオ情報を設定する．
	 *
	 */
	public void setStudioStatusArray(StudioStatus[] studioStats) {
		this.studioStatusArray = studioStats;
	}		
}
