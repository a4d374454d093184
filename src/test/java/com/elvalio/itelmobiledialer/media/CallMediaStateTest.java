package com.elvalio.itelmobiledialer.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CallMediaStateTest {
	/** A microphone giving a steady level of 1000 at 8 samples a millisecond. */
	public static final ShadowAudioRecord.AudioRecordSource MICROPHONE = new ShadowAudioRecord.AudioRecordSource() {
		@Override
		public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
			Arrays.fill(audioData, offsetInShorts, offsetInShorts + sizeInShorts, (short) 1000);
			try {
				// Sleeping size/8 ms makes each read take real time at 8000 samples a second. For
				// example, 80 shorts take 10 ms, so frames leave at a microphone's pace.
				Thread.sleep(sizeInShorts / 8);
			} catch (InterruptedException e) {
			}
			return sizeInShorts;
		}
	};
	private DatagramSocket peer;
	private CallMediaState media;

	@Before
	public void startCall() throws Exception {
		ShadowAudioRecord.setSource(MICROPHONE);
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		peer = new DatagramSocket(0, loopback);
		// Without a timeout, a packet that never arrives would hang receive() for good; with it,
		// receive() fails after 2 s.
		peer.setSoTimeout(2000);
		SIPProvider provider = new SIPProvider(Robolectric.buildService(DialerService.class).get());
		provider.mediaSocket = new DatagramSocket(0, loopback);
		provider.remoteAudioAddress = new InetSocketAddress(loopback, peer.getLocalPort());
		provider.dtmfPayloadType = 101;
		media = new CallMediaState(provider);
		media.start();
		media.onCallConnected();
	}

	@After
	public void endCall() {
		media.stop();
		media.release();
		peer.close();
		ShadowAudioRecord.clearSource();
	}

	private byte[] receive() throws Exception {
		// A 100-byte buffer holds a 52-byte voice packet. Any longer datagram would be cut to 100
		// bytes.
		DatagramPacket packet = new DatagramPacket(new byte[100], 100);
		peer.receive(packet);
		return Arrays.copyOf(packet.getData(), packet.getLength());
	}

	private static int sequence(byte[] rtp) {
		return (rtp[2] & 0xFF) << 8 | rtp[3] & 0xFF;
	}

	private static long timestamp(byte[] rtp) {
		// The top byte is shifted as a long, so timestamps of 2^31 and above stay positive.
		return ((rtp[4] & 0xFFL) << 24) | (rtp[5] & 0xFF) << 16 | (rtp[6] & 0xFF) << 8 | rtp[7] & 0xFF;
	}

	@Test
	public void sendsMicrophoneFramesAsRtpWithRisingSequenceAndTimestamp() throws Exception {
		receive();
		byte[] first = receive();
		byte[] second = receive();
		// A packet is a 12-byte RTP header plus four 10-byte G.729 frames.
		assertEquals(12 + 4 * 10, second.length);
		// 0x80 is RTP version 2 with no padding, no extension and no CSRCs.
		assertEquals(0x80, first[0] & 0xFF);
		// Masking with 0x7F drops the marker bit and leaves payload type 18, which is G.729.
		assertEquals(18, second[1] & 0x7F);
		assertEquals((sequence(first) + 1) & 0xFFFF, sequence(second));
		// Each packet carries four frames of 80 samples, so the timestamp moves on by 320,
		// wrapping at 32 bits.
		assertEquals((timestamp(first) + 4 * 80) & 0xFFFFFFFFL, timestamp(second));
		short[] pcm = new short[80];
		AudioInterface.getInstance().decode(second, 12, 10, pcm, 0);
		// The codec is lossy, so a sample in the middle of the frame only has to come within 50 of
		// the steady level of 1000.
		assertTrue(Math.abs(pcm[40] - 1000) < 50);
	}

	@Test
	public void sendsDtmfDigitAsTelephoneEventsEndingWithEndBit() throws Exception {
		media.sendDtmf('#');
		byte[] event;
		do {
			event = receive();
		} while ((event[1] & 0x7F) != 101);
		int sent = 1;
		// The top bit of byte 13 is the telephone-event end bit, and byte 12 is the event code,
		// where '#' is 11.
		while ((event[13] & 0x80) == 0) {
			assertEquals(11, event[12]);
			event = receive();
			sent++;
		}
		// Four packets in all, the last with the end bit; 16 bytes is the 12-byte header plus the
		// 4-byte event payload.
		assertEquals(4, sent);
		assertEquals(16, event.length);
	}
}
