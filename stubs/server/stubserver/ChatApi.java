/*
 * Registers signed-in routes that link a discussion to a group activity or championship and add
 * members to it. An unknown discussion id is created on upload or join, and details gives a null
 * content_type when nothing is linked.
 */
package stubserver;

import java.util.List;

import static stubserver.Json.obj;
import static stubserver.Server.error;

/** Discussions linked to group activities and championships (imessage/discussion/*). */
public final class ChatApi {

    private ChatApi() {
    }

    public static void register(Server s) {
        Store st = s.store;

        s.route("GET", "imessage/discussion/details", true, r -> {
            Store.Discussion d = st.discussions.get(r.q("discussion_id"));
            if (d == null || d.contentType == null) {
                return obj("data", obj("content_type", null));
            }
            return obj("data", obj("content_type", d.contentType, "content_id", d.contentId));
        });
        s.route("POST", "imessage/discussion/group_activity/upload", true,
                r -> link(st, r, "group_activity", r.need("activity_id")));
        s.route("POST", "imessage/discussion/championship/upload", true,
                r -> link(st, r, "championship", r.need("championship_id")));
        s.route("POST", "imessage/discussion/join", true, r -> {
            Store.Discussion d = discussion(st, r.need("discussion_id"));
            if (!(r.field("members") instanceof List)) {
                throw error("members must be a list of user ids.");
            }
            for (Object id : (List<?>) r.field("members")) {
                Store.User u = st.user(id);
                if (u == null) {
                    throw error("User not found: " + id);
                }
                if (!d.members.contains(u.id)) {
                    d.members.add(u.id);
                }
            }
            return obj();
        });
    }

    private static Object link(Store st, Server.Req r, String type, String contentId) {
        Store.Discussion d = discussion(st, r.need("discussion_id"));
        d.contentType = type;
        d.contentId = contentId;
        if (!d.members.contains(r.user.id)) {
            d.members.add(r.user.id);
        }
        return obj();
    }

    private static Store.Discussion discussion(Store st, String id) {
        return st.discussions.computeIfAbsent(id, k -> new Store.Discussion());
    }
}
