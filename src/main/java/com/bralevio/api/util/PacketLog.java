package com.bralevio.api.util;

import com.bralevio.api.system.CommPacket;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.system.PacketIoException;
import com.bralevio.core.message.ConnectionManager;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * This class processes communication packets for log.
 */
public class PacketLog {

    private static final String MESSAGE_TYPE_LINE = "         Message-Type: ";
    private static final String SOURCE_OBJECT_ID_LINE = "     Source-Object-Id: ";
    private static final String DESTINATION_OBJECT_ID_LINE = "Destination-Object-Id: ";
    private static final String RELAY_NODE_ID_LINE = "        Relay-Node-Id: ";
    private static final String REQUEST_NUMBER_LINE = "       Request-Number: ";
    private static final String RESPONSE_NUMBER_LINE = "      Response-Number: ";
    private static final String EXCEPTION_REPORT_LINE = "     Exception-Report: ";
    private static final String PAYLOAD_LENGTH_LINE = "       Payload-Length: ";

    /**
     * Strings used to write logs
     */
    private static final String STR_PACKET_OF_END_POINT = Messages.getString("PacketLog.0"); //$NON-NLS-1$

    private static final String STR_PACKET_OF_COMM_OBJECT = Messages.getString("PacketLog.1"); //$NON-NLS-1$

    private static final String STR_UNREACHABLE_PACKET = Messages.getString("PacketLog.2"); //$NON-NLS-1$

    /** printf format string to show message type in a log line. */
    private static final String FSTR_MSG_TYPE = Messages.getString("PacketLog.3"); //$NON-NLS-1$

    /** printf format string to show source and destination in a log line. */
    private static final String FSTR_MSG_SRC_AND_DST = Messages.getString("PacketLog.4"); //$NON-NLS-1$

    /** printf format string to show an outline of a packet including relay node. */
    private static final String FSTR_OUTLINE_WITH_RELAY = Messages.getString("PacketLog.5"); //$NON-NLS-1$

    /** printf format string to show an outline of a packet without relay node. */
    private static final String FSTR_OUTLINE_WO_RELAY = Messages.getString("PacketLog.6"); //$NON-NLS-1$

    /** printf format string to show packet length in outline. */
    private static final String FSTR_OUTLINE_LENGTH = Messages.getString("PacketLog.7"); //$NON-NLS-1$

    /** a flag whether packet summary should be outputted as log. */
    private static boolean isLogSummary = false;

    /** a flag whether packet detail should be outputted as log. */
    private static boolean isLogDetail = false;

    /** a flag whether IO status report packet should be outputted as log. */
    private static boolean isLogReport = false;

    /**
     * Outputs lines to log
     *
     * @param ex is the exception to be dumped.
     */
    public static synchronized void logPacketIoException(PacketIoException ex) {

        Log.message();
        Log.message(Log.ITEM_STAR, ex.getMessage());
        for (Throwable cause = ex.getCause(); cause != null; cause = cause.getCause()) {
            Log.message(Log.ITEM_POINT, cause.getMessage());
        }

        CommPacket pkt = ex.getRelatedPacket();
        if (pkt == null) {
            return;
        }

        String type = pkt.getMessageType();

        ObjectId srcId = pkt.getSourceObjectId();
        String strSrc = srcId.getReadableForm();

        ObjectId dstId = pkt.getDestinationObjectId();
        String strDst = dstId.getReadableForm();

        Log.message(FSTR_MSG_TYPE, type);
        Log.message(FSTR_MSG_SRC_AND_DST, strSrc, strDst);
    }

    /**
     * Outputs debug messages
     *
     * @param pkt is the packet to be logged.
     */
    public static synchronized void logUnreachablePacket(CommPacket pkt) {

        String type = pkt.getMessageType();

        ObjectId srcId = pkt.getSourceObjectId();
        String strSrc = srcId.getReadableForm();

        ObjectId dstId = pkt.getDestinationObjectId();
        String strDst = dstId.getReadableForm();

        Log.message();
        Log.debug(Log.ITEM_STAR, STR_UNREACHABLE_PACKET);
        Log.debug(FSTR_MSG_TYPE, type);
        Log.debug(FSTR_MSG_SRC_AND_DST, strSrc, strDst);
    }

    /**
     * @param isLogSummary indicates whether a summary of packet should be outputted as log.
     */
    public static void setPacketSummary(boolean isLogSummary) {
        PacketLog.isLogSummary = isLogSummary;
    }

    /**
     * @param isLogDetail indicates whether detail of packet should be outputted as log.
     */
    public static void setPacketDetail(boolean isLogDetail) {
        PacketLog.isLogDetail = isLogDetail;
    }

    /**
     * @param isLogReport indicates whether IO status report packet should be outputted as log.
     */
    public static void setReportPacket(boolean isLogReport) {
        PacketLog.isLogReport = isLogReport;
    }

