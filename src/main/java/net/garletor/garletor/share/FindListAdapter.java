/*
 * Binds a list of entries to RecyclerView rows. Each row shows a center-cropped, rounded cover, a
 * circular avatar, the name, category, current work and monthly supporter count. A tap opens the
 * entry's user page in the WebView screen. The adapter keeps the caller's list object and changes
 * it in place in setFinds and addFinds.
 */
package net.garletor.garletor.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.List;

import net.garletor.garletor.R;
import net.garletor.garletor.activity.WebViewActivity;
import net.garletor.garletor.constant.ApiPaths;
import net.garletor.garletor.custom.GlideCircleTransform;
import net.garletor.garletor.custom.RoundedCornersTransform;
import net.garletor.garletor.model.FindListModel;

public class FindListAdapter extends RecyclerView.Adapter<FindListAdapter.FindViewHolder> {
    private List<FindListModel.FindItemModel> finds;
    private Context context;

    public FindListAdapter(List<FindListModel.FindItemModel> finds, Context context) {
        // Kept by reference, not copied, so setFinds and addFinds change the caller's list as
        // well.
        this.finds = finds;
        this.context = context;
    }

    public void setFinds(List<FindListModel.FindItemModel> newFinds){
        // clear runs before addAll, so passing the held list itself leaves it empty.
        finds.clear();
        finds.addAll(newFinds);
        notifyDataSetChanged();
    }

    public void addFinds(List<FindListModel.FindItemModel> newFinds){
        // Appends, then refreshes every row rather than just the new range.
        finds.addAll(newFinds);
        notifyDataSetChanged();
    }

    @Override
    public FindViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FindViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_find,
                        parent,
                        false));
    }

    @Override
    public void onBindViewHolder(FindViewHolder holder, final int position) {
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind; both mutators call notifyDataSetChanged,
                // which rebinds the rows so the captured index stays current.
                WebViewActivity.startWithUrl(context, ApiPaths.userUrl(finds.get(position).user_id));
            }
        });
        // Transforms apply in order, so the rounded corners are cut from the already cropped
        // image.
        Glide.with(context).load(finds.get(position).cover)
                .transform(new CenterCrop(context), new RoundedCornersTransform(context))
                .dontAnimate()
                .into(holder.mainImage);
        // The avatar goes through GlideCircleTransform only, without the center crop applied to
        // the cover.
        Glide.with(context).load(finds.get(position).avatar)
                .transform(new GlideCircleTransform(context))
                .dontAnimate()
                .into(holder.avatarImage);
        holder.titleText.setText(finds.get(position).name);
        // A row without creator details leaves their texts empty.
        holder.flagText.setText(finds.get(position).creator != null && finds.get(position).creator.category != null ? finds.get(position).creator.category.name : "");
        // doing and monthly_fans are joined by string concatenation, so a null value shows as the
        // text null.
        holder.actionText.setText(finds.get(position).creator != null ? "正在创作 "+finds.get(position).creator.doing : "");
        holder.countText.setText(finds.get(position).creator != null ? finds.get(position).creator.monthly_fans+" 发电人次 / 月" : "");
    }

    @Override
    public int getItemCount() {
        return finds.size();
    }

    /**
     * Holds the item_find child views, looked up once per created row.
     */
    static class FindViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mainLayout;
        ImageView mainImage;
        ImageView avatarImage;
        TextView titleText;
        TextView flagText;
        TextView actionText;
        TextView countText;

        public FindViewHolder(View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.ll_item_find_main);
            mainImage = itemView.findViewById(R.id.iv_item_find_main);
            avatarImage = itemView.findViewById(R.id.iv_item_find_avatar);
            titleText = itemView.findViewById(R.id.tv_item_find_title);
            flagText = itemView.findViewById(R.id.tv_item_find_flag);
            actionText = itemView.findViewById(R.id.tv_item_find_action);
            countText = itemView.findViewById(R.id.tv_item_find_count);
        }
    }
}
