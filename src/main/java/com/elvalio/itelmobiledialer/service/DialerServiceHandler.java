/*
 * Dispatches messages on the given looper to the running DialerService instance by code. Codes 1
 * and 15 handle a number request with mode 0 or 1, 2 a text request and 3 a rate lookup. Codes 13
 * and 14 place a call and a call-through, 10 refreshes, 11 resets, 7 stops the service and 12 is
 * ignored. Codes that carry data need a String in msg.obj.
 */
package com.elvalio.itelmobiledialer.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

final class DialerServiceHandler extends Handler {
	public DialerServiceHandler(Looper looper) {
		super(looper);
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {

		case 1:
			DialerService.instance.handleNumberRequest(
					(String) msg.obj, 0);
			break;

		case 2:
			DialerService.instance.handleTextRequest(
					(String) msg.obj);
			break;

		case 3:
			DialerService.instance.lookupRate(
					(String) msg.obj);
			break;

		case 7:
			if (DialerService.instance != null) {
				DialerService.instance.stopSelf();
				Log.i("MobileDialer", "service stopped");
			}

			break;

		case 12:
			break;

		case 11:
			DialerService.instance.handleReset();
			break;

		case 10:
			DialerService.instance.handleRefresh();
			break;

		case 13:
			DialerService.instance.placeCall((String) msg.obj);
			break;

		case 14:
			DialerService.instance.callThrough((String) msg.obj);
			break;
		case 15:
			DialerService.instance.handleNumberRequest(
					(String) msg.obj, 1);
			break;

		default:
			super.handleMessage(msg);
			break;
		}
	}
}