    /**
     * @param pkt is the packet to be outputted.
     */
    public static synchronized void logPacketOfEndPoint(CommPacket pkt) {
        logPacket(STR_PACKET_OF_END_POINT, pkt);
    }

    /**
     * @param pkt is the packet to be outputted.
     */
    public static synchronized void logPacketOfCommObject(CommPacket pkt) {
        logPacket(STR_PACKET_OF_COMM_OBJECT, pkt);
    }

    /**
     * @param label indicates whether this packet is for end point or communication object.
     * @param pkt is the packet to be outputted.
     */
    private static synchronized void logPacket(String label, CommPacket pkt) {
        boolean isRepPkt = isReportPacket(pkt);
        if (isRepPkt && !isLogReport) {
            return;
        }

        if (isLogSummary) {
            logPacketSummary(label, pkt);
        }
        if (isLogDetail) {
            logPacketDetail(pkt);
        }
    }

    /**
     * @return TRUE if the packet is a report packet.
     */
    private static boolean isReportPacket(CommPacket pkt) {
        boolean isReportPacket = false;

        String msgType = pkt.getMessageType();
        if (msgType.equals("Io-Status-Report")) {
            isReportPacket = true;
        }
        return isReportPacket;
    }

    /**
     * @param label indicates whether this packet is for end point or communication object.
     * @param pkt is the packet to be summarized in a single line.
     */
    private static void logPacketSummary(String label, CommPacket pkt) {

        ObjectId srcId = pkt.getSourceObjectId();
        String strSrcLoc = srcId.getReadableForm();

        ObjectId dstId = pkt.getDestinationObjectId();
        String strDstLoc = dstId.getReadableForm();

        String rlyNodeName = getRelayNodeName(pkt);
        String msgType = pkt.getMessageType();
        int length = pkt.getPayloadLength();

        String summary = null;
        if (rlyNodeName != null) {
            summary = String.format(FSTR_OUTLINE_WITH_RELAY, label, strSrcLoc, strDstLoc, msgType,
                    rlyNodeName);
        } else {
            summary = String.format(FSTR_OUTLINE_WO_RELAY, label, strSrcLoc, strDstLoc, msgType);
        }
        summary += String.format(FSTR_OUTLINE_LENGTH, Integer.toString(length));
        Log.message(summary);
    }

    /**
     * @return the name of the relay node.
     */
    private static String getRelayNodeName(CommPacket pkt) {
        String rlyNodeName = null;
        UUID rlyNodeId = pkt.getRelayNodeId();
        if (rlyNodeId == null) {
            return rlyNodeName;
        }

        ConnectionManager conMgr = ConnectionManager.getInstance();
        if (conMgr == null) {
            rlyNodeName = rlyNodeId.toString();
            return rlyNodeName;
        }

        rlyNodeName = conMgr.getNodeName(rlyNodeId, null);
        return rlyNodeName;
    }

    /**
     * @param pkt is the packet to be logged.
     */
    private static void logPacketDetail(CommPacket pkt) {

        Log.message(Log.LINE_SEPARATOR);
        Log.setLineHeader(Log.LINE_HEADER);

        Log.message(MESSAGE_TYPE_LINE + pkt.getMessageType());
        ObjectId srcObjId = pkt.getSourceObjectId();
        ObjectId dstObjId = pkt.getDestinationObjectId();
        Log.message(SOURCE_OBJECT_ID_LINE + srcObjId.getReadableForm());
        Log.message(DESTINATION_OBJECT_ID_LINE + dstObjId.getReadableForm());

        String rlyNodeName = getRelayNodeName(pkt);
        if (rlyNodeName != null) {
            Log.message(RELAY_NODE_ID_LINE + rlyNodeName);
        }

        String reqId = pkt.getRequestNumber();
        if (reqId != null) {
            Log.message(REQUEST_NUMBER_LINE + reqId);
        }

        String resId = pkt.getResponseNumber();
        if (resId != null) {
            Log.message(RESPONSE_NUMBER_LINE + resId);
        }

        String exRep = pkt.getExceptionReport();
        if (exRep != null) {
            Log.message(EXCEPTION_REPORT_LINE + exRep);
        }

        int length = pkt.getPayloadLength();
        if (length > 0) {
            Log.message(PAYLOAD_LENGTH_LINE + Integer.toString(length));
            byte[] content = pkt.getSerializedPayload();
            if (content != null) {
                logPayload(content);
            }
        }

        Log.setLineHeader(null);
        Log.message(Log.LINE_SEPARATOR);
        Log.message();
    }

    /**
     * @param payload is the data of payload.
     */
    private static void logPayload(byte[] payload) {

        String text = new String(payload, StandardCharsets.UTF_8);
        String[] lines = text.split("\n");

        Log.setLineHeader(null);
        Log.message(Log.LINE_SEPARATOR);
        Log.setLineHeader(Log.LINE_HEADER);

        for (String line : lines) {
            Log.message(line);
        }
    }
}
