/*
 * Lists a championship's players and, when there are candidates, follows them with a centred
 * waiting-list header and the candidate rows, all in one flat position range. When delete mode is
 * switched on through refreshUIByIsShowDeleteBtn, player rows other than the logged-in user's get
 * a trash icon. Clicking it posts a removal request with the stored auth token. The reply comes
 * back through mHandler to handleMessage, which closes the progress dialog and, on success, asks
 * the RefreshDataListener to reload rather than editing the lists here.
 */
package com.brateren.pongladder.adapter.championship;

import android.content.Context;
import android.os.Message;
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
import com.brateren.pongladder.listener.RefreshDataListener;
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

public class ChampionshipDetailPlayerAdapter extends BaseAdapter implements HandleMessageCallback {

    /**
     * The only request signal; handleMessage matches replies against this value.
     */
    private static final int SIGNAL_REMOVE_CHAMPIONSHIP_PLAYERSORREFEREES = 0X0;
    private List<UserProfile> mUserProfileLists = null;
    /**
     * Candidates are shown after the players; a null or empty list drops both the candidate rows
     * and the header row.
     */
    private List<UserProfile> mCandidateProfileLists = null;
    private LayoutInflater mInflater = null;
    private Context mContext = null;
    /**
     * Delete mode flag; it changes only through refreshUIByIsShowDeleteBtn, which also redraws the
     * list.
     */
    private boolean isShowDeleteBtn = false;
    /**
     * Passed to each request callback so the reply is dispatched back into this adapter's
     * handleMessage.
     */
    private final BaseHandler<ChampionshipDetailPlayerAdapter> mHandler = new BaseHandler<>(this);
    private String mAuthToken = null;
    private String championshipId = null;
    private String mUserId = null;
    private ProgressDialogCallback progressDialogCallback = null;
    private RefreshDataListener refreshDataListener = null;

    public void refreshUIByIsShowDeleteBtn(boolean isShowDeleteBtn) {
        this.isShowDeleteBtn = isShowDeleteBtn;
        notifyDataSetChanged();
    }

