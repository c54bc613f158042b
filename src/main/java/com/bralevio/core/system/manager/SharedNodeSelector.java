/*
 * Picks the node with the lowest CPU moving average from a list of resource statuses, falling back
 * to the local node id when none qualifies. With debug logging on, each status is first printed
 * with its node name, CPU, incoming and outgoing figures.
 */
package com.bralevio.core.system.manager;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.Log;
import com.bralevio.core.message.ConnectionManager;
import com.bralevio.protocol.ResourceStatus;

import java.util.List;
import java.util.UUID;

public class SharedNodeSelector {

    ////////// Static member constants //////////////////////////////////////////
    private static final String FSTR_SELECTED_TERM
    = Messages.getString("SharedNodeSelector.0");

    private static final String STR_LOCAL_SELECTED
    = Messages.getString("SharedNodeSelector.1");

    ////////////////////////////////////////////////////////////////////////////
    SharedNodeSelector() {
    }

    ////////////////////////////////////////////////////////////////////////////
    synchronized UUID selectSharedNode(List<ResourceStatus> lsResStat) {
        Log.message();

        SystemProperty sp = SystemProperty.getCurrentProperty();

        if (sp.isSysLogDebug()) {
            dbgPrintResourceStatusList(lsResStat);
        }

        // ---- Initialize local variables
        UUID nodeId = sp.getNodeId();

        // The local node id stays the answer unless a candidate is found here.
        ResourceStatus resStat = selectByCPUAverage(lsResStat);
        if (resStat != null) {
            Log.message(FSTR_SELECTED_TERM,resStat.toString());
            // The chosen status holds its node id as a string, converted back to a UUID.
            nodeId = UUID.fromString(resStat.getNodeIdAsString());
        }
        else {
            Log.message(STR_LOCAL_SELECTED);
        }

        return nodeId;
    }

    ////////// Private methods //////////////////////////////////////////////////
    private void dbgPrintResourceStatusList(List<ResourceStatus> lsResStat) {
        for (ResourceStatus resStat : lsResStat) {
            dbgPrintResourceStatus(resStat);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    private void dbgPrintResourceStatus(ResourceStatus resStat) {
        UUID nodeId = UUID.fromString(resStat.getNodeIdAsString());
        ConnectionManager conMgr = ConnectionManager.getInstance();
        String nodeName = conMgr.getNodeName(nodeId, null);

        Log.debug("o Shared Term.: %s --------------------------------", nodeName);
        // Bit rates are divided by 1e6 to print Mbps; deviations are printed as stored, which
        // ResourceMonitor already keeps in Mbps, and show -1 while a node's buffers are still
        // filling.
        Log.debug("  cpu:%6.2f(%6.2f), in:%6.2f(%6.2f)[Mbps], out:%6.2f(%6.2f)[Mbps]",
                resStat.getCpuAverage(),
                resStat.getCpuStandardDeviation(),
                resStat.getIncomingBitRate() / 1e6,
                resStat.getIncomingStandardDeviation(),
                resStat.getOutgoingBitRate() / 1e6,
                resStat.getOutgoingStandardDeviation());

    }

    ////////////////////////////////////////////////////////////////////////////
    private ResourceStatus selectByCPUAverage(List<ResourceStatus> lsResStat) {
        ResourceStatus result = null;

        // Starting at 100.0 with a strict comparison means a node averaging 100 or more is never
        // chosen, and ties go to the earliest entry: averages 40, 25, 25 select the second.
        double minAverage = 100.0;
        for (ResourceStatus resStat: lsResStat) {
            double cpuAverage = resStat.getCpuAverage();
            if (cpuAverage < minAverage) {
                minAverage = cpuAverage;
                result = resStat;
            }
        }

        // Null for an empty list or when no average is below 100.
        return result;
    }

}
