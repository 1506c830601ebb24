package com.welreno.dp_nserialportlist;

/***
 * 操作串口返回数据回调接口
 * 
 */
public interface ComDataCallback {
}
