/*
 * Fetches players near a stored coordinate from the server, shows them in a pull-to-refresh list,
 * caches them through NearByPlayerDao and drops a player when a block broadcast arrives. A pull
 * refresh or setLatLonPoint calls getNearByPlayer, and the reply comes back to handleMessage as a
 * NEAR_BY_PLAYER message. handleNearByPlayerMessage empties the list, then posts
 * HandleNearByPlayerMessageRunnable, which parses the JSON into NearByPlayer objects, refills the
 * list and the id map, sends SIGNAL_REFRESH_LIST and replaces the cached rows. The list and the
 * map are kept in step, and the list is also the adapter's data. Block broadcasts reach
 * handleMessage as SIGNAL_SHIELD_USER and remove one player from the list, the map and the cache.
 */
package com.brateren.pongladder.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.player.NearByPlayerDetailsActivity;
import com.brateren.pongladder.adapter.NearByPlayerAdapter;
import com.brateren.pongladder.app.App;
import com.brateren.pongladder.base.BaseFragment;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.database.NearByPlayerDao;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.model.Elo;
import com.brateren.pongladder.model.FriendShips;
import com.brateren.pongladder.model.NearByPlayer;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.receiver.FriendShipsReceiver;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.LocationUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.StringUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.brateren.pongladder.xlistview.XListView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description附近球手
 */
public class NearByPlayerFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, XListView.IXListViewListener {

    /**
     * The three message codes 0, 1 and 2 must stay distinct because the HTTP callback, the
     * broadcast receiver and the parse runnable all deliver to the same mHandler and handleMessage
     * switches on what.
     */
    private final static int NEAR_BY_PLAYER = 1;
    /**
     * Maps user id to the same NearByPlayer instance held in mNearByPlayerLists, so a block can
     * find the entry by id and remove it from the list by identity.
     */
    private HashMap<String, NearByPlayer> mNearByPlayerHashMaps;
    private List<NearByPlayer> mNearByPlayerLists;
    private NearByPlayerDao mNearByPlayerDao;
    private XListView mLvNearByPlayer;
    /**
     * Query point for the request and origin for every distance; these defaults are used until
     * setLatLonPoint supplies real coordinates.
     */
    private double mLt = 30.537096;
    private double mLg = 104.066156;
    private NearByPlayerAdapter mNearByPlayerAdapter;
    private Handler mHandlerPull;
    private FriendShipsReceiver mFriendShipsReceiver;
    private static final int SIGNAL_SHIELD_USER = 0;
    private static final int SIGNAL_REFRESH_LIST = 2;

    @Override
    public void setContent() {
        mView = LayoutInflater.from(getActivity()).inflate(
                R.layout.near_by_player, null);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        mLvNearByPlayer = (XListView) mView.findViewById(R.id.lv_near_by_player);
        // Only pull-to-refresh is offered; load-more and auto-load are switched off.
        mLvNearByPlayer.setPullRefreshEnable(true);
        mLvNearByPlayer.setPullLoadEnable(false);
        mLvNearByPlayer.setAutoLoadEnable(false);
        mLvNearByPlayer.setRefreshTime(getTime());

    }

    @Override
    public void initData() {
        mHandlerPull = new Handler();
        // The DAO gets the application context rather than the activity, so it does not hold the
        // activity.
        mNearByPlayerDao = new NearByPlayerDao(getContext().getApplicationContext());
        // Both collections start empty so a server reply can clear them before any data has been
        // loaded.
        mNearByPlayerHashMaps = new HashMap<String, NearByPlayer>();
        mNearByPlayerLists = new ArrayList<NearByPlayer>();
    }

    @Override
    public void initEvent() {
        mLvNearByPlayer.setXListViewListener(this);
        mLvNearByPlayer.setOnItemClickListener(this);
        registerBroadCast();
    }

    /**
     * 下拉刷新: 有网络时从服务器重新获取附近球手, 否则结束刷新
     */
    @Override
    public void onRefresh() {
        // The -1 bounds fail the ELO range check in getNearByPlayer, so a manual refresh sends no
        // ELO filter.
        if (isNetworkAvailable()) {
            getNearByPlayer(mLt, mLg, -1, -1);
        } else {
            onLoad();
        }
    }

    @Override
    public void onLoadMore() {
        // Waits 2000 ms, then redraws the adapter and ends the loading state.
        mHandlerPull.postDelayed(new Runnable() {

            @Override
            public void run() {
                mNearByPlayerAdapter.notifyDataSetChanged();
                onLoad();
                mHandler.removeCallbacks(this);
            }
        }, 2000);
    }

