/*
 * Shows a championship's referees in one list. The creator's row is marked with a tip, and in
 * delete mode every row except the logged-in user's offers a trash icon. A click posts a removal
 * request for that referee with the stored auth token, and the user id and position go along in a
 * Bundle. The reply reaches handleMessage through mHandler, which closes the progress dialog and,
 * on success, edits the shared list in place before redrawing.
 */
package com.brateren.pongladder.adapter.championship;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.listener.HandleMessageCallback;
import com.brateren.pongladder.listener.ProgressDialogCallback;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PicassoUtils;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ToastRemind;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChampionshipDetailRefereeAdapter extends BaseAdapter implements HandleMessageCallback {

    private static final int SIGNAL_REMOVE_CHAMPIONSHIP_PLAYERSORREFEREES = 0X0;
    /**
     * Held by reference, so successful removals delete entries from this same list object and the
     * caller's list shrinks too. A null list gives zero rows.
     */
    private List<UserProfile> mUserProfileLists = null;
    private LayoutInflater mInflater = null;
    private Context mContext = null;
    private boolean isShowDeleteBtn = false;
    private final BaseHandler<ChampionshipDetailRefereeAdapter> mHandler = new BaseHandler<>(this);
    private String mAuthToken = null;
    private String championshipId = null;
    private String mUserId = null;
    private ProgressDialogCallback progressDialogCallback = null;
    /**
     * May be null, in which case getView never sets the creator tip's visibility.
     */
    private String creatorId = null;

    public void refreshUIByIsShowDeleteBtn(boolean isShowDeleteBtn) {
        this.isShowDeleteBtn = isShowDeleteBtn;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private RoundedImageView mRivHeadIcon;
        private TextView mTvUserName;
        private ImageView mIvRedTrash;
        private TextView mTvCreatorTip;

        private ViewHolder() {
        }
    }

    public void setProgressDialogCallback(ProgressDialogCallback progressDialogCallback) {
        this.progressDialogCallback = progressDialogCallback;
    }

    public ChampionshipDetailRefereeAdapter(Context context, List<UserProfile> userProfileLists,
                                            String championshipId, String creatorId) {
        this.mContext = context;
        this.mUserProfileLists = userProfileLists;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The token is read once here, so a token saved later is not used by this adapter.
        mAuthToken = PreferencesUtils.getString(mContext, "auth_token");
        this.championshipId = championshipId;
        mUserId = PreferencesUtils.getLoggedInUserId(context);
        this.creatorId = creatorId;
    }

    @Override
    public int getCount() {
        return mUserProfileLists == null ? 0 : mUserProfileLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mUserProfileLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChampionshipDetailRefereeAdapter.ViewHolder viewHolder = null;
        // A view without a ViewHolder tag is inflated afresh, so the holder used below is never
        // null.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.item_championship_player_referee_list, null);
            viewHolder = new ChampionshipDetailRefereeAdapter.ViewHolder();
            viewHolder.mRivHeadIcon = (RoundedImageView) convertView.findViewById(R.id.riv_head_icon);
            viewHolder.mTvUserName = (TextView) convertView.findViewById(R.id.tv_username);
            viewHolder.mIvRedTrash = (ImageView) convertView.findViewById(R.id.iv_red_trash);
            viewHolder.mTvCreatorTip = (TextView) convertView.findViewById(R.id.tv_creator_tips);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChampionshipDetailRefereeAdapter.ViewHolder) convertView.getTag();
        }
        UserProfile userProfile = mUserProfileLists.get(position);
        PicassoUtils.showHeadIconInView(mContext.getApplicationContext(), viewHolder.mRivHeadIcon,
                "http://storage.example/" + userProfile.getAvatar(), false);
        viewHolder.mTvUserName.setText(userProfile.getNickName());
        // Delete mode sets the visibility first; the own-row check below may then hide the icon
        // again.
        if (isShowDeleteBtn) {
            viewHolder.mIvRedTrash.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mIvRedTrash.setVisibility(View.GONE);
        }
        // The logged-in user's own row is always hidden, whatever the delete mode. Other rows get
        // a listener even when delete mode is off, but then the icon is GONE and receives no
        // clicks.
        if (mUserId.equals(userProfile.getUserId())) {
            viewHolder.mIvRedTrash.setVisibility(View.GONE);
        } else {
            // A new listener replaces any left on a recycled view and binds it to this row's
            // position.
            viewHolder.mIvRedTrash.setOnClickListener(new MClickListener(position));
        }
        // With a null creatorId neither branch runs, and the tip keeps whatever visibility the
        // view already had.
        if (creatorId != null) {
            if (creatorId.equals(userProfile.getUserId())) {
                viewHolder.mTvCreatorTip.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mTvCreatorTip.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Stores the position rather than the profile; the referee is read from the list at click
     * time, using the index captured when the row was drawn.
     */
    private class MClickListener implements View.OnClickListener {

        private int position = 0;

        public MClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            UserProfile userProfile = mUserProfileLists.get(position);
            if (progressDialogCallback != null) {
                progressDialogCallback.showDialog();
            }
            // The dialog opens before the request so it covers the wait for the reply.
            removeReferees(championshipId, userProfile.getUserId(), position);
        }
    }

    /**
     * The position and user id travel in the Bundle so the reply can remove that user's row without
     * fetching the list again.
     */
    private void removeReferees(String championshipId, String userId, int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("userId", userId);
        OkHttpUtil.postJsonWithToken(mAuthToken, "https://api.example/api/v1/championship/referees/remove",
                getRemovePlayerOrRefereesJson(championshipId, userId),
                new CallbackDefault(SIGNAL_REMOVE_CHAMPIONSHIP_PLAYERSORREFEREES, mHandler, bundle));
    }

    /**
     * Produces, for example, {"championship_id":"42","users":["7"]}, with the one user id wrapped
     * in an array. A JSONException is printed, and whatever was built so far is still returned.
     */
    private String getRemovePlayerOrRefereesJson(String championshipId, String userId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("championship_id", championshipId);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(userId);
            jsonObject.put("users", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SIGNAL_REMOVE_CHAMPIONSHIP_PLAYERSORREFEREES:
                if (progressDialogCallback != null) {
                    progressDialogCallback.dismissDialog();
                }
                // msg.obj is read as the server message, msg.arg1 as the status code, and
                // msg.getData() as the Bundle holding the user id.
                handleRemovePlayersOrReferees((String) msg.obj, msg.arg1, msg.getData());
                break;
            default:
                break;
        }
    }


    /**
     * On success the row of the user sent with the request is removed locally and the list
     * redrawn. On failure the server message is shown as a toast and the list stays as it is.
     */
    private void handleRemovePlayersOrReferees(String message, int code, Bundle bundle) {
        if (HttpUtils.isSuccued(code)) {
            String userId = bundle.getString("userId");
            // Rows are matched by user id, not by the stored position, so the right referee is
            // removed even if the list shifted meanwhile. Only the first match is removed; with no
            // match nothing is removed, but the list still redraws. TextUtils.equals treats two
            // nulls as equal. Example: ids [3, 7, 9] and userId 7 leave [3, 9].
            for (int i = 0; i < mUserProfileLists.size(); i++) {
                if (TextUtils.equals(userId, mUserProfileLists.get(i).getUserId())) {
                    mUserProfileLists.remove(i);
                    break;
                }
            }
            notifyDataSetChanged();
        } else {
            ToastRemind.toast(mContext, message);
        }
    }
}
