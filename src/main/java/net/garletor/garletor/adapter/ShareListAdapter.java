/*
 * Feeds a share panel in a RecyclerView. refreshData builds the entry list: five built-in entries,
 * then any entries from the caller, then two more built-ins. onBindViewHolder matches each entry's
 * title to one of the seven listeners given to the constructor. An entry with any other title
 * hides the share layout and runs, in the bridge web view, a JavaScript function named by the
 * entry, passing its param as JSON. The night flag picks drawables in refreshData and text colour
 * at bind time, and the list stays empty until refreshData is called.
 */
package net.garletor.garletor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.garletor.garletor.R;
import net.garletor.garletor.model.AddPic;

public class ShareListAdapter extends RecyclerView.Adapter<ShareListAdapter.MyViewHolder> {

    private Context context;
    private Gson gson = new Gson();
    /**
     * One listener per built-in entry, chosen by title in onBindViewHolder.
     */
    private View.OnClickListener weiboListener, wechatListener, momentsListener, qqListener,
            copyLinkListener, browserListener, moreListener;

    /**
     * Hidden when a custom entry is tapped, before its script call runs.
     */
    private View shareLayout;
    private BridgeWebView webView;

    private boolean isNight;
    private List<AddPic> dataList = new ArrayList<AddPic>();

    public ShareListAdapter(Context context, BridgeWebView webView, View shareLayout,
                            View.OnClickListener weiboListener, View.OnClickListener wechatListener,
                            View.OnClickListener momentsListener, View.OnClickListener qqListener,
                            View.OnClickListener copyLinkListener, View.OnClickListener browserListener,
                            View.OnClickListener moreListener) {
        this.context = context;
        this.weiboListener = weiboListener;
        this.wechatListener = wechatListener;
        this.momentsListener = momentsListener;
        this.qqListener = qqListener;
        this.copyLinkListener = copyLinkListener;
        this.browserListener = browserListener;
        this.moreListener = moreListener;
        this.webView = webView;
        this.shareLayout = shareLayout;
    }



    /**
     * Returns the live list, which refreshData rebuilds in place.
     */
    public List<AddPic> getDataList() {
        return dataList;
    }

    /**
     * Rebuilds the whole list on each call. Built-ins come first, then custom entries, then "open
     * in browser" and "more". For example, two custom entries give nine items, and null gives
     * seven.
     */
    public void refreshData(List<AddPic> datas, boolean isNight) {
        this.isNight = isNight;

        dataList.clear();

        AddPic addPic;

        addPic = new AddPic();
        addPic.drawableIcon = isNight?R.drawable.share_sina_night:R.drawable.share_sina_day;
        addPic.title = "微博";
        dataList.add(addPic);

        addPic = new AddPic();
        addPic.drawableIcon = isNight?R.drawable.share_wechat_night:R.drawable.share_wechat_day;
        addPic.title = "微信好友";
        dataList.add(addPic);

        addPic = new AddPic();
        addPic.drawableIcon = isNight?R.drawable.share_pyq_night:R.drawable.share_pyq_day;
        addPic.title = "朋友圈";
        dataList.add(addPic);

        addPic = new AddPic();
        addPic.drawableIcon = isNight?R.drawable.share_qq_night:R.drawable.share_qq_day;
        addPic.title = "QQ";
        dataList.add(addPic);

        addPic = new AddPic();
        addPic.drawableIcon = isNight?R.drawable.share_copy_night:R.drawable.share_copy_day;
        addPic.title = "复制链接";
        dataList.add(addPic);

        // A null argument is skipped. Custom entries are added as given, keeping their own title,
        // icon and drawableIcon.
        if (datas != null) {
            dataList.addAll(datas);
        }


        addPic = new AddPic();
        addPic.drawableIcon = isNight?R.drawable.share_browser_night:R.drawable.share_browser_day;
        addPic.title = "浏览器打开";
        dataList.add(addPic);

        addPic = new AddPic();
        addPic.drawableIcon = isNight?R.drawable.share_more_night:R.drawable.share_more_day;
        addPic.title = "更多";
        dataList.add(addPic);

        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_share_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Matching is by title string only, so a custom entry whose title equals a built-in title
        // gets that built-in's listener instead of its script call.
        if ("微博".equals(dataList.get(position).title)) {
            holder.ll_share_item.setOnClickListener(weiboListener);
        } else if ("微信好友".equals(dataList.get(position).title)) {
            holder.ll_share_item.setOnClickListener(wechatListener);
        } else if ("朋友圈".equals(dataList.get(position).title)) {
            holder.ll_share_item.setOnClickListener(momentsListener);
        } else if ("QQ".equals(dataList.get(position).title)) {
            holder.ll_share_item.setOnClickListener(qqListener);
        } else if ("复制链接".equals(dataList.get(position).title)) {
            holder.ll_share_item.setOnClickListener(copyLinkListener);
        } else if ("浏览器打开".equals(dataList.get(position).title)) {
            holder.ll_share_item.setOnClickListener(browserListener);
        } else if ("更多".equals(dataList.get(position).title)) {
            holder.ll_share_item.setOnClickListener(moreListener);
        } else {
            // Custom item: hide the panel and call its JS handler in the page
            holder.ll_share_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareLayout.setVisibility(View.GONE);
                    // Builds the call as name(json). For example, func_name "onShare" with a param
                    // that serializes to {"a":1} loads javascript:onShare({"a":1}).
                    webView.loadUrl("javascript:" + dataList.get(position).func_name + "(" + gson.toJson(dataList.get(position).param) + ")");
                }
            });
        }
        // A positive resource id means a local drawable is shown; otherwise the entry's icon value
        // is loaded with no placeholder.
        int defaultIcon = getDefaultIcon(dataList.get(position).title, dataList.get(position).drawableIcon);
        if (defaultIcon > 0) {
            Glide.with(context)
                    .load(defaultIcon)
                    .placeholder(defaultIcon)
                    .dontAnimate()
                    .into(holder.iv_share_item);

        } else {
            Glide.with(context)
                    .load(dataList.get(position).icon)
                    .placeholder(null)
                    .dontAnimate()
                    .into(holder.iv_share_item);
        }

        // An entry titled "保存图片并分享" is labelled "生成海报" on screen; getDefaultIcon gives both titles
        // the same QR icon.
        holder.tv_share_item.setText(("保存图片并分享".equals(dataList.get(position).title)) ? "生成海报" : dataList.get(position).title);
        // Context.getColor exists only from API 23, so on older devices the text keeps the colour
        // set in the layout.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            holder.tv_share_item.setTextColor(context.getColor(isNight?R.color.textGrey_night:R.color.textGrey_day));
        }
    }

    /**
     * Either poster title gets the QR drawable for the current theme, ignoring drawableIcon; any
     * other title returns drawableIcon unchanged. The title must not be null, because equals is
     * called on it.
     */
    public int getDefaultIcon(String title, int drawableIcon) {
        if (title.equals("生成海报") || title.equals("保存图片并分享")) {
            return isNight?R.drawable.share_qr_night:R.drawable.share_qr_day;
        } else {
            return drawableIcon;
        }
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Looks up the item's three views once per holder, and RecyclerView reuses them across
     * positions.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_share_item;
        ImageView iv_share_item;
        TextView tv_share_item;

        public MyViewHolder(View view) {
            super(view);
            ll_share_item = view.findViewById(R.id.ll_share_item);
            iv_share_item = view.findViewById(R.id.iv_share_item);
            tv_share_item = view.findViewById(R.id.tv_share_item);
        }
    }
}
