package com.welreno.dp_nserialportlist;

/***
 * 操作串口返回数据回调接口
 * 
 */
public interface ComDataCallback {

	/** 收到的每段数据的十六进制文本，如 "12 AB 00" */
	void onComDataBack(String data);
}
