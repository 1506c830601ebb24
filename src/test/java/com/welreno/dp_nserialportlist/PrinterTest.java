package com.welreno.dp_nserialportlist;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** A factory with a UI handler, and a printer stand-in on its far end. */
@RunWith(RobolectricTestRunner.class)
public abstract class PrinterTest {

    final List<Message> ui = new CopyOnWriteArrayList<>();
    Printer printer;
    Serialport_Factory factory;

    @Before
    public void startPrinter() throws Exception {
        printer = new Printer();
        factory = Serialport_Factory.getSerialport_Factory(RuntimeEnvironment.getApplication(),
                new Handler(Looper.getMainLooper(), m -> ui.add(Message.obtain(m))));
    }

    @After
    public void stopPrinter() throws Exception {
        factory.ClosePort();
        printer.close();
    }

    /** Opens the port to the printer and waits until it answered. */
    void connect() {
        assertTrue(factory.OpenPort(printer.name, "9600"));
        await(factory::isConnection);
    }

    /** Runs the main looper until the condition holds; fails after 5 s. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the printer received these bytes, given as hex ("1B 61 01"). */
    void awaitReceived(String hex) {
        await(() -> printer.received().contains(hex));
    }

    /** Waits for a message to the UI handler with this boolean. */
    void awaitUi(int what, String key, boolean value) {
        await(() -> ui.stream().anyMatch(m -> m.what == what && m.getData().containsKey(key)
                && m.getData().getBoolean(key) == value));
    }
}
