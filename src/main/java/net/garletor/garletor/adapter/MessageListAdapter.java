/*
 * Shows message conversations as rows of a ListView-style adapter, binding each model's avatar,
 * unread badge, name, time, preview text and two optional amount lines into a recycled
 * item_message row. The adapter works on the list handed to its constructor: refreshData and
 * addData change that list in place, and getListData returns it. Tapping a row calls
 * reduceUnreadCount on the hosting MainActivity, zeroes the row's unread count and opens the
 * conversation in WebViewActivity. The night flag is read on each bind to choose text colours.
 */
package net.garletor.garletor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.garletor.garletor.R;
import net.garletor.garletor.activity.MainActivity;
import net.garletor.garletor.activity.WebViewActivity;
import net.garletor.garletor.custom.GlideCircleTransform;
import net.garletor.garletor.model.MessageListModel.MessageModel;
import net.garletor.garletor.tools.WebTools;

public class MessageListAdapter extends BaseAdapter {

    private Context context;
    private List<MessageModel> dataList;

    /**
     * Holds the row's child views so that a recycled row skips the findViewById lookups; it is
     * stored in the row's tag in getView.
     */
    private class ViewHolder {
        LinearLayout ll_item_message_main;
        ImageView iv_item_message_avatar;
        TextView tv_item_message_count;
        TextView tv_item_message_name;
        TextView tv_item_message_time;
        TextView tv_item_message_content;
        TextView tv_item_message_money_out;
        TextView tv_item_message_money_in;
    }

