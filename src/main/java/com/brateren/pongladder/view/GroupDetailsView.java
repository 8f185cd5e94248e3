/*
 * Shows one activity group's details (address, schedule, attendance, score range, organiser
 * avatars and a map marker) fetched from the server. getDataFromNetwork sends the request with a
 * callback bound to mHandler. The GROUP_DETAILS message hands the body and status code to
 * handleGroupDetailsMessage, which posts a runnable that parses the JSON into the shared
 * mGroupDetails and then sends SIGNAL_REFRESH_UI. That message fills the views, moves the map,
 * notifies the optional completion callback and makes the view visible, since it starts GONE. The
 * host must forward its lifecycle calls to the embedded MapView and set a RefreshListener before a
 * response arrives.
 */
package com.brateren.pongladder.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.LocationDetailsActivity;
import com.brateren.pongladder.activity.OtherSideProfileActivity;
import com.brateren.pongladder.activity.groupevents.ActAttendeesActivity;
import com.brateren.pongladder.activity.player.NearByPlayerDetailsActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.listener.DataInitCompleteCallback;
import com.brateren.pongladder.listener.DefaultInfoWindowAdapter;
import com.brateren.pongladder.listener.HandleMessageCallback;
import com.brateren.pongladder.listener.RefreshListener;
import com.brateren.pongladder.model.GroupDetailMember;
import com.brateren.pongladder.model.GroupDetails;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.DateUtils;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PicassoUtils;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ToastRemind;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view acts as its own click, map-click, marker-click and handler-message listener, so all of
 * these callbacks read and write the same fields.
 */
public class GroupDetailsView extends LinearLayout implements View.OnClickListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener, HandleMessageCallback {

    /**
     * These are message codes for mHandler: GROUP_DETAILS carries the raw server response, and
     * SIGNAL_REFRESH_UI asks for the UI to be redrawn from mGroupDetails once parsing is done.
     */
    private static final int GROUP_DETAILS = 0;
    private static final int SIGNAL_REFRESH_UI = 1;

    /** 数据全部初始化完成的接口*/
    private DataInitCompleteCallback mDataInitComplete = null;

    /**
     * The handler is built with this view as its HandleMessageCallback; both the network callback
     * and the parsing runnable go through it, and its messages are processed in handleMessage.
     */
    private final BaseHandler<GroupDetailsView> mHandler = new BaseHandler<>(this);

    /** 群ID*/
    private String mGroupId = null;

    /**
     * The MapView is found in initUI and used by every lifecycle forwarder; mAmap is its map
     * object, taken from it in initData.
     */
    private MapView mapView = null;
    private AMap mAmap = null;

    /** 群详情界面的描述*/
    private TextView mTvGroupDetailsNotes = null;

    /** 地址*/
    private TextView mTvGroupDetailsAddress = null;

    /** 日期*/
    private TextView mTvGroupDetailsDateTime = null;

    /** 人数*/
    private TextView mTvGroupDetailsAttendees = null;

    /** 组织者头像*/
    private RoundedImageView mRIManager = null;
    /** 参加人员当中排在左侧的头像*/
    private RoundedImageView mRIAttendeesLeft = null;
    /** 参加人员当中排在中间的头像*/
    private RoundedImageView mRIAttendeesCenter = null;
    /** 参加人员当中排在右侧的头像*/
    private RoundedImageView mRIAttendeesRight = null;

    /** 积分范围*/
    private TextView mTvGroupDetailsPointRange = null;

    /** 参加人员*/
    private RelativeLayout mRlAttendees = null;

    /** 管理员*/
    private RelativeLayout mRlManage = null;

    /**
     * These are date and time patterns read from string resources in initData and passed to
     * DateUtils.dateToString when the schedule is shown.
     */
    private String mWeekDateFormat = null;
    private String mTimeFormat = null;

    /** 群数据*/
    private GroupDetails mGroupDetails = null;

