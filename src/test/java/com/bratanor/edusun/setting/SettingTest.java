/*
 * Drives the "me" tab and its settings screens as the seeded teacher, checking both what the
 * screens show and what the test server stored. Before each test, loggedIn marks external storage
 * as mounted and opens the tab. myTab keeps the main activity and the tab's root view in fields
 * that fromMe and meText read, so it must run again after every fresh login. Edits are checked
 * after a new login as well, which shows they came back from the server and not from a screen's
 * memory. Dialogs and popup sheets are reached through the latest dialog or by searching button
 * labels, since their controls are not on the activity.
 */
package com.bratanor.edusun.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.bratanor.data.FileCacheUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.login.FindPasswordActivity;
import com.bratanor.edusun.login.LoginActivity;
import com.bratanor.edusun.main.MainActivity;
import com.bratanor.edusun.messaging.ImBase;
import com.bratanor.standin.Store;
import com.bratanor.util.GetBonusHelper;
import com.bratanor.widget.UpdateDialog;
import com.bratanor.widget.pullrefresh.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** "Me" and the settings, as teacher 1001 (13800000001) of the seed data. */
public class SettingTest extends ImBase {
	private static final String LONA = "13800000001", PWD = "123456";

	@Before
	public void loggedIn() {
		// Set before logging in, so every screen created afterwards sees external storage as
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		myTab(PWD);
	}

	/**
	 * Reads user 1001's record from the store on every call, so assertions see the latest server
	 * state.
	 */
	private Map<String, Object> mine() {
		return server.store().user("1001");
	}

	/**
	 * The main screen from the latest login. It is replaced on each myTab call.
	 */
	private MainActivity main;
	private View me; // the "me" tab's screen, embedded in the main screen

	/** Logs in (the IM service syncing the user's own record) and shows the "me" tab. */
	private MainActivity myTab(String password) {
		return myTab(LONA, password);
	}

	private MainActivity myTab(String loginName, String password) {
		main = im(loginName, password);
		((RadioButton) view(main, R.id.main_tab_my)).setChecked(true);
		// The tab's page is filled in after the tab is checked, so the test waits for a child
		// before reading it.
		waitFor("me", () -> ((ViewGroup) view(main, R.id.main_page_my)).getChildCount() > 0);
		me = ((ViewGroup) view(main, R.id.main_page_my)).getChildAt(0);
		return main;
	}

	/**
	 * The me page is embedded in the main screen, so the screen it starts is looked up from main.
	 */
	private <T extends Activity> T fromMe(int id, Class<T> next) {
		tap(me.findViewById(id));
		return next(main, next);
	}

