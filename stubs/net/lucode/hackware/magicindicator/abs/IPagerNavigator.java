// Stand-in for the MagicIndicator library (not served): what a MagicIndicator shows; a navigator
// that is a View is added to the indicator. Every call has a do-nothing default, so a navigator
// overrides only what it needs.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {

    default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    default void onPageSelected(int position) {
    }

    default void onPageScrollStateChanged(int state) {
    }

    /** Called when the navigator is set on a MagicIndicator. */
    default void onAttachToMagicIndicator() {
    }

    /** Called when another navigator replaces this one. */
    default void onDetachFromMagicIndicator() {
    }

    default void notifyDataSetChanged() {
    }
}
