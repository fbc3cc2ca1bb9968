/*
 * Mutable holder for one payment order that RequestData turns into channel request strings. One
 * instance can be reused across orders by calling clear between them. All fields start as empty
 * strings, and the times follow the yyyyMMddHHmmss pattern that Util produces.
 */
package com.bratanor.edusun.setting.pay;

/**
 * 一次支付的订单信息
 */
public class OrderInfo
{
	private String orderNumber = "";// 订单号
	private String orderTime = "";// 下单时间 yyyyMMddHHmmss
	private String orderTimeout = "";// 订单失效时间 yyyyMMddHHmmss
	private String orderAmount = "";// 金额
	private String orderDescription = "";// 订单描述

	/**
	 * 清空上一次的订单
	 */
	public void clear()
	{
		// Resets to the same empty strings the fields start with, so the next order never carries
		// a value from the previous one.
		orderNumber = "";
		orderTime = "";
		orderTimeout = "";
		orderAmount = "";
		orderDescription = "";
	}

	public String getOrderNumber()
	{
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber)
	{
		this.orderNumber = orderNumber;
	}

	public String getOrderTime()
	{
		return orderTime;
	}

	public void setOrderTime(String orderTime)
	{
		this.orderTime = orderTime;
	}

	public String getOrderTimeout()
	{
		return orderTimeout;
	}

	public void setOrderTimeout(String orderTimeout)
	{
		this.orderTimeout = orderTimeout;
	}

	public String getOrderAmount()
	{
		return orderAmount;
	}

	public void setOrderAmount(String orderAmount)
	{
		this.orderAmount = orderAmount;
	}

	public String getOrderDescription()
	{
		return orderDescription;
	}

	public void setOrderDescription(String orderDescription)
	{
		this.orderDescription = orderDescription;
	}
}
