/*
 * Lets the user pick a recharge package and a payment channel, then drives the payment through a
 * chain of messages on mHandler. onCreate asks PayHelper for the package list, and message 101
 * makes its first entry the current package. The confirm button fills the shared OrderInfo and
 * posts it through PayHelper, and message 102 then runs payfor on a worker thread. payfor reports
 * back under a what equal to pay_select, where handleMessage launches the UnionPay plugin or shows
 * the Alipay result. Package choices and plugin results both return through onActivityResult, told
 * apart by request code.
 */
package com.bratanor.edusun.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.setting.pay.OrderInfo;
import com.bratanor.edusun.setting.pay.PayHelper;
import com.bratanor.edusun.setting.pay.RequestData;
import com.bratanor.edusun.setting.pay.Result;
import com.bratanor.edusun.setting.pay.Util;
import com.bratanor.util.LogUtil;
import com.bratanor.widget.ConfirmDialog;
import com.unionpay.UPPayAssistEx;

import java.io.Serializable;
import java.util.List;

public class PayActivity extends BaseActivity implements View.OnClickListener, Handler.Callback
{
	private static final String TAG = PayActivity.class.getSimpleName();
    private static final int RQF_CARD = 0;
    private static final int RQF_UON = 1;
    private static final int RQF_ALY = 2;
    private static final int RQF_TEN = 3;
    private static final int RQF_WECHAT = 4;
    private static final int PLUGIN_NOT_INSTALLED = -1;
    private static final int PLUGIN_NEED_UPGRADE = 2;
	/**
	 * Selected channel, 0 to 4 in the order given; it starts at 1 so initView highlights UnionPay,
	 * and payfor reads it on its worker thread to choose the request and the message code.
	 */
	private int pay_select=1;//0银行卡，1银联，2支付宝，3腾讯，4微信
	/**
	 * Created on the UI thread in onCreate, so messages sent from payfor's worker thread are
	 * handled back on the UI thread, where views may be touched.
	 */
	private Handler mHandler=null;
	/**
	 * One order reused across attempts; getPayState later reads its number and time, so it must
	 * keep the last submitted order until the result arrives.
	 */
	private OrderInfo info = null;
	private String mMode = "00";
	
	//===========缓存对话框对象引用============ 
	private ConfirmDialog mConfirmDialog = null;
	//==========================================
	
	private Button btn_back,btn_history,btn_pay_sure;
	private Button iv_pay_card,iv_pay_uncoin,iv_pay_ali,iv_pay_ten,iv_pay_wechat;
	private TextView tv_much,tv_long;
	private PayHelper payHelper;
	private PayHelper.Pay pay=null;
	private List<PayHelper.Pay> paylist=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		
		mHandler=new Handler(this);
		mConfirmDialog = new ConfirmDialog(this);
		info=new OrderInfo();
		payHelper=new PayHelper(mHandler);
		
