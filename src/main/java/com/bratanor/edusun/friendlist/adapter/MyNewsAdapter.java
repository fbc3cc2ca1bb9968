/*
 * Swipe-row adapter for the user's own news list. generateView inflates item_my_news and
 * fillValues binds the avatar, name, text, time, and either the text or a thumbnail of the related
 * zone content, with image URLs built from the file server IP and port in StaticData plus the
 * entry's path. The swipe menu deletes the news through MyNewsDataHelper and reports the outcome
 * to the Handler supplied by the owner as a Message.
 */
package com.bratanor.edusun.friendlist.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bratanor.data.StaticData;
import com.bratanor.edusun.R;
import com.bratanor.edusun.friendlist.activity.MyNewsActivity;
import com.bratanor.edusun.friendlist.model.MyNewsEntity;
import com.bratanor.edusun.friendlist.util.JsonUtil;
import com.bratanor.edusun.friendlist.util.MyNewsDataHelper;
import com.bratanor.util.AllUtill;
import com.bratanor.util.ExpressionUtil;
import com.bratanor.widget.RoundedImageView;
import com.bratanor.widget.swipe.SimpleSwipeListener;
import com.bratanor.widget.swipe.SwipeLayout;
import com.bratanor.widget.swipe.adapter.BaseSwipeAdapter;

import java.util.List;

public class MyNewsAdapter extends BaseSwipeAdapter {
    private Context context;
    private ImageLoader imageLoader;
    private List<MyNewsEntity> list;
    private Handler handler;
    private DisplayImageOptions options;
    private MyNewsDataHelper helper;
    private ListView listView;

    public MyNewsAdapter(Context context, ImageLoader imageLoader, List<MyNewsEntity> list, Handler handler, DisplayImageOptions options, MyNewsDataHelper helper) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.list = list;
        this.handler = handler;
        this.options = options;
        this.helper = helper;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * A null list counts as empty; getItem and getItemId likewise return null and 0 instead of
     * reading it.
     */
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    public long getItemId(int position) {
        return list == null ? 0 : position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id, which fillValues also uses to find the row's
        // SwipeLayout.
        return R.id.swipe;
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {
        // Passing parent with attachToRoot false applies the parent's layout params without adding
        // the row to it.
        View v = LayoutInflater.from(context).inflate(R.layout.item_my_news, parent, false);
        return v;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        RoundedImageView userIcon = (RoundedImageView) convertView.findViewById(R.id.userIcon);
        TextView userName = (TextView) convertView.findViewById(R.id.userName);
        TextView newsContent = (TextView) convertView.findViewById(R.id.newsContent);
        TextView newsTime = (TextView) convertView.findViewById(R.id.newsTime);
        ImageView newsImage = (ImageView) convertView.findViewById(R.id.newsImage);
        TextView news_my_content = (TextView) convertView.findViewById(R.id.news_my_content);

        MyNewsEntity news = list.get(position);

        // A null or empty avatar path falls back to the bundled default head icon.
        if (news.getUHDURL() == null || news.getUHDURL().equals("")) {
            userIcon.setImageResource(R.drawable.icon_head_normal);
        } else {
            imageLoader.displayImage("http://" + StaticData.getInstance().GetFileServerIP() + ":"
                    + StaticData.getInstance().getFSPT() + news.getUHDURL(), userIcon, options);
        }

        userName.setText(news.getUNAME());
        newsContent.setText(ExpressionUtil.convertNormalStringToSpannableString(context, news.getCONTENT()));
        newsTime.setText(AllUtill.getFormatTime(news.getTIME()));

        // "0" shows the content as text and "1" as an image; any other value changes neither
        // view's visibility.
        if(news.getZCONTENTTP().equals("0")){//文字类型
            newsImage.setVisibility(View.GONE);
            news_my_content.setVisibility(View.VISIBLE);
            news_my_content.setText(ExpressionUtil.convertNormalStringToSpannableString(context, news.getZCONTENT()));
        }else if(news.getZCONTENTTP().equals("1")){//图片类型
            news_my_content.setVisibility(View.GONE);
            newsImage.setVisibility(View.VISIBLE);

            // Same URL form as the avatar, with "_60X60" appended to the content path.
            imageLoader.displayImage("http://" + StaticData.getInstance().GetFileServerIP() +":" + StaticData.getInstance().getFSPT()
                    + news.getZCONTENT()+"_60X60", newsImage, options);
        }

        // 侧滑删除
        final SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
        swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
            }
        });
        swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {

            @Override
            public void onDoubleClick(SwipeLayout layout, boolean surface) {
            }
        });
        // The delete uses the position captured when this row was bound, both for the MSGID and
        // for arg1 in the result message.
        convertView.findViewById(R.id.ll_menu).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        helper.deleteSingleNews(list.get(position).getMSGID(), new MyNewsDataHelper.MyNewsCallBack() {
                            @Override
                            public void getMyNewsResult(String result) {
                                String retStr = JsonUtil.getGsonValueByKey(result, "RET");
                                String successStr = JsonUtil.getGsonValueByKey(result, "SUCCESS");
                                Message msg = Message.obtain();
                                // Any RET containing the character "0" counts as success, sending
                                // MyNewsActivity.DELETE_SINGLE_NEWS_SUCCESS with the status in obj
                                // and the row in arg1. Anything else sends
                                // MyNewsActivity.DELETE_SINGLE_NEWS_FAIL, and the handler's owner
                                // must act on both codes.
                                if (retStr.contains("0")) {
                                    // The parsed SUCCESS value travels to the handler in obj so
                                    // the receiver can tell the outcome of the delete.
                                    String status = JsonUtil.getDeleteNewsStatus(successStr);

                                    msg.what = MyNewsActivity.DELETE_SINGLE_NEWS_SUCCESS;
                                    msg.obj = status;
                                    msg.arg1 = position;
                                } else {
                                    msg.what = MyNewsActivity.DELETE_SINGLE_NEWS_FAIL;
                                }

                                // Going through the Handler lets its owner update the list on the
                                // Handler's thread whatever thread runs this callback.
                                handler.sendMessage(msg);
                            }
                        });

                        // Closes the row's menu once deleteSingleNews returns; removing the row is
                        // left to whoever handles the message.
                        swipeLayout.close();
                    }
                });
    }
}
