/*
 * Shared base for the screens that list the caller's pending matches. initData must run first, to
 * read the auth token and open the match store. A subclass then calls
 * requestUploadConfirmCompetitionList, whose reply arrives on mBaseHandler as
 * SIGNAL_COMPETITION_LIST. On success, saveMatchesList parses the listing, replaces the stored
 * matches and sets mMatchesTotalList before refreshDataList runs. On failure the server's message
 * is shown as a toast. saveMatchesList is static, so other code can store a listing the same way.
 */
package com.brateren.pongladder.activity;

import android.os.Message;

import com.brateren.pongladder.app.WeplayContext;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.database.MatchesDao;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.model.Matches;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the score lists (upload: status 0, confirm: status 2). It loads the caller's pending PVP
 * matches from the server, stores them, and hands them to the subclass through mMatchesTotalList
 * and refreshDataList. Subclasses number their own signals from 2.
 */
public abstract class BaseCompetitionListActivity extends BaseActivity {

    /**
     * The caller's PVP matches that wait for a score upload (status 0) or for the caller's
     * confirmation (status 2), as {"data":[match details...]}.
     */
    public static final String URL_MATCH_LISTINGS = "https://api.example/api/v1/match/listings";

    /**
     * The what of the listing reply; subclass signals are numbered from 2 so they never collide
     * with it.
     */
    private static final int SIGNAL_COMPETITION_LIST = 0;

    protected String mAuthToken = null;
    protected MatchesDao mMatchesDao = null;
    /**
     * Null until a server list has been loaded. Subclasses then filter it instead of the store.
     */
    protected List<Matches> mMatchesTotalList = null;

    /**
     * Replies posted here reach handleMessage through the owner reference; a subclass that
     * overrides handleMessage must call super to keep the listing handled.
     */
    private final BaseHandler<BaseCompetitionListActivity> mBaseHandler = new BaseHandler<>(this);

    @Override
    protected void initData() {
        mAuthToken = PreferencesUtils.getString(getActivity(), "auth_token");
        mMatchesDao = new MatchesDao(getApplicationContext());
    }

    /**
     * Callers show the progress dialog first; the reply closes it.
     */
    protected void requestUploadConfirmCompetitionList(String authToken) {
        OkHttpUtil.getJsonWithToken(URL_MATCH_LISTINGS, authToken,
                new CallbackDefault(SIGNAL_COMPETITION_LIST, mBaseHandler));
    }

    protected abstract void refreshDataList();

    protected abstract void refreshAdapter();

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case SIGNAL_COMPETITION_LIST:
                dismissProgressDialog();
                // arg1 carries the HTTP status code and obj the response body, as posted by
                // CallbackDefault.
                handleCompetitionList((String) msg.obj, msg.arg1);
                break;
            default:
                break;
        }
    }

    private void handleCompetitionList(String message, int code) {
        if (HttpUtils.isSuccued(code)) {
            // A body that does not parse leaves mMatchesTotalList null, so the stored rows are shown.
            mMatchesTotalList = saveMatchesList(mMatchesDao, message,
                    PreferencesUtils.getString(getActivity(), "user_id"));
            refreshDataList();
        } else {
            toastErrFromServer(message);
        }
    }

    /**
     * Parses a match listing, replaces the stored matches with it and returns it. Returns null and
     * leaves the store unchanged when the body does not parse.
     */
    public static List<Matches> saveMatchesList(MatchesDao matchesDao, String message, String userId) {
        // Entries are collected first and the store is touched only after the whole array has
        // parsed, so one malformed entry discards the whole listing, not just that entry.
        List<Matches> _matchesList = new ArrayList<>();
        try {
            JSONArray _jsonArray = new JSONObject(message).getJSONArray("data");
            for (int i = 0; i < _jsonArray.length(); i++) {
                JSONObject _jsonObject = _jsonArray.getJSONObject(i);
                Matches _matches = new Matches();
                _matches.set_id(_jsonObject.getString("id"));
                _matches.setStatus(_jsonObject.getInt("status"));

                JSONObject _details = _jsonObject.getJSONObject("details");
                _matches.setAddress(_details.getString("address"));
                _matches.setAddress1(_details.getString("address1"));
                // isNull is also true for an absent key, so a missing or null time becomes an
                // empty string instead of failing the parse.
                _matches.setStartTime(_details.isNull("start_at") ? "" : _details.getString("start_at"));
                _matches.setEndTime(_details.isNull("until") ? "" : _details.getString("until"));
                JSONObject _location = _details.getJSONObject("location");
                // Absent or null coordinates leave the match's latitude and longitude at whatever
                // Matches starts with.
                if (!_location.isNull("latitude")) {
                    _matches.setLatitude(_location.getDouble("latitude"));
                }
                if (!_location.isNull("longitude")) {
                    _matches.setLongitude(_location.getDouble("longitude"));
                }

                // The player whose id is the caller's fills the "my" side, the other the matcher.
                JSONArray _players = _jsonObject.getJSONArray("match_players");
                for (int j = 0; j < _players.length(); j++) {
                    JSONObject _player = _players.getJSONObject(j);
                    String _playerId = _player.getString("player");
                    // saveUserInfo returns the UserProfile built from the profile JSON; its
                    // confirm flag is then set from score_confirm.
                    UserProfile _profile = WeplayContext.getInstance().saveUserInfo(_playerId,
                            _player.getJSONObject("profile").toString());
                    _profile.setIsConfirm(_player.getBoolean("score_confirm"));
                    // If no id equals userId, including when userId is null, every player goes to
                    // the matcher side and the last one in the array wins.
                    if (_playerId.equals(userId)) {
                        _matches.setMyScore(_player.getInt("score"));
                        _matches.setMyProifile(_profile);
                    } else {
                        _matches.setMatcherScore(_player.getInt("score"));
                        _matches.setMatcherProfile(_profile);
                    }
                }
                _matchesList.add(_matches);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // Delete then add replaces the whole store with this listing; an empty data array empties
        // the store and returns an empty list.
        matchesDao.deleteAllMatches();
        matchesDao.addMatches(_matchesList);
        return _matchesList;
    }
}
