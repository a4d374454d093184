/*
 * Encodes camera frames through a native FFmpeg interface and splits each encoded output into NAL
 * units, which it queues for a QueueStreamer to send. The constructor sets a planar YUV420 color
 * format, initialises the native encoder and allocates the buffers. encodeFrame rotates the frame
 * according to the camera, encodes it, and scans the output for 00 00 01 start codes. Each non-SEI
 * unit is wrapped in a NalPacket, and the latest SPS and PPS are kept in static fields. close
 * releases the native encoder and clears those fields.
 */
package com.elvalio.itelmobiledialer.video.encoding;

import android.content.Context;
import android.graphics.ImageFormat;
import android.media.MediaCodecInfo;
import android.util.Log;

import com.elvalio.itelmobiledialer.ffmpeg.FFMPEGInterface;
import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;
import com.elvalio.itelmobiledialer.video.stream.sender.QueueStreamer;
import com.elvalio.itelmobiledialer.video.utility.ColorFormatAndRotationHandler;

import java.net.SocketException;
import java.util.concurrent.ArrayBlockingQueue;

public final class FFmpegEncoder extends Encoder
{
	FFMPEGInterface ffmpeg;
	
	/**
	 * Here true means ready. It is set false while a frame is encoded, so any call that arrives
	 * meanwhile returns without encoding.
	 */
	public boolean busy = true;
	
	/**
	 * These are static, so they are shared by all instances. They hold the latest payloads without
	 * their start codes.
	 */
	public static byte[] sps = null;
	public static byte[] pps = null;
	
	private byte[] encodedBuffer = null;
	
	/**
	 * The counter is reset by every constructor and incremented once for each queued packet.
	 */
	public static int frameCounter = 0;
	
	public FFmpegEncoder(int width, int height, Context context) throws SocketException 
	{
		super(width, height, context);
		
		running = true;
		
		// This replaces the queue built by the base constructor, so the streamer and encodeFrame
		// share this one.
		queue = new ArrayBlockingQueue(100);
        streamWorker = new QueueStreamer(queue);
        
        ffmpeg = FFMPEGInterface.getInstance();
    	ColorFormatAndRotationHandler.setColorFormat(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
		// A failure here is only printed, and construction still finishes.
		try {
			ffmpeg.initencoder(2, width, height, 20, 100000);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	frameCounter = 0;
    	
    	encodedBuffer = new byte[10000];
    	
    	// YV12 uses 12 bits per pixel, so a 640x480 frame needs 460800 bytes.
    	this.frameBuffer = new byte[this.width * this.height
                * ImageFormat.getBitsPerPixel(ImageFormat.YV12) / 8];
        this.spareBuffer = new byte[this.width * this.height
                 * ImageFormat.getBitsPerPixel(ImageFormat.YV12) / 8];
        initialized = true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void encodeFrame(byte[] frame)
	{
		if(busy == true)
		{
			busy = false;
			// Camera 1 is rotated 90 degrees and any other camera 270 degrees.
			if(VideoCallFrameActivity.cameraId == 1)
			{
				ColorFormatAndRotationHandler.rotateFrame(frame, this.frameBuffer, width, height, 90);
			}
			else
			{
				ColorFormatAndRotationHandler.rotateFrame(frame, this.frameBuffer, width, height, 270);
			}
			// A length of 0 means no output for this frame, so busy is restored and nothing is
			// queued.
			int len = ffmpeg.encode(this.frameBuffer, this.frameBuffer.length, encodedBuffer);
			if(len == 0)
			{
				busy = true;
				return;
			}
			else
			{
				int[] nalStartIndex = new int[50];
				long time = System.currentTimeMillis();
				int nalIndex = 0;
				// find the 00 00 01 start codes of the NAL units
				for(int i = 0; i < (len - 3); ++i)
				{
					if(encodedBuffer[i] == (byte)0x00 && encodedBuffer[i + 1] == (byte)0x00 && encodedBuffer[i + 2] == (byte)0x01)
					{
						nalStartIndex[nalIndex++] = i;
					}
				}
				Log.d("FFMPEG_ENCODER", "Number of NAL units: " + nalIndex);
				for(int i = 0; i < nalIndex; ++i)
				{
					int nalSize = 0;
					if(i == nalIndex - 1)
					{
						// The 3 start-code bytes are excluded from the size. With starts at 0 and
						// 20 and len 50, the sizes are 17 and 27.
						nalSize = (len - nalStartIndex[i]) - 3;
					}
					else
					{
						nalSize = (nalStartIndex[i + 1] - nalStartIndex[i]) - 3; 
					}
					// The low 5 bits of the header byte give the NAL type.
					byte nalType = (byte)(encodedBuffer[nalStartIndex[i] + 3] & 0x1f);
					if(nalType == (byte)0x06)
					{
						Log.i("FFMPEG_ENCODER", "Discard SEI (type : 0x06)");
						continue;
					}
					// A sequence number is used only by units that are queued, so skipped SEI
					// units leave no gap.
					NalPacket nal = new NalPacket(frameCounter++);
					nal.data = new byte[nalSize];
					System.arraycopy(encodedBuffer, nalStartIndex[i] + 3, nal.data, 0, nalSize);
					if(i == nalIndex - 1)
					{
						nal.endOfFrame = true;
					}
					else
					{
						nal.endOfFrame = false;
					}
					nal.timestamp = time;
					nal.valid = true;
					if(nalType == (byte)0x07)
					{
						Log.i("FFMPEG_ENCODER", "SPS found (type : 0x07)");
						sps = nal.data;
						// An SPS or PPS is always flagged as end of frame, even when it is not the
						// last unit.
						nal.endOfFrame = true;
					}
					else if(nalType == (byte)0x08)
					{
						Log.i("FFMPEG_ENCODER", "PPS found (type : 0x08)");
						pps = nal.data;
						nal.endOfFrame = true;
					}
					try
					{
						// This blocks while the queue already holds 100 packets.
						queue.put(nal);
					}
					catch (InterruptedException e)
					{
						busy = true;
						e.printStackTrace();
					}
				}
				busy = true;
				return;
			}
		}
		else
		{
			return;
		}
	}

	@Override
	public final void close() 
	{
		// The guard means that repeat calls do nothing after the first.
		if(initialized)
		{
			sps = null;
			pps = null;
			
			initialized = false;
			ffmpeg.closeencoder();
		}
	}

}
