/*
 * Fragment that lists group activities near a location. setLatLonPoint stores the coordinates and,
 * when the network is up, sends an authenticated GET to the nearby endpoint; pull-to-refresh sends
 * the same request. The reply comes back on mHandler as EVENT_NEAR_BY. handleEventNearByMessage
 * empties the shared list and, on a success code, posts a HandleEventNearByMessageRunnable to the
 * same handler. That runnable clears the EventNearByDao cache, parses each event with its distance
 * in km and a state, sends SIGNAL_REFRESH_LIST and stores the new list in the cache. Tapping a row
 * opens GroupDetailsActivity.
 */
package com.brateren.pongladder.fragment;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.groupevents.GroupDetailsActivity;
import com.brateren.pongladder.adapter.EventNearByAdapter;
import com.brateren.pongladder.base.BaseFragment;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.database.EventNearByDao;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.model.EventNearBy;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.DateUtils;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.LocationUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.brateren.pongladder.xlistview.XListView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近活动的列表界面
 */
public class NearByEventFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    /**
     * handleMessage reads this message's obj as the response body and its arg1 as the status code.
     */
    private static final int EVENT_NEAR_BY = 0;
    /**
     * Sent by the parsing runnable once mEventNearByLists holds the new events.
     */
    private static final int SIGNAL_REFRESH_LIST = 1;
    private XListView mEventsNearBy;
    /*请求附近赛事数据服务器时选填两参数*/
    private double mLt = 30.537096;
    /**
     * These two coordinates are sent as lt/lg and used as the origin for every distance; the
     * initial values apply until setLatLonPoint replaces them.
     */
    private double mLg = 104.066156;
    private EventNearByAdapter mEventNearByAdapter;
    /**
     * The one list the adapter is built with; it is cleared and refilled in place so a notify on
     * that adapter shows the new contents.
     */
    private List<EventNearBy> mEventNearByLists;
    private EventNearByDao mEventNearByDao;
    private final BaseHandler<NearByEventFragment> mHandler = new BaseHandler<>(this);
    /**
     * Tracks the parse that is still queued, so a newer response or onDestroy can drop it; the
     * runnable sets it back to null once it finishes.
     */
    private HandleEventNearByMessageRunnable handleEventNearByMessageRunnable = null;

    /**
     * 销毁时移除尚未执行的解析任务
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops a queued parse so it does not fill the list and cache after the fragment is gone.
        if (handleEventNearByMessageRunnable != null) {
            mHandler.removeCallbacks(handleEventNearByMessageRunnable);
        }
    }

    @Override
    public void setContent() {
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.event_near_by, null);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        mEventsNearBy = (XListView) mView.findViewById(R.id.lv_events_near_by);
        mEventsNearBy.setPullRefreshEnable(true);
        // Only pull-to-refresh is enabled; loading more is off, which matches the empty
        // onLoadMore.
        mEventsNearBy.setPullLoadEnable(false);
        mEventsNearBy.setAutoLoadEnable(false);
        mEventsNearBy.setRefreshTime(getTime());
    }

    @Override
    public void initData() {
        PreferencesUtils.getString(getActivity(), "user_id");
        mEventNearByLists = new ArrayList<>();
        mEventNearByDao = new EventNearByDao(getContext().getApplicationContext());
    }

    @Override
    public void initEvent() {
        mEventsNearBy.setXListViewListener(this);
        mEventsNearBy.setOnItemClickListener(this);
    }

    /**
     * 附近赛事的列表项的点击跳转事件，跳到赛事比赛详情展示界面
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // Positions are shifted by one because row 0 is not an event: tapping position 1 reads
        // element 0.
        String groupEventId = mEventNearByLists.get(position - 1).getGroupDetailsId();
        String userId = mEventNearByLists.get(position - 1).getCreatedUserId();
        bundle.putString("group_details_id", groupEventId);
        bundle.putString("user_id", userId);
        ActivityUtil.next(getActivity(), GroupDetailsActivity.class, bundle);
    }

    /**
     * 刷新数据从网络获取
     */
    @Override
    public void onRefresh() {
        // Offline, onLoad only ends the refresh animation and stamps the time; the shown list is
        // left as it is.
        if (isNetworkAvailable()) {
            getEventNearBy(mLt, mLg);
        } else {
            onLoad();
        }
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case EVENT_NEAR_BY:
                // Stops the refresh header and progress dialog before parsing, so they close even
                // when the reply is an error.
                onLoad();
                dismissProgressDialog();
                handleEventNearByMessage((String) msg.obj, msg.arg1);
                break;
            case SIGNAL_REFRESH_LIST:
                refreshList();
                break;
            default:
                break;
        }
    }

    /**
     * 设置经纬度参数
     *
     * @param lt
     * @param lg
     */
    public void setLatLonPoint(double lt, double lg) {
        mLt = lt;
        mLg = lg;
        // Requests nothing when offline.
        requestDataFromCacheOrNetwork();
    }

    /**
     * 有网络时从服务器请求数据
     */
    private void requestDataFromCacheOrNetwork() {
        if (isNetworkAvailable()) {
            getEventNearBy(mLt, mLg);
        }
    }

    /**
     * 从缓存中去数据
     */
    private void getDataFromCache() {
        if (mEventNearByDao == null) {
            mEventNearByDao = new EventNearByDao(getContext().getApplicationContext());
        }
        // Replaces the list with the cached rows and builds a new adapter on that list.
        mEventNearByLists = mEventNearByDao.searchAllEventNearBy();
        mEventNearByAdapter = new EventNearByAdapter(getActivity(), mEventNearByLists);
        mEventsNearBy.setAdapter(mEventNearByAdapter);
        mEventNearByAdapter.notifyDataSetChanged();
    }

    /**
     * 获取附近赛事信息
     * <p>
     * 通过用户位置信息获取附近赛事
     * <p>
     * location/group_activity/nearby?lt&lg(lt=纬度，lg=经度)
     */
    private void getEventNearBy(double lt, double lg) {
        HashMap<String, String> params = new HashMap<>();
        params.put("lt", String.valueOf(lt));
        params.put("lg", String.valueOf(lg));
        final String TAG = "NearByEventFragment";
        Log.d(TAG, params.toString());
        // The query carries lt and lg, the request sends the stored auth_token, and
        // CallbackDefault delivers the reply to mHandler as EVENT_NEAR_BY.
        OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl("https://api.tabletennis.example/api/v1/", "location/group_activity/nearby", params),
                PreferencesUtils.getString(getContext(), "auth_token"),
                new CallbackDefault(EVENT_NEAR_BY, mHandler));
    }

    private String getTime() {
        // Minute-precision local time, shown as the list's last refresh time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        return format.format(new Date());
    }

    /**
     * 停止刷新并更新最后刷新的时间
     */
    private void onLoad() {
        mEventsNearBy.stopRefresh();
        mEventsNearBy.stopLoadMore();
        mEventsNearBy.setRefreshTime(getTime());
    }

    /**
     * 刷新界面列表
     */
    private void refreshList() {
        if (mEventNearByAdapter == null) {    //首次加载时适配器为空
            mEventNearByAdapter = new EventNearByAdapter(getActivity(), mEventNearByLists);
            mEventsNearBy.setAdapter(mEventNearByAdapter);
        } else {
            mEventNearByAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 处理附近比赛资料消息
     */
    private void handleEventNearByMessage(String message, int code) {
        // Clearing in place keeps the list object the adapter was built with, and the notify
        // empties the screen before the new results arrive.
        if (mEventNearByLists != null) {
            mEventNearByLists.clear();
            if (mEventNearByAdapter != null) {
                mEventNearByAdapter.notifyDataSetChanged();
            }
        } else {
            mEventNearByLists = new ArrayList<>();
        }

        // On failure the response text itself is shown as a toast and nothing is parsed.
        if (HttpUtils.isSuccued(code)) {

            // Drops a parse still queued from an earlier reply, so two runs never append to the
            // same list.
            if (handleEventNearByMessageRunnable != null) {
                mHandler.removeCallbacks(handleEventNearByMessageRunnable);
            }

            handleEventNearByMessageRunnable = new HandleEventNearByMessageRunnable(message);
            // Parsing runs later on the handler's thread, after this message has been handled.
            mHandler.post(handleEventNearByMessageRunnable);
        } else {
            ToastRemind.toast(getActivity(), message);
        }
    }

    /**
     * @param eventNearBy 依据系统时间设置赛事比赛状态，之前为未开桌，正在进行，已结束
     */
    private void setGroupGameState(EventNearBy eventNearBy) {
        //获取活动开始时间与结束时间
        Date date1 = DateUtils.stringToDate(eventNearBy.getStartTime(), "yyyy-MM-dd HH:mm:ss");
        Calendar calendar1 = DateUtils.dateToCanlendar(date1);
        Date date2 = null;
        Calendar calendar2 = null;
        Calendar calendarNow = Calendar.getInstance();
        // Calendar.compareTo gives -1, 0 or 1. Before the start the state is 1; exactly at the
        // start it is 2. After the start, the until time is also parsed: before until the state is
        // 2, at or after until it is 3. Example: start 9:00, until 11:00, now 10:00 gives 1, then
        // -1, so the state is 2.
        int compare = calendarNow.compareTo(calendar1);  //比较当前时间与活动开始时间
        switch (compare) {
            case -1:
                //活动时间未开始
                eventNearBy.setState(1);
                break;
            case 0:
                //活动时间即将开始，或已开始
                eventNearBy.setState(2);
                break;

            case 1:
                //活动时间大于开始时间，再比较时间是否大于结束时间
                date2 = DateUtils.stringToDate(eventNearBy.getUntilTime(), "yyyy-MM-dd HH:mm:ss");
                calendar2 = DateUtils.dateToCanlendar(date2);
                int compare2 = calendarNow.compareTo(calendar2);
                // A current time equal to the until time counts as ended.
                if (compare2 < 0) {
                    //活动进行中
                    eventNearBy.setState(2);
                } else {
                    //活动已结束
                    eventNearBy.setState(3);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Inner class that reads the fragment's coordinates, list, DAO and handler directly.
     */
    private class HandleEventNearByMessageRunnable implements Runnable {
        private String message = null;

        public HandleEventNearByMessageRunnable(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            // US symbols give a '.' decimal separator that Double.valueOf can parse; "0.00" keeps
            // two decimals, so 2718 m becomes 2.718 km, then "2.72", then 2.72.
            DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
            try {
                // The cache is emptied before parsing, so if the JSON later fails, the cache stays
                // empty and the list keeps only the events parsed before the failure.
                if (mEventNearByDao.searchAllEventNearBy().size() != 0) {  //如果存在已经缓存的离线数据
                    mEventNearByDao.deleteAllEventNearBy();    //先删除所有数据再输入新缓存数据
                }
                JSONObject jsonObjectRoot = new JSONObject(message);
                // Expects a root object with a "data" array whose elements each hold an
                // "activity_details" object; a missing key throws JSONException and ends the whole
                // run.
                JSONArray jsonArray = jsonObjectRoot.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    EventNearBy eventNearBy = new EventNearBy();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    JSONObject jsonObjectEvent = jsonObject.getJSONObject("activity_details");
                    eventNearBy.setGroupDetailsId(jsonObjectEvent.getString("id"));
                    eventNearBy.setGroupName(jsonObjectEvent.getString("name"));
                    eventNearBy.setCreatedTime(jsonObjectEvent.getString("created_at"));
                    eventNearBy.setGroupAddress(jsonObjectEvent.getString("address"));
                    eventNearBy.setStartTime(jsonObjectEvent.getString("start_at"));
                    eventNearBy.setUntilTime(jsonObjectEvent.getString("until"));
                    eventNearBy.setGroupJoined(jsonObjectEvent.getString("joined"));
                    eventNearBy.setMaxMembers(jsonObjectEvent.getString("max_members"));
                    eventNearBy.setCreatedUserId(jsonObjectEvent.getString("created_by"));
                    JSONObject jsonObjectDistance = jsonObjectEvent.getJSONObject("location");
                    eventNearBy.setLongitude(jsonObjectDistance.getDouble("longitude"));
                    eventNearBy.setLatitude(jsonObjectDistance.getDouble("latitude"));
                    //getDistance方法获得的是米（浮点型），除以1000后得到千米
                    double distance = LocationUtils.getDistance(mLg, mLt, eventNearBy.getLongitude(), eventNearBy.getLatitude()) / 1000.0;
                    eventNearBy.setDistance(Double.valueOf(decimalFormat.format(distance)));
                    setGroupGameState(eventNearBy);
                    mEventNearByLists.add(eventNearBy);
                }
                // The refresh is only queued here, so the adapter updates after this run ends,
                // while the cache write below happens at once.
                Message message = mHandler.obtainMessage();
                message.what = SIGNAL_REFRESH_LIST;
                mHandler.sendMessage(message);
                mEventNearByDao.insertEventNearByList(mEventNearByLists);

                mHandler.removeCallbacks(this);
                // Marks that no parse is pending; this line is skipped when a JSONException ends
                // the run early.
                handleEventNearByMessageRunnable = null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
