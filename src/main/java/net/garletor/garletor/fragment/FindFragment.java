/*
 * Hosts two content pages (recommend and popularity) in a ViewPager under a collapsible header
 * with a category picker and a search icon. The picker is built from the static
 * MainActivity.categories list, and a choice pushes the category id into both child fragments and
 * reloads them. Both children receive this fragment as their scroll callback, and onHeaderToggle
 * animates mainLayout's scrollY between 0 and headerOffset to slide the header away or back.
 * headerOffset is measured in a posted runnable after layout, and that runnable also enlarges the
 * pager by the same amount so the pages still fill the space once the header is gone.
 */
package net.garletor.garletor.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.garletor.garletor.R;
import net.garletor.garletor.activity.MainActivity;
import net.garletor.garletor.activity.WebViewActivity;
import net.garletor.garletor.callback.HeaderToggleListener;
import net.garletor.garletor.constant.ApiPaths;
import net.garletor.garletor.share.FragmentAdapter;
import net.garletor.garletor.tools.DensityUtils;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class FindFragment extends BaseFragment implements View.OnClickListener, HeaderToggleListener {

    /**
     * mainLayout is the view whose scrollY is animated, and topLayout is the header whose height
     * sets headerOffset.
     */
    private LinearLayout mainLayout,topLayout;
    private ImageView searchIcon;
    private LinearLayout typeLayout, typeSelectLayout;
    private ScrollView typeScrollView;
    private TextView typeText;
    private ImageView typeIcon;
    /**
     * Index into MainActivity.categories of the current choice; it starts at 0, the entry treated
     * as "all", and is read when the picker opens so that row can be highlighted.
     */
    private int selectedTypeIndex = 0;
    private RelativeLayout viewPagerContainer;

    private MagicIndicator magicIndicator;
    private ViewPager viewPager;

    private RecommendFragment recommendFragment;
    private PopularityFragment popularFragment;
    /**
     * Pixels the header scrolls by. It stays 0 until the posted runnable in initViews runs, so an
     * earlier toggle animates from 0 to 0.
     */
    private int headerOffset;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        viewPagerContainer = view.findViewById(R.id.rl_find_vp);
        mainLayout = view.findViewById(R.id.ll_find_main);
        topLayout = view.findViewById(R.id.ll_find_top);
        searchIcon = view.findViewById(R.id.iv_find_search);
        typeLayout = view.findViewById(R.id.ll_find_type);
        typeText = view.findViewById(R.id.tv_find_type);
        typeIcon = view.findViewById(R.id.iv_find_type);
        typeScrollView = view.findViewById(R.id.sv_find_type_select);
        typeSelectLayout = view.findViewById(R.id.ll_find_type_select);
        // With no categories the whole picker is hidden, and only the pager and search icon are
        // set up.
        if(MainActivity.categories != null && MainActivity.categories.size() > 0){
            // The header label and icon are set only when the first entry's id equals
            // allCategoryId; otherwise typeText keeps whatever the layout gives it.
            if(!TextUtils.isEmpty(MainActivity.categories.get(0).category_id) && MainActivity.categories.get(0).category_id.equals(MainActivity.allCategoryId)){
                typeText.setText(MainActivity.categories.get(0).name);
                typeIcon.setImageBitmap(BitmapFactory.decodeResource(this.getResources() ,R.drawable.find_type_all));
            }
            typeLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < MainActivity.categories.size(); i++) {
                // Inflated with attachToRoot false so the item takes typeSelectLayout's layout
                // params without being attached yet; it is added at the end of the loop.
                ViewGroup group = (ViewGroup) LayoutInflater.from(this.getContext()).inflate(R.layout.layout_find_type_item, typeSelectLayout, false);
                LinearLayout layout = group.findViewById(R.id.ll_find_type_item);
                ImageView imageView = group.findViewById(R.id.iv_find_type_item);
                TextView textView = group.findViewById(R.id.tv_find_type_item);
                // Row 0 always shows the local "all" drawable, while the other rows load their pic
                // with Glide.
                if(i == 0){
                    imageView.setImageBitmap(BitmapFactory.decodeResource(this.getResources() ,R.drawable.find_type_all));
                }else{
                    Glide.with(this.getActivity())
                            .load(MainActivity.categories.get(i).pic)
                            .dontAnimate()
                            .into(imageView);
                }
                textView.setText(MainActivity.categories.get(i).name);
                // Copied into a local so the click listener captures this row's index rather than
                // the loop variable.
                int index = i;
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String categoryId = MainActivity.categories.get(index).category_id;
                        // Choosing row 0 sends an empty id, whatever id that entry holds, so the
                        // child fragments load without a category filter.
                        if(index == 0){
                            categoryId = "";
                        }
                        // Both children get the same id and reload with loadData(true), keeping
                        // the two pages on one category.
                        if(recommendFragment != null){
                            recommendFragment.categoryId = categoryId;
                            recommendFragment.loadData(true);
                        }
                        if(popularFragment != null){
                            popularFragment.categoryId = categoryId;
                            popularFragment.loadData(true);
                        }
                        selectedTypeIndex = index;
                        if(index == 0) {
                            typeIcon.setImageBitmap(BitmapFactory.decodeResource(FindFragment.this.getResources(), R.drawable.find_type_all));
                        }else{
                            Glide.with(FindFragment.this.getActivity())
                                    .load(MainActivity.categories.get(index).pic)
                                    .dontAnimate()
                                    .into(typeIcon);
                        }
                        typeText.setText(MainActivity.categories.get(index).name);
                        // Selecting a row also closes the dropdown.
                        typeScrollView.setVisibility(View.GONE);
                    }
                });
                typeSelectLayout.addView(group);
            }

            typeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(typeScrollView.getVisibility() == View.VISIBLE){
                        typeScrollView.setVisibility(View.GONE);
                    }else{
                        // Before the list is shown, every row is recoloured so that only
                        // selectedTypeIndex uses mainColor. For example, after picking row 2, rows
                        // 0 and 1 turn black and row 2 turns mainColor.
                        for (int i = 0; i < typeSelectLayout.getChildCount(); i++) {
                            ViewGroup group = (ViewGroup) typeSelectLayout.getChildAt(i);
                            // Relies on the item layout placing its TextView at child index 1 of
                            // the inflated group.
                            TextView textView = (TextView) group.getChildAt(1);
                            if(i == selectedTypeIndex){
                                textView.setTextColor(FindFragment.this.getResources().getColor(R.color.mainColor));
                            }else {
                                textView.setTextColor(FindFragment.this.getResources().getColor(R.color.black));
                            }
                        }
                        typeScrollView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }else{
            typeLayout.setVisibility(View.GONE);
        }
        searchIcon.setOnClickListener(this);
        viewPager = view.findViewById(R.id.vp_find);
        // With only two pages, a limit of 3 keeps both child fragments alive, so switching tabs
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        magicIndicator = view.findViewById(R.id.magic_indicator_find_bottom);
        List<String> titles = new ArrayList<>();
        // The titles are matched to pages by position, so their order must follow the fragments
        // list below.
        titles.add("推荐");
        titles.add("人气");
        List<Fragment> fragments = new ArrayList<>();
        recommendFragment = new RecommendFragment();
        // Each child is given this fragment as the target for onHeaderToggle.
        recommendFragment.setScrollCallback(this);
        popularFragment = new PopularityFragment();
        popularFragment.setScrollCallback(this);
        fragments.add(recommendFragment);
        fragments.add(popularFragment);
        FragmentAdapter fragmentAdapter = new FragmentAdapter(getActivity().getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentAdapter);
        CommonNavigator commonNavigatorBottom =  new CommonNavigator(getActivity());
        commonNavigatorBottom.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                // ColorTransitionPagerTitleView blends from the normal to the selected colour as
                // the pager scrolls between pages.
                SimplePagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                titleView.setText(titles.get(index));
                titleView.setTextSize(16);
                titleView.setNormalColor(getActivity().getResources().getColor(R.color.grey));
                titleView.setSelectedColor(getActivity().getResources().getColor(R.color.mainColor));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on a title switches the page; the reverse direction, keeping the
                        // indicator in step with swipes, comes from ViewPagerHelper.bind below.
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_WRAP_CONTENT makes the 2dp underline as wide as the title text.
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setLineHeight(UIUtil.dip2px(context, 2));
                indicator.setColors(getActivity().getResources().getColor(R.color.mainColor));
                return indicator;

            }
        });
        magicIndicator.setNavigator(commonNavigatorBottom);
        ViewPagerHelper.bind(magicIndicator, viewPager);

        // Grow the pager by the header height (minus 55dp) so it still fills the screen once the header is scrolled away
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                // Posting defers this until after layout, so getHeight returns real sizes. For
                // example, a 400px header and 55dp at density 2 (110px) give headerOffset 290, so
                // 110px of the header stays visible after the scroll.
                headerOffset = topLayout.getHeight() - DensityUtils.dip2px(getActivity(), 55);
                ViewGroup.LayoutParams params = viewPagerContainer.getLayoutParams();
                // The container and the pager both grow by headerOffset. Growing only the pager
                // would leave it clipped by its parent's original height.
                params.height = viewPagerContainer.getHeight() + headerOffset;
                viewPagerContainer.setLayoutParams(params);
                ViewGroup.LayoutParams pagerParams = viewPager.getLayoutParams();
                pagerParams.height = viewPager.getHeight() + headerOffset;
                viewPager.setLayoutParams(pagerParams);
            }
        });
    }

    /**
     * Guards against starting a second scroll animation while one runs. It is cleared in
     * onAnimationEnd, which Android's Animator also calls after a cancel.
     */
    boolean animating = false;

    @Override
    public void onHeaderToggle(boolean show) {
        // A show value of true scrolls mainLayout from 0 down to headerOffset, moving the header
        // out of view. It acts only when the layout is fully unscrolled and idle, so repeated
        // callbacks during one gesture are ignored.
        if(show && mainLayout.getScrollY() == 0 && !animating){
            animating = true;
            // ObjectAnimator turns the property name "ScrollY" into calls to setScrollY on
            // mainLayout.
            ObjectAnimator animator = ObjectAnimator.ofInt(mainLayout, "ScrollY", 0, headerOffset);
            animator.setDuration(200);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }else if(!show && mainLayout.getScrollY() > 0 && !animating){
            animating = true;
            ObjectAnimator animator = ObjectAnimator.ofInt(mainLayout, "ScrollY", headerOffset, 0);
            animator.setDuration(300);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the search icon registers this fragment as its click listener, and a tap opens the
        // search page in WebViewActivity.
        if(v.getId() == R.id.iv_find_search){
            WebViewActivity.startWithUrl(getActivity(), ApiPaths.searchUrl);
        }
    }
}
