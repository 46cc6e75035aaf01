/*
 * A loading overlay that inflates its layout into itself and starts hidden. show and hide only
 * switch its visibility, while setColors and setText restyle the inner container and the label.
 */
package net.garletor.garletor.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.garletor.garletor.R;

public class LoadingView extends RelativeLayout {
    private Context context;
    private RelativeLayout container;
    private TextView textView;

    /**
     * Each constructor stores the context before init, which needs it for inflation.
     */
    public LoadingView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    void init() {
        ViewGroup view = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.view_loading, this, true);
        container = view.findViewById(R.id.rl_parent);
        textView = view.findViewById(R.id.tv);

        setBackgroundColor(context.getResources().getColor(R.color.transparent));
        // Starts GONE, so nothing shows until show is called.
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * The colours go on the inner container and label, not on this view, whose own background init
     * sets to transparent.
     */
    public void setColors(int bgColor, int textColor) {
        container.setBackgroundColor(bgColor);
        textView.setTextColor(textColor);
    }


    public void setText(String text) {
        textView.setText(text);
    }
}
