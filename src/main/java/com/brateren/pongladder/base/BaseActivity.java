/*
 * Base class for the app's screens. onCreate reads the display size into width and height, sends
 * volume keys to the music stream, hides the title bar, and registers the activity with
 * ActivityManagers. It then calls the subclass hooks in a fixed order: setContent, initUI,
 * initData and initEvent. Shared helpers fill header texts and wire the back image, show one
 * reusable progress dialog, check the network and show server error details. Pausing hides the
 * soft keyboard, and onDestroy unregisters the activity.
 */
package com.brateren.pongladder.base;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.app.ActivityManagers;
import com.brateren.pongladder.listener.HandleMessageCallback;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.CommonUtils;
import com.brateren.pongladder.util.ShowToastLog;
import com.brateren.pongladder.util.ToastRemind;
import com.brateren.pongladder.view.CustomProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends FragmentActivity implements HandleMessageCallback {

    /**
     * Private and never reassigned, so the no-title request is made on every creation.
     */
    private Boolean FEATURE_NO_TITLE = true;
    protected int width;
    protected int height;
    /**
     * Filled once in onCreate to read the display size in pixels.
     */
    private DisplayMetrics dm = new DisplayMetrics();

    protected final String TAG = "BaseActivity";

    /**
     * Created on the first showProgressDialog call and then reused for this activity's lifetime.
     */
    private CustomProgressDialog mProgressDialog = null;

    /**
     * onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sizes are in pixels for the orientation at creation time.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;

        // 设置音量
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (FEATURE_NO_TITLE) {
            // Window features must be requested before any content is set, which is why this comes
            // before the setContent hook.
            requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
        }
        // Paired with popActivity in onDestroy, so the stack holds only activities that are not
        // yet destroyed.
        ActivityManagers.getAppManager().pushActivity(this);
        // The header helpers below use findViewById, so they work only after a hook has put in
        // place a layout that has the header ids.
        setContent();
        initUI(savedInstanceState);
        initData();
        initEvent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the soft keyboard each time the screen leaves the foreground.
        hintKeyboard();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Returns this instance; the helpers use it as their Context.
     */
    protected BaseActivity getActivity() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManagers.getAppManager().popActivity(this);
    }

    /**
     * 设置居中标题
     * @param title
     */
    protected void setCenterTitle(String title) {
        // A null title leaves the header and the back button untouched. The layout must contain
        // tv_center_title and iv_back, or the lookup returns null and setText throws.
        if (title != null) {
            TextView tvTitle = (TextView) findViewById(R.id.tv_center_title);
            tvTitle.setText(title);
            // Every title setter re-attaches the back listener, so calling several of them just
            // replaces it with an equivalent one.
            goBack();//返回
        }
    }

    /**
     * 设置右侧标题
     * @param title
     */
    protected void setRightTitle(String title) {
        if (title != null) {
            TextView tvTitle = (TextView) findViewById(R.id.tv_right_title);
            tvTitle.setText(title);
            goBack();//返回
        }
    }

    /**
     * 设置标题，过长时截取
     * @param title
     */
    protected void setTitle(String title) {
        if (title != null) {
            // Titles longer than 12 chars keep 11 chars plus "...". A 15-char title becomes 14
            // chars, while a 12-char title is shown whole.
            String s = title.length() > 12 ? title.substring(0, 11) + "..." :
                    title;
            TextView tvTitle = (TextView) findViewById(R.id.tv_title);
            tvTitle.setText(s);
            goBack();//返回
        }
    }

    /**
     * 设置内容文字，过长时截取
     * @param con
     */
    protected void setCon(String con) {
        if (con != null) {
            // Same truncation rule as setTitle, applied to tv_con.
            String s = con.length() > 12 ? con.substring(0, 11) + "..." :
                    con;
            TextView tvCon = (TextView) findViewById(R.id.tv_con);
            tvCon.setText(s);
            goBack();//返回
        }
    }

    /**
     * 返回按钮点击事件
     */
    private void goBack() {
        // Needs an iv_back view in the current layout.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.goBack(BaseActivity.this);
            }
        });
    }

    /**
     * Toast
     *
     * @param msg
     */
    protected void showToastMsg(String msg) {
        ShowToastLog.showToast(msg, getActivity());
    }

    /**
     * 自动转换view
     * @param view
     * @param <T>
     * @return
     */
    protected <T extends View> T getId(int view) {
        // Unchecked cast: asking for the wrong view type throws ClassCastException where the
        // caller assigns the result.
        return (T) findViewById(view);
    }

    /**
     * 返回键
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Only the first back press triggers goBack. Auto-repeated back events fail this test and
        // go to the default handling in the last branch. The menu key returns true with no action,
        // so it is swallowed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ActivityUtil.goBack(this);
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // 菜单键被消费
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 反馈错误
     * @param _err
     */
    protected void toastErrFromServer(String _err) {
        try {
            JSONObject _errJson = new JSONObject(_err);
            // Expects a JSON object with a string "detail". Malformed JSON or a missing key throws
            // JSONException, which is only printed, and no toast appears.
            String _errInfo = _errJson.getString("detail");
            ToastRemind.toast(getActivity(), _errInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断网络是否可用
     * @return
     */
    protected boolean isNetworkAvailable() {
        // On false the user has already seen the network_error toast, so callers only need to
        // stop.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            return true;
        } else {
            ToastRemind.toast(getActivity(), R.string.network_error);
            return false;
        }
    }

    /**
     *  显示等待进度条
     */
    protected void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new CustomProgressDialog(getActivity(), R.anim.my_anim);
        }

        // The isShowing check makes repeated calls show the dialog only once.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     *  取消等待进度条
     */
    protected void dismissProgressDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 所有的监听在这里面进行
     */
    protected abstract void initEvent();

    /**
     * 所有网络数据初始在这里面进行
     */
    protected abstract void initData();

    /**
     * UI初始化在这里进行
     * @param savedInstanceState
     */
    protected abstract void initUI(Bundle savedInstanceState);

    /**
     * 初始化成员变量
     */
    protected abstract void setContent();

    /**
     * Default no-op; subclasses override it to react to messages.
     */
    @Override
    public void handleMessage(final Message msg) {
        //donothing
    }

    /**
     * 关闭输入键盘
     */
    private void hintKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Acts only when the input method is active and a focused view with a window token exists.
        // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED open.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

}
