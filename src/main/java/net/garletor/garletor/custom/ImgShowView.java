/*
 * Shows one image page of a viewer and picks the view from the image type. The constructor
 * inflates a layout that holds a plain ImageView, a SubsamplingScaleImageView and a loading
 * spinner. initData must store the URL, click listener and pager before showdata() runs, because
 * showdata splits the URL at once. GIFs load through Glide into the plain view, and all other
 * images are downloaded to a file and shown in the zoomable view. In both branches a tap goes to
 * the given listener, and a long press calls show() on the pager view.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;

import net.garletor.garletor.R;

public class ImgShowView extends FrameLayout {

    private Context context;
    private ImgViewPagerView imgViewPagerView;
    private String url;
    private OnClickListener onClickListener;

    public ImgShowView(Context context) {
        this(context, null);
    }

    public ImgShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImgShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Only stores references and loads nothing; a later showdata() uses them.
     */
    public void initData(ImgViewPagerView imgViewPagerView,String url,OnClickListener onClickListener){
        this.imgViewPagerView = imgViewPagerView;
        this.url = url;
        this.onClickListener = onClickListener;
    }

    private ImageView vp_iv_normal;
    private SubsamplingScaleImageView vp_iv;
    private LoadingView loadingView;

    /**
     * Runs from the constructor, and since it inflates with attachToRoot true, calling it again
     * would add a second copy of the layout.
     */
    public void initView(){
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_img,this,true);
        vp_iv_normal = rootView.findViewById(R.id.vp_iv_normal);
        vp_iv = rootView.findViewById(R.id.vp_iv);
        loadingView = rootView.findViewById(R.id.view_loadview);
        loadingView.setColors(Color.TRANSPARENT,Color.WHITE);

    }

    public void showdata(){
        // Strips the query before testing the extension: "x/a.gif?w=100" gives "x/a.gif", which
        // takes the GIF branch, while the full URL with its query is still the one loaded.
        String[] urlParts = url.split("\\?");
        final String urlWithoutQuery = urlParts[0];
        if(urlWithoutQuery.endsWith("gif")){
            vp_iv_normal.setVisibility(VISIBLE);
            vp_iv.setVisibility(GONE);
            loadingView.show();
            // DiskCacheStrategy.SOURCE keeps the original GIF data on disk. Both listener methods
            // return false, so Glide still handles the result itself once the spinner is hidden.
            Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    loadingView.hide();
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    loadingView.hide();
                    return false;
                }
            }).into(vp_iv_normal);
            vp_iv_normal.setOnClickListener(onClickListener);
            vp_iv_normal.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    imgViewPagerView.show();
                    return true;
                }
            });
        }else {
            loadingView.show();
            // downloadOnly gives a local file instead of a decoded bitmap, which the subsampling
            // view can then decode by region.
            Glide.with(context).load(url).downloadOnly(new SimpleTarget<File>() {
                @Override
                public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                    loadingView.hide();
                    Uri uri = Uri.fromFile(resource);
                    vp_iv.setImage(ImageSource.uri(uri));
                    // inJustDecodeBounds reads only the image size into options and allocates no
                    // pixels.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(resource.getAbsolutePath(), options);
                    int imageWidth = options.outWidth;
                    int imageHeight = options.outHeight;
                    // Only images more than three times taller than wide are aligned to the start.
                    // For example, 1000x3500 passes because 3500 > 3000 and gets SCALE_TYPE_START,
                    // while 1000x3000 gets SCALE_TYPE_CENTER_INSIDE.
                    if(imageHeight > imageWidth*3) {
                        vp_iv.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_START);
                    }else{
                        vp_iv.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // A failed download stops the spinner too.
                    loadingView.hide();
                }
            });
            vp_iv.setOnClickListener(onClickListener);
            vp_iv.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    imgViewPagerView.show();
                    return true;
                }
            });
        }
    }
}
