/*
 * Holds the auth token and a user-profile DAO, and issues three background requests: a user
 * profile, a new RongCloud token and the country of the device's IP. Each request's callback is a
 * CallbackDefault carrying a signal constant and mHandler. handleMessage routes by that signal to
 * a handler method, which parses the JSON and stores the result in preferences or the database.
 * init must run before getInstance returns anything but null, and the country code saved here is
 * what MQLocationManager reads to choose its map provider.
 */
package com.brateren.pongladder.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.brateren.pongladder.database.UserProfileDao;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.model.Elo;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.StringUtils;
import com.squareup.okhttp.Call;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WeplayContext {

    /**
     * Message codes: each request tags its callback with one, and handleMessage uses it to pick
     * the parsing method.
     */
    private static final int SIGNAL_REQUEST_USERINFO = 0;
    private static final int SINGAL_REQUEST_LOCATION_BYIP = 1;
    private static final int SIGNAL_UPDATE_RONG_CLOUD_TOKEN = 2;

    private static WeplayContext weplayContext = null;

    private String mAuthToken = null;
    private Context mContext = null;
    private UserProfileDao mUserProfileDao = null;


    /**
     * Lets code outside this class store and later retrieve a RongIM location callback; nothing
     * here invokes it.
     */
    private RongIM.LocationProvider.LocationCallback mLastLocationCallback;

    /**
     * Built while init constructs the instance; with no Looper given, it binds to that thread's
     * Looper, so response handlers run there. Each message carries the response body in obj, the
     * status code in arg1 and, for profile requests, the request bundle in getData.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SIGNAL_REQUEST_USERINFO:
                    handleRequestUserInfo((String)msg.obj,msg.arg1,msg.getData());

                    break;

                case SINGAL_REQUEST_LOCATION_BYIP:
                    handleLocationByIP((String)msg.obj,msg.arg1);

                    break;

                case SIGNAL_UPDATE_RONG_CLOUD_TOKEN:
                    handleUpdateRongCloudToken((String)msg.obj,msg.arg1);

                    break;
            }
        }
    };

    private WeplayContext(Context context) {
        mContext = context;
        // The token is read once here, and the request methods read it again whenever it is still
        // empty, such as when login happened after init.
        mAuthToken = PreferencesUtils.getString(context,
                "auth_token");

        mUserProfileDao = new UserProfileDao(context.getApplicationContext());
    }

    /**
     * Creates the instance only when none exists; a second call, even with another Context, keeps
     * the first one.
     */
    public static void init(Context context){
        if(weplayContext==null) {
            synchronized (WeplayContext.class) {
                weplayContext = new WeplayContext(context);
            }
        }
    }

    public static WeplayContext getInstance(){
        return weplayContext;
    }

    public void connectToRongCloud(Context context, String token, RongIMClient.ConnectCallback callback){
        // RongIM.connect runs only when the current process is named after the package, that is
        // the app's main process, so the app's other processes do not open their own connection.
        if (context.getApplicationInfo().packageName.equals(App.getCurProcessName(context.getApplicationContext()))) {
            RongIM.connect(token,callback);
        }
    }


    /*-----------------------------------request user info-----*/
    public void requestUserInfo(String userId){

        HashMap<String, String> _params = new HashMap<>();
        _params.put("id", userId);

        if(TextUtils.isEmpty(mAuthToken)){
            mAuthToken = PreferencesUtils.getString(mContext,
                    "auth_token");
        }

        // The requested id rides in this bundle back to handleRequestUserInfo, which uses it as
        // the profile's key rather than reading one from the response.
        Bundle _bundle = new Bundle();
        _bundle.putString("user_id",userId);

        OkHttpUtil.getJsonWithToken( HttpUtils.spLiteUrl(
                "https://service.example/api/v1/",
                "user/profile", _params),
                mAuthToken, new CallbackDefault(SIGNAL_REQUEST_USERINFO,mHandler,_bundle));

    }

    private void handleRequestUserInfo(String resopnse,int code, Bundle bundle){
        if(HttpUtils.isSuccued(code)){
            String userId =  bundle.getString("user_id");
            UserProfile _userProfile = saveUserInfo(userId
                    , resopnse);
            // After saving, RongIM's cached name and avatar for this user are replaced; the avatar
            // URL is the stored avatar file name appended to the media host.
            RongIM.getInstance().refreshUserInfoCache(new UserInfo(
                    _userProfile.getUserId(), _userProfile.getNickName(),
                    Uri.parse("http://media.example/"+_userProfile.getAvatar())));
        }
    }

    /**
     * Builds a profile from the JSON body, keyed by the userId argument; fields that are absent or
     * JSON null keep the UserProfile defaults. If the body is not valid JSON, setUserId is never
     * called. A JSONException later in parsing keeps the fields already set, and that profile is
     * still saved.
     */
    public UserProfile saveUserInfo(String userId, String result){
        UserProfile userProfile = new UserProfile();
        try {
            JSONObject jsonObject = new JSONObject(result);

            userProfile = new UserProfile();
            userProfile.setUserId(userId);

            if(!jsonObject.isNull("date_of_birth")){
                userProfile.setDataOfBirthday(jsonObject.getString("date_of_birth"));
            }

            if(!jsonObject.isNull("nick_name")){
                userProfile.setNickName(jsonObject.getString("nick_name"));
            }

            // Computed even when nick_name was absent, from whatever getNickName then returns.
            userProfile.setSortLetters(StringUtils.getSortLetter(userProfile
                    .getNickName()));

            if(!jsonObject.isNull("avatar")){
                String tmAvatar = jsonObject.getString("avatar");
                // A blank avatar or the literal string null becomes default_avatar.png, so a file
                // name is stored rather than an empty value.
                if(TextUtils.isEmpty(tmAvatar) || tmAvatar.equalsIgnoreCase("null")){
                    tmAvatar = "default_avatar.png";
                }
                userProfile.setAvatar(tmAvatar);
            }

            if(!jsonObject.isNull("gender")){
                userProfile
                        .setGender(jsonObject
                                .getBoolean("gender"));
            }

            if(!jsonObject.isNull("cell_phone")){
                userProfile.setCellPhone(jsonObject
                                .getString("cell_phone"));
            }

            // An Elo keyed by the user id is attached even when the response has no elo object, so
            // getElo is never null on a profile built here.
            Elo elo = new Elo();
            elo.set_id(userId);
            userProfile.setElo(elo);

            if(!jsonObject.isNull("elo")){

                JSONObject eloObj = jsonObject.getJSONObject("elo");

                if(!eloObj.isNull("total_matches"))
                    elo.setTotalMatches(eloObj.getInt("total_matches"));

                if(!eloObj.isNull("win_matches"))
                    elo.setWinMathches(eloObj.getInt("win_matches"));

                if(!eloObj.isNull("elo_rates"))
                    elo.setEloRates(eloObj.getInt("elo_rates"));

                if(!eloObj.isNull("joined_matches"))
                    elo.setJoinMatches(eloObj.getInt("joined_matches"));

                if(!eloObj.isNull("joined_activities")){
                    String joinActivities = eloObj.getString("joined_activities");
                    // These two counts may arrive as text: an empty string or "null" gives 0, and
                    // otherwise the text is parsed, so "12" becomes 12.
                    elo.setJoinActivities(TextUtils.isEmpty(joinActivities) || joinActivities.equalsIgnoreCase("null") ? 0 : Integer.parseInt(joinActivities));
                }

                if(!eloObj.isNull("total_activities")){
                    String totalActivities = eloObj.getString("total_activities");
                    elo.setTotalActivities(TextUtils.isEmpty(totalActivities) || totalActivities.equalsIgnoreCase("null") ? 0 : Integer.parseInt(totalActivities));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only a profile with an id is written to the database; the profile is returned either
        // way.
        if(!TextUtils.isEmpty(userProfile.getUserId())){
            mUserProfileDao.add(userProfile);
        }

        return userProfile;
    }

    /*---------------------update rongcloud token-----------*/

    public void updateRongCloudToken(){
        this.updateRongCloudToken(new CallbackDefault(SIGNAL_UPDATE_RONG_CLOUD_TOKEN,mHandler));
    }

    private Call updateRongCloudToken(com.squareup.okhttp.Callback callback) {
        if(TextUtils.isEmpty(mAuthToken)){
            mAuthToken = PreferencesUtils.getString(mContext,
                    "auth_token");
        }
        return OkHttpUtil.postJsonWithToken(
                mAuthToken,
                "https://service.example/api/v1/auth/account/rong_cloud/token/update", "",
                callback);
    }

    private void handleUpdateRongCloudToken(String resopnse,int code){
        if(HttpUtils.isSuccued(code)){
            JSONObject jsonResult;
            try {
                jsonResult = new JSONObject(resopnse);
                // The new token is saved under rong_cloud_token before reconnecting, so it stays
                // stored even if the connection then fails.
                String rongToken = jsonResult.getString("rong_token");
                PreferencesUtils.putString(mContext, "rong_cloud_token",
                        rongToken);
                connectToRongCloud(mContext, rongToken, new RongIMClient.ConnectCallback() {
                    @Override
                    public void onTokenIncorrect() {

                    }

                    @Override
                    public void onSuccess(String s) {

                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /*--------------------geo location----------------------*/

    public RongIM.LocationProvider.LocationCallback getLastLocationCallback() {
        return mLastLocationCallback;
    }

    public void setLastLocationCallback(RongIM.LocationProvider.LocationCallback mLastLocationCallback) {
        this.mLastLocationCallback = mLastLocationCallback;
    }

    public void requestLocationByIp(){
        OkHttpUtil.getJson(
                "http://ip-api.com/json",
                new CallbackDefault(SINGAL_REQUEST_LOCATION_BYIP,mHandler));
    }

    private void handleLocationByIP(String resopnse,int code){
        if(HttpUtils.isSuccued(code)){
            JSONObject jsonResult;
            try {
                jsonResult = new JSONObject(resopnse);
                // Stored under current_country_code, the key that MQLocationManager.initData
                // compares with CN. A manager created before this response arrives keeps its
                // earlier decision.
                String countryCode = jsonResult.getString("countryCode");
                PreferencesUtils.putString(mContext, "current_country_code",
                        countryCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            // On a failed request, the response body is logged with the package name as the tag.
            Log.e(mContext.getPackageName(), resopnse);
        }
    }

}
