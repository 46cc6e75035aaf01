/*
 * Shows the player's queue of AudioModel items, with each row's listened position against its
 * total length. The row whose post_id matches the track loaded in the shared AudioPlayer shows a
 * pause or play icon for the current playback state, and the other rows hide it. Taps on the row,
 * the delete icon and the thumbnail are each passed, with the AudioModel bound to that row, to the
 * listener supplied at construction.
 */
package net.garletor.garletor.adapter;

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

import java.util.ArrayList;
import java.util.List;

import net.garletor.garletor.R;
import net.garletor.garletor.audio.AudioPlayer;
import net.garletor.garletor.model.AudioModel;

public class AudioPlayListAdapter extends RecyclerView.Adapter<AudioPlayListAdapter.MyViewHolder> {
    private List<AudioModel> dataList = new ArrayList<>();
    private Context context;
    private Drawable drawablePlay;
    private Drawable drawablePause;

    /**
     * The listener is required: every click handler calls it without a null check, so a null
     * listener throws on the first tap.
     */
    public AudioPlayListAdapter(Context context,OnClickItemListener onClickItemListener) {
        this.context = context;
        drawablePlay = context.getResources().getDrawable(R.drawable.audio_list_play);
        drawablePause = context.getResources().getDrawable(R.drawable.audio_list_pause);
        this.onClickItemListener=onClickItemListener;
    }

    /**
     * Returns the live list behind the rows, so changes made through it need a notify call before
     * they are shown.
     */
    public List<AudioModel> getPlayList(){
        return dataList;
    }

    /**
     * Replaces all rows with the elements of datas and rebinds the whole list.
     */
    public void refreshData(List<AudioModel> datas) {
        dataList.clear();
        dataList.addAll(datas);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AudioPlayListAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_audioplay, parent, false));
    }

    OnClickItemListener onClickItemListener;

    @Override
    public void onBindViewHolder(@NonNull AudioPlayListAdapter.MyViewHolder holder, int position) {
        // The model is captured rather than the position, so callbacks receive the item this row
        // was bound with.
        AudioModel audioModel=dataList.get(position);
        holder.ll_audioplay_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickItemListener.clickItem(audioModel);
            }
        });
        Glide.with(context).load(dataList.get(position).audio_thumb).placeholder(R.drawable.audio_emptycover).dontAnimate().into(holder.iv_audioplay_item);
        holder.tv_audioplay_item_name.setText(dataList.get(position).title);
        holder.tv_audioplay_item_author.setText(dataList.get(position).user.name);
        // Shows the listened position over the total length, e.g. playRecordTime 65000 with time
        // "180000" shows 00:01:05 / 00:03:00. A time that fails to parse blanks the text instead
        // of throwing.
        if (!TextUtils.isEmpty(dataList.get(position).time)){
            try {
                holder.tv_audioplay_item_time.setText(ms2Hms(dataList.get(position).playRecordTime)+" / "+ms2Hms(Long.parseLong(dataList.get(position).time)));
            }catch (Exception e){
                holder.tv_audioplay_item_time.setText("");
            }
        }else{
            holder.tv_audioplay_item_time.setText("");
        }
        // The icon reflects the player's state only at bind time and changes only when the row is
        // bound again. A loaded track's post_id must not be null here, since equals is called on
        // it.
        if (AudioPlayer.get().getMusic()!=null&&AudioPlayer.get().getMusic().post_id.equals(audioModel.post_id)){
            holder.iv_audioplay_item_playstatus.setVisibility(View.VISIBLE);
            if (AudioPlayer.get().isPlaying()){
                holder.iv_audioplay_item_playstatus.setImageDrawable(drawablePause);
            }else{
                holder.iv_audioplay_item_playstatus.setImageDrawable(drawablePlay);
            }
        }else{
            // The icon is hidden explicitly because recycled views may still show it from an
            // earlier row.
            holder.iv_audioplay_item_playstatus.setVisibility(View.GONE);
        }
        holder.iv_audioplay_item_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickItemListener.clickDeleteIcon(audioModel);
            }
        });
        // The thumbnail has its own handler, which reports clickAvatar rather than clickItem.
        holder.iv_audioplay_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickItemListener.clickAvatar(audioModel);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_audioplay_item;
        LinearLayout ll_audioplay_item;
        TextView tv_audioplay_item_name;
        TextView tv_audioplay_item_author;
        TextView tv_audioplay_item_time;
        ImageView iv_audioplay_item_playstatus;
        ImageView iv_audioplay_item_delete;

        public MyViewHolder(View view) {
            super(view);
            iv_audioplay_item = view.findViewById(R.id.iv_audioplay_item);
            ll_audioplay_item = view.findViewById(R.id.ll_audioplay_item);
            tv_audioplay_item_name = view.findViewById(R.id.tv_audioplay_item_name);
            tv_audioplay_item_author = view.findViewById(R.id.tv_audioplay_item_author);
            tv_audioplay_item_time=view.findViewById(R.id.tv_audioplay_item_time);
            iv_audioplay_item_playstatus=view.findViewById(R.id.iv_audioplay_item_playstatus);
            iv_audioplay_item_delete=view.findViewById(R.id.iv_audioplay_item_delete);
        }
    }

    public interface OnClickItemListener{
        void clickItem(AudioModel audioModel);
        void clickDeleteIcon(AudioModel audioModel);
        void clickAvatar(AudioModel audioModel);
    }

    /**
     * Gives the same output as AudioListAdapter.ms2Hms: whole seconds as zero-padded hh:mm:ss,
     * with hours not wrapped. For example, 65000 ms gives 00:01:05.
     */
    public static String ms2Hms(long ms) {
        long hour, min, sec;
        hour = (ms / 1000 / 60 / 60);
        min = (ms / 1000 / 60 % 60);
        sec = (ms / 1000 % 60);

        String show_hour;
        String show_min;
        String show_sec;

         show_hour = ("" + hour).length() == 1 ? "0" + hour : "" + hour;
         show_min = ("" + min).length() == 1 ? "0" + min : "" + min;
         show_sec = ("" + sec).length() == 1 ? "0" + sec : "" + sec;
        return show_hour + ":" + show_min + ":" + show_sec;
    }
}
