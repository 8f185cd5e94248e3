/*
 * Shared helpers for the account tests, built on AppTestBase's launch, follow and waitFor. Because
 * account pages repeat ids, every lookup starts from a given root view rather than from the
 * activity.
 */
package com.brateren.pongladder.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brateren.pongladder.AppTestBase;
import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.account.LoginActivity;



import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Helpers for the account screens, whose pages repeat ids (so lookups start from a given view). */
public abstract class AccountTestBase extends AppTestBase {

    /** The first view of the given class under root. */
    protected static <T extends View> T find(View root, Class<T> type) {
        // Depth-first in child order, testing root before its children, so the first match in
        // layout order wins; a null root or no match gives null.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static <T extends View> T find(Activity a, Class<T> type) {
        return find(a.getWindow().getDecorView(), type);
    }

    /**
     * The view is cast to TextView, so the id must name a TextView or a subclass such as EditText.
     */
    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks, then runs the main looper until the condition holds. */
    protected static void click(View root, int id, java.util.function.BooleanSupplier until) {
        root.findViewById(id).performClick();
        waitFor(until);
    }

    /** A login that the server refuses: LoginActivity stays and shows its error. */
    protected static LoginActivity logInFails(String account, String password) {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        // Phone numbers use the screen's starting mode; an account with "@" first flips it to
        // email.
        if (account.contains("@")) {
            login.findViewById(R.id.tv_switch_phone_email).performClick();
        }
        type(login, R.id.et_login_account, account);
        type(login, R.id.et_login_password, password);
        click(login.getWindow().getDecorView(), R.id.tv_login, () -> text(login, R.id.tv_err_info).length() > 0);
        return login;
    }

    protected static boolean started() {
        // peek leaves the intent in place, so a later follow still sees the started activity.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    protected static boolean toasted(String text) {
        // showedToast matches any toast shown so far, not only the latest.
        return ShadowToast.showedToast(text);
    }
}
