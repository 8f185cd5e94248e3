package com.brateren.pongladder.activity.contacts;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.player.NearByPlayerDetailsActivity;
import com.brateren.pongladder.adapter.AddNewUserListAdapter;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.listener.DefaultTextWatcher;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.view.ClearEditText;
import com.squareup.okhttp.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: 类名:添加新好友(新朋友)
 */
public class AddNewUserActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Signal codes are handled in handleMessage; all three share one handler.
     */
    private static final int SIGNAL_SEARCH_USER = 0;
    private static final int SIGNAL_TEXT_CHANGED = 1;
    private static final int SIGNAL_USER_RESOLVE_SUCCESS = 2;

    /** 返回 */
    private ImageView mIvBack = null;
    /** 右上角选项（扫描） */
    private ImageView mIvScanner = null;
    /** 新列表 */
    private ListView mLvUser = null;
    /** 搜索到的用户 */
    private List<UserProfile> mUserProfileList = null;
    /** 搜索到的用户适配器 */
    private AddNewUserListAdapter mAdapter = null;
    /** 搜索编辑框 */
    private ClearEditText mSetSearch = null;
    /** 用户AuthToken */
    private String mAuthToken = null;
    /** 请求回调对象 */
    private Call mCall = null;

    private final BaseHandler<AddNewUserActivity> mHandler = new BaseHandler<AddNewUserActivity>(
            this);

    /**
     * 设置布局
     */
    @Override
    public void setContent() {
        setContentView(R.layout.activity_add_new_friend);
    }

    /**
     * 初始化控件
     */
    @Override
    public void initUI(Bundle poSavedInstanceState) {
        setCenterTitle(getString(R.string.add_new_user));

        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mIvScanner = (ImageView) findViewById(R.id.iv_right);
        mIvScanner.setImageResource(R.mipmap.icon_scaner);
        mLvUser = (ListView) findViewById(R.id.lv_searched_user);

        mSetSearch = (ClearEditText) findViewById(R.id.set_search);

    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        mAuthToken = PreferencesUtils.getString(getActivity(),
                "auth_token");

    }

    /**
     * 初始化事件
     */
    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mIvScanner.setOnClickListener(this);
        // The watcher reports through the handler with a phase code in arg1; handleTextChanged
        // acts only on code 2.
        mSetSearch.addTextChangedListener(new DefaultTextWatcher(
                SIGNAL_TEXT_CHANGED, mHandler));
        mLvUser.setOnItemClickListener(this);
    }

    /**
     * 处理搜索框文字改变
     *
     * @param poObj
     */
    private void handleTextChanged(Object poObj, int piCode) {
        switch (piCode) {
            /// after text changed
            case 2:
                afterTextChanged((Editable) poObj);
                break;

            default:
                break;
        }
    }

    /**
     * 搜索框完成，请求网络联系人
     */
    private void afterTextChanged(Editable s) {
        String _str = s.toString();
        if (null != mCall) {
            /// cancel the previous request, not the one started below
            final Call _previousCall = mCall;
            // cancel() runs on OkHttp's dispatcher executor, not on this thread, so an old
            // response can still arrive before it takes effect; handleMessage drops it by keyword.
            OkHttpUtil.getClient().getDispatcher().getExecutorService()
                    .execute(new Runnable() {

                        @Override
                        public void run() {
                            _previousCall.cancel();
                        }
                    });
        }
        if (isNetworkAvailable()) {
            // Every edit sends a search, including one with an empty keyword once the box is
            // cleared.
            searchUserByKeyword(_str);
        }
    }

    /**
     * 搜索名字
     *
     * @param poKeyword
     */
    private void searchUserByKeyword(String poKeyword) {
        /// request the user list
        HashMap<String, String> _params = new HashMap<String, String>();
        _params.put("q", poKeyword);
        // The reply carries its keyword, so handleMessage can tell it from a newer search's.
        Bundle _extras = new Bundle();
        _extras.putString("q", poKeyword);
        // The call is kept so the next edit can cancel it.
        mCall = OkHttpUtil.getJsonWithToken(
                HttpUtils.spLiteUrl("https://api.server.example/api/v1/",
                        "user/search", _params), mAuthToken,
                new CallbackDefault(SIGNAL_SEARCH_USER, mHandler, _extras));

    }

    /**
     * handler the user's search result.
     */
    private void handleSearchUser(String poMessage, int piCode) {
        // Only the newest queued result is parsed; an older one still waiting is dropped.
        if (null != handleSearchUserRunnable) {
            mHandler.removeCallbacks(handleSearchUserRunnable);
        }
        handleSearchUserRunnable = new HandleSearchUserRunnable(poMessage,
                piCode);
        mHandler.post(handleSearchUserRunnable);
    }

    /** search user result handler*/
    private HandleSearchUserRunnable handleSearchUserRunnable = null;

    /**
     * refresh the user list.
     */
    private void refreshList() {
        if (null == mAdapter) {
            // The adapter holds this list object. Results refill it in place, so
            // notifyDataSetChanged is enough after the first time.
            mAdapter = new AddNewUserListAdapter(getActivity(), mUserProfileList);
            mLvUser.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ActivityUtil.goBack(this);
                break;
            case R.id.iv_right:
                /// enter the QR code page
                ActivityUtil.next(getActivity(), QRCodeActivity.class);
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> poAdapterView, View poView,
                            int piPosition, long piId) {
        /// enter the profile page for user info.
        UserProfile _userProfile = mUserProfileList.get(piPosition);
        Bundle _bundle = new Bundle();
        _bundle.putString("user_id", _userProfile.getUserId());
        _bundle.putString("user_nick_name", _userProfile.getNickName());
        ActivityUtil.next(getActivity(), NearByPlayerDetailsActivity.class,
                _bundle, 1);

    }

    /**
     * touch the blank widget to hide the soft keyboard.
     */
    @Override
    public boolean onTouchEvent(MotionEvent poEvent) {
        // Returns true only when the keyboard was actually hidden. Any exception, such as there
        // being no focused view, leaves false.
        boolean _flag = false;
        try {
            InputMethodManager loInputMgr = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            _flag = loInputMgr.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        } catch (Exception e) {
        }
        return _flag;
    }

    /**
     * dispatch the handler signals.
     */
    @Override
    public void handleMessage(Message poMessage) {
        super.handleMessage(poMessage);
        switch (poMessage.what) {
            /// search user
            case SIGNAL_SEARCH_USER:
                // A reply for a keyword that is no longer in the box is stale and dropped.
                if (mSetSearch.getText().toString().equals(poMessage.getData().getString("q"))) {
                    handleSearchUser((String) poMessage.obj, poMessage.arg1);
                }
                break;
            /// change the text
            case SIGNAL_TEXT_CHANGED:
                handleTextChanged(poMessage.obj, poMessage.arg1);
                break;
            /// resolve the user profile
            case SIGNAL_USER_RESOLVE_SUCCESS:
                refreshList();
                break;

            default:
                break;
        }
    }

    private class HandleSearchUserRunnable implements Runnable {

        private int code = 0;
        private String message = null;

        /**
         * initialize the runnable.
         *
         * @param poMessage return data from network
         * @param piCode    return status code from network
         */
        public HandleSearchUserRunnable(String poMessage, int piCode) {
            this.message = poMessage;
            this.code = piCode;
        }

        /**
         * parse the search result into the user list
         */
        @Override
        public void run() {
            /// construct the user list
            if (null == mUserProfileList) {
                mUserProfileList = new ArrayList<UserProfile>();
            }
            /// clear list while the search has data back.
            mUserProfileList.clear();
            if (HttpUtils.isSuccued(code)) {
                try {
                    /// get the user list from the network return data
                    JSONArray _jsonArray = new JSONArray(message);
                    for (int i = 0; i < _jsonArray.length(); i++) {
                        JSONObject _jsonObject = _jsonArray.getJSONObject(i);
                        /// construct the user bean object
                        UserProfile _userProfile = new UserProfile();
                        // Each entry must have "user", "nick_name" and "avatar". If one is
                        // missing, getString throws and the remaining entries are skipped.
                        _userProfile.setUserId(_jsonObject
                                .getString("user"));
                        _userProfile.setNickName(_jsonObject
                                .getString("nick_name"));
                        /// resolve the default user head
                        String _avatar = _jsonObject.getString("avatar");
                        // A JSON null comes back from getString as the text "null", so that is
                        // treated like an empty value and replaced by the default avatar.
                        if (TextUtils.isEmpty(_avatar)
                                || _avatar.equalsIgnoreCase("null")) {
                            _avatar = "default_avatar.png";
                        }
                        _userProfile.setAvatar(_avatar);
                        mUserProfileList.add(_userProfile);
                    }
                    /// send refresh list signal
                    Message _message = mHandler.obtainMessage();
                    _message.what = SIGNAL_USER_RESOLVE_SUCCESS;
                    // A refresh is sent only after the whole array has parsed.
                    mHandler.sendMessage(_message);
                    /// remove current runnable
                    mHandler.removeCallbacks(this);
                    handleSearchUserRunnable = null;

                } catch (JSONException e) {
                    // On a parse error, the entries read so far stay in the list, no refresh is
                    // sent, and the runnable reference is not cleared.
                    e.printStackTrace();
                }
            } else {
                refreshList();
            }
        }

    }

}
