package com.elvalio.itelmobiledialer.signalling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.elvalio.itelmobiledialer.service.DialerService;

import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Runs SIPProvider against plain UDP sockets that the test reads and answers by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class SIPProviderTest {
	private DatagramSocket provisioning;
	private DatagramSocket switchSocket;
	private DatagramSocket balance;
	private SIPProvider provider;
	private String domain;

	@Before
	public void startProvider() throws Exception {
		provisioning = bind("127.0.0.2");
		switchSocket = bind("127.0.0.1");
		balance = bind("127.0.0.1");
		domain = "127.0.0.1:" + switchSocket.getLocalPort();
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
		prefs.edit().putString("op_code", "1234").putString("username", "8801711").putString("password", "secret").commit();
		FileOutputStream out = app.openFileOutput("FB_PROV_IP.txt", Context.MODE_PRIVATE);
		out.write(("127.0.0.2:" + provisioning.getLocalPort() + "\n").getBytes());
		out.close();
		// onCreate never runs on this bare DialerService: the base context is attached by
		// reflection and prefs is set directly.
		DialerService service = new DialerService();
		ReflectionHelpers.callInstanceMethod(ContextWrapper.class, service, "attachBaseContext", ClassParameter.from(Context.class, app));
		ReflectionHelpers.setField(service, "prefs", prefs);
		SIPProvider.registered = false;
		SIPProvider.imReady = false;
		provider = new SIPProvider(service);
		provider.initialize();
	}

	@After
	public void stopProvider() {
		provider.stopService();
		provider.stopSession(true);
		provisioning.close();
		switchSocket.close();
		balance.close();
	}

	@Test
	public void provisioningReplyGivesTheSwitchAndServices() throws Exception {
		byte[] request = provision();
		// Undoes the masking: each byte past the 20-byte header is XORed with header byte i % 20,
		// so byte 28 uses byte 8 and byte 32 uses byte 12.
		for (int i = 20; i < request.length; i++) {
			request[i] ^= request[i % 20];
		}
		assertEquals(0x8000, (request[28] & 0xff) << 8 | request[29] & 0xff);
		assertEquals("1234", new String(request, 32, 4));

		StunInfo info = awaitStunInfo();
		assertEquals("127.0.0.1", info.SWITCH_IP.toString());
		assertEquals(switchSocket.getLocalPort(), info.SWITCH_PORT);
		assertEquals(new InetSocketAddress("127.0.0.1", switchSocket.getLocalPort()), provider.switchAddress);
		assertEquals(balance.getLocalPort(), info.balanceServerPort);
		assertEquals(new InetSocketAddress("127.0.0.1", balance.getLocalPort()), provider.balanceServerAddress);
		assertTrue(info.IM);
		assertEquals(1, provider.candidates.size());
		assertEquals(new InetSocketAddress("127.0.0.2", provisioning.getLocalPort()), provider.candidates.get(0).address);
	}

	@Test
	public void registerAnswersDigestChallenge() throws Exception {
		provision();
		String register = receive("REGISTER");
		assertTrue(register.startsWith("REGISTER sip:" + domain + " SIP/2.0\r\n"));
		assertTrue(register.contains("\r\nFrom: \"8801711\" <sip:8801711@" + domain + ">;tag=111"));
		assertTrue(register.contains("\r\nTo: <sip:8801711@" + domain + ">\r\n"));
		assertTrue(register.contains(";expires=60\r\n"));
		assertFalse(register.contains("Authorization"));

		reply(register, "401 Unauthorized", "WWW-Authenticate: Digest realm=\"switch\", nonce=\"4f2a9c\", qop=\"auth\", opaque=\"x1\"\r\n");
		String answer = receive("REGISTER");
		String auth = find(answer, "\r\nAuthorization: Digest ([^\r]*)");
		String cnonce = find(auth, "cnonce=\"([^\"]*)\"");
		String nc = find(auth, "nc=([0-9a-f]{8})");
		// Digest with qop=auth: response = MD5(HA1:nonce:nc:cnonce:auth:HA2), with HA1 over
		// user:realm:password and HA2 over method:uri.
		String ha1 = md5("8801711:switch:secret");
		String ha2 = md5("REGISTER:sip:" + domain);
		assertEquals(md5(ha1 + ":4f2a9c:" + nc + ":" + cnonce + ":auth:" + ha2), find(auth, "response=\"([^\"]*)\""));
		assertEquals("sip:" + domain, find(auth, "uri=\"([^\"]*)\""));
		assertEquals("x1", find(auth, "opaque=\"([^\"]*)\""));
	}

	@Test
	public void responseIsRoutedByItsCSeqMethod() throws Exception {
		provision();
		String publish = receive("PUBLISH");
		// A challenge to PUBLISH is answered on PUBLISH only; REGISTER stays unauthenticated.
		reply(publish, "401 Unauthorized", "WWW-Authenticate: Digest realm=\"presence\", nonce=\"77\"\r\n");
		assertTrue(receive("PUBLISH").contains("\r\nAuthorization: Digest username=\"8801711\", realm=\"presence\", nonce=\"77\""));
		String register = receive("REGISTER");
		assertFalse(register.contains("Authorization"));
		assertFalse(SIPProvider.registered);

		reply(register, "200 OK", "Expires: 60\r\n");
		long end = System.currentTimeMillis() + 5000;
		while (!SIPProvider.registered && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue(SIPProvider.registered);
		// A 200 to REGISTER sets registered but not imReady.
		assertFalse(SIPProvider.imReady);
	}

	private byte[] provision() throws Exception {
		DatagramPacket request = receivePacket(provisioning);
		// A 20-byte header, then two 12-byte attributes: the switch address (0x8001) at 24 and the
		// balance server (0x8013) at 36. It is sent unmasked.
		byte[] reply = new byte[48];
		reply[20] = (byte) 0x90;
		reply[21] = 0x06;
		address(reply, 24, 0x8001, switchSocket.getLocalPort());
		address(reply, 36, 0x8013, balance.getLocalPort());
		provisioning.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
		// Trims the 2000-byte buffer to the received length.
		return Arrays.copyOf(request.getData(), request.getLength());
	}

	private static void address(byte[] reply, int at, int type, int port) {
		// Type, value length 8, bytes 0 and 1, the port big-endian, then 127.0.0.1.
		byte[] attribute = {(byte) (type >> 8), (byte) type, 0, 8, 0, 1, (byte) (port >> 8), (byte) port, 127, 0, 0, 1};
		System.arraycopy(attribute, 0, reply, at, attribute.length);
	}

	private static StunInfo awaitStunInfo() throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		// StunInfo is filled in by the provider's own thread.
		while (SIPProvider.getStunInfo().isSwitchIpInvalid() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		return SIPProvider.getStunInfo();
	}

	private SocketAddress client;

	/**
	 * Skips other methods, since PUBLISH and REGISTER interleave. It remembers the sender so
	 * replies reach the provider's socket.
	 */
	private String receive(String method) throws Exception {
		while (true) {
			DatagramPacket packet = receivePacket(switchSocket);
			client = packet.getSocketAddress();
			String text = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
			if (text.startsWith(method + " ")) {
				return text;
			}
		}
	}

	private void reply(String request, String status, String headers) throws Exception {
		// Copies the dialog headers, including CSeq; the provider routes responses by the CSeq
		// method.
		String response = "SIP/2.0 " + status + "\r\n"
				+ find(request, "(Via: [^\r]*)") + "\r\n"
				+ find(request, "(From: [^\r]*)") + "\r\n"
				+ find(request, "(To: [^\r]*)") + ";tag=sw1\r\n"
				+ find(request, "(Call-ID: [^\r]*)") + "\r\n"
				+ find(request, "(CSeq: [^\r]*)") + "\r\n"
				+ headers + "Content-Length: 0\r\n\r\n";
		byte[] bytes = response.getBytes("UTF-8");
		switchSocket.send(new DatagramPacket(bytes, bytes.length, client));
	}

	private static DatagramPacket receivePacket(DatagramSocket socket) throws Exception {
		DatagramPacket packet = new DatagramPacket(new byte[2000], 2000);
		socket.receive(packet);
		return packet;
	}

	private static DatagramSocket bind(String host) throws Exception {
		DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(host), 0));
		// A 15 s timeout turns a missing message into a failure instead of a hang.
		socket.setSoTimeout(15000);
		return socket;
	}

	private static String find(String text, String regex) {
		Matcher matcher = Pattern.compile(regex).matcher(text);
		assertTrue(regex + " in " + text, matcher.find());
		return matcher.group(1);
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		// The BigInteger signum 1 keeps the digest positive; %032x keeps leading zeros.
		return String.format("%032x", new BigInteger(1, digest));
	}
}
