/*
 * Searches users by keyword as the user types and lists the matches. Each edit reaches mHandler
 * through DefaultTextWatcher as SIGNAL_TEXT_CHANGED; afterTextChanged cancels the previous HTTP
 * call and starts a new authenticated search, whose response returns as SIGNAL_SEARCH_USER.
 * handleSearchUser then posts a HandleSearchUserRunnable that parses the JSON into
 * mUserProfileList and sends SIGNAL_USER_RESOLVE_SUCCESS, so refreshList binds or refreshes the
 * adapter. Tapping a row opens that user's detail screen, and the right-hand icon opens the QR
 * code screen.
 */
package com.brateren.pongladder.activity.chatroom;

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
import com.brateren.pongladder.activity.contacts.QRCodeActivity;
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
 * 添加新朋友
 * 
 */
public class AddNewUserActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    
    private ImageView mIvBack = null;
    private ImageView mIvScanner = null;
    private ListView mLvUser = null;
    
    /**
     * Created on the first parse and then reused: every parse clears and refills this same list,
     * so the adapter built on it always sees the current contents.
     */
    private List<UserProfile> mUserProfileList = null;
    private AddNewUserListAdapter mAdapter = null;
    
    private ClearEditText mSetSearch = null;
    private static final int SIGNAL_SEARCH_USER = 0;                // 搜索好友
    private static final int SIGNAL_TEXT_CHANGED = 1;                   // 搜索框
    private static final int SIGNAL_USER_RESOLVE_SUCCESS = 2;           // 搜索数据
    
    private String mAuthToken = null;
    /**
     * The most recent search request, kept so the next edit can cancel it before starting another.
     */
    private Call mCall = null;
    /**
     * The parse task most recently posted; a newer response removes it from the queue if it has
     * not run yet.
     */
    private HandleSearchUserRunnable handleSearchUserRunnable = null;
    
    private final BaseHandler<AddNewUserActivity> mHandler = new BaseHandler<AddNewUserActivity>(this);
    
    @Override
    public void setContent() {
        
        setContentView(R.layout.activity_add_new_friend);
    }
    
    @Override
    public void initUI(final Bundle savedInstanceState) {
        
        setCenterTitle(getString(R.string.add_new_user));
        
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        
        mIvScanner = (ImageView) findViewById(R.id.iv_right);
        mIvScanner.setImageResource(R.mipmap.icon_scaner);
        
        mLvUser = (ListView) findViewById(R.id.lv_searched_user);
        mSetSearch = (ClearEditText) findViewById(R.id.set_search);
    }
    
    @Override
    public void initData() {
        // Read once here and sent with every search request.
        mAuthToken = PreferencesUtils.getString(getActivity(), "auth_token");
    }
    
    @Override
    public void initEvent() {
        
        mIvBack.setOnClickListener(this);
        mIvScanner.setOnClickListener(this);
        mSetSearch.addTextChangedListener(new DefaultTextWatcher(SIGNAL_TEXT_CHANGED, mHandler));
        mLvUser.setOnItemClickListener(this);
    }
    
    /**
     * 搜索关键字
     * 
     * @param obj
     */
    private void handleTextChanged(final Object obj, final int code) {
        
        // Only watcher code 2 is acted on, with obj as the Editable; the other codes are ignored,
        // so each edit starts at most one search.
        switch (code) {
            case 2:        // afterTextChanged
                afterTextChanged((Editable) obj);
                break;
            
            default:
                break;
        }
    }
    
    private void afterTextChanged(final Editable s) {
        
        String _str = s.toString();
        
        // The previous request is abandoned before a new one starts, so a slow older response does
        // not compete with the newer search.
        if (mCall != null) {
            mCall.cancel();
        }
        
        // Offline, the old call is still cancelled but no new one starts, so the list keeps its
        // last results. An empty keyword is still sent as q.
        if (isNetworkAvailable()) {
            // 按关键字搜索
            searchUserByKeyword(_str);
        }
    }
    
    private void searchUserByKeyword(final String keyword) {
        
        HashMap<String, String> _params = new HashMap<String, String>();
        _params.put("q", keyword);
        
        String _url = HttpUtils.spLiteUrl("https://api.example/api/v1/", "user/search", _params);
        // The returned Call is stored so the next keystroke can cancel it; CallbackDefault reports
        // the body and status to mHandler under SIGNAL_SEARCH_USER.
        mCall = OkHttpUtil.getJsonWithToken(_url, mAuthToken, new CallbackDefault(SIGNAL_SEARCH_USER, mHandler));
    }
    
    private void handleSearchUser(final String message, final int code) {
        
        // Drops a parse that was posted but has not run yet, so only the newest response is
        // parsed.
        if (null != handleSearchUserRunnable) {
            mHandler.removeCallbacks(handleSearchUserRunnable);
        }
        
        handleSearchUserRunnable = new HandleSearchUserRunnable(message, code);
        mHandler.post(handleSearchUserRunnable);
    }
    
    private void refreshList() {
        
        if (null == mAdapter) {
            mAdapter = new AddNewUserListAdapter(getActivity(), mUserProfileList);
            mLvUser.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ActivityUtil.goBack(this);
                break;
            
            case R.id.iv_right:
                ActivityUtil.next(getActivity(), QRCodeActivity.class);
                break;
            
            default:
                break;
        }
    }
    
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        
        // The position maps straight into mUserProfileList, the list the adapter was built on.
        UserProfile _userProfile = mUserProfileList.get(position);
        
        Bundle _bundle = new Bundle();
        _bundle.putString("user_id", _userProfile.getUserId());
        _bundle.putString("user_nick_name", _userProfile.getNickName());
        ActivityUtil.next(getActivity(), NearByPlayerDetailsActivity.class, _bundle, 1);
    }
    
    @Override
    public boolean onTouchEvent(final MotionEvent poEvent) {
        
        // A touch that reaches the activity hides the soft keyboard of the focused view. The
        // return value is whether it was hidden, and any exception leaves it false.
        boolean hidden = false;
        try {
            InputMethodManager loInputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != getCurrentFocus()) {
                hidden = loInputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception loE) {
            
        }
        return hidden;
    }
    
    @Override
    public void handleMessage(final Message msg) {
        
        super.handleMessage(msg);
        
        switch (msg.what) {
            case SIGNAL_SEARCH_USER:        // 搜索好友
                // arg1 carries the HTTP status and obj the response body, in the order
                // handleSearchUser and the runnable expect them.
                handleSearchUser((String) msg.obj, msg.arg1);
                break;
            
            case SIGNAL_TEXT_CHANGED:        // 搜索框
                handleTextChanged(msg.obj, msg.arg1);
                break;
            
            case SIGNAL_USER_RESOLVE_SUCCESS:        // 搜索数据
                refreshList();
                break;
            
            default:
                break;
        }
    }
    
    /** 解析数据 **/
    private class HandleSearchUserRunnable implements Runnable {
        private int code = 0;
        private String message = null;
        
        public HandleSearchUserRunnable(final String message, final int code) {
            this.message = message;
            this.code = code;
        }
        
        @Override
        public void run() {
            
            if (null == mUserProfileList) {
                mUserProfileList = new ArrayList<UserProfile>();
            }
            
            // The list is emptied even when the request failed, and a shown adapter is told at once.
            // Only a fully parsed response sends SIGNAL_USER_RESOLVE_SUCCESS to redraw.
            mUserProfileList.clear();
            if (null != mAdapter) {
                mAdapter.notifyDataSetChanged();
            }
            
            // Only a status accepted by HttpUtils.isSuccued is parsed; otherwise the list stays
            // empty.
            if (HttpUtils.isSuccued(code)) {
                try {
                    JSONArray _jsonArray = new JSONArray(message);
                    // Expects a JSON array of objects with user, nick_name and avatar. A missing
                    // key throws JSONException and ends the loop, leaving the users parsed so far
                    // in the list without the success signal.
                    for (int i = 0; i < _jsonArray.length(); i++) {
                        JSONObject _jsonObject = _jsonArray.getJSONObject(i);
                        UserProfile _userProfile = new UserProfile();
                        _userProfile.setUserId(_jsonObject.getString("user"));
                        _userProfile.setNickName(_jsonObject.getString("nick_name"));
                        
                        String _avatar = _jsonObject.getString("avatar");
                        // An absent avatar may arrive empty or as the text "null", for example a
                        // JSON null read through getString; both become default_avatar.png.
                        if (TextUtils.isEmpty(_avatar) || _avatar.equalsIgnoreCase("null")) {
                            _avatar = "default_avatar.png";
                        }
                        _userProfile.setAvatar(_avatar);
                        
                        mUserProfileList.add(_userProfile);
                    }
                    
                    Message _message = mHandler.obtainMessage();
                    _message.what = SIGNAL_USER_RESOLVE_SUCCESS;
                    mHandler.sendMessage(_message);
                    
                    // Clears any queued copy and the field, so handleSearchUser has nothing stale
                    // to remove.
                    mHandler.removeCallbacks(this);
                    handleSearchUserRunnable = null;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse error an adapter that already exists is redrawn, showing whatever
                    // rows were added before the failure.
                    if (null != mAdapter) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
    
}
