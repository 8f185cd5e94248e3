/*
 * Fragment version of the base screen. onCreateView runs the same hooks in the same order,
 * setContent, initUI, initData and initEvent, and returns mView, which one of those hooks must
 * assign. Header, lookup and back-button helpers search inside mView. The progress dialog, toast
 * and back action use the host activity. Keyboard hiding on pause reads focus from the host
 * activity's window.
 */
package com.brateren.pongladder.base;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.app.App;
import com.brateren.pongladder.listener.HandleMessageCallback;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.CommonUtils;
import com.brateren.pongladder.util.ShowToastLog;
import com.brateren.pongladder.util.ToastRemind;
import com.brateren.pongladder.view.CustomProgressDialog;

public abstract class BaseFragment extends Fragment implements HandleMessageCallback{

    /**
     * Must be non-null when the hooks finish, or onCreateView throws at mView.getParent().
     */
    protected View mView;
    private CustomProgressDialog mProgressDialog = null;


    /**
     * 所有网络数据初始在这里面进行
     */
    protected abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContent();
        initUI(savedInstanceState);
        initData();
        initEvent();

        // A kept mView can still be attached to its old container when the view is rebuilt.
        // Android throws IllegalStateException when adding a view that already has a parent, so it
        // is detached first.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }

        return mView;
    }

    /**
     *初始化成员变量
     */
    protected abstract void setContent();

    /**
     * UI初始化在这里进行
     * @param savedInstanceState
     */
    protected abstract void initUI(Bundle savedInstanceState);


    /**
     * 所有的监听在这里面进行
     */
    protected abstract void initEvent();

    /**
     * 系统消息
     * @param msg
     */
    @Override
    public void handleMessage(final Message msg) {
        //donothing
    }

    /**
     * Toast
     * @param msg
     */
    protected void showToastMsg(String msg){
        // getActivity() is null while the fragment is not attached.
        ShowToastLog.showToast(msg,getActivity());
    }


    /**
     * 设置居中标题
     * @param title
     */
    protected void setCenterTitle(String title){
        if (title != null){
            TextView tvTitle = (TextView) mView.findViewById(R.id.tv_center_title);
            tvTitle.setText(title);
            goBack();//返回
        }
    }

    /**
     * 设置标题
     * @param title
     */
    protected void setTitle(String title){
        if (title != null){
            String s;
            // Example: a 13-char title becomes its first 11 chars plus "...", 14 chars in all.
            // Titles of up to 12 chars are shown unchanged.
            if (title.length() > 12){//截取字符串
                s = title.substring(0, 11) + "...";
            }else{
                s=title;
            }
            // Lookup is scoped to mView, so the header views must be inside this fragment's
            // layout, not the activity's.
            TextView tvTitle = (TextView) mView.findViewById(R.id.tv_title);
            tvTitle.setText(s);
            goBack();//返回
        }
    }

    /**
     * 设置内容文字
     * @param con
     */
    protected void setCon(String con){
        if (con != null){
            String s;
            // Same 12-char rule as setTitle.
            if (con.length() > 12){//截取字符串
                s = con.substring(0, 11) + "...";
            }else{
                s=con;
            }
            TextView tvCon = (TextView) mView.findViewById(R.id.tv_con);
            tvCon.setText(s);
            goBack();//返回
        }

    }

    /**
     * Empty hook that subclasses may override.
     */
    protected  void visibilityExit(){

    }
    /**
     * 自动转换view
     * @param view
     * @param <T>
     * @return
     */
    protected <T extends View> T getId(int view){
        // Searches only inside mView. The cast is unchecked, so the wrong type fails at the
        // caller's assignment.
        return (T) mView.findViewById(view);
    }

    /**
     * 返回
     */
    private void goBack(){
        mView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back action applies to the host activity, not to the fragment alone.
                ActivityUtil.goBack(getActivity());
            }
        });
    }

    /**
     * 右侧标题
     * @param title
     */
    protected void setRightTitle(String title){
        if (title != null){
            TextView tvTitle = (TextView) mView.findViewById(R.id.tv_right_title);
            tvTitle.setText(title);
            goBack();//返回
        }
    }

    /**
     * 判断网络是否可用
     *
     * @return
     */
    protected boolean isNetworkAvailable() {
        // When this returns false, the network_error toast has already been shown.
        if (CommonUtils.isNetworkAvailable(App.getContext())) {
            return true;
        } else {
            ToastRemind.toast(App.getContext(), R.string.network_error);
            return false;
        }
    }

    /**
     * 显示等待进度条
     */
    protected void showProgressDialog() {
        if (mProgressDialog == null) {
            // Bound to the host activity of the first call and reused afterwards.
            mProgressDialog = new CustomProgressDialog(getActivity(), R.anim.my_anim);
        }

        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * 取消等待进度条
     */
    protected void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hintKeyboard();
    }

    /**
     * 关闭键盘
     */
    private void hintKeyboard() {
        // INPUT_METHOD_SERVICE is a static Context constant, reached here through an instance.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
        // Focus and window token come from the host activity, since a fragment has no window of
        // its own.
        if (imm.isActive() && getActivity().getCurrentFocus() != null) {
            if (getActivity().getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

}
