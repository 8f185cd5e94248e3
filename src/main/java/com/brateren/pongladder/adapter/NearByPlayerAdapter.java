/*
 * Binds nearby players to rows showing a head image with gender, distance, nickname, id,
 * attendance percentage and Elo figures. The whole list can be swapped through updateList, which
 * also triggers a redraw. getCount treats a null list as empty, but getItem and getView assume the
 * list is set.
 */
package com.brateren.pongladder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.model.Elo;
import com.brateren.pongladder.model.NearByPlayer;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.view.HeadImageGenderView;

import java.util.List;

/**
 * Adapter for Near By Player
 */
public class NearByPlayerAdapter extends android.widget.BaseAdapter {

    private Context mContext;
    private List<NearByPlayer> mNearByPlayerLists;
    private LayoutInflater mInflater = null;

    public NearByPlayerAdapter(Context mContext, List<NearByPlayer> mNearByPlayerLists) {
        this.mContext = mContext;
        this.mNearByPlayerLists = mNearByPlayerLists;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the reference rather than copying the entries, then asks attached views to redraw.
     */
    public void updateList(List<NearByPlayer> mNearByPlayerLists) {
        this.mNearByPlayerLists = mNearByPlayerLists;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mNearByPlayerLists == null ? 0 : mNearByPlayerLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mNearByPlayerLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View mView, ViewGroup parent) {
        ViewHolder _viewHolder = null;
        // Holders are cached in the view tag, and a recycled view without one is inflated afresh.
        if (null == mView || mView.getTag() == null) {
            mView = mInflater.inflate(R.layout.item_near_by_player, null);
            _viewHolder = new ViewHolder();
            _viewHolder.headImageGenderView = (HeadImageGenderView)mView.findViewById(R.id.player_head);
            _viewHolder.tvDistance = (TextView) mView.findViewById(R.id.tv_distance);
            _viewHolder.tvNickName = (TextView) mView.findViewById(R.id.tv_player_name);
            _viewHolder.tvUserId = (TextView) mView.findViewById(R.id.tv_player_id);
            _viewHolder.tvAttendance = (TextView) mView.findViewById(R.id.tv_player_attendance);
            _viewHolder.tvLevel = (TextView) mView.findViewById(R.id.tv_level);
            _viewHolder.tvScore = (TextView) mView.findViewById(R.id.tv_score_number);
            _viewHolder.tvWinMatches = (TextView) mView.findViewById(R.id.tv_win);
            _viewHolder.tvTotalMatches = (TextView) mView.findViewById(R.id.tv_all);
            mView.setTag(_viewHolder);
        } else {
            _viewHolder = (ViewHolder) mView.getTag();
        }
        NearByPlayer _nearByPlayer = mNearByPlayerLists.get(position);
        UserProfile _userProfile = _nearByPlayer.getmUserProfile();
        // The profile and its Elo record are read without null checks, so every player needs both.
        Elo _elo = _userProfile.getElo();
        _viewHolder.headImageGenderView.setHeadIcon("http://images.example/"+_userProfile.getAvatar());
        _viewHolder.headImageGenderView.setGenderInMale(_userProfile.isGender());
        // Distance shows its raw value followed by a localized kilometre unit string.
        _viewHolder.tvDistance.setText(_nearByPlayer.getDistance() + " " + mContext.getString(R.string.distance_km));
        _viewHolder.tvNickName.setText(_userProfile.getNickName());
        _viewHolder.tvUserId.setText(mContext.getString(R.string.format_id, _nearByPlayer.getUserId()));
        int _attendance;
        // With no activities the rate is shown as 100 instead of dividing by zero.
        if (_elo.getTotalActivities() == 0) {
            _attendance = 100;
        } else {
            // The float cast keeps the fraction before scaling, and the int cast then truncates.
            // For example, 2 joined of 3 gives 66.666… and shows 66.
            _attendance = (int) ((float) _nearByPlayer.getmUserProfile().getElo().getJoinActivities() /
                    _nearByPlayer.getmUserProfile().getElo().getTotalActivities() * 100);
        }
        _viewHolder.tvAttendance.setText(mContext.getString(R.string.format_user_info_attendance, _attendance));
        // The numbers are turned into text first, so setText does not treat them as resource ids.
        _viewHolder.tvScore.setText(String.valueOf(_elo.getEloRates()));
        _viewHolder.tvWinMatches.setText(String.valueOf(_elo.getWinMathches()));
        _viewHolder.tvTotalMatches.setText(String.valueOf(_elo.getTotalMatches()));
        return mView;
    }

    private class ViewHolder {
        HeadImageGenderView headImageGenderView;
        TextView tvDistance;
        TextView tvNickName;
        TextView tvUserId;
        TextView tvAttendance;
        TextView tvLevel;
        TextView tvScore;
        TextView tvWinMatches;
        TextView tvTotalMatches;
    }
}
