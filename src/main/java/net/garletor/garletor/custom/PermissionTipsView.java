/*
 * Shows a tip text with confirm and cancel buttons as an overlay. showTips sets the text, stores
 * the listener and makes the view visible. Either button tells the listener, if there is one, and
 * then hides the view.
 */
package net.garletor.garletor.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.garletor.garletor.R;

public class PermissionTipsView extends FrameLayout {
    private Context context;
    private TextView tv_tips,tv_cancel,tv_done;
    /**
     * Each showTips call replaces this listener, so only the most recent caller is notified.
     */
    private OnClickPermissionTips onClickPermissionTips;

    public PermissionTipsView(Context context) {
        this(context,null);
    }

    public PermissionTipsView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PermissionTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init(){
        View rootView = LayoutInflater.from(context).inflate(R.layout.permission_tips_layout,this,true);
        tv_tips = rootView.findViewById(R.id.tv_tips);
        tv_cancel = rootView.findViewById(R.id.tv_cancel);
        tv_done = rootView.findViewById(R.id.tv_done);
        tv_done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the button still hides the view.
                if(onClickPermissionTips!=null){
                    onClickPermissionTips.onClickOk();
                }
                // The view is hidden only after onClickOk returns, so it is still visible while
                // the callback runs.
                setVisibility(GONE);
            }
        });
        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickPermissionTips!=null){
                    onClickPermissionTips.onClickCancel();
                }
                setVisibility(GONE);
            }
        });
    }

    /**
     * The listener may be null, in which case the buttons only hide the view.
     */
    public void showTips(String tips,OnClickPermissionTips onClickPermissionTips){
        tv_tips.setText(tips);
        this.onClickPermissionTips = onClickPermissionTips;
        setVisibility(VISIBLE);
    }

    public static interface OnClickPermissionTips {
        void onClickOk();
        void onClickCancel();
    }
}
