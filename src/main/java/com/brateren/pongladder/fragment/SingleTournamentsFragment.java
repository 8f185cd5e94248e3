/*
 * Shows nearby tournaments in a pull-to-refresh list and opens the matching detail screen when one
 * is tapped. A coordinate pair (set through setLatLonPoint or the defaults) drives a nearby-events
 * request; its reply comes back to handleMessage through mHandler, keyed by msg.what. The reply is
 * parsed into Championship objects by a runnable posted on the same handler, which then signals
 * the list to refresh. A tap fetches that tournament's details, resolves them into a
 * ChampionshipDetail in a second runnable, and picks the next activity from its state.
 */
package com.brateren.pongladder.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.championship.ChampionshipDetailActivity;
import com.brateren.pongladder.activity.championship.ChampionshipGameStagesActivity;
import com.brateren.pongladder.adapter.championship.ChampionshipAdapter;
import com.brateren.pongladder.base.BaseFragment;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.model.Championship;
import com.brateren.pongladder.model.ChampionshipDetail;
import com.brateren.pongladder.model.OrganizerType;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.LocationUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.brateren.pongladder.xlistview.XListView;
import com.squareup.okhttp.Call;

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

public class SingleTournamentsFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    /**
     * Pull-to-refresh list; its header row shifts adapter positions by one relative to
     * mChampionshipLists.
     */
    private XListView mChampionship;
    /**
     * Shared backing list: the parse runnable appends to it, the adapter reads the same instance,
     * and each new nearby reply clears it first.
     */
    private List<Championship> mChampionshipLists;
    private ChampionshipAdapter mChampionshipAdapter;
    /**
     * Every network callback and both runnables go through this handler, so handleMessage sees
     * them in order.
     */
    private final BaseHandler<SingleTournamentsFragment> mHandler = new BaseHandler<SingleTournamentsFragment>(this);

    /**
     * Message codes; each CallbackDefault is built with one, and handleMessage switches on it.
     */
    private static final int CHAMPIONSHIP_NEAR_BY = 0;
    private static final int SIGNAL_REFRESH_LIST = 1;
    private static final int SIGNAL_CHAMPIONSHIP_DETAILS = 2;
    private static final int SIGNAL_RESOLVE_CHAMPIONSHIP_DETAILS = 3;
    /**
     * Default coordinates, used by onRefresh until setLatLonPoint replaces them.
     */
    private double mLt = 30.537096;
    private double mLg = 104.066156;
    /**
     * Kept so a still-queued parse can be removed before a newer reply is parsed.
     */
    private HandleChampionshipMessageRunnable handleChampionshipMessageRunnable = null;
    private String mAuthToken = null;
    /**
     * Last details request, kept so a newer tap can cancel it.
     */
    private Call championshipCall = null;
    private HandleRequestChampionshipDetailsRunnable handleRequestChampionshipDetailsRunnable = null;

    @Override
    public void setContent() {
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_championshiop, null);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        // Load-more is disabled, which is why onLoadMore does nothing.
        mChampionship = (XListView) mView.findViewById(R.id.lv_championship);
        mChampionship.setPullRefreshEnable(true);
        mChampionship.setPullLoadEnable(false);
        mChampionship.setAutoLoadEnable(false);
        mChampionship.setRefreshTime(getTime());
    }

    @Override
    public void initData() {
        mChampionshipLists = new ArrayList<Championship>();
        // The token may be absent; it is read once here and sent with every request.
        mAuthToken = PreferencesUtils.getString(getContext(), "auth_token");
    }

    @Override
    public void initEvent() {
        mChampionship.setXListViewListener(this);
        mChampionship.setOnItemClickListener(this);
    }

    /**
     * Stores the new point before fetching, so later pull-to-refresh calls reuse it.
     */
    public void setLatLonPoint(double mLt, double mLg) {
        this.mLt = mLt;
        this.mLg = mLg;
        requestDataFromNetwork();
    }

    /**
     * When offline this does nothing, unlike onRefresh, which still ends the refresh animation.
     */
    private void requestDataFromNetwork() {
        if (isNetworkAvailable()) {
            getChampionship(mLt, mLg);
        }
    }

    private void getChampionship(double mLt, double mLg) {
        HashMap<String, String> _params = new HashMap<String, String>();
        // Coordinates go as plain strings, e.g. 30.537096 becomes "30.537096".
        _params.put("lt", String.valueOf(mLt));
        _params.put("lg", String.valueOf(mLg));
        OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl("https://tournaments.example/api/v1/", "location/event/nearby", _params), mAuthToken, new CallbackDefault(CHAMPIONSHIP_NEAR_BY, mHandler));
    }

    @Override
    public void onRefresh() {
        // The offline branch calls onLoad directly; otherwise the spinner would never stop, since
        // no reply will arrive.
        if (isNetworkAvailable()) {
            getChampionship(mLt, mLg);
        } else {
            onLoad();
        }
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has a header row, so positions are shifted by one
        Championship championship = mChampionshipLists.get(position - 1);
        // The chosen item's details id starts the details request; the list itself holds only
        // summary fields.
        requestChampionshipDetails(championship.getChampionshipDetailsId());
    }

    private void requestChampionshipDetails(String championshipId) {
        // The dialog is closed in handleChampionshipDetails on both success and failure.
        showProgressDialog();
        // Cancelling the previous call and dropping any queued resolve means only the latest tap
        // leads to a screen.
        if (null != championshipCall) {
            championshipCall.cancel();
        }
        if (null != handleRequestChampionshipDetailsRunnable) {
            mHandler.removeCallbacks(handleRequestChampionshipDetailsRunnable);
            handleRequestChampionshipDetailsRunnable = null;
        }
        HashMap<String, String> _params = new HashMap<String, String>();
        _params.put("id", championshipId);
        championshipCall = OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl("https://tournaments.example/api/v1/", "championship/details", _params), mAuthToken, new CallbackDefault(SIGNAL_CHAMPIONSHIP_DETAILS, mHandler));
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case CHAMPIONSHIP_NEAR_BY:
                // Stops the refresh indicator first, whether or not the request succeeded.
                onLoad();
                handleChampionshipMessage((String) msg.obj, msg.arg1);
                break;
            case SIGNAL_REFRESH_LIST:
                refreshList();
                break;
            case SIGNAL_CHAMPIONSHIP_DETAILS:
                handleChampionshipDetails((String) msg.obj, msg.arg1);
                break;
            case SIGNAL_RESOLVE_CHAMPIONSHIP_DETAILS:
                handleResolveChampionshipDetails(msg.obj);
                break;
            default:
                break;
        }
    }

    /**
     * Parses one nearby-events reply and appends the results to mChampionshipLists.
     */
    private class HandleChampionshipMessageRunnable implements Runnable {
        private String message = null;

        public HandleChampionshipMessageRunnable(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            // Locale.US forces '.' as the decimal separator so the formatted text can be read back
            // with Double.valueOf.
            DecimalFormat _decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
            try {
                JSONObject _jsonObjectData = new JSONObject(message);
                // Each array element is one tournament, with location fields at the top level and
                // the rest nested under event_details and details.
                JSONArray _jsonArrayData = _jsonObjectData.getJSONArray("data");
                for (int i = 0; i < _jsonArrayData.length(); i++) {
                    JSONObject _jsonObjectChampionship = _jsonArrayData.getJSONObject(i);
                    Championship _championship = new Championship();
                    _championship.setLongitude(_jsonObjectChampionship.getString("longitude"));
                    _championship.setLatitude(_jsonObjectChampionship.getString("latitude"));
                    _championship.setChampionshipJoined(_jsonObjectChampionship.getString("joined_players"));
                    // Distance in kilometres
                    double _distance = LocationUtils.getDistance(mLg, mLt, Double.valueOf(_championship.getLongitude()), Double.valueOf(_championship.getLatitude())) / 1E3;
                    // Rounds to two decimals by formatting then re-parsing, e.g. 1234.5 m gives
                    // 1.2345 km, then "1.23", then 1.23.
                    _championship.setDistance(Double.valueOf(_decimalFormat.format(_distance)));
                    JSONObject _jsonObjectEventDetails = _jsonObjectChampionship.getJSONObject("event_details");
                    _championship.setChampionshipDetailsId(_jsonObjectEventDetails.getString("id"));
                    // organizer_type may be JSON null; then the field is left at its default.
                    if (!_jsonObjectEventDetails.isNull("organizer_type")) {
                        _championship.setOrganizerType(OrganizerType.getOrganizerTypesByValue(_jsonObjectEventDetails.getInt("organizer_type")));
                    }
                    _championship.setState(_jsonObjectEventDetails.getInt("state"));
                    JSONObject _jsonObjectDetails = _jsonObjectEventDetails.getJSONObject("details");
                    _championship.setChampionshipName(_jsonObjectDetails.getString("name"));
                    _championship.setChampionshipAddress(_jsonObjectDetails.getString("address"));
                    _championship.setStartTime(_jsonObjectDetails.getString("start_at"));
                    _championship.setUntilTime(_jsonObjectDetails.getString("until"));
                    _championship.setChampionshipMaxPlayer(_jsonObjectDetails.getString("max_members"));
                    _championship.setCreatedTime(_jsonObjectDetails.getString("created_at"));
                    _championship.setChampionshipCreateId(_jsonObjectDetails.getString("created_by"));
                    mChampionshipLists.add(_championship);
                }
                // Only reached when every element parsed; a JSONException ends the loop early,
                // keeps the items already added, and sends no refresh signal.
                Message _message = mHandler.obtainMessage();
                _message.what = SIGNAL_REFRESH_LIST;
                mHandler.sendMessage(_message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empties the list and redraws before parsing, so a failed request leaves an empty list behind
     * the toast.
     */
    private void handleChampionshipMessage(String message, int code) {
        if (null != mChampionshipLists) {
            mChampionshipLists.clear();
        }
        if (null != mChampionshipAdapter) {
            mChampionshipAdapter.notifyDataSetChanged();
        }
        if (HttpUtils.isSuccued(code)) {
            // removeCallbacks only drops a parse that has not run yet, preventing it from
            // appending a second set after the clear.
            if (null != handleChampionshipMessageRunnable) {
                mHandler.removeCallbacks(handleChampionshipMessageRunnable);
            }
            handleChampionshipMessageRunnable = new HandleChampionshipMessageRunnable(message);
            mHandler.post(handleChampionshipMessageRunnable);
        } else {
            ToastRemind.toast(getActivity(), message);
        }
    }

    /**
     * Turns a details reply into a ChampionshipDetail and hands it back to the handler as an
     * object message.
     */
    private class HandleRequestChampionshipDetailsRunnable implements Runnable {
        private String message = null;

        public HandleRequestChampionshipDetailsRunnable(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            ChampionshipDetail championshipDetail = ChampionshipDetail.resolveJsonToEntity(message);
            Message _message = mHandler.obtainMessage();
            _message.what = SIGNAL_RESOLVE_CHAMPIONSHIP_DETAILS;
            _message.obj = championshipDetail;
            mHandler.sendMessage(_message);
            // Clears the shared field once done, so a later requestChampionshipDetails has nothing
            // stale to remove.
            mHandler.removeCallbacks(this);
            handleRequestChampionshipDetailsRunnable = null;
        }
    }

    private void handleChampionshipDetails(String message, int code) {
        dismissProgressDialog();
        if (HttpUtils.isSuccued(code)) {
            handleRequestChampionshipDetailsRunnable = new HandleRequestChampionshipDetailsRunnable(message);
            mHandler.post(handleRequestChampionshipDetailsRunnable);
        } else {
            ToastRemind.toast(getActivity(), message);
        }
    }

    /**
     * The instanceof check also skips a null result from resolveJsonToEntity.
     */
    private void handleResolveChampionshipDetails(Object obj) {
        if (obj instanceof ChampionshipDetail) {
            ChampionshipDetail _championshipDetail = (ChampionshipDetail) obj;
            Bundle _bundle = new Bundle();
            // The detail travels as a Parcelable keyed by its class name, and its id travels again
            // as a separate string.
            _bundle.putParcelable(ChampionshipDetail.class.getName(), _championshipDetail);
            _bundle.putString("championship_list_id", _championshipDetail.getId());
            // The default state opens the detail screen, in-play and ended open the stages screen,
            // and any other state opens nothing.
            switch (_championshipDetail.getState()) {
                case CHAMPIONSHIP_STATES_DEFAULT:
                    ActivityUtil.next(getActivity(), ChampionshipDetailActivity.class, _bundle);
                    break;
                case CHAMPIONSHIP_STATES_INPLAY:
                case CHAMPIONSHIP_STATE_END:
                    ActivityUtil.next(getActivity(), ChampionshipGameStagesActivity.class, _bundle);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Resets both pull states and stamps the header with the current time.
     */
    private void onLoad() {
        mChampionship.stopRefresh();
        mChampionship.stopLoadMore();
        mChampionship.setRefreshTime(getTime());
    }

    private String getTime() {
        // Minute resolution in a fixed pattern, independent of device locale.
        return (new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)).format(new Date());
    }

    private void refreshList() {
        // The adapter is created on the first successful parse and bound to the shared list; after
        // that, notifying is enough because the same list is mutated.
        if (null == mChampionshipAdapter) {
            mChampionshipAdapter = new ChampionshipAdapter(getActivity(), mChampionshipLists);
            mChampionship.setAdapter(mChampionshipAdapter);
        } else {
            mChampionshipAdapter.notifyDataSetChanged();
        }
    }
}
