package net.garletor.garletor.audio;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound by every BaseActivity. Creating it brings up the player, the media session and the
 * notifier, all of which need a live service.
 */
public class PlayService extends Service {

    public class PlayBinder extends Binder {
        public PlayService getService() {
            return PlayService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each init gets this service as its context and runs once per service creation, since
        // onCreate runs only when the service is first created.
        AudioPlayer.get().init(this);
        MediaSessionManager.get().init(this);
        Notifier.get().init(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets a new binder, but all of them return this same service from getService.
        return new PlayBinder();
    }
}
