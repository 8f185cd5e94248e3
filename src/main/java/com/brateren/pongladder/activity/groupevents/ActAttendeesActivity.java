/*
 * Shows an event's members and candidates in a pull-to-refresh list loaded from the server.
 * initData reads the auth token and the intent extras, shows the edit button only to users who
 * have authority, and starts the first request. Each reply comes back through mHandler into
 * handleMessage. There the refresh indicator and progress dialog are stopped, and the JSON is
 * parsed into two lists that the adapter shares by reference. The edit button switches the
 * adapter's delete mode. The adapter can ask for a reload through refreshDataListener, and it uses
 * this activity as its ProgressDialogCallback.
 */
package com.brateren.pongladder.activity.groupevents;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.OtherSideProfileActivity;
import com.brateren.pongladder.activity.player.NearByPlayerDetailsActivity;
import com.brateren.pongladder.adapter.ActAttendeesAdapter;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.listener.ProgressDialogCallback;
import com.brateren.pongladder.listener.RefreshDataListener;
import com.brateren.pongladder.model.Attendees;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.brateren.pongladder.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActAttendeesActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener, View
    .OnClickListener, ProgressDialogCallback {
  
  /**
   * Passed to every CallbackDefault this screen creates, so that server replies come back to
   * handleMessage, where msg.what tells which request they answer.
   */
  private final BaseHandler<ActAttendeesActivity> mHandler = new BaseHandler<>(this);
  
  private static final int GROUP_DETAILS_MEMBERS_MANAGER = 0;
  
  private String mAuthToken = null;
  
  private TextView mTvRight;
  
  private ActAttendeesAdapter mActAttendeesAdapter;
  
  private XListView xListViewAttendees;
  
  /**
   * Given to the adapter so it can trigger a reload. When the network is unavailable it does
   * nothing, whereas onRefresh shows a toast in that case.
   */
  private final RefreshDataListener refreshDataListener = new RefreshDataListener() {
    @Override
    public void refreshData() {
      if (isNetworkAvailable()) {
        showProgressDialog();
        getDataFromNetwork();
      }
    }
  };
  
  /**
   * The adapter is built with this same instance and with mAttendeesLists, so both lists are
   * refilled in place; replacing them after the adapter exists would leave it showing the old
   * ones.
   */
  private List<Attendees> mCandidatesLists;
  
  private List<Attendees> mAttendeesLists;
  
  /**
   * Stays false when the intent has no extras. It controls whether the edit button appears and
   * which title is shown.
   */
  private boolean hasAuthrityToDelete = false;
  
  /**
   * Flipped by the edit button and passed to the adapter in refreshUIByIsShowDelete; the button's
   * label follows its value.
   */
  private boolean isShowDeleteBtn = false;
  
  private String mActivityId = null;
  
  @Override
  public void setContent() {
    setContentView(R.layout.layout_attendees);
  }
  
  @Override
  public void initUI(Bundle savedInstanceState) {
    ImageView mIvBack = (ImageView) findViewById(R.id.iv_back);
    mIvBack.setVisibility(View.VISIBLE);
    
    mTvRight = (TextView) findViewById(R.id.tv_right_title);
    mTvRight.setText(getString(R.string.edit));
    
    xListViewAttendees = (XListView) findViewById(R.id.lv_attendees_list);
    xListViewAttendees.setPullRefreshEnable(true);
    // Only pull-to-refresh is used, which is why onLoadMore is empty.
    xListViewAttendees.setPullLoadEnable(false);
    xListViewAttendees.setAutoLoadEnable(false);
    xListViewAttendees.setRefreshTime(getTime());
  }
  
  @Override
  public void initData() {
    mAttendeesLists = new ArrayList<>();
    mCandidatesLists = new ArrayList<>();
    mAuthToken = PreferencesUtils.getString(getActivity(), "auth_token");
    
    // Without extras, mActivityId stays null and it is sent as the activity_id parameter anyway.
    Bundle _bundle = getIntent().getExtras();
    if (_bundle != null) {
      hasAuthrityToDelete = _bundle.getBoolean("has_authority");
      mActivityId = _bundle.getString("group_details_id");
    }
    
    // Relies on initUI having already assigned mTvRight.
    mTvRight.setVisibility(hasAuthrityToDelete ? View.VISIBLE : View.GONE);
    setCenterTitle(hasAuthrityToDelete ? getString(R.string.group_details_edit_attendees) :
                       getString(R.string.group_details_attendees));
    
    if (isNetworkAvailable()) {
      showProgressDialog();
      getDataFromNetwork();
    }
  }
  
  /**
   * Sends a GET with activity_id as a query parameter and the auth token. The reply is posted to
   * mHandler with GROUP_DETAILS_MEMBERS_MANAGER.
   */
  private void getDataFromNetwork() {
    HashMap<String, String> _params = new HashMap<>();
    _params.put("activity_id", mActivityId);
    
    OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl("https://api.sample-host.example/api/v1/",
                                                    "activity/group/members", _params), mAuthToken,
                                new CallbackDefault(GROUP_DETAILS_MEMBERS_MANAGER, mHandler));
  }
  
  @Override
  public void initEvent() {
    mTvRight.setOnClickListener(this);
    xListViewAttendees.setXListViewListener(this);
    xListViewAttendees.setOnItemClickListener(this);
  }
  
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_right_title:
        isShowDeleteBtn = !isShowDeleteBtn;
        refreshUIByIsShowDelete();
        break;
      default:
        break;
    }
  }
  
  /**
   * The first call creates the adapter around the shared lists and wires in its callbacks; later
   * calls only notify it.
   */
  private void refreshAdapter() {
    if (mActAttendeesAdapter == null) {
      mActAttendeesAdapter = new ActAttendeesAdapter(this, mAttendeesLists, mCandidatesLists);
      mActAttendeesAdapter.setProgressDialogCallback(this);
      mActAttendeesAdapter.setRefreshDataListener(refreshDataListener);
      xListViewAttendees.setAdapter(mActAttendeesAdapter);
    } else {
      mActAttendeesAdapter.notifyDataSetChanged();
    }
  }
  
  private void refreshUIByIsShowDelete() {
    // Before the first successful load there is no adapter, so only the button label changes.
    if (mActAttendeesAdapter != null) {
      mActAttendeesAdapter.refreshUIByIsShowDeleteBtn(isShowDeleteBtn);
    }
    
    if (isShowDeleteBtn) {
      mTvRight.setText(getString(R.string.done_label));
    } else {
      mTvRight.setText(getString(R.string.edit));
    }
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Positions count the list's header row, so the adapter index is one less: a tap on the first
    // attendee gives position 1, which reads item 0.
    Attendees _attendees = (Attendees) mActAttendeesAdapter.getItem(position - 1);
    if (_attendees != null) {
      Bundle _bundle = new Bundle();
      _bundle.putString("user_id", _attendees.getUserId());
      _bundle.putString("user_nick_name", _attendees.getNickName());
      
      // When the tapped row is the logged-in user, OtherSideProfileActivity is opened; for anyone
      // else, NearByPlayerDetailsActivity.
      if (PreferencesUtils.getLoggedInUserId(this).equals(_attendees.getUserId())) {
        ActivityUtil.next(this, OtherSideProfileActivity.class, _bundle);
      } else {
        ActivityUtil.next(getActivity(), NearByPlayerDetailsActivity.class, _bundle);
      }
    }
  }
  
  @Override
  public void onRefresh() {
    if (isNetworkAvailable()) {
      
      // Resets the label to "edit". isShowDeleteBtn itself is left as it was.
      if (hasAuthrityToDelete) {
        mTvRight.setText(getString(R.string.edit));
      }
      
      mTvRight.setVisibility(hasAuthrityToDelete ? View.VISIBLE : View.GONE);
      
      getDataFromNetwork();
    } else {
      ToastRemind.toast(getActivity(), R.string.network_error);
    }
  }
  
  @Override
  public void onLoadMore() {
    
  }
  
  /**
   * Timestamp shown under the pull header, to the minute, with US locale digits.
   */
  private String getTime() {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
  }
  
  /**
   * Runs on every reply, success or not, so the pull indicator never stays spinning after a
   * response.
   */
  private void onLoad() {
    xListViewAttendees.stopRefresh();
    xListViewAttendees.stopLoadMore();
    xListViewAttendees.setRefreshTime(getTime());
  }
  
  /**
   * Both lists are emptied before parsing, so a failed or rejected reply leaves the list empty.
   */
  private void handleGroupMembersManagerMessage(String message, int code) {
    if (mAttendeesLists != null)
      mAttendeesLists.clear();
    else
      mAttendeesLists = new ArrayList<>();
    
    if (mCandidatesLists != null)
      mCandidatesLists.clear();
    else
      mCandidatesLists = new ArrayList<>();
    
    // For a non-success code, the reply text itself is shown as a toast.
    if (HttpUtils.isSuccued(code)) {
      try {
        JSONObject _jsonObjectMessage = new JSONObject(message);
        // The "members" and "candidates" arrays and every field read below are required. A missing
        // one throws a JSONException, which is only logged. Entries parsed before the error stay in
        // the lists, and the adapter is then notified of them.
        JSONArray _jsonArrayMembers = _jsonObjectMessage.getJSONArray("members");
        
        for (int i = 0; i < _jsonArrayMembers.length(); i++) {
          Attendees _attendees = new Attendees();
          JSONObject _jsonObjectDetails = _jsonArrayMembers.getJSONObject(i);
          _attendees.setHasJoined(_jsonObjectDetails.getBoolean("has_joined"));
          _attendees.setActivityId(_jsonObjectDetails.getString("activity"));
          _attendees.setUserId(_jsonObjectDetails.getString("member"));
          JSONObject _jsonObject = _jsonObjectDetails.getJSONObject("profile");
          _attendees.setHeadImage(_jsonObject.getString("avatar"));
          _attendees.setNickName(_jsonObject.getString("nick_name"));
          
          mAttendeesLists.add(_attendees);
        }
        
        // Candidates have the same entry shape as members and fill the second list.
        JSONArray _candidatesArray = _jsonObjectMessage.getJSONArray("candidates");
        for (int i = 0; i < _candidatesArray.length(); i++) {
          Attendees _attendees = new Attendees();
          JSONObject _candidateJson = _candidatesArray.getJSONObject(i);
          _attendees.setHasJoined(_candidateJson.getBoolean("has_joined"));
          _attendees.setActivityId(_candidateJson.getString("activity"));
          _attendees.setUserId(_candidateJson.getString("member"));
          JSONObject _profileJson = _candidateJson.getJSONObject("profile");
          _attendees.setHeadImage(_profileJson.getString("avatar"));
          _attendees.setNickName(_profileJson.getString("nick_name"));
          
          mCandidatesLists.add(_attendees);
        }
        
        refreshAdapter();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else
      ToastRemind.toast(getActivity(), message);
    
    // Notifies even after a failure, so the cleared lists show as empty. If no adapter was ever
    // created, nothing is shown.
    if (mActAttendeesAdapter != null)
      mActAttendeesAdapter.notifyDataSetChanged();
  }
  
  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    switch (msg.what) {
      case GROUP_DETAILS_MEMBERS_MANAGER:
        // The refresh indicator and the dialog are stopped before parsing, so a parse error still
        // leaves the screen idle.
        onLoad();
        dismissProgressDialog();
        handleGroupMembersManagerMessage((String) msg.obj, msg.arg1);
        break;
      default:
        break;
    }
  }
  
  /**
   * The adapter calls this and dismissDialog around its own requests.
   */
  @Override
  public void showDialog() {
    showProgressDialog();
  }
  
  @Override
  public void dismissDialog() {
    dismissProgressDialog();
  }
}
