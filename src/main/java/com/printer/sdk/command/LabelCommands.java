/*
 * Builds TSPL label commands as byte arrays in the shared encoding, each ended with CRLF by
 * line(). The image methods turn a bitmap into rows with PrintCommands' dot packer and send them
 * after a BITMAP header. A label starts with labelBegin (which issues CLS) and ends with labelEnd
 * (PRINT 1), with text, code and image commands in between.
 */
package com.printer.sdk.command;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.printer.sdk.util.ByteUtils;

import java.nio.charset.Charset;

/**
 * 标签打印指令（TSPL），每条以 \r\n 结束
 *
 */
public class LabelCommands {

    // 指令编码
    public static String encoding = "GBK";

    // 条码类型 0x41..0x49
    private static final String[] BARCODES = { "UPCA", "UPCE", "EAN13", "EAN8", "39", "25", "CODA",
            "93", "128" };

    /**
     * @param size 标签宽度（mm），0 为 58
     */
    public static byte[] labelBegin(int x, int y, int height, int gap, int size) {
        // Size 0 falls back to 58 mm, so labelBegin(5, 6, 40, 3, 70) gives SIZE 70 mm,40 mm, then
        // GAP 3 mm,0 mm, REFERENCE 5,6 and CLS, each on its own line.
        return line("SIZE " + (size == 0 ? 58 : size) + " mm," + height + " mm\r\nGAP " + gap
                + " mm,0 mm\r\nREFERENCE " + x + "," + y + "\r\nCLS");
    }

    /**
     * @param mode 旋转角度
     */
    public static byte[] labelText(int x, int y, int font, int mode, int widthMultiplier,
            String content) {
        return line("TEXT " + x + "," + y + ",\"" + font + "\"," + mode + "," + widthMultiplier + ","
                + widthMultiplier + ",\"" + content + "\"");
    }

    public static byte[] labelText(int x, int y, int lablesize, int fontsize, String content) {
        return labelText(x, y, fontsize, 0, lablesize, content);
    }

    /**
     * @param altSpace 条码高度
     * @param pixel 细条宽度
     * @param moudel 宽条宽度
     */
    public static byte[] labelBarcode(int x, int y, int moudel, int altSpace, int pixel, int type,
            String content) {
        // type picks the symbology by its offset from 0x41, so 0x41 gives UPCA and 0x49 gives 128,
        // and a type outside 0x41..0x49 throws ArrayIndexOutOfBoundsException.
        return line("BARCODE " + x + "," + y + ",\"" + BARCODES[type - 0x41] + "\"," + altSpace
                + ",1,0," + pixel + "," + moudel + ",\"" + content + "\"");
    }

    public static byte[] labelQRCode(int x, int y, int mode, int framesize, int rotation,
            String content) {
        return line("QRCODE " + x + "," + y + ",M," + framesize + ",A," + rotation + ",M2,S" + mode
                + ",\"" + content + "\"");
    }

    /**
     * 位图缩放到 pictureSize 点宽；BITMAP 中 0 位打黑
     */
    public static byte[] labelImage(int x, int y, int pictureSize, Bitmap bmp) {
        Bitmap scaled = PrintCommands.scale(bmp, pictureSize);
        byte[] rows = PrintCommands.dots(scaled, false);
        for (int i = 0; i < rows.length; i++) {
            // dots marks black as 1, but BITMAP prints 0 bits black, so every byte is inverted and
            // the padding bits at row ends become white. An 8x1 bitmap with only its first dot
            // black packs to 0x80 and is sent as 0x7F.
            rows[i] = (byte) ~rows[i];
        }
        byte[] head = ("BITMAP " + x + "," + y + "," + (scaled.getWidth() + 7) / 8 + ","
                + scaled.getHeight() + ",0,").getBytes(Charset.forName(encoding));
        return ByteUtils.concat(new byte[][] { head, rows, line("") });
    }

    public static byte[] labelViewImage(int x, int y, int scale, View view) {
        Bitmap bitmap = PrintCommands.draw(view);
        // The width is multiplied by scale and the height follows, so a 16x2 view at scale 2
        // becomes 32x4, which is 4 bytes a row.
        return labelImage(x, y, bitmap.getWidth() * scale, bitmap);
    }

    public static byte[] labelTextImage(int x, int y, int width, int height, String text) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(PrintCommands.textBitmap(text, 0, 0), 0, 0, null);
        return labelImage(x, y, width, bitmap);
    }

    public static byte[] labelEnd() {
        return line("PRINT 1");
    }

    private static byte[] line(String command) {
        // The charset is looked up on each call, so a change to encoding applies from the next
        // command on.
        return (command + "\r\n").getBytes(Charset.forName(encoding));
    }
}
