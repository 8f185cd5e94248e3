/*
 * Fills each row with one match between the user and an opponent: both avatars, names and
 * whole-number Elo ratings on either side, with the two scores in the middle. Missing avatars fall
 * back to a default image, and missing names show a placeholder string. Tapping either half opens
 * the profile screen of the player on that side, through a DetailsClickListener that picks the
 * player by the clicked view's id. The constructor's context must be an Activity, since the
 * listener casts it to one to start that screen.
 */
package com.brateren.pongladder.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.OtherSideProfileActivity;
import com.brateren.pongladder.model.GroupEvent;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.PicassoUtils;

import java.util.List;

public class GameMatchesAdapter extends BaseAdapter {
    /**
     * Used to inflate rows and load images and, cast to Activity, to open profiles.
     */
    private Context mContext;
    private List<GroupEvent> mGameMatchLists;

    public GameMatchesAdapter(Context mContext, List<GroupEvent> mGameMatchLists) {
        this.mContext = mContext;
        this.mGameMatchLists = mGameMatchLists;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return mGameMatchLists == null ? 0 : mGameMatchLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mGameMatchLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Builds a new row and its holder only when there is no recycled view carrying one;
        // otherwise the cached views are reused.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_game_matches, null);
            holder = new ViewHolder();
            holder.llLeft = (RelativeLayout) convertView.findViewById(R.id.ll_left);
            holder.rivGameMatchesMyselfHead = (RoundedImageView) convertView.findViewById(R.id.riv_game_matches_myself_head);
            holder.tvGameMatchesMyselfName = (TextView) convertView.findViewById(R.id.tv_game_matches_myself_name);
            holder.tvGameMatchesMyselfEloRates = (TextView) convertView.findViewById(R.id.tv_game_matches_myself_score);
            holder.tvGameMatchesResult = (TextView) convertView.findViewById(R.id.tv_game_matches_result);
            holder.llRight = (RelativeLayout) convertView.findViewById(R.id.ll_right);
            holder.rivGameMatchesOtherHead = (RoundedImageView) convertView.findViewById(R.id.riv_game_matches_other_head);
            holder.tvGameMatchesOtherName = (TextView) convertView.findViewById(R.id.tv_game_matches_other_name);
            holder.tvGameMatchesOtherEloRates = (TextView) convertView.findViewById(R.id.tv_game_matches_other_score);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GroupEvent data = mGameMatchLists.get(position);
        //头像为空时使用默认头像
        if (TextUtils.isEmpty(data.getMyselfHead()) || data.getMyselfHead().equalsIgnoreCase("null")) {
            PicassoUtils.showHeadIconInView(mContext.getApplicationContext(), holder.rivGameMatchesMyselfHead, "http://media.example/default_avatar.png", false);
        } else {
            PicassoUtils.showHeadIconInView(mContext.getApplicationContext(), holder.rivGameMatchesMyselfHead, "http://media.example/" + data.getMyselfHead(), false);
        }

        if (!TextUtils.isEmpty(data.getMyselfName())) {
            holder.tvGameMatchesMyselfName.setText(data.getMyselfName());
        } else {
            holder.tvGameMatchesMyselfName.setText(R.string.tips_without);
        }

        if (!TextUtils.isEmpty(String.valueOf(data.getMyselfEloRates()))) {
            // Double.valueOf(...).intValue() drops the fractional part toward zero, so a rating of
            // 1534.8 shows as 1534.
            holder.tvGameMatchesMyselfEloRates.setText(Double.valueOf(data.getMyselfEloRates()).intValue() + "");
        } else {
            holder.tvGameMatchesMyselfEloRates.setText(R.string.tips_without);
        }

        if (!TextUtils.isEmpty(String.valueOf(data.getMyselfScore())) && !TextUtils.isEmpty(String.valueOf(data.getOtherScore()))) {
            // The result reads as the user's score, a colon, then the opponent's, so 3 and 1 show
            // as 3:1.
            holder.tvGameMatchesResult.setText(data.getMyselfScore() + ":" + data.getOtherScore());
        } else {
            holder.tvGameMatchesResult.setText(R.string.tips_without);
        }

        // The opponent's avatar follows the same null, empty and "null" rule as the user's.
        if (TextUtils.isEmpty(data.getOtherHead()) || data.getOtherHead().equalsIgnoreCase("null")) {
            PicassoUtils.showHeadIconInView(mContext.getApplicationContext(), holder.rivGameMatchesOtherHead, "http://media.example/default_avatar.png", false);
        } else {
            PicassoUtils.showHeadIconInView(mContext.getApplicationContext(), holder.rivGameMatchesOtherHead, "http://media.example/" + data.getOtherHead(), false);
        }

        if (!TextUtils.isEmpty(data.getOtherName())) {
            holder.tvGameMatchesOtherName.setText(data.getOtherName());
        } else {
            holder.tvGameMatchesOtherName.setText(R.string.tips_without);
        }

        if (!TextUtils.isEmpty(String.valueOf(data.getOtherEloRates()))) {
            holder.tvGameMatchesOtherEloRates.setText(Double.valueOf(data.getOtherEloRates()).intValue() + "");
        } else {
            holder.tvGameMatchesOtherEloRates.setText(R.string.tips_without);
        }

        // Both halves get a listener with the same position; onClick tells them apart by view id.
        holder.llLeft.setOnClickListener(new DetailsClickListener(position));

        holder.llRight.setOnClickListener(new DetailsClickListener(position));

        return convertView;
    }

    /**
     * Keeps only the position captured at bind time and reads the player from the list when
     * tapped. It therefore uses whatever entry sits at that index at click time.
     */
    private class DetailsClickListener implements View.OnClickListener {
        private int mPosition = 0;

        public DetailsClickListener(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            // ll_left is the user's side and ll_right the opponent's; any other view id does
            // nothing.
            switch (view.getId()) {
                case R.id.ll_left:
                    bundle.putString("user_id", String.valueOf(mGameMatchLists.get(mPosition).getMyselfId()));
                    // String.valueOf turns a null name into the text "null" instead of leaving the
                    // extra unset.
                    bundle.putString("user_nick_name", String.valueOf(mGameMatchLists.get(mPosition).getMyselfName()));
                    ActivityUtil.next((Activity) mContext, OtherSideProfileActivity.class, bundle, 1);
                    break;
                case R.id.ll_right:
                    // Same bundle keys as the left side, filled from the opponent's id and name.
                    bundle.putString("user_id", String.valueOf(mGameMatchLists.get(mPosition).getOtherId()));
                    bundle.putString("user_nick_name", String.valueOf(mGameMatchLists.get(mPosition).getOtherName()));
                    ActivityUtil.next((Activity) mContext, OtherSideProfileActivity.class, bundle, 1);
                    break;
            }
        }
    }

    /**
     * Caches the row's child views so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        RelativeLayout llLeft;
        RoundedImageView rivGameMatchesMyselfHead;
        TextView tvGameMatchesMyselfName;
        TextView tvGameMatchesMyselfEloRates;
        TextView tvGameMatchesResult;
        RelativeLayout llRight;
        RoundedImageView rivGameMatchesOtherHead;
        TextView tvGameMatchesOtherName;
        TextView tvGameMatchesOtherEloRates;
    }
}
