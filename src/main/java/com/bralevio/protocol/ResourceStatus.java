/*
 * Holds one server node's resource figures: CPU use with its average and standard deviation,
 * incoming and outgoing bit rates with their deviations, and counts of message and stream
 * connections. Each figure is stored as a string, written by typed setters and parsed back by
 * typed getters that return 0 when the value was never set. getResourceStatusLine and
 * getAttributes render all nine figures in fixed formats, and toString adds the node name that
 * ConnectionManager gives for the node id.
 */
package com.bralevio.protocol;

import com.bralevio.core.message.ConnectionManager;

import java.util.UUID;

/**
 * サーバのリソース情報
 *
 */
public class ResourceStatus {

    /**
     * Format text read from the localized message bundle; toString fills it with the node name and
     * six figures, in that order.
     */
    private static final String STR_TO_STRING
            = Messages.getString("ResourceStatus.0"); //$NON-NLS-1$


    /**
     * Tab-separated line where doubles use two decimals and counts use %d, in the order usage,
     * average, deviation, incoming rate, incoming deviation, outgoing rate, outgoing deviation,
     * message connections, stream connections.
     */
    private static final String STR_RES_STAT_LINE =
            "\t<ResourceStatus>\t %.2f\t %.2f\t %.2f\t %d\t %.2f\t %d\t %.2f\t %d\t %d";

    /**
     * Same nine values as name=value pairs, each ended by a semicolon, with the names taken from
     * the constants below.
     */
    private static final String STR_ATTRIBUTES =
            "%s=%.2f;%s=%.2f;%s=%.2f;%s=%d;%s=%.2f;%s=%d;%s=%.2f;%s=%d;%s=%d;";


    private static final String STR_CPU_USAGE = "cpuUsage";

    private static final String STR_CPU_AVERAGE = "cpuAverage";

    private static final String STR_CPU_STD_DEV = "cpuStandardDeviation";

    private static final String STR_IN_BIT_RATE = "incomingBitRate";

    private static final String STR_IN_STD_DEV = "incomingStandardDeviation";

    private static final String STR_OUT_BIT_RATE = "outgoingBitRate";

    private static final String STR_OUT_STD_DEV = "outgoingStandardDeviation";

    private static final String STR_NUM_MSG_CONS = "numberOfMessageConnections";

    private static final String STR_NUM_STM_CONS = "numberOfStreamConnections";


	/**
	 * nodeId must hold a UUID in string form, since toString parses it with UUID.fromString.
	 */
	private String nodeId = null;
	private String cpuUsage = null;
	private String cpuAverage = null;
	private String cpuStandardDeviation = null;
	private String incomingBitRate = null;
	private String incomingStandardDeviation = null;
	private String outgoingBitRate = null;
	private String outgoingStandardDeviation = null;
	private String numberOfMessageConnections = null;
	private String numberOfStreamConnections = null;

	
	
	/**
	 * サーバのリソース情報を出力する．
	 *
	 */
	public String getResourceStatusLine() {

		// Unlike the getters, this reads the string fields directly, so all nine must have been
		// set; Double.valueOf or Integer.valueOf throws on a null field. For example, cpuUsage
		// 42.0 and incomingBitRate 1500 print as 42.00 and 1500. String.format uses the default
		// locale, so the decimal separator follows it.
		String statLine = String.format(STR_RES_STAT_LINE
									, Double.valueOf(cpuUsage)
									, Double.valueOf(cpuAverage)
									, Double.valueOf(cpuStandardDeviation)
									, Integer.valueOf(incomingBitRate)
									, Double.valueOf(incomingStandardDeviation)
									, Integer.valueOf(outgoingBitRate)
									, Double.valueOf(outgoingStandardDeviation)
									, Integer.valueOf(numberOfMessageConnections)
									, Integer.valueOf(numberOfStreamConnections));

		return(statLine);
	}




