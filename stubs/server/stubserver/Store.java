package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

/**
 * The in-memory state shared by all endpoint areas. The server runs every handler while holding this
 * object's lock, so handlers use the fields directly; code outside a handler (tests) uses the
 * synchronized methods.
 */
public class Store {

    public static final String DEFAULT_AVATAR = "default_avatar.png";

    public static class User {
        public final int id;
        public final String username;
        public String password;
        public String nickName;
        public String avatar = DEFAULT_AVATAR;
        public boolean gender = true;
        public String dateOfBirth;
        public String cellPhone;
        public int ratesIndex;
        public String rongToken;
        /** Elo block; elo_rates starts at 1500. */
        public double eloRates = 1500;
        public int totalMatches, winMatches, joinedMatches, joinedActivities, totalActivities;
        /** The last Elo change. */
        public int wonEloRates;
        /** Last uploaded position, null until location/user/position. */
        public Double lt, lg;
        /** device_id -> jpush_reg_id ("" when not known yet). */
        public final Map<String, String> devices = new LinkedHashMap<>();

        User(int id, String username) {
            this.id = id;
            this.username = username;
        }
    }

    /** A directed relation user -> friend. */
    public static class Edge {
        public boolean friend, blocked;
    }

    /** A discussion known to the server: what it belongs to and who was added to it. */
    public static class Discussion {
        /** null (ordinary), "group_activity" or "championship". */
        public String contentType, contentId;
        public final List<Integer> members = new ArrayList<>();
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private int nextId = 10000000;
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, User> byUsername = new HashMap<>();
    public final Map<String, User> tokens = new HashMap<>();
    /** "purpose:username" -> code; purpose is "register" or "reset". */
    public final Map<String, String> mailCodes = new HashMap<>();
    /** username -> code of the last mail sent to it. */
    public final Map<String, String> lastMail = new HashMap<>();
    /** Emails whose registration code was validated, not yet used by a signup. */
    public final List<String> verifiedEmails = new ArrayList<>();
    /** One-time password reset signature -> username. */
    public final Map<String, String> signatures = new HashMap<>();
    /** "from:to" -> relation. */
    public final Map<String, Edge> edges = new LinkedHashMap<>();
    /** Stored reports: {reporter, user_id, content, comment, extras}. */
    public final List<Map<String, Object>> complaints = new ArrayList<>();
    /** Rong discussion id -> discussion. */
    public final Map<String, Discussion> discussions = new HashMap<>();
    /** Championships, their rounds and matches; see ChampionshipApi. */
    public final ChampionshipApi.State championships = new ChampionshipApi.State();
    /** Group events, PVP challenges, matches, invitations and system messages; see EventsApi. */
    public final EventsApi.State events = new EventsApi.State();
    /** Objects stored by the OSS replacement: path -> bytes; the default avatar is a plain grey placeholder image. */
    public final Map<String, byte[]> objects = new HashMap<>(Map.of("/" + DEFAULT_AVATAR, java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR42mOYN28eAAO4AdvUX8G3AAAAAElFTkSuQmCC")));
    /** Pushes handed to the push service for delivery: {registration_id, alert, extras}. */
    public final List<Map<String, Object>> pushes = new ArrayList<>();
    /** Whether a pending PVP invitation exists from the first user to the second; set by the PVP area. */
    public BiPredicate<User, User> hasInvitation = (from, to) -> false;

    /** Pushes the alert with its extras (a JSON text) to each device of the user whose push registration is known. */
    public synchronized void push(User to, String alert, String extras) {
        for (String reg : to.devices.values()) {
            if (!reg.isEmpty()) {
                pushes.add(Json.obj("registration_id", reg, "alert", alert, "extras", extras));
            }
        }
    }

    /** Takes the pushes waiting for the device with this registration id, oldest first. */
    public synchronized List<Map<String, Object>> takePushes(String registrationId) {
        List<Map<String, Object>> out = new ArrayList<>();
        pushes.removeIf(p -> registrationId.equals(p.get("registration_id")) && out.add(p));
        return out;
    }

    public static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    public synchronized User addUser(String username, String password, String nickName) {
        User u = new User(nextId++, username);
        u.password = password;
        u.nickName = nickName;
        if (username.indexOf('@') < 0) {
            u.cellPhone = username;
        }
        newRongToken(u);
        users.put(u.id, u);
        byUsername.put(username, u);
        return u;
    }

    /** The user with this id (as a number or digit string), or null. */
    public synchronized User user(Object id) {
        if (id == null) {
            return null;
        }
        try {
            return users.get(Integer.valueOf(id.toString().trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public synchronized User userByToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    public synchronized String newToken(User u) {
        String t = hex(20);
        tokens.put(t, u);
        return t;
    }

    /** Rong tokens are "rong-<userId>-<random hex>"; the RongCloud replacement reads the user id from them. */
    public synchronized String newRongToken(User u) {
        u.rongToken = "rong-" + u.id + "-" + hex(8);
        return u.rongToken;
    }

    /** "Sends" a mail with a fresh code: it is printed and kept as the address's last mail. */
    public synchronized String sendMailCode(String email, String purpose) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        mailCodes.put(purpose + ":" + email, code);
        lastMail.put(email, code);
        System.out.println("MAIL to " + email + ": code " + code);
        return code;
    }

    /** The code in the last mail sent to this address, or null. */
    public synchronized String lastMailCode(String email) {
        return lastMail.get(email);
    }

    /** Checks a mailed code and uses it up when it matches. */
    public synchronized boolean takeMailCode(String email, String purpose, String code) {
        String key = purpose + ":" + email;
        if (code == null || !code.trim().equals(mailCodes.get(key))) {
            return false;
        }
        mailCodes.remove(key);
        return true;
    }

    public synchronized String newSignature(String username) {
        String s = hex(16);
        signatures.put(s, username);
        return s;
    }

    /** The relation from -> to; created (all false) when create is set, else null when absent. */
    public synchronized Edge edge(User from, User to, boolean create) {
        String k = from.id + ":" + to.id;
        Edge e = edges.get(k);
        if (e == null && create) {
            e = new Edge();
            edges.put(k, e);
        }
        return e;
    }

    public synchronized boolean follows(User from, User to) {
        Edge e = edge(from, to, false);
        return e != null && e.friend;
    }

    public synchronized boolean blocks(User from, User to) {
        Edge e = edge(from, to, false);
        return e != null && e.blocked;
    }

    public synchronized Map<String, Object> elo(User u) {
        return Json.obj("elo_rates", u.eloRates, "total_matches", u.totalMatches, "win_matches", u.winMatches,
                "joined_matches", u.joinedMatches, "joined_activities", u.joinedActivities,
                "total_activities", u.totalActivities);
    }

    /** The common profile object: {user, nick_name, avatar, gender, date_of_birth, cell_phone, elo}. */
    public synchronized Map<String, Object> profile(User u) {
        return Json.obj("user", u.id, "nick_name", u.nickName, "avatar", u.avatar, "gender", u.gender,
                "date_of_birth", u.dateOfBirth, "cell_phone", u.cellPhone, "elo", elo(u));
    }
}
