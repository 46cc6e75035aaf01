/*
 * Shows one image page for the pager: it inflates a layout holding a plain ImageView, a
 * SubsamplingScaleImageView and a loading spinner, then load fetches the url with Glide. Urls
 * ending in "gif" go straight into the plain view, while any other url is downloaded to a file and
 * handed to the zoomable view, whose minimum scale depends on the image's shape. setData must run
 * before load, since load reads the url, the click listener and the owning ImgViewPagerView that a
 * long press opens.
 */
package net.garletor.garletor.custom;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;

import net.garletor.garletor.R;

public class ImageItemView extends FrameLayout {
    private Context context;
    private ImageView normalImageView;
    private SubsamplingScaleImageView imageView;
    private OnClickListener clickListener;
    /**
     * The owning pager view; a long press on the shown image calls its show to open the save
     * overlay.
     */
    private ImgViewPagerView pagerView;
    private String url;
    private LoadingView loadingView;

    public ImageItemView(@NonNull Context context) {
        this(context, null);
    }

    public ImageItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // All three constructors chain to this one, so init always runs and the child views exist
        // before setData or load is called.
        init();
    }

    public void setData(ImgViewPagerView pagerView, String url, OnClickListener clickListener) {
        this.pagerView = pagerView;
        this.url = url;
        this.clickListener = clickListener;
    }

    public void init() {
        LayoutInflater.from(context).inflate(R.layout.view_img, this, true);
        normalImageView = findViewById(R.id.vp_iv_normal);
        imageView = findViewById(R.id.vp_iv);
        loadingView = findViewById(R.id.view_loadview);
        loadingView.setColors(Color.TRANSPARENT, Color.WHITE);
    }

    public void load() {
        View view = null;
        // A plain, case-sensitive suffix test on the whole string: "x.gif" takes this branch,
        // while "x.GIF" and "x.gif?w=1" go to the download branch.
        if (url.endsWith("gif")) {
            normalImageView.setVisibility(VISIBLE);
            imageView.setVisibility(GONE);
            loadingView.show();
            Glide.with(context)
                    .load(url)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            loadingView.hide();
                            // Returning false lets Glide go on with its own handling of the
                            // target, so this listener only stops the spinner.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            loadingView.hide();
                            // Returning false again leaves Glide to put the drawable into
                            // normalImageView.
                            return false;
                        }
                    })
                    .into(normalImageView);
            view = normalImageView;
        } else {
            loadingView.show();
            Glide.with(context)
                    .load(url)
                    .downloadOnly(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(File file, GlideAnimation<? super File> glideAnimation) {
                            loadingView.hide();
                            Uri uri = Uri.fromFile(file);
                            imageView.setImage(ImageSource.uri(uri));
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // A bounds-only decode fills outWidth and outHeight without allocating
                            // pixels; the sizes are used only to choose the scale type.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                            int imageWidth = options.outWidth;
                            int imageHeight = options.outHeight;
                            // Images more than three times as tall as wide start at the top. For
                            // example, 1000x4000 gives 4000 > 3000 and SCALE_TYPE_START, while
                            // 1000x2500 is centred inside.
                            if (imageHeight > imageWidth * 3) {
                                imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_START);
                            } else {
                                imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // A failed download stops the spinner too.
                            loadingView.hide();
                        }
                    });
            view = imageView;
        }
        // Both branches attach the same click and long-press listeners to whichever view they
        // showed.
        view.setOnClickListener(clickListener);
        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                pagerView.show();
                // Returning true consumes the long press, so the click listener does not also fire
                // for it.
                return true;
            }
        });
    }

}
