/*
 * Builds ESC/POS receipt commands as byte arrays. Text and column lines set alignment, spacing and
 * the GS ! size byte before the encoded text, and codes use GS k or GS ( k. Images pass through
 * scale, dots and raster into a GS v 0 block, whether they come from a Bitmap, a drawn View,
 * rendered text or generated lines. LabelCommands reuses the same packing. Text is encoded with
 * the static encoding field, which is read on each call.
 */
package com.printer.sdk.command;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.printer.sdk.util.ByteUtils;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * 小票打印指令（ESC/POS）
 *
 */
public class PrintCommands {

    // 文字编码
    public static String encoding = "GBK";

    // 58mm 纸一行的字符数
    private static final int LINE_CHARS = 32;

    /**
     * 4 个字节，低位在前
     */
    public static byte[] intToBytes(int n) {
        // Low byte first, so 115200 (0x1C200) gives 00 C2 01 00.
        return new byte[] { (byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24) };
    }

    public static byte[] blankLine() {
        return new byte[] { 0x0a };
    }

    /**
     * @param type 0：正常，1：倍宽，2：倍高，3：倍宽倍高
     * @param align 0：左，1：中，2：右
     */
    public static byte[] text(String text, int type, int align, int linespacing) {
        // The command order is ESC a, ESC 3, GS !, text, LF. text("Hi 你好", 3, 1, 30) starts 1B 61
        // 01 1B 33 1E 1D 21 11.
        return ByteUtils.concat(new byte[][] {
                { 0x1b, 0x61, (byte) align, 0x1b, 0x33, (byte) linespacing, 0x1d, 0x21, size(type) },
                encode(text), blankLine() });
    }

    public static byte[] text(String text, int type, int align, int linespacing, int typeface,
            int spacing) {
        return ByteUtils.concat(new byte[][] { { 0x1b, 0x4d, (byte) typeface, 0x1b, 0x20, (byte) spacing },
                text(text, type, align, linespacing) });
    }

    /**
     * 四列等宽的一行，每列按 align（0 左，1 中，2 右）补空格，超出列宽的截掉，宽度按编码后的字节数计
     */
    public static byte[] columns(String s1, int a1, String s2, int a2, String s3, int a3, String s4,
            int a4) {
        return columns(s1, a1, s2, a2, s3, a3, s4, a4, 0);
    }

    public static byte[] columns(String s1, int a1, String s2, int a2, String s3, int a3, String s4,
            int a4, int type) {
        // 倍宽时一行的字符数减半
        int width = LINE_CHARS / ((type & 1) + 1) / 4;
        // Each of the four cells is 8 bytes wide, or 4 when bit 0 of type is set; bit 1 does not
        // change the width.
        String[] texts = { s1, s2, s3, s4 };
        int[] aligns = { a1, a2, a3, a4 };
        byte[][] parts = new byte[6][];
        parts[0] = new byte[] { 0x1d, 0x21, size(type) };
        for (int i = 0; i < 4; i++) {
            String text = texts[i];
            byte[] bytes = encode(text);
            // Whole characters are dropped from the end until the encoding fits, so a two-byte GBK
            // character is never split. 长长长长长 (10 bytes) becomes 长长长长 (8), and at width 4 a品名
            // becomes a品 (3). An empty or fully cut string gives a cell of spaces.
            while (bytes.length > width) {
                text = text.substring(0, text.length() - 1);
                bytes = encode(text);
            }
            int pad = width - bytes.length;
            byte[] cell = new byte[width];
            Arrays.fill(cell, (byte) ' ');
            // The offset is 0 for left, pad/2 rounded down for center and pad for right, and any
            // other align value counts as left. "1" centered at width 8 has pad 7 and lands at
            // offset 3.
            System.arraycopy(bytes, 0, cell, aligns[i] == 1 ? pad / 2 : aligns[i] == 2 ? pad : 0, bytes.length);
            parts[i + 1] = cell;
        }
        parts[5] = blankLine();
        return ByteUtils.concat(parts);
    }

