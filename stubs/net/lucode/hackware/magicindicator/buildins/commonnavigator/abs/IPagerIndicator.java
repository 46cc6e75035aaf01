// Stand-in for the MagicIndicator library (not served): the mark under the selected title of a
// CommonNavigator (a View drawn over the titles).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

/**
 * The library's indicators get PositionData through onPositionDataProvide, not the title views.
 */
public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** The title views, laid out in the navigator's coordinates. */
    void onTitlesLaidOut(List<View> titles);
}
