/*
 * Sends one whole label through the factory's label methods and checks the exact TSPL bytes that
 * arrive, then waits for printstate true on the UI handler.
 */
package com.welreno.dp_nserialportlist;

import static com.printer.sdk.command.SerialPacket.bytesToHexString;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;

import java.nio.charset.Charset;

/** Job 12: a whole label reaches the printer as TSPL lines, and its PRINT line is answered. */
public class LabelTest extends PrinterTest {

    @Test
    public void label() {
        connect();
        Bitmap bmp = Bitmap.createBitmap(8, 1, Bitmap.Config.ARGB_8888);
        bmp.setPixel(0, 0, Color.BLACK);
        factory.LabelBegin(30, 2);
        factory.LabelBegin(40, 3, 70);
        factory.LabelBegin(5, 6, 40, 3, 70);
        factory.LableText(10, 20, 2, 3, "价格");
        factory.LableText(10, 20, 4, 90, 1, "A");
        factory.LableBarcode(10, 60, 40, 2, 0x49, "123");
        factory.LableBarcode(10, 60, 3, 40, 2, 0x43, "456");
        factory.LabelQRCode(10, 120, 4, "hi");
        factory.LabelQRCode(10, 120, 6, 4, "hi");
        factory.LableImage(0, 0, 8, bmp);
        factory.Labelend();
        // The shorter overloads fill in the defaults shown here: width 58 and REFERENCE 0,0, wide
        // bar 12, and S5. 0x49 maps to 128 and 0x43 to EAN13, and the bitmap with only its first
        // dot black arrives as the byte 7F.
        awaitReceived(bytesToHexString(("SIZE 58 mm,30 mm\r\nGAP 2 mm,0 mm\r\nREFERENCE 0,0\r\nCLS\r\n"
                + "SIZE 70 mm,40 mm\r\nGAP 3 mm,0 mm\r\nREFERENCE 0,0\r\nCLS\r\n"
                + "SIZE 70 mm,40 mm\r\nGAP 3 mm,0 mm\r\nREFERENCE 5,6\r\nCLS\r\n"
                + "TEXT 10,20,\"3\",0,2,2,\"价格\"\r\nTEXT 10,20,\"4\",90,1,1,\"A\"\r\n"
                + "BARCODE 10,60,\"128\",40,1,0,2,12,\"123\"\r\nBARCODE 10,60,\"EAN13\",40,1,0,2,3,\"456\"\r\n"
                + "QRCODE 10,120,M,4,A,0,M2,S5,\"hi\"\r\nQRCODE 10,120,M,4,A,0,M2,S6,\"hi\"\r\n"
                + "BITMAP 0,0,1,1,0,\u007f\r\nPRINT 1\r\n").getBytes(Charset.forName("GBK"))));
        awaitUi(Serialport_Factory.PRINTSTATE, "printstate", true);
    }
}
