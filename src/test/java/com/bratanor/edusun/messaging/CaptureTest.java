/*
 * Scan tests that open the scanner from the add-friend screen and feed it a generated QR code
 * instead of camera input. scan draws the QR matrix for the given text into a bitmap. It then
 * starts CaptureActivity with the intent the add screen produced, plus that bitmap under
 * EXTRA_FRAME. The tests check which screen the decoded JSON leads to.
 */
package com.bratanor.edusun.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bratanor.edusun.R;
import com.bratanor.edusun.addclass.AddClassActivity;
import com.bratanor.edusun.interaction.addfriend.AddFriendActivity;
import com.bratanor.edusun.interaction.contacts.ContactsActivity;
import com.bratanor.edusun.interaction.contacts.DetailActivity;
import com.bratanor.edusun.setting.scan_qr_code.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Codes scanned from "add a friend": a user's code opens the user, a class's code the class. */
public class CaptureTest extends ImBase {

	/** The scan screen opened from "add a friend", its camera showing a QR code of that text. */
	private CaptureActivity scan(ContactsActivity contacts, String text) throws Exception {
		view(contacts, R.id.addFriendButton).performClick();
		AddFriendActivity add = next(contacts, AddFriendActivity.class);
		view(add, R.id.scan).performClick();
		Intent opened = shadowOf(add).getNextStartedActivity();
		// The add screen must have started the scanner; its intent is reused so the scanner gets
		// the same extras.
		assertEquals(CaptureActivity.class.getName(), opened.getComponent().getClassName());
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		Bitmap frame = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 240; x++) {
			for (int y = 0; y < 240; y++) {
				// Set cells are black and the rest white, giving a 240 by 240 frame at one pixel
				// per matrix cell.
				frame.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		return Robolectric.buildActivity(CaptureActivity.class, opened.putExtra(CaptureActivity.EXTRA_FRAME, frame))
				.setup().get();
	}

	@Test
	public void userCodeOpensTheUserAndClassCodeTheClass() throws Exception {
		ContactsActivity contacts = contacts(loginAs("13800000001", "123456"));
		// A codeType of "1" leads to the user's detail with keyID as the user id, and "2" leads to
		// the class screen with keyID as the class id.
		DetailActivity user = next(scan(contacts, "{\"codeType\":\"1\",\"keyID\":\"1002\"}"), DetailActivity.class);
		assertEquals("1002", user.getIntent().getStringExtra(DetailActivity.EXTRA_USER_ID));
		AddClassActivity cls = next(scan(contacts, "{\"codeType\":\"2\",\"keyID\":\"200\"}"), AddClassActivity.class);
		assertEquals("200", cls.getIntent().getStringExtra(AddClassActivity.EXTRA_CLASS_ID));
	}

	@Test
	public void aCodeOfSomethingElseIsRefused() throws Exception {
		// Text that is not such JSON brings a toast and starts no screen.
		CaptureActivity capture = scan(contacts(loginAs("13800000001", "123456")), "http://example.com/");
		waitForToast("无法识别的二维码");
		assertNull(shadowOf(capture).getNextStartedActivity());
	}
}
