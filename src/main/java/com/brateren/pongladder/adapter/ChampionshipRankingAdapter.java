/*
 * Shows a tournament ranking from the game score list of a ChampionshipRank, one row per score in
 * list order. Each row has the player's avatar loaded from the image host plus the avatar path,
 * the nickname, a promotion tip and a wins-of-total record. The first three rows get gold, silver
 * and bronze icons. The score list is read once in the constructor, and the rank object is kept to
 * look up the advance count while binding.
 */
package com.brateren.pongladder.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.model.ChampionshipRank;
import com.brateren.pongladder.model.GameScore;
import com.brateren.pongladder.model.RoundPlayerState;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.PicassoUtils;

import java.util.List;

/**
 * 冠军赛排行榜:锦标赛排行榜
 */
public class ChampionshipRankingAdapter extends android.widget.BaseAdapter {
    private Context mContext = null;
    /**
     * Kept so getView can read getAdvanceOfFirst for every row.
     */
    private ChampionshipRank championshipRank = null;
    /**
     * Taken from the rank once at construction; getCount treats null as zero rows.
     */
    private List<GameScore> gameScoreList = null;

    /**
     * 锦标赛排行榜
     *
     * @param context          上下文
     * @param championshipRank 锦标赛排行
     */
    public ChampionshipRankingAdapter(Context context, ChampionshipRank championshipRank) {
        mContext = context;
        this.championshipRank = championshipRank;
        gameScoreList = championshipRank.getGameScoreList();
    }

    @Override
    public int getCount() {
        return gameScoreList == null ? 0 : gameScoreList.size();
    }

    @Override
    public Object getItem(int position) {
        return gameScoreList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_championship_rank_list, null);
            mViewHolder = new ViewHolder();

            mViewHolder.roundedImageView = (RoundedImageView) convertView.findViewById(R.id.riv_head_icon);
            mViewHolder.tvNickName = (TextView) convertView.findViewById(R.id.tv_nickname);
            mViewHolder.tvPromotion = (TextView) convertView.findViewById(R.id.tv_tips_promotion);
            mViewHolder.tvRecord = (TextView) convertView.findViewById(R.id.tv_scores);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        GameScore gameScore = gameScoreList.get(position);
        UserProfile userProfile = gameScore.getUserProfile();

        PicassoUtils.showHeadIconInView(mContext, mViewHolder.roundedImageView, "http://images.example/" + userProfile.getAvatar(), false);
        mViewHolder.tvNickName.setText(userProfile.getNickName());

        // The tip shows only when the row index is below the advance count and the player is in
        // the advanced state. With an advance count of 2, an advanced player at index 1 gets the
        // tip, but one at index 2 does not.
        if (position < championshipRank.getAdvanceOfFirst() && gameScore.getState() == RoundPlayerState.ADVANCED_STATE) {
            mViewHolder.tvPromotion.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.tvPromotion.setVisibility(View.GONE);
        }

        // wins and total games
        mViewHolder.tvRecord.setText(mContext.getString(R.string.format_tournament_rank_scores, gameScore.getWinCount(), gameScore.getTotalCount()));
        // Row index picks the medal. The default case clears the drawables so a recycled top-three
        // row does not keep its medal.
        switch (position) {
            case 0:
                setCompoundDrawablesLeftWithIntrinsicBounds(mViewHolder.tvRecord, R.mipmap.icon_gold);
                break;
            case 1:
                setCompoundDrawablesLeftWithIntrinsicBounds(mViewHolder.tvRecord, R.mipmap.icon_silver);
                break;
            case 2:
                setCompoundDrawablesLeftWithIntrinsicBounds(mViewHolder.tvRecord, R.mipmap.icon_bronze);
                break;
            default:
                mViewHolder.tvRecord.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
        }
        return convertView;
    }

    private class ViewHolder {
        RoundedImageView roundedImageView;
        TextView tvNickName;
        TextView tvPromotion;
        TextView tvRecord;
    }

    /**
     * textview添加图标
     */
    private void setCompoundDrawablesLeftWithIntrinsicBounds(TextView textView, int drawableResId) {


        // Loads the icon and places it left of the text. It uses the themed getDrawable overload
        // from Lollipop on and the single-argument form below that.
        final Drawable d;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            d = mContext.getResources().getDrawable(drawableResId, mContext.getTheme());
        } else {
            d = mContext.getResources().getDrawable(drawableResId);
        }
        // Bounds are set from the drawable's minimum width and height.
        d.setBounds(0, 0, d != null ? d.getMinimumWidth() : 0, d
                .getMinimumHeight());
        textView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
    }

}
