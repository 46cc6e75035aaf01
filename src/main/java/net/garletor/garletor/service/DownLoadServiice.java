/*
 * Android service that takes an AudioModel from each start intent, adds it to a pending list and
 * hands it to AudioRepository.download. The callback removes every pending entry with the same
 * post id and stops the service once none remain. START_NOT_STICKY means the system does not
 * recreate the service after killing it unless new start intents are pending.
 */
package net.garletor.garletor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.garletor.garletor.model.AudioModel;

public class DownLoadServiice extends Service {
    private AudioModel currentAudio;
    private List<AudioModel> pendingAudios = new ArrayList<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent must carry a Serializable AudioModel under the key audioModel. This field is
        // overwritten on every start.
        currentAudio = (AudioModel) intent.getSerializableExtra("audioModel");
        pendingAudios.add(currentAudio);
        AudioRepository.download(this, currentAudio, new DownloadCallback() {
            @Override
            public void onFinished(AudioModel audioModel) {
                // Removal and the empty check run under one class-wide lock.
                synchronized (DownLoadServiice.class) {
                    Iterator<AudioModel> it = pendingAudios.iterator();
                    while (it.hasNext()) {
                        AudioModel item = it.next();
                        if (audioModel.post_id.equals(item.post_id)) {
                            it.remove();
                        }
                    }
                    if (pendingAudios.size() == 0) {
                        stopSelf();
                    }
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public interface DownloadCallback {
        void onFinished(AudioModel audioModel);
    }

}
