package com.printer.sdk.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;
import java.util.Arrays;

/** The rules under the receipt and label jobs: sizes, columns, dots, curves, code types. */
@RunWith(RobolectricTestRunner.class)
public class CommandRulesTest {

    @Test
    public void textTypeGivesSize() {
        byte[] sizes = new byte[4];
        for (int type = 0; type < 4; type++) {
            sizes[type] = PrintCommands.text("A", type, 0, 0)[8];
        }
        assertArrayEquals(new byte[] { 0x00, 0x10, 0x01, 0x11 }, sizes);
    }

    @Test
    public void columnsCutWholeCharactersAndPad() {
        // 8 bytes a column; double width 4. A character that does not fit whole is cut.
        assertEquals("\u001d!\u0000品名称  长长长长   1    12      \n",
                gbk(PrintCommands.columns("品名称", 0, "长长长长长", 2, "1", 1, "12", 0)));
        assertEquals("\u001d!\u0010a品      ab abcd\n",
                gbk(PrintCommands.columns("a品名", 0, "", 1, "ab", 1, "abcde", 2, 1)));
    }

    @Test
    public void dotsAreBlackBelow128AndTransparentIsWhite() {
        Bitmap bmp = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
        bmp.setPixel(0, 0, Color.rgb(127, 127, 127));
        bmp.setPixel(1, 0, Color.rgb(128, 128, 128));
        assertEquals((byte) 0x80, PrintCommands.image(bmp, 3, 0)[11]);

        Bitmap gray = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        gray.eraseColor(Color.rgb(128, 128, 128));
        long black = 0;
        for (byte b : Arrays.copyOfRange(PrintCommands.picture(gray, 8, 0, 0), 11, 19)) {
            black += Integer.bitCount(b & 0xff);
        }
        assertTrue("dithered gray is about half black: " + black, black > 16 && black < 48);
    }

    @Test
    public void zigzagCurveRisesFourRowsEveryEightDots() {
        byte[] curve = PrintCommands.curve(1, 10, 8);
        assertArrayEquals(new byte[] { (byte) 0x81, 0x42, 0x24, 0x18, 0 }, Arrays.copyOfRange(curve, 8, 13));
        assertArrayEquals(new byte[] { (byte) 0x81, 0x42, 0x24, 0x18 }, Arrays.copyOfRange(curve, 28, 32));
    }

    @Test
    public void labelCodeTypesAndBitmaps() {
        assertEquals("BARCODE 0,0,\"UPCA\",1,1,0,1,1,\"1\"\r\n", gbk(LabelCommands.labelBarcode(0, 0, 1, 1, 1, 0x41, "1")));
        assertEquals("BARCODE 0,0,\"39\",1,1,0,1,1,\"1\"\r\n", gbk(LabelCommands.labelBarcode(0, 0, 1, 1, 1, 0x45, "1")));

        // A view without a size is measured first; a 0 bit prints black.
        View view = new View(RuntimeEnvironment.getApplication());
        view.setMinimumWidth(16);
        view.setMinimumHeight(2);
        view.setBackground(new ColorDrawable(Color.BLACK));
        assertEquals("BITMAP 1,2,4,4,0," + "\0".repeat(16) + "\r\n", gbk(LabelCommands.labelViewImage(1, 2, 2, view)));

        // The text is drawn at the top left of a white width x height bitmap.
        byte[] text = LabelCommands.labelTextImage(0, 0, 96, 40, "你好");
        String head = "BITMAP 0,0,12,40,0,";
        assertEquals(head, gbk(text).substring(0, head.length()));
        int blackLeft = 0, blackRight = 0;
        for (int i = head.length(); i < text.length - 2; i++) {
            int dots = Integer.bitCount(~text[i] & 0xff);
            if ((i - head.length()) % 12 < 6) blackLeft += dots; else blackRight += dots;
        }
        assertTrue("text is drawn: " + blackLeft, blackLeft > 50);
        assertEquals(0, blackRight);
    }

    private static String gbk(byte[] bytes) {
        return new String(bytes, Charset.forName("GBK"));
    }
}
