/*
 * Holds one set of stream statistics as plain String fields: bit rate, packet and sample buffer
 * overflow, packet loss count and rate, and sample loss count.
 */
package com.bralevio.protocol;

public class StreamStatistics {
	/**
	 * All six values start null and are kept as text exactly as given to the setters; no
	 * conversion, range check or unit handling is done here.
	 */
	private String bitRate = null;
	private String packetBufferOverflow = null;
	private String packetLostCount = null;
	private String packetLossRate = null;
	private String sampleBufferOverflow = null;
	private String sampleLostCount = null;

	public String getBitRate() {
		return this.bitRate;
	}

	public String getPacketBufferOverflow() {
		return this.packetBufferOverflow;
	}

	public String getPacketLostCount() {
		return this.packetLostCount;
	}

	public String getPacketLossRate() {
		return this.packetLossRate;
	}

	public String getSampleBufferOverflow() {
		return this.sampleBufferOverflow;
	}

	public String getSampleLostCount() {
		return this.sampleLostCount;
	}

	public void setBitRate(String bitRate) {
		this.bitRate = bitRate;
		return;

	}

	public void setPacketBufferOverflow(String packetBufferOverflow) {
		this.packetBufferOverflow = packetBufferOverflow;
		return;

	}

	public void setPacketLostCount(String packetLostCount) {
		this.packetLostCount = packetLostCount;
		return;

	}

	public void setPacketLossRate(String packetLossRate) {
		this.packetLossRate = packetLossRate;
		return;

	}

	public void setSampleBufferOverflow(String sampleBufferOverflow) {
		this.sampleBufferOverflow = sampleBufferOverflow;
		return;

	}

	public void setSampleLostCount(String sampleLostCount) {
		this.sampleLostCount = sampleLostCount;
		return;

	}

}
