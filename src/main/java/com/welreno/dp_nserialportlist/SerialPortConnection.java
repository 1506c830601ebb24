/*
 * Runs on the read thread and turns each packet into messages. Packets over two bytes tell the UI
 * handler the port is connected, and every packet cancels the pending timeout (what 8). Each
 * packet also goes to the factory handler as hex text for MessageHandler.
 */
package com.welreno.dp_nserialportlist;

import android.os.Message;

import com.printer.sdk.command.SerialPacket;
import com.welreno.serial.BaseSerialPort;

/**
 * 继承串口
 *
 */
public final class SerialPortConnection extends BaseSerialPort {

	public SerialPortConnection(Serialport_Factory factory) {
	}

	@Override
	protected final void onDataReceived(SerialPacket serialPacket) {
		byte[] b = serialPacket.data;
		if (b != null && b.length > 2) {
			Message msg_state = new Message();
			msg_state.what = Serialport_Factory.CONNECT_STATE;
			msg_state.getData().putBoolean("CONNECT_STATE", true);
			if (Serialport_Factory.uiHandler != null)
				Serialport_Factory.uiHandler.sendMessage(msg_state);
		}

		Serialport_Factory.handler.removeMessages(8);
		String str = SerialPacket.bytesToHexString(b);
		Message msg = new Message();
		msg.what = Serialport_Factory.CONNECT_STATE;
		msg.getData().putString("readMessage", str);
		Serialport_Factory.handler.sendMessage(msg);
	}

}
