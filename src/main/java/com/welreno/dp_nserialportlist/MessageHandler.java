/*
 * Runs the printer status loop on the handler's thread. Received hex text arrives as CONNECT_STATE
 * messages: it is passed to the callback and marks the link connected. It then goes either to a
 * pending SerialWriter response or is matched against fixed byte patterns that become paper and
 * print-state messages for the UI handler. PAPER_STATE messages send a query and reschedule
 * themselves every second. Message 8 fires after 1.3 s of silence and reports a disconnect.
 */
package com.welreno.dp_nserialportlist;

import android.os.Handler;
import android.os.Message;

import com.welreno.serial.SerialWriter;

final class MessageHandler extends Handler {

	private Serialport_Factory factory;

	MessageHandler(Serialport_Factory factory) {
		super();
		this.factory = factory;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		case Serialport_Factory.CONNECT_STATE:
			String str = message.getData().getString("readMessage");
			if (Serialport_Factory.callback != null) {
				Serialport_Factory.callback.onComDataBack(str);
			}
			Serialport_Factory.connected = true;
			if (SerialWriter.waitingResponse) {
				SerialWriter.waitingResponse = false;
				// 截取 " 00" 之前的 23 个字符
				String snStr = str;
				// Keeps the 23 characters before the first " 00"; with " 00" at index 30 it keeps
				// indices 7 to 29. If the marker is missing or starts before index 23, the whole
				// text is passed on.
				if (snStr.indexOf(" 00") >= 23) {
					snStr = snStr.substring(snStr.indexOf(" 00") - 23,
							snStr.indexOf(" 00"));
				}
				SerialWriter.onResponse(snStr, Serialport_Factory.port);
				break;
			}

			// Patterns are tested in this order and only the first match is reported; text
			// consumed as a response above skips all of them.
			if (str.indexOf("EF 23 1A") >= 0) {
				if (Serialport_Factory.uiHandler != null) {
					Message m = new Message();
					m.what = Serialport_Factory.PAPER_STATE;
					m.getData().putBoolean("PAPER_STATE", false);
					Serialport_Factory.uiHandler.sendMessage(m);
				}
				break;
			} else if (str.indexOf("FE 23 12") >= 0) {
				if (Serialport_Factory.uiHandler != null) {
					Message m = new Message();
					m.what = Serialport_Factory.PAPER_STATE;
					m.getData().putBoolean("PAPER_STATE", true);
					Serialport_Factory.uiHandler.sendMessage(m);
				}
				break;
			} else if (str.indexOf("FC 4F 4B") >= 0) {
				Message m = new Message();
				m.what = Serialport_Factory.PRINTSTATE;
				m.getData().putBoolean("printstate", true);
				if (Serialport_Factory.uiHandler != null)
					Serialport_Factory.uiHandler.sendMessage(m);
			} else if (str.indexOf("FC 6E 6F") >= 0) {
				Message m = new Message();
				m.what = Serialport_Factory.PRINTSTATE;
				m.getData().putBoolean("printstate", false);
				if (Serialport_Factory.uiHandler != null)
					Serialport_Factory.uiHandler.sendMessage(m);
			}
			break;
		case Serialport_Factory.PAPER_STATE:
			byte[] b = { 0x1B, 0x40, 0x10, 0x04, 0x01 };
			// Each query arms the 1.3 s timeout before writing, unless one is already pending. Any
			// received data cancels it, so connected drops only when the printer stays silent.
			if (!Serialport_Factory.handler.hasMessages(8))
				Serialport_Factory.handler.sendEmptyMessageDelayed(8, 1300);
			Serialport_Factory.port.write(b);
			// Removing before re-posting keeps a single pending poll, so extra PAPER_STATE posts
			// from Check_Paper do not start a second loop.
			Serialport_Factory.handler.removeMessages(Serialport_Factory.PAPER_STATE);
			Serialport_Factory.handler.sendEmptyMessageDelayed(Serialport_Factory.PAPER_STATE, 1000);
			break;
		case 8:
			Serialport_Factory.connected = false;
			if (Serialport_Factory.uiHandler != null) {
				Message m = new Message();
				m.what = Serialport_Factory.CONNECT_STATE;
				m.getData().putBoolean("CONNECT_STATE", false);
				Serialport_Factory.uiHandler.sendMessage(m);
				Message ms = new Message();
				ms.what = Serialport_Factory.PAPER_STATE;
				ms.getData().putBoolean("PAPER_STATE", false);
				Serialport_Factory.uiHandler.sendMessage(ms);
			}
			break;
		default:
		}
	}

}
