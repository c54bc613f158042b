/*
 * Performs session queries and setup against a remote manager node for the local system manager.
 * Each of the three request methods resolves the server address to a node id, addresses the
 * "Manager" object there with the address attached, sends a named request through
 * SystemManager.dispatchRequest and waits for the matching response type. Timeouts and interrupts
 * are rethrown as SessionException with the STR_ERR_* text and SystemException with the
 * STR_FAILED_* text, so callers see one exception type. Returned objects are adjusted to carry the
 * queried server address.
 */
package com.bralevio.core.system.manager;

import com.bralevio.api.session.SessionException;
import com.bralevio.api.system.CommPacket;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.system.SystemException;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.core.message.ConnectionManager;
import com.bralevio.protocol.SessionProperty;
import com.bralevio.protocol.SessionRuntimeInfo;
import com.bralevio.protocol.StudioStatus;
import com.bralevio.protocol.UsageStatus;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

public class SessionUser {

    ////////// Static member constants //////////////////////////////////////////
    private static final String STR_ERR_IN_GETTING_PROP
    = Messages.getString("SessionUser.0");

    /**
     * Message texts are looked up once, when the class is initialized.
     */
    private static final String STR_FAILED_TO_GET_PROP
    = Messages.getString("SessionUser.1");

    private static final String STR_ERR_IN_GETTING_STUDIO
    = Messages.getString("SessionUser.2");

    private static final String STR_FAILED_TO_GET_STUDIO
    = Messages.getString("SessionUser.3");

    private static final String STR_ERR_IN_CREATING_OWNER
    = Messages.getString("SessionUser.4");

    private static final String STR_FAILED_TO_CREATE_OWNER
    = Messages.getString("SessionUser.5");

    // ---- Manager
    private SystemManager sysMgr = null;

    ////////////////////////////////////////////////////////////////////////////
    SessionUser(SystemManager sysMgr) {
        // Every request in this class goes out through this manager.
        this.sysMgr = sysMgr;
    }

    ////////////////////////////////////////////////////////////////////////////
    synchronized void delete() {
    }

    ////////////////////////////////////////////////////////////////////////////
    List<StudioStatus> getStudioStatusList(String svrAddr)
            throws SystemException,SessionException {
        try {
            ConnectionManager conMgr = ConnectionManager.getInstance();
            UUID dstNodeId = conMgr.resolveNodeId(svrAddr);

            ObjectId dstId = new ObjectId("Manager",dstNodeId);
            dstId.setNodeAddress(svrAddr);

            CommPacket request = new CommPacket("Studio-Status-Request",dstId);
            // Blocks until a Studio-Status-Response comes back; timeout and interrupt surface as
            // the exceptions caught below.
            CommPacket response = sysMgr.dispatchRequest(request,"Studio-Status-Response");

            StudioStatus[] array = response.getPayload(StudioStatus[].class);
            // A missing payload yields an empty list rather than null.
            if (array == null) {
                array = new StudioStatus[0];
            }
            // Arrays.asList wraps the array, so the list is fixed-size and callers cannot add or
            // remove entries.
            List<StudioStatus> result = Arrays.asList(array);
            for (StudioStatus studioStat : result) {
                adjustStudioStatus(studioStat,svrAddr);
            }

            return result;
        }
        catch (TimeoutException | InterruptedException ex) {
            throw new SessionException(STR_ERR_IN_GETTING_STUDIO,ex);
        }
        catch (SystemException ex) {
            throw new SessionException(STR_FAILED_TO_GET_STUDIO,ex);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    List<SessionProperty> getSessionPropertyList(String svrAddr)
            throws SessionException {
        try {
            ConnectionManager conMgr = ConnectionManager.getInstance();
            UUID dstNodeId = conMgr.resolveNodeId(svrAddr);

            ObjectId dstId = new ObjectId("Manager",dstNodeId);
            dstId.setNodeAddress(svrAddr);

            CommPacket request = new CommPacket("Session-Property-Request",dstId);
            CommPacket response = sysMgr.dispatchRequest(request,"Session-Property-Response");

            SessionProperty[] array = response.getPayload(SessionProperty[].class);
            if (array == null) {
                array = new SessionProperty[0];
            }
            List<SessionProperty> result = Arrays.asList(array);
            for (SessionProperty sesProp : result) {
                // Each property is rewritten against the queried server address before being
                // returned.
                sesProp.adjustPortalAndRelayServerAddresses(svrAddr);
            }

            return result;
        }
        catch (TimeoutException | InterruptedException ex) {
            throw new SessionException(STR_ERR_IN_GETTING_PROP,ex);
        }
        catch (SystemException ex) {
            throw new SessionException(STR_FAILED_TO_GET_PROP,ex);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    void setupSession(SessionProperty sesProp) throws SessionException {

        try {
            String svrAddr = sesProp.getRelayServerAddress();
            ConnectionManager conMgr = ConnectionManager.getInstance();
            UUID dstNodeId = conMgr.resolveNodeId(svrAddr);

            // ---- Set default KEEP_ALIVE monitoring threshold
            long maxIdleTime = sesProp.getMaximumIdleTime();
            // A non-positive idle time counts as unset; the default is twice the keep-alive
            // maximum interval, e.g. 30 gives 60.
            if (maxIdleTime <= 0) {
                SystemProperty sp = SystemProperty.getCurrentProperty();
                int maxInterval = sp.getSysKeepAliveMaxInterval();
                sesProp.setMaximumIdleTime(2 * maxInterval);
            }

            ObjectId dstId = new ObjectId("Manager",dstNodeId);
            dstId.setNodeAddress(svrAddr);

            CommPacket request = new CommPacket("Session-Setup-Request",dstId);
            // The payload is taken after the idle-time default is applied to sesProp.
            request.setPayload(sesProp.getSessionSetupInfo());
            CommPacket response = sysMgr.dispatchRequest(request,"Session-Setup-Response");

            SessionRuntimeInfo payload = response.getPayload(SessionRuntimeInfo.class);
            // The runtime info from the response is stored back into the caller's sesProp; nothing
            // is returned.
            sesProp.setSessionRuntimeInfo(payload);
        }
        catch (TimeoutException | InterruptedException ex) {
            throw new SessionException(STR_ERR_IN_CREATING_OWNER,ex);
        }
        catch (SystemException ex) {
            throw new SessionException(STR_FAILED_TO_CREATE_OWNER,ex);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    private void adjustStudioStatus(StudioStatus studioStat,String svrAddr) {
        UsageStatus us = studioStat.getUsageStatus();
        String nextSvrAddr = us.getServerAddress();
        // Only a missing address is filled in, with the server that was queried; an address
        // already set is kept.
        if (nextSvrAddr == null) {
            us.setServerAddress(svrAddr);
        }
    }
}
