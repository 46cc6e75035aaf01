/*
 * Fills a ListView with conversation rows from a list it shares with the caller. getView inflates
 * item_message only when no recycled view is given and keeps the child views in a tag holder. It
 * then binds the avatar, unread badge, name, time, preview text and two optional sponsorship
 * amounts. Tapping a row subtracts its unread count in MainActivity, hides the badge, zeroes the
 * count on the model and opens the conversation in the WebView screen. getItem and getItemId
 * return fixed values, so row data comes only from the list.
 */
package net.garletor.garletor.share;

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
import net.garletor.garletor.constant.ApiPaths;
import net.garletor.garletor.custom.GlideCircleTransform;
import net.garletor.garletor.model.MessageListModel;

public class MessageListAdapter extends BaseAdapter {

    private List<MessageListModel.MessageModel> messages;
    private Context context;

    public MessageListAdapter(Context context, List<MessageListModel.MessageModel> messages){
        this.context = context;
        // Held by reference; setMessages and addMessages change the caller's list too.
        this.messages = messages;
    }

    public void setMessages(List<MessageListModel.MessageModel> newMessages){
        messages.clear();
        messages.addAll(newMessages);
        notifyDataSetChanged();
    }

    public void addMessages(List<MessageListModel.MessageModel> newMessages){
        messages.addAll(newMessages);
        notifyDataSetChanged();
    }

    public List<MessageListModel.MessageModel> getMessages(){
        return messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; getView reads messages directly instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder;
        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // children cached in a tag; otherwise the cached holder is reused.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
            holder = new MessageViewHolder();
            holder.mainLayout = convertView.findViewById(R.id.ll_item_message_main);
            holder.avatarImage = convertView.findViewById(R.id.iv_item_message_avatar);
            holder.unreadText = convertView.findViewById(R.id.tv_item_message_count);
            holder.nameText = convertView.findViewById(R.id.tv_item_message_name);
            holder.timeText = convertView.findViewById(R.id.tv_item_message_time);
            holder.contentText = convertView.findViewById(R.id.tv_item_message_content);
            holder.moneyOutText = convertView.findViewById(R.id.tv_item_message_money_out);
            holder.moneyInText = convertView.findViewById(R.id.tv_item_message_money_in);
            convertView.setTag(holder);
        }else{
            holder = (MessageViewHolder)convertView.getTag();
        }

        final MessageListModel.MessageModel message = messages.get(position);
        // Captures this bind's holder for the listener.
        final MessageViewHolder clickedHolder = holder;
        // The count is read before it is zeroed, so MainActivity subtracts a row's unread count
        // once and a repeated tap subtracts 0. The context must be a MainActivity, or the cast
        // throws ClassCastException.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)context).reduceUnreadCount(message.unread_count);
                clickedHolder.unreadText.setVisibility(View.GONE);
                message.unread_count = 0;
                WebViewActivity.startWithTitle(context, ApiPaths.messageUrl(messages.get(position).user.user_id), "与"+message.user.name+"的私信");
            }
        });
        Glide.with(context).load(message.user.avatar)
                .transform(new GlideCircleTransform(context))
                .dontAnimate()
                .into(holder.avatarImage);
        // Only a positive count shows the badge; otherwise the text is also cleared so a recycled
        // row keeps no old number.
        if(message.unread_count>0){
            holder.unreadText.setText(""+message.unread_count);
            holder.unreadText.setVisibility(View.VISIBLE);
        }else{
            holder.unreadText.setText("");
            holder.unreadText.setVisibility(View.GONE);
        }
        holder.nameText.setText(message.user.name);
        // The raw send_time is formatted by the model's getTime.
        holder.timeText.setText(message.getTime(message.send_time));
        holder.contentText.setText(message.desc);
        // A zero amount and any failure hide the line, such as a null sponsor_info, a null amount
        // or text that Float.parseFloat rejects. For example, "0.00" hides it, while "12.5" shows
        // 为TA发电 ￥12.5.
        try{
            if(message.sponsor_info.out_detail!=null && Float.parseFloat(message.sponsor_info.out_detail.all_sum_amount)>0){
                holder.moneyOutText.setVisibility(View.VISIBLE);
                holder.moneyOutText.setText("为TA发电 ￥"+message.sponsor_info.out_detail.all_sum_amount);
            }else{
                holder.moneyOutText.setVisibility(View.GONE);
                holder.moneyOutText.setText("");
            }
        }catch (Exception e){
            holder.moneyOutText.setVisibility(View.GONE);
            holder.moneyOutText.setText("");
        }
        try{
            // The incoming amount follows the same rule with its own label.
            if(message.sponsor_info.in_detail!=null && Float.parseFloat(message.sponsor_info.in_detail.all_sum_amount)>0){
                holder.moneyInText.setVisibility(View.VISIBLE);
                holder.moneyInText.setText("为你发电 ￥"+message.sponsor_info.in_detail.all_sum_amount);
            }else{
                holder.moneyInText.setVisibility(View.GONE);
                holder.moneyInText.setText("");
            }
        }catch (Exception e){
            holder.moneyInText.setVisibility(View.GONE);
            holder.moneyInText.setText("");
        }
        return convertView;
    }

    private class MessageViewHolder{
        LinearLayout mainLayout;
        ImageView avatarImage;
        TextView unreadText;
        TextView nameText;
        TextView timeText;
        TextView contentText;
        TextView moneyOutText;
        TextView moneyInText;
    }
}
