/*
 * Lets the user edit their avatar, nickname, gender and birthday, and then saves the changes to
 * the server. initData seeds the shared fields (mAvatar, mNickName, isGender, mBirthDay, mUserId)
 * and the views from the launching intent's extras. onClick routes every click, including the
 * buttons inside the three bottom dialogs, and the photo picker callback changes the avatar
 * fields. Saving either uploads the new avatar bitmap first or posts the profile directly. Both
 * network results come back as messages on mHandler: a finished upload leads to the profile post,
 * and a successful post broadcasts a refresh and closes the screen.
 */
package com.brateren.pongladder.activity.profile;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.galleryfinal.widget.GFImageView;
import cn.finalteam.toolsfinal.BitmapUtils;
import cn.finalteam.toolsfinal.DeviceUtils;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.account.ChangePasswordActivity;
import com.brateren.pongladder.app.MQAppUtil;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.datepicker.DatePickerDialog;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.listener.DefaultSaveCallback;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.AlarmNoticeUtils;
import com.brateren.pongladder.util.BitmapUtil;
import com.brateren.pongladder.util.DateUtils;
import com.brateren.pongladder.util.FileUtils;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OSSFileService;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PicassoUtils;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.StringUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.brateren.pongladder.util.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Acts as the click listener for its own rows and for the buttons of every dialog it builds, so
 * every view id handled in onClick must be distinct across the layout and the dialog layouts.
 */
