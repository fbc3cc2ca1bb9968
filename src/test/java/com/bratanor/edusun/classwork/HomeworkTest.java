/*
 * Runs the homework flow end to end through the app's screens. As teacher, it fills in a new
 * homework with text, an SMS reminder, a gallery photo and a held voice recording, picks a class
 * and sends it, then checks the list and the stored message. As parent, it waits for the homework
 * row and for the voice file to download, then signs it and checks that only one recipient is
 * marked signed. The Mic shadow replaces the recorder so that a finished recording leaves a file
 * to upload.
 */
package com.bratanor.edusun.classwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;

import com.bratanor.edusun.R;
import com.bratanor.edusun.main.work.HomeWorkTActivity;
import com.bratanor.edusun.main.work.HomeworkPActivity;
import com.bratanor.edusun.main.work.NewHomeworkActivity;
import com.bratanor.edusun.publicmodule.SelectGalleryActivity;
import com.bratanor.util.VoiceProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/** Homework: a teacher sets it with a photo and a voice, the parent sees it and signs. */
@Config(shadows = HomeworkTest.Mic.class)
public class HomeworkTest extends ClassWorkTest {

	@SuppressWarnings("unchecked")
	@Test
	public void teacherSetsHomeworkAndTheParentSignsIt() throws Exception {
		HomeWorkTActivity list = open(as(TEACHER), "作业", HomeWorkTActivity.class);
		click(list, R.id.homework_btn_send);
		NewHomeworkActivity form = next(list, NewHomeworkActivity.class);
		type(form, R.id.new_work_edit_content, "背诵第三课");
		click(form, R.id.new_work_btn_sms); // 短信提醒
		tap(view(form, R.id.notice_camera_tool));
		clickText(form.findViewById(R.id.pic_view), "从相册选择");
		// The gallery screen is answered with a one-item path list, just as SelectGalleryActivity
		// would return it.
		ArrayList<String> paths = new ArrayList<>(List.of(picture("lesson3.png")));
		answer(form, SelectGalleryActivity.class, new Intent().putStringArrayListExtra("path", paths));
		tap(view(form, R.id.notice_voice_tool));
		List<View> record = new ArrayList<>();
		form.findViewById(R.id.pic_view).findViewsWithText((ArrayList<View>) record, "按住 说话", View.FIND_VIEWS_WITH_TEXT);
		// The record button is held for just over a second between the down and up touch events.
		record.get(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Thread.sleep(1100);
		record.get(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		click(form, R.id.new_work_btn_obj);
		pickClass(form);
		click(form, R.id.notice_send_btn);
		// waitFor polls until the form finishes, which happens once sending completes.
		waitFor("the homework sent", form::isFinishing);
		back(list, form);
		waitFor("the homework listed", () -> rows(list(list, R.id.pullToRefresh)).toString().contains("背诵第三课"));

		Map<String, Object> hw = stored("messages", "sdtp", "0").get(0);
		assertTrue(str(hw, "content").startsWith("背诵第三课"));
		assertEquals("语文", str(hw, "remark"));
		assertEquals("1", str(hw, "issm"));
		List<Map<String, Object>> files = (List<Map<String, Object>>) hw.get("files");
		// Attachments are stored in the order they were added: the photo first, then the voice.
		assertEquals("[png, amr]", List.of(str(files.get(0), "SUFFIX"), str(files.get(1), "SUFFIX")).toString());
		String voice = str(files.get(1), "SRC");
		// The local voice path is the last segment of SRC plus ".amr" under
		// VoiceProcess.FILE_PATH. Deleting it here means the later exists check proves the
		// parent's screen downloaded it.
		File local = new File(VoiceProcess.FILE_PATH, voice.substring(voice.lastIndexOf('/') + 1) + ".amr");
		local.delete();

		HomeworkPActivity seen = open(as(PARENT), "作业", HomeworkPActivity.class);
		waitFor("the homework shown", () -> rows(list(seen, R.id.pullToRefresh)).toString().contains("背诵第三课"));
		waitFor("the voice downloaded where it is played from", local::exists);
		View row = list(seen, R.id.pullToRefresh).getAdapter().getView(0, null, null);
		row.findViewById(R.id.homework_row_sure).performClick();
		waitForToast("签字成功");
		// A TreeMap orders the entries by student id, so the string comparison does not depend on
		// recipient order.
		Map<String, String> signs = new java.util.TreeMap<>();
		for (Map<String, Object> to : (List<Map<String, Object>>) hw.get("recipients")) {
			signs.put(str(to, "stuId"), str(to, "isSign"));
		}
		// Only student 3001, the one the parent signed for, is marked signed.
		assertEquals("{3001=1, 3002=0}", signs.toString());
	}

	/** The phone's microphone: a recording leaves its file behind. */
	@Implements(MediaRecorder.class)
	public static class Mic extends ShadowMediaRecorder {
		/**
		 * Holds the path that setOutputFile received, so stop() knows where to write.
		 */
		private String path;

		@Implementation
		protected void setOutputFile(String path) {
			this.path = path;
		}

		@Implementation
		protected void stop() {
			// Writes a short AMR header so the recording exists on disk for the upload. The
			// IOException is rethrown unchecked because stop() declares no checked exceptions.
			try (FileOutputStream out = new FileOutputStream(path)) {
				out.write("#!AMR\n".getBytes());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
