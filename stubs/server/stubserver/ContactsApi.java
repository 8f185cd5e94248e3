/*
 * Registers signed-in routes for follow and block edges, user search and reports, all kept in the
 * shared Store. The friendship listing returns only friend or blocked edges that touch the caller.
 * Search skips the caller, stops at 50 users and gives nothing for an empty query. The other
 * method resolves user_id, rejecting unknown users and the caller, and EventsApi reuses it.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static stubserver.Json.obj;
import static stubserver.Server.error;

/** Friendships (follow, block), user search and reports (user/friendship*, user/search, complaint/*). */
public final class ContactsApi {

    static final List<String> REASONS = Arrays.asList("Spam or advertising", "Harassment or abuse",
            "Inappropriate profile", "False match results", "Other");

    private ContactsApi() {
    }

    public static void register(Server s) {
        Store st = s.store;

        s.route("GET", "user/friendships", true, r -> {
            List<Object> out = new ArrayList<>();
            st.edges.forEach((k, e) -> {
                String[] ids = k.split(":");
                Store.User from = st.user(ids[0]), to = st.user(ids[1]);
                if ((from == r.user || to == r.user) && (e.friend || e.blocked)) {
                    out.add(obj("user", from.id, "friend", to.id, "is_friend", e.friend, "is_blocked", e.blocked,
                            "friend_profile", st.profile(to), "user_profile", st.profile(from)));
                }
            });
            return out;
        });
        s.route("GET", "user/search", true, r -> {
            List<Object> out = new ArrayList<>();
            String q = r.q("q") == null ? "" : r.q("q").trim().toLowerCase();
            for (Store.User u : st.users.values()) {
                if (q.isEmpty() || u == r.user || out.size() >= 50) {
                    continue;
                }
                if (u.nickName.toLowerCase().contains(q) || u.username.equalsIgnoreCase(q)
                        || String.valueOf(u.id).equals(q)) {
                    out.add(obj("user", u.id, "nick_name", u.nickName, "avatar", u.avatar));
                }
            }
            return out;
        });
        s.route("POST", "invitation/friendship/send", true, r -> {
            Store.User u = other(st, r);
            if (st.blocks(u, r.user)) {
                throw error("This user has blocked you.");
            }
            st.edge(r.user, u, true).friend = true;
            return obj();
        });
        s.route("POST", "user/friendship/remove", true, r -> {
            st.edge(r.user, other(st, r), true).friend = false;
            return obj();
        });
        s.route("POST", "user/friendship/block", true, r -> {
            st.edge(r.user, other(st, r), true).blocked = true;
            return obj();
        });
        s.route("POST", "user/friendship/unblock", true, r -> {
            st.edge(r.user, other(st, r), true).blocked = false;
            return obj();
        });

        s.route("GET", "complaint/contents", true, r -> obj("data", obj("contents", REASONS)));
        s.route("POST", "complaint/send", true, r -> {
            Store.User u = other(st, r);
            String content = r.need("content");
            if (!REASONS.contains(content)) {
                throw error("Unknown report reason.");
            }
            st.complaints.add(obj("reporter", r.user.id, "user_id", u.id, "content", content,
                    "comment", r.str("comment"), "extras", r.str("extras")));
            return obj();
        });
    }

    /** The user named by the body's user_id, who must exist and not be the caller. */
    static Store.User other(Store st, Server.Req r) {
        Store.User u = st.user(r.need("user_id"));
        if (u == null) {
            throw error("User not found.");
        }
        if (u == r.user) {
            throw error("That is your own account.");
        }
        return u;
    }
}
