/*
 * Serialises an OrderInfo into the two request formats the payment channels take: an
 * ampersand-joined form body whose values are URL-encoded in UTF-8, and a key="value" string whose
 * values are inserted as they are. Neither method changes the OrderInfo.
 */
package com.bratanor.edusun.setting.pay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 把订单组装成支付渠道要求的请求串
 */
public class RequestData
{
	/**
	 * 银联下单请求（表单格式，POST到银联交易网关），应答中的tn为交易流水号
	 */
	public String getNewOrderInfo(OrderInfo info)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("charset=UTF-8");
		sb.append("&transType=01");// 消费
		sb.append("&orderNumber=").append(encode(info.getOrderNumber()));
		sb.append("&orderTime=").append(encode(info.getOrderTime()));
		sb.append("&orderTimeout=").append(encode(info.getOrderTimeout()));
		sb.append("&orderAmount=").append(encode(info.getOrderAmount()));
		sb.append("&orderCurrency=156");// 人民币
		sb.append("&orderDescription=").append(encode(info.getOrderDescription()));
		return sb.toString();
	}

	/**
	 * 支付宝订单串，交给支付宝SDK的pay方法
	 */
	public String getNewOrderAly(OrderInfo info)
	{
		StringBuilder sb = new StringBuilder();
		// Each value is wrapped in double quotes; subject and body both take the order
		// description.
		sb.append("out_trade_no=\"").append(info.getOrderNumber()).append("\"");
		sb.append("&subject=\"").append(info.getOrderDescription()).append("\"");
		sb.append("&body=\"").append(info.getOrderDescription()).append("\"");
		sb.append("&total_fee=\"").append(info.getOrderAmount()).append("\"");
		sb.append("&it_b_pay=\"").append("7d").append("\"");// 与订单失效时间一致
		return sb.toString();
	}

	private static String encode(String value)
	{
		try
		{
			// Null becomes an empty value rather than the text "null"; UTF-8 is always supported
			// on Java, so the "" in the catch only satisfies the checked exception.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			return "";
		}
	}
}
