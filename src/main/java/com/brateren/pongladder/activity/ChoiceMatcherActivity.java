/*
 * Lets the user pick a player from one activity's group and returns that player's UserProfile as
 * the activity result. initData reads the "group_id" extra and, when the network is up, shows a
 * progress dialog and requests the group's members with the stored auth token. The reply comes
 * back through mHandler as SIGNAL_INVITATION_GROUP_MEMBERS. handleMessage passes it to
 * handleGroupMembers, which either parses the player list into the ListView or shows the reply as
 * a toast. A tap returns the chosen member's profile with RESULT_OK, and onDestroy releases the
 * member parser.
 */
package com.brateren.pongladder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.adapter.ChoiceMatcherListAdapter;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.model.GroupMember;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.GroupMemberUtils;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ToastRemind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChoiceMatcherActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView mIvBack = null;                                   /*返回按钮*/

    private ListView mLvFriends = null;

    private List<GroupMember> mPlayerMembers = null;

    private ChoiceMatcherListAdapter mAdapter = null;

    /**
     * Stays null when the intent carries no extras, and is then sent as a null activity_id
     * parameter.
     */
    private String mActivityId = null;

    private final BaseHandler<ChoiceMatcherActivity> mHandler = new BaseHandler<>(this);

    private static final int SIGNAL_INVITATION_GROUP_MEMBERS = 0;       /*获取到了小组成员数据*/

    private GroupMemberUtils mGroupMemberUtils = null;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_chat_friend_choise);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {

        setCenterTitle(getString(R.string.text_choose_matcher));

        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);

        mLvFriends = (ListView) findViewById(R.id.lv_friend_list);
    }

    @Override
    public void initData() {

        Bundle _bundle = getIntent().getExtras();

        if(_bundle != null){
            mActivityId = _bundle.getString("group_id");
        }

        String mAuthToken = PreferencesUtils.getString(getActivity(), "auth_token");

        // Starts empty so the list exists even if no request is made or the request fails.
        mPlayerMembers = new ArrayList<>();
        mGroupMemberUtils = new GroupMemberUtils();
        // Without a network no request is sent and no progress dialog is shown, so the list stays
        // empty and no adapter is attached.
        if (isNetworkAvailable()) {
            showProgressDialog();

            requestGroupMembers(mAuthToken, mActivityId);
        }
    }

    private void refreshAdapter() {

        if (mAdapter == null) {

            mAdapter = new ChoiceMatcherListAdapter(getActivity(), mPlayerMembers);
            mLvFriends.setAdapter(mAdapter);
        } else {

            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);

        mLvFriends.setOnItemClickListener(this);
    }

    /**
     * 请求小组成员列表
     */
    private void requestGroupMembers(String authToken, String activityId) {

        HashMap<String, String> _params = new HashMap<>();

        // The activity id and the fixed type "player" form the query, so only members of the
        // player type are asked for.
        _params.put("activity_id", activityId);
        _params.put("type", "player");

        // CallbackDefault carries the signal constant and the handler, which is how the reply
        // reaches handleMessage under SIGNAL_INVITATION_GROUP_MEMBERS.
        OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl("https://ladder-service.example/api/v1/", "activity/group/members", _params), authToken, new CallbackDefault(SIGNAL_INVITATION_GROUP_MEMBERS, mHandler));
    }

    /**
     * 处理小组成员列表结果
     */
    private void handleGroupMembers(String obj, int arg1) {
        // The dialog is dismissed before the outcome is checked, so it closes on both success and
        // failure.
        dismissProgressDialog();

        // arg1 holds the outcome passed along with the message, and HttpUtils.isSuccued decides
        // from it whether obj is member data or error text.
        if (HttpUtils.isSuccued(arg1)) {

            mGroupMemberUtils.resolveToMemberData(obj);
            // The field now refers to the parser's player list instead of the empty list created
            // in initData.
            mPlayerMembers = mGroupMemberUtils.getPlayerMembers();


            refreshAdapter();

        } else {

            // On failure the raw reply string itself is shown as the toast text.
            ToastRemind.toast(getActivity(), obj);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:

                ActivityUtil.goBack(this);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes mPlayerMembers, the list the adapter was built from.
        GroupMember _groupMember = mPlayerMembers.get(position);

        Intent _intent = new Intent();

        // Only the member's UserProfile is returned, under the same key ChoiceFriendActivity uses,
        // so callers need not know which picker produced it.
        _intent.putExtra(UserProfile.class.getName(), _groupMember.getmUserprofile());

        setResult(RESULT_OK, _intent);

        ActivityUtil.goBack(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Nulling the field after release keeps a second destroy path from releasing it twice.
        if(mGroupMemberUtils != null){
            mGroupMemberUtils.releaseResource();
            mGroupMemberUtils = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {

            case SIGNAL_INVITATION_GROUP_MEMBERS:     //获取小组成员

                handleGroupMembers((String)msg.obj, msg.arg1);
                break;
        }
    }
}
