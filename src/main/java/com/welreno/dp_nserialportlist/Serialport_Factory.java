/*
 * Gives apps one entry point to a serial printer: it opens the port, builds printer bytes with the
 * command builders and sends them either straight to the port or through SerialWriter. State lives
 * in static fields shared with MessageHandler and SerialPortConnection: the port, the internal
 * handler that drives polling, the UI handler that receives PAPER_STATE, PRINTSTATE and
 * CONNECT_STATE messages, the data callback and the connected flag. OpenPort must succeed before
 * any print call, and it schedules the first paper query that starts the one-second status loop.
 */
package com.welreno.dp_nserialportlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import com.printer.sdk.command.LabelCommands;
import com.printer.sdk.command.PrintCommands;
import com.printer.sdk.util.ByteUtils;
import com.printer.sdk.util.ToastUtil;
import com.welreno.serial.SerialWriter;
import com.szzk.serialport.SerialPortFinder;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.Random;

public class Serialport_Factory {
	/**
	 * Volatile so the double-checked locking below publishes a fully built instance.
	 */
	private static volatile Serialport_Factory instance;
	private Context context;
	private static SerialPortFinder serialPortList = new SerialPortFinder();
	/***
	 * 串口连接
	 */
	static SerialPortConnection port;
	/**
	 * handler runs the status loop (MessageHandler) and is replaced each time a factory is
	 * constructed. uiHandler receives state messages for the app and may be null, in which case
	 * those messages are dropped.
	 */
	static Handler handler, uiHandler;
	static ComDataCallback callback = null;
	/***
	 * 纸张状态
	 */
	public static final int PAPER_STATE = 10;
	public static final int PRINTSTATE = 34;
	/**
	 * CONNECT_STATE is both the internal what for received hex text on handler and the UI
	 * connect-state what; the key in the message data tells them apart.
	 */
	public static final int CONNECT_STATE = 561;
	/**
	 * 是否连接
	 */
	static boolean connected = false;

	/**
	 * 单例模式
	 * 
	 */
	public static Serialport_Factory getSerialport_Factory(Context context) {
		// The first caller's context is kept; later calls return the same instance without using
		// their context.
		if (instance == null) {
			synchronized (Serialport_Factory.class) {
				if (instance == null) {
					instance = new Serialport_Factory(context);
				}
			}
		}
		return instance;
	}

