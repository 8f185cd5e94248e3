/*
 * Registers the account, profile, device and position routes on a Server; each handler reads the
 * request through r.q, r.need, r.str or r.num, changes the shared Store, and returns a map built
 * with obj or throws error(...). Email codes, verified emails and reset signatures are kept in the
 * Store, so calls must come in order. An email username can sign up only after
 * auth/registration/validate succeeds for it, and that mark is spent by the signup. A password
 * reset needs a signature from one of the two verify routes, and each signature works once.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.Base64;
import java.util.Map;

import static stubserver.Json.obj;
import static stubserver.Server.error;

/** Account, profile, device and position endpoints (auth/*, user/profile*, location/user/position). */
public final class AccountApi {

    private AccountApi() {
    }

    public static void register(Server s) {
        Store st = s.store;

        s.route("GET", "auth/account/verify", false, r -> {
            String name = r.q("username");
            if (name == null || name.trim().isEmpty()) {
                throw error("username is required");
            }
            return obj("has_registered", st.byUsername.containsKey(name.trim()));
        });
        s.route("POST", "auth/registration/send_validation_mail", false, r -> {
            String email = email(r);
            if (st.byUsername.containsKey(email)) {
                throw error("An account with this email already exists.");
            }
            st.sendMailCode(email, "register");
            return obj();
        });
        s.route("POST", "auth/password/send/email_validation", false, r -> {
            String email = email(r);
            if (!st.byUsername.containsKey(email)) {
                throw error("No account with this email.");
            }
            st.sendMailCode(email, "reset");
            return obj();
        });
        s.route("POST", "auth/registration/validate", false, r -> {
            String email = r.need("username");
            if (!st.takeMailCode(email, "register", r.str("code"))) {
                throw error("Invalid verification code.");
            }
            if (!st.verifiedEmails.contains(email)) {
                st.verifiedEmails.add(email);
            }
            return obj();
        });
        s.route("POST", "auth/password/verify/email_account", false, r -> {
            String email = r.need("username");
            if (!st.byUsername.containsKey(email) || !st.takeMailCode(email, "reset", r.str("code"))) {
                throw error("Invalid verification code.");
            }
            return obj("data", obj("signature", st.newSignature(email)));
        });
        // The SMS code was issued and checked by the SMS SDK on the device; the server only sees the account.
        s.route("POST", "auth/password/verify/mobile_account", false, r -> {
            String phone = r.need("username");
            r.need("code");
            if (phone.contains("@") || !st.byUsername.containsKey(phone)) {
                throw error("No account with this phone number.");
            }
            return obj("data", obj("signature", st.newSignature(phone)));
        });
        s.route("POST", "auth/signup", false, r -> {
            String name = r.need("username");
            String pwd = password(r, "password");
            String nick = r.need("nick_name");
            int ratesIndex = r.field("rates_index") == null ? 0 : (int) r.num("rates_index");
            if (st.byUsername.containsKey(name)) {
                throw error("An account with this username already exists.");
            }
            if (name.contains("@") && !st.verifiedEmails.remove(name)) {
                throw error("The email has not been verified.");
            }
            Store.User u = st.addUser(name, pwd, nick);
            u.ratesIndex = ratesIndex;
            return obj("user_id", String.valueOf(u.id));
        });
        s.route("POST", "auth/signin", false, r -> {
            Store.User u = st.byUsername.get(r.need("username"));
            if (u == null || !u.password.equals(password(r, "password"))) {
                throw error("Unable to log in with provided credentials.");
            }
            String device = r.str("device_id");
            if (device != null && !device.isEmpty()) {
                u.devices.putIfAbsent(device, "");
            }
            return obj("user_id", String.valueOf(u.id), "rong_cloud_token", u.rongToken,
                    "jpush_reg_id", device == null ? "" : u.devices.getOrDefault(device, ""),
                    "auth_token", st.newToken(u),
                    "user_profile", obj("cell_phone", u.cellPhone, "gender", u.gender, "avatar", u.avatar,
                            "date_of_birth", u.dateOfBirth, "nick_name", u.nickName));
        });
        s.route("POST", "auth/password/reset", false, r -> {
            String name = r.need("username");
            String pwd = password(r, "password");
            String sig = r.str("signature");
            Store.User u = st.byUsername.get(name);
            if (sig == null || u == null || !name.equals(st.signatures.get(sig))) {
                throw error("Invalid or expired signature.");
            }
            st.signatures.remove(sig);
            u.password = pwd;
            return obj();
        });
        s.route("POST", "auth/password/change", true, r -> {
            if (!r.user.password.equals(password(r, "old_password"))) {
                throw error("Incorrect old password.");
            }
            r.user.password = password(r, "new_password");
            return obj();
        });
        s.route("POST", "auth/account/rong_cloud/token/update", true,
                r -> obj("rong_token", st.newRongToken(r.user)));

        s.route("GET", "user/profile", true, r -> {
            Store.User u = st.user(r.q("id"));
            if (u == null) {
                throw error("User not found.");
            }
            Map<String, Object> m = st.profile(u);
            m.put("won_elo_rates", u.wonEloRates);
            m.put("is_friend", st.follows(r.user, u));
            m.put("is_blocked", st.blocks(r.user, u));
            m.put("has_invitation", st.hasInvitation.test(r.user, u));
            return m;
        });
        s.route("POST", "user/profile", true, r -> {
            Store.User u = r.user;
            String nick = r.str("nick_name");
            if (nick != null && nick.trim().isEmpty()) {
                throw error("nick_name may not be blank.");
            }
            String gender = r.str("gender");
            if (gender != null && !gender.equals("true") && !gender.equals("false")) {
                throw error("gender must be true or false.");
            }
            String date = r.field("date_of_birth") == null ? null : date(r.str("date_of_birth"));
            if (nick != null) {
                u.nickName = nick.trim();
            }
            if (gender != null) {
                u.gender = gender.equals("true");
            }
            if (r.field("date_of_birth") != null) {
                u.dateOfBirth = date;
            }
            String avatar = r.str("avatar");
            if (avatar != null && !avatar.trim().isEmpty() && !avatar.equals("null")) {
                u.avatar = avatar.trim();
            }
            String phone = r.str("cell_phone");
            if (phone != null && !phone.trim().isEmpty()) {
                u.cellPhone = phone.trim();
            }
            return st.profile(u);
        });
        s.route("POST", "user/profile/init", true, r -> {
            String device = r.str("device_id");
            if (device != null && !device.isEmpty()) {
                String reg = r.str("jpush_reg_id");
                r.user.devices.put(device, reg == null ? "" : reg);
            }
            return obj();
        });
        s.route("POST", "location/user/position", true, r -> {
            r.user.lt = r.num("lt");
            r.user.lg = r.num("lg");
            return obj();
        });
    }

    private static String email(Server.Req r) {
        String email = r.need("username");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw error("Enter a valid email address.");
        }
        return email;
    }

    /** Decodes a Base64 password field (the app's encoder appends a newline). */
    static String password(Server.Req r, String field) {
        try {
            String p = new String(Base64.getDecoder().decode(r.need(field).replaceAll("\\s", "")),
                    StandardCharsets.UTF_8);
            if (p.isEmpty()) {
                throw error(field + " is required");
            }
            return p;
        } catch (IllegalArgumentException e) {
            throw error(field + " is not valid Base64.");
        }
    }

    /** "1990-3-7" -> "1990-03-07"; "" or "null" -> null. */
    private static String date(String d) {
        if (d == null || d.trim().isEmpty() || d.trim().equals("null")) {
            return null;
        }
        String[] p = d.trim().split("-");
        try {
            if (p.length == 3) {
                return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])).toString();
            }
        } catch (NumberFormatException | DateTimeException e) {
            // falls through to the error below
        }
        throw error("date_of_birth must be yyyy-MM-dd.");
    }
}