		payHelper.getPayList();
		initView();
	}

	private void initView()
	{
		btn_back=(Button)findViewById(R.id.pay_btn_back);//--返回键
		btn_history=(Button)findViewById(R.id.pay_btn_history);//--充值记录按钮
		btn_pay_sure=(Button)findViewById(R.id.pay_btn_paysure);//--确认支付
		
		iv_pay_card=(Button)findViewById(R.id.pay_btn_card);//--银行卡
		iv_pay_uncoin=(Button)findViewById(R.id.pay_btn_uncoin);//--银联
		iv_pay_ali=(Button)findViewById(R.id.pay_btn_ali);//--支付宝
		iv_pay_ten=(Button)findViewById(R.id.pay_btn_ten);//--腾讯
		iv_pay_wechat=(Button)findViewById(R.id.pay_btn_wechat);//--微信
		
		btn_back.setOnClickListener(this);
		btn_history.setOnClickListener(this);
		btn_pay_sure.setOnClickListener(this);
		
		iv_pay_card.setOnClickListener(this);
		iv_pay_uncoin.setOnClickListener(this);
		iv_pay_ali.setOnClickListener(this);
		iv_pay_ten.setOnClickListener(this);
		iv_pay_wechat.setOnClickListener(this);
		
		findViewById(R.id.pay_layout_money).setOnClickListener(this);
		findViewById(R.id.pay_layout_card).setOnClickListener(this);
		findViewById(R.id.pay_layout_union).setOnClickListener(this);
		findViewById(R.id.pay_layout_ali).setOnClickListener(this);
		findViewById(R.id.pay_layout_ten).setOnClickListener(this);
		findViewById(R.id.pay_layout_wechat).setOnClickListener(this);
		
		tv_much=(TextView)findViewById(R.id.pay_tv_much);
		tv_long=(TextView)findViewById(R.id.pay_tv_long);
		
		setBtnstate(pay_select);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.pay_btn_back://---返回
			finish();
			break;
		
		case R.id.pay_btn_history://---充值记录
			startActivity(new Intent(PayActivity.this, PayHisActivity.class));
			break;
			
		// Opens the package picker only once the list has loaded; the list goes out as the
		// "taocanlist" extra and the answer comes back under request code 1.
		case R.id.pay_layout_money://---选择套餐
			if(pay!=null)
			{
				Intent intent=new Intent();
				intent.setClass(PayActivity.this, TaoCanActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("taocanlist", (Serializable)paylist);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
			break;

			
		case R.id.pay_layout_card://---选择银行卡
		case R.id.pay_btn_card:
			pay_select=0;
			setBtnstate(pay_select);
			break;
			
		case R.id.pay_layout_union://---选择银联
		case R.id.pay_btn_uncoin:
			pay_select=1;
			setBtnstate(pay_select);
			break;
			
		case R.id.pay_layout_ali://---选择支付宝
		case R.id.pay_btn_ali:
			pay_select=2;
			setBtnstate(pay_select);
			break;
			
		case R.id.pay_layout_ten://---选择腾讯
		case R.id.pay_btn_ten:
			pay_select=3;
			setBtnstate(pay_select);
			break;
			
		case R.id.pay_layout_wechat://---选择微信
		case R.id.pay_btn_wechat:
			pay_select=4;
			setBtnstate(pay_select);
			break;
			
		case R.id.pay_btn_paysure://---确认支付
			if(pay!=null)
			{
				if(info==null)info=new OrderInfo();
				info.clear();
				info.setOrderAmount(pay.getMONEY());
				info.setOrderDescription(pay.getNAME());
				// Order number and order time both come from the current time, so each attempt
				// gets fresh values, and getPayState is later called with these same two.
				info.setOrderNumber(Util.getNowtime());
				info.setOrderTime(Util.getNowtime());
				info.setOrderTimeout(Util.getNextDayTime(info.getOrderTime(),"7"));
				
				// Only UnionPay sends "1"; every other channel, Alipay included, sends "0", so the
				// Alipay branch leaves the value unchanged.
				String payway="0";//1银联，其余方式均为0
				if(pay_select==1)//-------------------银联支付
				{
					payway="1";
				}
				else if(pay_select==2)//--------------------支付宝支付
				{
					payway="0";
				}
				
				// Nothing in this method starts the payment; payfor runs only when handleMessage
				// receives message 102.
				payHelper.postPaySucc(pay.getBID(), pay.getMONEY(), info.getOrderTime(), info.getOrderNumber(), payway);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Gives the chosen channel button the selected background and the other four the unselected
	 * one; a value outside 0 to 4 changes nothing.
	 */
	private void setBtnstate(int select)
	{
		if(select==0)
		{
			iv_pay_card.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_public_select_normal));
			iv_pay_uncoin.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_public_unselect_normal));
			iv_pay_ali.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_public_unselect_normal));
			iv_pay_ten.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_public_unselect_normal));
			iv_pay_wechat.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_public_unselect_normal));
		}else if(select==1)
		{
			iv_pay_card.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_public_unselect_normal));
			iv_pay_uncoin.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_public_select_normal));
			iv_pay_ali.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_public_unselect_normal));
			iv_pay_ten.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_public_unselect_normal));
			iv_pay_wechat.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_public_unselect_normal));
		}else if(select==2)
		{
			iv_pay_card.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_public_unselect_normal));
			iv_pay_uncoin.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_public_unselect_normal));
			iv_pay_ali.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_public_select_normal));
			iv_pay_ten.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_public_unselect_normal));
			iv_pay_wechat.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_public_unselect_normal));
		}else if(select==3)
		{
			iv_pay_card.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_public_unselect_normal));
			iv_pay_uncoin.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_public_unselect_normal));
			iv_pay_ali.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_public_unselect_normal));
			iv_pay_ten.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_public_select_normal));
			iv_pay_wechat.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_public_unselect_normal));
		}else if(select==4)
		{
			iv_pay_card.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_public_unselect_normal));
			iv_pay_uncoin.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_public_unselect_normal));
			iv_pay_ali.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_public_unselect_normal));
			iv_pay_ten.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_public_unselect_normal));
			iv_pay_wechat.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_public_select_normal));
		}
	}
	
	/**
	 * Runs payfor on a new thread, keeping the network post and the SDK call off the UI thread;
	 * the outcome returns only through mHandler.
	 */
	private void pay()
	{
		new Thread()
		{
			public void run()
			{
				payfor();
			}

		}.start();
	}

	/**
	 * Handles payfor's channel results (what 0 to 4) and PayHelper's replies (101, 102, 104) on
	 * the UI thread; returning false also runs the Handler's own handleMessage, which does nothing
	 * here.
	 */
	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 0://银行卡
			Toast.makeText(PayActivity.this, "暂未实现，敬请期待后续更新！", 0).show();
			break;
			
		case 1://银联
			// payfor leaves obj null when no "tn" piece was found; null, empty or "0" are all
			// shown as a connection failure with dialog code 3, which has no OK action.
			if(msg.obj==null||((String)msg.obj).length()==0||"0".equals(msg.obj))
			{
				showDialog(3,"网络连接失败,请重试!");
				break;
			}
			String tn=(String)msg.obj;
			// Launches the UnionPay plugin with the trade number and mMode; its outcome returns
			// later through onActivityResult under a request code other than 1.
			int ret = UPPayAssistEx.startPay(PayActivity.this, null, null, tn, mMode);
			// -1 and 2 are the values named by PLUGIN_NOT_INSTALLED and PLUGIN_NEED_UPGRADE;
			// either one offers to install the plugin through dialog code 1.
			if(ret==2 || ret==-1)
			{
				LogUtil.e(TAG," plugin not found or need upgrade!!!");
				showDialog(1,"完成购买需要安装银联支付控件，是否安装？");
			}
			LogUtil.d(TAG,""+ret);
			break;
			
		case 2://支付宝
			// Result parses the string returned by AliPay.pay; a non-empty result text is toasted,
			// and only a result code equal to "9000" asks PayHelper for the order's state.
			Result result = new Result((String) msg.obj);
			String re=result.getResult();
			if (!"".equals(re))
			{
				Toast.makeText(PayActivity.this, re, 0).show();
			}
			if ("9000".equals(result.getResultCode()))
			{
				payHelper.getPayState(info.getOrderNumber(), info.getOrderTime());
			}
			break;
			
		case 3://腾讯
			Toast.makeText(PayActivity.this, "暂未实现，敬请期待后续更新！", 0).show();
			break;
		
		case 4://微信
			Toast.makeText(PayActivity.this, "暂未实现，敬请期待后续更新！", 0).show();
			break;
			
		case 101://----------支付列表加载完成
			paylist=(List<PayHelper.Pay>) msg.obj;
			// Assumes at least one package: the first becomes the default and is displayed, and
			// get(0) on an empty list throws.
			pay=paylist.get(0);
			tv_much.setText(pay.getMONEY());
			tv_long.setText(pay.getNAME());
			break;
		
		case 102://------------进行加载
			pay();
			break;
		case 104:
			Toast.makeText(this, msg.obj.toString(), 0).show();
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Builds the channel request from info on the worker thread, then always sends exactly one
	 * message whose what equals pay_select. Because of this, handleMessage needs a case for each
	 * channel number. Card, Tencent and WeChat send no payload and only lead to a
	 * not-yet-available toast.
	 */
	public void payfor()
	{
		RequestData data=new RequestData();
		Message msg=mHandler.obtainMessage();
		if(pay_select==0)//银行卡
		{
			msg.what=0;
		}else
		if (pay_select==1)//银联
		{
			String tn=null;
			String response=Util.httpPost(data.getNewOrderInfo(info), "https://mgate.unionpay.com/gateway/merchant/trade");
			LogUtil.d(TAG, response);
			if(response.contains("tn"))
			{
				String[] a = new String(response).split("&");
				for (int i = 0; i < a.length; i++)
				{
					String ss=a[i];
					if(ss.contains("tn"))
					{
						// Takes the first "&"-separated piece containing "tn" and drops its first
						// three characters, the "tn=" prefix: for "a=1&tn=201&b=2", "a=1" is
						// skipped and tn becomes "201". If no piece matches, tn stays null.
						tn=ss.substring(3, ss.length());
						break;
					}
				}
			}
			msg.what=1;
			msg.obj=tn;
			
		}else if(pay_select==2)//支付宝
		{
			// The AliPay call runs here on the worker thread, and its returned string becomes the
			// payload that handleMessage parses with Result.
			AliPay alipay = new AliPay(this, mHandler);
			String result=alipay.pay(data.getNewOrderAly(info));
			msg.what=2;
			msg.obj=result;
		}else if (pay_select==3)//腾讯
		{
			msg.what=3;
			
		}else if (pay_select==4)//微信
		{
			msg.what=4;
		}
		mHandler.sendMessage(msg);
	}

	/****************************************************
	 * requestCode 请求码
	 * resultCode 结果码
	 * data 意图对象
	 ****************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(data!=null)
		{
			if(requestCode==1)//------套餐选择的返回 信息
			{
				// Request code 1 is the package picker; its "position" extra indexes paylist and
				// defaults to 0, the first package.
				int i=data.getIntExtra("position", 0);
				pay=paylist.get(i);
				tv_much.setText(pay.getMONEY());
				tv_long.setText(pay.getNAME());
			}else
			{
			
				// Any other request code is treated as the UnionPay plugin result; only "success"
				// asks for the order's state, and an unknown value shows the dialog with an empty
				// message.
				String msg="";
				/*************************************************
				 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
				 *************************************************/
				String str = data.getExtras().getString("pay_result");
				if(str.equalsIgnoreCase("success"))
				{
					msg = "支付成功！";
					payHelper.getPayState(info.getOrderNumber(), info.getOrderTime());
				}
				else if (str.equalsIgnoreCase("fail"))
				{
					msg = "支付失败！";
				}
				else if (str.equalsIgnoreCase("cancel"))
				{
					msg = "用户取消了支付";
				}
				showDialog(2,msg);
			}
		}
	}

	
	//====================显示对话框===========================
	private void showDialog(final int s,String content)
	{
		// Reuses the one cached dialog, overwriting its text and OK listener on each call; s
		// decides what OK does, and only 1 acts, installing the UnionPay plugin.
		mConfirmDialog.setTitle("提示");
		mConfirmDialog.setContent(content);
		mConfirmDialog.setConfirm_cancel("取消");
		mConfirmDialog.setConfirm_ok("确定");
		mConfirmDialog.setCancelables(false);
		mConfirmDialog.setCancelListener(null);
		mConfirmDialog.setOkListener(new ConfirmDialog.ConfirmOkListener() {

			@Override
			public void onConfirmOkClick() {
				switch (s) {
				case 1:
					UPPayAssistEx.installUPPayPlugin(PayActivity.this);
					break;
				default:
					break;
				}
			}
		});
		mConfirmDialog.show();
	}
	//=========================================================
	
}
