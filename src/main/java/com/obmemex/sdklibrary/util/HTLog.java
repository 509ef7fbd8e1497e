/*
 * Static wrappers around android.util.Log that write only while the public isDebug flag is true;
 * one-argument calls use a fixed tag and two-argument calls use the caller's tag.
 */
package com.obmemex.sdklibrary.util;

import android.util.Log;

/**
 * 封装Log日志，粗略的分成debug和非debug状态
 */
public class HTLog
{
	//是否输出日志
	public static boolean isDebug = false;

	private static final String TAG = "HTSDK_TAG";

	//debug
	public static void i(String msg)
	{
		// The flag is read on every call, so changing isDebug at runtime takes effect for the next
		// message.
		if(isDebug)
			Log.i(TAG, msg);
	}
	public static void d(String msg)
	{
		if(isDebug)
			Log.d(TAG, msg);
	}
	public static void e(String msg)
	{
		if(isDebug)
			Log.e(TAG, msg);
	}
	public static void v(String msg)
	{
		if(isDebug)
			Log.v(TAG, msg);
	}

	public static void i(String tag, String msg)
	{
		if(isDebug)
			Log.i(tag,msg);
	}

	public static void d(String tag, String msg)
	{
		if(isDebug)
			Log.d(tag,msg);
	}
	public static void e(String tag, String msg)
	{
		if(isDebug)
			Log.e(tag,msg);
	}
	public static void v(String tag, String msg)
	{
		if(isDebug)
			Log.v(tag,msg);
	}
}
