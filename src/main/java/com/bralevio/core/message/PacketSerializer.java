package com.bralevio.core.message;

import com.bralevio.api.system.CommPacket;
import com.bralevio.api.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * MFS packet serializer
 *
 */
public class PacketSerializer {
	
	/**
	 * byte output stream to encode character traffic
	 */
	private ByteArrayOutputStream byteOutStm = null;
	
	
	/**
	 * PacketSerializer constructor
	 */
	PacketSerializer() {
		this.byteOutStm = null;
	}
	
	
	/**
	 * PacketSerializer initialization.
	 */
	void init() {
		this.byteOutStm = new ByteArrayOutputStream();
	}
	
	
	/**
	 * PacketSerializer destruction.
	 */
	void delete() {
		if (this.byteOutStm != null) {
			try {
				this.byteOutStm.close();
			}
			catch (IOException ex) {
				Log.warning(ex);
			}
		}
	}
	
	
	/**
	 * serialize communication packet to byte array
	 * @param outPkt out going packet
	 * @return  packet data
	 * @throws IOException if an I/O error occurs
	 */
	byte[] serialize(CommPacket outPkt) throws IOException {
		this.byteOutStm.reset();
		String[] msgLines = outPkt.getMessageHeaderLines();
		for (int i = 0; (i < msgLines.length) && (msgLines[i] != null); i++) {
			this.byteOutStm.write(msgLines[i].getBytes(StandardCharsets.UTF_8));
			this.byteOutStm.write(0x0a);
		}
		this.byteOutStm.write(0x0a);
		
		byte[] content = outPkt.getSerializedPayload();
		if (content != null) {
			this.byteOutStm.write(content);
		}
		this.byteOutStm.flush();
		byte[] array = this.byteOutStm.toByteArray();
		return array;
	}
}
