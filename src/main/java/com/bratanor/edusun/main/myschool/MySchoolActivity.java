/*
 * Shows a school screen with an auto-rotating picture carousel and indicator dots above a grid of
 * classes; tapping a class opens TrendsAtMeActivity for it. Both lists are first filled from the
 * local database, and the pictures fall back to three blank placeholders. They are then refreshed
 * by two HTTP requests whose listeners post messages to a Handler. The Handler writes fresh data
 * back to the database and rebuilds the views. A scheduled executor, started in onStart and shut
 * down in onStop, advances the carousel every five seconds unless a touch has cleared isContinue.
 */
package com.bratanor.edusun.main.myschool;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.db.DbUtil;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.edusun.base.EduSunApp;
import com.bratanor.edusun.friendlist.TrendsAtMeActivity;
import com.bratanor.edusun.model.SchoolClassInfo;
import com.bratanor.edusun.model.ScrollPic;
import com.bratanor.httpclient.RequestListener;
import com.bratanor.httpclient.ResponseBean;
import com.bratanor.util.ImageLoader;
import com.bratanor.widget.MeasureGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MySchoolActivity extends BaseActivity {
    private Button btn_return;
    private ViewPager mViewPagerImg;
    private TextView text;
    /**
     * Index of the shown carousel page; ScrollTask writes it on the executor thread, and
     * onPageSelected writes it on the UI thread.
     */
    private int currentItem = 0;
    private List<SchoolClassInfo> infos;
    private List<ScrollPic> piclist;
    private Handler handler;
    private ScheduledExecutorService scheduledExecutorService;
    private ImageView[] tips;
    private ViewGroup group;
    private ImageView[] mImageViews;
    private MySchoolAdapter adapter;
    private MeasureGridView gridView;
    /**
     * An empty value means the class request succeeded; anything else is shown as a toast by
     * message 2.
     */
    private String mMsg = "";
    private ScrollView sc;
    private ImageLoader imageload;
    private ProgressBar pb;
    /**
     * Class list from the latest response; message 2 copies it into infos only when it is
     * non-empty.
     */
    private List<SchoolClassInfo> tempInfos;
    /**
     * Touch x positions used to tell a tap from a horizontal swipe on the carousel.
     */
    private float downx, upx;
    private boolean isContinue = true; // 是否继续自动轮播
    private int isStatu = 1; // 1是用户点击 2是用户左右滑动

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_school);
        // initData must run first, because initView reads piclist and uses handler and adapter,
        // which initData creates.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        // A new executor is made on each start, because a shut-down executor cannot accept tasks
        // again after onStop.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The first advance comes five seconds after start, then one every five seconds.
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5, 5, TimeUnit.SECONDS);
        super.onStart();
    }

    @Override
    protected void onStop() {
        scheduledExecutorService.shutdown();
        super.onStop();
    }

    private void initData() {
        imageload = new ImageLoader(this, 2);
        piclist = new ArrayList<ScrollPic>();
        infos = new ArrayList<SchoolClassInfo>();
        // Messages: 0 shows currentItem, 1 stores and shows new pictures, 2 handles the class
        // result, 3 shows the progress bar.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // The page change happens here because ScrollTask runs off the UI thread
                        // and only computes the index.
                        mViewPagerImg.setCurrentItem(currentItem);
                        break;
                    case 1:
                        // get paging list succeed
                        DbUtil.getDatabase(MySchoolActivity.this, "").removeScrollPicList();
                        DbUtil.getDatabase(MySchoolActivity.this, "").addSchoolView(piclist);
                        initViewPageImg();
                        break;
                    case 2:
                        pb.setVisibility(View.GONE);
                        if (!"".equals(mMsg)) {
                            Toast.makeText(MySchoolActivity.this, mMsg, Toast.LENGTH_SHORT).show();
                        } else {
                            // get classinfo succeed
                            if (tempInfos != null && !tempInfos.isEmpty() && tempInfos.size() > 0) {
                                // Changes infos in place, so it stays the same list object passed
                                // to the adapter in initData.
                                infos.clear();
                                infos.addAll(tempInfos);
                                DbUtil.getDatabase(MySchoolActivity.this, "").removeClassViewList();
                                DbUtil.getDatabase(MySchoolActivity.this, "").addClassView(infos);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case 3:
                        pb.setVisibility(View.VISIBLE);
                        break;
                }
            }
        };
        // Fills piclist from the database, or from placeholders, before initView reads
        // piclist.get(0).
        getScrollPicFromDB();
        // Replaces the empty list created above with the cached classes.
        infos = DbUtil.getDatabase(this, "").getClassView(); // 获取本地存储的班级信息
        adapter = new MySchoolAdapter(MySchoolActivity.this, imageload, infos);// 初始化请求数据后的适配器对象
    }

    /**
     * 初始化控件并设置事件处理
     */
    private void initView() {
        // 返回按钮
        btn_return = (Button) this.findViewById(R.id.myschool_btn_return);
        btn_return.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 请求数据进度条
        pb = (ProgressBar) this.findViewById(R.id.myschool_pgbar);
        pb.setVisibility(View.GONE);

        // main window
        sc = (ScrollView) this.findViewById(R.id.myschool_main_center);
        // 初始化滚动条置顶
        sc.post(new Runnable() {
            @Override
            public void run() {
                sc.fullScroll(ScrollView.FOCUS_UP);
            }
        });

        // 首页图片滚动控件
        mViewPagerImg = (ViewPager) this.findViewById(R.id.myschool_viewPagerImg);
        group = (ViewGroup) this.findViewById(R.id.myschool_viewGroup);
        text = (TextView) this.findViewById(R.id.myschool_tip_title);
        // Built first from cached or placeholder pictures; message 1 rebuilds it when the request
        // returns.
        initViewPageImg();// 图片滚动区的初始化生成
        mViewPagerImg.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                currentItem = arg0;
                setImageBackground(arg0);
                text.setText(piclist.get(arg0).getPTLE());
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // A press pauses auto-rotation until release. Returning false lets the ViewPager still
        // handle the swipe itself.
        mViewPagerImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downx = event.getX();
                        isStatu = 1;
                        isContinue = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // 判断点击此时滚动条滚动到了哪一个区域
                        if ((isStatu == 1) && !"".equals(piclist.get(currentItem).getSID())) {
                            Intent it = new Intent(MySchoolActivity.this, ShowViewActivity.class);
                            it.putExtra("url", piclist.get(currentItem).getSID());
                            startActivity(it);
                        }
                        isContinue = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        upx = event.getX();
                        if ((Math.abs(downx - upx)) > 100) {
                            isStatu = 2;
                        } else {
                            isStatu = 1;
                        }
                        isContinue = false;
                        break;
                    default:
                        // Any other action, such as a cancel, resumes auto-rotation.
                        isContinue = true;
                        break;
                }
                return false;
            }
        });

        // 班级信息滚动窗口控件
        gridView = (MeasureGridView) this.findViewById(R.id.myschool_class_gridView);
        // Requests are sent only after the handler, progress bar and carousel views exist, since
        // the responses use them.
        getScrollPic();
        getMySchoolClassinfo();
        gridView.setAdapter(adapter);// 设置样式
        // Each column is half the screen width minus 20 px.
        gridView.setColumnWidth(this.getWindowManager().getDefaultDisplay().getWidth() / 2 - 20);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Set response listener
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes infos, the same list the adapter was built with.
                String classid = infos.get(position).getCLSID();
                Intent it = new Intent(MySchoolActivity.this, TrendsAtMeActivity.class);
                it.putExtra("mClassId", classid);
                it.putExtra("mClassName", infos.get(position).getCLSNAME());
                it.putExtra("mFlag", "1");
                startActivity(it);
            }
        });
    }

    private void initViewPageImg() {

        // Assumes piclist is non-empty; setScrollPic supplies three entries when the database has
        // none.
        text.setText(piclist.get(0).getPTLE());

        // One indicator dot per picture: the dots of an earlier list go first. Only the first
        // starts as focused, to match setCurrentItem(0).
        group.removeAllViews();
        tips = new ImageView[piclist.size()];
        for (int i = 0; i < tips.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            tips[i] = imageView;
            if (i == 0) {
                tips[i].setBackgroundResource(R.drawable.icon_edu_page_indicator_focused);
            } else {
                tips[i].setBackgroundResource(R.drawable.icon_edu_page_indicator_unfocused);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;

            group.addView(imageView, layoutParams);
        }

        // One full-width page, 180 px high, per picture, so page count equals dot count.
        mImageViews = new ImageView[piclist.size()];

        for (int i = 0; i < mImageViews.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 180));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mImageViews[i] = imageView;
            if ((piclist.get(i).getPURL() == null) || "".equals(piclist.get(i).getPURL())) {
                // A picture without a URL uses a bundled background chosen by adding its index to
                // a fixed resource id.
                imageView.setBackgroundResource(2130838060 + i);
            } else {
                imageload.DisplayImage(piclist.get(i).getPURL(), null, imageView);
            }
        }

        // A new adapter is set on each rebuild, so pages from an earlier list are replaced.
        mViewPagerImg.setAdapter(new MyAdapter(mImageViews));

        mViewPagerImg.setCurrentItem(0);
    }

    /**
     * Marks only the dot at selectItems as focused and resets all the others.
     */
    private void setImageBackground(int selectItems) {
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItems) {
                tips[i].setBackgroundResource(R.drawable.icon_edu_page_indicator_focused);
            } else {
                tips[i].setBackgroundResource(R.drawable.icon_edu_page_indicator_unfocused);
            }
        }
    }

    /**
     * Serves the prebuilt ImageViews as pages, and each view is also its page key, so
     * isViewFromObject compares identity.
     */
    public class MyAdapter extends PagerAdapter {

        private ImageView[] iv;

        MyAdapter(ImageView[] iv) {
            this.iv = iv;
        }

        @Override
        public int getCount() {
            return iv.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(iv[position]);
        }

        @Override
        public Object instantiateItem(View container, int position) {

            ((ViewPager) container).addView(iv[position], 0);
            return iv[position];
        }

    }

    /**
     * Runs on the executor thread while holding the pager's lock. It wraps the index using the dot
     * count; for example, with 3 dots, index 2 becomes 0.
     */
    private class ScrollTask implements Runnable {

        @Override
        public void run() {
            if (mViewPagerImg != null) {
                synchronized (mViewPagerImg) {
                    if (isContinue) {
                        currentItem = (currentItem + 1) % (tips.length);
                        handler.sendEmptyMessage(0);
                    }
                }
            }

        }

    }

    @Override
    protected void onDestroy() {
        // 释放内存
        if (imageload != null) {
            // Clears the loader's cache when the screen is destroyed.
            imageload.clearCache();
        }
        imageload = null;
        super.onDestroy();
    }

    /**
     * send request of 'getScrollPic'
     */
    private void getScrollPic() {
        // On success with pictures, message 1 shows them. On an empty success, piclist is reloaded
        // from the database or placeholders without a carousel rebuild. On an error, piclist is
        // left as it was.
        RequestListener<ResponseBean> requestListener = new RequestListener<ResponseBean>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(ResponseBean response) {
                if ("".equals(response.errorMsg)) {
                    piclist = response.resolveToList(ScrollPic.class);
                    if ((piclist != null) && !piclist.isEmpty() && (piclist.size() > 0)) {
                        handler.sendEmptyMessage(1);
                    } else {
                        getScrollPicFromDB();
                    }
                }

            }
        };
        // Sends the picture request with an empty parameter map.
        EduSunApp.getInstance().mHttpFactory.helper(new HashMap<>(), requestListener, "EDU10016");
    }

    /**
     * get ScrollPic from database
     */
    private void getScrollPicFromDB() {
        // get viewpage paging list
        piclist = DbUtil.getDatabase(this, "").getScrollPic();
        if ((piclist == null) || piclist.isEmpty() || (piclist.size() <= 0)) {
            setScrollPic();
        }
    }

    /**
     * show static image
     */
    private void setScrollPic() {
        if (piclist == null) {
            piclist = new ArrayList<ScrollPic>();
        }
        for (int i = 0; i < 3; i++) {
            ScrollPic s = new ScrollPic();
            s.setPTLE("");
            s.setSID("");
            s.setPURL("");
            piclist.add(s);
        }
    }

    /**
     * 班级获取数据
     */
    private void getMySchoolClassinfo() {
        // onStart shows the progress bar through message 3. onComplete sets tempInfos and mMsg,
        // then posts message 2, which hides the bar and applies or reports the result.
        RequestListener<ResponseBean> requestListener = new RequestListener<ResponseBean>() {

            @Override
            public void onStart() {
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onComplete(ResponseBean response) {
                // On an error response, tempInfos stays an empty list, so message 2 only toasts
                // the error.
                if (tempInfos != null) {
                    tempInfos.clear();
                } else {
                    tempInfos = new ArrayList<SchoolClassInfo>();
                }
                if ("".equals(response.errorMsg)) {
                    tempInfos = response.resolveToList(SchoolClassInfo.class);
                    if ((tempInfos == null) || tempInfos.isEmpty() || (tempInfos.size() <= 0)) {
                        // An empty result is reported as a failure message rather than clearing
                        // the grid.
                        mMsg = "获取班级信息失败!";
                    }
                } else {
                    mMsg = response.errorMsg;
                }
                handler.sendEmptyMessage(2);
            }

        };
        // Sends the class request with an empty parameter map.
        EduSunApp.getInstance().mHttpFactory.helper(new HashMap<>(), requestListener, "EDU10220");
    }

}