    /**
     * Keeps a reference to the caller's list, not a copy, so refreshData and addData change the
     * caller's list too; it must therefore support clear and addAll.
     */
    public MessageListAdapter(Context context, List<MessageModel> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    /**
     * Read only in getView, so a change through setIsNightTheme reaches rows only as they are next
     * bound; the setter itself does not call notifyDataSetChanged.
     */
    private boolean isNight = false;

    public void setIsNightTheme(boolean isNight) {
        this.isNight = isNight;
    }

    /**
     * Clears the list and then appends the new items. If this is passed the adapter's own list
     * from getListData, the clear empties it first and nothing is re-added.
     */
    public void refreshData(List<MessageModel> datas) {
        dataList.clear();
        dataList.addAll(datas);
        this.notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows without checking for duplicates, then rebinds all visible
     * rows.
     */
    public void addData(List<MessageModel> datas) {
        dataList.addAll(datas);
        this.notifyDataSetChanged();
    }

    /**
     * Returns the live backing list; edits made through it show only after notifyDataSetChanged.
     */
    public List<MessageModel> getListData() {
        return dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // A null convertView means no recycled row is available, so a row is inflated and its
        // holder built; otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message,
                    parent, false);
            holder = new ViewHolder();
            holder.ll_item_message_main = convertView.findViewById(R.id.ll_item_message_main);
            holder.iv_item_message_avatar = convertView.findViewById(R.id.iv_item_message_avatar);
            holder.tv_item_message_count = convertView.findViewById(R.id.tv_item_message_count);
            holder.tv_item_message_name = convertView.findViewById(R.id.tv_item_message_name);
            holder.tv_item_message_time = convertView.findViewById(R.id.tv_item_message_time);
            holder.tv_item_message_content = convertView.findViewById(R.id.tv_item_message_content);
            holder.tv_item_message_money_out = convertView.findViewById(R.id.tv_item_message_money_out);
            holder.tv_item_message_money_in = convertView.findViewById(R.id.tv_item_message_money_in);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MessageModel messageModel = dataList.get(position);

        // The listener is set again on every bind because a recycled row may now show a different
        // position; each new listener replaces the old one.
        holder.ll_item_message_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).reduceUnreadCount(messageModel.unread_count);
                // The cast above requires the context to be a MainActivity. The badge is hidden
                // and the count zeroed so that a rebind shows no badge and a second tap subtracts
                // 0 instead of the old count again.
                holder.tv_item_message_count.setVisibility(View.GONE);
                messageModel.unread_count = 0;
                // Opens the conversation page for this user's id, titled with the user's name.
                WebViewActivity.startWithTitle(context, WebTools.getWeb_message_item(dataList.get(position).user.user_id),
                        "与" + messageModel.user.name + "的私信");

            }
        });

        // Loads the avatar cropped to a circle; dontAnimate stops a fade-in when a recycled row is
        // rebound.
        Glide.with(context)
                .load(messageModel.user.avatar)
                .transform(new GlideCircleTransform(context))
                .dontAnimate()
                .into(holder.iv_item_message_avatar);

        // Only a positive count shows the badge, for example 3 shows "3", while 0 hides it. The
        // text is cleared so a recycled row keeps no old number.
        if (messageModel.unread_count > 0) {
            holder.tv_item_message_count.setText(messageModel.unread_count + "");
            holder.tv_item_message_count.setVisibility(View.VISIBLE);
        } else {
            holder.tv_item_message_count.setText("");
            holder.tv_item_message_count.setVisibility(View.GONE);
        }
        holder.tv_item_message_name.setText(messageModel.user.name);
        holder.tv_item_message_time.setText(messageModel.getTime(messageModel.send_time));
        holder.tv_item_message_content.setText(messageModel.desc);
        // parseFloat throws on a null or non-numeric amount, and a null sponsor_info throws too;
        // in both cases the catch hides the line. For example "12.50" parses to 12.5 and shows the
        // line, while "0" hides it.
        try {
            if (messageModel.sponsor_info.out_detail != null && Float.parseFloat(messageModel.sponsor_info.out_detail.all_sum_amount) > 0) {
                holder.tv_item_message_money_out.setVisibility(View.VISIBLE);
                holder.tv_item_message_money_out.setText("为TA发电 ￥" + messageModel.sponsor_info.out_detail.all_sum_amount);
            } else {
                holder.tv_item_message_money_out.setVisibility(View.GONE);
                holder.tv_item_message_money_out.setText("");
            }
        } catch (Exception e) {
            holder.tv_item_message_money_out.setVisibility(View.GONE);
            holder.tv_item_message_money_out.setText("");
        }

        // Same rule for the incoming amount: it must parse to a value above zero, otherwise the
        // line is hidden.
        try {
            if (messageModel.sponsor_info.in_detail != null && Float.parseFloat(messageModel.sponsor_info.in_detail.all_sum_amount) > 0) {
                holder.tv_item_message_money_in.setVisibility(View.VISIBLE);
                holder.tv_item_message_money_in.setText("为你发电 ￥" + messageModel.sponsor_info.in_detail.all_sum_amount);
            } else {
                holder.tv_item_message_money_in.setVisibility(View.GONE);
                holder.tv_item_message_money_in.setText("");
            }
        } catch (Exception e) {
            holder.tv_item_message_money_in.setVisibility(View.GONE);
            holder.tv_item_message_money_in.setText("");
        }

        // Every colour is set in both branches so a recycled row never keeps the other theme's
        // colours.
        if (isNight) {
            holder.tv_item_message_time.setTextColor(context.getResources().getColor(R.color.textGrey_night));
            holder.tv_item_message_content.setTextColor(context.getResources().getColor(R.color.textBlack_night));
            holder.tv_item_message_money_out.setTextColor(context.getResources().getColor(R.color.textGrey_night));
            holder.tv_item_message_money_in.setTextColor(context.getResources().getColor(R.color.textGrey_night));
            holder.tv_item_message_count.setTextColor(context.getResources().getColor(R.color.textBlack_day));
        } else {
            holder.tv_item_message_time.setTextColor(context.getResources().getColor(R.color.textGrey_day));
            holder.tv_item_message_content.setTextColor(context.getResources().getColor(R.color.textBlack_day));
            holder.tv_item_message_money_out.setTextColor(context.getResources().getColor(R.color.textGrey_day));
            holder.tv_item_message_money_in.setTextColor(context.getResources().getColor(R.color.textGrey_day));
            holder.tv_item_message_count.setTextColor(context.getResources().getColor(R.color.textBlack_night));
        }
        return convertView;
    }

}
