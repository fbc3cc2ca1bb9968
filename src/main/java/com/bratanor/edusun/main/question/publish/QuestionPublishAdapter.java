/*
 * Feeds a grid of chosen images followed by one add cell. getCount reports one more than the list
 * size, and getView draws an image cell for positions inside the list and the add cell after them,
 * hiding the add cell once nine images exist. Each entry shows its "drawable" and keeps a spinner
 * until it holds a "path" key. Clicks go to the caller through the supplied Handler: an image
 * sends what 7 with its position, and add sends message 4 once every entry has a non-empty path.
 * The caller's list is read directly, so its changes appear on the next getView.
 */
package com.bratanor.edusun.main.question.publish;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bratanor.edusun.R;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * Description: 添加图片 adapter
 * <p>
 */
public class QuestionPublishAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> list = null;
    private Handler handler;

    public QuestionPublishAdapter(Handler _handler, Context context, List<Map<String, Object>> _list) {
        handler = _handler;
        this.context = context;
        this.list = _list;
    }

    /**
     * 在图片之后多出一个用于添加图片的item
     */
    @Override
    public int getCount() {
        // A null or empty list still yields one cell, the add cell; three images give four cells,
        // positions 0 to 2 for images and 3 for add.
        if (list == null || list.size() == 0) {
            return 1;
        } else {
            return list.size() + 1;
        }

    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are recycled, so each view is inflated once and its holder is kept in the tag,
        // sparing repeated findViewById calls.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.trend_publis_adapter_input_layout, null);
            holder.fl = (FrameLayout) convertView.findViewById(R.id.notice_media_fl);
            holder.img = (ImageView) convertView.findViewById(R.id.notice_media_img);
            holder.notice_media_rl = (RelativeLayout) convertView.findViewById(R.id.notice_media_rl);
            holder.notice_media_imageview = (ImageView) convertView.findViewById(R.id.notice_media_imageview);
            holder.loading = (ProgressBar) convertView.findViewById(R.id.trend_img_loading);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (list.size() > 0 && list.size() > position) {
            // The spinner is shown first and hidden only when "path" exists; a recycled view
            // therefore never keeps the previous cell's spinner state.
            holder.loading.setVisibility(View.VISIBLE);
            holder.fl.setVisibility(View.VISIBLE);
            holder.notice_media_rl.setVisibility(View.GONE);
            Drawable drawable = (Drawable) list.get(position).get("drawable");
            holder.img.setBackgroundDrawable(drawable);

            if (list.get(position).containsKey("path")) {
                holder.loading.setVisibility(View.GONE);
            }

            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = 7;
                    // arg1 carries the list index, letting the handler find which entry was
                    // tapped.
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }
            });
        } else {
            holder.fl.setVisibility(View.GONE);
            holder.notice_media_rl.setVisibility(View.VISIBLE);

            // With nine images the add cell is hidden as well, so the extra tenth position draws
            // nothing and no more images can be added.
            if (list.size() >= 9) {
                holder.notice_media_rl.setVisibility(View.GONE);
            }


        }

        // This listener is set on every cell, but its view sits inside the add container, which is
        // hidden on image cells.
        holder.notice_media_imageview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 添加图片
                boolean isLoading = false;
                // 有图片仍在加载中时不能选择
                for (int i = 0; i < list.size(); i++) {
                    // The scan stops at the first entry that is null, has no "path" or has an
                    // empty one; for [path "a", no path] it flags loading at index 1, while an
                    // empty list leaves it false.
                    if (list.get(i) != null && list.get(i).containsKey("path") && !list.get(i).get("path").toString().equals("")) {
                        isLoading = false;
                    } else {
                        isLoading = true;
                        break;
                    }
                }
                if (isLoading) {
                    Toast.makeText(context, "正在加载图片,请稍后添加...", Toast.LENGTH_SHORT).show();
                } else {
                    handler.sendEmptyMessage(4);
                }
            }
        });
        return convertView;
    }

    /**
     * Holds the views found once per inflated view so that getView can reuse them.
     */
    public static class ViewHolder {
        FrameLayout fl;
        ImageView img;
        RelativeLayout notice_media_rl;
        ProgressBar loading;
        ImageView notice_media_imageview;
    }
}