    /**
     * Item点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Bundle _bundle = new Bundle();
        // The list index is position minus one, so row position 1 opens the first player in
        // mNearByPlayerLists.
        _bundle.putString("user_id", String.valueOf(mNearByPlayerLists.get(position - 1).getUserId()));
        _bundle.putString("user_nick_name", String.valueOf(mNearByPlayerLists.get(position - 1).getmUserProfile().getNickName()));
        ActivityUtil.next(getActivity(), NearByPlayerDetailsActivity.class, _bundle, 1);
    }

    /**
     * Shared handler that receives the HTTP callback, the block broadcasts and the runnables
     * posted by this fragment.
     */
    private final BaseHandler<NearByPlayerFragment> mHandler = new BaseHandler<NearByPlayerFragment>(
            this);

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // The receiver is built with SIGNAL_SHIELD_USER, and obj is cast to the Intent that
            // carries the blocked user.
            case SIGNAL_SHIELD_USER: {
                shieldOk((Intent) msg.obj);
            }
            break;
            case NEAR_BY_PLAYER: {
                // Refresh and progress indicators are stopped before the reply is checked, so they
                // end on both success and failure.
                onLoad();
                dismissProgressDialog();
                // obj is taken as the response body and arg1 as the status code.
                handleNearByPlayerMessage((String) msg.obj, msg.arg1);
            }
            break;
            case SIGNAL_REFRESH_LIST: {
                refreshList();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Stores the new coordinates before requesting, because the parse runnable also reads mLt and
     * mLg to compute distances.
     */
    public void setLatLonPoint(double mLt, double mLg, int eloMin, int eloMax) {
        this.mLt = mLt;
        this.mLg = mLg;
        requestDataFromCacheOrNetwork(eloMin, eloMax);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes registerBroadCast; the field is nulled so a second pass cannot unregister twice.
        if (mFriendShipsReceiver != null) {
            getActivity().unregisterReceiver(mFriendShipsReceiver);
            mFriendShipsReceiver = null;
        }
        // Removes a parse that is still queued, so it cannot run against the DAO after it is
        // nulled below.
        if (handleNearByPlayerMessageRunnable != null) {
            mHandler.removeCallbacks(handleNearByPlayerMessageRunnable);
        }
        mNearByPlayerDao = null;
    }

    private void requestDataFromCacheOrNetwork(int eloMin, int eloMax) {
        // A request is made only when the network is available; otherwise nothing happens and the
        // current list stays.
        if (isNetworkAvailable()) {
            getNearByPlayer(mLt, mLg, eloMin, eloMax);
        }
    }

    /**
     * 附近球手
     *
     * @param lt
     * @param lg
     */
    private void getNearByPlayer(double lt, double lg, int eloMin, int eloMax) {
        HashMap<String, String> _params = new HashMap<String, String>();
        _params.put("lt", String.valueOf(lt));
        _params.put("lg", String.valueOf(lg));
        // The filter is sent only when both bounds are in range, e.g. 1200 and 1800 add elo_min
        // and elo_max, while -1 and -1 leave them out.
        if (eloMin >= 0 && eloMax <= 5000) {
            _params.put("elo_min", String.valueOf(eloMin));
            _params.put("elo_max", String.valueOf(eloMax));
        }
        // The auth token is read from preferences on every call, and the reply comes back as a
        // NEAR_BY_PLAYER message on mHandler.
        OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl("https://api.example/api/v1/",
                        "location/user/nearby", _params),
                PreferencesUtils.getString(App.getContext(), "auth_token"),
                new CallbackDefault(NEAR_BY_PLAYER, mHandler));
    }

    /**
     * Ends the refresh and load-more animations and stamps the header with the current time.
     */
    private void onLoad() {
        mLvNearByPlayer.stopRefresh();
        mLvNearByPlayer.stopLoadMore();
        mLvNearByPlayer.setRefreshTime(getTime());
    }

    private void getDataFromCache() {
        if (mNearByPlayerDao == null) {
            mNearByPlayerDao = new NearByPlayerDao(getContext().getApplicationContext());
        }
        mNearByPlayerLists = mNearByPlayerDao.searchAll();
        mNearByPlayerHashMaps = listToHashMap(mNearByPlayerLists);
        mNearByPlayerAdapter = new NearByPlayerAdapter(getActivity(), mNearByPlayerLists);
        mLvNearByPlayer.setAdapter(mNearByPlayerAdapter);
        mNearByPlayerAdapter.notifyDataSetChanged();
    }

    private HashMap<String, NearByPlayer> listToHashMap
            (List<NearByPlayer> list) {
        HashMap<String, NearByPlayer> _data = new HashMap<String, NearByPlayer>();
        for (NearByPlayer player : list) {
            _data.put(player.getUserId(), player);
        }
        return _data;
    }

