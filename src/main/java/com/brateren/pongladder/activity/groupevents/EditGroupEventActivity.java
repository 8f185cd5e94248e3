/*
 * Lets the user edit an existing group event and submit the changes to the server. initData fills
 * the CreateModifyGroupEventView from the intent extras, and initEvent wires the back and done
 * buttons to onClick. Tapping done checks whether the city changed; if it did, the stored
 * coordinates are cleared and looked up again from the city text. Inside China the lookup uses
 * AMap input tips, and elsewhere it uses a Google Places search that answers through onResult.
 * Both paths end in modifyAct, which posts the form as JSON, and the reply comes back through
 * handleMessage to handleModifyAct. mLatitude and mLongitude are the state these steps share.
 */
package com.brateren.pongladder.activity.groupevents;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.brateren.pongladder.R;
import com.brateren.pongladder.app.MQAppUtil;
import com.brateren.pongladder.app.MQLocationManager;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.model.KeywordSuggestion;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.DateUtils;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.brateren.pongladder.view.CreateModifyGroupEventView;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 修改活动
 */
public class EditGroupEventActivity extends BaseActivity
        implements View.OnClickListener, ResultCallback<PlaceBuffer>{

    private static String TAG = EditGroupEventActivity.class.getSimpleName();

    /**
     * Tags given to each CallbackDefault so that handleMessage can tell which request a reply
     * belongs to.
     */
    private static final int SIGNAL_MODIFY_ACT = 0;
    private static final int SIGNAL_ACTIVITY_REMOVE = 1;

    // 页面中的UI变量
    private ImageView mIvBack = null; // 返回
    private TextView mTvDone = null; // 完成
    private CreateModifyGroupEventView mModifyView = null;

    // 地理名称建议
    private KeywordSuggestion mSuggestion = null;

    private String mAuthToken = null;
    private String mGroupId = null; // 活动id

    /**
     * Obtained in initData; onStart, onStop and onDestroy all call into it, so those lifecycle
     * steps rely on initData having set it.
     */
    private MQLocationManager mLocationManager; // 定位

    /**
     * Passed to every CallbackDefault; server replies arrive as messages that handleMessage
     * switches on by SIGNAL_ code.
     */
    private final BaseHandler<EditGroupEventActivity> mHandler = new BaseHandler<>(this);
    /**
     * Together with mLongitude, a value of exactly 0/0 means "no coordinates known", and onClick
     * then looks them up from the city before submitting.
     */
    private double mLatitude = 0; // 纬度
    private double mLongitude = 0; // 经度
    /**
     * City at the time the screen opened, compared case-insensitively with the edited city in
     * onClick to decide whether the coordinates are still valid.
     */
    private String mCity = ""; // 修改之前赛事所在的city

    @Override
    protected void onStart() {
        super.onStart();
        mLocationManager.connectGooglePlayService();
    }

    @Override
    protected void onStop() {
        mLocationManager.disconnectGooglePlayService();
        super.onStop();
    }

    @Override
    public void setContent() {
        setContentView(R.layout.activity_edit_act);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        setCenterTitle(getString(R.string.group_details_edit_activity));
        mIvBack = (ImageView)findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mTvDone = (TextView)findViewById(R.id.tv_right_title);
        mTvDone.setVisibility(View.VISIBLE);
        mTvDone.setText(getString(R.string.done_label));
        mModifyView = (CreateModifyGroupEventView)findViewById(R.id.cmav_act_details);
    }

    @Override
    public void initData() {

        Calendar currentCalendar = Calendar.getInstance();
        // Sent as the token on every request this screen makes.
        mAuthToken = PreferencesUtils.getString(getActivity(), "auth_token");

        Bundle bundle = getIntent().getExtras();

        mLocationManager = MQLocationManager.getSharedManager(this);

        // Without extras every field stays empty, mGroupId stays null and mSuggestion stays null,
        // so isValid later rejects the submit.
        if (bundle != null) {

            mGroupId = bundle.getString("group_id");

            // 比赛名称
            String activityName = bundle.getString("group_details_name");
            mModifyView.setActivityName(activityName);

            // 国家名
            String country = bundle.getString("group_details_country");
            mModifyView.setCountry(country);

            // 所在城市
            mCity = bundle.getString("group_details_city", "");
            mModifyView.setCity(mCity);

            // 活动地点
            String addressDescription = bundle.getString("group_details_address1");
            mModifyView.setAddress1(addressDescription);

            // 具体的地址
            String locationAddress = bundle.getString("location_address");

            // getDouble yields 0 when the key is absent, which onClick then treats as unknown
            // coordinates.
            mLatitude = bundle.getDouble("latitude");
            mLongitude = bundle.getDouble("longitude");

            // Seeding mSuggestion from the extras lets isValid pass without the user picking a new
            // address.
            mSuggestion = new KeywordSuggestion();
            mSuggestion.setmAbbreviation(locationAddress);
            mSuggestion.setLatitude(mLatitude);
            mSuggestion.setLongitude(mLongitude);

            mModifyView.setAddress(locationAddress);

            // 开始的时间
            String strStartTime = bundle.getString("start_at");
            Date StartDate;
            // An empty or missing start time falls back to the current moment.
            if(!TextUtils.isEmpty(strStartTime)) {
                StartDate = DateUtils.stringToDate(strStartTime, "yyyy-MM-dd HH:mm:ss");
            } else {
                StartDate = currentCalendar.getTime();
            }
            Calendar startCanlenadar = DateUtils.dateToCanlendar(StartDate);
            mModifyView.setStartCalendar(startCanlenadar);

            // 结束的时间
            String strEndTime = bundle.getString("util");
            Date endDate;
            if(!TextUtils.isEmpty(strEndTime)) {
                endDate = DateUtils.stringToDate(strEndTime, "yyyy-MM-dd HH:mm:ss");
            } else {
                Calendar calendar = Calendar.getInstance();
                // Only the fields from year to minute are copied; seconds come from the fresh
                // Calendar instance.
                calendar.set(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH),
                        currentCalendar.get(Calendar.DATE), currentCalendar.get(Calendar.HOUR_OF_DAY),
                        currentCalendar.get(Calendar.MINUTE));
                calendar.add(Calendar.HOUR_OF_DAY, 2);
                endDate = calendar.getTime();
            }
            Calendar endCanlendar = DateUtils.dateToCanlendar(endDate);
            mModifyView.setEndCalendar(endCanlendar);

            // 最大人数
            int maxMembers = bundle.getInt("max_members");
            mModifyView.setMaxPersonNum(maxMembers);

            // 最小积分
            int minScore = bundle.getInt("elo_min");
            mModifyView.setMinIntegration(minScore);

            // 最大积分
            int maxScore = bundle.getInt("elo_max");
            mModifyView.setMaxIntegration(maxScore);

            // 活动描述
            String description = bundle.getString("description");
            mModifyView.setMemo(description);
        }
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mTvDone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                ActivityUtil.goBack(this);
                break;
            case R.id.tv_right_title:
                // When offline nothing happens, and no progress dialog is shown.
                if (isNetworkAvailable()) {
                    showProgressDialog();
                    // Editing the city, for example from "Paris" to "Lyon", drops the old
                    // coordinates; a change in letter case only, such as "paris", keeps them.
                    if (!mCity.equalsIgnoreCase(mModifyView.getCity())) {
                        mLatitude = mLongitude = 0;
                    }
                    if ((mLatitude == 0) && (mLongitude == 0)) {
                        String countryCityString = mModifyView.getCity();
                        if (mLocationManager.isInChina()) {
                            // The city text is passed both as the keyword and as the city. Only
                            // the first tip is used, and only if it has a point; otherwise the
                            // coordinates stay 0, but modifyAct still runs.
                            mLocationManager.searchTipsWithAmap(countryCityString, countryCityString, true, new Inputtips.InputtipsListener() {
                                @Override
                                public void onGetInputtips(List<Tip> list, int rCode) {
                                    if (list != null && list.size() > 0 && list.get(0).getPoint() != null){
                                        Tip tip = list.get(0);
                                        mLatitude = tip.getPoint().getLatitude();
                                        mLongitude = tip.getPoint().getLongitude();
                                    }

                                    modifyAct();
                                }
                            });
                        } else
                            mLocationManager.searchTipsWithGoogleMap(countryCityString, this);
                    } else {
                        // The coordinates are already known (from the extras or the address
                        // picker), so no lookup is needed.
                        modifyAct();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is acted on; a cancelled picker leaves the address and coordinates
        // unchanged.
        switch (resultCode) {

            case Activity.RESULT_OK:
                activityResultOk(requestCode, data);
                break;

            default:
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {

        super.handleMessage(msg);

        switch (msg.what) {

            // The dialog shown in onClick is closed here, once the reply arrives, for either
            // request.
            case SIGNAL_MODIFY_ACT:
                dismissProgressDialog();
                handleModifyAct((String) msg.obj, msg.arg1);
                break;

            case SIGNAL_ACTIVITY_REMOVE:
                dismissProgressDialog();
                handleRemoveCompetition((String) msg.obj, msg.arg1);
                break;

            default:
                break;
        }
    }

    @Override
    public void onResult(@NonNull PlaceBuffer places) {
        // A null buffer is turned into an empty iterator, so the code below still submits the
        // form.
        Iterator<Place> iterator = null == places ? java.util.Collections.<Place>emptyIterator() : places.iterator();
        // 只取第一个结果
        if (iterator.hasNext()) {
            Place place = iterator.next();

            KeywordSuggestion keywordSuggestion = new KeywordSuggestion();
            keywordSuggestion.setmAbbreviation(place.getName().toString());

            LatLng latLng = place.getLatLng();
            mLatitude = latLng.latitude;
            mLongitude = latLng.longitude;

            Log.d(TAG, place.getAddress().toString() + ": " + mLatitude + ", " + mLongitude);
        }

        // The PlaceBuffer is released after its first place has been read, because Google Play
        // services buffers hold resources until released.
        if (null != places)
            places.release();
        Log.d(TAG, mLatitude + ", " + mLongitude);
        // The form is submitted whether or not a place was found; with no match the coordinates
        // remain 0.
        modifyAct();
    }

    /**
     * 修改比赛
     */
    private void modifyAct() {

        String activityName = mModifyView.getActivityName();
        String country = mModifyView.getCountry();
        String city = mModifyView.getCity();
        String address = mModifyView.getAddress();
        String address1 = mModifyView.getAddress1();
        Calendar startCalendar = mModifyView.getStartTime();
        Calendar endCalendar = mModifyView.getEndCalendar();
        int maxMembers = mModifyView.getLimitPersonNum();
        int minScore = mModifyView.getMinIntegration();
        int maxScore = mModifyView.getMaxIntegration();
        String memo = mModifyView.getMemo();

        // On a failed check the dialog opened in onClick must be closed here, because no reply
        // will arrive to close it.
        if (isValid(activityName) && mModifyView.isValidInput()) {
            // Times are formatted as "yyyy-MM-dd HH:mm:ss" with "+00" appended, for example "…
            // 09:05:00+00". The activity type is always 2, and longitude is passed before
            // latitude.
            modifyAct(mGroupId, activityName, country, city, address, address1, memo, DateUtils.dateToString(startCalendar.getTime(), "yyyy-MM-dd HH:mm:ss") + "+00",
                    DateUtils.dateToString(endCalendar.getTime(), "yyyy-MM-dd HH:mm:ss") + "+00", mLongitude, mLatitude,
                    2, minScore, maxScore, maxMembers);
        } else {
            dismissProgressDialog();
        }
    }

    /**
     * 输入项合法检验
     *
     * @param activityName 比赛名称
     * @return 是否有效
     */
    private boolean isValid(String activityName) {

        // Only the first failing check produces a toast: an empty name is reported before a
        // missing address.
        boolean result = false;

        if (TextUtils.isEmpty(activityName))
            ToastRemind.toast(getActivity(), R.string.activity_name_null);
        else if (null == mSuggestion)
            ToastRemind.toast(getActivity(), R.string.toast_activity_address_null);
        else result = true;

        return result;
    }

    /**
     * 修改赛事比赛地点的地址接口
     * @param id id
     * @param name 名称
     * @param country 国家
     * @param city 城市
     * @param address 具体的地址
     * @param address1 地点的描述
     * @param description 描述
     * @param startAt 开始时间
     * @param until 结束时间
     * @param longitude 经度
     * @param latitude 纬度
     * @param activityType 活动类型
     * @param minScore 最小积分
     * @param maxScore 最大积分
     * @param maxNum 最大人数
     */
    private void modifyAct(String id, String name, String country, String city, String address, String address1
            , String description, String startAt, String until, double longitude, double latitude, int activityType,
                           int minScore, int maxScore, int maxNum) {

        // The coordinates go out under the keys "lg" (longitude) and "lt" (latitude), and the
        // score range goes out as "score_from"/"score_to".
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("name", name);
        params.put("country", country);
        params.put("city", city);
        params.put("address", address);
        params.put("address1", address1);
        params.put("description", description);
        params.put("start_at", startAt);
        params.put("until", until);
        params.put("lg", longitude);
        params.put("lt", latitude);
        params.put("activity_type", activityType);
        params.put("score_from", minScore);
        params.put("score_to", maxScore);
        params.put("max_members", maxNum);

        // The map is serialized to JSON and posted with the auth token; the reply is delivered as
        // SIGNAL_MODIFY_ACT.
        OkHttpUtil.postJsonWithToken(mAuthToken, "https://api.app.example/api/v1/activity/modify", HttpUtils.hashMapToJson(params)
                , new CallbackDefault(SIGNAL_MODIFY_ACT, mHandler));
    }

    /**
     * 处理修改赛事比赛地点的地址接口返回回来的数据
     * @param msg 消息体
     * @param code 状态码
     */
    private void handleModifyAct(String msg, int code) {

        // On success, listeners of the refresh action are notified before the home screen is
        // opened, so lists there can reload.
        if (HttpUtils.isSuccued(code)) {

            Log.d(TAG, "Updating group event detail succeed");

            Intent intent = new Intent("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
            sendBroadcast(intent);

            MQAppUtil.gotoHomeActivity(this, 4, true);

        } else {
            // On failure the server's message is shown, and the user stays on the form to retry.
            ToastRemind.toast(getActivity(), msg);
        }
    }

    private void activityResultOk(int requestCode, Intent data) {

        // Request code 0 is the address picker. Its result replaces mSuggestion and the
        // coordinates, so the next submit skips the lookup unless the city is also edited.
        switch (requestCode) {
            // 具体的地址
            case 0:

                // If the result carries no suggestion, mSuggestion becomes null, and isValid then
                // rejects the submit with the address toast.
                mSuggestion = (KeywordSuggestion) data.getSerializableExtra(KeywordSuggestion.class.getName());
                if (mSuggestion != null) {
                    mModifyView.setAddress(mSuggestion.getmAbbreviation());
                    mLatitude = mSuggestion.getLatitude();
                    mLongitude = mSuggestion.getLongitude();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 删除赛事
     *
     * @param id id
     */
    private void removeCompetition(String id) {

        // Posts only the event id to the remove endpoint; the reply comes back as
        // SIGNAL_ACTIVITY_REMOVE.
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);

        OkHttpUtil.postJsonWithToken(mAuthToken, "https://api.app.example/api/v1/activity/remove", HttpUtils.hashMapToJson(params)
                , new CallbackDefault(SIGNAL_ACTIVITY_REMOVE, mHandler));
    }

    /**
     * 比赛删除回调方法
     *
     * @param msg  消息体
     * @param code 状态码
     */
    private void handleRemoveCompetition(String msg, int code) {

        // Success is handled the same way as a modify: a refresh broadcast, then the home screen.
        if (HttpUtils.isSuccued(code)) {

            Intent intent = new Intent("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
            sendBroadcast(intent);

            MQAppUtil.gotoHomeActivity(this, 4, true);
        } else {
            ToastRemind.toast(getActivity(), msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees the location manager's resources once the screen is gone.
        mLocationManager.recycleRes();
    }
}
