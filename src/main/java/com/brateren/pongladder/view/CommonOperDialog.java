/*
 * A dialog with two buttons, one for a message and one for an action, laid out to cover the whole
 * window with its y offset set to the owner's display height. The host sets the texts and the
 * action listener after construction; empty texts and a null listener leave the current values in
 * place.
 */
package com.brateren.pongladder.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.brateren.pongladder.R;

public class CommonOperDialog extends Dialog {
    private Button mBtnText = null;
    private Button mBtnOperator = null;

    public CommonOperDialog(Context context) {
        super(context);
        initUI(context);
    }

    public CommonOperDialog(Context context, int themeResId) {
        super(context, themeResId);
        initUI(context);
    }

    protected CommonOperDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initUI(context);
    }

    /**
     * The owner activity set here is read by initDialog, so the dialog needs an Activity context.
     */
    private void initUI(Context context) {
        setContentView(R.layout.dialog_operator_common);
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }

        mBtnText = (Button) findViewById(R.id.btn_text);
        mBtnOperator = (Button) findViewById(R.id.btn_operator);

        initDialog();
    }

    private void initDialog() {
        Window mWindow = getWindow();
        WindowManager.LayoutParams wl = mWindow.getAttributes();
        wl.x = 0;
        // The screen height comes from the owner activity's default display.
        wl.y = getOwnerActivity().getWindowManager().getDefaultDisplay().getHeight();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        onWindowAttributesChanged(wl);
        // Touches outside the content do not dismiss the dialog.
        setCanceledOnTouchOutside(false);
    }

    public void setShowText(String showText) {
        if (mBtnOperator != null && !TextUtils.isEmpty(showText)) {
            mBtnText.setText(showText);
        }
    }

    public void setOperatorText(String operatorText) {
        if (mBtnOperator != null && !TextUtils.isEmpty(operatorText)) {
            mBtnOperator.setText(operatorText);
        }
    }

    public void setOperatorListener(View.OnClickListener onClickListener) {
        if (mBtnOperator != null && onClickListener != null) {
            mBtnOperator.setOnClickListener(onClickListener);
        }
    }
}
