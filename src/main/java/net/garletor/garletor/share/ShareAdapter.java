/*
 * Lists share targets in a RecyclerView: seven fixed entries first, then any extra items the
 * caller passes. Positions 0 to 6 take the matching click listener given to the constructor. Any
 * later position hides containerLayout and calls a JavaScript function in the BridgeWebView named
 * by the item's func_name, with its param serialized by Gson. Icons come from a local drawable
 * when drawableIcon is positive, otherwise from the item's icon, with a placeholder chosen by
 * title.
 */
package net.garletor.garletor.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.garletor.garletor.R;
import net.garletor.garletor.model.AddPic;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder> {

    private View.OnClickListener weiboListener;
    private View.OnClickListener wechatListener;
    private View.OnClickListener momentsListener;
    private View.OnClickListener qqListener;
    private View.OnClickListener browserListener;
    private View.OnClickListener copyListener;
    private View.OnClickListener moreListener;

    private Context context;
    private RelativeLayout containerLayout;
    private BridgeWebView webView;
    /**
     * After setShareItems, indices 0 to 6 hold the fixed entries in the order onBindViewHolder
     * assumes.
     */
    private List<AddPic> shareItems = new ArrayList<AddPic>();
    private Gson gson = new Gson();

    public ShareAdapter(Context context, BridgeWebView webView, RelativeLayout containerLayout,
                        View.OnClickListener weiboListener,
                        View.OnClickListener wechatListener,
                        View.OnClickListener momentsListener,
                        View.OnClickListener qqListener,
                        View.OnClickListener browserListener,
                        View.OnClickListener copyListener,
                        View.OnClickListener moreListener){
        this.context = context;
        this.weiboListener = weiboListener;
        this.wechatListener = wechatListener;
        this.momentsListener = momentsListener;
        this.qqListener = qqListener;
        this.browserListener = browserListener;
        this.copyListener = copyListener;
        this.moreListener = moreListener;

        this.webView = webView;
        this.containerLayout = containerLayout;
    }

    public List<AddPic> getShareItems(){
        return shareItems;
    }

    public void setShareItems(List<AddPic> shareItems) {
        // Clearing first keeps repeated calls from stacking the fixed entries; if the argument is
        // the list from getShareItems, this also empties it before it is read.
        this.shareItems.clear();
        List<AddPic> addPics = new ArrayList<>();
        AddPic weibo = new AddPic();
        weibo.drawableIcon = R.drawable.umeng_socialize_weibo;
        weibo.title = "微博";
        AddPic wechat = new AddPic();
        wechat.drawableIcon = R.drawable.umeng_socialize_wechat;
        wechat.title = "微信好友";
        AddPic moments = new AddPic();
        moments.drawableIcon = R.drawable.umeng_socialize_wxcircle;
        moments.title = "朋友圈";
        AddPic qq = new AddPic();
        qq.drawableIcon = R.drawable.umeng_socialize_qq;
        qq.title = "QQ";
        AddPic inbrowser = new AddPic();
        inbrowser.drawableIcon = R.drawable.share_chrome;
        inbrowser.title = "浏览器打开";
        AddPic copy = new AddPic();
        copy.drawableIcon = R.drawable.share_paperclip;
        copy.title = "复制链接";
        AddPic more = new AddPic();
        more.drawableIcon = R.drawable.share_more;
        more.title = "更多";
        // This order must match the position checks in onBindViewHolder, from the first entry at 0
        // to the last at 6.
        addPics.add(weibo);
        addPics.add(wechat);
        addPics.add(moments);
        addPics.add(qq);
        addPics.add(inbrowser);
        addPics.add(copy);
        addPics.add(more);
        this.shareItems.addAll(addPics);
        // A null argument leaves only the seven fixed entries.
        if(shareItems!=null){
            this.shareItems.addAll(shareItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShareViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_share_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ShareViewHolder holder, final int position) {
        // Listeners follow position, not item content, which is why the fixed entries must stay
        // first.
        if(position==0){
            holder.container.setOnClickListener(weiboListener);
        }else if(position==1){
            holder.container.setOnClickListener(wechatListener);
        }else if(position==2){
            holder.container.setOnClickListener(momentsListener);
        }else if(position==3){
            holder.container.setOnClickListener(qqListener);
        }else if(position==4){
            holder.container.setOnClickListener(browserListener);
        }else if(position==5){
            holder.container.setOnClickListener(copyListener);
        }else if(position==6){
            holder.container.setOnClickListener(moreListener);
        }else{
            // position is captured at bind time for the item lookups inside this listener.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    containerLayout.setVisibility(View.GONE);
                    // Builds a call such as javascript:fn({"a":1}) for func_name fn and a param
                    // that serializes to {"a":1}; a null param gives fn(null).
                    webView.loadUrl("javascript:"+shareItems.get(position).func_name+"("+gson.toJson(shareItems.get(position).param)+")");
                }
            });
        }
        // The fixed entries set drawableIcon and load from resources; extra items without a
        // positive value load their icon field instead.
        if(shareItems.get(position).drawableIcon>0){
            Glide.with(context).load(Integer.valueOf(shareItems.get(position).drawableIcon))
                    .dontAnimate()
                    .into(holder.icon);
        }else if(iconForTitle(shareItems.get(position).title)>0){
            Glide.with(context).load(shareItems.get(position).icon)
                    .placeholder(iconForTitle(shareItems.get(position).title))
                    .dontAnimate()
                    .into(holder.icon);
        }else{
            // Titles without a mapped drawable show no placeholder while loading.
            Glide.with(context).load(shareItems.get(position).icon)
                    .placeholder(null)
                    .dontAnimate()
                    .into(holder.icon);
        }
        holder.titleText.setText(shareItems.get(position).title);
    }

    /**
     * Maps a title to a placeholder drawable and returns 0 when none matches; only one title is
     * mapped.
     */
    public int iconForTitle(String title){
        if(title.equals("保存图片并分享")){
            return R.drawable.share_save;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return shareItems.size();
    }

    /**
     * Holds the layout_share_item child views, looked up once per created row.
     */
    static class ShareViewHolder extends RecyclerView.ViewHolder{
        LinearLayout container;
        ImageView icon;
        TextView titleText;

        public ShareViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_share_item);
            icon = itemView.findViewById(R.id.iv_share_item);
            titleText = itemView.findViewById(R.id.tv_share_item);
        }
    }


}
