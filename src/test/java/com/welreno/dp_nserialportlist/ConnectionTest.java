/*
 * Runs the serial factory against a printer process over a real port and checks the connection
 * life cycle. Opening sends the serial-number query and connects only after the answer. Errors
 * show toasts, and paper and connect state reach the UI handler. A silent printer is dropped after
 * a timeout, and closing frees the port and the serial threads.
 */
package com.welreno.dp_nserialportlist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import com.printer.sdk.util.ToastUtil;
import com.welreno.serial.SerialWriter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Jobs 1 to 6, 13 and 14: factory, ports, open, state, callback, close, raw bytes, toasts. */
public class ConnectionTest extends PrinterTest {

    @Test
    public void factoryIsOneAndListsPortsByNameAndPath() {
        // Asking again returns the same factory, and each device path is /dev/ plus the name at
        // the same index.
        assertSame(factory, Serialport_Factory.getSerialport_Factory(RuntimeEnvironment.getApplication()));
        String[] paths = Arrays.stream(factory.getAllDevices()).map(name -> "/dev/" + name).toArray(String[]::new);
        assertArrayEquals(factory.getAllDevicesPath(), paths);
    }

    @Test
    public void openAsksForTheSerialNumberAndConnectsOnTheAnswer() {
        // The open call succeeds at once, but the connection turns true only after the printer
        // answers 1D 49 44.
        assertTrue(factory.OpenPort(printer.name, "9600"));
        assertFalse(factory.isConnection());
        awaitReceived("1D 49 44");
        await(factory::isConnection);
        assertEquals(1, SerialWriter.status);
    }

    @Test
    public void openErrorsShowTheirToasts() {
        assertFalse(factory.OpenPort("no-such-port", "9600"));
        // An unknown port and a baud rate of 0 each return false, and each shows its own toast
        // text.
        assertEquals("打开串口失败:未知错误!", ShadowToast.getTextOfLatestToast());
        assertFalse(factory.OpenPort(printer.name, "0"));
        assertEquals("打开串口失败:参数错误!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toastReplacesTheOneBefore() {
        ToastUtil.showToast(RuntimeEnvironment.getApplication(), "a");
        Toast first = ShadowToast.getLatestToast();
        ToastUtil.showToast(RuntimeEnvironment.getApplication(), "b");
        // Showing a new toast cancels the previous one.
        assertTrue(shadowOf(first).isCancelled());
        assertEquals("b", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkPaperReportsPaperInAndOut() throws Exception {
        connect();
        Serialport_Factory.Check_Paper();
        // After the printer is told paper out, the next check posts PAPER_STATE false.
        awaitReceived("1B 40 10 04 01");
        awaitUi(Serialport_Factory.PAPER_STATE, "PAPER_STATE", true);
        awaitUi(Serialport_Factory.CONNECT_STATE, "CONNECT_STATE", true);
        printer.say("paper out");
        Serialport_Factory.Check_Paper();
        awaitUi(Serialport_Factory.PAPER_STATE, "PAPER_STATE", false);
    }

    @Test
    public void endedPrinterDisconnectsAfterTheTimeout() throws Exception {
        connect();
        printer.close();
        // The first poll is 1.5 s after opening; the timeout comes 1.3 s after its query.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2790));
        // 1500 + 1300 = 2800 ms, so at 2790 ms the connection still holds, and 20 ms later it is
        // gone.
        assertTrue(factory.isConnection());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertFalse(factory.isConnection());
        awaitUi(Serialport_Factory.CONNECT_STATE, "CONNECT_STATE", false);
    }

    @Test
    public void callbackGetsTheHexOfWhatArrives() {
        List<String> data = new CopyOnWriteArrayList<>();
        // The first report is the serial-number answer: 5F, eight bytes, then 00. The callback is
        // cleared afterwards so later tests get no calls.
        Serialport_Factory.setonComDataBack(data::add);
        connect();
        Serialport_Factory.setonComDataBack(null);
        assertTrue(data.get(0).matches("5F( [0-9A-F]{2}){8} 00"));
    }

    @Test
    public void sendbyteWaitsForTheAnswer() {
        assertTrue(factory.OpenPort(printer.name, "9600"));
        // 0x41 is sent before the answer and never arrives. Once connected, the offset and length
        // form sends only bytes 1 and 2, which are 43 44.
        factory.Sendbyte(new byte[] { 0x41 });
        await(factory::isConnection);
        factory.Sendbyte(new byte[] { 0x42, 0x43, 0x44 }, 1, 2);
        awaitReceived("43 44");
        assertFalse(printer.received().contains("41"));
    }

    @Test
    public void closeAndDisconnectCloseThePort() {
        connect();
        factory.ClosePort();
        // Disconnect must close the port the same way ClosePort does.
        assertFalse(Serialport_Factory.port.isOpen());
        // The device and both threads are released, so the same printer opens again.
        await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith("com.welreno.serial.")));
        connect();
        factory.Disconnect();
        assertFalse(Serialport_Factory.port.isOpen());
    }
}
