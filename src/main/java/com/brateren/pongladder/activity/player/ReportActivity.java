/*
 * Lets a user file a complaint against another player by fetching a list of complaint reasons from
 * the server, showing them in a list, and posting the chosen reason with an optional comment.
 * initData reads the token and the target user id, then starts the reasons request. Both network
 * replies come back through mHandler into handleMessage, which routes them by request code.
 * Tapping a row stores its text in mReportContents, and Done needs that text before it sends. A
 * successful send opens ReportSuccessActivity and closes this screen, while a failure is shown as
 * a toast.
 */
package com.brateren.pongladder.activity.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.adapter.ReportAdapter;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.model.Report;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ToastRemind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Request code given to CallbackDefault for the reasons list, and the value handleMessage
     * switches on to route that reply.
     */
    private static final int GET_REPORT_CONTENT = 0;

    /**
     * Request code for the complaint submission reply.
     */
    private static final int SEND_REPORT_INFORMATION = 1;

    /**
     * Text of the reason last tapped in the list; it stays null until a row is picked, and while
     * it is empty Done only shows a hint.
     */
    private String mReportContents;

    /**
     * Token read from preferences in initData and sent with the reasons request.
     */
    private String mAuthToken;

    private ImageView mIvBack;

    private TextView mTvDone;

    private ListView mLvReports;

    private EditText mEtReportComment;

    /**
     * Id of the player being reported, taken from the "user_id" extra; without extras it stays
     * null and null is put into the request body.
     */
    private String mUserId;

    /**
     * Backing list shared with the adapter by reference; it is cleared and refilled in place so
     * notifyDataSetChanged picks up the new rows.
     */
    private List<Report> mReportLists;

    private ReportAdapter mReportAdapter;

    /**
     * Receives the network callbacks and hands them to handleMessage.
     */
    private final BaseHandler<ReportActivity> mHandler = new BaseHandler<>(this);

    @Override
    public void setContent() {
        setContentView(R.layout.activity_report);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        setCenterTitle(getActivity().getString(R.string.near_by_player_report));
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mTvDone = (TextView) findViewById(R.id.tv_right_title);
        mTvDone.setVisibility(View.VISIBLE);
        mTvDone.setText(getActivity().getString(R.string.done_label));
        mLvReports = (ListView) findViewById(R.id.lv_report_list);
        mEtReportComment = (EditText) findViewById(R.id.et_report_content);
    }

    @Override
    public void initData() {
        // Created before any request so the reply handler and onItemClick always have a list to
        // work on.
        mReportLists = new ArrayList<Report>();
        mAuthToken = PreferencesUtils.getString(getActivity(), "auth_token");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mUserId = bundle.getString("user_id");
        }
        // With no network no request is made and the list stays empty.
        if (isNetworkAvailable()) {
            showProgressDialog();
            getReportData();
        }
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mTvDone.setOnClickListener(this);
        mLvReports.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ActivityUtil.goBack(this);
                break;
            case R.id.tv_right_title:
                // A picked reason is required; the comment field is optional.
                if (TextUtils.isEmpty(mReportContents)) {
                    ToastRemind.toast(getActivity(), R.string.choose_to_report_the_reasons);
                } else if (isNetworkAvailable()) {
                    dismissProgressDialog();
                    sendReportInformation();
                }
                break;
            default:

                break;
        }
    }

    // Get report contents
    private void getReportData() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The params map is empty, so the URL carries no query values and the token is passed
        // separately.
        OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl("https://service.example/api/v1/", "complaint/contents", params), mAuthToken,
                new CallbackDefault(GET_REPORT_CONTENT, mHandler));
    }

    // Send report information
    private void sendReportInformation() {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("user_id", mUserId);
        data.put("content", mReportContents);
        // The comment is trimmed, so an empty or blank field sends an empty string.
        data.put("comment", mEtReportComment.getText().toString().trim());
        data.put("extras", "");
        // The token is read again from preferences here instead of using mAuthToken.
        OkHttpUtil.postJsonWithToken(PreferencesUtils.getString(getActivity(), "auth_token"), "https://service.example/api/v1/complaint/send",
                HttpUtils.hashMapToJson(data), new CallbackDefault(SEND_REPORT_INFORMATION, mHandler));
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // msg.obj is cast to the response body string and msg.arg1 is used as the status code that
        // HttpUtils.isSuccued judges.
        switch (msg.what) {
            case GET_REPORT_CONTENT:
                dismissProgressDialog();
                handleGetReportContentMessage((String) msg.obj, msg.arg1);
                break;
            case SEND_REPORT_INFORMATION:
                handleSendReportInformationMessageCallback((String) msg.obj, msg.arg1);
                break;

            default:
                break;
        }
    }

    /**
     * Rebuilds the reason rows from a body such as {"data":{"contents":["a","b"]}}, which yields
     * two Report rows with texts "a" and "b"; the adapter is created on the first success and only
     * notified afterwards.
     */
    private void handleGetReportContentMessage(String message, int code) {
        if (mReportLists != null) {
            mReportLists.clear();
        }
        assert (mReportLists != null);
        mReportLists.clear();
        if (HttpUtils.isSuccued(code)) {
            try {
                JSONArray jsonArrayContents = new JSONObject(message).getJSONObject("data").getJSONArray("contents");
                for (int i = 0; i < jsonArrayContents.length(); i++) {
                    Report report = new Report();
                    report.setReportText(jsonArrayContents.getString(i));
                    mReportLists.add(report);
                }
                if (mReportAdapter == null) {
                    mReportAdapter = new ReportAdapter(getActivity(), mReportLists);
                    mLvReports.setAdapter(mReportAdapter);
                } else {
                    mReportAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // On failure the message string is shown as a toast.
            ToastRemind.toast(getActivity(), message);
        }

    }

    // Send report information response
    private void handleSendReportInformationMessageCallback(String message, int code) {
        // On success the confirmation screen replaces this one. On failure the server message is
        // shown and the user can tap Done again.
        if (HttpUtils.isSuccued(code)) {
            ActivityUtil.next(getActivity(), ReportSuccessActivity.class);
            ActivityUtil.goBack(this);
        } else {
            ToastRemind.toast(getActivity(), message);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mReportLists directly because the adapter was built on that same
        // list.
        Report report = mReportLists.get(position);
        mReportContents = report.getReportText();
        if (mReportAdapter == null) {
            mReportAdapter = new ReportAdapter(getActivity(), mReportLists);
            mLvReports.setAdapter(mReportAdapter);
        } else {
            // Passes the tapped position to the adapter, then redraws the rows.
            mReportAdapter.setmSelectPosition(position);
            mReportAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Any touch that reaches the activity tries to hide the soft keyboard, and the method returns
     * true only when a keyboard was actually hidden.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean hideInputMethod = false;
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // If no view has focus, getCurrentFocus returns null; the exception that follows is
            // swallowed and false is returned.
            hideInputMethod = inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {

        }
        return hideInputMethod;
    }

}
