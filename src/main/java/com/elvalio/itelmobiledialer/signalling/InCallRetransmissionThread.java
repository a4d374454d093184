/*
 * Resends one pending signalling message through the provider until it is acknowledged or the
 * retries run out. pushMessage stores a copy of the message and its kind, starts the thread on
 * first use and wakes it. run sends the message, counts the send and waits longer after each one.
 * acknowledge clears the message when its kind matches. Once sends are exhausted, a file-transfer
 * invite reports failure, and any other kind except DISCONNECT hangs up the call.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.util.Log;

import com.elvalio.itelmobiledialer.util.ByteArray;

public final class InCallRetransmissionThread extends Thread
{
	public enum State
	{
		INVITE, ACCEPT, DISCONNECT, INVITE_FT;
	}

	/**
	 * Kind of the pending message; acknowledge clears only a matching kind, and run uses it to
	 * pick the wait and the give-up action.
	 */
	private State state;

	private final int maxRetransmitCount = 5;
	private final int baseRetransmitDelay = 500;

	private SIPProvider provider;
	private ByteArray pendingMessage = new ByteArray(1400);
	private ByteArray sendBuffer = new ByteArray(1400);
	private boolean running;
	/**
	 * Sends made for the current message; pushMessage and acknowledge reset it to 0.
	 */
	private volatile int sendCount;

	public InCallRetransmissionThread(SIPProvider provider)
	{
		this.provider = provider;
	}

	/**
	 * Interrupting breaks run out of any wait, and join blocks until run has ended; calling this
	 * from the thread itself would block forever.
	 */
	public final void stopRetransmission()
	{
		running = false;
		interrupt();
		try
		{
			join();
		}
		catch(InterruptedException interruptedexception)
		{
			interruptedexception.printStackTrace();
		}
	}

	public final void acknowledge(State retransmissionstate)
	{
		// An acknowledgement for a different kind, such as a late ACCEPT while an INVITE is
		// pending, is ignored.
		if(state == retransmissionstate)
		{
			Log.i("icr", (new StringBuilder(" icr test: got successful message for ")).append(retransmissionstate).toString());
			pendingMessage.reset();
			sendCount = 0;
		}
	}

	/**
	 * Replaces any message still pending and restarts its count.
	 */
	public final void pushMessage(ByteArray bytearray, State retransmissionstate)
	{
		sendCount = 0;
		state = retransmissionstate;
		Log.i("icr", (new StringBuilder(" icr pushed message ")).append(bytearray).toString());
		pendingMessage.copy(bytearray);
		// A Thread can be started only once, so pushing to a stopped instance is not supported.
		if(!isAlive())
		{
			running = true;
			start();
		}
		// Wakes run from its wait so the new message goes out at once.
		synchronized(this)
		{
			notify();
		}
	}

	@Override
	public final void run()
	{
		while(running)
		{
			try
			{
				// With a limit of 5 the count runs 0 to 5 here, so a message is sent six times in
				// all.
				if(!pendingMessage.isEmpty() && sendCount <= maxRetransmitCount)
				{
					Log.i("icr", (new StringBuilder(" icr test: sending message ")).append(pendingMessage).toString());
					sendBuffer.copy(pendingMessage);
					provider.send(sendBuffer);
					sendCount = sendCount + 1;
					synchronized(this)
					{
						double delay = baseRetransmitDelay * Math.pow(2D, sendCount - 1);
						Log.i("devuser", (new StringBuilder("icr : sendcount ")).append(sendCount).append(" sleep : ").append(delay).toString());
						// After the third send the wait is 3000 ms; a DISCONNECT is retried every
						// 200 ms.
						if(state == State.DISCONNECT)
							wait(200L);
						else
							wait(sendCount * 1000);
						continue;
					}
				}
				// retries exhausted: give up on the pending message
				if(sendCount > maxRetransmitCount)
				{
					// Reached once the count is 6, after the sixth send's wait.
					if(state == State.INVITE_FT)
					{
						provider.fileSendQueue.onFileSendingFailed(provider.fileSendQueue.getActiveCallId());
					} else
					if(state != State.DISCONNECT)
					{
						Log.i("icr", (new StringBuilder("Sending Bye : ")).append(state).append("  ").append(sendCount).toString());
						provider.hangUp();
					}
				}
				// sleep until a new message is pushed
				synchronized(this)
				{
					wait();
				}
			}
			catch(InterruptedException interruptedexception)
			{
				interruptedexception.printStackTrace();
			}
		}
	}
}
