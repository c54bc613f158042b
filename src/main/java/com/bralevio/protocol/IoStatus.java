/*
 * Turns one element of an Io-Status-Report params array into a stream link part and a statistics
 * part, and reads them back as typed values. The second constructor parses the element string into
 * a ParamMap, resolves display names for the source and destination nodes, then copies each value
 * into the two parts as a string. The typed getters parse those strings on every call, and
 * getStatusLine combines them into one tab-separated log line. The no-argument constructor leaves
 * both parts null, so every getter needs an object built by the second constructor.
 */
package com.bralevio.protocol;

import com.bralevio.api.util.Log;
import com.bralevio.api.util.ParamMap;
import com.bralevio.core.message.ConnectionManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.UUID;

/**
 * JSON-RPCのメッセージタイプ「Io-Status-Report」のタグ"params"の内容を生成／取り込むクラス.
 * 
 * <P>
 *  これらのメッセージのタグ"params"の内容は、ストリームの入出力状態の詳細設定値の配列である。
 *  配列のそれぞれの要素は、入出力の方向（ポイントが送信側か受信側か）、ストリームの送り元や送り先
 *  の設定と、ストリームの実際の転送状態の統計値から構成される。
 * </P>
 * 
 */
public class IoStatus
{
    /** ログのための書式文字列. */
    private static final String STR_IO_STAT_LINE
            = "\t<IoStatus>\t %s\t %b\t %d\t %d\t %d\t %.2f\t %d\t %d";
                
    /** ストリームリンクデータの構成粒子. */
    private StreamLink streamLink = null;
    
    /** ストリーム統計データの構成粒子. */
    private StreamStatistics streamStatistics = null;
    

    /** Default constructor of {@link #IoStatus} class.*/
    public IoStatus()
    {
    }
    
    /** 
     * JSON-RPCのメッセージタイプ「Io-Status-Report」
     * のタグ"params"の要素からの初期化処理. 
     */
    public IoStatus(String objId, String statLine)
    {
        ParamMap map = new ParamMap();
        // Loads the key-value pairs of the element string; every value read below comes from this
        // map as a string.
        map.applyExternalForm(statLine);
        
        // 各構成要素の作成.
        streamLink = new StreamLink();
        streamStatistics = new StreamStatistics();
        
        // 構成要素の参照を得る段階に関連して、ノード名の作成加工を行う.
        String srcNodeId = map.getString("sourceNodeId");
        // Names are resolved here, before the link is filled, because getNodeName needs both the
        // id and the address of each side.
        String srcNodeName = getNodeName(srcNodeId, map.getString("sourceNodeAddress"));
        String dstNodeId = map.getString("destinationNodeId");
        String dstNodeName = getNodeName(dstNodeId, map.getString("destinationNodeAddress"));
        
        // StreamLink オブジェクトに、JSON-RPCの"params"のタグの値を設定する.
        streamLink.setObjectIdAsString(objId);
        streamLink.setStreamName(map.getString("streamName"));
        // Kept as the raw string; isReceiver parses it on each read.
        streamLink.setReceiver(map.getString("statIsReceiver"));
        streamLink.setSourceNodeId(srcNodeId);
        streamLink.setSourceNodeName(srcNodeName);
        streamLink.setDestinationNodeId(dstNodeId);
        streamLink.setDestinationNodeName(dstNodeName);
        
        // StreamStatistics オブジェクトに、JSON-RPCの"params"の指定値を設定する.
        streamStatistics.setBitRate(map.getString("statBitRate"));
        // All statistics stay strings here, so a malformed number fails only later, when its
        // getter parses it.
        streamStatistics.setPacketBufferOverflow(map.getString("statPktBufOverflow"));
        streamStatistics.setPacketLostCount(map.getString("statPktLostCount"));
        streamStatistics.setPacketLossRate(map.getString("statPktLossRate"));
        streamStatistics.setSampleBufferOverflow(map.getString("statSmpBufOverflow"));
        streamStatistics.setSampleLostCount(map.getString("statSmpLostCount"));
    }

    /** returns this value of "performerId". */
    public String getPerformerIdAsString()
    {
        return streamLink.getPerformerIdAsString();
    }

    /** returns this value of "streamName". */
    public String getStreamName()
    {
        return streamLink.getStreamName();
    }

