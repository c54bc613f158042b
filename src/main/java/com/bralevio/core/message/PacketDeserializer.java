package com.bralevio.core.message;

import com.bralevio.api.system.CommPacket;
import com.bralevio.api.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class PacketDeserializer {
	
	/** 
	 * state of packet deserialization
	 */
	private enum DeserializingState {
		NOT_DESERIALIZING,
		DESERIALIZING_HEADER, 
		DESERIALIZING_CONTENT
	};
	
	/** 
	 * exception messages
	 */
	private static final String STR_CANT_DESERIALIZE =
			Messages.getString("PacketDeserializer.0"); //$NON-NLS-1$
	private static final String STR_OVER_MAX_HEADER_LINES =
			Messages.getString("PacketDeserializer.1"); //$NON-NLS-1$
	
	
	/**
	 * current deserializing state
	 */
	private DeserializingState stat = DeserializingState.NOT_DESERIALIZING;
	
	/**
	 * latest packet deserialized
	 */
	private CommPacket latestPkt = null;
	
	/**
	 * argument of CommPacket constructor
	 */
	private String[] headerLines = null;
	
	/**
	 * buffer to store header line temporarily
	 */
	private ByteArrayOutputStream lineBuffer = null;
	
	/**
	 * number of current line of message header
	 */
	private int lineNo = 0;
	
	/**
	 * buffer to store content temporarily
	 */
	private byte[] contentBuffer = null;
	
	/**
	 * length of content on byte buffer
	 */
	private int contentLength = 0;
	
	/**
	 * written bytes of message payload on buffer
	 */
	private int bufferPosition = 0;
	
	
	/**
	 * PacketDeserializer constructor
	 */
	PacketDeserializer() {
		setStat(DeserializingState.NOT_DESERIALIZING);
	}
	
	
	/**
	 * packet deserializer initialization.
	 */
	void init() {
		this.headerLines =
			    new String[CommPacket.MAX_LINES_OF_HEADER];
		this.lineBuffer = new ByteArrayOutputStream();
		reset();
		setStat(DeserializingState.DESERIALIZING_HEADER);
	}
	
	
	/**
	 * packet deserializer destruction.
	 */
	void delete() {
		try {
			this.lineBuffer.close();
		}
		catch (IOException ex) {
			Log.warning(ex);
		}
		setStat(DeserializingState.NOT_DESERIALIZING);
	}
	
	/**
	 * Interprets the bytes of the argument array as packet.
	 * <p>If you specify a {@link java.nio.ByteBuffer ByteBuffer} which have less remaining
	 * bytes than that of packet, the method returns null and lefts its remaining
	 * bytes as received bytes.
	 * Next time you call the method with a buffer,
	 * it treats the first bytes as remaining bytes of previously buffer 
	 * and reconstructs the entire packet from starting the first byte of the argument buffer.
	 * So you can call the method sequentially until the result will be not null.</p>
	 * <p>If the argument has enough bytes for a packet,
	 * the method returns a packet generated from the array.</p>
	 * @param buffer byte buffer
	 * @return packet, or null if the argument does not have enough bytes for a packet
	 * @throws IOException if a packet couldn't be deserialized from ByteBuffer
	 */
	CommPacket deserialize(ByteBuffer buffer) throws IOException {
		CommPacket pkt = null;
		while (buffer.hasRemaining()) {
			
			switch (this.stat) {
			case NOT_DESERIALIZING:
				throw new IOException(STR_CANT_DESERIALIZE);
			case DESERIALIZING_HEADER:
				pkt = deserializeHeader(buffer);
				break;
			case DESERIALIZING_CONTENT:
				pkt = deserializeContent(buffer);
				break;
			default:
				break;
			}
			
			if (pkt != null) {
				break;
			}
		}
		return pkt;
	}
	
	
	/**
	 * Deserialize the header part of a packet.
	 * @param buffer packet byte buffer
	 * @return new packet, or null if remaining packet data is not complete.
	 * @throws IOException if an error occurs while deserializing 
	 */
	private CommPacket deserializeHeader(ByteBuffer buffer)
	                                                    throws IOException {
		CommPacket pkt = null;
		byte b = buffer.get();
		boolean done = restoreHeader(b);
		if (!done) {
			return pkt;
		}
		
		this.latestPkt = new CommPacket(this.headerLines);
		pkt = this.latestPkt;
		this.contentLength = pkt.getPayloadLength();
		if (this.contentLength > 0) {
			setStat(DeserializingState.DESERIALIZING_CONTENT);
			this.contentBuffer = new byte [this.contentLength];
			pkt = null;
		}
		else {
			reset();
		}
		
		return pkt;
	}
	
	
	/**
	 * Deserialize the content part of a packet.
	 * @param buffer packet byte buffer
	 * @return new packet, or null if remaining packet data is not complete.
	 */
	private CommPacket deserializeContent(ByteBuffer buffer) {
		CommPacket pkt = null;
		int src_remaining = buffer.remaining();
		int dst_remaining = this.contentLength - this.bufferPosition;
		int copy_length = Math.min(src_remaining, dst_remaining);
		buffer.get(this.contentBuffer, this.bufferPosition, copy_length);
		this.bufferPosition += copy_length;
		if (this.contentLength > this.bufferPosition) {
			return pkt;
		}
		
		this.latestPkt.setSerializedPayload(this.contentBuffer);
		pkt = this.latestPkt;
		
		reset();
		
		return pkt;
	}
	
	/**
	 * Restore a byte as a header line.
	 * @param b byte of header data
	 * @return true if header lines are completely restored
	 * @throws IOException if size of headerLines is over 
	 */
	private boolean restoreHeader(byte b) throws IOException {
		boolean done = false;
		if (b != 0x0a) {
			this.lineBuffer.write(b);
			return done;
		}
		String line = this.lineBuffer.toString(StandardCharsets.UTF_8);
		this.lineBuffer.reset();
		if (line.length() == 0) {
			done = true;
			return done;
		}
		
		if (this.lineNo < this.headerLines.length) {
			this.headerLines[this.lineNo] = line;
			this.lineNo += 1;
		}
		else {
			throw new IOException(STR_OVER_MAX_HEADER_LINES);
		}
		
		return done;
	}
	
	/**
	 * Set state of deserializing.
	 * @param next next state
	 */
	private void setStat(DeserializingState next) {
		this.stat = next;
	}
	
	
	/**
	 * reset packet deserializer to state of start of deserialization
	 */
	private void reset() {
		this.latestPkt = null;
		for (int i = 0; i < this.headerLines.length; i++) {
			this.headerLines[i] = null;
		}
		this.lineBuffer.reset();
		this.lineNo = 0;
		this.contentBuffer = null;
		this.contentLength = 0;
		this.bufferPosition = 0;
		setStat(DeserializingState.DESERIALIZING_HEADER);
	}
}