    /**
     * Locale.US fixes the digits and format of the last-refresh label, e.g. 2024-03-05 14:07.
     */
    private String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
                .format(new Date());
    }

    private void registerBroadCast() {
        // The receiver is created once and bound to mHandler with SIGNAL_SHIELD_USER; onDestroy
        // unregisters it.
        if (mFriendShipsReceiver == null) {
            mFriendShipsReceiver = new FriendShipsReceiver(SIGNAL_SHIELD_USER, mHandler);
        }
        IntentFilter _filter = new IntentFilter();
        _filter.addAction("com.brateren.pongladder.receiver.FriendShipsReceiver.Block");
        getActivity().registerReceiver(mFriendShipsReceiver, _filter);
    }

    private void shieldOk(Intent _intent) {
        // The user id comes from a FriendShips parcel when the intent has one, otherwise from the
        // plain "user_id" string extra.
        FriendShips _friendShips = _intent.getParcelableExtra(FriendShips.class.getName());
        String _userId = null;
        if (_friendShips != null) {
            _userId = _friendShips.getmFriendUserProfile().getUserId();
        } else {
            _userId = _intent.getStringExtra("user_id");
        }
        // The map removal returns the same instance held in the list, so a single remove takes the
        // player out of both collections.
        mNearByPlayerLists.remove(mNearByPlayerHashMaps.remove(_userId));
        refreshList();
        // A final copy is needed because the anonymous Runnable can only capture effectively final
        // locals.
        final String deleteUserId = _userId;
        // The cache row is deleted in a later posted task, after the on-screen list has been
        // updated.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mNearByPlayerDao.deleteDataById(deleteUserId);
                mHandler.removeCallbacks(this);
            }
        });
    }

    private void refreshList() {
        // Builds the adapter on first use and binds it to the list; after that it only passes the
        // new list to updateList.
        if (mNearByPlayerAdapter == null) {
            mNearByPlayerAdapter = new NearByPlayerAdapter(getActivity(), mNearByPlayerLists);
            mLvNearByPlayer.setAdapter(mNearByPlayerAdapter);
        } else {
            mNearByPlayerAdapter.updateList(mNearByPlayerLists);
        }
    }

    private void handleNearByPlayerMessage(String message, int code) {
        // Old entries are cleared and the empty list is shown before parsing, so a failed request
        // leaves an empty list rather than stale data.
        if (mNearByPlayerHashMaps != null) {
            mNearByPlayerHashMaps.clear();
        }
        mNearByPlayerLists.clear();
        refreshList();
        if (HttpUtils.isSuccued(code)) {
            // Removes a parse still queued from an earlier reply, so two replies cannot both fill
            // the list.
            if (handleNearByPlayerMessageRunnable != null) {
                mHandler.removeCallbacks(handleNearByPlayerMessageRunnable);
            }
            handleNearByPlayerMessageRunnable = new HandleNearByPlayerMessageRunnable(message);
            mHandler.post(handleNearByPlayerMessageRunnable);
        } else {
            // On failure the body is shown as a toast text.
            ToastRemind.toast(getActivity(), message);
        }
    }

    private HandleNearByPlayerMessageRunnable handleNearByPlayerMessageRunnable = null;

    /**
     * Parses one server reply into NearByPlayer objects, fills the shared list and map, then
     * replaces the cache.
     */
    private class HandleNearByPlayerMessageRunnable implements Runnable {

        private String message = null;

        public HandleNearByPlayerMessageRunnable(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            try {
                // Existing cached rows are deleted before the fresh list is inserted, so the cache
                // ends up holding only this reply.
                if (mNearByPlayerDao.searchAll().size() != 0) {
                    mNearByPlayerDao.deleteAllNearByPlayer();
                }
                // US symbols give a '.' decimal separator, which Double.valueOf can parse; a comma
                // separator would throw NumberFormatException.
                DecimalFormat _decimalFormat = new DecimalFormat("0.00",
                        new DecimalFormatSymbols(Locale.US));
                JSONObject _jsonObject = new JSONObject(message);
                JSONArray _jsonArray = _jsonObject.getJSONArray("data");
                // A missing required field such as nick_name, avatar or latitude throws
                // JSONException and ends the loop, so the refresh message and cache insert below
                // are skipped.
                for (int i = 0; i < _jsonArray.length(); i++) {
                    NearByPlayer _nearByPlayer = new NearByPlayer();
                    JSONObject _jsonObjectNearByPlayer = _jsonArray
                            .getJSONObject(i);
                    JSONObject _jsonObjectPlayer = _jsonObjectNearByPlayer
                            .getJSONObject("user_profile");
                    /** 用户Id **/
                    _nearByPlayer
                            .setUserId(_jsonObjectPlayer.getString("user"));
                    UserProfile _userProfile = new UserProfile();
                    _nearByPlayer.setmUserProfile(_userProfile);
                    /** 用户Id **/
                    _userProfile.setUserId(_nearByPlayer.getUserId());
                    /** 呢称 **/
                    String _nickName = _jsonObjectPlayer.getString("nick_name");
                    _userProfile.setNickName(_nickName);

                    // 拼音查询
                    String sortLetter = StringUtils.getSortLetter(_nickName);
                    _userProfile.setSortLetters(sortLetter);

                    /** 头像URL **/
                    String _avatar = _jsonObjectPlayer.getString("avatar");
                    // An empty avatar becomes the fixed default file name, so the adapter always
                    // gets a value.
                    if (TextUtils.isEmpty(_avatar)) {
                        _avatar = "default_avatar.png";
                    }
                    _userProfile.setAvatar(_avatar);
                    /** 性别 **/
                    _userProfile
                            .setGender(_jsonObjectPlayer.getBoolean("gender"));
                    /** 生日 **/
                    _userProfile.setDataOfBirthday(_jsonObjectPlayer
                            .getString("date_of_birth"));
                    /** 手机号码 **/
                    _userProfile.setCellPhone(_jsonObjectPlayer
                            .getString("cell_phone"));
                    /** 球员信息 **/
                    JSONObject _jsonObjectPlayerInfo = _jsonObjectPlayer
                            .getJSONObject("elo");
                    Elo _elo = new Elo();
                    _userProfile.setElo(_elo);
                    /** 用户ID **/
                    _elo.set_id(_nearByPlayer.getUserId());
                    /** 比赛总场数 **/
                    if (!_jsonObjectPlayerInfo.isNull("total_matches")) {
                        _elo.setTotalMatches(_jsonObjectPlayerInfo
                                .getInt("total_matches"));
                    }
                    /** 比赛获胜场数 **/
                    if (!_jsonObjectPlayerInfo.isNull("win_matches")) {
                        _elo.setWinMathches(_jsonObjectPlayerInfo
                                .getInt("win_matches"));
                    }
                    /** Elo 值 **/
                    if (!_jsonObjectPlayerInfo.isNull("elo_rates")) {
                        // The rating is read as a double and truncated, e.g. 1523.8 becomes 1523.
                        _elo.setEloRates((int) _jsonObjectPlayerInfo
                                .getDouble("elo_rates"));
                    }
                    /** 球员参加总比赛次数 **/
                    if (!_jsonObjectPlayerInfo.isNull("joined_matches")) {
                        _elo.setJoinMatches(_jsonObjectPlayerInfo
                                .getInt("joined_matches"));
                    }
                    /** 球员参加的总活动数量 **/
                    if (!_jsonObjectPlayerInfo.isNull("joined_activities")) {
                        _elo.setJoinActivities(_jsonObjectPlayerInfo
                                .getInt("joined_activities"));
                    }
                    /** 球员总在线活动数量 **/
                    if (!_jsonObjectPlayerInfo.isNull("total_activities")) {
                        _elo.setTotalActivities(_jsonObjectPlayerInfo
                                .getInt("total_activities"));
                    }
                    // 经纬度
                    double _longitude = _jsonObjectNearByPlayer
                            .getDouble("longitude");
                    double _latitude = _jsonObjectNearByPlayer
                            .getDouble("latitude");
                    _nearByPlayer.setLongitude(_longitude);
                    _nearByPlayer.setLatitude(_latitude);
                    // 距离
                    double _distance = LocationUtils.getDistance(mLg, mLt,
                            _longitude, _latitude);
                    // The value is divided by 1000 and rounded to two decimals, e.g. 1234.567
                    // becomes 1.234567, then "1.23", then 1.23.
                    _distance = _distance / 1000;
                    _nearByPlayer.setDistance(Double
                            .valueOf(_decimalFormat.format(_distance)));

                    // Map and list get the same instance, which shieldOk relies on.
                    mNearByPlayerHashMaps.put(_nearByPlayer.getUserId(),
                            _nearByPlayer);
                    mNearByPlayerLists.add(_nearByPlayer);
                }
                // The redraw is sent as a SIGNAL_REFRESH_LIST message, which handleMessage maps to
                // refreshList.
                Message _message = mHandler.obtainMessage();
                _message.what = SIGNAL_REFRESH_LIST;
                mHandler.sendMessage(_message);
                // The cache is written after the redraw is queued.
                mNearByPlayerDao.insertNearByPlayerList(mNearByPlayerLists);
                mHandler.removeCallbacks(this);
                // Clearing the field marks that no parse is pending, so onDestroy and the next
                // reply have nothing to remove.
                handleNearByPlayerMessageRunnable = null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
