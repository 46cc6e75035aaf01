/*
 * Pages through a prebuilt list of image views, using each view as its own page key, so
 * isViewFromObject is a reference check.
 */
package net.garletor.garletor.share;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import net.garletor.garletor.custom.ImageItemView;

public class BannerPagerAdapter extends PagerAdapter {

    private List<ImageItemView> banners;

    public BannerPagerAdapter(List<ImageItemView> banners) {
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(banners.get(position));
        // load() runs every time a page is instantiated, including when a destroyed page comes
        // back.
        banners.get(position).load();
        return banners.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in the list.
        container.removeView(banners.get(position));
    }
}
