/*
 * Wraps the recharge server calls: each public method builds a parameter map and hands it, with an
 * anonymous listener and a service code, to EduSunApp's shared HTTP factory. The listener's
 * onComplete turns the ResponseBean into exactly one Message through send, so every outcome
 * reaches the Handler given to the constructor. A typical flow is getPayList, then postPaySucc for
 * the chosen package, payment on the UI side after PAY_ORDER_SAVED, then getPayState with the same
 * order number and time.
 */
package com.bratanor.edusun.setting.pay;

import android.os.Handler;
import android.os.Message;

import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.ListUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值相关请求。结果都发到构造时传入的handler：
 * 101 套餐列表(obj为List<Pay>)，102 订单已提交、可以开始支付，103 充值记录(obj为List<PayHis>)，
 * 104 失败或支付结果的提示文字(obj为String)。
 */
public class PayHelper
{
	public static final int PAY_LIST = 101;
	public static final int PAY_ORDER_SAVED = 102;
	public static final int PAY_HIS_LIST = 103;
	public static final int PAY_MSG = 104;

	private Handler handler;

	public PayHelper(Handler handler)
	{
		this.handler = handler;
	}

	/**
	 * 获取充值套餐列表（EDU10006）
	 */
	public void getPayList()
	{
		Map<String, String> param = new HashMap<String, String>();
		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>()
		{
			@Override
			public void onStart()
			{
			}

			@Override
			public void onComplete(ResponseBean bean)
			{
				// A response counts as successful only when errorMsg is exactly this text;
				// anything else, including a null errorMsg, is forwarded unchanged as the PAY_MSG
				// object.
				if ("请求成功".equals(bean.errorMsg))
				{
					List<Pay> list = bean.resolveToListByGson(bean.success, Pay.class);
					// An empty or null package list is reported as a message instead of an empty
					// PAY_LIST, so the UI never receives an empty list here; the return keeps the
					// fallback message from being sent as well.
					if (!ListUtils.isEmpty(list))
					{
						send(PAY_LIST, list);
						return;
					}
					send(PAY_MSG, "暂无充值套餐");
				} else
				{
					send(PAY_MSG, bean.errorMsg);
				}
			}
		};
		EduSunApp.getInstance().mHttpFactory.helper(param, listener, "EDU10006");
	}

	/**
	 * 提交订单（EDU10007），成功后由界面发起支付
	 *
	 * @param payway 1银联，0其他
	 */
	public void postPaySucc(String bid, String money, String orderTime, String orderNumber, String payway)
	{
		Map<String, String> param = new HashMap<String, String>();
		param.put("BID", bid);
		param.put("MONEY", money);
		param.put("ORDERTIME", orderTime);
		param.put("ORDERNUM", orderNumber);
		param.put("PAYWAY", payway);
		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>()
		{
			@Override
			public void onStart()
			{
			}

			@Override
			public void onComplete(ResponseBean bean)
			{
				if ("请求成功".equals(bean.errorMsg))
				{
					// The order is accepted only when the first returned object has STA "0"; a
					// missing STA, an empty array or unparsable data all give "" from getSTA and
					// end in the retry message.
					if ("0".equals(getSTA(bean.success)))
					{
						send(PAY_ORDER_SAVED, null);
					} else
					{
						send(PAY_MSG, "订单提交失败，请重试");
					}
				} else
				{
					send(PAY_MSG, bean.errorMsg);
				}
			}
		};
		EduSunApp.getInstance().mHttpFactory.helper(param, listener, "EDU10007");
	}

	/**
	 * 支付完成后向服务器确认该订单的支付状态（EDU10009）
	 */
	public void getPayState(String orderNumber, String orderTime)
	{
		Map<String, String> param = new HashMap<String, String>();
		param.put("ORDERNUM", orderNumber);
		param.put("ORDERTIME", orderTime);
		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>()
		{
			@Override
			public void onStart()
			{
			}

			@Override
			public void onComplete(ResponseBean bean)
			{
				if ("请求成功".equals(bean.errorMsg))
				{
					// Same STA rule as order submission: only "0" reports success; anything else,
					// even a reply that could not be parsed, is reported as unpaid.
					if ("0".equals(getSTA(bean.success)))
					{
						send(PAY_MSG, "充值成功");
					} else
					{
						send(PAY_MSG, "订单未支付");
					}
				} else
				{
					send(PAY_MSG, bean.errorMsg);
				}
			}
		};
		EduSunApp.getInstance().mHttpFactory.helper(param, listener, "EDU10009");
	}

	/**
	 * 充值记录（EDU10010）
	 *
	 * @param mid 刷新为"0"，加载更多为已有最后一条的ID
	 */
	public void getPayHis(String mid)
	{
		Map<String, String> param = new HashMap<String, String>();
		param.put("DATAID", mid);
		RequestListener<ResponseBean> listener = new RequestListener<ResponseBean>()
		{
			@Override
			public void onStart()
			{
			}

			@Override
			public void onComplete(ResponseBean bean)
			{
				if ("请求成功".equals(bean.errorMsg))
				{
					// When loading more with a DATAID, an empty page means the end was reached,
					// which is why the empty case reports no more records rather than an error.
					List<PayHis> list = bean.resolveToListByGson(bean.success, PayHis.class);
					if (!ListUtils.isEmpty(list))
					{
						send(PAY_HIS_LIST, list);
					} else
					{
						send(PAY_MSG, "没有更多充值记录");
					}
				} else
				{
					send(PAY_MSG, bean.errorMsg);
				}
			}
		};
		EduSunApp.getInstance().mHttpFactory.helper(param, listener, "EDU10010");
	}

	/**
	 * obtainMessage takes the Message from the shared pool; obj may be null, as for
	 * PAY_ORDER_SAVED. The constructor's handler must be non-null, because every result path ends
	 * here.
	 */
	private void send(int what, Object obj)
	{
		Message msg = handler.obtainMessage(what, obj);
		handler.sendMessage(msg);
	}

	/**
	 * Reads STA from the first object of a data array such as [{"STA":"0"}]; "" when absent.
	 */
	private static String getSTA(String json)
	{
		if (json == null)
		{
			return "";
		}
		try
		{
			// Example: "[{\"STA\":\"0\"}]" gives "0"; "[]" gives "" through the length check and
			// "{}" gives "" through the JSONException branch. optString also turns a numeric STA 0
			// into "0".
			JSONArray array = new JSONArray(json);
			if (array.length() > 0)
			{
				JSONObject object = array.getJSONObject(0);
				return object.optString("STA");
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 充值套餐
	 */
	public static class Pay implements Serializable
	{
		/**
		 * Serializable with a fixed serialVersionUID so a chosen package can be put into an Intent
		 * or Bundle; there are no setters, so only Gson fills the fields.
		 */
		private static final long serialVersionUID = 1L;
		private String BID;// 套餐id
		private String MONEY;// 金额
		private String NAME;// 套餐名称(时长)

		public String getBID()
		{
			return BID;
		}

		public String getMONEY()
		{
			return MONEY;
		}

		public String getNAME()
		{
			return NAME;
		}
	}

	/**
	 * 充值记录
	 */
	public static class PayHis
	{
		private String ID;// 记录id
		private String PRICE;// 金额
		private String NAME;// 套餐名称
		private String PAYDATE;// 充值时间

		public String getID()
		{
			return ID;
		}

		public String getPRICE()
		{
			return PRICE;
		}

		public String getNAME()
		{
			return NAME;
		}

		public String getPAYDATE()
		{
			return PAYDATE;
		}
	}
}