    /**
     * @param type 条码类型 0x41..0x49
     */
    public static byte[] barcode(String str, int type, int width, int height, int align,
            int textposition) {
        byte[] data = encode(str);
        // Uses the GS k form with a length byte, so only the low 8 bits of the data length are
        // sent. barcode("123456", 0x49, 2, 80, 1, 2) ends 1D 6B 49 06 followed by the six digits.
        return ByteUtils.concat(new byte[][] { { 0x1b, 0x61, (byte) align, 0x1d, 0x77, (byte) width,
                0x1d, 0x68, (byte) height, 0x1d, 0x48, (byte) textposition, 0x1d, 0x6b, (byte) type,
                (byte) data.length }, data });
    }

    public static byte[] qrCode(String code, int align, int module) {
        return qrCode(code, align, module, 1);
    }

    /**
     * @param level 纠错等级 0..3
     */
    public static byte[] qrCode(String code, int align, int module, int level) {
        byte[] data = encode(code);
        // The store length counts the three bytes 31 50 30 plus the data, so "hello" gives n = 8,
        // which is sent as 08 00.
        int n = data.length + 3;
        // The sequence is align, model 2, module size, error level (48 + level, so 1 becomes
        // 0x31), store, then print.
        return ByteUtils.concat(new byte[][] { { 0x1b, 0x61, (byte) align },
                { 0x1d, 0x28, 0x6b, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00 },
                { 0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x43, (byte) module },
                { 0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x45, (byte) (48 + level) },
                { 0x1d, 0x28, 0x6b, (byte) n, (byte) (n >> 8), 0x31, 0x50, 0x30 }, data,
                { 0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x51, 0x30 } });
    }

    public static byte[] image(Bitmap bmp, int nWidth, int nMode) {
        return image(bmp, nWidth, nMode, 0);
    }

    /**
     * 位图缩放到 nWidth 点宽，亮度低于 128 的点打黑
     */
    public static byte[] image(Bitmap bmp, int nWidth, int nMode, int align) {
        return image(bmp, nWidth, nMode, align, false);
    }

    /**
     * 照片：同 image，但用误差扩散抖动
     */
    public static byte[] picture(Bitmap bmp, int nWidth, int nMode, int align) {
        return image(bmp, nWidth, nMode, align, true);
    }

    public static byte[] viewImage(View view, int nWidth, int align) {
        return image(draw(view), nWidth, 0, align);
    }

    public static byte[] textImage(String text, int type, int align, int linespacing) {
        Bitmap bitmap = textBitmap(text, type, linespacing);
        // Passing the bitmap's own width keeps the rendered text at its drawn size.
        return image(bitmap, bitmap.getWidth(), 0, align);
    }

    /**
     * 三条相隔 dist 点行、长 width 点的线；type 0 为直线，其他为锯齿线
     */
    public static byte[] curve(int type, int dist, int width) {
        // A height of 2*dist + 4 leaves room for the third line at row 2*dist plus the largest
        // rise of 3.
        Bitmap lines = Bitmap.createBitmap(width, 2 * dist + 4, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            // The rise runs 0,1,2,3,3,2,1,0 over each 8 columns, so curve(1, 10, 8) packs its
            // first rows as 81 42 24 18. Type 0 keeps the lines flat at rows 0, dist and 2*dist.
            int rise = type == 0 ? 0 : Math.min(x % 8, 7 - x % 8);
            for (int i = 0; i < 3; i++) {
                lines.setPixel(x, i * dist + rise, Color.BLACK);
            }
        }
        // Pixels that are never set stay transparent, and dots reads them as white.
        return raster(lines, 0, false);
    }

    private static byte size(int type) {
        // Bit 0 becomes 0x10 and bit 1 becomes 0x01, so types 0 to 3 give 00, 10, 01 and 11.
        return (byte) ((type & 1) << 4 | (type & 2) >> 1);
    }

    private static byte[] encode(String text) {
        return text.getBytes(Charset.forName(encoding));
    }

