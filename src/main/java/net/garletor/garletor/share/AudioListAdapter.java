/*
 * Backs a RecyclerView of audio items held in a list the adapter owns. A full bind loads the cover
 * with Glide, fills title, author, duration and size, shows the download state, and wires taps
 * that open the player or delete the local file. A bind with payloads redraws only the download
 * icon and percentage. setAudios replaces the items and addAudios appends them, each followed by a
 * full refresh, while getAudios hands out the live list itself.
 */
package net.garletor.garletor.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import net.garletor.garletor.model.AudioModel;
import net.garletor.garletor.service.AudioRepository;
import net.garletor.garletor.tools.ToastUtils;

public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.AudioViewHolder> {

    /**
     * setAudios copies elements into this list, so the caller's list object is never held.
     */
    private List<AudioModel> audios = new ArrayList<>();

    private Context context;

    private Drawable downloadedIcon;
    private Drawable downloadIcon;
    private Drawable playIcon;
    private Drawable pauseIcon;

    /**
     * The four status drawables are loaded once and shared by every row.
     */
    public AudioListAdapter(Context context) {
        this.context = context;
        downloadedIcon = context.getResources().getDrawable(R.drawable.audio_downfinish);
        downloadIcon = context.getResources().getDrawable(R.drawable.audio_list_down);
        playIcon = context.getResources().getDrawable(R.drawable.audio_list_play);
        pauseIcon = context.getResources().getDrawable(R.drawable.audio_list_pause);
    }

    public void setAudios(List<AudioModel> newAudios) {
        audios.clear();
        audios.addAll(newAudios);
        notifyDataSetChanged();
    }

    public List<AudioModel> getAudios(){
        return audios;
    }

    public void addAudios(List<AudioModel> newAudios) {
        audios.addAll(newAudios);
        notifyDataSetChanged();
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AudioViewHolder(LayoutInflater.from(context).inflate(R.layout.item_audio, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AudioViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Any non-empty payload, whatever it holds, is treated as a progress update: only the icon
        // and percentage change, and the texts, image and listeners from the last full bind stay.
        if(payloads.isEmpty()){
            onBindViewHolder(holder, position);
        }else{
            if (audios.get(position).downFinish){
                holder.statusIcon.setImageDrawable(downloadedIcon);
                holder.progressText.setVisibility(View.GONE);
            }else{
                holder.statusIcon.setImageDrawable(downloadIcon);
                holder.progressText.setVisibility(View.VISIBLE);
                holder.progressText.setText(audios.get(position).downProgress+"%");
            }
        }
    }

    @Override
    public void onBindViewHolder(AudioViewHolder holder, final int position) {
        // position is captured at bind time and stays in the listener until the row is rebound.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioPlayerActivity.start(context, audios.get(position), false);
                ((Activity)context).overridePendingTransition(R.anim.activity_start_audio, R.anim.activity_stay);
            }
        });
        Glide.with(context).load(audios.get(position).audio_thumb)
                .placeholder(R.drawable.audio_emptycover)
                .dontAnimate()
                .into(holder.thumbnail);
        holder.nameText.setText(audios.get(position).title);
        holder.authorText.setText(audios.get(position).user.name);
        // time and size are decimal strings; Long.parseLong throws NumberFormatException on null
        // or non-numeric text, which fails the bind.
        holder.timeText.setText(formatDuration(Long.parseLong(audios.get(position).time)));
        BigDecimal sizeInBytes = new BigDecimal(Long.parseLong(audios.get(position).size));
        BigDecimal bytesPerMegabyte = new BigDecimal(1000000);
        // Bytes are divided by 1,000,000 with two decimals and half-up rounding. For
        // example, 2,345,678 becomes "2.35m".
        holder.sizeText.setText(sizeInBytes.divide(bytesPerMegabyte, 2, BigDecimal.ROUND_HALF_UP)+"m");
        // Same download-state rule as the payload path above: a finished item hides the
        // percentage, and any other item shows downProgress followed by %.
        if (audios.get(position).downFinish){
            holder.statusIcon.setImageDrawable(downloadedIcon);
            holder.progressText.setVisibility(View.GONE);
        }else{
            holder.statusIcon.setImageDrawable(downloadIcon);
            holder.progressText.setVisibility(View.VISIBLE);
            holder.progressText.setText(audios.get(position).downProgress+"%");
        }

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is removed only when deleteAudioFile reports success; on failure nothing
                // changes and no message is shown.
                if(AudioRepository.deleteAudioFile(context, audios.get(position))){
                    ToastUtils.showShortToastCenter(context, "删除成功");
                    // remove shifts later items down one place; the full notifyDataSetChanged
                    // below rebinds every row so each captured position matches the list again.
                    audios.remove(position);
                    // The downloaded counter is updated only when the hosting context is that
                    // activity.
                    if(context instanceof AudioListActivity){
                        ((AudioListActivity) context).countText.setText("已下载("+audios.size()+")");
                    }
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return audios.size();
    }

    /**
     * Caches the child views of item_audio so binds skip repeated findViewById lookups.
     */
    static class AudioViewHolder extends RecyclerView.ViewHolder{
        ImageView thumbnail;
        LinearLayout container;
        TextView nameText;
        TextView authorText;
        TextView timeText;
        TextView sizeText;
        ImageView deleteButton;
        ImageView statusIcon;
        TextView progressText;

        public AudioViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_audio_item);
            container = itemView.findViewById(R.id.ll_audio_item);
            nameText = itemView.findViewById(R.id.tv_audio_item_name);
            authorText = itemView.findViewById(R.id.tv_audio_item_author);
            timeText = itemView.findViewById(R.id.tv_audio_item_time);
            sizeText = itemView.findViewById(R.id.tv_audio_item_size);
            deleteButton = itemView.findViewById(R.id.iv_audio_item_delete);
            statusIcon = itemView.findViewById(R.id.iv_audio_item_downloadstatus);
            progressText = itemView.findViewById(R.id.tv_audio_item_downprogress);
        }
    }

    // formats milliseconds as hours:minutes:seconds
    public static String formatDuration(long ms) {
        // Division truncates throughout, with no zero padding and no wrap at 24 hours: 3,725,000
        // ms gives 3725 s and 62 min, so 1 hour, 2 minutes and 5 seconds, which prints as "1:2:5".
        long totalSeconds = ms / 1000L;
        long totalMinutes = totalSeconds / 60L;
        long hour = totalMinutes / 60L;
        long minute = totalMinutes % 60L;
        long second = totalSeconds % 60L;
        String date = hour+":" + minute+":" + second;
        // Every call also prints the result to standard output.
        System.out.println(date);
        return date;
    }
}
