/*
 * Start-up flows driven screen by screen with Robolectric: launching through the package's
 * launcher intent, logging in, choosing among roles, registering with a code the server store
 * issued, and resetting a password. launch builds a fresh WelcomeLoginActivity on each call.
 * Calling it again therefore stands for a later start, whose path depends on what earlier steps
 * saved. loginScreen fills the login form and clicks, leaving the caller to wait for the toast or
 * the next screen. The logged-in state is read back from StaticData.
 */
package com.bratanor.edusun.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bratanor.data.StaticData;
import com.bratanor.edusun.AppTest;
import com.bratanor.edusun.R;
import com.bratanor.edusun.main.MainActivity;
import com.bratanor.edusun.register.RegisterCodeActivity;
import com.bratanor.edusun.register.RegisterRoleActivity;
import com.bratanor.edusun.register.RegisterSucActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start: launcher, login, register and password jobs, through the stand-in. */
public class StartTest extends AppTest {

	private static WelcomeLoginActivity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.bratanor.edusun");
		// The launcher intent must resolve to the welcome screen, or every start below would begin
		// somewhere else.
		assertEquals(WelcomeLoginActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(WelcomeLoginActivity.class, launcher).setup().get();
	}

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) view(a, id)).setText(text);
	}

	private static LoginActivity loginScreen(String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_accounts, name);
		type(login, R.id.login_password, password);
		// Focus sits on the password field, as after typing it, before the click.
		shadowOf(login).setCurrentFocus(view(login, R.id.login_password));
		view(login, R.id.login_btn).performClick();
		return login;
	}

	@Test
	public void firstStartShowsGuideThenNextStartLogsInByItself() {
		// The first start shows the guide pager and the second goes to the login screen, so the
		// guide is shown only once.
		next(launch(), Viewpager.class);
		assertTrue(next(launch(), LoginActivity.class) != null);

		MainActivity main = loginAs("13800000001", "123456");
		assertEquals("1001", StaticData.getInstance().getUserID());
		main.finish();
		// the next start logs in by itself with the saved account
		next(next(launch(), TbCacheActivity.class), MainActivity.class);
		assertEquals("1001", StaticData.getInstance().getUserID());
	}

	@Test
	public void wrongPasswordUnknownNameAndEmptyFieldAreRefused() {
		loginScreen("13800000001", "bad-password");
		waitForToast("密码不正确 !");
		loginScreen("13899999999", "123456");
		waitForToast("用户名不存在!");
		// Cleared so that the toast read below can only come from the empty-field click.
		ShadowToast.reset();
		LoginActivity empty = loginScreen("", "");
		// Runs the posted main-thread work so the toast exists before it is read; no screen may
		// have started.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(empty).getNextStartedActivity());
	}

	@Test
	public void userWithTwoRolesPicksOne() {
		// This account holds two roles, so a role chooser comes before the main screens; the
		// second choice sets the user id and role type checked below.
		SelectRoleActivity select = next(loginScreen("13800000003", "123456"), SelectRoleActivity.class);
		view(select, R.id.login_head2).performClick();
		next(select, TbCacheActivity.class);
		assertEquals("1004", StaticData.getInstance().getUserID());
		assertEquals("3", StaticData.getInstance().getRoleType());
	}

	@Test
	public void registerWithIssuedCodeThenLogIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		view(login, R.id.register_btn).performClick();
		RegisterRoleActivity role = next(login, RegisterRoleActivity.class);
		view(role, R.id.parents_btn).performClick();
		RegisterCodeActivity register = next(role, RegisterCodeActivity.class);
		type(register, R.id.mobileEmail, "13912345678");
		view(register, R.id.authcode_btn).performClick();
		// The code is requested asynchronously, so the store is polled until it has issued one for
		// this number.
		waitFor("the code", () -> server.store().issuedCode("13912345678") != null);
		type(register, R.id.authcode, server.store().issuedCode("13912345678"));
		type(register, R.id.registerName, "王芳");
		type(register, R.id.registerPwd, "secret1");
		type(register, R.id.registerRepwd, "secret1");
		// The button stays disabled until the agreement box is ticked.
		assertFalse(view(register, R.id.register_btn).isEnabled()); // not before the agreement is ticked
		view(register, R.id.cb).performClick();
		view(register, R.id.register_btn).performClick();
		next(register, RegisterSucActivity.class);

		// The new account logs in and carries the name given at registration.
		loginAs("13912345678", "secret1");
		assertEquals("王芳", StaticData.getInstance().getUserName());
	}

	@Test
	public void registerWithA17xNumber() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(view(login, R.id.register_btn));
		RegisterRoleActivity role = next(login, RegisterRoleActivity.class);
		tap(view(role, R.id.parents_btn));
		RegisterCodeActivity register = next(role, RegisterCodeActivity.class);
		// Same flow with a number starting with 17, which must get through to the success screen.
		type(register, R.id.mobileEmail, "17712345678");
		tap(view(register, R.id.authcode_btn));
		waitFor("the code", () -> server.store().issuedCode("17712345678") != null);
		type(register, R.id.authcode, server.store().issuedCode("17712345678"));
		type(register, R.id.registerName, "李明");
		type(register, R.id.registerPwd, "secret1");
		type(register, R.id.registerRepwd, "secret1");
		tap(view(register, R.id.cb));
		tap(view(register, R.id.register_btn));
		next(register, RegisterSucActivity.class);
	}

	@Test
	public void newPasswordByCodeThenLogInWithIt() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		view(login, R.id.forget_password_btn).performClick();
		FindPasswordActivity find = next(login, FindPasswordActivity.class);
		type(find, R.id.find_pwd_account, "13800000002");
		view(find, R.id.find_pwd_btn_code).performClick();
		waitFor("the code", () -> server.store().issuedCode("13800000002") != null);
		type(find, R.id.find_pwd_code, server.store().issuedCode("13800000002"));
		type(find, R.id.find_pwd_password, "newpass9");
		type(find, R.id.find_pwd_repassword, "newpass9");
		view(find, R.id.find_pwd_btn_submit).performClick();
		waitForToast("密码修改成功");

		// After the change the old password is refused and the new one is accepted.
		loginScreen("13800000002", "123456");
		waitForToast("密码不正确 !");
		loginAs("13800000002", "newpass9");
		assertEquals("1002", StaticData.getInstance().getUserID());
	}
}