    private static byte[] image(Bitmap bmp, int nWidth, int nMode, int align, boolean dither) {
        return ByteUtils.concat(new byte[][] { { 0x1b, 0x61, (byte) align },
                raster(scale(bmp, nWidth), nMode, dither) });
    }

    /**
     * GS v 0：光栅位图
     */
    private static byte[] raster(Bitmap bmp, int nMode, boolean dither) {
        // The header gives the width in bytes and the height in dots, each low byte first. A 16x2
        // bitmap gives 02 00 02 00.
        int rowBytes = (bmp.getWidth() + 7) / 8, height = bmp.getHeight();
        return ByteUtils.concat(new byte[][] { { 0x1d, 0x76, 0x30, (byte) nMode, (byte) rowBytes,
                (byte) (rowBytes >> 8), (byte) height, (byte) (height >> 8) }, dots(bmp, dither) });
    }

    static Bitmap scale(Bitmap bmp, int width) {
        // The height keeps the aspect ratio with integer division and is at least 1, so 16x2
        // scaled to width 8 becomes 8x1.
        int height = Math.max(1, bmp.getHeight() * width / bmp.getWidth());
        return Bitmap.createScaledBitmap(bmp, width, height, true);
    }

    /**
     * 按行排列的点，黑点为 1，每行最左的点在最高位；透明当作白色
     */
    static byte[] dots(Bitmap bmp, boolean dither) {
        int width = bmp.getWidth(), height = bmp.getHeight(), rowBytes = (width + 7) / 8;
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] light = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i], alpha = Color.alpha(p);
            int luminance = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
            // The pixel is blended toward white by alpha. A fully transparent pixel reads 255, and
            // black at alpha 128 reads 127.
            light[i] = (luminance * alpha + 255 * (255 - alpha)) / 255;
        }
        byte[] rows = new byte[rowBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The threshold is strictly below 128, so gray 127 prints black and 128 stays
                // white.
                int i = y * width + x, black = light[i] < 128 ? 1 : 0;
                // The leftmost dot is the high bit of its byte, and the bits past the width in
                // each row stay 0.
                rows[y * rowBytes + x / 8] |= black << (7 - x % 8);
                if (dither) {
                    // Floyd-Steinberg
                    int error = light[i] - (1 - black) * 255;
                    if (x + 1 < width) light[i + 1] += error * 7 / 16;
                    if (y + 1 < height) {
                        if (x > 0) light[i + width - 1] += error * 3 / 16;
                        light[i + width] += error * 5 / 16;
                        if (x + 1 < width) light[i + width + 1] += error / 16;
                    }
                }
            }
        }
        return rows;
    }

    /**
     * 画出 view（没有大小时先测量、布局），白底
     */
    static Bitmap draw(View view) {
        // A view that already has a size is drawn as it is. One with a zero side is measured
        // without limits and laid out at that size, and createBitmap throws if that size is still
        // zero.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(unspecified, unspecified);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 白底黑字，24px，type 同 text()，按 \n 分行，行间隔 linespacing 像素
     */
    static Bitmap textBitmap(String text, int type, int linespacing) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // Bit 1 doubles the size to 48 px, and scaleX is the width factor over the height factor.
        // Type 1 is 24 px at 2x, type 2 is 48 px at 0.5x (same width, double height) and type 3 is
        // 48 px at 1x.
        paint.setTextSize(24 * ((type & 2) / 2 + 1));
        paint.setTextScaleX(((type & 1) + 1) / ((type & 2) / 2 + 1f));
        // split drops trailing empty lines, so a final \n adds no row. width starts at 1, so an
        // empty text still makes a 1 px wide bitmap.
        String[] lines = text.split("\n");
        float width = 1;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        // Each line takes ceil(font spacing) plus linespacing pixels, and its baseline sits
        // -ascent below the line top.
        int lineHeight = (int) Math.ceil(paint.getFontSpacing()) + linespacing;
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(width), lineHeight * lines.length,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 0, i * lineHeight - paint.ascent(), paint);
        }
        return bitmap;
    }
}
