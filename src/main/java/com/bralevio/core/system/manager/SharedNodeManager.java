/*
 * Chooses a node to share load with by polling the configured shared nodes for their resource
 * status and passing the replies to SharedNodeSelector. getSharedNodeStatusList sends one
 * Resource-Status-Request per reachable node, stores the count in numTerms and waits on
 * waitResStatRes. pktHn_ResouceStatusResponse adds each reply to lsResStat and releases the waiter
 * when the count reaches zero. Both sides hold the waiter's lock around the shared list and
 * counter. The class also answers other nodes' requests with this node's own status.
 */
package com.bralevio.core.system.manager;

import com.bralevio.api.session.SharedNodeInfo;
import com.bralevio.api.system.CommPacket;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.Log;
import com.bralevio.api.util.ResponseWaiter;
import com.bralevio.core.message.ConnectionManager;
import com.bralevio.protocol.ResourceStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

public class SharedNodeManager {

    // ---- Manager
    private SystemManager sysMgr = null;

    // ---- Selector engine
    private SharedNodeSelector selector = null;

    // ---- Response waiter
    private ResponseWaiter<Boolean> waitResStatRes = null;

    // ---- Dynamic collection of ResourceStatus
    private List<ResourceStatus> lsResStat = null;

    // ---- Number of outstanding resource status responses
    private int numTerms = 0;

    ////////////////////////////////////////////////////////////////////////////
    SharedNodeManager(SystemManager sysMgr) {
        this.sysMgr = sysMgr;

        this.selector = new SharedNodeSelector();

        this.waitResStatRes = new ResponseWaiter<>();
        this.lsResStat = new ArrayList<>();
        this.numTerms = 0;
    }

    ////////////////////////////////////////////////////////////////////////////
    void delete() {
    }


    ////////////////////////////////////////////////////////////////////////////
    public synchronized UUID selectSharedNode() {
        // synchronized keeps two selections from running collection rounds over the shared list
        // and counter at the same time.
        List<ResourceStatus> lsResStat = getSharedNodeStatusList();
        UUID nodeId = selector.selectSharedNode(lsResStat);
        return nodeId;
    }

    ////////////////////////////////////////////////////////////////////////////
    List<ResourceStatus> getSharedNodeStatusList() {
        List<ResourceStatus> result = null;
        this.waitResStatRes.lock();
        try {
            this.lsResStat.clear();
            // Requests are sent while the lock is held, so a reply handler blocks on the lock
            // until numTerms holds the full count.
            this.numTerms = dispatchResourceStatusRequest();

            // With no reachable shared node there is nothing to wait for, and an empty list is
            // returned.
            if (this.numTerms > 0) {
                ConnectionManager conMgr = ConnectionManager.getInstance();
                int tout = conMgr.getTimeOutValue("Resource-Status-Response");
                this.waitResStatRes.getResponse(tout);
            }
        }
        catch (TimeoutException | InterruptedException ex) {
            // On timeout the round ends with whatever replies have arrived, so a partial list is
            // returned.
            Log.warning(ex);
        }
        finally {
            // A copy is taken under the lock, so replies that arrive later do not change it.
            result = new ArrayList<>(this.lsResStat);
            this.waitResStatRes.unlock();
        }

        return result;
    }

    ////////////////////////////////////////////////////////////////////////////
    void pktHn_ResouceStatusResponse(CommPacket response) {
        this.waitResStatRes.lock();
        try {
            // One reply fewer is outstanding.
            --numTerms;

            ResourceStatus resStat = response.getPayload(ResourceStatus.class);
            this.lsResStat.add(resStat);

            // The last expected reply wakes the waiting getSharedNodeStatusList.
            if (this.numTerms <= 0) {
                Boolean result = Boolean.TRUE;
                this.waitResStatRes.setResponse(result);
            }
        }
        finally {
            this.waitResStatRes.unlock();
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    private int dispatchResourceStatusRequest() {
        // ---- Initialize local variables
        int numTerms = 0;

        SystemProperty sp = SystemProperty.getCurrentProperty();
        SharedNodeInfo[] array = sp.getSesSharedNodeInfoArray();
        for (SharedNodeInfo svrInf : array) {
            ConnectionManager conMgr = ConnectionManager.getInstance();
            // Nodes for which no id is returned get no request and are not counted, so the wait
            // never expects replies from them.
            UUID svrID = conMgr.checkAndPrepareLater(svrInf);
            if (svrID != null) {
                ObjectId dstId = new ObjectId("Manager",svrID);
                dstId.setNodeAddress(svrInf.getHostnameOrAddress());
                CommPacket request = new CommPacket("Resource-Status-Request",dstId);
                this.sysMgr.dispatchPacket(request);

                ++numTerms;
            }
        }

        return numTerms;
    }

    ////////////////////////////////////////////////////////////////////////////
    void pktHn_ResouceStatusRequest(CommPacket request) {
        SystemProperty sp = SystemProperty.getCurrentProperty();
        sp.isSesSharedNode();

        // The reply goes to the requesting object and carries this node's current status from
        // SystemManager.
        CommPacket response = new CommPacket("Resource-Status-Response",request.getSourceObjectId());
        ResourceStatus payload = this.sysMgr.getResourceStatus();
        response.setPayload(payload);
        this.sysMgr.dispatchPacket(response);
    }
}
