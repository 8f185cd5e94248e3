/*
 * Shows a chat in an embedded Rong IM ConversationFragment, picked by the conversation type and
 * target id in the launching intent's URI, and adds PVP invitation and discussion-group features
 * around it. HTTP callbacks, Rong client callbacks and broadcast receivers all report back through
 * mHandler with the integer codes declared below, and handleMessage routes each code to its
 * handler. Private chats query pending invitations and can show accept/ignore buttons and a link
 * to the game. Discussion chats fetch details from the server and from Rong to fill
 * discussionType, mDiscussion, a title with member count and a mute icon. getIntentData must run
 * before registerReceiver, because the receivers chosen depend on mConversationType.
 */
package com.brateren.pongladder.activity.chatroom;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.pvp.PVPMatchDetailActivity;
import com.brateren.pongladder.app.MQAppUtil;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.listener.DefaultResultCallback;
import com.brateren.pongladder.model.DiscussionType;
import com.brateren.pongladder.receiver.RefreshMessageReceiver;
import com.brateren.pongladder.receiver.WePlayReceiver;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.squareup.picasso.Picasso;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * "会话" 页面
 *
 */
public class ConversationActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = ConversationActivity.class.getSimpleName();
    /**
     * Message codes handed to callbacks and receivers together with mHandler; each returns as
     * msg.what in handleMessage, so the values must stay distinct.
     */
    private static final int GET_INVITATION_INFO = 0 ;
    private static final int IS_IGNORE = 1;
    private static final int IS_ACCEPT = 2;
    private static final int SEND_MESSAGE_CALL_BACK = 3;
    private static final int SIGNAL_RECEIVED_INVITATION = 4 ;

    private static final int SIGNAL_DISCUSS_DETAILS_SERVER = 5 ;
    private static final int SIGNAL_DISCUSS_DETAILS_RONGCLOUD = 6 ;
    private static final int SIGNAL_REFRESH = 7 ;
    private static final int SIGNAL_DICUSSION_NOTIFICATION_STATUS = 8 ;
    private static final int SIGNAL_RECEIVED_INVITATION_FROM_NOTIFICATION = 9 ;

    /**
     * Target of every asynchronous result on this screen; the what code it carries decides which
     * handle method runs.
     */
    private final BaseHandler<ConversationActivity> mHandler = new BaseHandler<>(this);

    private ImageView mIvBack;
    private TextView mTvIgnore;
    private TextView mTvAccept;
    private LinearLayout mLlIsReceiveInvitation;
    /**
     * Invitation id taken from the invitation query; sent as invitation_id by both the accept and
     * the ignore request, and null until that query finds a non-empty entry.
     */
    private String mIgnoreOrAcceptId;
    private TextView mTvCenterTitle ;

    private TextView mTvMakeDetails = null ;
    private WePlayReceiver mWePlayReceiver = null ;
    private RefreshMessageReceiver mRefreshMessageReceiver = null ;
    /**
     * Id opened by the game link; set from an invitation broadcast's activityId extra or from the
     * server discussion details' content_id.
     */
    private String mActivityId = null ;

    private ImageView mIvDiscussDetails = null ;

    private String mAuthToken = null ;
    private String mTitle = null ;
    private String mTargetId ;
    private Discussion mDiscussion = null ;
    private Conversation.ConversationType mConversationType = null ;
    private Conversation.ConversationNotificationStatus mConversationNotificationStatus = null ;

    private ConversationFragment fragment = null;

    /**
     * Stays a common discussion unless server details report a content_type; passed on to the
     * discussion detail screen.
     */
    private DiscussionType discussionType = DiscussionType.COMMON_DISCUSSION ;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_conversation);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mLlIsReceiveInvitation = (LinearLayout) findViewById(R.id.ll_is_receive_invitation);
        mLlIsReceiveInvitation.setVisibility(View.GONE);
        mTvIgnore = (TextView) findViewById(R.id.tv_cancel);
        mTvAccept = (TextView) findViewById(R.id.tv_receive);
        mTvMakeDetails = (TextView) findViewById(R.id.tv_go_to_the_game);
        mTvMakeDetails.setText(Html.fromHtml(getString(R.string.go_to_the_game)));
        mIvDiscussDetails = (ImageView) findViewById(R.id.iv_right);
        mTvCenterTitle = (TextView) findViewById(R.id.tv_center_title);
    }

    @Override
    public void initData() {
        // Read once here for the discussion-details request; the invitation requests read the
        // preference again on each call.
        mAuthToken = PreferencesUtils.getString(getActivity(), "auth_token");
        Intent _intent = getIntent();
        if (_intent != null) {
            getIntentData(_intent);
        }
    }

    @Override
    public void initEvent() {
        mTvIgnore.setOnClickListener(this);
        mTvAccept.setOnClickListener(this);
        mTvMakeDetails.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mIvDiscussDetails.setOnClickListener(this);

        // registerReceiver reads mConversationType, so getIntentData must already have run.
        registerReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // A fresh bundle per click; only the game-link and details branches put anything in it.
        Bundle _bundle = new Bundle();

        switch (v.getId()) {
            case R.id.tv_go_to_the_game:
                // The link hides once used and reappears only when another invitation broadcast
                // arrives.
                mTvMakeDetails.setVisibility(View.GONE);
                _bundle.putString("id", mActivityId);
                _bundle.putInt(PVPMatchDetailActivity.class.getName(), PVPMatchDetailActivity.PERSON_PVP_DETAILS);
                ActivityUtil.next(getActivity(), PVPMatchDetailActivity.class, _bundle);
                break;
            case R.id.tv_cancel:
                // Offline, no request is sent and no dialog is shown; when online, the dialog is
                // dismissed in handleMessage once the IS_IGNORE or IS_ACCEPT result arrives.
                if (isNetworkAvailable()) {
                    showProgressDialog();
                    ignoreInvitation();
                }
                break;
            case R.id.tv_receive:
                if (isNetworkAvailable()) {
                    showProgressDialog();
                    acceptInvitation();
                }
                break;
            case R.id.iv_back:
                // Same destination and arguments as the hardware back key in onKeyDown.
                MQAppUtil.gotoHomeActivity(this, 2, true);
                break;
            case R.id.iv_right:

                // The details screen gets the type, the Rong discussion (null until getDiscussion
                // succeeds) and the notify flag.
                _bundle.putSerializable(DiscussionType.class.getName(), discussionType);
                _bundle.putParcelable(Discussion.class.getName(), mDiscussion);
                // mConversationNotificationStatus stays null until the Rong notification-status
                // callback or a refresh broadcast sets it. Until then notifications count as on.
                _bundle.putBoolean("isNotify", mConversationNotificationStatus == null ||
                        mConversationNotificationStatus.getValue() == Conversation.ConversationNotificationStatus.NOTIFY.getValue() ? true : false);
                ActivityUtil.next(getActivity(), GroupDiscussionDetailActivity.class, _bundle);
                break;
        }
    }

    /**
     * 不接受邀请
     */
    private void ignoreInvitation() {
        // Body is the JSON of {invitation_id: id}; the buttons become visible only in the same
        // branch that sets mIgnoreOrAcceptId.
        HashMap<String, Object> _data = new HashMap<>();
        _data.put("invitation_id", mIgnoreOrAcceptId);
        OkHttpUtil.postJsonWithToken(PreferencesUtils.getString(getActivity(), "auth_token"),
                "https://sports-app.example/api/v1/invitation/activity/pvp/reject",
                HttpUtils.hashMapToJson(_data),
                new CallbackDefault(IS_IGNORE, mHandler));
    }

    /**
     * 接受邀请
     */
    private void acceptInvitation() {
        // Same body as the ignore request; only the endpoint and the IS_ACCEPT result code differ.
        HashMap<String, Object> _data = new HashMap<>();
        _data.put("invitation_id", mIgnoreOrAcceptId);
        OkHttpUtil.postJsonWithToken(PreferencesUtils.getString(getActivity(), "auth_token"),
                "https://sports-app.example/api/v1/invitation/activity/pvp/apply",
                HttpUtils.hashMapToJson(_data),
                new CallbackDefault(IS_ACCEPT, mHandler));
    }


    /**
     * 接受挑战赛之后的回调方法
     */
    private void handleAcceptInvitationCallback(String result, int arg1)
    {
        // On success the bar hides and the Refresh action is broadcast to any receiver registered
        // for it, such as discussion chats' WePlayReceiver.
        if(HttpUtils.isSuccued(arg1))
        {
            mLlIsReceiveInvitation.setVisibility(View.GONE);
            Intent _broadIntent = new Intent("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
            sendBroadcast(_broadIntent);
        }
        else
        {
            // On failure the result text itself is shown as the toast.
            ToastRemind.toast(getActivity(), result);
        }
    }

    private void handleIgnoreInvitationCallback(String result, int arg1)
    {
        // Unlike accepting, a successful ignore sends no broadcast.
        if(HttpUtils.isSuccued(arg1))
        {
            mLlIsReceiveInvitation.setVisibility(View.GONE);
        }
        else
        {
            ToastRemind.toast(getActivity(), result);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver is null when registerReceiver never created it (the message receiver
        // exists only for private chats), so only registered receivers are unregistered.
        if(mWePlayReceiver != null) {
            unregisterReceiver(mWePlayReceiver);
        }
        if (mRefreshMessageReceiver!=null){
            unregisterReceiver(mRefreshMessageReceiver);
        }

        if(fragment != null)
        {
            // Only drops this reference; the fragment stays with the fragment manager.
            fragment = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Goes home, then still returns super's result, so the default key handling also
                // runs.
                MQAppUtil.gotoHomeActivity(ConversationActivity.this, 2, true);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case GET_INVITATION_INFO:
                handlerIsReceiveInvitationCallBack((String) msg.obj, msg.arg1);
                break;
            case IS_IGNORE:
                // The dialog is dismissed before the status is checked, on success and failure
                // alike.
                dismissProgressDialog();
                handleIgnoreInvitationCallback((String) msg.obj, msg.arg1);
                break;
            case IS_ACCEPT:
                dismissProgressDialog();
                handleAcceptInvitationCallback((String) msg.obj, msg.arg1);
                break;
            case SEND_MESSAGE_CALL_BACK:
                break;
            case SIGNAL_RECEIVED_INVITATION:
                handleReceivedInvitation((Intent) msg.obj);
                break ;
            case SIGNAL_RECEIVED_INVITATION_FROM_NOTIFICATION:
                // An invitation notification re-runs the invitation query so the accept/ignore bar
                // reflects it.
                getDataFromNetWork();
                break;
            case SIGNAL_REFRESH:
                handleRefreshReceiver((Intent) msg.obj);
                break ;
            case SIGNAL_DISCUSS_DETAILS_RONGCLOUD:
                handleDiscussDetailsRongCloud(msg.obj, msg.arg1);
                break ;
            case SIGNAL_DISCUSS_DETAILS_SERVER:
                handleDiscussDetailsServer((String) msg.obj, msg.arg1);
                break;
            case SIGNAL_DICUSSION_NOTIFICATION_STATUS:
                handleGetDiscussionNotificationStatus(msg.obj, msg.arg1);
                break;
        }
    }

    private void getIntentData(Intent intent)
    {
            mTargetId = intent.getData().getQueryParameter("targetId");
            mTitle = intent.getData().getQueryParameter("title");
            // 聊天页面标题
            setCenterTitle(mTitle);
            mConversationType = Conversation.ConversationType.valueOf(intent.getData()
                    .getLastPathSegment().toUpperCase(Locale.US));

            // The fragment is set up before the network check, so the chat itself still loads
            // offline.
            enterFragment(mConversationType, mTargetId);

            // Offline, neither invitation nor discussion data is requested here; only later
            // broadcasts can trigger those loads.
            if(isNetworkAvailable())
            {
                // Types other than PRIVATE and DISCUSSION make no extra requests and leave the
                // details icon as the layout has it.
                switch (mConversationType)
                {
                    case PRIVATE:
                        getDataFromNetWork();
                        mIvDiscussDetails.setVisibility(View.GONE);
                        break;
                    case DISCUSSION:
                        // Two sources are combined: the server supplies discussionType and the
                        // activity id, Rong supplies the member list; a third Rong call fetches
                        // the notification status.
                        requestDiscussDetails(mAuthToken, mTargetId);
                        RongIM.getInstance().getRongIMClient()
                                .getDiscussion(mTargetId, new DefaultResultCallback<>(SIGNAL_DISCUSS_DETAILS_RONGCLOUD, mHandler));
                        mIvDiscussDetails.setVisibility(View.VISIBLE);
                        Picasso.with(getApplicationContext()).load(R.mipmap.icon_groupchat).into(mIvDiscussDetails);

                        RongIM.getInstance().getRongIMClient().getConversationNotificationStatus(mConversationType, mTargetId,
                                new DefaultResultCallback<>(SIGNAL_DICUSSION_NOTIFICATION_STATUS, mHandler));
                        break ;
                }
            }
    }

    private void registerReceiver()
    {
        if (mWePlayReceiver == null) {
            // 接收广播
            IntentFilter _filter = new IntentFilter();
            // Private chats listen for the contact-notification action, which shows the game link;
            // all other types listen for Refresh, which goes through handleRefreshReceiver.
            if(mConversationType.getValue() == Conversation.ConversationType.PRIVATE.getValue()) {
                mWePlayReceiver = new WePlayReceiver(SIGNAL_RECEIVED_INVITATION, mHandler);
                _filter.addAction("com.brateren.pongladder.receiver.WePlayReceiver.Rong.Contact.Notification");
            }
            else {
                mWePlayReceiver = new WePlayReceiver(SIGNAL_REFRESH, mHandler);
                _filter.addAction("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
            }

            registerReceiver(mWePlayReceiver, _filter);
        }

        // This second receiver exists only for private chats; it re-queries invitations when a
        // received-invitation broadcast arrives.
        if (mRefreshMessageReceiver==null){
            if(mConversationType.getValue() == Conversation.ConversationType.PRIVATE.getValue()) {
                IntentFilter _filter = new IntentFilter();
                mRefreshMessageReceiver = new RefreshMessageReceiver(SIGNAL_RECEIVED_INVITATION_FROM_NOTIFICATION, mHandler);
                _filter.addAction("com.brateren.pongladder.receiver.RefreshMessageReceiver.ReceivedInvitation");
                registerReceiver(mRefreshMessageReceiver, _filter);
            }
        }
    }

    private void enterFragment(Conversation.ConversationType mConversationType, String mTargetId) {
        // Uses the fragment declared in the layout under fr_conversation; the cast assumes it is a
        // ConversationFragment.
        fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.fr_conversation);

        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(mConversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", mTargetId).build();

        fragment.setUri(uri);
    }
    /**
     * 判断是否需要显示邀请信息
     */
    private void getDataFromNetWork() {
        // The chat partner's id is appended as the with query value; the result is a JSON array
        // handled by handlerIsReceiveInvitationCallBack.
        OkHttpUtil.getJsonWithToken("https://sports-app.example/api/v1/invitation/activities?with=" + mTargetId,
                PreferencesUtils.getString(getActivity(), "auth_token"),
                new CallbackDefault(GET_INVITATION_INFO, mHandler));

    }

    private void handleReceivedInvitation(Intent intent){
        // Stored so a later tap on the game link opens this activity's details.
        mActivityId = intent.getStringExtra("activityId");
        mTvMakeDetails.setVisibility(View.VISIBLE);

    }

    private void requestDiscussDetails(String authToken, String discussId)
    {
        HashMap<String, String> _params = new HashMap<>();
        _params.put("discussion_id", discussId);
        // discussion_id goes through HttpUtils.spLiteUrl along with the base and path to form the
        // request URL.
        OkHttpUtil.getJsonWithToken(
                HttpUtils.spLiteUrl("https://sports-app.example/api/v1/", "imessage/discussion/details", _params),
                authToken,
                new CallbackDefault(SIGNAL_DISCUSS_DETAILS_SERVER, mHandler));
    }

    private void handleDiscussDetailsServer(String result, int status) {
        if (HttpUtils.isSuccued(status)) {
            try {
                // Expects {"data": {...}}; a missing or null content_type means a common
                // discussion.
                JSONObject _jsonObject = new JSONObject(result).getJSONObject("data");
                if (_jsonObject.isNull("content_type")) {
                    discussionType = DiscussionType.COMMON_DISCUSSION;
                } else {

                    String _contentType = _jsonObject.getString("content_type");
                    // The id from content_id is stored on the type and mirrored into mActivityId.
                    discussionType = DiscussionType.getDiscussionTypeByType(_contentType);
                    discussionType.setId(_jsonObject.getString("content_id"));
                    mActivityId = discussionType.getId();
                }
            } catch (JSONException e) {
                // A parse failure leaves discussionType as it was, the default or an earlier
                // value.
                e.printStackTrace();
            }
        } else {
            // A server failure resets to a common discussion and reports the error through
            // toastErrFromServer.
            discussionType = DiscussionType.COMMON_DISCUSSION;
            toastErrFromServer(result);
        }
    }

    private void handleDiscussDetailsRongCloud(Object result, int status)
    {
        switch (status)
        {
            // Only a success with a Discussion result updates state. Any other status leaves
            // mDiscussion and the title as they were.
            case DefaultResultCallback.ResultType.RESULT_SUCCESS:
                if (result instanceof Discussion) {
                    mDiscussion = (Discussion)result;
                    // Example: title "Team A" with 5 member ids fills the format string with "Team
                    // A" and 5.
                    setCenterTitle(getString(R.string.discussion_group_name_format, mTitle, mDiscussion.getMemberIdList().size()));

                }
                break;
            default:
                break;
        }
    }

    private void handleRefreshReceiver(Intent _intent)
    {
        // refreshType selects one of three updates; a missing or unknown type changes nothing.
        String _type = _intent.getStringExtra("refreshType");
        if("refreshDiscussion".equals(_type))
        {
            // 讨论组信息发生变化
            RongIM.getInstance().getRongIMClient().getDiscussion(mTargetId, new DefaultResultCallback<>(SIGNAL_DISCUSS_DETAILS_RONGCLOUD, mHandler));
        }
        else if("refreshDiscussionNotification".equals(_type))
        {
            // A missing extra counts as false, so the title gets the mute icon.
            boolean _isNotify = _intent.getBooleanExtra("isNotify", false);
            changeNotificationStatus(_isNotify);

        }
        else if("refreshDiscussionName".equals(_type))
        {
            mTitle = _intent.getStringExtra("discussionName");
            // The member count comes from mDiscussion, set by an earlier getDiscussion callback.
            // Without it only the title is shown.
            if (mDiscussion != null) {
                setCenterTitle(getString(R.string.discussion_group_name_format, mTitle, mDiscussion.getMemberIdList().size()));
            } else {
                setCenterTitle(mTitle);
            }

        }
    }

    private void changeNotificationStatus(boolean isNotify)
    {
        // The stored status is updated together with the icon, so the isNotify passed to the
        // details screen matches what the title shows.
        mConversationNotificationStatus = isNotify ? Conversation.ConversationNotificationStatus.NOTIFY: Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
        Drawable _drawableRight = null ;
        if (!isNotify) {
            // getDrawable with a Theme exists from API 21; older versions use the single-argument
            // form.
            if (Build.VERSION.SDK_INT >= 21) {
                _drawableRight = getResources().getDrawable(R.mipmap.icon_mute, getTheme());
            } else {
                _drawableRight = getResources().getDrawable(R.mipmap.icon_mute);
            }
        }
        if(_drawableRight != null) {
            // setCompoundDrawables draws only within bounds already set, so the intrinsic minimum
            // size is applied first.
            _drawableRight.setBounds(0, 0, _drawableRight.getMinimumWidth(), _drawableRight.getMinimumHeight());
        }

        // With notifications on the drawable is null, which clears the right icon.
        mTvCenterTitle.setCompoundDrawables(null, null, _drawableRight, null);
    }
    private void handleGetDiscussionNotificationStatus(Object result, int status)
    {
        switch (status)
        {
            case DefaultResultCallback.ResultType.RESULT_SUCCESS:

                if (result instanceof Conversation.ConversationNotificationStatus)
                {
                    mConversationNotificationStatus = (Conversation.ConversationNotificationStatus)result;
                    // Enum constants are singletons, so the reference comparison is enough.
                    changeNotificationStatus(mConversationNotificationStatus == Conversation.ConversationNotificationStatus.NOTIFY);
                }
                break;
            default:
                break;
        }
    }

    private void handlerIsReceiveInvitationCallBack(String result, int arg1) {
        if (HttpUtils.isSuccued(arg1)) {
            try {
                // Each element either hides the bar (empty object) or shows it and stores its
                // invitation id, so the last element decides: [{}, {"invitation":"7"}] shows the
                // bar with id 7, while [{"invitation":"7"}, {}] hides it yet keeps id 7. An empty
                // array changes nothing.
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object.length() == 0) {
                        mLlIsReceiveInvitation.setVisibility(View.GONE);
                    } else {
                        mLlIsReceiveInvitation.setVisibility(View.VISIBLE);
                        mIgnoreOrAcceptId = object.getString("invitation");

                    }
                }
            } catch (JSONException e) {
                // A parse error keeps whatever the elements before it set.
                e.printStackTrace();
            }

        } else {
            ToastRemind.toast(getActivity(), result);
        }
    }
}
