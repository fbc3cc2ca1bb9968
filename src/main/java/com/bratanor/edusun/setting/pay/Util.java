/*
 * Static helpers for the payment flow: getNowtime and getNextDayTime produce and shift
 * yyyyMMddHHmmss timestamps for the order time and timeout, and httpPost sends a form body
 * synchronously and returns the reply text. Failures are logged and turned into "" rather than
 * thrown, so callers test for an empty result.
 */
package com.bratanor.edusun.setting.pay;

import com.bratanor.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 支付用到的时间和网络工具
 */
public class Util
{
	private static final String TAG = Util.class.getSimpleName();
	private static final String FORMAT = "yyyyMMddHHmmss";

	/**
	 * 当前时间，格式yyyyMMddHHmmss，同时用作订单号
	 */
	public static String getNowtime()
	{
		// A new SimpleDateFormat on each call, since that class is not thread-safe; two calls
		// within the same second return the same string.
		return new SimpleDateFormat(FORMAT, Locale.CHINA).format(new Date());
	}

	/**
	 * time(yyyyMMddHHmmss)往后days天的时间，格式相同；time无法解析时返回""
	 */
	public static String getNextDayTime(String time, String days)
	{
		SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.CHINA);
		try
		{
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(format.parse(time));
			// Calendar.add carries over into the next month and year, e.g. adding "7" days to the
			// 28th of a 30-day month lands on the 5th of the next month; a negative days value
			// moves back.
			calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(days));
			return format.format(calendar.getTime());
		} catch (ParseException e)
		{
			LogUtil.e(TAG, "bad time " + time);
		} catch (NumberFormatException e)
		{
			LogUtil.e(TAG, "bad days " + days);
		}
		return "";
	}

	/**
	 * 同步POST表单数据，返回应答正文；失败返回""
	 */
	public static String httpPost(String data, String url)
	{
		HttpURLConnection conn = null;
		try
		{
			// Blocking network I/O; on Android's main thread this throws
			// NetworkOnMainThreadException, which the catch below turns into "".
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each wait at most 15 seconds; running past either throws, and
			// the method returns "".
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(data.getBytes("UTF-8"));
			out.close();
			// getInputStream throws for HTTP error statuses such as 404 or 500, so those also
			// return "" and no error body is read.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1)
			{
				bos.write(buf, 0, len);
			}
			in.close();
			return bos.toString("UTF-8");
		} catch (Exception e)
		{
			LogUtil.e(TAG, "post failed: " + e);
			return "";
		} finally
		{
			// disconnect runs on every path, including after a failure, so the connection is
			// always released.
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}
}
