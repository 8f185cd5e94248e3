/*
 * A click opens OtherSideProfileActivity for the given profile, passing its id as "user_id" and
 * its nick name as "user_nick_name". A null profile makes the click do nothing.
 */
package com.brateren.pongladder.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.brateren.pongladder.activity.OtherSideProfileActivity;
import com.brateren.pongladder.model.UserProfile;

/**
 * ImageView的点击回调
 */
public class HeadAvatarClickListener implements View.OnClickListener {

    private UserProfile userProfile = null;

    private Context mContext = null;

    public HeadAvatarClickListener(Context mContext, UserProfile userProfile) {
        this.userProfile = userProfile;
        this.mContext = mContext;
    }

    @Override
    public void onClick(View v) {

        if (userProfile != null) {

            Intent _intent = new Intent(mContext, OtherSideProfileActivity.class);
            // NEW_TASK is needed because mContext may not be an Activity, and starting an activity
            // from a non-Activity context without this flag throws.
            _intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _intent.putExtra("user_id", userProfile.getUserId());
            _intent.putExtra("user_nick_name", userProfile.getNickName());
            mContext.startActivity(_intent);
        }
    }
}