    /**
     * サーバのリソース情報を文字列で出力する．
     *
     */
    public String getAttributes() {

        // For example, with cpuUsage set to 42.0 the result starts "cpuUsage=42.00;", and it ends
        // with numberOfStreamConnections, its count and a semicolon.
        String ret = String.format(STR_ATTRIBUTES
                            , STR_CPU_USAGE, Double.valueOf(cpuUsage)
                            , STR_CPU_AVERAGE, Double.valueOf(cpuAverage)
                            , STR_CPU_STD_DEV, Double.valueOf(cpuStandardDeviation)
                            , STR_IN_BIT_RATE, Integer.valueOf(incomingBitRate)
                            , STR_IN_STD_DEV, Double.valueOf(incomingStandardDeviation)
                            , STR_OUT_BIT_RATE, Integer.valueOf(outgoingBitRate)
                            , STR_OUT_STD_DEV, Double.valueOf(outgoingStandardDeviation)
                            , STR_NUM_MSG_CONS, Integer.valueOf(numberOfMessageConnections)
                            , STR_NUM_STM_CONS, Integer.valueOf(numberOfStreamConnections));

        return (ret);
    }



	@Override
	public String toString() {

        // A node id that is not in UUID form makes UUID.fromString throw, so setNodeIdAsString
        // must have been given a valid UUID string first.
        UUID nodeId = UUID.fromString(this.getNodeIdAsString());
        ConnectionManager conMgr = ConnectionManager.getInstance();
        String nodeName = conMgr.getNodeName(nodeId, null);

        // The six figures come from the typed getters, so unset ones show as 0 here, unlike in
        // getResourceStatusLine.
        String extString = String.format(STR_TO_STRING
                                , nodeName
                                , getCpuAverage()
                                , getCpuStandardDeviation()
                                , getIncomingBitRate()
                                , getOutgoingBitRate()
                                , getNumberOfMessageConnections()
                                , getNumberOfStreamConnections());

        return (extString);
	}


	/**
	 * 自ノードIDを取得する．
	 *
	 * @return 自ノードID
	 */
    public String getNodeIdAsString() {
		return nodeId;
	}	

	/**
	 * CPU使用率を取得する．
	 *
	 * @return CPU使用率
	 */
	public double getCpuUsage() {

		// Returns 0.0 when the usage was never set; the setter stores Double.toString output,
		// which parseDouble reads back.
		double d = 0.0d;

		if(cpuUsage != null){
			d = Double.parseDouble(cpuUsage);
		}

		return d;
	}	

	/**
	 * CPU使用率の平均を取得する．
	 *
	 * @return CPU使用率の平均
	 */
	public double getCpuAverage() {
		
		double d = 0.0d;
		
		if(cpuAverage != null){
			d = Double.parseDouble(cpuAverage);
		}
		
		return d;
	}	

	/**
	 * CPU使用率の標準偏差を取得する．
	 *
	 * @return CPU使用率の標準偏差
	 */
	public double getCpuStandardDeviation() {
		
		double d = 0.0d;
		
		if(cpuStandardDeviation != null){
			d = Double.parseDouble(cpuStandardDeviation);
		}
		
		return d;
	}	
	
	
	/**
	 * 入力されるストリームの流量を取得する．
	 *
	 * @return 入力されるストリームの流量
	 */
	public int getIncomingBitRate() {
		
		// Integer.parseInt reads back the decimal text written by setIncomingBitRate, e.g. 1500
		// stored as "1500"; never set gives 0.
		int i = 0;

		if(incomingBitRate != null){
			i = Integer.parseInt(incomingBitRate);
		}

		return i;
	}

