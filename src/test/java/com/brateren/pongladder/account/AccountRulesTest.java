/*
 * Checks the refusals behind the account flows: verification codes sent only to accounts that fit
 * the task, wrong codes and phone numbers rejected, password fields compared, and the server's own
 * status codes. Screens are launched directly with the extras they need rather than walked to, and
 * errors are read from each page's tv_err_info once it becomes non-empty. serverRules skips the
 * app and posts JSON straight to the stub server.
 */
package com.brateren.pongladder.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.HomeActivity;
import com.brateren.pongladder.activity.account.ChangePasswordActivity;
import com.brateren.pongladder.activity.account.RegisterInfoActivity;
import com.brateren.pongladder.activity.account.VerificationActivity;
import com.brateren.pongladder.view.ViewEmailVerification;
import com.brateren.pongladder.view.ViewSmsVerification;

import cn.smssdk.SMSSDK;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

/** The rules and error paths the account jobs rest on. */
public class AccountRulesTest extends AccountTestBase {

    private static VerificationActivity verification(int type) {
        // The page kind is chosen by an int extra whose key is the ActType class name.
        return launch(VerificationActivity.class, new Intent().putExtra(VerificationActivity.ActType.class.getName(), type));
    }

    private static void waitForError(View page) {
        // The error text arrives after the server's reply, so the check waits until the field is
        // non-empty.
        waitFor(() -> text(page, R.id.tv_err_info).length() > 0);
    }

    @Test
    public void codesGoOnlyToFittingAccounts() {
        server.store.addUser("taken@example.com", "secret1", "Taken");
        View page = find(verification(VerificationActivity.ActType.REGISTER_TYPE), ViewEmailVerification.class);
        type(page, R.id.email_address_edit, "taken@example.com");
        page.findViewById(R.id.email_verification_code_get).performClick();
        waitForError(page);
        assertEquals("This account already exists", text(page, R.id.tv_err_info));
        // A refused request must leave no mailed code behind.
        assertNull(server.store.lastMailCode("taken@example.com"));

        page = find(verification(VerificationActivity.ActType.FORGET_PASSWORD_TYPE), ViewSmsVerification.class);
        type(page, R.id.sms_verification_phone_edit, "13700000000");
        page.findViewById(R.id.sms_verification_code_get).performClick();
        waitForError(page);
        // For a forgotten password the reverse holds: an unknown phone is refused and gets no SMS
        // code.
        assertEquals("This account does not exist", text(page, R.id.tv_err_info));
        assertNull(SMSSDK.getLastCode("13700000000"));
    }

    @Test
    public void wrongCodesAreRefused() {
        View page = find(verification(VerificationActivity.ActType.REGISTER_TYPE), ViewEmailVerification.class);
        type(page, R.id.email_address_edit, "typo@example.com");
        // The code is requested for real, so only the code check itself is left to refuse.
        click(page, R.id.email_verification_code_get, () -> server.store.lastMailCode("typo@example.com") != null);
        type(page, R.id.email_vertification_code_edit, "x1");
        page.findViewById(R.id.verification_next_step).performClick();
        waitForError(page);
        assertEquals("Wrong verification code", text(page, R.id.tv_err_info));
        // A refused code also clears the code field.
        assertEquals("", text(page, R.id.email_vertification_code_edit));

        page = find(verification(VerificationActivity.ActType.REGISTER_TYPE), ViewSmsVerification.class);
        type(page, R.id.sms_verification_phone_edit, "123");
        page.findViewById(R.id.sms_verification_code_get).performClick();
        waitForError(page);
        assertEquals("Invalid phone number", text(page, R.id.tv_err_info));
        type(page, R.id.sms_verification_phone_edit, "13600000000"); // a second try on the same page
        click(page, R.id.sms_verification_code_get, () -> SMSSDK.getLastCode("13600000000") != null);
        type(page, R.id.sms_vertification_code_edit, "x1");
        page.findViewById(R.id.verification_next_step).performClick();
        waitForError(page);
        assertEquals("Invalid verification code", text(page, R.id.tv_err_info));
        // No next screen was started after either refusal.
        assertEquals(false, started());
    }