    /**
     * The listener must be set before a response arrives, because handleMessage calls its onLoad
     * unconditionally for every GROUP_DETAILS message, success or failure.
     */
    private RefreshListener mRefreshListener = null;

    public GroupDetailsView(Context context) {
        super(context);
        // Every constructor runs the same three steps in this order: initUI finds the views and
        // the MapView, initData needs that MapView to get mAmap, and initEvent needs mAmap to
        // register the map listeners.
        initUI(getContext());
        initData();
        initEvent();
    }

    public GroupDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(getContext());
        initData();
        initEvent();
    }

    public GroupDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI(getContext());
        initData();
        initEvent();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GroupDetailsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initUI(getContext());
        initData();
        initEvent();
    }

    /**
     * 为配合界面的生命周期
     * 此方法最好和界面的生命周期对应起来
     * @param savedInstanceState
     */
    public void onCreate(Bundle savedInstanceState) {
        // Each lifecycle method here only forwards to the embedded MapView; nothing else in this
        // view reacts to these calls.
        mapView.onCreate(savedInstanceState);
    }

    /**
     * 为配合界面的生命周期
     * 此方法最好和界面的生命周期对应起来
     */
    public void onResume() {
        mapView.onResume();
    }

    /**
     * 为配合界面的生命周期
     * 此方法最好和界面的生命周期对应起来
     */
    public void onPause() {
        mapView.onPause();
    }

    /**
     * 为配合界面的生命周期
     * 此方法最好和界面的生命周期对应起来
     * @param outState
     */
    public void onSaveInstanceState(Bundle outState){
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 为配合界面的生命周期
     * 此方法最好和界面的生命周期对应起来
     */
    public void onDestroy() {
        mapView.onDestroy();
    }

    /**
     * 初始化该自定义组件的布局文件
     * @param context
     */
    private void initUI(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater _inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _inflater.inflate(R.layout.layout_group_details, this);
        // The view stays GONE until refreshData finishes, so the empty layout is hidden while the
        // request is pending.
        setVisibility(GONE);
        mTvGroupDetailsAddress = (TextView) findViewById(R.id.tv_group_details_address);
        mTvGroupDetailsDateTime = (TextView) findViewById(R.id.tv_group_details_date_time);
        mTvGroupDetailsAttendees = (TextView) findViewById(R.id.tv_group_details_attendees);
        mTvGroupDetailsPointRange = (TextView) findViewById(R.id.tv_group_details_point_range);
        mTvGroupDetailsNotes = (TextView) findViewById(R.id.tv_group_details_notes);
        mRlAttendees = (RelativeLayout) findViewById(R.id.rl_group_details_attendees);
        mRlManage = (RelativeLayout) findViewById(R.id.rl_group_details_manager);
        mRIAttendeesLeft = (RoundedImageView) findViewById(R.id.riv_group_join_left);
        mRIAttendeesCenter = (RoundedImageView) findViewById(R.id.riv_group_join_center);
        mRIAttendeesRight = (RoundedImageView) findViewById(R.id.riv_group_join_right);
        mRIManager = (RoundedImageView) findViewById(R.id.riv_group_details_manager);
        // The MapView is looked up by the framework id android.R.id.widget_frame, so the layout
        // has to give it that id.
        mapView = (MapView) findViewById(android.R.id.widget_frame);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // One GroupDetails instance is created here and reused for the view's lifetime; each parse
        // overwrites its fields in place.
        mGroupDetails = new GroupDetails();
        mAmap = mapView.getMap();
        mWeekDateFormat = getContext().getString(R.string.format_competition_person_calendar);
        mTimeFormat = getContext().getString(R.string.format_competition_person_time_filed);
        setUPMap();
    }

    /**
     * 地图的相关UI的设置
     * 如定位按钮的显示
     * 定位的模式
     */
    private void setUPMap() {
        // Turns on the my-location button and layer in locate mode, so the user's own position can
        // be shown alongside the group's marker.
        mAmap.getUiSettings().setMyLocationButtonEnabled(true);
        mAmap.setMyLocationEnabled(true);
        mAmap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        mRlAttendees.setOnClickListener(this);
        mRlManage.setOnClickListener(this);
        mAmap.setOnMapClickListener(this);
        // Marker taps are handled by onMarkerClick, and the info window it opens is drawn by
        // DefaultInfoWindowAdapter.
        mAmap.setInfoWindowAdapter(new DefaultInfoWindowAdapter(getContext()));
        mAmap.setOnMarkerClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // One bundle is filled per click and v.getId() decides which screen opens; the context is
        // cast to Activity, so this view must be hosted in an Activity.
        Bundle _bundle = new Bundle();
        switch (v.getId()) {
            /** 参加人员*/
            case R.id.rl_group_details_attendees:
                // mGroupId is the id passed to the last getDataFromNetwork call, not the id parsed
                // from the response.
                _bundle.putString("group_details_id", mGroupId);
                // Only the manager member type grants authority. A JSON null member_type is stored
                // as not joined during parsing.
                _bundle.putBoolean("has_authority", (mGroupDetails.getMemberType() == GroupDetails.MEMBER_TYPE_MANAGER));
                ActivityUtil.next((Activity) getContext(), ActAttendeesActivity.class, _bundle);
                break;
            /** 管理员*/
            case R.id.rl_group_details_manager:
                // The manager id is compared case-insensitively with the logged-in user's id from
                // preferences: a match opens OtherSideProfileActivity and anything else opens
                // NearByPlayerDetailsActivity. Both get the same id and nickname, and both use
                // request code 1.
                if (mGroupDetails.getGroupDetailsManagerId().equalsIgnoreCase(PreferencesUtils.getString(getContext(), "user_id"))) {
                    _bundle.putString("user_id", mGroupDetails.getGroupDetailsManagerId());
                    _bundle.putString("user_nick_name", mGroupDetails.getGroupDetailsManagerName());
                    ActivityUtil.next((Activity) getContext(), OtherSideProfileActivity.class, _bundle, 1);
                } else {
                    _bundle.putString("user_id", mGroupDetails.getGroupDetailsManagerId());
                    _bundle.putString("user_nick_name", mGroupDetails.getGroupDetailsManagerName());
                    ActivityUtil.next((Activity) getContext(), NearByPlayerDetailsActivity.class, _bundle, 1);
                }
                break;
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {

        // Any tap on the map opens the location screen for the group's stored coordinates and
        // address; the tapped latLng itself is ignored.
        Bundle _bundle = new Bundle();
        _bundle.putDouble("latitude", mGroupDetails.getGroupDetailsLatitude());
        _bundle.putDouble("longitude", mGroupDetails.getGroupDetailsLongitude());
        _bundle.putString("location_address", mGroupDetails.getGroupDetailsAddress());
        ActivityUtil.next((Activity) getContext(), LocationDetailsActivity.class, _bundle);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        /** 显示地图上的markerInfo窗口*/
        marker.showInfoWindow();
        /**
         * 由于需要显示InfoWindow信息窗口,所以return false
         */
        return false;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            /** 请求群详情数据，处理请求回来的数据*/
            case GROUP_DETAILS:
                // onLoad runs before the result is checked, so the listener hears of every
                // completed request, whether it succeeded or not.
                mRefreshListener.onLoad();
                // This case expects the message to carry the response body in obj and the status
                // code in arg1.
                handleGroupDetailsMessage((String)msg.obj, msg.arg1);
                break;
            /** 刷新界面数据*/
            case SIGNAL_REFRESH_UI:
                // This runs after parsing: text and avatars first, then the map, then the
                // completion callback, which therefore sees the filled mGroupDetails.
                refreshData();
                refreshMap();
                if (mDataInitComplete != null) {
                    mDataInitComplete.dataInitComplete(mGroupDetails);
                }
                mGroupDetails.getDiscussionId();
                break;
        }
    }

    public void setRefreshListener(RefreshListener mRefreshListener) {
        this.mRefreshListener = mRefreshListener;
    }

    /**
     * 从网络中获取群详情
     * @param groupId 群ID
     */
    public void getDataFromNetwork(String groupId) {
        setGroupId(groupId);
        HashMap<String, String> _params;
        _params = new HashMap<>();
        _params.put("id", groupId);
        // The request carries the group id as the id query parameter and the stored auth_token;
        // its result comes back to mHandler as a GROUP_DETAILS message.
        OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl("https://app.example/api/v1/", "activity/group/details", _params), PreferencesUtils.getString(getContext(), "auth_token"), new CallbackDefault(GROUP_DETAILS, mHandler));
    }

    /**
     * 设置数据初始化完毕的回调
     *
     * @param dataInitCompleteCallback 数据初始化完毕的回调
     */
    public void setDataInitCompleteCallback(DataInitCompleteCallback dataInitCompleteCallback) {
        this.mDataInitComplete = dataInitCompleteCallback;
    }

    /**
     * 获取数据
     *
     * @return 返回群详情的数据
     */
    public GroupDetails getGroupDetails() {
        // Returns the live shared instance, so callers see later parses without calling again.
        return mGroupDetails;
    }
    /** 群详情处理网络返回来的数据的Runnable，能对其进行中断*/
    private HandleGroupDetailsMessageRunnable handleGroupDetailsMessageRunnable = null;

    /**
     * 处理群详情从网络获取来的数据
     * @param message 返回的数据
     * @param code 返回的状态码
     */
    private void handleGroupDetailsMessage(String message, int code) {
        // Only a successful status code leads to parsing; otherwise the body is shown as a toast
        // and mGroupDetails is left as it was.
        if (HttpUtils.isSuccued(code)) {
            /**
             *  当异步请求得到新的数据时，将之前尚未执行的数据处理移除
             */
            if (handleGroupDetailsMessageRunnable != null) {
                // If two responses arrive before the first parse runs, the earlier runnable is
                // dropped here and only the newest body is parsed.
                mHandler.removeCallbacks(handleGroupDetailsMessageRunnable);
            }
            handleGroupDetailsMessageRunnable = new HandleGroupDetailsMessageRunnable(message);
            // Parsing is posted rather than run inline, which lets a newer response replace it
            // while it is still queued.
            mHandler.post(handleGroupDetailsMessageRunnable);
        } else {
            ToastRemind.toast(getContext(), message);
        }
    }

    /**
     * Parses one response body into mGroupDetails and then asks for a UI refresh; its only state
     * is the body string it was created with.
     */
    private class HandleGroupDetailsMessageRunnable implements Runnable{

        private String message = null;

        public HandleGroupDetailsMessageRunnable(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            try {
                JSONObject _jsonObjectGroupDetails = new JSONObject(message);

                /** 参与人数数据*/
                List<GroupDetailMember> _attendanceMembers = new ArrayList<>();
                // A fresh list is attached before any field is read, so members from an earlier
                // response are not mixed with the new ones; it is filled at the end of parsing.
                mGroupDetails.setGroupDetailsAttendees(_attendanceMembers);
                /** 名称*/
                mGroupDetails.setGroupDetailsName(_jsonObjectGroupDetails.getString("name"));
                /** 地址*/
                mGroupDetails.setGroupDetailsAddress(_jsonObjectGroupDetails.getString("address"));
                /** 国家*/
                mGroupDetails.setGroupDetailsCountry(_jsonObjectGroupDetails.getString("country"));
                /** 城市*/
                mGroupDetails.setGroupDetailsCity(_jsonObjectGroupDetails.getString("city"));
                /** 地址1*/
                mGroupDetails.setGroupDetailsAddress1(_jsonObjectGroupDetails.getString("address1"));
                /** 开始时间*/
                mGroupDetails.setGroupDetailsStartTime(_jsonObjectGroupDetails.getString("start_at"));
                /** 结束时间*/
                mGroupDetails.setGroupDetailsUntilTime(_jsonObjectGroupDetails.getString("until"));
                /** 参与人数*/
                mGroupDetails.setGroupDetailsJoined(_jsonObjectGroupDetails.getInt("joined"));
                /** 最大人数*/
                mGroupDetails.setGroupDetailsMaxNumbers(_jsonObjectGroupDetails.getInt("max_members"));
                /** 积分起始*/
                mGroupDetails.setGroupDetailsScoreFrom(_jsonObjectGroupDetails.getInt("score_from"));
                /** 积分终点*/
                mGroupDetails.setGroupDetailsScoreTo(_jsonObjectGroupDetails.getInt("score_to"));
                /** 描述*/
                mGroupDetails.setGroupDetailsDescription(_jsonObjectGroupDetails.getString("description"));
                /** 讨论组ID*/
                mGroupDetails.setDiscussionId(_jsonObjectGroupDetails.getString("discussion_id"));
                /** 群ID*/
                mGroupDetails.setGroupDetailsId(_jsonObjectGroupDetails.getString("id"));
                /** 创建人ID*/
                mGroupDetails.setUserId(_jsonObjectGroupDetails.getString("created_by"));
                /** 活动状态*/
                mGroupDetails.setState(_jsonObjectGroupDetails.getInt("state"));

                // The nested objects location, manager and my_info are required; a missing one
                // throws JSONException and stops parsing at that point, leaving the fields already
                // set.
                JSONObject _jsonObjectLocation = _jsonObjectGroupDetails.getJSONObject("location");
                /** 经度*/
                mGroupDetails.setGroupDetailsLongitude(_jsonObjectLocation.getDouble("longitude"));
                /** 纬度*/
                mGroupDetails.setGroupDetailsLatitude(_jsonObjectLocation.getDouble("latitude"));
                JSONObject _jsonObjectManager = _jsonObjectGroupDetails.getJSONObject("manager");
                /** 头像*/
                mGroupDetails.setGroupDetailsManagerAvatar(_jsonObjectManager.getString("avatar"));
                /** 用户ID*/
                mGroupDetails.setGroupDetailsManagerId(_jsonObjectManager.getString("user"));
                /** 昵称*/
                mGroupDetails.setGroupDetailsManagerName(_jsonObjectManager.getString("nick_name"));
                /** 用户与群之间的关系，如否已经加入*/
                JSONObject _jsonObjectMyInfo = _jsonObjectGroupDetails.getJSONObject("my_info");
                /** 是否已经加入群*/
                mGroupDetails.setIsHasJoined(_jsonObjectMyInfo.getBoolean("has_joined"));
                // getString returns the text "null" for a JSON null, which is what the check below
                // compares against; any other value must be numeric, for example "2" becomes 2.
                String _memberType = _jsonObjectMyInfo.getString("member_type");
                /**
                 * 当前返回的字符串为null时，将member_type类型设为MEMBER_TYPE_NOT_JOIN
                 */
                if (!_memberType.equalsIgnoreCase("null")) {
                    mGroupDetails.setMemberType(Integer.valueOf(_memberType));
                } else {
                    mGroupDetails.setMemberType(GroupDetails.MEMBER_TYPE_NOT_JOIN);
                }
                mGroupDetails.setEloRates(_jsonObjectMyInfo.getDouble("elo_rates"));
                JSONArray _jsonArrayMembers = _jsonObjectGroupDetails.getJSONArray("members");
                // Members are added in response order, and refreshData relies on that order: index
                // 0 goes in the right avatar, 1 in the centre and 2 on the left.
                for (int i = 0; i < _jsonArrayMembers.length(); i++) {
                    JSONObject _jsonObjectMembers = _jsonArrayMembers.getJSONObject(i);

                    GroupDetailMember _member = new GroupDetailMember();
                    /** 会员ID*/
                    _member.setMemberId(_jsonObjectMembers.getString("user"));
                    /**
                     * 头像为空时直接设置成默认头像
                     */
                    String _avatar = _jsonObjectMembers.getString("avatar");
                    // An empty avatar string becomes the file name default_avatar.png, which
                    // refreshData appends to the avatar base address like any other name.
                    if (TextUtils.isEmpty(_avatar)) {
                        _avatar = "default_avatar.png";
                    }
                    /** 会员的头像*/
                    _member.setAvatar(_avatar);
                    /** 会员的昵称*/
                    _member.setNickName(_jsonObjectMembers.getString("nick_name"));
                    _attendanceMembers.add(_member);
                }
            } catch (JSONException e) {
                // A malformed or incomplete body is only logged; the refresh below still runs with
                // whatever fields were set before the failure.
                e.printStackTrace();
            }
            // The refresh is sent as a separate message instead of calling refreshData directly,
            // so it goes through handleMessage and reaches the completion callback.
            Message _message = mHandler.obtainMessage();
            _message.what = SIGNAL_REFRESH_UI;
            mHandler.sendMessage(_message);
            mHandler.removeCallbacks(this);
            // Clearing the field marks that no parse is pending, so the next successful response
            // has nothing to cancel.
            handleGroupDetailsMessageRunnable = null;
        }
    }

    /**
     * 将获取来的群信息刷新到界面UI上
     */
    private void refreshData() {

        /** 转换为详细地址*/
        mTvGroupDetailsAddress.setText(mGroupDetails.getFullAddressString());

        // Both times are parsed with the pattern yyyy-MM-dd HH:mm:ss; the start date fills the
        // weekday and date part, and the start and end times fill the time range inside it.
        if (mGroupDetails.getGroupDetailsStartTime() != null) {
            Date _startDate = DateUtils.stringToDate(mGroupDetails.getGroupDetailsStartTime(), "yyyy-MM-dd HH:mm:ss");
            Date _endDate = DateUtils.stringToDate(mGroupDetails.getGroupDetailsUntilTime(), "yyyy-MM-dd HH:mm:ss");
            mTvGroupDetailsDateTime.setText(getContext().getString(R.string.format_competition_group_calendar,
                    DateUtils.dateToString(_startDate, mWeekDateFormat),
                    getContext().getString(R.string.format_competition_person_time,
                            DateUtils.dateToString(_startDate, mTimeFormat),
                            DateUtils.dateToString(_endDate, mTimeFormat)
                    )
            ));
        } else {
            mTvGroupDetailsDateTime.setText(getContext().getString(R.string.tips_without));
        }

        // With 3 joined out of 8 allowed, the text is the label followed by (3/8); a maximum of 0
        // or less clears the text entirely.
        if (mGroupDetails.getGroupDetailsMaxNumbers() > 0) {
            /** 设置人数的上限数*/
            mTvGroupDetailsAttendees.setText(getContext().getString(R.string.group_details_attendees) + "(" + mGroupDetails.getGroupDetailsJoined() + "/" + mGroupDetails.getGroupDetailsMaxNumbers() + ")");
        } else {
            mTvGroupDetailsAttendees.setText("");
        }
        /** 设置群组人数的头像*/
        List<GroupDetailMember> _members = mGroupDetails.getGroupDetailsAttendees();
        if (_members != null) {
            // Sizes 0, 1 and 2 have their own cases, so default handles three or more members and
            // shows only the first three. Hidden slots use INVISIBLE, so the remaining avatars
            // keep their positions.
            switch (_members.size()) {
                default:
                    mRIAttendeesLeft.setVisibility(VISIBLE);
                    mRIAttendeesCenter.setVisibility(VISIBLE);
                    mRIAttendeesRight.setVisibility(VISIBLE);
                    /** 最右侧的头像*/
                    PicassoUtils.showHeadIconInView(getContext().getApplicationContext(), mRIAttendeesRight, "http://avatars.example/" + _members.get(0).getAvatar(), false);
                    /** 最中间的头像*/
                    PicassoUtils.showHeadIconInView(getContext().getApplicationContext(), mRIAttendeesCenter, "http://avatars.example/" + _members.get(1).getAvatar(), false);
                    /** 最左侧的头像*/
                    PicassoUtils.showHeadIconInView(getContext().getApplicationContext(), mRIAttendeesLeft, "http://avatars.example/" + _members.get(2).getAvatar(), false);

                    break;
                case 2:
                    // With two members, member 0 goes on the right and member 1 in the centre, and
                    // the left slot stays empty.
                    mRIAttendeesLeft.setVisibility(INVISIBLE);
                    mRIAttendeesCenter.setVisibility(VISIBLE);
                    mRIAttendeesRight.setVisibility(VISIBLE);
                    /** 最右侧的头像*/
                    PicassoUtils.showHeadIconInView(getContext().getApplicationContext(), mRIAttendeesRight, "http://avatars.example/" + _members.get(0).getAvatar(), false);
                    /** 最中间的头像*/
                    PicassoUtils.showHeadIconInView(getContext().getApplicationContext(), mRIAttendeesCenter, "http://avatars.example/" + _members.get(1).getAvatar(), false);
                    break;
                case 1:
                    mRIAttendeesLeft.setVisibility(INVISIBLE);
                    mRIAttendeesCenter.setVisibility(INVISIBLE);
                    mRIAttendeesRight.setVisibility(VISIBLE);
                    /** 最右侧的头像*/
                    PicassoUtils.showHeadIconInView(getContext().getApplicationContext(), mRIAttendeesRight, "http://avatars.example/" + _members.get(0).getAvatar(), false);
                    break;
                case 0:
                    mRIAttendeesLeft.setVisibility(INVISIBLE);
                    mRIAttendeesCenter.setVisibility(INVISIBLE);
                    mRIAttendeesRight.setVisibility(INVISIBLE);
                    break;
            }
        }
        /** 处理组织者的头像*/
        if (!TextUtils.isEmpty(mGroupDetails.getGroupDetailsManagerAvatar())){
            mRIManager.setVisibility(VISIBLE);
            PicassoUtils.showHeadIconInView(getContext().getApplicationContext(), mRIManager,"http://avatars.example/" + mGroupDetails.getGroupDetailsManagerAvatar(),false);
        }else{
            mRIManager.setVisibility(INVISIBLE);
        }
        // Shows the score range as from-to; for example, 1200 and 1600 give 1200-1600.
        mTvGroupDetailsPointRange.setText(mGroupDetails.getGroupDetailsScoreFrom() + "-" + mGroupDetails.getGroupDetailsScoreTo());

        /** 设置描述*/
        if (!TextUtils.isEmpty(mGroupDetails.getGroupDetailsDescription())) {
            mTvGroupDetailsNotes.setText(mGroupDetails.getGroupDetailsDescription());
        } else {
            mTvGroupDetailsNotes.setText("");
        }

        // This is the only place the view becomes visible, after all fields are filled.
        setVisibility(VISIBLE);
    }

    /**
     * 将获取来的群数据刷新到界面的地图上
     */
    private void refreshMap() {
        // Centres the camera on the group at zoom level 14 before placing the marker.
        CameraUpdate _update = CameraUpdateFactory
                .newLatLngZoom(new LatLng(mGroupDetails.getGroupDetailsLatitude(), mGroupDetails.getGroupDetailsLongitude()), 14);
        mAmap.moveCamera(_update);
        MarkerOptions _markerOptions = new MarkerOptions();
        /**
         * 文字，经纬度
         */
        _markerOptions.title(mGroupDetails.getGroupDetailsAddress()).visible(true)
                .position(new LatLng(mGroupDetails.getGroupDetailsLatitude(), mGroupDetails.getGroupDetailsLongitude()));

        // clear removes every marker and overlay from the map, so a repeated refresh still leaves
        // just one marker, the one added next.
        mAmap.clear();
        mAmap.addMarker(_markerOptions);
    }

    /**
     * 设置群ID
     *
     * @param groupId 群ID
     */
    private void setGroupId(String groupId) {
        this.mGroupId = groupId;
    }
}
