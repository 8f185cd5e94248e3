/*
 * Static view helpers: sizing a ListView to the full height of its rows, checking whether input
 * fields hold text or differ from stored default values, hiding the soft keyboard, showing
 * full-window single-button dialogs built from one layout, and showing or dismissing a progress
 * dialog that the caller keeps. The methods share no state and can be called in any order. The
 * dialog helpers need an Activity, because they read the display height from its window manager.
 * Only `showProgressDialog` creates an object that must be kept, and the caller must pass that
 * same object back to `dismissProgressDialog`.
 */
package com.brateren.pongladder.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.view.CustomProgressDialog;

import java.util.List;
import java.util.Map;

public class MQViewUtil {

    public static final String TAG = "MQViewUtil";

    /**
     * 设置ListView高度
     * */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter there are no rows to measure, so the ListView's height is left as it
        // is.
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // This one encoded value is used twice: as the first row's layout width and as the width
        // spec of every measure call. Its UNSPECIFIED mode means the row is not held to the
        // ListView's width.
        int totalWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        // Each returned row is passed back as the convertView for the next position, so an adapter
        // that recycles views can reuse one view for every row.
        View listItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // listAdapter.getCount()返回数据项的数目
            listItem = listAdapter.getView(i, listItem, listView);
            // Layout params are set only on the view returned for position 0. A recycled view
            // keeps them for the later rows.
            if (i == 0) {
                listItem.setLayoutParams(new ViewGroup.LayoutParams(totalWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // 计算子项View 的宽高
            listItem.measure(totalWidth, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n rows have n-1 dividers between them. For example, 3 rows of 100px with a 2px divider
        // give 300 + 2*2 = 304px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

        // The new params take effect only after a layout pass, which `requestLayout` schedules.
        listView.setLayoutParams(params);
        listView.requestLayout();

    }

    /**
     * 判断编辑框中是否有值
     */
    public static boolean hasValueInFields(List<EditText> fieldsList) {
        // Returns true at the first field whose trimmed text is non-empty, so text made only of
        // spaces counts as empty. An empty list gives false.
        for (EditText _editText : fieldsList) {
            if (!StringUtils.isEmpty(_editText.getText().toString().trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断文本显示是否有内容变更（文本内容默认值存储在map集合）
     */
    public static boolean hasDifferentValueThanDefaultInTextViews(Map<TextView, String> fieldDefaultValueMap) {
        // The untrimmed current text of each view is compared with its stored default. The first
        // mismatch returns true, and an empty map gives false.
        for (TextView _textView: fieldDefaultValueMap.keySet()) {
            if (!StringUtils.isStringEqualToString(_textView.getText().toString(), fieldDefaultValueMap.get(_textView))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断编辑框中内容是否有变更（文本内容默认值存储在map集合）
     */
    public static boolean hasDifferentValueThanDefaultInEditTexts(Map<EditText, String> fieldDefaultValueMap) {
        // Same check as for TextViews, but the keys are EditTexts, so text the user typed counts
        // as a change.
        for (EditText _editText: fieldDefaultValueMap.keySet()) {
            if (!StringUtils.isStringEqualToString(_editText.getText().toString(), fieldDefaultValueMap.get(_editText))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(Context context, EditText editText) {
        // The keyboard is hidden for the window that holds `editText`. The flag 0 sets no extra
        // hide conditions.
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 显示提示对话框
     * 无需用户进行动作,仅仅显示
     * @param context
     * @param alertMessage
     */
    public static void showNoActionNeededDialogWithContent(Activity context, String alertMessage) {
        // The message is shown as the text of a second button, `btn_dialog_content`. The action
        // button only closes the dialog and reports nothing to the caller.
        final View _dialogView = LayoutInflater.from(context).inflate(
                R.layout.dialog_page_center_single_button, null);
        final Button _btnAction = (Button) _dialogView
                .findViewById(R.id.btn_dialog_action);
        final Button _btnContent = (Button) _dialogView
                .findViewById(R.id.btn_dialog_content);
        _btnContent.setText(alertMessage);
        final Dialog _dialog = new Dialog(context, R.style.background);
        _dialog.setContentView(_dialogView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Window _dialogWindow = _dialog.getWindow();
        WindowManager.LayoutParams wl = _dialogWindow.getAttributes();
        wl.x = 0;
        // The window fills the screen, and its y offset is set to the display height before the
        // new attributes are applied.
        wl.y = context.getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
        _dialog.onWindowAttributesChanged(wl);
        // Touches outside the window do not close it, so the action button is the on-screen way
        // out.
        _dialog.setCanceledOnTouchOutside(false);
        _dialog.show();
        // 点击跳转
        _btnAction.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // dialog消失
                _dialog.dismiss();
            }
        });
    }

    /**
     * 显示提示对话框
     * @param context
     * @param alertMessage
     * @return
     */
    public static Dialog showActionNeededDialogWithContentListener(Activity context, String alertMessage, final View.OnClickListener listener) {
        // Builds the same dialog as above, but also sets the Activity as its owner. A click closes
        // the dialog and then runs the caller's listener with the clicked button. The dialog is
        // returned so the caller can dismiss it from code.
        final View _dialogView = LayoutInflater.from(context).inflate(
                R.layout.dialog_page_center_single_button, null);
        final Button _btnAction = (Button) _dialogView
                .findViewById(R.id.btn_dialog_action);
        final Button _btnContent = (Button) _dialogView
                .findViewById(R.id.btn_dialog_content);
        _btnContent.setText(alertMessage);
        final Dialog _dialog = new Dialog(context, R.style.background);
        _dialog.setContentView(_dialogView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        _dialog.setOwnerActivity(context);
        Window _dialogWindow = _dialog.getWindow();
        WindowManager.LayoutParams wl = _dialogWindow.getAttributes();
        wl.x = 0;
        wl.y = context.getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
        _dialog.onWindowAttributesChanged(wl);
        _dialog.setCanceledOnTouchOutside(false);
        _dialog.show();
        // 点击跳转
        _btnAction.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // dialog消失
                _dialog.dismiss();
                // The dialog is dismissed before the caller's listener runs, so the listener sees
                // it already closing.
                listener.onClick(v);
            }
        });

        return _dialog;
    }

    /**
     * 显示ProgressDialog
     * @param progressDialog ProgressDialog对象
     * @return the dialog shown, a new one when null was passed, for the caller to keep and dismiss
     */
    public static CustomProgressDialog showProgressDialog(CustomProgressDialog progressDialog, Activity activity) {
        // Giving a new value to this parameter does not change the caller's variable, so the
        // caller must store the returned dialog to reuse or dismiss it later.
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(activity, R.anim.my_anim);
        }
        // Calling show again on a dialog already on screen is avoided, so repeated calls are
        // harmless.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        return progressDialog;
    }

    /**
     * 销毁ProgressDialog对象
     * @param progressDialog ProgressDialog对象
     */
    public static void dismissProgressDialog (CustomProgressDialog progressDialog) {
        // Accepts null or a dialog that is already hidden, and does nothing in both cases.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
