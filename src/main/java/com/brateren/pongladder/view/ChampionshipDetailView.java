/*
 * Shows one championship's details: location, start and end times, attendee and referee counts
 * with up to three avatar previews each, notes, and a single map marker at its position. Data
 * arrives either directly through setChampionshipDetail or, when that is given null, through an
 * HTTP request whose response reaches handleMessage through mHandler. The JSON is parsed in a
 * runnable posted to the same handler, which sends the parsed entity back as a second message that
 * fills the views and the map. The host must forward its lifecycle calls to the embedded MapView
 * and supply a progress dialog callback before any request is made.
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
import com.brateren.pongladder.activity.championship.ChampionshipPlayerActivity;
import com.brateren.pongladder.activity.championship.ChampionshipRefereeActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.listener.DataInitCompleteCallback;
import com.brateren.pongladder.listener.DefaultInfoWindowAdapter;
import com.brateren.pongladder.listener.HandleMessageCallback;
import com.brateren.pongladder.listener.ProgressDialogCallback;
import com.brateren.pongladder.model.ChampionshipDetail;
import com.brateren.pongladder.model.ChampionshipStates;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.CommonUtils;
import com.brateren.pongladder.util.DateUtils;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PicassoUtils;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.squareup.okhttp.Call;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChampionshipDetailView extends LinearLayout implements
        View.OnClickListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener, HandleMessageCallback {
    /**
     * Message codes routed through handleMessage: the first carries the raw server response, the
     * second carries the parsed ChampionshipDetail.
     */
    private static final int CHAMPIONSHIP_DETAILS = 0x00;
    private static final int SIGNAL_RESOLVE_CHAMPIONSHIP_DETAILS = 0x01;

    private LinearLayout mLlChampionshipDetail = null;

    private TextView mTvChampionshipDetailAddress = null;
    private TextView mTvChampionshipDetailDateTime = null;
    private TextView mTvChampionshipDetailAttendees = null;
    private TextView mTvChampionshipDetailReferees = null;
    private TextView mTvChampionshipDetailNotes = null;

    private RelativeLayout mRlAttendees = null;
    private RelativeLayout mRlReferees = null;

    private RoundedImageView mRIAttendeesLeft = null;
    private RoundedImageView mRIAttendeesCenter = null;
    private RoundedImageView mRIAttendeesRight = null;

    private RoundedImageView mRIRefereesLeft = null;
    private RoundedImageView mRIRefereesCenter = null;
    private RoundedImageView mRIRefereesRight = null;

    private ChampionshipDetail mChampionshipDetail;

    private DataInitCompleteCallback mDataInitComplete = null;

    /**
     * Handler built around this view; it carries both the network callback messages and the
     * parsing runnable, so all of that work runs on this handler's looper.
     */
    private final BaseHandler<ChampionshipDetailView> mHandler = new BaseHandler<>(this);

    /**
     * Set through setChampionshipId; used as the request parameter when details are fetched and
     * passed on to the player and referee screens on click.
     */
    private String mChampionshipId = null;

    private MapView mapView = null;

    private AMap mAMap = null;

    private String mWeekDateFormat = null;
    private String mTimeFormat = null;
    private Call championshipCall = null;
    /**
     * Kept so a new request can cancel the in-flight call and drop a parse still queued from an
     * older response, which would otherwise overwrite newer data.
     */
    private HandleRequestChampionshipDetailsRunnable handleRequestChampionshipDetailsRunnable = null;
    private ProgressDialogCallback progressDialogCallback = null;

    public ChampionshipDetailView(Context context) {
        super(context);
        // Order matters: initData reads mapView found by initUI, and initEvent registers listeners
        // on mAMap obtained in initData.
        initUI(getContext());
        initData();
        initEvent();
    }

    public ChampionshipDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(getContext());
        initData();
        initEvent();
    }

    public ChampionshipDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI(getContext());
        initData();
        initEvent();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChampionshipDetailView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initUI(getContext());
        initData();
        initEvent();
    }

    private void initUI(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_tg_details, this);

        mLlChampionshipDetail = (LinearLayout) findViewById(R.id.ll_tg_detail);
        // The details block stays hidden until refreshData has filled it, so empty labels are
        // never shown.
        mLlChampionshipDetail.setVisibility(GONE);

        mTvChampionshipDetailAddress = (TextView) findViewById(R.id.tv_tg_detail_address);
        mTvChampionshipDetailDateTime = (TextView) findViewById(R.id.tv_tg_detail_date_time);
        mTvChampionshipDetailAttendees = (TextView) findViewById(R.id.tv_tg_detail_attendees);
        mTvChampionshipDetailReferees = (TextView) findViewById(R.id.tv_championship_detail_referees);
        mTvChampionshipDetailNotes = (TextView) findViewById(R.id.tv_tg_detail_notes);

        mRlAttendees = (RelativeLayout) findViewById(R.id.rl_tg_detail_attendees);
        mRlReferees = (RelativeLayout) findViewById(R.id.rl_tg_detail_referees);

        mRIAttendeesLeft = (RoundedImageView) findViewById(R.id.riv_tg_detail_join_left);
        mRIAttendeesCenter = (RoundedImageView) findViewById(R.id.riv_tg_detail_join_center);
        mRIAttendeesRight = (RoundedImageView) findViewById(R.id.riv_tg_detail_join_right);

        mRIRefereesLeft = (RoundedImageView) findViewById(R.id.riv_tg_details_referees_left);
        mRIRefereesCenter = (RoundedImageView) findViewById(R.id.riv_tg_details_referees_center);
        mRIRefereesRight = (RoundedImageView) findViewById(R.id.riv_tg_details_referees_right);

        // The map is looked up by a framework id, so the inflated layout must give its MapView
        // that id.
        mapView = (MapView) findViewById(android.R.id.widget_frame);
    }

    private void initData() {
        // Starts with an empty entity so getChampionshipDetails returns a non-null object before
        // any data has loaded.
        mChampionshipDetail = new ChampionshipDetail();

        mAMap = mapView.getMap();

        mWeekDateFormat = getContext().getString(R.string.format_competition_person_calendar);
        mTimeFormat = getContext().getString(R.string.format_competition_person_time_filed);

        // Enables the my-location button and layer; needs mAMap, so it runs after getMap.
        setUPMap();
    }

    private void setUPMap() {
        mAMap.getUiSettings().setMyLocationButtonEnabled(true);
        mAMap.setMyLocationEnabled(true);
        mAMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
    }

    private void initEvent() {
        mRlAttendees.setOnClickListener(this);
        mRlReferees.setOnClickListener(this);

        mAMap.setOnMapClickListener(this);
        mAMap.setInfoWindowAdapter(new DefaultInfoWindowAdapter(getContext()));
        mAMap.setOnMarkerClickListener(this);
    }

    public void setProgressDialogCallback(ProgressDialogCallback progressDialogCallback) {
        this.progressDialogCallback = progressDialogCallback;
    }

    /**
     * On a success code the response body is parsed later in a runnable posted to mHandler;
     * otherwise the body itself is shown as a toast.
     */
    private void handleChampionshipDetailsMessage(String message, int code) {
        if (HttpUtils.isSuccued(code)) {
            handleRequestChampionshipDetailsRunnable = new HandleRequestChampionshipDetailsRunnable(message);
            mHandler.post(handleRequestChampionshipDetailsRunnable);
        } else {
            ToastRemind.toast(getContext(), message);
        }
    }

    /**
     * Passing null triggers a fetch by the stored championship id, so setChampionshipId must be
     * called first; a non-null detail is shown at once with no request.
     */
    public void setChampionshipDetail(ChampionshipDetail championshipDetail) {
        mChampionshipDetail = championshipDetail;

        if (championshipDetail == null) {
            // Without a network only a toast appears, and the view keeps the null detail until a
            // later call supplies one.
            if (CommonUtils.isNetworkAvailable(getContext())) {
                requestChampionshipDetails(mChampionshipId);
            } else {
                ToastRemind.toast(getContext(), R.string.network_error);
            }
        } else {
            refreshData();
            refreshMap();
        }
    }

    /**
     * Fills every label and avatar slot from mChampionshipDetail and then reveals the details
     * block; mChampionshipDetail must be non-null here.
     */
    private void refreshData() {
        mTvChampionshipDetailAddress.setText(mChampionshipDetail.getSummaryLocation());
        if (mChampionshipDetail.getStartTime() != null) {
            // Only the start time is checked for null; both values are parsed with the same server
            // pattern and then formatted with the week-date and time formats read in initData.
            Date startDate = DateUtils.stringToDate(mChampionshipDetail.getStartTime(), "yyyy-MM-dd HH:mm:ss");
            Date endDate = DateUtils.stringToDate(mChampionshipDetail.getEndTime(), "yyyy-MM-dd HH:mm:ss");
            mTvChampionshipDetailDateTime.setText(getContext().getString(R.string.format_competition_group_calendar, DateUtils.dateToString(startDate, mWeekDateFormat), getContext().getString(R.string.format_competition_person_time, DateUtils.dateToString(startDate, mTimeFormat), DateUtils.dateToString(endDate, mTimeFormat))));
        } else {
            mTvChampionshipDetailDateTime.setText(getContext().getString(R.string.tips_without));
        }

        // A maximum of zero or less means no cap is shown; for example, 5 joined with a maximum of
        // 16 fills the attendees format with 5 and 16.
        if (mChampionshipDetail.getMaxMembers() > 0) {
            mTvChampionshipDetailAttendees.setText(getContext().getString(R.string.text_attendees_format, mChampionshipDetail.getJoinedPlayerCount(), mChampionshipDetail.getMaxMembers()));
        } else {
            mTvChampionshipDetailAttendees.setText(getContext().getString(R.string.text_attendees_null_format));
        }

        if (mChampionshipDetail.getJoinedRefereesCount() > 0) {
            mTvChampionshipDetailReferees.setText(getContext().getString(R.string.text_umpires_format, mChampionshipDetail.getJoinedRefereesCount()));
        } else {
            mTvChampionshipDetailReferees.setText(getContext().getString(R.string.text_umpires_null_format));
        }

        // Avatars fill from right to left: one player fills only the right slot; two players put
        // the first on the right and the second in the center; three or more show the first three,
        // with the third on the left. A null list leaves the slots as they were.
        List<UserProfile> members = mChampionshipDetail.getPreviewPlayers();
        if (members != null) {
            // Slots not used by the current list are set INVISIBLE rather than GONE, so the three
            // positions keep their place in the row.
            switch (members.size()) {
                case 0:
                    mRIAttendeesLeft.setVisibility(INVISIBLE);
                    mRIAttendeesCenter.setVisibility(INVISIBLE);
                    mRIAttendeesRight.setVisibility(INVISIBLE);
                    break;
                case 1:
                    mRIAttendeesLeft.setVisibility(INVISIBLE);
                    mRIAttendeesCenter.setVisibility(INVISIBLE);
                    mRIAttendeesRight.setVisibility(VISIBLE);
                    PicassoUtils.showHeadIconInView(getContext().getApplicationContext(), mRIAttendeesRight,
                            "http://images.example/" + members.get(0).getAvatar(), false);
                    break;
                case 2:
                    mRIAttendeesLeft.setVisibility(INVISIBLE);
                    mRIAttendeesCenter.setVisibility(VISIBLE);
                    mRIAttendeesRight.setVisibility(VISIBLE);
                    PicassoUtils.showHeadIconInView(getContext().getApplicationContext(), mRIAttendeesRight,
                            "http://images.example/" + members.get(0).getAvatar(), false);
                    PicassoUtils.showHeadIconInView(getContext().getApplicationContext(), mRIAttendeesCenter,
                            "http://images.example/" + members.get(1).getAvatar(), false);
                    break;
                default:
                    mRIAttendeesLeft.setVisibility(VISIBLE);
                    mRIAttendeesCenter.setVisibility(VISIBLE);
                    mRIAttendeesRight.setVisibility(VISIBLE);
                    PicassoUtils.showHeadIconInView(getContext().getApplicationContext(), mRIAttendeesRight,
                            "http://images.example/" + members.get(0).getAvatar(), false);
                    PicassoUtils.showHeadIconInView(getContext().getApplicationContext(), mRIAttendeesCenter,
                            "http://images.example/" + members.get(1).getAvatar(), false);
                    PicassoUtils.showHeadIconInView(getContext().getApplicationContext(), mRIAttendeesLeft,
                            "http://images.example/" + members.get(2).getAvatar(), false);
                    break;
            }
        }

        // Referee previews follow the same right-to-left slot rule as the players above.
        List<UserProfile> referees = mChampionshipDetail.getPreviewReferees();
        if (referees != null) {
            switch (referees.size()) {
                case 0:
                    mRIRefereesLeft.setVisibility(INVISIBLE);
                    mRIRefereesCenter.setVisibility(INVISIBLE);
                    mRIRefereesRight.setVisibility(INVISIBLE);
                    break;
                case 1:
                    mRIRefereesLeft.setVisibility(INVISIBLE);
                    mRIRefereesCenter.setVisibility(INVISIBLE);
                    mRIRefereesRight.setVisibility(VISIBLE);
                    PicassoUtils.showHeadIconInView(getContext().getApplicationContext(), mRIRefereesRight,
                            "http://images.example/" + referees.get(0).getAvatar(), false);
                    break;
                case 2:
                    mRIRefereesLeft.setVisibility(INVISIBLE);
                    mRIRefereesCenter.setVisibility(VISIBLE);
                    mRIRefereesRight.setVisibility(VISIBLE);
                    PicassoUtils.showHeadIconInView(getContext().getApplicationContext(), mRIRefereesRight,
                            "http://images.example/" + referees.get(0).getAvatar(), false);
                    PicassoUtils.showHeadIconInView(getContext().getApplicationContext(), mRIRefereesCenter,
                            "http://images.example/" + referees.get(1).getAvatar(), false);
                    break;
                default:
                    mRIRefereesLeft.setVisibility(VISIBLE);
                    mRIRefereesCenter.setVisibility(VISIBLE);
                    mRIRefereesRight.setVisibility(VISIBLE);
                    PicassoUtils.showHeadIconInView(getContext().getApplicationContext(), mRIRefereesRight,
                            "http://images.example/" + referees.get(0).getAvatar(), false);
                    PicassoUtils.showHeadIconInView(getContext().getApplicationContext(), mRIRefereesCenter,
                            "http://images.example/" + referees.get(1).getAvatar(), false);
                    PicassoUtils.showHeadIconInView(getContext().getApplicationContext(), mRIRefereesLeft,
                            "http://images.example/" + referees.get(2).getAvatar(), false);
                    break;
            }
        }

        // An empty or null description clears the notes so text from an earlier detail does not
        // remain.
        if (!TextUtils.isEmpty(mChampionshipDetail.getDescription())) {
            mTvChampionshipDetailNotes.setText(mChampionshipDetail.getDescription());
        } else {
            mTvChampionshipDetailNotes.setText("");
        }

        mLlChampionshipDetail.setVisibility(VISIBLE);
    }

    private void refreshMap() {
        // Requires getLatLng to be set on the detail; the map is centered on it at zoom level 14.
        LatLng latLng = new LatLng(mChampionshipDetail.getLatLng().latitude, mChampionshipDetail.getLatLng().longitude);

        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 14.0f);
        mAMap.moveCamera(update);

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.title(mChampionshipDetail.getSummaryLocation())
                .visible(true)
                .position(latLng);
        // Clearing first keeps exactly one marker on the map when the detail is refreshed.
        mAMap.clear();
        mAMap.addMarker(markerOptions);
    }

    public void setChampionshipId(String championshipId) {
        mChampionshipId = championshipId;
    }

    /**
     * Cancels any pending call and queued parse before starting a new one, so only the newest
     * response updates the view. The dialog shown here is dismissed when the response message
     * arrives.
     */
    public void requestChampionshipDetails(String championshipId) {
        // progressDialogCallback is used without a null check, so it must be set before the first
        // request.
        progressDialogCallback.showDialog();

        if (championshipCall != null) {
            championshipCall.cancel();
        }
        if (handleRequestChampionshipDetailsRunnable != null) {
            mHandler.removeCallbacks(handleRequestChampionshipDetailsRunnable);
            handleRequestChampionshipDetailsRunnable = null;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("id", championshipId);
        // The auth token read from preferences goes with the request; the callback posts a
        // CHAMPIONSHIP_DETAILS message to mHandler, which handleMessage reads as the body in obj
        // and the status code in arg1.
        championshipCall = OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl("https://app-server.example/api/v1/", "championship/details", params),
                PreferencesUtils.getString(getContext(), "auth_token"),
                new CallbackDefault(CHAMPIONSHIP_DETAILS, mHandler));
    }

    /**
     * Both rows open a list screen with the same bundle: the championship id, the creator id, and
     * whether the current user may remove players or referees.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("championship_list_id", mChampionshipId);
        // Removing players or referees needs the permission and the default championship state
        bundle.putBoolean("has_authority",
                mChampionshipDetail.getMySelfUserInfo().isAuthorizedForRemovePlayersOrReferees()
                        && mChampionshipDetail.getState() == ChampionshipStates.CHAMPIONSHIP_STATES_DEFAULT);
        bundle.putString("organizer_userId", mChampionshipDetail.getmCreatorId());
        switch (v.getId()) {
            case R.id.rl_tg_detail_attendees:
                // Casts the context to Activity, so this view must be inflated with an Activity
                // context.
                ActivityUtil.next((Activity) getContext(), ChampionshipPlayerActivity.class, bundle);
                break;
            case R.id.rl_tg_detail_referees:
                ActivityUtil.next((Activity) getContext(), ChampionshipRefereeActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    /**
     * These forwarders must be called from the host's matching lifecycle methods, since MapView
     * does not receive them by itself.
     */
    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    public void onResume() {
        mapView.onResume();
    }

    public void onPause() {
        mapView.onPause();
    }

    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    public void onDestroy() {
        mapView.onDestroy();
    }

    /**
     * Any tap on the map opens the location screen for the championship's stored position; the
     * tapped point itself is ignored.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        Bundle bundle = new Bundle();
        bundle.putDouble("latitude", mChampionshipDetail.getLatLng().latitude);
        bundle.putDouble("longitude", mChampionshipDetail.getLatLng().longitude);
        bundle.putString("location_address", mChampionshipDetail.getSummaryLocation());

        ActivityUtil.next((Activity) getContext(), LocationDetailsActivity.class, bundle);
    }

    public void setDataInitCompleteCallback(DataInitCompleteCallback dataInitComplete) {
        mDataInitComplete = dataInitComplete;
    }

    public ChampionshipDetail getChampionshipDetails() {
        return mChampionshipDetail;
    }

    /**
     * Shows the info window built by DefaultInfoWindowAdapter; returning false does not mark the
     * click as consumed.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.showInfoWindow();
        return false;
    }

    /**
     * Runs for every message sent to mHandler; the response message also closes the progress
     * dialog whether or not the request succeeded.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case CHAMPIONSHIP_DETAILS:
                progressDialogCallback.dismissDialog();
                handleChampionshipDetailsMessage((String) msg.obj, msg.arg1);
                break;
            case SIGNAL_RESOLVE_CHAMPIONSHIP_DETAILS:
                resolveChampionshipDetailsComplete(msg.obj);
                break;
            default:
                break;
        }
    }

    /**
     * Ignores anything that is not a ChampionshipDetail, so a null parse result leaves the current
     * data and views untouched.
     */
    private void resolveChampionshipDetailsComplete(Object obj) {
        if (obj instanceof ChampionshipDetail) {
            mChampionshipDetail = (ChampionshipDetail) obj;

            refreshData();
            refreshMap();
            // Tells the host the fetched detail is shown, for example so it can update controls
            // outside this view.
            if (null != mDataInitComplete) {
                mDataInitComplete.dataInitComplete(mChampionshipDetail);
            }
        }
    }

    /**
     * Parses one response body and hands the result back to mHandler as a
     * SIGNAL_RESOLVE_CHAMPIONSHIP_DETAILS message instead of touching the views itself.
     */
    private class HandleRequestChampionshipDetailsRunnable implements Runnable {
        private String message = null;

        public HandleRequestChampionshipDetailsRunnable(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            ChampionshipDetail championshipDetail = ChampionshipDetail.resolveJsonToEntity(message);
            Message msg = mHandler.obtainMessage();
            msg.what = SIGNAL_RESOLVE_CHAMPIONSHIP_DETAILS;
            msg.obj = championshipDetail;
            mHandler.sendMessage(msg);

            // Clearing the outer reference stops requestChampionshipDetails from trying to remove
            // a runnable that has already run.
            mHandler.removeCallbacks(this);
            handleRequestChampionshipDetailsRunnable = null;
        }
    }
}