	private String meText(int id) {
		return ((TextView) me.findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T open(Activity from, int id, Class<T> next) {
		tap(from.findViewById(id));
		return next(from, next);
	}

	private static void type(Activity a, int id, String text) {
		((TextView) view(a, id)).setText(text);
	}

	private static void click(Activity a, int id) {
		view(a, id).performClick();
	}

	/**
	 * Presses the confirm button of the latest dialog, or clicks the content view of a dialog that
	 * has none, such as an action sheet. The wait comes first because the dialog may only appear
	 * after a reply arrives.
	 */
	private static void clickOk() {
		waitFor("dialog", () -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		View ok = d.findViewById(R.id.confirm_ok);
		(ok != null ? ok : d.findViewById(R.id.action_sheet_content)).performClick();
	}

	/**
	 * Works like a label search but matches Buttons only, so a plain TextView with the same text
	 * is skipped.
	 */
	private static Button button(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = button(((ViewGroup) v).getChildAt(i), text);
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	private SettingActivity settings() {
		return fromMe(R.id.my_layout_set, SettingActivity.class);
	}

	@Test
	public void headPhotoIsUploadedAndMeShowsNameAndPhoto() throws Exception {
		UserInfosActivity info = fromMe(R.id.my_layout_info, UserInfosActivity.class);
		click(info, R.id.iv_user_head);
		waitFor("sheet", () -> button(info.getWindow().getDecorView(), "拍照") != null);
		// Choosing the camera starts a camera intent. Its result then makes the screen start a
		// crop, whose result carries the photo.
		button(info.getWindow().getDecorView(), "拍照").performClick();
		Intent camera = shadowOf(info).getNextStartedActivity();
		// The camera result carries nothing. What matters is the crop request it triggers next.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = shadowOf(info).getNextStartedActivity();
		Bitmap photo = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		// A 120×120 bitmap in the "data" extra is what the screen receives as the cropped photo.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitForToast("修改头像成功!");
		String head = Store.str(mine(), "headUrl");
		// The stored headUrl must name a file the server holds with at least one byte.
		assertTrue(server.store().file(head).length > 0);

		// A new login makes the me page read the user again from the server.
		myTab(PWD);
		assertEquals("李老师", meText(R.id.my_tv_name));
		ImageView photoView = me.findViewById(R.id.my_iv_photo);
		// The drawable must not be the default head icon, which means the stored photo replaced
		// the placeholder.
		waitFor("head photo", () -> photoView.getDrawable() != null
				&& shadowOf(photoView.getDrawable()).getCreatedFromResId() != R.drawable.icon_head_small);
	}

	@Test
	public void nameSexAndSignatureStayAfterNewLogin() {
		UserInfosActivity info = fromMe(R.id.my_layout_info, UserInfosActivity.class);
		ChangNameActivity name = open(info, R.id.user_name, ChangNameActivity.class);
		type(name, R.id.edt_user_info_name, "李明");
		click(name, R.id.sing_btn_send);
		waitFor("name", name::isFinishing);
		SelectSexActivity sex = open(info, R.id.user_sex, SelectSexActivity.class);
		tap(view(sex, R.id.user_sex_boy));
		waitFor("sex", sex::isFinishing);
		SingActivity sign = open(info, R.id.user_sing, SingActivity.class);
		type(sign, R.id.sing_edit_content, "好好学习");
		click(sign, R.id.sing_btn_send);
		waitForToast("修改签名成功！");

		// The three stored fields are joined so that one assertion reports them all. Gender is
		// stored as 0 after the boy option was picked.
		assertEquals("李明|0|好好学习", mine().get("realName") + "|" + mine().get("gender") + "|" + mine().get("signature"));
		myTab(PWD);
		assertEquals("李明 好好学习", meText(R.id.my_tv_name) + " " + meText(R.id.my_tv_sing));
		info = fromMe(R.id.my_layout_info, UserInfosActivity.class);
		assertEquals("男", ((TextView) view(info, R.id.user_info_sex)).getText().toString());
	}

	@Test
	public void phoneAndEmailAreBoundWithACode() {
		UserInfosActivity info = fromMe(R.id.my_layout_info, UserInfosActivity.class);
		BoundTelNumActivity bound = open(info, R.id.user_tel, BoundTelNumActivity.class);
		SetBoundTelActivity tel = open(bound, R.id.reSet, SetBoundTelActivity.class);
		type(tel, R.id.mobileTel, "13900000009");
		click(tel, R.id.authcode_btn);
		waitForToast("发送验证码成功！");
		// The code is read from the store for this number, so the exact issued code is typed.
		type(tel, R.id.authcode, server.store().issuedCode("13900000009"));
		click(tel, R.id.send);
		waitForToast("绑定手机成功！");

		SetBoundEmailActivity mail = open(info, R.id.user_email, SetBoundEmailActivity.class);
		type(mail, R.id.mobileEmail, "li@example.com");
		click(mail, R.id.authcode_btn);
		waitForToast("发送验证码成功！");
		// The "x" prefix makes a code that cannot match, so the wrong-code refusal is checked
		// before the right code binds the email.
		type(mail, R.id.authcode, "x" + server.store().issuedCode("li@example.com"));
		click(mail, R.id.send);
		waitForToast("验证码错误!");
		type(mail, R.id.authcode, server.store().issuedCode("li@example.com"));
		click(mail, R.id.send);
		waitForToast("绑定邮箱成功！");
		assertEquals("13900000009 li@example.com", mine().get("tel") + " " + mine().get("email"));
	}

	@Test
	public void passwordIsChangedWithACodeAndTheNewOneLogsIn() {
		FindPasswordActivity pwd = open(settings(), R.id.set_changepassword, FindPasswordActivity.class);
		click(pwd, R.id.find_pwd_btn_code);
		// Waits until a code has been issued for the login name before typing it.
		waitFor("code", () -> server.store().issuedCode(LONA) != null);
		type(pwd, R.id.find_pwd_code, server.store().issuedCode(LONA));
		type(pwd, R.id.find_pwd_password, "654321");
		type(pwd, R.id.find_pwd_repassword, "654321");
		click(pwd, R.id.find_pwd_btn_submit);
		waitForToast("密码修改成功");
		// Logging in with the new password and staying open shows that the server accepted the
		// change.
		assertFalse(myTab("654321").isFinishing());
	}

	@Test
	public void bonusPointsAndTheirHistory() {
		// The bonus is granted through GetBonusHelper before the tab is reopened, so the bonus
		// screen loads the new total of 5.
		new GetBonusHelper().getBonus("1201", "1001");
		waitFor("bonus", () -> server.store().table("bonus").size() == 1);
		myTab("123456");
		MyBonusActivity bonus = fromMe(R.id.my_bonus, MyBonusActivity.class);
		waitFor("points", () -> "5".equals(((TextView) view(bonus, R.id.my_bonusTv)).getText().toString()));
		assertEquals("Lv1", ((TextView) view(bonus, R.id.levelTv)).getText().toString());
		waitFor("history", () -> rows(bonus).getCount() == 1);
		// A fresh row is built for the first entry. With a null parent, no list layout is needed.
		View row = rows(bonus).getView(0, null, null);
		assertEquals("发布作业 +5", ((TextView) row.findViewById(R.id.modeId)).getText() + " "
				+ ((TextView) row.findViewById(R.id.tv_bouns)).getText());
	}

	/** The rows of a pull-to-refresh list (its ListView also holds a "load more" footer). */
	private static ListAdapter rows(Activity a) {
		return items(((PullToRefreshListView) view(a, R.id.refreshListView)).getRefreshableView());
	}

	@Test
	public void collectionIsListedAndOneDeleted() {
		// The row is put into the store before myTab runs, so the list loads it from the server.
		server.store().insert("collections", Store.row("userId", "1001", "SOURCE", "0", "USERNAME", "王爸爸",
				"HEADURL", "", "CONTENT", "春游照片真好看", "CTTYPE", "0", "TIME", "2026-03-01 10:00:00"));
		myTab("123456");
		MycollectionActivity col = fromMe(R.id.my_collection, MycollectionActivity.class);
		waitFor("list", () -> rows(col).getCount() == 1);
		ListView list = ((PullToRefreshListView) view(col, R.id.refreshListView)).getRefreshableView();
		// The list holds a footer, so more than one laid-out child means the collection row is
		// drawn, and it is child 0.
		waitFor("row shown", () -> list.getChildCount() > 1);
		View row = list.getChildAt(0);
		assertEquals("春游照片真好看", ((TextView) row.findViewById(R.id.collection_content_text)).getText().toString());
		// A long click asks for confirmation, which clickOk accepts.
		row.performLongClick();
		clickOk();
		waitForToast("删除成功");
		// The row must be gone from both the server table and the adapter.
		assertTrue(server.store().table("collections").isEmpty() && rows(col).getCount() == 0);
	}

	@Test
	public void feedbackIsSent() {
		FeedbackActivity fb = open(settings(), R.id.set_feedback, FeedbackActivity.class);
		type(fb, R.id.feedback, "希望增加夜间模式");
		click(fb, R.id.submit);
		waitForToast("反馈成功");
		assertEquals("希望增加夜间模式", server.store().table("feedback").get(0).get("content"));
	}

	@Test
	public void versionCheckOffersOnlyANewerReleaseAndDownloadsIt() throws Exception {
		SettingActivity set = settings();
		click(set, R.id.set_version);
		waitForToast("已经是最新版本了！"); // the newest release stored is the app's own
		// Three arbitrary bytes. The byte-for-byte comparison at the end shows that the download
		// wrote exactly the served file.
		byte[] apk = { 1, 2, 3 };
		server.store().putFile("/files/app/edusun-1.1.apk", apk);
		// Once this row points at the stored file, the same check opens UpdateDialog instead of
		// the toast, and the dialog shows the row's CONTENT.
		server.store().insert("release", Store.row("VERSION", "1.1", "VERSIONCODE", "2", "LEVEL", "1",
				"CONTENT", "新增夜间模式", "file", "/files/app/edusun-1.1.apk"));
		UpdateDialog up = open(set, R.id.set_version, UpdateDialog.class);
		assertEquals("新增夜间模式", ((TextView) view(up, R.id.confirm_content)).getText().toString());
		click(up, R.id.confirm_ok);
		// The install intent starts only after the download, so this wait also covers the
		// download.
		waitFor("the install", () -> shadowOf(up).peekNextStartedActivity() != null);
		Intent install = shadowOf(up).getNextStartedActivity();
		// The install intent's data path must name the downloaded file.
		assertTrue(java.util.Arrays.equals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath())));
	}

	@Test
	public void cacheIsCleared() throws Exception {
		SettingActivity set = settings();
		// Creates the folder that getCachePath(1) names, since it may not exist yet, and puts a
		// 2048-byte file inside.
		File dir = FileCacheUtil.getInstance(set).getCachePath(1);
		dir.mkdirs();
		File cached = new File(dir, "photo.jpg");
		Files.write(cached.toPath(), new byte[2048]);
		click(set, R.id.set_cleardata);
		clickOk();
		waitForToast("清除成功");
		assertFalse(cached.exists());
	}

	@Test
	public void plansAreListedAndAnUnpaidOrderShowsNotPaid() {
		myTab("13800000002", PWD); // the pay entry shows to a parent only
		PayActivity pay = fromMe(R.id.my_layout_pay, PayActivity.class);
		// The first plan's duration text appearing shows that the plans have loaded.
		waitFor("plans", () -> "1个月".equals(((TextView) view(pay, R.id.pay_tv_long)).getText().toString()));
		TaoCanActivity plans = open(pay, R.id.pay_layout_money, TaoCanActivity.class);
		assertEquals(3, ((ListView) view(plans, R.id.taocan_list)).getAdapter().getCount());
		// The plans screen is left open while the pay screen is clicked again, so the order is
		// made from the default plan.
		click(pay, R.id.pay_btn_ali);
		AliPay.setTestPaid(true); // the SDK says paid, but no payment reached the server
		try {
			click(pay, R.id.pay_btn_paysure);
			waitForToast("订单未支付");
		} finally {
			// Reset in finally because the flag is static: a failed wait would otherwise leave
			// later tests answering paid.
			AliPay.setTestPaid(false);
		}
		Map<String, Object> order = server.store().table("payOrders").get(0);
		// The order is stored even though unpaid: BID 1, MONEY 10, paid 0.
		assertEquals("1|10|0", order.get("BID") + "|" + order.get("MONEY") + "|" + order.get("paid"));
	}

	@Test
	public void logoutReturnsToLogin() {
		click(settings(), R.id.set_exit);
		clickOk();
		// Logging out must start the login screen from main and finish main.
		next(main, LoginActivity.class);
		assertTrue(main.isFinishing());
	}

	@Test
	public void formsRefuseEmptyFields() {
		// These arrays run in parallel: index i pairs a form, its field, its send button and the
		// toast it must show, so all four must keep the same length and order. The first two forms
		// share one refusal text.
		Class<?>[] forms = { ChangNameActivity.class, ChangLoginNameActivity.class, SingActivity.class,
				SetBoundTelActivity.class, SetBoundEmailActivity.class };
		int[] fields = { R.id.edt_user_info_name, R.id.edt_user_info_loginname, R.id.sing_edit_content,
				R.id.mobileTel, R.id.mobileEmail };
		int[] sends = { R.id.sing_btn_send, R.id.sing_btn_send, R.id.sing_btn_send, R.id.send, R.id.send };
		String[] refusals = { "登录名不能为空哦！", "登录名不能为空哦！", "签名不能为空哦！", "请输入手机号", "请输入邮箱号" };
		for (int i = 0; i < forms.length; i++) {
			// Each form is built on its own with setup(), and only the latest toast is checked.
			Activity a = (Activity) Robolectric.buildActivity((Class<? extends Activity>) forms[i]).setup().get();
			type(a, fields[i], "");
			click(a, sends[i]);
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
		}
		// The empty feedback form shows no toast check: it must simply stay open.
		FeedbackActivity fb = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		click(fb, R.id.submit);
		assertFalse(fb.isFinishing());
		// The seeded name, the empty signature and the empty feedback table show that none of the
		// refused forms reached the server.
		assertEquals("李老师|", mine().get("realName") + "|" + mine().get("signature"));
		assertTrue(server.store().table("feedback").isEmpty());
	}
}
