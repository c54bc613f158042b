/*
 * Checks that message packets survive serialization and reassembly by PacketDeserializer,
 * including packets split across reads and packets with every header set. Malformed headers must
 * raise IOException, and the text forms of ParamMap and AuthenticationData must round-trip. The
 * packet helper gives each packet a fresh destination and source ObjectId and request number 3,
 * and adds a payload only when one is given.
 */
package com.bralevio.core.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralevio.api.system.AuthenticationData;
import com.bralevio.api.system.CommPacket;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.util.ParamMap;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** The framing of message packets and the text forms that the jobs rest on. */
class PacketFramingTest {

	private static CommPacket packet(String type, Object payload) {
		CommPacket pkt = new CommPacket(type, new ObjectId("Manager", UUID.randomUUID()));
		pkt.setSourceObjectId(new ObjectId("Member", UUID.randomUUID()));
		pkt.setRequestNumber("3");
		if (payload != null) {
			// With a null payload none is set, which is how Keep-Alive gets a payload length of 0.
			pkt.setPayload(payload);
		}
		return pkt;
	}

	@Test
	void packetsSplitAcrossReadsComeBackWhole() throws IOException {
		PacketSerializer ser = new PacketSerializer();
		ser.init();
		byte[] first = ser.serialize(packet("Keep-Alive", null));
		byte[] second = ser.serialize(packet("Echo-Request", new String[] { "a", "b:c" }));
		byte[] stream = new byte[first.length + second.length];
		System.arraycopy(first, 0, stream, 0, first.length);
		System.arraycopy(second, 0, stream, first.length, second.length);

		PacketDeserializer des = new PacketDeserializer();
		des.init();
		List<CommPacket> got = new ArrayList<>();
		// The two packets are fed in slices of 5 bytes. deserialize returns null until a packet is
		// whole, and the inner loop drains each slice, because one slice can end one packet and
		// begin the next.
		for (int i = 0; i < stream.length; i += 5) {
			ByteBuffer buf = ByteBuffer.wrap(stream, i, Math.min(5, stream.length - i));
			while (buf.hasRemaining()) {
				CommPacket pkt = des.deserialize(buf);
				if (pkt != null) got.add(pkt);
			}
		}
		assertEquals(2, got.size());
		assertEquals("Keep-Alive", got.get(0).getMessageType());
		assertEquals(0, got.get(0).getPayloadLength());
		assertEquals("3", got.get(1).getRequestNumber());
		// A colon inside a payload string survives the round trip.
		assertEquals(List.of("a", "b:c"), List.of(got.get(1).getPayload(String[].class)));
	}

	@Test
	void aPacketWithEveryHeaderLineComesBackWhole() throws IOException {
		CommPacket pkt = packet("Echo-Response", new String[] { "ü" });
		pkt.setRelayNodeId(UUID.randomUUID());
		pkt.setResponseNumber("4");
		pkt.setExceptionReport("failed");
		PacketSerializer ser = new PacketSerializer();
		ser.init();
		PacketDeserializer des = new PacketDeserializer();
		des.init();
		CommPacket got = des.deserialize(ByteBuffer.wrap(ser.serialize(pkt)));
		assertEquals(pkt.getRelayNodeId(), got.getRelayNodeId());
		assertEquals("4", got.getResponseNumber());
		assertEquals("failed", got.getExceptionReport());
		// The relay node id, response number and exception report headers round-trip, and so does
		// a non-ASCII payload character.
		assertEquals("ü", got.getPayload(String[].class)[0]);
	}

	@Test
	void badHeadersAreRefused() throws IOException {
		PacketDeserializer des = new PacketDeserializer();
		// Before init, a lone byte 'x' is refused.
		assertThrows(IOException.class, () -> des.deserialize(ByteBuffer.wrap(new byte[] { 'x' })));
		des.init();
		StringBuilder tooLong = new StringBuilder();
		for (int i = 0; i < 9; i++) tooLong.append("Message-Type: Keep-Alive\n");
		// Nine repeated Message-Type lines with no end of header are refused.
		assertThrows(IOException.class, () -> des.deserialize(ByteBuffer.wrap(tooLong.toString().getBytes())));
		assertThrows(IOException.class, () -> new CommPacket(new String[] { "Message-Type Keep-Alive" }));
		// A header line without a colon is refused, and a well-formed Message-Type line on its own
		// is refused as well.
		assertThrows(IOException.class, () -> new CommPacket(new String[] { "Message-Type: Keep-Alive" }));
	}

	@Test
	void textFormsKeepTheirRules() {
		// Entries end at ';' and split at the first '=', so b is empty and c is "x=y". The newline
		// is kept as part of the next key, giving "\nd".
		ParamMap map = new ParamMap("a=1;b=;c=x=y;\nd=2;");
		assertEquals("1", map.getString("a"));
		assertEquals("", map.getString("b"));
		assertEquals("x=y", map.getString("c"));
		assertEquals("2", map.getString("\nd"));
		// The external form parses back to an equal map.
		assertTrue(new ParamMap(map.toExternalForm()).equals(map));

		// User and password are encoded into one value and parsed back; a colon in the password
		// survives, and an empty value gives an empty user name.
		AuthenticationData auth = new AuthenticationData(new AuthenticationData("user", "p:w").getAuthenticationData());
		assertEquals("user", auth.getUserName());
		assertEquals("p:w", auth.getPassword());
		assertEquals("", new AuthenticationData("").getUserName());
	}
}
