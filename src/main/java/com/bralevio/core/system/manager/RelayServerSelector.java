/*
 * Picks, from a list of server statuses, the relay server with the lowest CPU average and returns
 * that node's address from the connection manager, or null when no server qualifies. When system
 * debug logging is on, each candidate's CPU load, bit rates and connection counts are logged
 * first.
 */
package com.bralevio.core.system.manager;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.Log;
import com.bralevio.core.message.ConnectionManager;
import com.bralevio.protocol.ResourceStatus;
import com.bralevio.protocol.ServerStatus;

import java.util.List;
import java.util.UUID;

/**
 * This class selects the Server with the lowest CPU average load, from among
 * the Relay Servers.
 */
public class RelayServerSelector {
	private static final String FSTR_SELECTED_SVR = Messages.getString("RelayServerSelector.0"); //$NON-NLS-1$

	RelayServerSelector() {
	}

	String selectServer(List<ServerStatus> lsSvrStat) {
		String svrAddr = null;

		ServerStatus svrStat = null;

		Log.message();

		SystemProperty sp = SystemProperty.getCurrentProperty();
		if (sp.isSysLogDebug())
			dbgPrintServerStatusList(lsSvrStat);

		// Yields null for an empty list, or when every average is 100 or more; selectServer then
		// returns a null address.
		svrStat = selectByCPUAverage(lsSvrStat);

		if (svrStat != null) {
			Log.message(FSTR_SELECTED_SVR, svrStat.toString());
			String strNodeId = svrStat.getResourceStatus().getNodeIdAsString();
			// UUID.fromString throws IllegalArgumentException if the node id string is not a valid
			// UUID.
			UUID nodeId = UUID.fromString(strNodeId);
			ConnectionManager conMgr = ConnectionManager.getInstance();
			svrAddr = conMgr.getNodeAddress(nodeId);
		}

		return svrAddr;
	}

	private void dbgPrintServerStatusList(List<ServerStatus> lsSvrStat) {
		for (ServerStatus svrStat : lsSvrStat)
			dbgPrintServerStatus(svrStat);
	}

	private void dbgPrintServerStatus(ServerStatus svrStat) {
		ResourceStatus resStat = svrStat.getResourceStatus();
		UUID nodeId = UUID.fromString(resStat.getNodeIdAsString());
		ConnectionManager conMgr = ConnectionManager.getInstance();
		String svrName = conMgr.getNodeName(nodeId, null);
		Log.debug("o Ses. Server: %s --------------------------------", svrName); //$NON-NLS-1$
		// Bit rates are divided by 1,000,000 to print Mbps, while their standard deviations are
		// printed unscaled.
		Log.debug("  cpu:%6.2f(%6.2f), in:%6.2f(%6.2f)[Mbps], out:%6.2f(%6.2f)[Mbps]", //$NON-NLS-1$
				resStat.getCpuAverage(), resStat.getCpuStandardDeviation(),
				resStat.getIncomingBitRate() / 1000000d, resStat.getIncomingStandardDeviation(),
				resStat.getOutgoingBitRate() / 1000000d, resStat.getOutgoingStandardDeviation()
		);
		Log.debug("  msg:%3d, stm:%3d", resStat.getNumberOfMessageConnections(), //$NON-NLS-1$
				resStat.getNumberOfStreamConnections());
	}

	/**
	 * Starts from 100.0 and uses strict less-than, so ties keep the earlier server and a server at
	 * exactly 100 never wins. For example, averages 40, 25, 25 select the second server.
	 */
	private ServerStatus selectByCPUAverage(List<ServerStatus> lsSvrStat) {
		ServerStatus result = null;
		double minAverage = 100.0;
		for (ServerStatus svrStat : lsSvrStat) {
			double cpuAverage = svrStat.getResourceStatus().getCpuAverage();
			if (cpuAverage < minAverage) {
				minAverage = cpuAverage;
				result = svrStat;
			}
		}
		return result;
	}
}
