/*
 * Runs each account task end to end through the real screens against the stub server: sign-up by
 * email or phone, login, password reset and change, logout, and the forced logout when the server
 * no longer knows the stored token. Screens hand over through follow, which takes up the activity
 * the previous screen started. Each click waits on the main looper until a condition holds, such
 * as a mailed code existing or an activity having been started. Verification codes are read back
 * from the stub store or the SMS stub, and results are checked both in the store and in the app's
 * preferences.
 */
package com.brateren.pongladder.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.HomeActivity;
import com.brateren.pongladder.activity.account.ChangePasswordActivity;
import com.brateren.pongladder.activity.account.LoginActivity;
import com.brateren.pongladder.activity.account.RegisterInfoActivity;
import com.brateren.pongladder.activity.account.ResetPasswordActivity;
import com.brateren.pongladder.activity.account.VerificationActivity;
import com.brateren.pongladder.activity.profile.EditProfileActivity;
import com.brateren.pongladder.database.LoginUserInfoDao;
import com.brateren.pongladder.fragment.TabMyProfileFragment;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.view.UserBasicInfoView;
import com.brateren.pongladder.view.ViewEmailVerification;
import com.brateren.pongladder.view.ViewSmsVerification;

import cn.smssdk.SMSSDK;
import io.rong.imkit.RongIM;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** The account jobs, each run through the app's own screens from LoginActivity. */
public class AccountJobsTest extends AccountTestBase {