    /** returns this value of "isReceiver". */
    public boolean isReceiver()
    {
        // Boolean.parseBoolean gives true only for "true" in any letter case; null or any other
        // text gives false.
        boolean isReceiver = Boolean.parseBoolean(streamLink.isReceiver());
        
        return isReceiver;
    }

    /** returns this value of "sourceNodeId". */
    public String getSourceNodeId()
    {
        return streamLink.getSourceNodeId();
    }

    /** returns this value of "sourceNodeName". */
    public String getSourceNodeName()
    {
        return streamLink.getSourceNodeName();
    }

    /** returns this value of "destinationNodeId". */
    public String getDestinationNodeId()
    {
        return streamLink.getDestinationNodeId();
    }

    /** returns this value of "destinationNodeName". */
    public String getDestinationNodeName()
    {
        return streamLink.getDestinationNodeName();
    }

    /** returns this value of "bitRate". */
    public int getBitRate()
    {
        int val = 0;
        
        String str = streamStatistics.getBitRate();
        // An absent value reads as 0, while a non-numeric one throws NumberFormatException to the
        // caller; for example, "1500" gives 1500.
        if (str != null) {
            val = Integer.parseInt(str);
        }

        return val;
    }

    /** returns this value of "packetBufferOverflow". */
    public int getPacketBufferOverflow()
    {
        int val = 0;
        
        String str = streamStatistics.getPacketBufferOverflow();
        if (str != null) {
            val = Integer.parseInt(str);
        }
        
        return val;
    }

    /** returns this value of "packetLostCount". */
    public int getPacketLostCount()
    {
        int val = 0;
        
        String str = streamStatistics.getPacketLostCount();
        if (str != null) {
            val = Integer.parseInt(str);
        }
        
        return val;
    }

    /** returns this value of "packetLossRate". */
    public double getPacketLossRate()
    {
        double val = 0.0;
        
        String str = streamStatistics.getPacketLossRate();
        if (str != null) {
            // Parsed as a double; for example, "0.256" gives 0.256, which getStatusLine prints as
            // 0.26.
            val = Double.parseDouble(str);
        }
        
        return val;
    }

    /** returns this value of "sampleBufferOverflow". */
    public int getSampleBufferOverflow()
    {
        int val = 0;
        
        String str = streamStatistics.getSampleBufferOverflow();
        if (str != null) {
            val = Integer.parseInt(str);
        }
        
        return val;
    }

    /** returns this value of "sampleLostCount". */
    public int getSampleLostCount()
    {
        int val = 0;
        
        String str = streamStatistics.getSampleLostCount();
        if (str != null) {
            val = Integer.parseInt(str);
        }
        
        return val;
    }

    /** ログのための統計値のステータス出力. */
    public String getStatusLine()
    {
        // The arguments must match the format's placeholders in order: the id as %s, the receiver
        // flag as %b, three integers, the loss rate as %.2f, then two more integers. A type
        // mismatch throws IllegalFormatConversionException. The stream name and node names are not
        // part of this line.
        String statLine = String.format(STR_IO_STAT_LINE,
                getPerformerIdAsString(),
                isReceiver(),
                getBitRate(),
                getPacketBufferOverflow(),
                getPacketLostCount(),
                getPacketLossRate(),
                getSampleBufferOverflow(),
                getSampleLostCount());
        
        return statLine;
    }
    
    /** ノード名のログ出力用加工. */
    private String getNodeName(String nodeId, String nodeAddr)
    {
        String nodeName = null;
        
        // With no usable address, given as null or as the literal text "(null)", the name is
        // looked up by node id alone; UUID.fromString throws on an id that is not in UUID form.
        if (nodeAddr == null || nodeAddr.equals("(null)")) {
            ConnectionManager conMgr = ConnectionManager.getInstance();
            nodeName = conMgr.getNodeName(UUID.fromString(nodeId), null);
            return nodeName;
        }
        
        try {
            // A literal IP address is parsed without a lookup, but a host name may trigger a DNS
            // query.
            InetAddress ia = InetAddress.getByName(nodeAddr);
            if (ia.isMulticastAddress()) {
                nodeName = nodeAddr;                            // アドレスをそのまま表示.
            
            } else {                                            // ユニキャストアドレス.
                ConnectionManager conMgr = ConnectionManager.getInstance();
                nodeName = conMgr.getNodeName(UUID.fromString(nodeId), nodeAddr);
            }
        } catch (UnknownHostException ex) {
            // An unresolvable address is only logged, and the method returns null as the name.
            Log.error(ex);
        }
        
        return nodeName;
    }
}
