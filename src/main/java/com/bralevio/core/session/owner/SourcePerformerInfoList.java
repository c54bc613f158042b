package com.bralevio.core.session.owner;

import com.bralevio.protocol.SourcePerformerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * An internal class to be used by SessionOwnerImpl instance.<br>
 * This class is to manage source performer information in a thread safe manner.<br>
 */
public class SourcePerformerInfoList {
	
	// ========================================
	// Instance Fields
	// ========================================
	//
	private List<SourcePerformerInfo> lsSrcPfmrInf = null;
	
	// ========================================
	// Constructors
	// ========================================
	//
	SourcePerformerInfoList() {
		
		lsSrcPfmrInf = new ArrayList<>();
	}
	
	// ========================================
	// Methods
	// ========================================
	//
	/**
	 * Returns an array of SourcePerformerInfo instances in the list.
	 * 
	 * @return An array of SourcePerformerInfo instances in the list.
	 */
	synchronized SourcePerformerInfo[] getSourcePerformerInfoArray() {
		
		int size = lsSrcPfmrInf.size();
		SourcePerformerInfo[] srcPfmrInfArray = new SourcePerformerInfo[size];
		lsSrcPfmrInf.toArray(srcPfmrInfArray);
		return srcPfmrInfArray;
	}
	
	/**
	 * Returns the number of stream producer objects.
	 * 
	 * @return The number of stream producer objects.
	 */
	synchronized int numSourceStreams() {

		int numSources = lsSrcPfmrInf.size();
		return numSources;
	}
	
	/**
	 * Adds a SourcePerformerInfo instance.
	 * 
	 * @param srcPfmrInf
	 * A source performer info instance.
	 */
	synchronized void addSourcePerformerInfo(SourcePerformerInfo srcPfmrInf) {

		String objId = srcPfmrInf.getPerformerIdAsString();
		
		SourcePerformerInfo elem = getSourcePerformerInfoByObjectId(objId);
		if (elem != null) {
			lsSrcPfmrInf.remove(elem);
		}
		lsSrcPfmrInf.add(srcPfmrInf);
	}

	/**
	 * Removes the SourcePerformerInfo instance which matches objId.
	 * 
	 * @param objId
	 * A stream producer's Object ID.
	 * @return
	 * A removed SourcePerformerInfo instance, or null.
	 */
	synchronized SourcePerformerInfo removeSourcePerformerInfo(String objId) {
		
		SourcePerformerInfo result = null;
		
		result = getSourcePerformerInfoByObjectId(objId);
		if (result != null) {
			lsSrcPfmrInf.remove(result);
		}
		return result;
	}

	// ========================================
	// Private Methods
	// ========================================
	//
	private SourcePerformerInfo getSourcePerformerInfoByObjectId(String objId) {

		SourcePerformerInfo result = null;
		
		for (SourcePerformerInfo srcPfmrInf : lsSrcPfmrInf) {
			String target = srcPfmrInf.getPerformerIdAsString();
			if (target.equals(objId)) {
				result = srcPfmrInf;
				break;
			}
		}
		return result;
	}
}
