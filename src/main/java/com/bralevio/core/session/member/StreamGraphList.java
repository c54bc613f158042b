/*
 * Keeps a list of stream graphs, one per source performer, and answers lookups across them under
 * the instance lock. Each graph is built from a SourcePerformerInfo and found again by that
 * performer's id string. Other performers, relay output parameters and node counts are delegated
 * to the graphs, searched in list order. Adding a source whose id is already present discards the
 * old graph and appends a fresh one, so at most one graph per source id is kept.
 */
package com.bralevio.core.session.member;

import com.bralevio.api.stream.IoParam;
import com.bralevio.protocol.PerformerInfo;
import com.bralevio.protocol.SourcePerformerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public
class StreamGraphList
{
/**
 * Held in insertion order; a replaced source moves to the end, which sets the order of the
 * returned array and of every first-match search.
 */
private
	List<StreamGraph>	lsStmGraph	= null;

	StreamGraphList()
	{
		this.lsStmGraph	= new ArrayList<StreamGraph>();
	}

	synchronized
	void clear()
	{
		this.lsStmGraph.clear();
	}

	synchronized
	int size()
	{
		int size	= this.lsStmGraph.size();

		return size;
	}

	synchronized
	SourcePerformerInfo[]	getLocalSourcePerformerInfoArray()
	{
		int	size	= lsStmGraph.size();
		SourcePerformerInfo[]	srcArray	= new SourcePerformerInfo[size];

		for (int i = 0; i < size; i++)
		{
			StreamGraph stmGraph	= lsStmGraph.get(i);
			srcArray[i]	= stmGraph.getSourcePerformerInfo();
		}

		return srcArray;
	}

	synchronized
	List<IoParam>	getRelayOutParamList(String srcStmId, UUID rlyNodeId)
	{
		List<IoParam>	lsOutPrm	= null;

		// The first graph that returns a non-null list decides the result; null means no graph
		// knows that stream and relay node.
		for (StreamGraph stmGraph : lsStmGraph)
		{
			lsOutPrm	= stmGraph.getRelayOutParamList(srcStmId, rlyNodeId);
			if (lsOutPrm != null)
				break;
		}

		return lsOutPrm;
	}

	synchronized
	SourcePerformerInfo getSourcePerformerInfoById(String srcStmId)
	{
		SourcePerformerInfo	result	= null;

		for (StreamGraph stmGraph : lsStmGraph)
		{
			SourcePerformerInfo srcPfmrInf	= stmGraph.getSourcePerformerInfo();
			String target	= srcPfmrInf.getPerformerIdAsString();

			if (target.equals(srcStmId))
			{
				result	= srcPfmrInf;
				break;
			}
		}

		return result;
	}

	synchronized
	SourcePerformerInfo	getSourcePerformerInfoByObjectId(String objId)
	{
		SourcePerformerInfo	result	= null;

		// There is no break here, so if several graphs report the object, the last one in the list
		// wins; null when none does.
		for (StreamGraph stmGraph : lsStmGraph)
		{
			boolean	hasStm	= stmGraph.hasStreamPerformer(objId);
			if (hasStm)
				result	= stmGraph.getSourcePerformerInfo();
		}

		return result;
	}

	synchronized
	void	addSourcePerformerInfo(SourcePerformerInfo srcPfmrInf)
	{
		String	objId	= srcPfmrInf.getPerformerIdAsString();
		StreamGraph	elem	= this.getStreamGraphByObjectId(objId);
		// Replacing drops the old graph, so performers added to it through addPerformerInfo are no
		// longer reachable from this list.
		if (elem != null)
			this.lsStmGraph.remove(elem);

		StreamGraph stmGraph	= new StreamGraph(srcPfmrInf);
		this.lsStmGraph.add(stmGraph);
	}

	synchronized
	SourcePerformerInfo	removeSourcePerformerInfo(String srcStmId)
	{
		SourcePerformerInfo	result	= null;

		StreamGraph elem	= this.getStreamGraphByObjectId(srcStmId);
		if (elem != null)
		{
			result	= elem.getSourcePerformerInfo();
			this.lsStmGraph.remove(elem);
		}

		return result;
	}

	synchronized
	int getNumNodesWithUpperNodeId(String upNodeId)
	{
		int	count	= 0;

		for (StreamGraph stmGraph : this.lsStmGraph)
		{
			// Gives the first non-zero count from a graph, not a total: counts of 2 and 3 in two
			// graphs return 2, and 0 comes back when every graph reports 0.
			count	= stmGraph.getNumNodesWithUpperNodeId(upNodeId);
			if (count > 0)
				break;
		}

		return count;
	}

	synchronized
	PerformerInfo	getPerformerInfoByObjectId(String	objId)
	{
		PerformerInfo	spInf	= null;

		for (StreamGraph stmGraph : this.lsStmGraph)
		{
			spInf	= stmGraph.getPerformerInfoByObjectId(objId);
			if (spInf != null)
				break;
		}

		return spInf;
	}

	synchronized
	boolean addPerformerInfo(PerformerInfo spInf)
	{
		boolean	wasAdded	= false;

		// Each graph is offered the performer in list order until one accepts it; false means none
		// did.
		for (StreamGraph stmGraph : this.lsStmGraph)
		{
			wasAdded	= stmGraph.addPerformerInfo(spInf);
			if (wasAdded)
				break;
		}

		return wasAdded;
	}

	synchronized
	boolean removePerformerInfo(PerformerInfo spInf)
	{
		boolean	wasRemoved	= false;

		for (StreamGraph stmGraph : this.lsStmGraph)
		{
			wasRemoved	= stmGraph.removePerformerInfo(spInf);
			if (wasRemoved)
				break;
		}

		return wasRemoved;
	}

	/**
	 * Linear search on the source performer id string; null if absent. Not synchronized itself, it
	 * is called here from add and remove, which hold the lock.
	 */
	StreamGraph getStreamGraphByObjectId(String objId)
	{
		StreamGraph	result	= null;

		for (StreamGraph stmGraph : lsStmGraph)
		{
			SourcePerformerInfo srcPfmrInf	= stmGraph.getSourcePerformerInfo();
			String target	= srcPfmrInf.getPerformerIdAsString();

			if (target.equals(objId))
			{
				result	= stmGraph;
				break;
			}
		}

		return result;
	}

}
