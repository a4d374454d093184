/*
 * Repeatedly sends provisioning requests to the provider's candidate servers until switch
 * information arrives, or the provider stops or authenticates. Each round starts at a random
 * candidate and sends one request every 500 ms, round-robin. The request is built as a switch-info
 * request in stunMode 1 and as a sign-up otherwise. A round with no answer falls back to DNS
 * queries for the switch domain, unless FB_PROV_IP.txt holds data.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.util.Log;

import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.DeviceUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;

/**
 * Sends STUN messages to the specified STUN server
 * 
 */
final class StunSender extends Thread {

	final SIPProvider provider;
	/**
	 * Stun Request packet
	 */
	private ByteArray buffer;
	private int length;

	
	StunSender(SIPProvider provider,ByteArray request) {
		super("StunSend");
		this.provider = provider;
		length = request.length;
		// run() resets and rebuilds this buffer before every send, so the copied request's
		// contents are replaced.
		buffer = new ByteArray(length + 200);
		buffer.copy(request);
		setDaemon(true);
	}
	
	/**
	 * 
	 * method that sends a DNS request to all known DNS servers
	 */
	
	private void sendToDnsServers() {
		ByteArray buffer = new ByteArray();
		SIPProvider.appendDnsQuery(buffer, provider.getSwitchDomain());
		// Needs dnsServerCount above 0, or the modulo throws. The same query then goes to every
		// DNS server 250 ms apart, and a failed send is logged and skipped.
		provider.dnsServerIndex = (provider.dnsServerIndex + 1) % provider.dnsServerCount; // next
																				// dns
																				// server
		
		DatagramPacket packet = new DatagramPacket(buffer.arr, buffer.offset,
				buffer.length);
		
		for (int i = 0; i < provider.dnsServerCount; i++) {
			
			Log.i("adf","jdoe testing dns send "+i);
			packet.setSocketAddress(provider.dnsServers[i]);
			try {
				if(provider.socket!=null){
				provider.socket.send(packet);}
				
				sleep(250);
				
			} catch (Exception e) {
				Log.i("adf","jdoe testing dns send 1 "+e.getMessage());
			}

			
		}

	}
	
	@Override
	public final void run() {
		// Returns without sending when the STUN info, the request or the socket is missing.
		if (SIPProvider.stunInfo == null || buffer == null
				|| provider.socket == null)
			return;

		int target = 0;

		while (SIPProvider.stunInfo.isSwitchIpInvalid() && provider.running && !provider.authenticated) {

			if(provider.stunMode==2)
			{
				provider.loadStunServers();// again reload stun server
				provider.refreshEndpoints();
			}

			// For example, 4 candidates and a random 6 give a start of 2, so the round visits 2,
			// 3, 0, 1.
			target = DeviceUtils.randomId() % provider.candidates.size();

			boolean stoppedOnAnswer = false;
			for (int i = 0; i < provider.candidates.size(); i++) {
				// Checked before each send, so an answer ends the round without trying the
				// remaining candidates.
				if (provider.switchInfoReceived) {
					stoppedOnAnswer = true;
					break;
				}

				buffer.reset();

				if (provider.stunMode == 1) {
					SIPProvider.buildSwitchInfoRequest(provider, buffer);
				} else {// provisionrequest
					SIPProvider.buildSignUpRequest(provider, buffer);
				}

				DatagramPacket packet = new DatagramPacket(buffer.arr,
						buffer.offset, buffer.length);


				packet.setSocketAddress(provider.candidates.get(target).address);
				provider.candidates.get(target).sendCount++;

				
				provider.candidates.get(target).lastSentTime = System.currentTimeMillis();

				try {
					if (provider.socket != null) {
						provider.socket.send(packet);
						Log.w("SIPProvider",	"Provisioning request sent to:  "+ provider.candidates.get(target).address +" from port: "+provider.socket.getLocalPort());
					}
				} catch (IOException e) {
				}

				target = (target + 1) % provider.candidates.size(); // next server

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
			}
			// every candidate was tried: wait, then fall back to the DNS servers
			if (!stoppedOnAnswer) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				if (provider.stunMode == 1 && SIPProvider.stunInfo.isSwitchIpIntAndPortInvalid()) {
					// Resets the switch address to the wildcard address on port 0 when the switch
					// IP or port is invalid.
					provider.switchAddress = new InetSocketAddress(0);
				}
				if (!provider.switchInfoReceived && DeviceUtils.readInternalFile(provider.context, "FB_PROV_IP.txt", new byte[1]) <= 0) {
					sendToDnsServers();
				}
			}
			if (provider.stunMode == 1)
			{
				Log.i("adfs","changing to stunMode 2 ");
						provider
								.refreshEndpoints();
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
		

		

	}
}