	/**
	 * 入力されるストリームの流量の標準偏差を取得する．
	 *
	 * @return 入力されるストリームの流量の標準偏差
	 */
	public double getIncomingStandardDeviation() {
		
		double d = 0.0d;
		
		if(incomingStandardDeviation != null){
			d = Double.parseDouble(incomingStandardDeviation);
		}
		
		return d;
	}	

	
	/**
	 * 出力されるストリームの流量を取得する．
	 *
	 * @return 出力されるストリームの流量
	 */
	public int getOutgoingBitRate() {
		
		int i = 0;
		
		if(outgoingBitRate != null){
			i = Integer.parseInt(outgoingBitRate);
		}
		
		return i;
	}

	/**
	 * 出力されるストリームの流量の標準偏差を取得する．
	 *
	 * @return 出力されるストリームの流量の標準偏差
	 */
	public double getOutgoingStandardDeviation() {
		
		double d = 0.0d;
		
		if(outgoingStandardDeviation != null){
			d = Double.parseDouble(outgoingStandardDeviation);
		}
		
		return d;
	}	

	
	/**
	 * メッセージの接続数を取得する．
	 *
	 * @return メッセージの接続数
	 */
	public int getNumberOfMessageConnections() {
		
		int i = 0;
		
		if(numberOfMessageConnections != null){
			i = Integer.parseInt(numberOfMessageConnections);
		}
		
		return i;
	}

	/**
	 * ストリームの接続数を取得する．
	 *
	 * @return ストリームの接続数
	 */
	public int getNumberOfStreamConnections() {

		int i = 0;

		if(numberOfStreamConnections != null){
			i = Integer.parseInt(numberOfStreamConnections);
		}

		return i;
	}	

	
	
	/**
	 * 自ノードIDを設定する.
	 *
	 */
    public void setNodeIdAsString(String nodeId) {
		this.nodeId = nodeId;
	}	

	
	/**
	 * CPUの使用率を設定する．
	 *
	 */
	public void setCpuUsage(double cpuUsage) {
		// Stored as Double.toString text, e.g. 42.0 becomes "42.0", which getCpuUsage parses back
		// to the same double.
		this.cpuUsage = Double.toString(cpuUsage);
	}	

	/**
	 * CPUの使用率の平均を設定する．
	 *
	 */
	public void setCpuAverage(double cpuAverage) {
		this.cpuAverage = Double.toString(cpuAverage);
	}	

	/**
	 * CPUの使用率の標準偏差を設定する．
	 *
	 */
	public void setCpuStandardDeviation(double cpuStandardDeviation) {
		this.cpuStandardDeviation = Double.toString(cpuStandardDeviation);
	}	
	
	
	/**
	 * 入力されるストリームの流量を設定する．
	 *
	 */
	public void setIncomingBitRate(int bitRate) {
		this.incomingBitRate = Integer.toString(bitRate);		
	}


	/**
	 * 入力されるストリームの流量の標準偏差を設定する．
	 *
	 */
	public void setIncomingStandardDeviation(double incomingStandardDeviation) {
		this.incomingStandardDeviation = Double.toString(incomingStandardDeviation);
	}	
	
	
	/**
	 * 出力されるストリームの流量を設定する．
	 *
	 */
	public void setOutgoingBitRate(int bitRate) {
		this.outgoingBitRate = Integer.toString(bitRate);	
	}	
	
	/**
	 * 出力されるストリームの流量の標準偏差を設定する．
	 *
	 */
	public void setOutgoingStandardDeviation(double outgoingStandardDeviation) {
		this.outgoingStandardDeviation = Double.toString(outgoingStandardDeviation);
	}	
	

	/**
	 * メッセージの接続数を設定する．
	 *
	 */
	public void setNumberOfMessageConnections(int numberOfMessageConnections) {
		this.numberOfMessageConnections = Integer.toString(numberOfMessageConnections);
	}

	/**
	 * ストリームの接続数を設定する．
	 *
	 */
	public void setNumberOfStreamConnections(int numberOfStreamConnections) {
		this.numberOfStreamConnections = Integer.toString(numberOfStreamConnections);
	}
	
}
