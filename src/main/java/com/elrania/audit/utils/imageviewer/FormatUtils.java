/*
 * Returns the current time as a 17-digit string down to the millisecond, so two calls within one
 * millisecond give the same name.
 */
package com.elrania.audit.utils.imageviewer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatUtils
{
	/**
	 * 以当前时间生成文件名
	 */
	public static String getNameByData()
	{
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
	}
}
