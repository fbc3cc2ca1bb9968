/*
 * End-to-end friend zone scenarios run against the server store: one user publishes through
 * PublishZoneActivity or has a post seeded, then another login reads the zone to see what reached
 * them. Photos are real PNG files written to the cache and handed back as the gallery's result.
 * Visibility is set through ZonePermisionActivity, whose result is passed to the publisher by
 * hand. Every asynchronous step is awaited with waitFor before both the screen and the store's
 * tables are checked. publisher opens the publish screen from the zone's first entry.
 */
package com.bratanor.edusun.friendzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.bratanor.edusun.R;
import com.bratanor.edusun.friendlist.activity.PublishZoneActivity;
import com.bratanor.edusun.friendlist.activity.ZonePermisionActivity;
import com.bratanor.edusun.friendlist.newfriendlist.view.MomentActivity;
import com.bratanor.standin.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The friend zone: publishing (text, photo, who may see it), likes, comments, replies, collecting, deleting. */
public class ZoneTest extends ZoneBase {

	@Test
	public void aPostWithTextAndPhotoReachesAClassmate() throws Exception {
		login("13800000001");
		PublishZoneActivity pub = publisher();
		((EditText) view(pub, R.id.edit_text)).setText("春游合影");
		GridView grid = view(pub, R.id.trend_publish_grid);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.notice_media_imageview).performClick();
		// The sheet is added to the window asynchronously, so its option is polled for before it
		// is clicked.
		waitFor("the photo sheet", () -> pub.getWindow().getDecorView().findViewById(102) != null);
		pub.getWindow().getDecorView().findViewById(102).performClick(); // 从相册选择
		File photo = new File(pub.getCacheDir(), "spring.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Picking from the album starts an activity for a result; the test answers it itself with
		// the file's path under the "path" extra.
		Intent gallery = shadowOf(pub).getNextStartedActivityForResult().intent;
		shadowOf(pub).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("path", new ArrayList<>(List.of(photo.getPath()))));
		// The grid's first item gains a "path" key only once the picked photo has been taken in.
		waitFor("the photo", () -> ((Map<?, ?>) grid.getAdapter().getItem(0)).containsKey("path"));
		view(pub, R.id.publish).performClick();
		waitFor("the post", pub::isFinishing);
		Map<String, Object> post = server.store().table("moments").get(0);
		String path = ((List<?>) post.get("files")).get(0).toString();
		// The bytes the server kept must equal the file written above, so the upload reached the
		// store intact.
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(photo.toPath()), server.store().file(path)));

		login("13800000002");
		// The second account sees the first post in its zone, with its name, text and one picture.
		View row = row(zone(), 0);
		assertEquals("李老师", text(row, R.id.item_name));
		assertEquals("春游合影", text(row, R.id.item_content));
		assertEquals(1, ((GridView) row.findViewById(R.id.item_pics_gridview)).getAdapter().getCount());
	}

	@Test
	public void likeCommentReplyThenDeleteCommentAndPost() {
		post("周末愉快", "1", "");
		login("13800000002");
		MomentActivity zone = zone();
		row(zone, 0).findViewById(R.id.item_give_good).performClick();
		// Rows are rebuilt on each poll, so the liker's name shows up once the like comes back.
		waitFor("the like", () -> text(row(zone, 0), R.id.item_good_person).contains("王爸爸"));
		row(zone, 0).findViewById(R.id.item_give_saying).performClick();
		send("真好");
		waitFor("the comment", () -> sayings(zone).getCount() == 1);

		login("13800000001");
		MomentActivity mine = zone();
		// Clicking another user's comment opens a reply box, while clicking one's own asks to
		// delete it, as the steps below show.
		sayings(mine).getView(0, null, null).performClick(); // 王爸爸's comment: reply to it
		send("谢谢");
		waitFor("the reply", () -> sayings(mine).getCount() == 2);
		assertEquals("李老师回复王爸爸:谢谢", text(sayings(mine).getView(1, null, null), R.id.moment_saying_content));
		sayings(mine).getView(1, null, null).performClick(); // my own reply: delete it
		confirm();
		waitFor("the reply gone", () -> sayings(mine).getCount() == 1);
		// Only the first comment is left in the store once the reply is deleted.
		assertEquals(1, server.store().table("momentAnswers").size());
		row(mine, 0).findViewById(R.id.item_delect_moment).performClick();
		confirm();
		waitFor("the post gone", () -> posts(mine).getCount() == 0);
		assertTrue(server.store().table("moments").isEmpty());
	}

	@Test
	public void collectAPost() {
		post("一起读书吧", "1", "200");
		login("13800000002");
		MomentActivity zone = zone(1); // the class's zone
		// A long press on the text shows a popup window, whose collect option is reached through
		// the application's shadow.
		row(zone, 0).findViewById(R.id.item_content).performLongClick();
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.takein).performClick();
		waitForToast("收藏成功");
		// The collection is found by the collecting user's id and keeps the post's content.
		assertEquals("一起读书吧", server.store().find("collections", "userId", "1002").get("CONTENT"));
	}

	@Test
	public void aPostForOneClassIsSeenOnlyThere() {
		Store st = server.store();
		st.table("classes").add(Store.row("id", "201", "name", "三年级(2)班", "schId", "100"));
		st.table("classTeachers").add(Store.row("clsId", "201", "userId", "1001"));
		// A second teacher is put into the new class only, so the post can be checked from inside
		// and outside it.
		String zhao = Store.str(st.addUser("13800000009", "123456", "赵老师", Store.TEACHER), "id");
		st.table("classTeachers").add(Store.row("clsId", "201", "userId", zhao));
		login("13800000001");
		PublishZoneActivity pub = publisher();
		view(pub, R.id.choose_permision).performClick();
		ZonePermisionActivity perm = next(pub, ZonePermisionActivity.class);
		view(perm, R.id.permision_part).performClick();
		ListView classes = view(perm, R.id.cls_listview);
		// The order of the class list isn't fixed here, so the new class is taken from row 0 if it
		// is there, otherwise from row 1.
		int at = "三年级(2)班".equals(classes.getAdapter().getItem(0)) ? 0 : 1;
		classes.performItemClick(classes.getAdapter().getView(at, null, classes), at, at);
		view(perm, R.id.publish).performClick();
		// Robolectric does not carry one activity's result to another, so the permission screen's
		// result intent is delivered to the publisher directly.
		shadowOf(pub).receiveResult(shadowOf(pub).getNextStartedActivityForResult().intent, 101,
				shadowOf(perm).getResultIntent());
		((EditText) view(pub, R.id.edit_text)).setText("二班明天考试");
		view(pub, R.id.publish).performClick();
		waitFor("the post", pub::isFinishing);

		login("13800000002");
		// A user outside the chosen class gets an empty zone, while the new class's other teacher
		// sees the post.
		assertEquals(0, posts(zone()).getCount());
		login("13800000009");
		assertEquals("二班明天考试", text(row(zone(), 0), R.id.item_content));
	}

	@Test
	public void anEmptyPostIsRefused() {
		login("13800000001");
		PublishZoneActivity pub = publisher();
		((EditText) view(pub, R.id.edit_text)).setText("   ");
		view(pub, R.id.publish).performClick();
		waitForToast("说点儿什么吧~~");
		assertTrue(server.store().table("moments").isEmpty());
	}

	private PublishZoneActivity publisher() {
		MomentActivity zone = zone();
		view(zone, R.id.to).performClick();
		return next(zone, PublishZoneActivity.class);
	}
}