public class EditProfileActivity extends BaseActivity
        implements View.OnClickListener, DatePickerDialog.OnDateSetListener{
    //请求码
    private final static int REQUEST_CODE_EDIT = 5;
    //信号码
    private final static int SIGNAL_EDIT_NAME = 0, SIGNAL_UPLOAD_PIC = 7;

    /**
     * The picker is shown under this tag, and initEvent looks it up by the same tag to reattach
     * this activity as its listener.
     */
    private final static String DATE_PICKER_TAG = "datepicker";

    private ImageView mIvBack;
    private TextView mTvRight,mTvUserName, mTvGender, mTvAge, mTvLogout, mTvVersionName;
    private RelativeLayout mRlHeadIconContainer, mRlUsernameContainer, mRlGenderContainer, mRlAgeContainer,
                           mRlResetPasswordContainer, mRlFeedbackContainer;
    /**
     * CallbackDefault and DefaultSaveCallback post their results to this handler with a what code,
     * and the messages arrive in handleMessage.
     */
    private final BaseHandler<EditProfileActivity> mHandler = new BaseHandler<>(this);

    private Dialog mDialog;
    /**
     * Both the camera and the gallery request codes lead to the same onHanlderResultCallback,
     * which ignores the code, so both sources follow one path.
     */
    private final static int REQUEST_CODE_CAMERA = 2;
    private final static int REQUEST_CODE_GALLERY = 3;
    @SuppressWarnings("unused")
    private final static int REQUEST_CODE_CROP = 4;
    private GFImageView mIvHeadIcon;
    /**
     * true means male, both for the label and for the "gender" value sent as the string "true" or
     * "false".
     */
    private boolean isGender;
    /**
     * Must differ from SIGNAL_UPLOAD_PIC, because both kinds of result arrive on the same handler
     * and are told apart only by msg.what.
     */
    private final static int HANDLE_MODIFY_USER_PROFILE = 1;
    /**
     * mBirthDay holds a year-month-day string such as "1990-3-5"; mAvatar holds the avatar file
     * name that is appended to the avatar base URL and used as the upload key.
     */
    private String mBirthDay, mAvatar, mNickName, mUserId;
    private DatePickerDialog datePickerDialog;
    /**
     * Compressed bitmap of the picked photo. It is uploaded on save and written to the local
     * HeadIcon folder once the upload succeeds.
     */
    private Bitmap mBmHead;
    //生日日期时间
    private DateTime mBeginDateTime;
    /**
     * Each confirmation dialog is rebuilt every time it is opened, and its buttons dismiss it
     * through onClick.
     */
    private Dialog mCancellationDialog;
    private Dialog mGiveUpEditDialog;
    /**
     * When true, a save uploads mBmHead before posting the profile; otherwise the profile is
     * posted with the current mAvatar.
     */
    private boolean isModifyHeadIcon = false;
    /**
     * Created in initData and released in onDestroy.
     */
    private AlarmNoticeUtils alarmNoticeUtils = null;
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field after release makes a repeated onDestroy do nothing more.
        if(alarmNoticeUtils != null) {
            alarmNoticeUtils.releaseRes();
            alarmNoticeUtils = null;
        }
    }

    @Override
    public void setContent() {
        setContentView(R.layout.activity_edit_profile);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        setCenterTitle(getString(R.string.title_homepage_edit));

        //初始化标题栏
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mTvRight = (TextView) findViewById(R.id.tv_right_title);
        mTvRight.setText(getString(R.string.done_label));
        mTvRight.setVisibility(View.VISIBLE);


        mRlHeadIconContainer = (RelativeLayout) findViewById(R.id.ll_head_icon_container);
        mIvHeadIcon = (GFImageView) findViewById(R.id.iv_head_icon);

        mRlUsernameContainer = (RelativeLayout) findViewById(R.id.ll_username_container);
        mTvUserName = (TextView) findViewById(R.id.tv_username);

        mRlGenderContainer = (RelativeLayout) findViewById(R.id.ll_gender_container);
        mTvGender = (TextView) findViewById(R.id.tv_gender);

        mRlAgeContainer = (RelativeLayout) findViewById(R.id.ll_age_container);
        mTvAge = (TextView) findViewById(R.id.tv_age);

        mRlResetPasswordContainer = (RelativeLayout) findViewById(R.id.ll_password_reset_container);
        // The password label is looked up, but clicks are taken by its container row.
        TextView tvResetPassword = (TextView) findViewById(R.id.tv_password_reset);
        mTvLogout = (TextView) findViewById(R.id.tv_log_out);
        mTvVersionName = (TextView) findViewById(R.id.tv_app_version_name);
        mRlFeedbackContainer = (RelativeLayout) findViewById(R.id.ll_feedback_container);
    }

    @Override
    public void initData() {
        setVersionByPackageInfo();

        alarmNoticeUtils = new AlarmNoticeUtils(getActivity());

        //获得传过来的数据
        Bundle bundle = getIntent().getExtras();
        // Without extras the fields stay null and the views keep their layout defaults.
        if (bundle != null) {
            mAvatar = bundle.getString("avatar");
            if(!TextUtils.isEmpty(mAvatar)) {
                // The stored avatar name is appended to a fixed base URL; an empty name loads the
                // default avatar image instead.
                PicassoUtils.showHeadIconInView(getApplicationContext(), mIvHeadIcon,
                        "http://avatars.example/"+mAvatar,true);
            } else {
                PicassoUtils.showHeadIconInView(getApplicationContext(), mIvHeadIcon,
                        "http://avatars.example/default_avatar.png", false);
            }

            mNickName = bundle.getString("nick_name");
            mTvUserName.setText(mNickName);

            // A missing "gender" key reads as false, so the screen shows female.
            isGender = bundle.getBoolean("gender");
            if(isGender){
                mTvGender.setText(R.string.gender_male);
            }else{
                mTvGender.setText(R.string.gender_female);
            }

            mBirthDay = bundle.getString("birthday",null);
            mUserId = bundle.getString("user_id");
        }

        // Order matters: displayAgeByBirthday fills mTvAge first, and setYearMonthDay uses whether
        // mTvAge has text to decide which date seeds the picker.
        displayAgeByBirthday(mBirthDay);
        setYearMonthDay();
        // The picker takes 0-based months while Joda's getMonthOfYear is 1-based, so March (3) is
        // passed as 2; this replaces any picker built in setYearMonthDay with one seeded from the
        // same date.
        datePickerDialog = DatePickerDialog.newInstance(this, mBeginDateTime.getYear(), mBeginDateTime.getMonthOfYear()-1,
                mBeginDateTime.getDayOfMonth(), true);
    }

    @Override
    public void initEvent() {
        //标题栏按钮监听
        mIvBack.setOnClickListener(this);
        mTvRight.setOnClickListener(this);

        //四个选择条目
        mRlHeadIconContainer.setOnClickListener(this);
        mRlUsernameContainer.setOnClickListener(this);
        mRlGenderContainer.setOnClickListener(this);
        mRlAgeContainer.setOnClickListener(this);

        //重新设置密码监听，登出
        mRlResetPasswordContainer.setOnClickListener(this);
        mTvLogout.setOnClickListener(this);
        // Looks for a picker fragment already held by the fragment manager under the tag and
        // points its date callback back at this activity.
        DatePickerDialog dpd = (DatePickerDialog) getSupportFragmentManager().findFragmentByTag(DATE_PICKER_TAG);
        if(dpd != null)
            dpd.setOnDateSetListener(this);

        mRlFeedbackContainer.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the nickname editor's result is handled. resultCode is not checked, so any returned
        // intent updates the name, provided it carries a Bundle extra named "bundle".
        switch (requestCode){
            //返回修改昵称后的内容
            case SIGNAL_EDIT_NAME:
                if (data!=null){
                    mNickName = data.getBundleExtra("bundle").getString("data_nick_name");
                    mTvUserName.setText(mNickName);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Refreshed on every click so that a save uses exactly the nickname shown on screen.
        mNickName = mTvUserName.getText().toString().trim();
        switch (v.getId()) {
            //选择头像
            case R.id.ll_head_icon_container:
                selectUserHead();
                break;

            //修改昵称
            case R.id.ll_username_container:
                Intent intent = new Intent();
                intent.setClass(getActivity(), EditNickNameActivity.class);
                intent.putExtra("nick_name", mTvUserName.getText().toString().trim());
                startActivityForResult(intent, SIGNAL_EDIT_NAME);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;

            //改变性别
            case R.id.ll_gender_container:
                // Only flips the local value and label; nothing is sent until the user taps done.
                isGender = !isGender;
                if(isGender){
                    mTvGender.setText(getActivity().getString(R.string.gender_male));
                }else{
                    mTvGender.setText(getActivity().getString(R.string.gender_female));
                }
                break;

            //改变年龄
            case R.id.ll_age_container:
                // The picker offers years 1900 through 2028.
                datePickerDialog.setYearRange(1900,2028);
                datePickerDialog.show(getSupportFragmentManager(), DATE_PICKER_TAG);
                break;

            //重设密码
            case R.id.ll_password_reset_container:
                ActivityUtil.next(this, ChangePasswordActivity.class);
                break;

            //反馈
            case R.id.ll_feedback_container:
                feedback();
                break;


            //注销
            case R.id.tv_log_out:
                cancellation();
                break;

                //退出weplay
            case R.id.btn_quit:
                // Reachable only from the quit dialog's buttons, so mCancellationDialog has been
                // built by cancellation() before this runs.
                mCancellationDialog.dismiss();
                MQAppUtil.logoutAndGotoLoginActivity(this);
                break;

                //取消退出
            case R.id.btn_cancel_quit:
                mCancellationDialog.dismiss();
                break;

                //放弃编辑
            case R.id.btn_give_up:
                // Confirming discards all unsaved edits and leaves the screen without any server
                // call.
                mGiveUpEditDialog.dismiss();
                ActivityUtil.goBack(this);
                break;

                //取消放弃编辑
            case R.id.btn_cancel_give_up_edit:
                mGiveUpEditDialog.dismiss();
                break;

            //返回
            case R.id.iv_back:
                giveUpEdit();
                break;

            //dialog取消
            case R.id.btn_cancel:
                mDialog.dismiss();
                break;

            //从相册获取头像
            case R.id.btn_from_album:
                // The picker result arrives later in onHanlderResultCallback; the chooser dialog
                // is closed right away.
                GalleryFinal.openGallerySingle(REQUEST_CODE_GALLERY, onHanlderResultCallback);
                mDialog.dismiss();
                break;

            //相机拍照
            case R.id.btn_take_photo:
                GalleryFinal.openCamera(REQUEST_CODE_CAMERA, onHanlderResultCallback);
                mDialog.dismiss();
                break;

            //保存
            case R.id.tv_right_title:
                // An empty nickname blocks the save with a toast, before any network check.
                if (TextUtils.isEmpty(mNickName)){
                    ToastRemind.toast(getActivity(), R.string.text_create_new);
                    return;
                }
                // Without a network nothing is sent and no progress dialog is shown.
                if (isNetworkAvailable()) {
                    //完成后将改过的内容显示在前一页面上，将修改的内容返回
                    showProgressDialog();
                    // The progress dialog stays up until a handler message reports the upload
                    // failure or the result of the profile post.
                    if(isModifyHeadIcon)
                        OSSFileService.uploadToOSSAsync(BitmapUtil.bitmapToByte(mBmHead),mAvatar,new DefaultSaveCallback(SIGNAL_UPLOAD_PIC, mHandler));
                    else
                        updateUserInfo(mAvatar, mNickName, isGender, mBirthDay, "");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Converts the picker's 0-based month back to 1-based without zero padding, e.g. (1990, 2,
        // 5) gives "1990-3-5", which SimpleDateFormat still parses because the dashes separate the
        // fields.
        mBirthDay = year + "-" + (monthOfYear+1) + "-" + dayOfMonth;
        displayAgeByBirthday(mBirthDay);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to the give-up confirmation instead of finishing the
        // activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            giveUpEdit();
             return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // what tells the two async sources apart: the profile post (HANDLE_MODIFY_USER_PROFILE)
        // and the avatar upload (SIGNAL_UPLOAD_PIC).
        switch (msg.what) {
            case HANDLE_MODIFY_USER_PROFILE:
                handleMessageModifyProfileCallback((String)msg.obj, msg.arg1);
                break;
            case SIGNAL_UPLOAD_PIC:
                handleUpLoadHeadIcon(msg.arg1);
                break;
            default:
                break;
        }
    }

    /**
     * Formats the app label and versionName into the version row; if the package lookup fails the
     * row keeps its layout text.
     */
    private void setVersionByPackageInfo() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            mTvVersionName.setText(getString(R.string.format_version_name, getString(packageInfo.applicationInfo.labelRes),
                    packageInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 反馈
     */
    private void feedback() {
        FeedbackAPI.openFeedbackActivity(this);
    }


    /**
     * Chooses the picker's starting date: the parsed birthday when an age is shown, otherwise the
     * current date.
     */
    private void setYearMonthDay(){
        //生成生日的DateTime，用于datePickerDialog中
        if(!mTvAge.getText().toString().trim().isEmpty()){
            SimpleDateFormat sdfSelectDateTime = new SimpleDateFormat("yyyy-MM-dd");

            try {
                // On a ParseException the stack trace is printed and mBeginDateTime keeps whatever
                // value it had.
                mBeginDateTime = new DateTime(sdfSelectDateTime.parse(mBirthDay));
                datePickerDialog = DatePickerDialog.newInstance(this, mBeginDateTime.getYear(), mBeginDateTime.getMonthOfYear()-1,
                        mBeginDateTime.getDayOfMonth(), true);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else{
            mBeginDateTime = new DateTime();
        }
    }


    /*------handle message------*/
    //修改资料
    private void handleMessageModifyProfileCallback(String json, int status) {
        // Both branches close the progress dialog; only success broadcasts the refresh and leaves,
        // while a failure shows the response text as a toast.
        if (HttpUtils.isSuccued(status)) {
            dismissProgressDialog();
            completeModify();
        } else {
            dismissProgressDialog();
            ToastRemind.toast(getActivity(), json);
        }
    }

    private void handleUpLoadHeadIcon(int status){
        switch (status){
            // Only a success continues the save. A failure closes the progress dialog; progress reports are ignored.
            case DefaultSaveCallback.CallbackType.TYPE_ONSUCCESS: {
                // Writes the uploaded bitmap to the local HeadIcon folder under the same name as
                // the upload, then drops Picasso's cached copies of both the remote URL and the
                // local file so later loads show the new image.
                final String bitmapParentPath = com.brateren.pongladder.photo.BitmapUtils.getSDPath(getActivity(), Environment.DIRECTORY_PICTURES)
                        + File.separator + "PongLadder/Picture" + File.separator + "HeadIcon" + File.separator;
                BitmapUtil.saveBitmap(mBmHead, bitmapParentPath, mAvatar);
                Picasso.with(getApplicationContext()).invalidate("http://avatars.example/"+mAvatar);
                Picasso.with(getApplicationContext()).invalidate(new File(bitmapParentPath, mAvatar));
                // The profile post goes out only after a successful upload, carrying the renamed
                // mAvatar.
                updateUserInfo(mAvatar, mNickName, isGender, mBirthDay, "");
                }
            break;
            case DefaultSaveCallback.CallbackType.TYPE_ONFAILURE:
                dismissProgressDialog();
                ToastRemind.toast(getActivity(), R.string.toast_save_failed);
                break;
        }
    }

    /**
     * Reached only after a successful profile post; the broadcast lets other screens reload the
     * profile before this one closes.
     */
    private void completeModify() {
        Intent broadIntent = new Intent("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
        sendBroadcast(broadIntent);
        ActivityUtil.goBack(this);
    }


    //修改资料
    private void updateUserInfo(String avatar, String nickName,
                                boolean gender, String age, String cellPhone) {
        // Gender is sent as the string "true" or "false". date_of_birth is left out when empty,
        // and cell_phone is always sent (both callers pass "").
        HashMap<String, Object> data = new HashMap<>();
        data.put("avatar", avatar);
        data.put("nick_name", nickName);
        data.put("gender", String.valueOf(gender));
        if (!StringUtils.isEmpty(age))
            data.put("date_of_birth", age);
        data.put("cell_phone", cellPhone);
        // Authenticated with the token stored under "auth_token"; the response comes back to
        // handleMessage as HANDLE_MODIFY_USER_PROFILE.
        OkHttpUtil.postJsonWithToken(PreferencesUtils.getString(getActivity(), "auth_token"),
                "https://api.example/api/v1/user/profile", HttpUtils.hashMapToJson(data),
                new CallbackDefault(HANDLE_MODIFY_USER_PROFILE, mHandler));
    }


    //从相册中取头像、拍照
    private final GalleryFinal.OnHanlderResultCallback onHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // An empty or null result list changes nothing; otherwise the last photo in the list
            // is used.
            if (resultList != null&&resultList.size()>=1) {
                PhotoInfo photoInfo = resultList.get(resultList.size() - 1);
                // The same value is passed as both the width and the height of the preview load.
                int height = DeviceUtils.dip2px(getActivity(), getResources().getDimension(R.dimen.we_player_distance_48));
                String path = photoInfo.getPhotoPath();
                GalleryFinal.getCoreConfig().getImageLoader().displayImage(getActivity(),
                        path, mIvHeadIcon, Utils.getDrawableByRes(getActivity(), R.mipmap.default_avatar), height, height);

                // The flag is set before compression and cleared below when no bitmap is
                // available. While set, the next save takes the upload path.
                isModifyHeadIcon = true;

                try {
                    mBmHead = BitmapUtils.compressBitmap(path);
                    if (mBmHead != null) {
                        mIvHeadIcon.setImageBitmap(mBmHead);
                        // The new avatar name is the user id plus the old name's extension, e.g.
                        // user "42" with old "abc.png" gives "42.png", so the upload replaces that
                        // user's file.
                        mAvatar = mUserId + "." + FileUtils.getFileExtension(mAvatar);
                    } else {
                        mIvHeadIcon.setImageResource(R.mipmap.default_avatar);
                        isModifyHeadIcon = false;
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                    // After an exception the upload stays armed only if a bitmap was already
                    // obtained.
                    isModifyHeadIcon = mBmHead != null;
                }

            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // A failed or cancelled pick clears the flag, so the next save posts the profile
            // without uploading.
            isModifyHeadIcon = false;
        }
    };

    //选择头像
    private void selectUserHead(){
        //动态设置dialog样式
        View mViewGroup = LayoutInflater.from(getActivity()).inflate(R.layout.select_photo,
                null);
        // A fresh dialog is built on every tap; its three buttons are handled by btn_take_photo,
        // btn_from_album and btn_cancel in onClick.
        mDialog = new Dialog(getActivity(), R.style.background);
        mDialog.setContentView(mViewGroup,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
        Window mWindow = mDialog.getWindow();
        mWindow.setWindowAnimations(R.style.up_from_down);
        WindowManager.LayoutParams params = mWindow.getAttributes();
        params.x = 0;
        // The vertical offset is set to the full display height, and together with the
        // up_from_down animation this places the sheet at the lower edge of the screen.
        params.y = getActivity().getWindowManager().getDefaultDisplay().getHeight() ;
        params.width = ViewGroup.LayoutParams.FILL_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mDialog.onWindowAttributesChanged(params);
        // Touching outside closes the chooser without any action.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();

        //控件监听
        Button mTakePhoto = (Button) mViewGroup.findViewById(R.id.btn_take_photo);
        Button mFromAlbum = (Button) mViewGroup.findViewById(R.id.btn_from_album);
        Button mCancel = (Button) mViewGroup.findViewById(R.id.btn_cancel);
        mTakePhoto.setOnClickListener(this);
        mFromAlbum.setOnClickListener(this);
        mCancel.setOnClickListener(this);

    }

    //注销
    private void cancellation(){
        //动态设置dialog样式
        View mCancellation = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_cancellation,
                null);
        // Same bottom-sheet setup as the photo chooser; btn_quit logs out through MQAppUtil, and
        // btn_cancel_quit only closes the sheet.
        mCancellationDialog = new Dialog(getActivity(), R.style.background);
        mCancellationDialog.setContentView(mCancellation,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        Window mCancellationWindow = mCancellationDialog.getWindow();
        mCancellationWindow.setWindowAnimations(R.style.up_from_down);
        WindowManager.LayoutParams params = mCancellationWindow.getAttributes();
        params.x = 0;
        params.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        params.width = ViewGroup.LayoutParams.FILL_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mCancellationDialog.onWindowAttributesChanged(params);
        mCancellationDialog.setCanceledOnTouchOutside(true);
        mCancellationDialog.show();


        //控件监听
        Button mQuit = (Button) mCancellation.findViewById(R.id.btn_quit);
        Button mQuitCancel = (Button) mCancellation.findViewById(R.id.btn_cancel_quit);
        mQuit.setOnClickListener(this);
        mQuitCancel.setOnClickListener(this);

    }

    //放弃编辑
    private void giveUpEdit(){
        //动态设置dialog样式
        View mGiveUpEdit = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_give_up_edit,
                null);
        // Same bottom-sheet setup; btn_give_up leaves the screen, and btn_cancel_give_up_edit
        // keeps editing.
        mGiveUpEditDialog = new Dialog(getActivity(), R.style.background);
        mGiveUpEditDialog.setContentView(mGiveUpEdit,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        Window mGiveUpEditWindow = mGiveUpEditDialog.getWindow();
        mGiveUpEditWindow.setWindowAnimations(R.style.up_from_down);
        WindowManager.LayoutParams params = mGiveUpEditWindow.getAttributes();
        params.x = 0;
        params.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        params.width = ViewGroup.LayoutParams.FILL_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mGiveUpEditDialog.onWindowAttributesChanged(params);
        mGiveUpEditDialog.setCanceledOnTouchOutside(true);
        mGiveUpEditDialog.show();


        //控件监听
        Button mGiveUp = (Button) mGiveUpEdit.findViewById(R.id.btn_give_up);
        Button mGiveUpCancel = (Button) mGiveUpEdit.findViewById(R.id.btn_cancel_give_up_edit);
        mGiveUp.setOnClickListener(this);
        mGiveUpCancel.setOnClickListener(this);

    }


    /**
     * 触摸屏幕时隐藏软键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent poEvent) {
        // Returns whether the keyboard was hidden. Any exception, such as when getCurrentFocus()
        // returns null, is ignored and the method returns false.
        boolean success = false;
        try {
            InputMethodManager loInputMgr = (InputMethodManager) this
                    .getSystemService(INPUT_METHOD_SERVICE);
            success = loInputMgr.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),0);
        } catch (Exception loEx) {
        }

        return success;
    }

    /**
     * 通过生日计算年龄
     */
    private void displayAgeByBirthday(String dateOfBirthday) {
        // A null or malformed birthday raises an exception that is caught and printed, and mTvAge
        // keeps its previous text; "1990-3-5" is parsed and the age computed by DateUtils.getAge
        // is shown.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date birthdayDate = sdf.parse(dateOfBirthday);
            mTvAge.setText(String.valueOf(DateUtils.getAge(birthdayDate)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