    @Test
    public void passwordFieldsAreChecked() {
        // The form is opened with the account name it would create, so the store lookup below can
        // use it.
        RegisterInfoActivity info = launch(RegisterInfoActivity.class, new Intent().putExtra("username", "8613500000000"));
        type(info, R.id.register_password_edit, "secret1");
        type(info, R.id.register_confirm_password_edit, "secret2");
        type(info, R.id.et_register_username_edit, "Mismatch");
        info.findViewById(R.id.tv_register_create).performClick();
        // The mismatch is caught on the device: the assertion runs with no wait, and no user is
        // created.
        assertEquals("The passwords do not match", text(info, R.id.tv_err_info));
        assertNull(server.store.byUsername.get("8613500000000"));

        server.store.addUser("keeper@example.com", "secret1", "Keeper");
        logIn("keeper@example.com", "secret1", HomeActivity.class);
        // Launched directly, after the login above has stored its token.
        ChangePasswordActivity change = launch(ChangePasswordActivity.class, new Intent());
        change.findViewById(R.id.tv_right_title).performClick();
        // With every field empty, the old password is the first one reported.
        assertEquals("Please enter the old password", text(change, R.id.tv_err_info));
        type(change, R.id.et_reset_old_password, "wrong12");
        type(change, R.id.et_reset_new_password, "newpass");
        type(change, R.id.et_reset_new_password_confirm, "newpass");
        change.findViewById(R.id.tv_right_title).performClick();
        waitFor(() -> text(change, R.id.tv_err_info).equals("The old password is wrong"));
        // The refused change leaves the stored password as it was.
        assertEquals("secret1", server.store.byUsername.get("keeper@example.com").password);
        // The confirmation must match in letter case too.
        type(change, R.id.et_reset_old_password, "secret1");
        type(change, R.id.et_reset_new_password, "Newpass");
        type(change, R.id.et_reset_new_password_confirm, "newpass");
        change.findViewById(R.id.tv_right_title).performClick();
        // This check is local, so settle stands in for a wait; the password must still be
        // unchanged afterwards.
        settle();
        assertEquals("secret1", server.store.byUsername.get("keeper@example.com").password);
        assertEquals("The passwords do not match", text(change, R.id.tv_err_info));
    }

    private static int post(String path, String token, String json) throws Exception {
        // Requests go to baseUrl plus /api/v1/ plus the path; setDoOutput makes HttpURLConnection
        // send a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/v1/" + path).openConnection();
        c.setDoOutput(true);
        if (token != null) {
            // A null token sends no Authorization header, which is how the 401 case is made.
            c.setRequestProperty("Authorization", "Token " + token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode returns 4xx codes instead of throwing, so callers compare status numbers
        // directly.
        return c.getResponseCode();
    }

    private static String b64(String s) {
        // Passwords travel base64-encoded; the MIME encoder wraps every 76 characters, so these
        // short passwords give one line, and a newline is appended after it.
        return Base64.getMimeEncoder().encodeToString(s.getBytes()) + "\n";
    }

    @Test
    public void serverRules() throws Exception {
        server.store.addUser("rules@example.com", "secret1", "Rules");
        // A wrong password is a 400 (a 401 would log the app out); a missing token is a 401.
        assertEquals(400, post("auth/signin", null, "{\"username\":\"rules@example.com\",\"password\":\"" + b64("nope12") + "\"}"));
        assertEquals(401, post("auth/password/change", null, "{}"));
        // Signup of an email needs its code validated first.
        assertEquals(400, post("auth/signup", null, "{\"username\":\"unchecked@example.com\",\"password\":\"" + b64("secret1")
                + "\",\"nick_name\":\"U\",\"reg_type\":\"email\",\"rates_index\":0}"));
        // A reset signature works once.
        String sig = server.store.newSignature("rules@example.com");
        // The same body, with the same signature, is posted twice below.
        String reset = "{\"username\":\"rules@example.com\",\"password\":\"" + b64("secret2") + "\",\"signature\":\"" + sig + "\"}";
        assertEquals(200, post("auth/password/reset", null, reset));
        // The refused reuse does not touch the password set by the first post.
        assertEquals(400, post("auth/password/reset", null, reset));
        assertEquals("secret2", server.store.byUsername.get("rules@example.com").password);
    }
}
