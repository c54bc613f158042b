/*
 * Holds the description of one stream connection as seven String fields: performer, stream name,
 * receiver flag, and the source and destination node IDs and names. Every field starts null and
 * changes only through its setter; nothing is parsed or checked.
 */
package com.bralevio.protocol;

public class StreamLink {
	private String performerId = null;
	private String streamName = null;
	/**
	 * The receiver flag is held as text, not a boolean, and isReceiver returns it unparsed.
	 */
	private String isReceiver = null;
	private String sourceNodeId = null;
	private String sourceNodeName = null;
	private String destinationNodeId = null;
	private String destinationNodeName = null;

	public String getPerformerIdAsString() {
		return this.performerId;
	}

	public String getStreamName() {
		return this.streamName;
	}

	public String isReceiver() {
		return this.isReceiver;
	}

	public String getSourceNodeId() {
		return this.sourceNodeId;
	}

	public String getSourceNodeName() {
		return this.sourceNodeName;
	}

	public String getDestinationNodeId() {
		return this.destinationNodeId;
	}

	public String getDestinationNodeName() {
		return this.destinationNodeName;
	}

	/**
	 * Stores into performerId, the field that getPerformerIdAsString reads back.
	 */
	public void setObjectIdAsString(String objectId) {
		this.performerId = objectId;
		return;

	}

	public void setStreamName(String streamName) {
		this.streamName = streamName;
		return;

	}

	public void setReceiver(String isReceiver) {
		this.isReceiver = isReceiver;
		return;

	}
	public void setSourceNodeId(String sourceNodeId) {
		this.sourceNodeId = sourceNodeId;
		return;

	}

	public void setSourceNodeName(String sourceNodeName) {
		this.sourceNodeName = sourceNodeName;
		return;

	}

	public void setDestinationNodeId(String destinationNodeId) {
		this.destinationNodeId = destinationNodeId;
		return;

	}

	public void setDestinationNodeName(String destinationNodeName) {
		this.destinationNodeName = destinationNodeName;
		return;

	}

}
