/*
 * Shows the current user's profile and schedule inside a pull-to-refresh scroll view. loadProfile
 * is the one reload path, reached from initData, pull-to-refresh and the refresh broadcast via the
 * handler; it asks the two child views to fetch for the stored user id. The schedule view reports
 * back through RefreshListener.onLoad, which ends the pull animation, and through
 * ProgressDialogCallback to show or hide the progress dialog.
 */
package com.brateren.pongladder.fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.profile.EditProfileActivity;
import com.brateren.pongladder.base.BaseFragment;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.ProgressDialogCallback;
import com.brateren.pongladder.listener.RefreshListener;
import com.brateren.pongladder.model.FriendShips;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.receiver.WePlayReceiver;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.view.CompetitionScheduleView;
import com.brateren.pongladder.view.UserBasicInfoView;
import com.brateren.pongladder.xlistview.XScrollView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * My profile tab: the logged-in user's basic info and schedule, with pull-to-refresh. "Edit"
 * opens EditProfileActivity; the WePlayReceiver refresh broadcast (sent after edits and event
 * changes) reloads the page.
 */
public class TabMyProfileFragment extends BaseFragment implements View.OnClickListener,
        XScrollView.IXScrollViewListener, ProgressDialogCallback, RefreshListener {

    /**
     * Code the refresh receiver posts on mHandler.
     */
    private static final int SIGNAL_REFRESH = 0;

    private TextView mTvEdit = null;
    private XScrollView mXScrollView = null;
    private UserBasicInfoView mUserBasicInfoView = null;
    private CompetitionScheduleView mCsvCompetitionScheduleList = null;
    private WePlayReceiver mWePlayReceiver = null;
    /**
     * Read from preferences in initData; every request and the edit screen use it.
     */
    private String mUserId = null;
    private final BaseHandler<TabMyProfileFragment> mHandler = new BaseHandler<>(this);

    @Override
    public void setContent() {
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_tab_my_profile, null);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        setCenterTitle(getString(R.string.myself));
        mTvEdit = (TextView) mView.findViewById(R.id.tv_right_title);
        mTvEdit.setText(R.string.edit);
        mTvEdit.setVisibility(View.VISIBLE);

        mXScrollView = (XScrollView) mView.findViewById(R.id.xsv_my_profile);
        // Only pull-down refresh is used; loading more and auto-load are off, which is why
        // onLoadMore is empty.
        mXScrollView.setPullRefreshEnable(true);
        mXScrollView.setPullLoadEnable(false);
        mXScrollView.setAutoLoadEnable(false);
        mXScrollView.setRefreshTime(getCurrentTimeString());

        // The profile and schedule views live in a separate layout that the scroll view takes as
        // its content, so they are looked up there and not in mView.
        View _contentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_pull_to_refresh, null);
        mUserBasicInfoView = (UserBasicInfoView) _contentView.findViewById(R.id.user_head_gender);
        mCsvCompetitionScheduleList = (CompetitionScheduleView) _contentView.findViewById(R.id.csv_competition_list);
        mCsvCompetitionScheduleList.setRefreshListener(this);
        mCsvCompetitionScheduleList.setProgressDialogCallback(this);
        mXScrollView.setView(_contentView);
    }

    @Override
    public void initData() {
        mUserId = PreferencesUtils.getString(getActivity(), "user_id");
        // Hands the user id to the info view before its first request.
        mUserBasicInfoView.setId(mUserId);
        loadProfile();
    }

    @Override
    public void initEvent() {
        mTvEdit.setOnClickListener(this);
        mXScrollView.setIXScrollViewListener(this);
        // Registered once; onDestroyView clears the field so a new view registers again.
        if (mWePlayReceiver == null) {
            mWePlayReceiver = new WePlayReceiver(SIGNAL_REFRESH, mHandler);
            // The action string must match the one the senders broadcast, or refreshes never
            // arrive.
            getActivity().registerReceiver(mWePlayReceiver,
                    new IntentFilter("com.brateren.pongladder.receiver.WePlayReceiver.Refresh"));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mWePlayReceiver != null) {
            getActivity().unregisterReceiver(mWePlayReceiver);
            mWePlayReceiver = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case SIGNAL_REFRESH:
                // A broadcast reload takes the same path as pull-to-refresh.
                loadProfile();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right_title:
                // Editing starts from the loaded profile; before it has loaded there is nothing to edit.
                FriendShips _friendShips = mUserBasicInfoView.getmFriendShips();
                if (_friendShips != null) {
                    UserProfile _profile = _friendShips.getmFriendUserProfile();
                    Bundle _bundle = new Bundle();
                    // Sends the shown values so the editor starts from them; the user id is the
                    // stored one, not the profile's.
                    _bundle.putString("avatar", _profile.getAvatar());
                    _bundle.putString("nick_name", _profile.getNickName());
                    _bundle.putBoolean("gender", _profile.isGender());
                    _bundle.putString("birthday", _profile.getDataOfBirthday());
                    _bundle.putString("user_id", mUserId);
                    ActivityUtil.next(getActivity(), EditProfileActivity.class, _bundle);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        loadProfile();
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * The schedule view calls this when its request has ended.
     */
    @Override
    public void onLoad() {
        // Ends the pull header and stamps the finish time shown on the next pull.
        mXScrollView.stopRefresh();
        mXScrollView.stopLoadMore();
        mXScrollView.setRefreshTime(getCurrentTimeString());
    }

    @Override
    public void showDialog() {
        // The schedule view drives the dialog through these two callbacks while its request runs.
        showProgressDialog();
    }

    @Override
    public void dismissDialog() {
        dismissProgressDialog();
    }

    private void loadProfile() {
        // Online, both views fetch and the schedule view calls onLoad when done.
        if (isNetworkAvailable()) {
            mUserBasicInfoView.requestUserInfo(mUserId);
            mCsvCompetitionScheduleList.requestCompetitionList(mUserId);
        } else {
            // Offline, the schedule shows its empty state and the pull is ended at once, since no
            // request will call onLoad.
            mCsvCompetitionScheduleList.noSchedule();
            onLoad();
        }
    }

    private String getCurrentTimeString() {
        // Locale.US keeps the stamp in ASCII digits whatever the device locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }
}