    public void setRefreshDataListener(RefreshDataListener
                                               refreshDataListener) {
        this.refreshDataListener = refreshDataListener;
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

    public ChampionshipDetailPlayerAdapter(Context context, List<UserProfile> userProfileLists,
                                           List<UserProfile> candidateProfileLists, String championshipId) {
        this.mContext = context;
        this.mUserProfileLists = userProfileLists;
        this.mCandidateProfileLists = candidateProfileLists;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The token is read once when the adapter is built, so a token stored later is not used by
        // this adapter.
        mAuthToken = PreferencesUtils.getString(mContext, "auth_token");
        this.championshipId = championshipId;
        // Compared with each row's user id so the logged-in user never gets a trash icon on their
        // own row.
        mUserId = PreferencesUtils.getLoggedInUserId(context);
    }

    /**
     * Example: 3 players and 2 candidates give 3 + 2 + 1 = 6 rows, the extra one being the
     * waiting-list header. With no candidates the header is not counted either.
     */
    @Override
    public int getCount() {
        // 选手 + 候补标题行 + 候补选手
        return (mUserProfileLists == null ? 0 : mUserProfileLists.size()) +
                (mCandidateProfileLists == null || mCandidateProfileLists.isEmpty() ? 0 : mCandidateProfileLists.size() + 1);
    }

    @Override
    public Object getItem(int position) {
        // In that example position 3 is the header and returns null, while positions 4 and 5 map
        // to candidates 0 and 1 after subtracting the player count and the header.
        return position < mUserProfileLists.size() ? mUserProfileLists.get(position) : (position == mUserProfileLists.size() ? null : mCandidateProfileLists.get(position - mUserProfileLists.size() - 1));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Only the header position takes this branch, and with no candidates that position lies
        // past getCount and is never requested. The header view is inflated fresh each time and
        // carries no tag. When it is later offered as convertView for a profile row, the null-tag
        // check in getUserProfileView inflates a proper row instead of reusing it.
        if (position == mUserProfileLists.size()) {
            TextView textView = (TextView) mInflater.inflate(R.layout.layout_textview_center, null);
            textView.setText(R.string.text_waiting_list);
            view = textView;
        } else {
            view = getUserProfileView(convertView, position);
        }
        return view;
    }

    private View getUserProfileView(View convertView, int position) {
        ChampionshipDetailPlayerAdapter.ViewHolder viewHolder = null;
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.item_championship_player_referee_list, null);
            viewHolder = new ChampionshipDetailPlayerAdapter.ViewHolder();
            viewHolder.mRivHeadIcon = (RoundedImageView) convertView.findViewById(R.id.riv_head_icon);
            viewHolder.mTvUserName = (TextView) convertView.findViewById(R.id.tv_username);
            viewHolder.mIvRedTrash = (ImageView) convertView.findViewById(R.id.iv_red_trash);
            viewHolder.mTvCreatorTip = (TextView) convertView.findViewById(R.id.tv_creator_tips);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChampionshipDetailPlayerAdapter.ViewHolder) convertView.getTag();
        }
        // getItem never returns null here, because getView handles the header position before
        // calling this.
        UserProfile userProfile = (UserProfile) getItem(position);
        PicassoUtils.showHeadIconInView(mContext.getApplicationContext(), viewHolder.mRivHeadIcon,
                "http://storage.example/" + userProfile.getAvatar(), false);
        viewHolder.mTvUserName.setText(userProfile.getNickName());
        // The trash icon needs all three: delete mode, a row that is not the logged-in user's, and
        // a player position. Candidate rows never show it.
        if (isShowDeleteBtn && (!mUserId.equals(userProfile.getUserId()))
                && position < mUserProfileLists.size()) {
            viewHolder.mIvRedTrash.setVisibility(View.VISIBLE);
            viewHolder.mIvRedTrash.setOnClickListener(new MClickListener(userProfile));
        } else {
            viewHolder.mIvRedTrash.setVisibility(View.GONE);
        }
        // The creator tip from the shared row layout is always hidden in this list.
        viewHolder.mTvCreatorTip.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Captures the UserProfile itself, so a click removes the user drawn in that row even if
     * positions shift before the click.
     */
    private class MClickListener implements View.OnClickListener {

        private UserProfile userProfile = null;

        public MClickListener(UserProfile
                                      userProfile) {
            this.userProfile = userProfile;
        }

        @Override
        public void onClick(View v) {
            if (progressDialogCallback != null) {
                progressDialogCallback.showDialog();
            }
            removePlayers(championshipId, userProfile.getUserId());
        }
    }

    private void removePlayers(String championshipId, String userId) {
        // No extra data rides with the callback, because a successful removal reloads everything
        // through the listener.
        OkHttpUtil.postJsonWithToken(mAuthToken, "https://api.example/api/v1/championship/players/remove",
                getRemovePlayerOrRefereesJson(championshipId, userId),
                new CallbackDefault(SIGNAL_REMOVE_CHAMPIONSHIP_PLAYERSORREFEREES, mHandler));
    }

    /**
     * Builds a body such as {"championship_id":"42","users":["7"]}, wrapping the single user id in
     * an array. If a put throws, the exception is printed and the object built so far is still
     * returned.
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
                // The dialog is closed before the result is handled, on success and on failure
                // alike.
                if (progressDialogCallback != null) {
                    progressDialogCallback.dismissDialog();
                }
                // msg.obj is read as the server message and msg.arg1 as the status code.
                handleRemovePlayers((String) msg.obj, msg.arg1);
                break;
            default:
                break;
        }
    }


    private void handleRemovePlayers(String message, int code) {
        if (HttpUtils.isSuccued(code)) {
            // Success hands the reload to the listener, which must already have been set through
            // setRefreshDataListener; the lists held here are not edited.
            refreshDataListener.refreshData();
        } else {
            // On failure the server message is shown as a toast and the rows stay as they are.
            ToastRemind.toast(mContext, message);
        }
    }
}
