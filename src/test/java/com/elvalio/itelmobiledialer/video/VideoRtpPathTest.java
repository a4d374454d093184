package com.elvalio.itelmobiledialer.video;

import static org.junit.Assert.assertArrayEquals;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.video.encoding.NalPacket;
import com.elvalio.itelmobiledialer.video.player.RenderingSurface;
import com.elvalio.itelmobiledialer.video.player.VideoPlayer;
import com.elvalio.itelmobiledialer.video.receiver.H264Receiver;
import com.elvalio.itelmobiledialer.video.stream.sender.QueueStreamer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoRtpPathTest {
	private final BlockingQueue<byte[]> decoded = new LinkedBlockingQueue<byte[]>();
	private QueueStreamer streamer;
	private H264Receiver receiver;
	private VideoPlayer player;

	/**
	 * Bytes after the header are i * 7 + 1, so a lost, moved or repeated byte changes the decoded
	 * output.
	 */
	private static NalPacket nal(int header, int size, boolean endOfFrame, long timeMillis) {
		NalPacket packet = new NalPacket(0);
		packet.data = new byte[size];
		packet.data[0] = (byte) header;
		for (int i = 1; i < size; i++) {
			packet.data[i] = (byte) (i * 7 + 1);
		}
		packet.endOfFrame = endOfFrame;
		packet.timestamp = timeMillis;
		packet.valid = true;
		return packet;
	}

	private static byte[] annexB(NalPacket... units) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (NalPacket unit : units) {
			out.write(0);
			out.write(0);
			out.write(0);
			out.write(1);
			out.write(unit.data, 0, unit.data.length);
		}
		return out.toByteArray();
	}

	/**
	 * The socket is static, so it is closed here for the next test to open its own.
	 */
	@After
	public void stop() {
		streamer.stop();
		receiver.stopReceiving();
		SIPProvider.videoSocket.close();
		player.release();
	}

	@Test
	public void encodedFramesReachThePlayersDecoderOverRtp() throws Exception {
		ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(16384, 16384, (in, out) -> {
			byte[] frame = new byte[in.remaining()];
			in.get(frame);
			decoded.add(frame);
			out.put(frame);
		}));
		// Port 0 takes a free loopback port. The video address is that same port, so packets sent
		// to it arrive on this socket.
		SIPProvider.videoSocket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		SIPProvider.videoAddress = new InetSocketAddress(InetAddress.getLoopbackAddress(), SIPProvider.videoSocket.getLocalPort());
		// Reset so the player starts from a stopped state whatever ran before.
		VideoPlayer.isPlaying = false;
		player = new VideoPlayer(new RenderingSurface(null, null), "video/avc");
		receiver = new H264Receiver(player);
		receiver.start();
		// put blocks once 100 packets wait, which five packets never reach.
		BlockingQueue<NalPacket> queue = new ArrayBlockingQueue<NalPacket>(100);
		streamer = new QueueStreamer(queue);
		new Thread(streamer).start();

		// at 90 ticks a millisecond 47721858 ms is just below 2^32 ticks: the last slice's RTP timestamp wraps to 14
		NalPacket sps = nal(0x67, 8, true, 47721791);
		// SPS, PPS and the key slice share one timestamp and reach the decoder as one input.
		NalPacket pps = nal(0x68, 4, true, 47721791);
		NalPacket keySlice = nal(0x65, 300, true, 47721791);
		// 47721858 * 90 = 4294967220, 76 below 2^32. One ms later gives 4294967310, which wraps to
		// 14.
		NalPacket bigSlice = nal(0x41, 5000, true, 47721858);
		NalPacket sliceAfterWrap = nal(0x41, 5000, true, 47721859);
		queue.put(sps);
		queue.put(pps);
		queue.put(keySlice);
		queue.put(bigSlice);
		queue.put(sliceAfterWrap);

		assertArrayEquals(annexB(sps, pps, keySlice), decoded.poll(10, TimeUnit.SECONDS));
		assertArrayEquals(annexB(bigSlice), decoded.poll(10, TimeUnit.SECONDS));
		// The slice after the wrap must still arrive as its own whole frame, in order.
		assertArrayEquals(annexB(sliceAfterWrap), decoded.poll(10, TimeUnit.SECONDS));
	}
}
