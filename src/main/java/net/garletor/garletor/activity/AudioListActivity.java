/*
 * Shows the downloaded audios in a list, reloads them each time the screen resumes, and patches
 * single rows as download progress events arrive. loadAudios reads the list from AudioRepository
 * on an IO thread. Back on the main thread it updates the count label and hands the list to the
 * adapter, whose list messageEventBus later searches by URL. A delete tap goes straight to the
 * adapter, and the back arrow finishes the activity.
 */
package net.garletor.garletor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import net.garletor.garletor.R;
import net.garletor.garletor.model.AudioDownloadModel;
import net.garletor.garletor.model.AudioModel;
import net.garletor.garletor.service.AudioRepository;
import net.garletor.garletor.adapter.AudioListAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 已下载音频列表
 */
public class AudioListActivity extends BaseActivity implements View.OnClickListener
{
    private ImageView backImage;
    private RecyclerView audioList;
    public TextView countText;

    private AudioListAdapter adapter;

    public static void start(Context context)
    {
        Intent intent = new Intent();
        intent.setClass(context, AudioListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audiolist);

        initViews();
    }

    /**
     * Must run after setContentView so the lookups find this layout's views. The delete callback
     * passes the tapped position straight to the adapter, with no confirmation.
     */
    private void initViews()
    {
        countText = findViewById(R.id.tv_audiolist_count);
        backImage = findViewById(R.id.iv_back);
        audioList = findViewById(R.id.rl_audiolist);
        backImage.setOnClickListener(this);

        audioList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AudioListAdapter(this);
        adapter.setOnClickItemListener(new AudioListAdapter.OnClickItemListener()
        {
            @Override
            public void onClickDelete(int position)
            {
                adapter.deleteData(position);
            }
        });
        audioList.setAdapter(adapter);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloading here as well as on first display refreshes the rows and the count whenever the
        // user comes back to this screen.
        loadAudios();
    }

    /**
     * 加载所有音频
     */
    private void loadAudios()
    {
        // The repository read runs on Schedulers.io() and the result arrives on the main thread,
        // where the views may be touched. The subscription is made during onResume, so AutoDispose
        // disposes it at the matching onPause and a late result is not applied once the screen is
        // paused.
        Observable.create(new ObservableOnSubscribe<List<AudioModel>>()
        {
            @Override
            public void subscribe(ObservableEmitter<List<AudioModel>> e) throws Exception
            {
                e.onNext(AudioRepository.getAudioList(AudioListActivity.this));
                e.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.<List<AudioModel>>autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new Consumer<List<AudioModel>>()
                {
                    @Override
                    public void accept(List<AudioModel> audios) throws Exception
                    {
                        // The label carries the list size, e.g. three entries give 已下载音频（3）.
                        countText.setText("已下载音频（" + audios.size() + "）");
                        // An empty list also clears the rows shown before.
                        if (audios.size() <= 0)
                        {
                            adapter.refreshData(audios);
                            return;
                        }
                        adapter.refreshData(audios);
                    }
                });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(AudioDownloadModel event)
    {
        // Updates progress in place on the adapter's own list instead of reloading it. Events that
        // arrive before the first load has filled the adapter are ignored. Every row whose audio
        // URL equals the event URL is updated, not just the first. The non-null payload in
        // notifyItemChanged lets the adapter rebind only part of that row.
        List<AudioModel> audioModels = adapter.getDataList();
        if (audioModels == null || audioModels.size() == 0)
        {
            return;
        }
        for (int i = 0; i < audioModels.size(); i++)
        {
            if (event.url.equals(audioModels.get(i).audio))
            {
                audioModels.get(i).downProgress = event.progress;
                audioModels.get(i).downFinish = event.downFinish;
                adapter.notifyItemChanged(i, 0);
            }
        }
    }
}