	public static Serialport_Factory getSerialport_Factory(Context context,
			Handler handler) {
		if (instance == null) {
			synchronized (Serialport_Factory.class) {
				if (instance == null) {
					instance = new Serialport_Factory(context);
				}
			}
		}
		// The UI handler is replaced on every call, even when the instance already exists, so the
		// last caller receives the state messages.
		uiHandler = handler;
		return instance;
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public Serialport_Factory(Context context) {
		this.context = context;
		// Handler() binds to the calling thread's Looper, so the factory must be built on a thread
		// that has one, normally the main thread.
		handler = new MessageHandler(this);
		// nextInt(50) + 1 yields a value from 1 to 50.
		SerialWriter.randomCode = new Random().nextInt(50) + 1;
	}

	/**
	 * 设置打印模式
	 * 
	 * @param setType
	 */
	public void setprintmode(int setType) {
		// The mode byte is 2 only for setType 2; any other value, including 0, sends 1.
		byte cmd[] = new byte[] { 0x1f, 0x2d, 0x4d, 0x01,
				(byte) ((setType == 2) ? 2 : 1) };
		if (port != null)
			port.write(cmd);
	}

	/***
	 * 切纸
	 * 
	 */
	public void GapCut() {
		byte cmd[] = new byte[] { 0x1d, 0x56, 0x42, 0x00 };
		if (port != null)
			port.write(cmd);
	}

	/**
	 * 设置标签浓度
	 * 
	 * @param density
	 *            : 浓度等级
	 */
	public void setLableBit(int density) {
		// Clamps to 50..200: 30 becomes 50, 250 becomes 200, and 120 stays.
		if (density < 50) {
			density = 50;
		} else if (density > 200) {
			density = 200;
		}

		byte[] data = new byte[] { 31, 45, 102, 02 };
		byte[] densityBytes = PrintCommands.intToBytes(density);
		// The density value bytes follow the four-byte header in one write.
		data = ByteUtils.concat(new byte[][] { data, densityBytes });
		if (port != null)
			port.write(data);
	}

	/***
	 * 数据返回回调函数
	 * 
	 * @param comDataCallback
	 */
	public static void setonComDataBack(ComDataCallback comDataCallback) {
		callback = comDataCallback;
	}

	/**
	 * 获取所有串口名称
	 * 
	 */
	public String[] getAllDevices() {
		return serialPortList.getAllDevices();
	}

	/**
	 * 获取所有串口地址
	 * 
	 */
	public String[] getAllDevicesPath() {
		return serialPortList.getAllDevicesPath();
	}

	/**
	 * 打开串口
	 * 
	 */
	public boolean OpenPort(String Device, String BaudRate) {
		boolean opened = false;
		try {
			// Cleared first so isConnection stays false until the new port sends data.
			connected = false;
			// Closing any previous port stops its threads before the static port is replaced.
			ClosePort();
			port = new SerialPortConnection(this);
			port.setPortPath("/dev/" + Device);
			// A non-numeric BaudRate throws NumberFormatException out of this method, since it is
			// not one of the caught types.
			port.setBaudRate(Integer.parseInt(BaudRate));
			port.open();
			// Reflects whether open() finished. If open throws, the catch runs, opened stays false
			// and the lines below are skipped, so SerialWriter is not attached and polling does
			// not start.
			opened = port.isOpen();
			SerialWriter.status = -1;
			SerialWriter.attach(port);
			handler.removeMessages(PAPER_STATE);
			// The first paper query, 1.5 s after opening, starts the MessageHandler loop that
			// re-queries every second and arms the 1.3 s silence timeout.
			handler.sendEmptyMessageDelayed(PAPER_STATE, 1500);
		} catch (SecurityException e) {
			ToastUtil.showToast(context, "打开串口失败:没有串口读/写权限!");
		} catch (IOException e) {
			ToastUtil.showToast(context, "打开串口失败:未知错误!");
		} catch (InvalidParameterException e) {
			ToastUtil.showToast(context, "打开串口失败:参数错误!");
		} catch (UnsatisfiedLinkError e) {
			ToastUtil.showToast(context, "请导入libszzkserialport.so文件");
		}
		return opened;
	}

	/**
	 * 返回是否连接包含纸张检测
	 * 
	 */
	public boolean isConnection() {
		// True from the first data received after OpenPort until 1.3 s pass with no data after a
		// query.
		return connected;
	}

	/**
	 * 标定黑标纸
	 * 
	 */
	public void Calibration() {
		byte cmd[] = new byte[] { 0x1f, 0x63 };
		// Needs OpenPort to have set port; before that, port is null and this throws
		// NullPointerException.
		port.write(cmd, 0, cmd.length);
	}

	/**
	 * 设置波特率 (默认为9600)
	 * 
	 * @param baudrate
	 */
	public void setBaudRate(int baudrate) {
		// Sends a command to the printer only; the local port's baud rate, set in OpenPort, is not
		// changed.
		byte[] data = new byte[] { 31, 45, 85, 1 };
		byte[] baudrateBytes = PrintCommands.intToBytes(baudrate);
		data = ByteUtils.concat(new byte[][] { data, baudrateBytes });
		if (port != null)
			port.write(data);
	}

	/**
	 * 关闭串口
	 * 
	 */
	public void ClosePort() {
		if (port != null) {
			port.close();
		}
	}

	/**
	 * 打印测试页
	 * 
	 */
	public void PrintTestPage() {
		byte cmd[] = new byte[] { 0x1b, 0x40, 0x12, 0x54 };
		port.write(cmd);
	}

	/**
	 * 打印空白行
	 * 
	 */
	public void PrintBlankLine() {
		byte[] data = PrintCommands.blankLine();
		port.write(data);
	}

	/**
	 * 检查缺纸
	 * 
	 */
	public static void Check_Paper() {
		// Posts at once; MessageHandler removes any pending query and re-posts one for a second
		// later, so repeated calls keep a single loop.
		handler.sendEmptyMessage(PAPER_STATE);
	}

	/**
	 * 设置打印的编码格式
	 * 
	 * @param coding
	 */
	public void setCoding(String coding) {
		// Sets the static encoding for both builders, so it affects every later text command from
		// any caller.
		PrintCommands.encoding = coding;
		LabelCommands.encoding = coding;
	}

	/**
	 * 设置对齐类型
	 * 
	 * @param align_type
	 */
	public static void Align_Type(String align_type) {
		byte[] align0 = new byte[] { 0x1b, 0x61, 0 };
		byte[] align1 = new byte[] { 0x1b, 0x61, 1 };
		byte[] align2 = new byte[] { 0x1b, 0x61, 2 };
		// "3" selects 2, "2" selects 1, and null or any other string falls back to 0.
		byte[] data = align0;
		if (align_type != null) {
			if (align_type.equals("3")) {
				data = align2;
			} else if (align_type.equals("2")) {
				data = align1;
			}
		}
		port.write(data);
	}

	/**
	 * Same mapping as Align_Type, but returns the bytes for the caller to combine instead of
	 * writing them.
	 */
	public static byte[] Align(String align_type) {
		byte[] align0 = new byte[] { 0x1b, 0x61, 0 };
		byte[] align1 = new byte[] { 0x1b, 0x61, 1 };
		byte[] align2 = new byte[] { 0x1b, 0x61, 2 };
		byte[] data = align0;
		if (align_type != null) {
			if (align_type.equals("3")) {
				data = align2;
			} else if (align_type.equals("2")) {
				data = align1;
			}
		}
		return data;
	}

	/**
	 * 切纸
	 * 
	 */
	public void PaperCut() {
		byte[] cmd = new byte[] { 0x1b, 0x6d };
		port.write(cmd);
	}

	/**
	 * 全切
	 * 
	 */
	public void PaperAllCut() {
		byte cmd[] = new byte[] { 0x1b, 0x69 };
		port.write(cmd);
	}

	/**
	 * 打印三个搅拌线(手动切纸)
	 * 
	 * @param type
	 * @param dist
	 * @param width
	 */
	public void PrintCuerv(int type, int dist, int width) {
		byte[] cmd = PrintCommands.curve(type, dist, width);
		// Print content goes through SerialWriter with the port, unlike the column and label
		// begin/end commands, which write directly.
		SerialWriter.sendPrintData(cmd, port);
	}

	/**
	 * 打印文字
	 * 
	 * @param text
	 *            打印的文字
	 * @param type
	 *            0：normal , 1：1倍宽度，2：1倍高度，3：宽度、高度都加倍
	 * @param align
	 *            0：normal 左对齐,1:居中对齐 ,2：右对齐
	 * @param linespacing
	 *            文字的行间距
	 */
	public void PrintText(String text, int type, int align, int linespacing) {
		byte[] data = PrintCommands.text(text, type, align, linespacing);
		SerialWriter.sendPrintData(data, port);
	}

	/**
	 * 打印自定义对齐的文字
	 * 
	 * @param text
	 *            打印的文字
	 * @param type
	 *            0：normal , 1：1倍宽度，2：1倍高度，3：宽度、高度都加倍
	 */
	public void PrintText(String text, int type, int align, int linespacing,
			int typeface) {
		// This overload always passes 2 as the last builder argument.
		byte[] data = PrintCommands.text(text, type, align, linespacing, typeface, 2);
		SerialWriter.sendPrintData(data, port);
	}

	/**
	 * 打印条码
	 * 
	 * @param str
	 *            打印的条码(数字格式)
	 * @param type
	 *            条码类型:UPCA=0x41;UPCE=0x42;EAN13=0x43;EAN8=0x44;CODE39=0x45;ITF=0x46;CODABAR=0x47;CODE93=0x48;CODE128=0x49
	 * @param width
	 *            条码宽度
	 * @param height
	 *            条码高度
	 * @param align
	 *            条码显示位置
	 */
	public void PrintBarcode(String str, int type, int width, int height,
			int align, int textposition) {
		byte[] temp = PrintCommands.barcode(str, type, width, height, align,
				textposition);
		SerialWriter.sendPrintData(temp, port);
	}

	// 重载
	public void PrintQR(String code, int align, int moudle) {
		byte[] temp = PrintCommands.qrCode(code, align, moudle);
		SerialWriter.sendPrintData(temp, port);
	}

	// 重载
	public void PrintQR(String code, int align) {
		// Uses 2 for the module argument.
		byte[] temp = PrintCommands.qrCode(code, align, 2);
		SerialWriter.sendPrintData(temp, port);
	}

	// 重载
	public void PrintQR(String code, int align, int moudle, int lev) {
		byte[] temp = PrintCommands.qrCode(code, align, moudle, lev);
		SerialWriter.sendPrintData(temp, port);
	}

	/**
	 * 打印位图指令
	 * 
	 * @param bmp
	 * @param nWidth
	 * @param nMode
	 *            0 : 正常 1 : 双倍宽度 2 : 双倍高度 3 : 四倍打印
	 */
	public byte[] PrintImage(Bitmap bmp, int nWidth, int nMode, int align) {
		byte[] data = PrintCommands.image(bmp, nWidth, nMode, align);
		SerialWriter.sendPrintData(data, port);
		// Returns the same bytes it sent, so callers can reuse or inspect them.
		return data;
	}

	public void PrintImage(Bitmap bmp, int nWidth) {
		byte[] temp = PrintCommands.image(bmp, nWidth, 0);
		SerialWriter.sendPrintData(temp, port);
	}

	public void PrintPicture(Bitmap bt, int nWidth, int align) {
		byte[] temp = PrintCommands.picture(bt, nWidth, 0, align);
		SerialWriter.sendPrintData(temp, port);
	}

	public void PrintViewImage(View view, int nWidth, int align) {
		byte[] temp = PrintCommands.viewImage(view, nWidth, align);
		SerialWriter.sendPrintData(temp, port);
	}

	public void PrintTextImage(String text, int type, int align, int linespacing) {
		byte[] bytes = PrintCommands.textImage(text, type, align, linespacing);
		SerialWriter.sendPrintData(bytes, port);
	}

	public void Printcolumncontent(String str1, int align1, String str2,
			int align2, String str3, int align3, String str4, int align4) {
		byte[] bytes = PrintCommands.columns(str1, align1, str2, align2, str3,
				align3, str4, align4);
		port.write(bytes);
	}

	public void Printcolumncontent(String str1, int align1, String str2,
			int align2, String str3, int align3, String str4, int align4,
			int type) {
		byte[] bytes = PrintCommands.columns(str1, align1, str2, align2, str3,
				align3, str4, align4, type);
		port.write(bytes);
	}

	/**
	 * 标签打印
	 * 
	 * @param iHeight
	 * @param iGap
	 */
	public void LabelBegin(int iHeight, int iGap) {
		// Fixes x, y and size at 0; the three-argument form fixes only x and y.
		byte[] data = LabelCommands.labelBegin(0, 0, iHeight, iGap, 0);
		port.write(data);
	}

	/**
	 * 标签打印
	 * 
	 * @param iHeight
	 * @param iGap
	 * @param size
	 */
	public void LabelBegin(int iHeight, int iGap, int size) {
		byte[] data = LabelCommands.labelBegin(0, 0, iHeight, iGap, size);
		port.write(data);
	}

	public void LabelBegin(int x, int y, int iHeight, int iGap, int size) {
		byte[] data = LabelCommands.labelBegin(x, y, iHeight, iGap, size);
		port.write(data);
	}

	/**
	 * 标签机生成二维码
	 * 
	 * @param x
	 * @param y
	 * @param framesize
	 * @param content
	 */
	public void LabelQRCode(int x, int y, int framesize, String content) {
		// Fixes the mode argument at 5 and the following argument at 0.
		byte[] temp = LabelCommands.labelQRCode(x, y, 5, framesize, 0, content);
		SerialWriter.sendLabelData(temp, port);
	}

	public void LabelQRCode(int x, int y, int mode, int framesize, String content) {
		byte[] temp = LabelCommands.labelQRCode(x, y, mode, framesize, 0, content);
		SerialWriter.sendLabelData(temp, port);
	}

	/***
	 * 标签机打字
	 * 
	 * @param x
	 * @param y
	 * @param lablesize
	 * @param fontsize
	 * @param fontcontent
	 */
	public void LableText(int x, int y, int lablesize, int fontsize, String fontcontent) {
		byte[] temp = LabelCommands.labelText(x, y, lablesize, fontsize, fontcontent);
		SerialWriter.sendLabelData(temp, port);
	}

	/***
	 * 标签机打字
	 * 
	 * @param x
	 * @param y
	 * @param font
	 * @param mode
	 * @param widthMultiplier
	 * @param fontcontent
	 */
	public void LableText(int x, int y, int font, int mode, int widthMultiplier,
			String fontcontent) {
		byte[] temp = LabelCommands.labelText(x, y, font, mode, widthMultiplier, fontcontent);
		SerialWriter.sendLabelData(temp, port);
	}

	/***
	 * 标签机打图
	 * 
	 * @param x
	 * @param y
	 * @param pictureSize
	 * @param imageData
	 */
	public void LableImage(int x, int y, int pictureSize, Bitmap imageData) {
		byte[] temp = LabelCommands.labelImage(x, y, pictureSize, imageData);
		SerialWriter.sendLabelData(temp, port);
	}

	/***
	 * 标签机截图
	 * 
	 * @param x
	 *            X轴方向拓展
	 * @param y
	 *            Y轴方向拓展
	 * @param scale
	 *            缩放比例
	 * @param view
	 *            截取的图
	 */
	public void LableViewImage(int x, int y, int scale, View view) {
		byte[] temp = LabelCommands.labelViewImage(x, y, scale, view);
		SerialWriter.sendLabelData(temp, port);
	}

	/**
	 * 标签机打印文字图片
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param imageData
	 */
	public void LableTextImage(int x, int y, int width, int height, String imageData) {
		byte[] temp = LabelCommands.labelTextImage(x, y, width, height, imageData);
		SerialWriter.sendLabelData(temp, port);
	}

	/**
	 * 标签打印条码
	 * 
	 * @param x
	 * @param y
	 * @param codetype
	 * @param bar_height
	 * @param bar_width
	 * @param content
	 */
	public void LableBarcode(int x, int y, int bar_height, int bar_width,
			int codetype, String content) {
		// Passes 12 in the builder's moudel position.
		byte[] temp = LabelCommands
				.labelBarcode(x, y, 12, bar_height, bar_width, codetype, content);
		SerialWriter.sendLabelData(temp, port);
	}

	/**
	 * 标签打印条码
	 * @param altSpace 
	 *            条码高度
	 * @param pixel
	 *            细条宽度
	 */
	public void LableBarcode(int x, int y, int moudel, int altSpace, int pixel,
			int type, String content) {
		byte[] temp = LabelCommands.labelBarcode(x, y, moudel, altSpace, pixel, type,
				content);
		SerialWriter.sendLabelData(temp, port);
	}

	/**
	 * 标签打印结束
	 * 
	 */
	public void Labelend() {
		byte[] temp = LabelCommands.labelEnd();
		port.write(temp);
	}

	/**
	 * Closes the port as ClosePort does; the static port reference is kept.
	 */
	public void Disconnect() {
		if (port != null)
			port.close();
	}

	/***
	 * 发送原始数据
	 * 
	 * @param data
	 */
	public void Sendbyte(byte[] data) {
		// Drops the data silently unless data has arrived since OpenPort and the silence timeout
		// has not fired.
		if (isConnection() && port != null) {
			port.write(data);
		}
	}

	/***
	 * 发送原始数据
	 * 
	 * @param data
	 */
	public void Sendbyte(byte[] data, int start, int length) {
		if (isConnection() && port != null) {
			port.write(data, start, length);
		}
	}
}
