/*
 * List adapter for school news groups. Each SchoolNews carries a list of details: the first is
 * shown as a headline card with time, title and banner image, and tapping the banner opens
 * SchoolNewsDetailActivity with the source and that detail's URL. The remaining details go into a
 * nested ListView driven by SchoolNewsDetailAdapter, whose height is set from its children after
 * binding. ViewHolder caches the four views so recycled rows skip findViewById.
 */
package com.bratanor.edusun.friendlist.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bratanor.data.StaticData;
import com.bratanor.edusun.R;
import com.bratanor.edusun.friendlist.activity.SchoolNewsDetailActivity;
import com.bratanor.edusun.friendlist.model.SchoolNews;
import com.bratanor.edusun.friendlist.model.SchoolNewsDetail;
import com.bratanor.edusun.friendlist.util.LVHeightUtil;
import com.bratanor.util.AllUtill;

import java.util.ArrayList;
import java.util.List;

public class SchoolNewsAdapter extends BaseAdapter {
    private Context context;
    private ImageLoader imageLoader;
    private String source;// 新闻来源，传递到详情页

    private DisplayImageOptions options;
    private List<SchoolNews> list;

    public SchoolNewsAdapter(List<SchoolNews> list, ImageLoader imageLoader, Context context, String source, DisplayImageOptions options) {
        super();
        this.list = list;
        this.imageLoader = imageLoader;
        this.context = context;
        this.source = source;
        this.options = options;
    }

    public int getCount() {
        return list == null ? 0 : list.size();
    }

    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    public long getItemId(int position) {
        return list == null ? 0 : position;
    }

    /**
     * Each SchoolNews must hold at least one detail, because get(0) on an empty list throws
     * IndexOutOfBoundsException.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_school_news, null);
            viewHolder.time_txtView = (TextView) convertView.findViewById(R.id.time_txtView);
            viewHolder.news_big_title = (TextView) convertView.findViewById(R.id.news_big_title);
            viewHolder.news_big_image = (ImageView) convertView.findViewById(R.id.news_big_image);
            viewHolder.news_lstView = (ListView) convertView.findViewById(R.id.news_lstView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Two copies are kept because detail loses its first element further down, while the
        // banner click still needs it from detail2.
        List<SchoolNewsDetail> detail = new ArrayList<SchoolNewsDetail>();//一条新闻(包括一条大的和若干条小的)的详情
        List<SchoolNewsDetail> detail2 = new ArrayList<SchoolNewsDetail>();//一条新闻的详情，detail在删除了大的的详情后，变了;detail2作为点击大的时的时候传递进去

        if (detail != null) {
            detail.clear();
            detail2.clear();
        }

        detail.addAll(list.get(position).getList());
        detail2.addAll(list.get(position).getList());//点击大的时候，传递到详情页的数据

        viewHolder.time_txtView.setText(AllUtill.getFormatTime(detail.get(0).getTIME()));
        viewHolder.news_big_title.setText(detail.get(0).getTITLE());

        if (detail.get(0).getIMGURL() == null || detail.get(0).getIMGURL().equals("")) {
            viewHolder.news_big_image.setImageResource(R.drawable.edunews_big_default);
        } else {
            // Same URL form as elsewhere: server IP, port and image path, with "_312X135"
            // appended.
            imageLoader.displayImage("http://" + StaticData.getInstance().GetFileServerIP() +":" + StaticData.getInstance().getFSPT()
                    + detail.get(0).getIMGURL() + "_312X135", viewHolder.news_big_image, options);
        }

        // A new listener is set on every bind, replacing the old one, so a recycled row opens the
        // news it now shows.
        viewHolder.news_big_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SchoolNewsDetailActivity.class);
                intent.putExtra("source", source);
                intent.putExtra("DetailURL", detail2.get(0).getDETAILURL());
                context.startActivity(intent);
            }
        });

        // E.g. 4 details give one headline and a nested list of 3; exactly 1 detail hides the
        // nested list.
        if (detail.size() >= 2) {
            viewHolder.news_lstView.setVisibility(View.VISIBLE);
            detail.remove(0);

            List<SchoolNewsDetail> details = new ArrayList<SchoolNewsDetail>(); //去掉大的后的新闻详情列表
            if (details != null) {
                details.clear();
            }

            details.addAll(detail);
            // A fresh adapter is built on every bind, so the nested list always matches this
            // position.
            SchoolNewsDetailAdapter adapter = new SchoolNewsDetailAdapter(details, context, imageLoader, source, options);
            viewHolder.news_lstView.setAdapter(adapter);
            // Runs after setAdapter so the helper works from the rows of the new adapter.
            LVHeightUtil.setListViewHeightBasedOnChildren(viewHolder.news_lstView);
        }else{
            viewHolder.news_lstView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Cached in the row's tag on first inflate and read back in getView for recycled rows.
     */
    class ViewHolder {
        TextView time_txtView;
        ImageView news_big_image;
        TextView news_big_title;
        ListView news_lstView;
    }
}
