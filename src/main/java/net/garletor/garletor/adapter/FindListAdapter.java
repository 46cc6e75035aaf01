/*
 * Binds discovery cards of FindListModel.FindItemModel items: a rounded cover, a circular avatar,
 * the name and, where creator details exist, category, current work and a monthly count. Tapping a
 * card opens WebViewActivity at a page built by WebTools from the item's url_slug, or from its
 * user_id when the slug is empty. The adapter works directly on the list passed to its
 * constructor, so refreshData and addData also change the caller's list.
 */
package net.garletor.garletor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.List;

import net.garletor.garletor.R;
import net.garletor.garletor.activity.WebViewActivity;
import net.garletor.garletor.custom.GlideCircleTransform;
import net.garletor.garletor.custom.RoundedCornersTransform;
import net.garletor.garletor.model.FindListModel;
import net.garletor.garletor.tools.WebTools;

public class FindListAdapter extends RecyclerView.Adapter<FindListAdapter.MyViewHolder> {
    /**
     * The list is held by reference and changed with clear and addAll, so it must be non-null and
     * modifiable; an unmodifiable list throws UnsupportedOperationException on refresh.
     */
    private List<FindListModel.FindItemModel> dataList;
    private Context context;

    public FindListAdapter(List<FindListModel.FindItemModel> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
    }

    /**
     * Replaces all items in place and rebinds every row.
     */
    public void refreshData(List<FindListModel.FindItemModel> datas) {
        dataList.clear();
        dataList.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing items without clearing them, e.g. for the next page.
     */
    public void addData(List<FindListModel.FindItemModel> datas) {
        dataList.addAll(datas);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FindListAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_find, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FindListAdapter.MyViewHolder holder, int position) {
        holder.ll_item_find_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slug is used whenever it is non-empty, and user_id is only the fallback.
                if (!TextUtils.isEmpty(dataList.get(position).url_slug)) {
                    WebViewActivity.startWithUrl(context, WebTools.getWeb_find_item_urlslug(dataList.get(position).url_slug));
                }else{
                    WebViewActivity.startWithUrl(context, WebTools.getWeb_find_item_userid(dataList.get(position).user_id));
                }
            }
        });
        // The cover is centre-cropped first and then given rounded corners, so the corners are cut
        // from the cropped image that fills the view.
        Glide.with(context).load(dataList.get(position).cover).transform(new CenterCrop(context), new RoundedCornersTransform(context)).dontAnimate().into(holder.iv_item_find_main);
        // The avatar is loaded separately and shaped into a circle by GlideCircleTransform.
        Glide.with(context).load(dataList.get(position).avatar).transform(new GlideCircleTransform(context)).dontAnimate().into(holder.iv_item_find_avatar);
        holder.tv_item_find_title.setText(dataList.get(position).name);
        // A row without creator details leaves their texts empty.
        holder.tv_item_find_flag.setText(dataList.get(position).creator != null && dataList.get(position).creator.category != null ? dataList.get(position).creator.category.name : "");
        holder.tv_item_find_action.setText(dataList.get(position).creator != null ? "正在创作 " + dataList.get(position).creator.doing : "");
        // A missing creator or a privacy_public_sponsor of exactly "0" hides the monthly count. An
        // empty or any other value shows it. Visibility is set in both branches because rows are
        // recycled.
        if (dataList.get(position).creator==null||!TextUtils.isEmpty(dataList.get(position).creator.privacy_public_sponsor) && dataList.get(position).creator.privacy_public_sponsor.equals("0")) {
            //设置了隐藏打赏数字
            holder.tv_item_find_count.setText("");
            holder.tv_item_find_count.setVisibility(View.GONE);
        } else {
            // monthly_fans is shown as it is, e.g. 12 gives "12 发电人次 / 月".
            holder.tv_item_find_count.setText(dataList.get(position).creator.monthly_fans + " 发电人次 / 月");
            holder.tv_item_find_count.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Looks up each row's views once, so later binds reuse them without calling findViewById
     * again.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_item_find_main;
        ImageView iv_item_find_main;
        ImageView iv_item_find_avatar;
        TextView tv_item_find_title;
        TextView tv_item_find_flag;
        TextView tv_item_find_action;
        TextView tv_item_find_count;

        public MyViewHolder(View view) {
            super(view);
            ll_item_find_main = view.findViewById(R.id.ll_item_find_main);
            iv_item_find_main = view.findViewById(R.id.iv_item_find_main);
            iv_item_find_avatar = view.findViewById(R.id.iv_item_find_avatar);
            tv_item_find_title = view.findViewById(R.id.tv_item_find_title);
            tv_item_find_flag = view.findViewById(R.id.tv_item_find_flag);
            tv_item_find_action = view.findViewById(R.id.tv_item_find_action);
            tv_item_find_count = view.findViewById(R.id.tv_item_find_count);
        }
    }
}
