/*
 * Fetches a user's match schedule from the server, parses it into MatchArrange entries and shows
 * them in a list, with a placeholder image when the list is empty. Every step runs through
 * mHandler: the HTTP callback arrives as a message, parsing runs in a posted runnable, and a
 * second message then refreshes the adapter. When the page belongs to the logged-in user, person
 * entries get alarm notices, all entries are stored in the local database, and tapping a row opens
 * a detail screen. Tapping a championship first fetches its details, then picks the screen from
 * the championship state.
 */
package com.brateren.pongladder.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.championship.ChampionshipDetailActivity;
import com.brateren.pongladder.activity.championship.ChampionshipGameStagesActivity;
import com.brateren.pongladder.activity.groupevents.GroupDetailsActivity;
import com.brateren.pongladder.activity.pvp.PVPMatchDetailActivity;
import com.brateren.pongladder.adapter.CompetitionScheduleListAdapter;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.database.MatchArrangeDao;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.listener.HandleMessageCallback;
import com.brateren.pongladder.listener.ProgressDialogCallback;
import com.brateren.pongladder.listener.RefreshListener;
import com.brateren.pongladder.model.ChampionshipDetail;
import com.brateren.pongladder.model.Elo;
import com.brateren.pongladder.model.MatchArrange;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.AlarmNoticeUtils;
import com.brateren.pongladder.util.DateUtils;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.squareup.okhttp.Call;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompetitionScheduleView extends RelativeLayout implements HandleMessageCallback {

    /**
     * Message codes on mHandler: schedule response, list refresh, championship details response,
     * and parsed championship details.
     */
    private static final int HANDLE_MESSAGE_COMPETITION_SCHEDULE = 0;
    private static final int SIGNAL_REFRESH_LIST = 1;
    private static final int SIGNAL_REQUEST_CHAMPIONSHIP_DETAILS = 2;
    private static final int SIGNAL_RESOLVE_CHAMPIONSHIP_DETAILS = 3;

    private ScrollDisabledListView mCompetitionList = null;
    private ImageView mIvNoSchedule;

    /**
     * Both lists are created once and then only cleared and refilled, so the instance handed to
     * the adapter stays the same across reloads.
     */
    private List<MatchArrange> matchArranges = null;
    private List<MatchArrange> personArranges = null;
    private CompetitionScheduleListAdapter mAdapter = null;

    /**
     * Passed with a message code to each HTTP callback. The parse runnables are posted to it and
     * send their results back through it, which arrive in handleMessage.
     */
    private final BaseHandler<CompetitionScheduleView> mHandler = new BaseHandler<>(this);

    private String mLoggedInUserId = null;
    private String mAuthToken = null;
    private HandleCompetitionRequestRunnable handleCompetitionRequestRunnable = null;
    /**
     * Set on each schedule request. Parsing uses it to pick which player is "my" profile, and it
     * is compared with mLoggedInUserId to decide on alarms, storage and row clicks.
     */
    private String mCurrentPageUserId = null;
    private RefreshListener mRefreshListener = null;
    private AlarmNoticeUtils alarmNoticeUtils = null;
    private MatchArrangeDao matchArrangeDao = null;
    private Call call = null;
    private ProgressDialogCallback progressDialogCallback = null;
    private Call championshipCall = null;
    private HandleRequestChampionshipDetailsRunnable handleRequestChampionshipDetailsRunnable = null;

    public CompetitionScheduleView(Context context) {
        super(context);
        initUI(context);
    }

    public CompetitionScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public CompetitionScheduleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI(context);
    }

    @TargetApi(21)
    public CompetitionScheduleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initUI(context);
    }

    /**
     * Inflating with this as the root attaches the layout's children directly to this
     * RelativeLayout. Child lookups happen later, in onFinishInflate.
     */
    private void initUI(Context context) {
        setBackgroundResource(R.color.gray_darkest);
        LayoutInflater _inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _inflater.inflate(R.layout.view_user_competition_schedule, this);
    }

    /**
     * Binds child views and loads the stored user data once inflation has finished.
     */
    @Override
    protected void onFinishInflate() {
        // Auth token and user id are read from preferences once here; the schedule request uses
        // this cached token.
        super.onFinishInflate();
        mCompetitionList = (ScrollDisabledListView) findViewById(R.id.sdlv_user_competition_list);
        mIvNoSchedule = (ImageView) findViewById(R.id.iv_no_schedule);
        mAuthToken = PreferencesUtils.getString(getContext(), "auth_token");
        mLoggedInUserId = PreferencesUtils.getString(getContext(), "user_id");
        alarmNoticeUtils = new AlarmNoticeUtils(getContext());
        matchArrangeDao = new MatchArrangeDao(getContext().getApplicationContext());
    }

    /**
     * Send request for get competition list with posted user id.
     *
     * @param userId: The user id which will fetch the competition info with it.
     */
    public void requestCompetitionList(final String userId) {

        // Cancels the previous schedule call if it is still live, so a newer request replaces one
        // that is in flight.
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }

        // Stored before sending, so the response is parsed against the user id of the latest
        // request.
        mCurrentPageUserId = userId;
        HashMap<String, String> _params = new HashMap<String, String>();
        _params.put("user_id", userId);
        call = OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl("https://schedule-service.example/api/v1/", "match/schedules", _params),
                mAuthToken, new CallbackDefault(HANDLE_MESSAGE_COMPETITION_SCHEDULE, mHandler));
    }

    /**
     * Set refresh listener.
     *
     * @param refreshListener
     */
    public void setRefreshListener(RefreshListener refreshListener) {
        mRefreshListener = refreshListener;
    }

    /**
     * Set progress dialog callback.
     *
     * @param progressDialogCallback
     */
    public void setProgressDialogCallback(ProgressDialogCallback progressDialogCallback) {
        this.progressDialogCallback = progressDialogCallback;
    }

    /**
     * Handle request competition list callback.
     */
    private void handleCompetitionRequestCallback(String request, int result) {

        // Lazily creates both lists on the first response. After that they are reused, never
        // reassigned.
        if (matchArranges == null) {
            matchArranges = new ArrayList<MatchArrange>();
        }

        if (personArranges == null) {
            personArranges = new ArrayList<>();
        }

        // release old data
        matchArranges.clear();
        // Clearing and notifying before the result is checked empties the visible list, even when
        // the request failed.
        personArranges.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (HttpUtils.isSuccued(result)) {
            // Drops any parse runnable still queued from an earlier response before posting a new
            // one, so only the newest body is parsed.
            if (handleCompetitionRequestRunnable != null) {
                mHandler.removeCallbacks(handleCompetitionRequestRunnable);
            }

            handleCompetitionRequestRunnable = new HandleCompetitionRequestRunnable(request);
            mHandler.post(handleCompetitionRequestRunnable);
        } else {
            // On failure the response text itself is shown as the toast.
            ToastRemind.toast(getContext(), request);
        }
    }

    /**
     * Add alarm notices for current matches.
     */
    private void addAlarmNotices() {
        // Runs only when viewing one's own page. It is called right after
        // handleCompetitionRequestCallback has posted the parse runnable, so this runnable is
        // queued behind it and sees the lists already filled. After a failed request it gets empty
        // lists.
        if (mLoggedInUserId.equals(mCurrentPageUserId) && matchArranges != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // releaseRes may have nulled these helpers before the runnable runs; in that
                    // case nothing is stored.
                    if (alarmNoticeUtils == null || matchArrangeDao == null) {
                        return;
                    }
                    // Add alarm notices for this user.
                    alarmNoticeUtils.addAlarmNotices(personArranges);
                    // Store match arranges info to local database.
                    matchArrangeDao.addMatchArranges(matchArranges);
                    // Removes any other queued copies of this same runnable.
                    mHandler.removeCallbacks(this);
                }
            });
        }
    }

    /**
     * Refresh competition list.
     */
    private void refreshCompetitionList() {

        // The placeholder image shows exactly when no entries were parsed.
        if (matchArranges.size() == 0) {
            mIvNoSchedule.setVisibility(View.VISIBLE);
        } else {
            mIvNoSchedule.setVisibility(View.GONE);
        }

        // The adapter is built on the first refresh with the page user id at that time. Row clicks
        // are only enabled if that first page is the logged-in user's own.
        if (mAdapter == null) {
            mAdapter = new CompetitionScheduleListAdapter(getContext(), matchArranges, mCurrentPageUserId);
            mCompetitionList.setAdapter(mAdapter);
            if (mLoggedInUserId.equals(mCurrentPageUserId)) {
                mCompetitionList.setOnItemClickListener(mItemClickListener);
            }
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void requestChampionshipDetails(String championshipId) {

        // progressDialogCallback must already be set through setProgressDialogCallback. The dialog
        // is dismissed in handleChampionshipDetails on success or failure.
        progressDialogCallback.showDialog();

        // A previous details call and its queued parse runnable are both dropped, so a quick
        // second tap only opens the last championship.
        if (championshipCall != null) {
            championshipCall.cancel();
        }

        if (handleRequestChampionshipDetailsRunnable != null) {
            mHandler.removeCallbacks(handleRequestChampionshipDetailsRunnable);
            handleRequestChampionshipDetailsRunnable = null;
        }

        HashMap<String, String> _params = new HashMap<>();
        _params.put("id", championshipId);
        // This call reads the token from preferences again instead of using mAuthToken.
        championshipCall = OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl("https://schedule-service.example/api/v1/", "championship/details", _params),
                PreferencesUtils.getString(getContext(), "auth_token"), new CallbackDefault(SIGNAL_REQUEST_CHAMPIONSHIP_DETAILS, mHandler));

    }

    public void noSchedule() {

        // Shows the empty placeholder without changing the list or the adapter.
        mIvNoSchedule.setVisibility(View.VISIBLE);
    }

    /**
     * Parse competition list data for this page.
     */
    private class HandleCompetitionRequestRunnable implements Runnable {

        /**
         * Raw JSON body of a successful schedule response.
         */
        private String message = null;

        public HandleCompetitionRequestRunnable(String message) {
            this.message = message;
        }

        @Override
        public void run() {

            try {
                JSONObject _jsonObject = new JSONObject(message);
                JSONArray _jsonArray = _jsonObject.getJSONArray("data");
                for (int i = 0; i < _jsonArray.length(); i++) {
                    JSONObject _scheduleJson = _jsonArray.getJSONObject(i);
                    MatchArrange _matchArrange = new MatchArrange();
                    // Each element of "data" becomes one MatchArrange. schedule_match_type
                    // "activity" reads flat, nullable fields; any other value reads nested
                    // "details" and "location" objects.
                    _matchArrange.set_id(_scheduleJson.getString("id"));

                    String _matchType = _scheduleJson.getString("schedule_match_type");
                    if ("activity".equals(_matchType)) {
                        // For activity entries, null fields fall back to "" or 0. score_from and
                        // score_to are read without a null check.
                        _matchArrange.setCreatedTime(_scheduleJson.isNull("created_at") ? "" : _scheduleJson.getString("created_at"));
                        _matchArrange.setMatcherNum(_scheduleJson.isNull("joined") ? 0 : _scheduleJson.getInt("joined"));
                        _matchArrange.setMatchName(_scheduleJson.isNull("name") ? "" : _scheduleJson.getString("name"));
                        _matchArrange.setAddress(_scheduleJson.isNull("address") ? "" : _scheduleJson.getString("address"));
                        _matchArrange.setScoreFrom(_scheduleJson.getInt("score_from"));
                        _matchArrange.setScoreTo(_scheduleJson.getInt("score_to"));
                        _matchArrange.setDescription(_scheduleJson.isNull("description") ? "" : _scheduleJson.getString("description"));
                        _matchArrange.setType(_scheduleJson.isNull("activity_type") ? 0 : _scheduleJson.getInt("activity_type"));
                        _matchArrange.setStartTime(_scheduleJson.isNull("start_at") ? "" : _scheduleJson.getString("start_at"));
                        _matchArrange.setEndTime(_scheduleJson.isNull("until") ? "" : _scheduleJson.getString("until"));
                        _matchArrange.setCreatedId(_scheduleJson.isNull("created_by") ? "" : _scheduleJson.getString("created_by"));
                        _matchArrange.setManagerId(_scheduleJson.isNull("manager") ? "" : _scheduleJson.getString("manager"));
                        _matchArrange.setMaxNum(_scheduleJson.isNull("max_members") ? 0 : _scheduleJson.getInt("max_members"));
                        // Runs after start_at and until are set, because it derives the state from
                        // those two times.
                        setGroupGameState(_matchArrange);
                        JSONArray _matchPlayerArray = null;
                        if (!_scheduleJson.isNull("match_players")) {
                            _matchPlayerArray = _scheduleJson.getJSONArray("match_players");
                        }
                        UserProfile _myProfile = new UserProfile();
                        _matchArrange.setMyProfile(_myProfile);

                        UserProfile _matcherProfile = new UserProfile();
                        _matchArrange.setMatcherProfile(_matcherProfile);
                        // Each player whose id matches the page user fills the "my" profile; any
                        // other player fills the matcher profile. For players [A, B] viewed on A's
                        // page: my = A, matcher = B. With more than two players, later
                        // non-matching players overwrite the matcher fields.
                        for (int j = 0; j < (_matchPlayerArray != null ? _matchPlayerArray.length() : 0); j++) {
                            JSONObject _playerObject = _matchPlayerArray.getJSONObject(j);
                            String _playerId = _playerObject.getString("player");
                            UserProfile _tempProfile;
                            if (mCurrentPageUserId.equals(_playerId)) {
                                _tempProfile = _myProfile;
                            } else {
                                _tempProfile = _matcherProfile;
                            }
                            _tempProfile.setUserId(_playerId);
                            JSONObject _profileObject = _playerObject.getJSONObject("profile");
                            _tempProfile.setDataOfBirthday(_profileObject.getString("date_of_birth"));
                            _tempProfile.setNickName(_profileObject.getString("nick_name"));
                            String _avatar = _profileObject.getString("avatar");
                            // An empty avatar or the literal text "null" is replaced with the
                            // default avatar file name.
                            if (TextUtils.isEmpty(_avatar) || _avatar.equalsIgnoreCase("null")) {
                                _avatar = "default_avatar.png";
                            }
                            _tempProfile.setAvatar(_avatar);
                            _tempProfile.setGender(_profileObject.getBoolean("gender"));
                            _tempProfile.setCellPhone(_profileObject.getString("cell_phone"));
                            Elo _tempElo = new Elo();
                            _tempProfile.setElo(_tempElo);
                            _tempElo.set_id(_playerId);
                            JSONObject _eloObject = _profileObject.getJSONObject("elo");
                            _tempElo.setTotalMatches(_eloObject.getInt("total_matches"));
                            _tempElo.setWinMathches(_eloObject.getInt("win_matches"));
                            // elo_rates is a double in JSON and is truncated to int, e.g. 1523.8
                            // becomes 1523.
                            _tempElo.setEloRates((int) _eloObject.getDouble("elo_rates"));
                            _tempElo.setJoinMatches(_eloObject.getInt("joined_matches"));
                            _tempElo.setJoinActivities(_eloObject.getInt("joined_activities"));
                            _tempElo.setTotalActivities(_eloObject.getInt("total_activities"));
                        }
                    } else {
                        // Championship entries take all their fields as required values, so any
                        // missing key throws and ends the whole parse.
                        JSONObject _detailsJson = _scheduleJson.getJSONObject("details");
                        _matchArrange.setCreatedTime(_detailsJson.getString("created_at"));
                        _matchArrange.setMatchName(_detailsJson.getString("name"));
                        _matchArrange.setAddress(_detailsJson.getString("address"));
                        _matchArrange.setDescription(_detailsJson.getString("description"));
                        _matchArrange.setStartTime(_detailsJson.getString("start_at"));
                        _matchArrange.setEndTime(_detailsJson.getString("until"));
                        _matchArrange.setMaxNum(_detailsJson.getInt("max_members"));
                        JSONObject _locationJson = _scheduleJson.getJSONObject("location");
                        _matchArrange.setLatitude(_locationJson.getDouble("latitude"));
                        _matchArrange.setLongitude(_locationJson.getDouble("longitude"));
                        _matchArrange.setState(_scheduleJson.getInt("state"));
                        _matchArrange.setManagerId(_scheduleJson.getString("manager"));
                        _matchArrange.setMatcherNum(_scheduleJson.getInt("joined_players"));
                        // Non-activity entries are always championships, so tapping them loads
                        // championship details.
                        _matchArrange.setType(MatchArrange.TYPE_CHAMPIONSHIP);
                    }

                    // Entries keep the server's order, and list positions match row positions in
                    // onItemClick.
                    matchArranges.add(_matchArrange);

                    // Only person entries get alarm notices, while every entry goes to the
                    // database.
                    if (_matchArrange.getType() == MatchArrange.TYPE_PERSON) {
                        personArranges.add(_matchArrange);
                    }
                }
                // We should refresh list view in UI thread.
                Message _message = mHandler.obtainMessage();
                _message.what = SIGNAL_REFRESH_LIST;
                mHandler.sendMessage(_message);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mHandler.removeCallbacks(this);
            // Cleared so handleCompetitionRequestCallback has nothing stale to remove next time.
            handleCompetitionRequestRunnable = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // The schedule response clears the lists and queues parsing, then notifies the refresh
            // listener whether or not the request succeeded, and finally queues alarm and database
            // work.
            case HANDLE_MESSAGE_COMPETITION_SCHEDULE:
                handleCompetitionRequestCallback((String) msg.obj, msg.arg1);
                // mRefreshListener must be set before a schedule response arrives.
                mRefreshListener.onLoad();
                addAlarmNotices();
                break;
            case SIGNAL_REFRESH_LIST:
                refreshCompetitionList();
                break;
            case SIGNAL_REQUEST_CHAMPIONSHIP_DETAILS:
                handleChampionshipDetails((String) msg.obj, msg.arg1);
                break;
            case SIGNAL_RESOLVE_CHAMPIONSHIP_DETAILS:
                resolveChampionshipDetailsComplete(msg.obj);
                break;
        }
    }

    /**
     * The dialog is dismissed before the result is checked, so it closes on failure too.
     */
    private void handleChampionshipDetails(String message, int result) {
        progressDialogCallback.dismissDialog();
        if (HttpUtils.isSuccued(result)) {
            handleRequestChampionshipDetailsRunnable = new HandleRequestChampionshipDetailsRunnable(message);
            mHandler.post(handleRequestChampionshipDetailsRunnable);
        } else {
            ToastRemind.toast(getContext(), message);
        }
    }

    /**
     * Turns the championship details body into a ChampionshipDetail off the message path, then
     * hands it back as a SIGNAL_RESOLVE_CHAMPIONSHIP_DETAILS message.
     */
    private class HandleRequestChampionshipDetailsRunnable implements Runnable {

        private String message = null;

        public HandleRequestChampionshipDetailsRunnable(String message) {
            this.message = message;
        }

        @Override
        public void run() {

            // Whatever resolveJsonToEntity returns, including null, is sent on.
            // resolveChampionshipDetailsComplete ignores anything that is not a
            // ChampionshipDetail.
            ChampionshipDetail championshipDetail = ChampionshipDetail.resolveJsonToEntity(message);
            Message _message = mHandler.obtainMessage();
            _message.what = SIGNAL_RESOLVE_CHAMPIONSHIP_DETAILS;
            _message.obj = championshipDetail;
            mHandler.sendMessage(_message);
            mHandler.removeCallbacks(this);
            handleRequestChampionshipDetailsRunnable = null;
        }
    }

    private void resolveChampionshipDetailsComplete(Object obj) {
        // The same bundle carries the parcelable detail, keyed by class name, plus its id under
        // "championship_list_id".
        if (obj instanceof ChampionshipDetail) {
            ChampionshipDetail _championshipDetail = (ChampionshipDetail) obj;
            Bundle _bundle = new Bundle();
            _bundle.putParcelable(ChampionshipDetail.class.getName(), _championshipDetail);
            _bundle.putString("championship_list_id", _championshipDetail.getId());
            // The default state opens the detail screen, while in-play and ended open the game
            // stages screen. Any other state opens nothing.
            switch (_championshipDetail.getState()) {
                case CHAMPIONSHIP_STATES_DEFAULT:
                    // The view's context is cast to Activity here, so this view must be hosted
                    // directly in an Activity.
                    ActivityUtil.next((Activity) getContext(), ChampionshipDetailActivity.class, _bundle);
                    break;
                case CHAMPIONSHIP_STATES_INPLAY:
                case CHAMPIONSHIP_STATE_END:
                    ActivityUtil.next((Activity) getContext(), ChampionshipGameStagesActivity.class, _bundle);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Nulls the database helper and releases the alarm helper. A queued alarm runnable checks both
     * for null and then does nothing.
     */
    public void releaseRes() {
        matchArrangeDao = null;
        if (alarmNoticeUtils != null) {
            alarmNoticeUtils.releaseRes();
            alarmNoticeUtils = null;
        }
    }

    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes matchArranges directly, which holds because the adapter was built
            // on this same list.
            MatchArrange _matchArrange = matchArranges.get(position);
            String _matchArrangeId = _matchArrange.get_id();
            Bundle _bundle = new Bundle();
            // A person entry opens the PVP detail, a group entry the group details, and a
            // championship entry fetches championship details first. Other types are ignored.
            switch (_matchArrange.getType()) {
                case MatchArrange.TYPE_PERSON:
                    _bundle.putString("id", _matchArrangeId);
                    // Extra keyed by the activity's class name that selects its person-PVP mode.
                    _bundle.putInt(PVPMatchDetailActivity.class.getName(), PVPMatchDetailActivity.PERSON_PVP_DETAILS);
                    ActivityUtil.next((Activity) getContext(), PVPMatchDetailActivity.class, _bundle);
                    break;
                case MatchArrange.TYPE_GROUP:
                    _bundle.putString("group_details_id", _matchArrangeId);
                    ActivityUtil.next((Activity) getContext(), GroupDetailsActivity.class, _bundle);
                    break;
                case MatchArrange.TYPE_CHAMPIONSHIP:
                    // A championship row opens no screen yet; it starts a details request whose
                    // response chooses the screen.
                    requestChampionshipDetails(_matchArrangeId);
                    break;
            }
        }
    };

    /**
     * Derives an activity's state from the current time and its start and end times. Now before
     * start gives 1, equal to start gives 2, and after start gives 2 before the end time or 3 from
     * the end time onward.
     */
    private void setGroupGameState(MatchArrange matchArrange) {

        Date _startDate = DateUtils.stringToDate(matchArrange.getStartTime(), "yyyy-MM-dd HH:mm:ss");
        // Starts at -1, so a start_at that fails to parse (including "") leads to state 1.
        int _startCompare = -1;
        Calendar _calendar = Calendar.getInstance();
        if (_startDate != null) {
            Calendar _startCalendar = DateUtils.dateToCanlendar(_startDate);
            _startCompare = _calendar.compareTo(_startCalendar);
        }
        // Only the values -1, 0 and 1 are matched, as Calendar.compareTo returns them.
        switch (_startCompare) {
            case -1:
                matchArrange.setState(1);
                break;
            case 0:
                matchArrange.setState(2);
                break;
            case 1:
                // Example: start 10:00, until 12:00, now 11:00 gives a start compare of 1 and an
                // end compare below 0, so state 2. If until fails to parse, no state is set here.
                Date _endDate = DateUtils.stringToDate(matchArrange.getEndTime(), "yyyy-MM-dd HH:mm:ss");
                if (_endDate != null) {
                    Calendar _endCalendar = DateUtils.dateToCanlendar(_endDate);
                    int _endCompare = _calendar.compareTo(_endCalendar);
                    if (_endCompare < 0) {
                        matchArrange.setState(2);
                    } else {
                        matchArrange.setState(3);
                    }
                }
                break;
        }
    }
}
