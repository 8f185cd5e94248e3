/*
 * Shared base for the sign-in and registration screens. It sends the sign-in request, parses and
 * stores the returned user data, and dispatches handler messages to subclass hooks. login posts
 * the request with a CallbackDefault tagged HANDLE_MESSAGE_LOGIN. handleMessage routes that reply
 * to the abstract handleSignCallbackMessage, and routes HANDLE_MESSAGE_ERR messages to
 * handleErrMessage. Subclasses call saveUserConstants with the response body once sign-in has
 * succeeded.
 */
package com.brateren.pongladder.activity.account;

import android.os.Message;
import android.util.Base64;

import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.database.LoginUserInfoDao;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.model.LoginUserInfo;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.util.Base64Utils;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.StringUtils;
import com.mob.tools.utils.DeviceHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录注册界面的基类
 *
 */
public abstract class LoginRegisterBaseActivity extends BaseActivity {

    /*网络请求的消息类型*/
    private static final int HANDLE_MESSAGE_LOGIN = 0;
    /**
     * Protected so subclasses can post error text through mHandler. It must differ from
     * HANDLE_MESSAGE_LOGIN, since handleMessage switches on both.
     */
    protected static final int HANDLE_MESSAGE_ERR = 1;

    /**
     * Created with this activity. Subclasses use it to post their own messages, as LoginActivity
     * does for errors.
     */
    protected final BaseHandler<LoginRegisterBaseActivity> mHandler = new BaseHandler<>(this);

    /**
     * 登录方法
     *
     * @param username 要登录的用户名
     * @param password 要登录的密码
     */
    protected void login(String username, String password) {
        HashMap<String, Object> _data = new HashMap<>();
        _data.put("username", username);
        // Only the password is Base64-encoded; the username is sent as given, together with the
        // device id from DeviceHelper. No auth token is sent, unlike the password-change request.
        _data.put("password", Base64Utils.encodeToString(password.getBytes(), Base64.DEFAULT));
        _data.put("device_id", DeviceHelper.getInstance(this).getDeviceId());
        OkHttpUtil.postJson("https://app.example/api/v1/auth/signin", HttpUtils.hashMapToJson(_data), new CallbackDefault(HANDLE_MESSAGE_LOGIN, mHandler));
    }

    /**
     * 保存用户的常量信息
     *
     * @param message 要登录的用户信息的JSONString
     */
    protected void saveUserConstants(String message) {
        // The same parsed entity is written both to the LoginUserInfoDao database and to
        // preferences.
        LoginUserInfo _loginUserInfo = parseToEntity(message);
        LoginUserInfoDao _loginUserInfoDao = new LoginUserInfoDao(getApplicationContext());
        _loginUserInfoDao.add(_loginUserInfo);
        PreferencesUtils.putLoginUserInfo(this, _loginUserInfo);
    }

    /**
     * 将给定的json串解析为登录用户信息的实体
     *
     * @param json 响应消息
     * @return 解析以后的登录用户信息的实体
     */
    private LoginUserInfo parseToEntity(String json) {
        LoginUserInfo _loginUserInfo = new LoginUserInfo();
        UserProfile _userProfile = new UserProfile();
        _loginUserInfo.setUserProfile(_userProfile);
        // A missing or mistyped field throws JSONException, which is only logged. Fields set
        // before the failure keep their values and the rest keep their defaults, so a partly
        // filled entity can be returned.
        try {
            JSONObject _jsonObject = new JSONObject(json);
            _loginUserInfo.set_id(_jsonObject.getString("user_id"));
            _loginUserInfo.setRongCloudToken(_jsonObject.getString("rong_cloud_token"));
            _loginUserInfo.setjPushRegId(_jsonObject.getString("jpush_reg_id"));
            _loginUserInfo.setAuthToken(_jsonObject.getString("auth_token"));

            JSONObject _userProfileJson = _jsonObject.getJSONObject("user_profile");
            _userProfile.setUserId(_loginUserInfo.get_id());
            _userProfile.setCellPhone(_userProfileJson.getString("cell_phone"));
            _userProfile.setGender(_userProfileJson.getBoolean("gender"));
            _userProfile.setAvatar(_userProfileJson.getString("avatar"));
            _userProfile.setDataOfBirthday(_userProfileJson.getString("date_of_birth"));
            _userProfile.setNickName(_userProfileJson.getString("nick_name"));
            // The sort letter is computed from the nickname that was just set.
            _userProfile.setSortLetters(StringUtils.getSortLetter(_userProfile.getNickName()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return _loginUserInfo;
    }

    /**
     * 处理登录响应的消息
     *
     * @param message 响应消息
     * @param code    网络请求的状态码
     */
    protected abstract void handleSignCallbackMessage(String message, int code);

    /**
     * 处理异常情况的错误消息
     *
     * @param message 错误的消息字符串
     */
    protected void handleErrMessage(String message) {
    }

    /**
     * @see BaseActivity#handleMessage(Message)
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case HANDLE_MESSAGE_LOGIN:
                // msg.obj holds the response body and msg.arg1 the status code.
                handleSignCallbackMessage((String) msg.obj, msg.arg1);
                break;
            case HANDLE_MESSAGE_ERR:
                handleErrMessage((String) msg.obj);
                break;
        }
    }

    /**
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
