package com.elvalio.itelmobiledialer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class ByteArrayTest {

	private static final String OK_200 = "SIP/2.0 200 OK\r\n"
			+ "Via: SIP/2.0/UDP 127.0.0.1:5060;branch=z9hG4bK776\r\n"
			+ "Call-ID: a84b4c76e66710@127.0.0.1\r\n"
			+ "CSeq: 2 PUBLISH\r\n"
			+ "Expires: 3600\r\n"
			+ "MEDIA_IP 127.0.0.2:4000\r\n"
			+ "MEDIA_IP 127.0.0.3:4002\r\n"
			+ "Rate=0.02/min for 30 min\r\n\r\n";

	@Test
	public void emptyNeedleIsNotFound() {
		ByteArray message = new ByteArray(OK_200);
		// An empty needle, given as a String or as an empty ByteArray, gives -1 rather than a
		// match at 0.
		assertEquals(-1, message.iTelStrstr(""));
		assertEquals(-1, message.iTelStrstr(new ByteArray()));
		assertEquals(-1, message.iTelStrstr("BYE"));
	}

	@Test
	public void searchIsRelativeToTheWindow() {
		ByteArray message = new ByteArray(OK_200);
		// forward moves the start of the window. Searches and startsWith then see only bytes from
		// there on.
		message.forward(message.iTelStrstr("CSeq:"));
		assertTrue(message.startsWith("CSeq: 2"));
		// Call-ID comes before CSeq, so it now lies outside the window and is not found.
		assertEquals(-1, message.iTelStrstr("Call-ID:"));
	}

	@Test
	public void headerValueAndWholeLineStopAtCarriageReturn() {
		ByteArray message = new ByteArray(OK_200);
		ByteArray out = new ByteArray(150);
		// The value form returns only what follows the key, up to but not including the \r. The
		// line form keeps the key.
		assertTrue(message.getStrValueUptoSlashR("Call-ID: ", out, 150));
		assertEquals("a84b4c76e66710@127.0.0.1", out.toString());
		out.reset();
		assertTrue(message.getStrUptoSlashR("CSeq:", out, 150));
		assertEquals("CSeq: 2 PUBLISH", out.toString());
		out.reset();
		assertTrue(message.getStrValueUptoSlashR("Expires:", out, 300));
		assertEquals(3600, out.toInteger());
		out.reset();
		// A missing key returns false and leaves out empty.
		assertFalse(message.getStrValueUptoSlashR("Contact:", out, 150));
		assertTrue(out.isEmpty());
		// A limit shorter than the value cuts it to that many bytes and still returns true: 5
		// gives "a84b4".
		assertTrue(message.getStrValueUptoSlashR("Call-ID: ", out, 5));
		assertEquals("a84b4", out.toString());
	}

	@Test
	public void repeatedHeadersAreWalkedByMovingTheWindow() {
		ByteArray data = new ByteArray(OK_200).readOnlyCopy();
		ByteArray line = new ByteArray(150);
		StringBuilder found = new StringBuilder();
		// Start the window at the first MEDIA_IP so the loop walks only the repeated headers.
		data.forward(data.iTelStrstr("MEDIA_IP "));
		while (data.getStrUptoSlashR(new ByteArray("MEDIA_IP "), line, 150)) {
			// Skipping the whole matched line makes the next search find the following MEDIA_IP
			// line, not the same one.
			data.forward(line.length);
			// 9 is the length of "MEDIA_IP ", so only the address is left in line.
			line.forward(9);
			found.append(line).append(' ');
			// line must be reset each round, or the next line would be added after the old one.
			line.reset();
		}
		assertEquals("127.0.0.2:4000 127.0.0.3:4002 ", found.toString());
	}

	@Test
	public void upToSpaceKeepsTheKey() {
		ByteArray out = new ByteArray(20);
		// Unlike the \r forms, this one keeps the key "Rate=" and stops at the first space.
		new ByteArray(OK_200).getStrUptoSpace(new ByteArray("Rate="), out, 19);
		assertEquals("Rate=0.02/min", out.toString());
	}

	@Test
	public void prependAndAppendsBuildOneWindow() {
		// The capacity of 4 is smaller than the result, so appends must grow the buffer. 5060 is
		// written as decimal digits, and the byte 0x41 as 'A'.
		ByteArray packet = new ByteArray(4).append("INVITE").append(' ').append(5060).appendByte(0x41L);
		packet.prepend(new ByteArray("HDR"));
		assertEquals("HDRINVITE 5060A", packet.toString());
		// getBytes holds exactly the window, with no spare capacity.
		assertEquals(packet.length, packet.getBytes().length);
	}

	@Test
	public void survivesSerialization() throws Exception {
		ByteArray original = new ByteArray("SIG_IP 127.0.0.1:5060");
		// 7 skips "SIG_IP ". The window start must survive serialization for the read copy to show
		// only the address.
		original.forward(7);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(original);
		ByteArray read = (ByteArray) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertTrue(read.equals(original));
		assertEquals("127.0.0.1:5060", read.toString());
	}
}
