// Stand-in for the MagicIndicator library (not served): a text title in the normal color, or in
// the selected color while its page is selected.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class SimplePagerTitleView extends TextView implements IPagerTitleView {

    private int normalColor;
    private int selectedColor;
    private boolean titleSelected;

    public SimplePagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
        setPadding(padding, 0, padding, 0);
        normalColor = getCurrentTextColor();
        selectedColor = normalColor;
    }

    /**
     * The color shows at once here; the library's setters only store it, and it appears at the
     * next onSelected or onDeselected.
     */
    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        applyColor();
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        applyColor();
    }

    @Override
    public void onSelected(int index, int totalCount) {
        titleSelected = true;
        setSelected(true);
        applyColor();
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        titleSelected = false;
        setSelected(false);
        applyColor();
    }

    private void applyColor() {
        setTextColor(titleSelected ? selectedColor : normalColor);
    }
}
