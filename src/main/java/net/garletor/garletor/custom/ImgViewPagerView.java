/*
 * A full-screen image viewer: setImgs builds one ImageItemView per url into a ViewPager, binds a
 * dot indicator to it and jumps to the url marked current. A long press on an image opens the save
 * overlay through show. The overlay's save button checks storage permission through the hosting
 * BaseActivity, then saveImage downloads the page at currentPage with Glide, and copyFile writes
 * it to the download folder and asks the media scanner to index it. A plain click on any image
 * hides the whole viewer. The context must be a BaseActivity, because the save handler casts it.
 */
package net.garletor.garletor.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.garletor.garletor.R;
import net.garletor.garletor.activity.BaseActivity;
import net.garletor.garletor.constant.AppConstants;
import net.garletor.garletor.model.ImgsModel;
import net.garletor.garletor.share.BannerPagerAdapter;
import net.garletor.garletor.tools.ToastUtils;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class ImgViewPagerView extends FrameLayout {
    private Context context;
    private ViewPager viewPager;
    private MagicIndicator magicIndicator;

    /**
     * The model from the last setImgs call; the save button reads its urls.
     */
    private ImgsModel imgs;

    /**
     * Save overlay; show and hide change only its visibility, not the viewer's own, which setImgs
     * and the image clicks control.
     */
    private ViewGroup tipsLayout;
    private TextView titleView;
    private TextView contentView;
    private TextView cancelView;
    private TextView doneView;

    public ImgViewPagerView(@NonNull Context context) {
        this(context, null);
    }

    public ImgViewPagerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImgViewPagerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Opens only the save overlay, which can be seen only while the viewer itself is visible.
     */
    public void show() {
        tipsLayout.setVisibility(View.VISIBLE);
    }

    public void hide() {
        tipsLayout.setVisibility(View.GONE);
    }

    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_imgvp, this, true);
        viewPager = view.findViewById(R.id.vp_vp);
        magicIndicator = view.findViewById(R.id.vp_magic_indicator);

        tipsLayout = findViewById(R.id.tips_layout);
        titleView = tipsLayout.findViewById(R.id.tv_tips_title);
        contentView = tipsLayout.findViewById(R.id.tv_tips_content);
        cancelView = tipsLayout.findViewById(R.id.tv_tips_cancel);
        doneView = tipsLayout.findViewById(R.id.tv_tips_done);

        tipsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swallow clicks so they do not reach the pager below
            }
        });

        // The overlay serves as a plain confirm dialog, with no body text, a fixed title and fixed
        // button labels.
        contentView.setVisibility(GONE);
        titleView.setText("保存图片");
        doneView.setText("保存");
        doneView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // When permission is missing, the request is made and nothing is saved; the
                // overlay stays open so the user can press save again after granting it.
                if(((BaseActivity)context).isStoragePermissionDenied()){
                    ((BaseActivity)context).requestStoragePermission();
                    return;
                }
                // currentPage is set by setImgs and then by onPageSelected; it indexes into
                // imgs.urls and assumes setImgs ran first.
                saveImage(imgs.urls.get(currentPage));
                hide();
            }
        });
        cancelView.setText("取消");
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same effect as hide.
                tipsLayout.setVisibility(GONE);
            }
        });
    }
    /**
     * Index of the page the save overlay acts on; set by setImgs and by the page-change listener.
     */
    private int currentPage=0;
    /**
     * Rebuilds every page on each call, so calling it again replaces the adapter, the navigator
     * and the page listener rather than adding to them. With an empty url list the pager has no
     * pages and currentPage stays 0.
     */
    public void setImgs(ImgsModel imgs) {
        setVisibility(VISIBLE);
        this.imgs = imgs;

        List<ImageItemView> list = new ArrayList<>();
        int currentIndex=0;
        for (int i = 0; i < imgs.urls.size(); i++) {
            String url=imgs.urls.get(i);
            // The last url equal to imgs.current wins, and with no match the viewer opens at page
            // 0; for example, urls [a, b, a] with current a give index 2.
            if(url.equals(imgs.current)){
                currentIndex=i;
            }

            ImageItemView imageItemView = new ImageItemView(context);
            // Each page gets this viewer for its long press and a click listener that hides the
            // whole viewer.
            imageItemView.setData(this,url, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setVisibility(GONE);
                }
            });
            list.add(imageItemView);
        }

        viewPager.setAdapter(new BannerPagerAdapter(list));

        CirclePageNavigator circleNavigator = new CirclePageNavigator(context);
        // One dot per url; tapping a dot moves the pager to that page.
        circleNavigator.setCircleCount(imgs.urls.size());
        circleNavigator.setNormalCircleColor(Color.LTGRAY);
        circleNavigator.setSelectedCircleColor(getResources().getColor(R.color.mainColor));
        circleNavigator.setCircleClickListener(new CirclePageNavigator.OnCircleClickListener() {
            @Override
            public void onCircleClick(int position) {
                viewPager.setCurrentItem(position);
            }
        });
        magicIndicator.setNavigator(circleNavigator);
        // Keeps the dots in step with the pager's scrolling and selection.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        // Replaces any listener set by an earlier call; it only records the selected index for the
        // save button.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Jump without animation; the pager may not report a selection for it, so currentPage is
        // set here too.
        currentPage = currentIndex;
        viewPager.setCurrentItem(currentIndex,false);
    }

    /**
     * 保存图片
     */
    public void saveImage(final String url) {
        // Glide delivers the downloaded file to this target's onResourceReady, so the extension
        // check and the copy run only after the download has finished.
        Glide.with(context)
                .load(url)
                .downloadOnly(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File file, GlideAnimation<? super File> glideAnimation) {
                        // The extension is whatever follows the last dot of the file name, query
                        // and fragment left out, e.g. "a/b.png?w=1" gives "png"; a name without a
                        // dot gets "jpg".
                        String name = url.split("[?#]")[0];
                        String[] extensions = name.substring(name.lastIndexOf('/') + 1).split("\\.");
                        String ext = "jpg";
                        if (extensions != null && extensions.length > 1) {
                            ext = extensions[extensions.length - 1];
                        }
                        File dirFile = new File(AppConstants.downloadDir);
                        // mkdirs also creates any missing parent folders of the download
                        // directory.
                        if (!dirFile.exists()) {
                            dirFile.mkdirs();
                        }
                        // The new name is the current time in milliseconds plus the extension, so
                        // each save writes a new file instead of overwriting an earlier one,
                        // unless two saves land in the same millisecond.
                        copyFile(file.getAbsolutePath(), AppConstants.downloadDir + File.separator + System.currentTimeMillis() + "." + ext);
                    }
                });
    }

    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     * @return boolean
     */
    public boolean copyFile(String oldPath, String newPath) {
        // Returns true only when the source is an existing readable file and the copy completes;
        // any exception is printed, closes the streams and gives false.
        InputStream in = null;
        OutputStream out = null;
        try {
            int byteread = 0; // 读取的字节数


            File oldFile = new File(oldPath);
            if (oldFile.exists()) { //文件存在时
                // A directory or unreadable source skips the copy and falls through to return
                // false, with no message.
                if (oldFile.isFile() && oldFile.canRead()) {
                    File newFile = new File(newPath);
                    if (!newFile.exists()) {
                        newFile.createNewFile();
                    }
                    in  = new FileInputStream(oldPath); //读入原文件
                    out = new FileOutputStream(newPath);
                    // Copies in 1 KB chunks, and write uses byteread because the last read can
                    // fill only part of the buffer; a 2500-byte file reads 1024, 1024, then 452.
                    byte[] buffer = new byte[1024];
                    while ((byteread = in .read(buffer)) != -1) {
                        out.write(buffer, 0, byteread);
                    }
                    in .close();
                    out.flush();
                    out.close();
                    // The toast shows only the last folder name of the download path, after a
                    // fixed "Download/" prefix.
                    ToastUtils.showShortToastCenter(context, "保存成功 路径：Download/" + new File(AppConstants.downloadDir).getName());
                    Uri data = Uri.fromFile(newFile);
                    // Asks the media scanner to index the new file so that gallery apps can list
                    // it.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Streams are closed here only on failure; on success they were already closed above.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Maps every lifecycle event it is given to ON_DESTROY.
     */
    Function<Lifecycle.Event, Lifecycle.Event> destroyMapper = new Function<Lifecycle.Event, Lifecycle.Event>() {
        @Override
        public Lifecycle.Event apply(Lifecycle.Event event) throws Exception {
            return Lifecycle.Event.ON_DESTROY;
        }
    };
}
