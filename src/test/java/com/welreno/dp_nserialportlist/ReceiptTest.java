/*
 * Connects before each test, calls the factory's receipt methods and compares the ESC/POS bytes
 * the printer logged as hex. It covers settings, text and columns, barcodes and QR codes, raster
 * images, curves and paper commands. Paper results are read from printstate messages on the UI
 * handler.
 */
package com.welreno.dp_nserialportlist;

import static com.printer.sdk.command.SerialPacket.bytesToHexString;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.printer.sdk.command.PrintCommands;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 7 to 11: what the printer receives for settings, text, codes, images and paper. */
public class ReceiptTest extends PrinterTest {

    @Before
    public void open() {
        connect();
    }

    @Test
    public void settings() {
        factory.setprintmode(2);
        factory.setLableBit(250);
        factory.setBaudRate(115200);
        // The bytes arrive in call order, and 115200 is sent low byte first as 00 C2 01 00.
        awaitReceived("1F 2D 4D 01 02 1F 2D 66 02 C8 00 00 00 1F 2D 55 01 00 C2 01 00");
    }

    @Test
    public void text() {
        factory.PrintText("Hi 你好", 3, 1, 30);
        // Type 3 gives size byte 11 and spacing 30 gives 1E, and GBK encodes 你好 as C4 E3 BA C3.
        awaitReceived("1B 61 01 1B 33 1E 1D 21 11 48 69 20 C4 E3 BA C3 0A");
        // In UTF-8 the same character is E4 BD A0, and GBK is set again before the next lines.
        factory.setCoding("UTF-8");
        factory.PrintText("你", 0, 0, 30);
        factory.setCoding("GBK");
        awaitReceived("1B 61 00 1B 33 1E 1D 21 00 E4 BD A0 0A");
        factory.PrintText("A", 1, 2, 24, 1);
        factory.Printcolumncontent("品名", 0, "1", 2, "2", 1, "3", 0);
        factory.Printcolumncontent("品名", 0, "1", 2, "2", 1, "3", 0, 1);
        factory.PrintBlankLine();
        factory.PrintTestPage();
        Serialport_Factory.Align_Type("3");
        // In the normal column line each cell is 8 bytes: 品名 plus 4 spaces, then 1 after 7 spaces.
        // With type 1 the size byte is 10 and each cell is 4 bytes.
        awaitReceived("1B 4D 01 1B 20 02 1B 61 02 1B 33 18 1D 21 10 41 0A "
                + "1D 21 00 C6 B7 C3 FB 20 20 20 20 20 20 20 20 20 20 20 31 20 20 20 32 20 20 20 20 33 20 20 20 20 20 20 20 0A "
                + "1D 21 10 C6 B7 C3 FB 20 20 20 31 20 32 20 20 33 20 20 20 0A 0A 1B 40 12 54 1B 61 02");
        assertArrayEquals(new byte[] { 0x1b, 0x61, 1 }, Serialport_Factory.Align("2"));
    }

    @Test
    public void codes() {
        factory.PrintBarcode("123456", 0x49, 2, 80, 1, 2);
        awaitReceived("1B 61 01 1D 77 02 1D 68 50 1D 48 02 1D 6B 49 06 31 32 33 34 35 36");
        factory.PrintQR("hello", 1);
        // "hello" is 5 bytes, so the store length is 5 + 3 = 8, and the module is 02 and the level
        // byte 31.
        awaitReceived("1B 61 01 1D 28 6B 04 00 31 41 32 00 1D 28 6B 03 00 31 43 02 1D 28 6B 03 00 31 45 31 "
                + "1D 28 6B 08 00 31 50 30 68 65 6C 6C 6F 1D 28 6B 03 00 31 51 30");
        factory.PrintQR("hi", 2, 6);
        awaitReceived("1B 61 02 1D 28 6B 04 00 31 41 32 00 1D 28 6B 03 00 31 43 06 1D 28 6B 03 00 31 45 31");
        factory.PrintQR("hi", 0, 4, 3);
        awaitReceived("1D 28 6B 03 00 31 43 04 1D 28 6B 03 00 31 45 33");
    }

    @Test
    public void images() {
        Bitmap bmp = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
        bmp.setPixel(0, 0, Color.BLACK);
        bmp.setPixel(15, 1, Color.BLACK);
        factory.PrintImage(bmp, 16);
        // A 16x2 bitmap is 2 bytes a row over 2 rows; the dot at (0,0) gives 80 and the dot at
        // (15,1) gives 01.
        awaitReceived("1B 61 00 1D 76 30 00 02 00 02 00 80 00 00 01");
        // The mode byte after 1D 76 30 is 01 here, and the alignment is 02.
        assertEquals("1B 61 02 1D 76 30 01 02 00 02 00 80 00 00 01", bytesToHexString(factory.PrintImage(bmp, 16, 1, 2)));
        factory.PrintPicture(bmp, 16, 1);
        awaitReceived("1B 61 01 1D 76 30 00 02 00 02 00 80 00 00 01");

        View view = new View(RuntimeEnvironment.getApplication());
        view.setBackgroundColor(Color.BLACK);
        view.layout(0, 0, 16, 2);
        // The 16x2 black view is scaled to 8 dots wide, which gives a single row of one byte, FF.
        factory.PrintViewImage(view, 8, 1);
        awaitReceived("1B 61 01 1D 76 30 00 01 00 01 00 FF");

        factory.PrintTextImage("你好\n好", 1, 2, 4);
        awaitReceived(bytesToHexString(PrintCommands.textImage("你好\n好", 1, 2, 4)));

        // A straight curve 16 wide with dist 10 has 24 rows, full only at rows 0, 10 and 20.
        StringBuilder lines = new StringBuilder("1D 76 30 00 02 00 18 00");
        for (int row = 0; row < 24; row++) {
            lines.append(row % 10 == 0 ? " FF FF" : " 00 00");
        }
        factory.PrintCuerv(0, 10, 16);
        awaitReceived(lines.toString());
    }

    @Test
    public void paper() throws Exception {
        factory.PaperCut();
        awaitReceived("1B 6D");
        // Once the printer is told paper out, the later cuts bring printstate false.
        awaitUi(Serialport_Factory.PRINTSTATE, "printstate", true);
        printer.say("paper out");
        factory.PaperAllCut();
        factory.GapCut();
        factory.Calibration();
        awaitReceived("1B 69 1D 56 42 00 1F 63");
        awaitUi(Serialport_Factory.PRINTSTATE, "printstate", false);
    }
}
