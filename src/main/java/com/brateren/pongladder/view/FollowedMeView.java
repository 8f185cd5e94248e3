/*
 * Inflates the item_weplay_friends_isfollowed layout into itself and adds no logic or state of its
 * own. Every constructor variant ends in the same inflation step, and the LinearLayout keeps its
 * default horizontal orientation.
 */
package com.brateren.pongladder.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.brateren.pongladder.R;

public class FollowedMeView extends LinearLayout{

    public FollowedMeView(Context context) {
        super(context);
        initUI(context);
    }

    public FollowedMeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public FollowedMeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FollowedMeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initUI(context);
    }

    /**
     * 初始化该自定义组件的布局文件
     * @param context
     */
    private void initUI(Context context) {
        LayoutInflater _inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout as children of this view rather
        // than returning a detached tree.
        _inflater.inflate(R.layout.item_weplay_friends_isfollowed, this);
    }

}