    @Test
    public void registerWithEmail() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.register_click).performClick();
        VerificationActivity verify = follow(login, VerificationActivity.class);
        View page = find(verify, ViewEmailVerification.class);
        type(page, R.id.email_address_edit, "new@example.com");
        // The code exists only once the request has reached the stub server, so the click waits
        // for it before the code is typed.
        click(page, R.id.email_verification_code_get, () -> server.store.lastMailCode("new@example.com") != null);
        type(page, R.id.email_vertification_code_edit, server.store.lastMailCode("new@example.com"));
        // started only peeks at the pending intent, so follow below can still take it up.
        click(page, R.id.verification_next_step, AccountTestBase::started);
        RegisterInfoActivity info = follow(verify, RegisterInfoActivity.class);
        type(info, R.id.register_password_edit, "secret1");
        type(info, R.id.register_confirm_password_edit, "secret1");
        type(info, R.id.et_register_username_edit, "Newbie");
        click(info.getWindow().getDecorView(), R.id.tv_register_create, AccountTestBase::started);
        HomeActivity home = follow(info, HomeActivity.class);

        Store.User u = server.store.byUsername.get("new@example.com");
        assertEquals("Newbie", u.nickName);
        assertEquals("secret1", u.password);
        // The preference holds the server's numeric id as a string, so both sides must agree after
        // sign-up.
        assertEquals(String.valueOf(u.id), PreferencesUtils.getString(home, "user_id"));
        assertTrue(toasted("Registered"));
        // Creating the account must close both the form and the LoginActivity the flow began from.
        assertTrue(info.isFinishing() && login.isFinishing());
    }

    @Test
    public void registerWithPhone() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.register_click).performClick();
        VerificationActivity verify = follow(login, VerificationActivity.class);
        verify.findViewById(R.id.verification_phone).performClick();
        View page = find(verify, ViewSmsVerification.class);
        // The condition is already true; the wait is only a looper pass, so the picker fragment is
        // attached before it is looked up by tag.
        click(page, R.id.sms_verification_country_container, () -> true);
        Fragment picker = verify.getSupportFragmentManager().findFragmentByTag("COUNTRY_CODE_PICKER");
        find(picker.getView(), EditText.class).setText("Germany");
        ListView list = find(picker.getView(), ListView.class);
        // With the filter set, position 0 is the country whose selection puts +49 on the page.
        list.performItemClick(null, 0, 0);
        assertEquals("+49", text(page, R.id.sms_verification_international_code));
        type(page, R.id.sms_verification_phone_edit, "151 2345 6789");
        // The SMS stub keys its codes by the digits without spaces or prefix: "151 2345 6789"
        // becomes "15123456789".
        click(page, R.id.sms_verification_code_get, () -> SMSSDK.getLastCode("15123456789") != null);
        type(page, R.id.sms_vertification_code_edit, SMSSDK.getLastCode("15123456789"));
        click(page, R.id.verification_next_step, AccountTestBase::started);
        RegisterInfoActivity info = follow(verify, RegisterInfoActivity.class);
        type(info, R.id.register_password_edit, "phone12");
        type(info, R.id.register_confirm_password_edit, "phone12");
        type(info, R.id.et_register_username_edit, "Caller");
        click(info.getWindow().getDecorView(), R.id.tv_register_create, AccountTestBase::started);
        follow(info, HomeActivity.class);

        // The account name joins prefix and digits: 49 followed by 15123456789 gives
        // 4915123456789, which is also stored as the cell phone.
        Store.User u = server.store.byUsername.get("4915123456789");
        assertEquals("Caller", u.nickName);
        assertEquals("4915123456789", u.cellPhone);
    }

    @Test
    public void logInWithPhoneAndPassword() {
        Store.User u = server.store.addUser("8613800000001", "secret1", "Phoner");
        // The stored name is the typed number with 86 in front, so this login passes only if the
        // screen adds its selected country code before sending.
        HomeActivity home = logIn("13800000001", "secret1", HomeActivity.class);
        String id = String.valueOf(u.id);
        assertTrue(toasted("Logged in"));
        assertEquals(id, PreferencesUtils.getString(home, "user_id"));
        assertEquals(u.rongToken, PreferencesUtils.getString(home, "rong_cloud_token"));
        // The stored auth token must be one the store maps back to this very user.
        assertEquals(u, server.store.userByToken(PreferencesUtils.getString(home, "auth_token")));
        // The local login database must also hold the profile that came back with the login.
        assertEquals("Phoner", new LoginUserInfoDao(home).queryById(id).getUserProfile().getNickName());
        // Login also connects the chat client, whose current user id must become the server id.
        waitFor(() -> id.equals(RongIM.getInstance().getRongIMClient().getCurrentUserId()));
    }

    @Test
    public void resetForgottenPasswordByEmail() {
        server.store.addUser("forgot@example.com", "oldpass", "Forgetful");
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.tv_forget_password).performClick();
        VerificationActivity verify = follow(login, VerificationActivity.class);
        View page = find(verify, ViewEmailVerification.class);
        type(page, R.id.email_address_edit, "forgot@example.com");
        click(page, R.id.email_verification_code_get, () -> server.store.lastMailCode("forgot@example.com") != null);
        type(page, R.id.email_vertification_code_edit, server.store.lastMailCode("forgot@example.com"));
        click(page, R.id.verification_next_step, AccountTestBase::started);
        ResetPasswordActivity reset = follow(verify, ResetPasswordActivity.class);
        type(reset, R.id.et_forget_password, "newpass");
        type(reset, R.id.et_forget_confirm_password, "newpass");
        // A successful reset finishes the reset screen, so that is the condition to wait for.
        click(reset.getWindow().getDecorView(), R.id.tv_modify_password_ok, reset::isFinishing);

        assertTrue(toasted("Password changed"));
        assertEquals("newpass", server.store.byUsername.get("forgot@example.com").password);
        // The new password must also work through the login screen, not only in the store.
        logIn("forgot@example.com", "newpass", HomeActivity.class);
    }

    @Test
    public void resetForgottenPasswordByPhone() {
        server.store.addUser("8613900000002", "oldpass", "Forgetful");
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.tv_forget_password).performClick();
        VerificationActivity verify = follow(login, VerificationActivity.class);
        verify.findViewById(R.id.verification_phone).performClick();
        View page = find(verify, ViewSmsVerification.class);
        type(page, R.id.sms_verification_phone_edit, "13900000002");
        click(page, R.id.sms_verification_code_get, () -> SMSSDK.getLastCode("13900000002") != null);
        type(page, R.id.sms_vertification_code_edit, SMSSDK.getLastCode("13900000002"));
        click(page, R.id.verification_next_step, AccountTestBase::started);
        ResetPasswordActivity reset = follow(verify, ResetPasswordActivity.class);
        type(reset, R.id.et_forget_password, "newpass");
        type(reset, R.id.et_forget_confirm_password, "newpass");
        click(reset.getWindow().getDecorView(), R.id.tv_modify_password_ok, reset::isFinishing);

        // The old password must now be refused with the app's own error text.
        LoginActivity again = logInFails("13900000002", "oldpass");
        assertEquals(again.getString(R.string.bad_username_password), text(again, R.id.tv_err_info));
        logIn("13900000002", "newpass", HomeActivity.class);
    }

    /** Home, "Myself" tab, its "Edit" button, once the profile has loaded. */
    private static EditProfileActivity openEditProfile(HomeActivity home) {
        home.findViewById(R.id.btn_myself).performClick();
        View tab = null;
        // Every fragment is scanned; if several are TabMyProfileFragment the last one wins, and if
        // none is, tab stays null.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabMyProfileFragment) {
                tab = f.getView();
            }
        }
        UserBasicInfoView info = find(tab, UserBasicInfoView.class);
        // getmFriendShips turning non-null is the sign that the tab's data has arrived before its
        // title button is pressed.
        waitFor(() -> info.getmFriendShips() != null);
        tab.findViewById(R.id.tv_right_title).performClick();
        return follow(home, EditProfileActivity.class);
    }

    @Test
    public void changePassword() {
        Store.User u = server.store.addUser("change@example.com", "oldpass", "Changer");
        EditProfileActivity edit = openEditProfile(logIn("change@example.com", "oldpass", HomeActivity.class));
        edit.findViewById(R.id.ll_password_reset_container).performClick();
        ChangePasswordActivity change = follow(edit, ChangePasswordActivity.class);
        type(change, R.id.et_reset_old_password, "oldpass");
        type(change, R.id.et_reset_new_password, "newpass");
        type(change, R.id.et_reset_new_password_confirm, "newpass");
        click(change.getWindow().getDecorView(), R.id.tv_right_title, change::isFinishing);
        assertTrue(toasted("Password updated"));
        // The store's record for this user must now hold the new password.
        assertEquals("newpass", u.password);
    }

    @Test
    public void logOut() {
        server.store.addUser("leave@example.com", "secret1", "Leaver");
        EditProfileActivity edit = openEditProfile(logIn("leave@example.com", "secret1", HomeActivity.class));
        edit.findViewById(R.id.tv_log_out).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Leaving needs the confirm button of the dialog that the log-out click opened.
        dialog.findViewById(R.id.btn_quit).performClick();
        LoginActivity again = follow(edit, LoginActivity.class);
        assertTrue(edit.isFinishing() && again.findViewById(R.id.tv_login).isShown());
        // Logging out removes both the server token and the chat token from preferences.
        assertEquals(null, PreferencesUtils.getString(edit, "auth_token"));
        assertEquals(null, PreferencesUtils.getString(edit, "rong_cloud_token"));
    }

    private static Dialog tokenDialog(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing count, so a dismissed dialog with the same text is
            // skipped; null means none is up yet.
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(message)) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void unknownTokenLogsOut() {
        Store.User u = server.store.addUser("expired@example.com", "secret1", "Expired");
        logIn("expired@example.com", "secret1", HomeActivity.class);
        // Lets the login's pending work run out before the token is dropped.
        settle();
        // The stub server's threads use the same store, so the removal holds its lock; removing
        // through values() deletes every token entry that maps to u.
        synchronized (server.store) {
            server.store.tokens.values().removeIf(t -> t == u);
        }
        // The app starts again with the stored login and calls the server with the dropped token.
        LoginActivity start = launch(LoginActivity.class, new Intent());
        // With a login stored, LoginActivity forwards straight to HomeActivity.
        HomeActivity home = follow(start, HomeActivity.class);
        String message = home.getString(R.string.text_token_incorrect);
        waitFor(() -> tokenDialog(message) != null);
        Dialog dialog = tokenDialog(message);
        dialog.findViewById(R.id.btn_dialog_action).performClick();
        LoginActivity again = follow(home, LoginActivity.class);
        assertTrue(again.findViewById(R.id.tv_login).isShown());
        // Confirming the dialog also clears the stored user id.
        assertEquals(null, PreferencesUtils.getString(home, "user_id"));
    }
}
