/*
 * Wraps packet I/O failures as a SystemException and can carry the packet involved;
 * getRelatedPacket returns null when no packet was given.
 */
package com.bralevio.api.system;

public class PacketIoException extends SystemException {

	public PacketIoException(String msg) {
		super(msg);
	}
	
	public PacketIoException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
	public PacketIoException(String msg, CommPacket pkt) {
		super(msg);
		this.pkt = pkt;
	}
	
	public PacketIoException(String msg, CommPacket pkt, Throwable cause) {
		super(msg, cause);
		this.pkt = pkt;
	}
	
	public CommPacket getRelatedPacket() {
		return pkt;
	}
	
	private CommPacket pkt = null;
}
