/*
 * Holds one source performer and the performers fed from it, as a flat list where each entry names
 * its upstream performer by id. An entry is accepted only when its upstream is the source or an
 * entry already present, so each stored entry chains back to the source. Lookups, removal and
 * child counts are linear scans comparing id strings.
 */
package com.bralevio.core.session.member;

import com.bralevio.api.stream.IoParam;
import com.bralevio.api.system.ObjectId;
import com.bralevio.protocol.PerformerInfo;
import com.bralevio.protocol.SourcePerformerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class StreamGraph {

	private SourcePerformerInfo srcPfmrInf = null;
	/**
	 * The source performer itself is never put in this list, so object id lookups here do not find
	 * it.
	 */
	private List<PerformerInfo> lsPfmrInf = null;

	StreamGraph(SourcePerformerInfo srcPfmrInf) {
		this.srcPfmrInf = srcPfmrInf;
		lsPfmrInf = new ArrayList<PerformerInfo>();
	}

	SourcePerformerInfo getSourcePerformerInfo() {
		return srcPfmrInf;
	}

	/**
	 * Returns null when srcStmId is not this graph's source, or when no direct child of the source
	 * runs on node rlyNodeId; if several match, the first child's output params are returned.
	 */
	List<IoParam> getRelayOutParamList(String srcStmId, UUID rlyNodeId) {
		List<IoParam> lsOutPrm = null;
		String targetId = srcPfmrInf.getPerformerIdAsString();
		// 見つからなければ null を返す
		if (!targetId.equals(srcStmId)) {
			return lsOutPrm;
		}
		// lsPfmrInf等のoutputParamList取り出し
		String upperNodeId;
		ObjectId oa;
		UUID nodeId;
		for (PerformerInfo nodeInf : lsPfmrInf) {
			upperNodeId = nodeInf.getUpperPerformerIdAsString();
			if (upperNodeId.equals(srcStmId)) {
				oa = nodeInf.getPerformerId();
				nodeId = oa.getNodeId();
				if (nodeId.equals(rlyNodeId)) {
					lsOutPrm = nodeInf.getOutputParamList();
					break;
				}
			}
		}
		return lsOutPrm;
	}

	// 追加できなければfalseを返す
	boolean addPerformerInfo(PerformerInfo spInf) {
		// With source S, an entry A whose upstream is S is added; then B with upstream A is added
		// because A is present; C with upstream X is refused and false is returned. No duplicate
		// check is made, so the same entry can be added twice.
		boolean wasAdded = false;
		String upperObjId = spInf.getUpperPerformerIdAsString();
		String srcStmId = srcPfmrInf.getPerformerIdAsString();
		if (!srcStmId.equals(upperObjId)) {
			for (PerformerInfo inf : lsPfmrInf) {
				String objId = inf.getPerformerIdAsString();
				if (objId.equals(upperObjId)) {
					wasAdded = true;
					break;
				}
			}
			if (wasAdded) {
				lsPfmrInf.add(spInf);
			}
			return wasAdded;
		} else { // 元ストリームと同じオブジェクトIDのものが上流ストリームだったら
			lsPfmrInf.add(spInf);
			wasAdded = true;
			return wasAdded;
		}
	}

	// 削除できなければfalseを返す
	boolean removePerformerInfo(PerformerInfo spInf) {
		boolean wasRemoved = false;
		String targetID = spInf.getPerformerIdAsString();
		PerformerInfo remInf = null;
		for (PerformerInfo inf : lsPfmrInf) {
			String objId = inf.getPerformerIdAsString();
			if (objId.equals(targetID)) {
				remInf = inf;
				break;
			}
		}
		if (remInf != null) {
			lsPfmrInf.remove(remInf);
			wasRemoved = true;
		}
		return wasRemoved;
	}

	int getNumNodesWithUpperNodeId(String upperNodeId) {
		int count = 0;
		for (PerformerInfo nodeInf : lsPfmrInf) {
			String target = nodeInf.getUpperPerformerIdAsString();
			if (target.equals(upperNodeId)) {
				count++;
			}
		}
		return count;
	}

	PerformerInfo getPerformerInfoByObjectId(String objId) {
		PerformerInfo spInf = null;
		for (PerformerInfo inf : lsPfmrInf) {
			String targetID = inf.getPerformerIdAsString();
			if (targetID.equals(objId)) {
				spInf = inf;
				break;
			}
		}
		return spInf;
	}

	boolean hasStreamPerformer(String objId) {
		boolean hasStm = false;
		for (PerformerInfo inf : lsPfmrInf) {
			String targetID = inf.getPerformerIdAsString();
			if (targetID.equals(objId)) {
				hasStm = true;
				break;
			}
		}
		return hasStm;
	}

}
