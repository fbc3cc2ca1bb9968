/*
 * Binds a list of FriendZone_ANSWERS entries to ListView rows, each row being one TextView with
 * the poster's name in colour followed by the message. getView reuses recycled rows through a
 * ViewHolder kept as the view's tag, so a row's layout is inflated only once. Each row's text is
 * built as an HTML string, parsed by Html.fromHtml and passed through ExpressionUtil before it is
 * set on the TextView.
 */
package com.bratanor.edusun.friendlist.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratanor.edusun.R;
import com.bratanor.edusun.friendlist.model.FriendZone_ANSWERS;
import com.bratanor.util.ExpressionUtil;

import java.util.List;

public class ZoneListViewAdapter extends BaseAdapter
{
    private List<FriendZone_ANSWERS> list;
    private Context context;
    
    public ZoneListViewAdapter(List<FriendZone_ANSWERS> list, Context context)
    {
        this.list = list;
        this.context = context;
    }
    
    @Override
    public int getCount()
    {
        // A null list is treated as empty, so the ListView shows no rows.
        return list == null ? 0 : list.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return list == null ? null : list.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        // Row ids are the positions themselves, so an entry's id changes when entries before it
        // are added or removed.
        return list == null ? 0 : position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        // convertView is null only when the ListView has no recycled row to hand over. The new
        // row's TextView is then cached in a holder stored as the tag, and later calls read the
        // holder back instead of searching the view again.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_zone_listview, null);
            holder.reply = (TextView) convertView.findViewById(R.id.reply_listview);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        FriendZone_ANSWERS friANS = list.get(position);
        // The form with the semicolon is replaced first; otherwise the bare "&nbsp" pass would
        // leave a stray ";" behind.
        String msg = friANS.getCONTENT().replaceAll("&nbsp;", " ").replaceAll("&nbsp", " ");
        // TextUtils.isEmpty is true for null or "", and that selects the plain form
        // "name:message". Otherwise the row reads "name回复target:message", with both names in the
        // same colour. For example, UNAME "A", ZUNAME "B" and CONTENT "hi" give A回复B:hi.
        if (TextUtils.isEmpty(friANS.getZUID()))
        {
            holder.reply.setText(ExpressionUtil.convertNormalStringToSpannableString(context,
                    Html.fromHtml("<font color='#178ebf'>" + friANS.getUNAME() + "</font>:" + msg)));
        }
        else
        {
            holder.reply.setText(ExpressionUtil.convertNormalStringToSpannableString(context,
                    Html.fromHtml("<font color='#178ebf'>" + friANS.getUNAME() + "</font>回复<font color='#178ebf'>" + friANS.getZUNAME()
                            + "</font>:" + msg)));
        }
        return convertView;
    }
    
    class ViewHolder
    {
        TextView reply;
    }
    
}
