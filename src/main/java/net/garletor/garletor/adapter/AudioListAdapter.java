/*
 * Shows downloaded audio items in a RecyclerView, each row with cover, title, author, duration,
 * size and download state. Callers fill the adapter through refreshData or addData. A row tap
 * selects play list source 1 on the shared AudioPlayer and opens the player screen, while a tap on
 * the delete icon only reports the row's position to the registered listener. deleteData removes
 * the file through AudioRepository and, on success, drops the row and updates the count on the
 * hosting list screen. Binds with a payload refresh only the download status, so progress updates
 * do not reload the cover and texts.
 */
package net.garletor.garletor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.garletor.garletor.R;
import net.garletor.garletor.activity.AudioListActivity;
import net.garletor.garletor.activity.AudioPlayerActivity;
import net.garletor.garletor.audio.AudioPlayer;
import net.garletor.garletor.model.AudioModel;
import net.garletor.garletor.service.AudioRepository;
import net.garletor.garletor.tools.ToastUtils;

public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.MyViewHolder> {
    /**
     * Owned by the adapter: refreshData and addData copy elements into it rather than keeping the
     * caller's list.
     */
    private List<AudioModel> dataList = new ArrayList<>();
    private Context context;
    private Drawable drawableDownFinish;
    private Drawable drawableDowning;
    private Drawable drawablePlay;
    private Drawable drawablePause;

    public AudioListAdapter(Context context) {
        this.context = context;
        // Each drawable is resolved once per adapter and then reused by every bind, instead of
        // being loaded for each row.
        drawableDownFinish = context.getResources().getDrawable(R.drawable.audio_downfinish);
        drawableDowning = context.getResources().getDrawable(R.drawable.audio_list_down);
        drawablePlay = context.getResources().getDrawable(R.drawable.audio_list_play);
        drawablePause = context.getResources().getDrawable(R.drawable.audio_list_pause);
    }

    /**
     * Replaces all rows with the elements of datas and redraws the whole list; a null datas throws
     * from addAll.
     */
    public void refreshData(List<AudioModel> datas) {
        dataList.clear();
        dataList.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * The file is deleted first. Only when AudioRepository reports success is the toast shown, the
     * row removed and the list refreshed; on failure the row stays and nothing is shown. position
     * must be a current index, otherwise get throws IndexOutOfBoundsException.
     */
    public void deleteData(int position){
        boolean isDelete=AudioRepository.deleteAudioFile(context,dataList.get(position));
        if (isDelete){
            ToastUtils.showShortToastCenter(context,"删除成功");
            dataList.remove(position);
            // The count label is updated only when the adapter was built with an AudioListActivity
            // as its context. For example, removing one of 5 rows shows 已下载(4).
            if (context instanceof AudioListActivity){
                ((AudioListActivity)context).countText.setText("已下载("+dataList.size()+")");
            }
            // A full refresh rebinds every row, which also renews the position captured by each
            // row's click listeners after the indices shift.
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, so changes made through it are not shown until a notify call.
     */
    public List<AudioModel> getDataList(){
        return dataList;
    }

    /**
     * Appends after the existing rows without clearing them, e.g. for a further page.
     */
    public void addData(List<AudioModel> datas) {
        dataList.addAll(datas);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AudioListAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_audio, parent, false));
    }

    public OnClickItemListener onClickItemListener;

    @Override
    public void onBindViewHolder(@NonNull AudioListAdapter.MyViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads mean a full bind. Any non-empty payload, whatever it holds, refreshes
        // only the download icon and the progress text.
        if(payloads.isEmpty()){
            onBindViewHolder(holder,position);
        }else{
            // Uses the same status logic as the full bind below, so the two must be changed
            // together.
            if (dataList.get(position).downFinish){
                holder.iv_audio_item_downloadstatus.setImageDrawable(drawableDownFinish);
                holder.tv_audio_item_downprogress.setVisibility(View.GONE);
            }else{
                holder.iv_audio_item_downloadstatus.setImageDrawable(drawableDowning);
                holder.tv_audio_item_downprogress.setVisibility(View.VISIBLE);
                holder.tv_audio_item_downprogress.setText(dataList.get(position).downProgress + "%");
            }
        }

    }

    @Override
    public void onBindViewHolder(@NonNull AudioListAdapter.MyViewHolder holder, int position) {
        holder.ll_audio_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Completion then moves on through the downloads list.
                AudioPlayer.get().setPlayListSource(1);
                AudioPlayerActivity.start(context,dataList.get(position),false);
                ((Activity)context).overridePendingTransition(R.anim.activity_start_audio, R.anim.activity_stay);
            }
        });
        // The placeholder stays visible until the thumbnail loads, and dontAnimate swaps the image
        // in without a fade.
        Glide.with(context).load(dataList.get(position).audio_thumb).placeholder(R.drawable.audio_emptycover).dontAnimate().into(holder.iv_audio_item);
        holder.tv_audio_item_name.setText(dataList.get(position).title);
        holder.tv_audio_item_author.setText(dataList.get(position).user.name);
        // time is a numeric string of milliseconds; an empty or missing one leaves the text blank.
        if (TextUtils.isEmpty(dataList.get(position).time)){
            holder.tv_audio_item_time.setText("");
        }else{
            // A non-numeric time throws NumberFormatException here; e.g. "3725000" shows 01:02:05.
            holder.tv_audio_item_time.setText(ms2Hms(Long.parseLong(dataList.get(position).time)));
        }
        // size is divided by 1,000,000 and rounded half up to two decimals, e.g. "15234567" shows
        // 15.23mb. It is parsed without an empty check, so an empty or non-numeric size throws
        // NumberFormatException.
        BigDecimal bigDecimal=new BigDecimal(Long.parseLong(dataList.get(position).size));
        BigDecimal divideBigDecimal=new BigDecimal(1000000);
        holder.tv_audio_item_size.setText(bigDecimal.divide(divideBigDecimal,2, BigDecimal.ROUND_HALF_UP)+"mb");
        if (dataList.get(position).downFinish){
            holder.iv_audio_item_downloadstatus.setImageDrawable(drawableDownFinish);
            holder.tv_audio_item_downprogress.setVisibility(View.GONE);
        }else{
            holder.iv_audio_item_downloadstatus.setImageDrawable(drawableDowning);
            holder.tv_audio_item_downprogress.setVisibility(View.VISIBLE);
            // Progress is shown as the raw number followed by a percent sign, e.g. 45 shows 45%.
            holder.tv_audio_item_downprogress.setText(dataList.get(position).downProgress + "%");
        }
        holder.iv_audio_item_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a registered listener the delete icon does nothing. The listener gets
                // the position captured at this bind, and the adapter itself deletes nothing here.
                if (onClickItemListener!=null){
                    onClickItemListener.onClickDelete(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_audio_item;
        LinearLayout ll_audio_item;
        TextView tv_audio_item_name;
        TextView tv_audio_item_author;
        TextView tv_audio_item_time;
        TextView tv_audio_item_size;
        ImageView iv_audio_item_delete;
        ImageView iv_audio_item_downloadstatus;
        TextView tv_audio_item_downprogress;

        public MyViewHolder(View view) {
            super(view);
            iv_audio_item = view.findViewById(R.id.iv_audio_item);
            ll_audio_item = view.findViewById(R.id.ll_audio_item);
            tv_audio_item_name = view.findViewById(R.id.tv_audio_item_name);
            tv_audio_item_author = view.findViewById(R.id.tv_audio_item_author);
            tv_audio_item_time=view.findViewById(R.id.tv_audio_item_time);
            tv_audio_item_size=view.findViewById(R.id.tv_audio_item_size);
            iv_audio_item_delete=view.findViewById(R.id.iv_audio_item_delete);
            iv_audio_item_downloadstatus=view.findViewById(R.id.iv_audio_item_downloadstatus);
            tv_audio_item_downprogress=view.findViewById(R.id.tv_audio_item_downprogress);
        }
    }

    public interface OnClickItemListener {
        void onClickDelete(int position);
    }

    public void setOnClickItemListener(AudioListAdapter.OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    /**
     * Formats milliseconds as hh:mm:ss using integer division, so leftover milliseconds are
     * dropped. Hours are not wrapped: 3725000 ms gives 01:02:05, and 360000000 ms gives 100:00:00.
     */
    public static String ms2Hms(long ms) {
        long hour, min, sec;
        hour = (ms / 1000 / 60 / 60);
        min = (ms / 1000 / 60 % 60);
        sec = (ms / 1000 % 60);

        String show_hour;
        String show_min;
        String show_sec;

        // Only single-digit values get a leading zero; wider values, such as hours above 99, are
        // kept as they are.
        show_hour = ("" + hour).length() == 1 ? "0" + hour : "" + hour;
        show_min = ("" + min).length() == 1 ? "0" + min : "" + min;
        show_sec = ("" + sec).length() == 1 ? "0" + sec : "" + sec;
        return show_hour + ":" + show_min + ":" + show_sec;
    }
}
