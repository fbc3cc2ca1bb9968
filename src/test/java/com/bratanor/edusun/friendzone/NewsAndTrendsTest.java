package com.bratanor.edusun.friendzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bratanor.edusun.R;
import com.bratanor.edusun.friendlist.CommTrendsInfoActivity;
import com.bratanor.edusun.friendlist.ZonePullDownView;
import com.bratanor.edusun.friendlist.activity.MyNewsActivity;
import com.bratanor.edusun.friendlist.activity.SchoolNewsActivity;
import com.bratanor.edusun.friendlist.activity.SchoolNewsDetailActivity;
import com.bratanor.edusun.friendlist.newfriendlist.view.MomentActivity;
import com.bratanor.edusun.main.MainActivity;
import com.bratanor.widget.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** My news, the school news and a class's trends. */
public class NewsAndTrendsTest extends ZoneBase {

	@Test
	public void myNewsShowsACommentOnMyPostAndClears() {
		// Creates the post to comment on before either user logs in.
		post("周末愉快", "1", "");
		login("13800000002");
		MomentActivity zone = zone();
		// The comment is sent as the parent on the first post in the zone.
		row(zone, 0).findViewById(R.id.item_give_saying).performClick();
		send("真好");
		waitFor("the comment", () -> sayings(zone).getCount() == 1);

		login("13800000001");
		// zone(2) opens the logged-in teacher's own posts, where the post commented on is first.
		MomentActivity mine = zone(2);
		assertEquals("周末愉快", text(row(mine, 0), R.id.item_content));
		view(mine, R.id.to).performClick(); // 消息列表
		MyNewsActivity news = next(mine, MyNewsActivity.class);
		ListView list = ((PullToRefreshListView) view(news, R.id.pullToRefresh)).getRefreshableView();
		// The news list gets one row for the comment, naming the commenter and the comment text.
		waitFor("my news", () -> items(list).getCount() == 1);
		View row = items(list).getView(0, null, list);
		assertEquals("王爸爸", text(row, R.id.userName));
		assertEquals("真好", text(row, R.id.newsContent));
		// Clearing needs the confirm dialog; afterwards both the list and the myNews table must be
		// empty.
		view(news, R.id.deleteAll).performClick();
		confirm();
		waitFor("no news", () -> items(list).getCount() == 0);
		assertTrue(server.store().table("myNews").isEmpty());
	}

	@Test
	public void schoolNewsListAndOneArticle() throws Exception {
		login("13800000002");
		assertEquals("阳光小学家长手册：作息时间", text(news(entry(3, SchoolNewsActivity.class)), R.id.news_big_title));
		SchoolNewsActivity news = entry(4, SchoolNewsActivity.class);
		assertEquals("新学期义务教育课程方案实施", text(news(news), R.id.news_big_title));
		ListView list = ((PullToRefreshListView) view(news, R.id.pullToRefresh)).getRefreshableView();
		// Child number getHeaderViewsCount is the first row below the list headers; its small
		// layout opens the group's second article.
		tap(list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.news_small_layout)); // the group's second article
		SchoolNewsDetailActivity detail = next(news, SchoolNewsDetailActivity.class);
		// The detail's WebView must load the article's page, and that page must hold the expected
		// article.
		assertEquals("http://127.0.0.1:8080/eduWeb/news/6102.html",
				shadowOf((android.webkit.WebView) view(detail, R.id.webView)).getLastLoadedUrl());
		assertTrue(page(view(detail, R.id.webView)).contains("<h1>春季传染病预防提示</h1><p>春季是传染病高发季节"));
	}

	/** The first article of a news list, once the list has its one row. */
	private View news(SchoolNewsActivity news) {
		ListView list = ((PullToRefreshListView) view(news, R.id.pullToRefresh)).getRefreshableView();
		// Waits for exactly one row before building it, so the returned view comes from a loaded
		// adapter.
		waitFor("the news", () -> items(list).getCount() == 1);
		return items(list).getView(0, null, list);
	}

	@Test
	public void classTrendsReadCommentAndLike() {
		MainActivity main = login("13800000002");
		((RadioGroup) view(main, R.id.main_tab_group)).check(R.id.main_tab_zone);
		// The zone tab's page holds the trends screen's window as its first child, and the trends
		// list is found inside it.
		View tab = ((ViewGroup) view(main, R.id.main_page_zone)).getChildAt(0); // the trends screen's window
		ListView list = ((ZonePullDownView) tab.findViewById(R.id.trends_main_listView)).getListView();
		waitFor("the trends", () -> items(list).getCount() == 1);
		// ListView positions count the header views, while adapter index 0 is the first trend, so
		// the click position is shifted by the header count.
		int at = list.getHeaderViewsCount();
		View row = items(list).getView(0, null, list);
		assertTrue(text(row, R.id.TextViewSummary).startsWith("明天上午九点全班去植物园春游"));
		list.performItemClick(row, at, list.getAdapter().getItemId(at));
		CommTrendsInfoActivity info = next(main, CommTrendsInfoActivity.class);
		// The progress bar hides once the comments have loaded, which is when the comment button
		// can be used.
		waitFor("the comments", () -> view(info, R.id.comm_pgbar).getVisibility() == View.GONE);
		view(info, R.id.commOptLayout).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.comm_sendmsg)).setText("收到，谢谢老师");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_send).performClick();
		// The reply and like counts update on screen to "1", which shows that each action came
		// back from the server.
		waitFor("the comment", () -> "1".equals(((TextView) view(info, R.id.reply_num)).getText().toString()));
		view(info, R.id.commZanOptLayout).performClick();
		waitFor("the like", () -> "1".equals(((TextView) view(info, R.id.zan_num)).getText().toString()));
		assertEquals("收到，谢谢老师", server.store().table("trendComments").get(0).get("cnt"));
		assertEquals("1002", server.store().table("trendLikes").get(0).get("uid"));
	}
}
