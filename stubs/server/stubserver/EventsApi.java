/*
 * Registers the event routes and keeps activities, matches, invitations and system messages in the
 * State held by the Store, with ids from one shared counter. Every POST runs through post, which
 * then recounts each user's match and activity totals from that state. A PVP activity and its
 * match share an id: an upload stores both scores and waits for the opponent, whose confirm
 * applies Elo or whose reject clears the scores. Group joiners become players while max_members
 * allows, or candidates otherwise, and promote moves candidates up when a place opens; each change
 * is pushed and stored as a message.
 */
package stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.Json.obj;
import static stubserver.Server.error;

/**
 * Group events, PVP challenges and their matches, Elo, system messages, nearby search, records and
 * schedules (activity/*, invitation/activity*, invitation/group/*, message/listings, location/*nearby,
 * match/*). Codes as the app reads them: activity_type 1 PVP, 2 group; group member_type 1 manager,
 * 2 player, 3 candidate (waiting list); PVP state 1 scheduled, 2 score uploaded, 3 finished; group
 * state 1 until its end time, then 2; match status 0 upload needed, 1 final, 2 awaiting confirmation.
 * A PVP match has the id of its activity.
 */
public final class EventsApi {

    /** The area's state, held by Store.events. */
    public static class State {
        private int next = 1;
        final Map<String, Act> acts = new LinkedHashMap<>();
        final Map<String, Match> matches = new LinkedHashMap<>();
        final Map<String, Inv> invitations = new LinkedHashMap<>();
        final List<Msg> messages = new ArrayList<>();
        /** The store this state belongs to (for pushes). */
        Store store;

        String id() {
            return String.valueOf(next++);
        }
    }

    static class Act {
        String id, createdAt, startAt, until;
        int type, createdBy, scoreFrom = 600, scoreTo = 5000, maxMembers, pvpState = 1;
        /** name, country, city, address, address1, description. */
        final Map<String, String> info = new HashMap<>();
        Double lt, lg;
        boolean removed;
        /** Group members in join order. */
        final List<Member> members = new ArrayList<>();
        /** Users who have been a manager or player of this group (for total_activities). */
        final Set<Integer> ever = new LinkedHashSet<>();
    }

    static class Member {
        String id;
        int user, type;
        /** Attended, as marked by the roll call. */
        boolean present;
    }

    static class Match {
        String id, createdAt;
        Act act;
        int status;
        /** Per player; for group matches index 0 is the uploader. */
        final int[] user = new int[2], score = new int[2], delta = new int[2];
        final boolean[] confirm = new boolean[2];
    }

    static class Inv {
        String id, updatedAt, status = "pending";
        int creator, invited;
    }

    static class Msg {
        String id, createdAt, actId, content;
        int recipient, sender, type;
        boolean read;
    }

    private static final String[] TEXT = {"name", "country", "city", "address", "address1", "description"};
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
    private static final int K = 32, ELO_MIN = 600, ELO_MAX = 5000;

    private EventsApi() {
    }

    public static void register(Server s) {
        Store st = s.store;
        State es = st.events;
        es.store = st;
        st.hasInvitation = (from, to) -> es.invitations.values().stream()
                .anyMatch(i -> i.status.equals("pending") && i.creator == from.id && i.invited == to.id);

        post(s, "activity/new", r -> {
            int type = (int) r.num("activity_type");
            need(type == 1 || type == 2, "activity_type must be 1 or 2.");
            Act a = new Act();
            a.type = type;
            a.createdBy = r.user.id;
            fill(a, r, true);
            a.id = es.id();
            a.createdAt = now();
            if (type == 2) {
                es.acts.put(a.id, a);
                add(a, r.user.id, 1);
                return obj("id", a.id);
            }
            Match m = new Match();
            m.id = a.id;
            m.act = a;
            m.createdAt = a.createdAt;
            m.user[0] = r.user.id;
            m.user[1] = opponent(st, r).id;
            int won = upload(st, es, m, r);
            es.acts.put(a.id, a);
            es.matches.put(m.id, m);
            return obj("id", a.id, "won_rates", won);
        });
        post(s, "activity/modify", r -> {
            Act a = act(es, r.need("id"), 0);
            if (a.type == 2) {
                need(a.createdBy == r.user.id, "Only the organizer can edit this event.");
            } else {
                need(idx(es.matches.get(a.id), r.user.id) >= 0, "You are not a player of this match.");
                need(a.pvpState == 1, "The match can no longer be changed.");
            }
            fill(a, r, false);
            promote(st, es, a);
            return obj();
        });
        post(s, "activity/remove", r -> {
            remove(st, es, act(es, r.need("id"), 0), r.user);
            return obj();
        });

        s.route("GET", "activity/group/details", true, r -> {
            Act a = act(es, r.q("id"), 2);
            Member me = member(a, r.user.id);
            // The players; the organizer is sent apart as manager (the chat adds the organizer to them).
            List<Object> members = new ArrayList<>();
            for (Member m : players(a, true)) {
                members.add(mini(st, m.user));
            }
            Map<String, Object> d = obj("id", a.id, "discussion_id", discussion(st, a), "created_by", a.createdBy,
                    "start_at", a.startAt, "until", a.until, "joined", joined(a), "max_members", a.maxMembers,
                    "score_from", a.scoreFrom, "score_to", a.scoreTo, "state", groupState(a),
                    "location", obj("longitude", a.lg, "latitude", a.lt), "manager", mini(st, a.createdBy),
                    "my_info", obj("has_joined", me != null && me.type != 3, "member_type", me == null ? null : me.type,
                            "elo_rates", r.user.eloRates), "members", members);
            d.putAll(a.info);
            return d;
        });
        post(s, "activity/group/join", r -> {
            Act a = act(es, r.need("activity_id"), 2);
            need(groupState(a) == 1, "This event has ended.");
            need(member(a, r.user.id) == null, "You have already joined this event.");
            need(r.user.eloRates >= a.scoreFrom && r.user.eloRates <= a.scoreTo, "Your Elo rating "
                    + (int) r.user.eloRates + " is outside this event's range " + a.scoreFrom + "-" + a.scoreTo + ".");
            return obj("member_type", add(a, r.user.id, 0).type);
        });
        post(s, "activity/group/quit", r -> {
            Act a = act(es, r.need("activity_id"), 2);
            Member m = member(a, r.user.id);
            need(m != null, "You are not a member of this event.");
            if (m.type == 1) {
                remove(st, es, a, r.user);
            } else {
                a.members.remove(m);
                promote(st, es, a);
            }
            return obj();
        });
        s.route("GET", "activity/group/members", true, r -> {
            Act a = act(es, r.q("activity_id"), 2);
            List<Object> members = new ArrayList<>(), candidates = new ArrayList<>();
            for (Member m : players(a, "player".equals(r.q("type")))) {
                members.add(entry(st, a, m));
            }
            for (Member m : a.members) {
                if (m.type == 3) {
                    candidates.add(entry(st, a, m));
                }
            }
            return obj("members", members, "candidates", candidates);
        });
        post(s, "activity/group/members/remove", r -> {
            Act a = managed(es, r);
            Member m = member(a, (int) r.num("id"));
            need(m != null, "That user is not a member of this event.");
            need(m.type != 1, "The organizer cannot be removed.");
            a.members.remove(m);
            message(es, m.user, r.user, 2, a.id, r.user.nickName + " removed you from the event " + name(a) + ".");
            promote(st, es, a);
            return obj();
        });
        post(s, "activity/group/members/absent", r -> {
            Act a = managed(es, r);
            need(r.field("data") instanceof List, "data must be a list.");
            Map<Member, Boolean> marks = new HashMap<>();
            for (Object o : (List<?>) r.field("data")) {
                need(o instanceof Map, "Each data entry must be an object.");
                Map<?, ?> e = (Map<?, ?>) o;
                Member m = e.get("member") != null ? member(a, id(e.get("member"))) : null;
                for (Member x : a.members) {
                    if (m == null && x.id.equals(String.valueOf(e.get("id")))) {
                        m = x;
                    }
                }
                need(m != null && m.type != 3, "Not a player of this event: " + e.get("member"));
                String v = String.valueOf(e.get("has_joined"));
                marks.put(m, v.equals("1") || v.equals("true"));
            }
            marks.forEach((m, v) -> m.present = v);
            // The organizer takes the roll call, so is there.
            member(a, r.user.id).present = true;
            return obj();
        });
        s.route("GET", "activity/group/invitation_friends", true, r -> {
            Act a = act(es, r.q("activity_id"), 2);
            List<Object> out = new ArrayList<>();
            for (Store.User u : st.users.values()) {
                if (st.follows(r.user, u) && !st.blocks(r.user, u) && !st.blocks(u, r.user) && member(a, u.id) == null) {
                    out.add(mini(st, u.id));
                }
            }
            return out;
        });
        post(s, "invitation/group/members/send", r -> {
            Act a = managed(es, r);
            need(r.field("users") instanceof List, "users must be a list.");
            List<Store.User> users = new ArrayList<>();
            for (Object o : (List<?>) r.field("users")) {
                Store.User u = st.user(o instanceof Map ? ((Map<?, ?>) o).get("user") : o);
                need(u != null, "User not found: " + o);
                if (member(a, u.id) == null && !users.contains(u)) {
                    users.add(u);
                }
            }
            for (Store.User u : users) {
                boolean waiting = add(a, u.id, 0).type == 3;
                message(es, u.id, r.user, 2, a.id, r.user.nickName + " added you to the event " + name(a)
                        + (waiting ? " (waiting list)." : "."));
            }
            return obj();
        });
        s.route("GET", "activity/group_matches", true, r -> {
            Act a = act(es, r.q("activity_id"), 2);
            List<Object> out = new ArrayList<>();
            for (Match m : matches(es, a)) {
                List<Object> ps = new ArrayList<>();
                for (int i = 1; i >= 0; i--) {
                    ps.add(obj("player", m.user[i], "score", m.score[i], "profile", st.profile(st.users.get(m.user[i]))));
                }
                out.add(0, obj("id", m.id, "status", m.status, "activity", a.id, "details", obj("address",
                        a.info.get("address"), "start_at", a.startAt, "until", a.until), "match_players", ps));
            }
            return out;
        });
        s.route("GET", "activity/group/rankings", true, r -> {
            Act a = act(es, r.q("activity_id"), 2);
            Map<Integer, Integer> wins = new LinkedHashMap<>();
            for (Match m : matches(es, a)) {
                for (int i = 0; i < 2; i++) {
                    wins.merge(m.user[i], m.score[i] > m.score[1 - i] ? 1 : 0, Integer::sum);
                }
            }
            List<Map.Entry<Integer, Integer>> list = new ArrayList<>(wins.entrySet());
            list.sort(Map.Entry.<Integer, Integer>comparingByValue().reversed());
            List<Object> out = new ArrayList<>();
            for (Map.Entry<Integer, Integer> e : list) {
                out.add(obj("won_matches", e.getValue(), "user_profile", mini(st, e.getKey())));
            }
            return out;
        });
        post(s, "activity/group/match/upload", r -> {
            Act a = act(es, r.need("activity_id"), 2);
            Store.User comp = opponent(st, r);
            Member me = member(a, r.user.id), other = member(a, comp.id);
            need(me != null && me.type != 3, "You are not a player of this event.");
            need(other != null && other.type != 3, "The opponent is not a player of this event.");
            Match m = new Match();
            m.id = es.id();
            m.act = a;
            m.createdAt = now();
            m.user[0] = r.user.id;
            m.user[1] = comp.id;
            m.score[0] = score(r, "own_score");
            m.score[1] = score(r, "competitor_score");
            own(r);
            es.matches.put(m.id, m);
            apply(st, m);
            return obj("won_rates", m.delta[0]);
        });

        s.route("GET", "activity/pvp/details", true, r -> {
            Act a = act(es, r.q("id"), 1);
            Match m = es.matches.get(a.id);
            List<Object> ps = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                ps.add(obj("player", m.user[i], "score", m.score[i], "score_confirm", m.confirm[i],
                        "profile", st.profile(st.users.get(m.user[i]))));
            }
            Map<String, Object> d = obj("id", a.id, "state", a.pvpState, "activity_type", 1, "created_by", a.createdBy,
                    "score_from", a.scoreFrom, "score_to", a.scoreTo, "start_at", a.startAt, "until", a.until,
                    "location", obj("latitude", a.lt, "longitude", a.lg), "match_players", ps);
            d.putAll(a.info);
            return d;
        });
        s.route("GET", "activity/match/details", true, r -> details(st, match(es, r.q("id"))));
        s.route("GET", "match/listings", true, r -> {
            List<Object> out = new ArrayList<>();
            for (Match m : es.matches.values()) {
                int i = idx(m, r.user.id);
                // A score is waited for once the match has its time (the upload screen shows it).
                if (i >= 0 && m.act.type == 1 && (m.status == 0 && m.act.startAt != null || m.status == 2 && !m.confirm[i])) {
                    out.add(details(st, m));
                }
            }
            return obj("data", out);
        });
        post(s, "activity/match/upload", r -> {
            Match m = match(es, r.need("match_id"));
            need(m.act.type == 1, "Event matches are uploaded through the event.");
            need(m.status == 0, "The score of this match has already been uploaded.");
            return obj("won_rates", upload(st, es, m, r));
        });
        post(s, "activity/match/confirm", r -> {
            Match m = match(es, r.need("match_id"));
            int i = idx(m, r.user.id);
            need(i >= 0, "You are not a player of this match.");
            need(m.status == 2 && !m.confirm[i] && m.confirm[1 - i], "No score is waiting for your confirmation.");
            String c = r.need("score_confirm");
            need(c.equals("true") || c.equals("false"), "score_confirm must be true or false.");
            if (c.equals("true")) {
                apply(st, m);
                m.act.pvpState = 3;
                message(es, m.user[1 - i], r.user, 1, m.act.id, r.user.nickName + " confirmed the score "
                        + m.score[1 - i] + ":" + m.score[i] + ".");
                return obj("won_rates", m.delta[i]);
            }
            m.status = 0;
            m.score[0] = m.score[1] = 0;
            m.confirm[0] = m.confirm[1] = false;
            m.act.pvpState = 1;
            message(es, m.user[1 - i], r.user, 1, m.act.id, r.user.nickName
                    + " rejected the score. Please upload it again.");
            return obj();
        });

        post(s, "invitation/activity/pvp/send", r -> {
            Store.User u = ContactsApi.other(st, r);
            need(r.str("type") == null || r.str("type").equals("pvp_activity"), "Unknown invitation type.");
            need(!st.blocks(u, r.user) && !st.blocks(r.user, u), "This user cannot be invited.");
            for (Inv i : es.invitations.values()) {
                if (i.status.equals("pending") && i.creator == r.user.id && i.invited == u.id) {
                    return obj("data", obj("invitation_id", i.id));
                }
            }
            Inv i = new Inv();
            i.id = es.id();
            i.creator = r.user.id;
            i.invited = u.id;
            i.updatedAt = now();
            es.invitations.put(i.id, i);
            message(es, u.id, r.user, 0, null, r.user.nickName + " challenged you to a match.");
            return obj("data", obj("invitation_id", i.id));
        });
        post(s, "invitation/activity/pvp/cancel", r -> {
            Inv i = invitation(es, r, true);
            close(es, i, "cancelled", r.user, null, " withdrew the challenge.");
            return obj();
        });
        post(s, "invitation/activity/pvp/reject", r -> {
            Inv i = invitation(es, r, false);
            close(es, i, "rejected", r.user, null, " declined your challenge.");
            return obj();
        });
        post(s, "invitation/activity/pvp/apply", r -> {
            Inv i = invitation(es, r, false);
            Act a = new Act();
            a.id = es.id();
            a.type = 1;
            a.createdAt = now();
            a.createdBy = i.creator;
            for (String k : TEXT) {
                a.info.put(k, "");
            }
            a.info.put("name", "PongLadder");
            Match m = new Match();
            m.id = a.id;
            m.act = a;
            m.createdAt = a.createdAt;
            m.user[0] = i.creator;
            m.user[1] = i.invited;
            es.acts.put(a.id, a);
            es.matches.put(m.id, m);
            close(es, i, "accepted", r.user, a.id, " accepted your challenge. Set the time and place of the match.");
            return obj("activity_id", a.id);
        });
        s.route("GET", "invitation/activities", true, r -> {
            String with = r.q("with");
            List<Object> out = new ArrayList<>();
            for (Inv i : es.invitations.values()) {
                boolean mine = with == null ? i.creator == r.user.id || i.invited == r.user.id
                        : i.invited == r.user.id && String.valueOf(i.creator).equals(with.trim());
                if (mine && i.status.equals("pending")) {
                    out.add(0, obj("id", i.id, "invitation", i.id, "updated_at", i.updatedAt,
                            "creator_profile", st.profile(st.users.get(i.creator)),
                            "invited_user_profile", st.profile(st.users.get(i.invited))));
                }
            }
            // With "with", an empty object tells the chat screen to hide its accept/ignore bar.
            if (with != null && out.isEmpty()) {
                out.add(obj());
            }
            return out;
        });
        s.route("GET", "message/listings", true, r -> {
            need("system".equals(r.q("msg_type")), "msg_type must be system.");
            List<Object> out = new ArrayList<>();
            for (Msg m : es.messages) {
                if (m.recipient == r.user.id && !m.read) {
                    m.read = true;
                    Store.User from = st.users.get(m.sender);
                    out.add(0, obj("id", m.id, "created_at", m.createdAt, "message_body", obj("sender_profile",
                            st.profile(from), "content", m.content, "extras", obj("activity",
                                    m.actId == null ? null : obj("type", m.type, "id", m.actId)))));
                }
            }
            return out;
        });

        s.route("GET", "location/user/nearby", true, r -> {
            double lt = qnum(r, "lt"), lg = qnum(r, "lg");
            double min = r.q("elo_min") == null ? 0 : qnum(r, "elo_min");
            double max = r.q("elo_max") == null ? Double.MAX_VALUE : qnum(r, "elo_max");
            List<Store.User> list = new ArrayList<>();
            for (Store.User u : st.users.values()) {
                if (u != r.user && u.lt != null && !st.blocks(u, r.user) && !st.blocks(r.user, u)
                        && u.eloRates >= min && u.eloRates <= max) {
                    list.add(u);
                }
            }
            list.sort(Comparator.comparingDouble(u -> distance(lt, lg, u.lt, u.lg)));
            List<Object> out = new ArrayList<>();
            for (Store.User u : list.subList(0, Math.min(100, list.size()))) {
                out.add(obj("user_profile", st.profile(u), "longitude", u.lg, "latitude", u.lt));
            }
            return obj("data", out);
        });
        s.route("GET", "location/group_activity/nearby", true, r -> {
            double lt = qnum(r, "lt"), lg = qnum(r, "lg");
            List<Act> list = new ArrayList<>();
            for (Act a : es.acts.values()) {
                if (a.type == 2 && !a.removed) {
                    list.add(a);
                }
            }
            list.sort(Comparator.comparingDouble(a -> distance(lt, lg, a.lt, a.lg)));
            List<Object> out = new ArrayList<>();
            for (Act a : list.subList(0, Math.min(100, list.size()))) {
                out.add(obj("activity_details", obj("id", a.id, "name", name(a), "created_at", a.createdAt,
                        "address", a.info.get("address"), "start_at", a.startAt, "until", a.until, "joined", joined(a),
                        "max_members", a.maxMembers, "created_by", a.createdBy,
                        "location", obj("longitude", a.lg, "latitude", a.lt))));
            }
            return obj("data", out);
        });

        s.route("GET", "match/records", true, r -> {
            Store.User u = st.user(r.q("user_id"));
            need(u != null, "User not found.");
            List<Object> records = new ArrayList<>();
            for (Match m : es.matches.values()) {
                if (m.status == 1 && idx(m, u.id) >= 0) {
                    List<Object> ps = new ArrayList<>();
                    for (int i = 0; i < 2; i++) {
                        ps.add(obj("elo_rates", m.delta[i], "score", m.score[i], "profile", mini(st, m.user[i])));
                    }
                    records.add(0, obj("match_players", ps, "details", obj("address", m.act.info.get("address"),
                            "start_at", orEmpty(m.act.startAt), "until", orEmpty(m.act.until))));
                }
            }
            return obj("data", obj("win_matches", u.winMatches, "total_matches", u.totalMatches, "records", records));
        });
        s.route("GET", "match/schedules", true, r -> {
            Store.User u = st.user(r.q("user_id"));
            need(u != null, "User not found.");
            List<Object> out = new ArrayList<>();
            for (Act a : es.acts.values()) {
                Match pvp = es.matches.get(a.id);
                boolean in = a.type == 1 ? idx(pvp, u.id) >= 0 && a.pvpState < 3
                        : member(a, u.id) != null && groupState(a) == 1;
                if (a.removed || !in) {
                    continue;
                }
                List<Object> ps = null;
                if (a.type == 1) {
                    ps = new ArrayList<>();
                    for (int p : pvp.user) {
                        ps.add(obj("player", p, "profile", st.profile(st.users.get(p))));
                    }
                }
                Map<String, Object> e = obj("schedule_match_type", "activity", "id", a.id, "created_at", a.createdAt,
                        "joined", a.type == 2 ? joined(a) : 2, "activity_type", a.type, "start_at", a.startAt,
                        "until", a.until, "created_by", a.createdBy, "manager", a.type == 2 ? a.createdBy : null,
                        "max_members", a.maxMembers, "score_from", a.scoreFrom, "score_to", a.scoreTo, "match_players", ps);
                e.putAll(a.info);
                out.add(e);
            }
            out.addAll(ChampionshipApi.schedules(st, u.id));
            return obj("data", out);
        });
    }

    /** A POST route that recounts every user's match and activity statistics after it changed state. */
    private static void post(Server s, String path, Server.Handler h) {
        s.route("POST", path, true, r -> {
            Object out = h.handle(r);
            recount(s.store);
            return out;
        });
    }

    static void need(boolean ok, String detail) {
        if (!ok) {
            throw error(detail);
        }
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /** "yyyy-MM-dd HH:mm:ss+00" as sent (device wall clock) -> "yyyy-MM-ddTHH:mm:ssZ" with the same digits. */
    static String time(String k, String v) {
        need(v.matches("\\d{4}-\\d{2}-\\d{2}[ T]\\d{2}:\\d{2}:\\d{2}.*"), k + " must be yyyy-MM-dd HH:mm:ss.");
        return v.substring(0, 10) + "T" + v.substring(11, 19) + "Z";
    }

    /** Sets the fields of new (all) or modify (those present); on modify lt = lg = 0 (failed lookup) keeps the place. */
    private static void fill(Act a, Server.Req r, boolean create) {
        Map<String, String> text = new HashMap<>();
        for (String k : TEXT) {
            String v = r.str(k);
            if (v != null || create) {
                text.put(k, v == null ? "" : v.trim());
            }
        }
        need(!"".equals(text.get("name")), "name is required");
        String start = create ? r.need("start_at") : r.str("start_at"), until = create ? r.need("until") : r.str("until");
        start = start == null ? a.startAt : time("start_at", start);
        until = until == null ? a.until : time("until", until);
        need(start == null || until == null || until.compareTo(start) > 0, "The end time must be after the start time.");
        int from = r.field("score_from") == null ? a.scoreFrom : (int) r.num("score_from");
        int to = r.field("score_to") == null ? a.scoreTo : (int) r.num("score_to");
        int max = r.field("max_members") == null ? a.maxMembers : (int) r.num("max_members");
        need(from >= ELO_MIN && to <= ELO_MAX && from < to, "The Elo range must lie within 600-5000.");
        need(max >= 0, "max_members must be 0 or more.");
        Double lt = r.field("lt") == null ? a.lt : (Double) r.num("lt");
        Double lg = r.field("lg") == null ? a.lg : (Double) r.num("lg");
        a.info.putAll(text);
        a.startAt = start;
        a.until = until;
        a.scoreFrom = from;
        a.scoreTo = to;
        a.maxMembers = max;
        if (create || lt == null || lg == null || lt != 0 || lg != 0) {
            a.lt = lt;
            a.lg = lg;
        }
    }

    private static String name(Act a) {
        return a.info.get("name");
    }

    private static Act act(State es, String id, int type) {
        Act a = id == null ? null : es.acts.get(id.trim());
        need(a != null && !a.removed && (type == 0 || a.type == type), "Activity not found.");
        return a;
    }

    /** The group of the body's activity_id, which the caller manages. */
    private static Act managed(State es, Server.Req r) {
        Act a = act(es, r.need("activity_id"), 2);
        need(a.createdBy == r.user.id, "Only the organizer can do this.");
        return a;
    }

    private static Match match(State es, String id) {
        Match m = id == null ? null : es.matches.get(id.trim());
        need(m != null && !m.act.removed, "Match not found.");
        return m;
    }

    /** The matches of a group, oldest first. */
    private static List<Match> matches(State es, Act a) {
        List<Match> out = new ArrayList<>();
        for (Match m : es.matches.values()) {
            if (m.act == a) {
                out.add(m);
            }
        }
        return out;
    }

    /** The player index (0 or 1) of the user in the match, or -1. */
    private static int idx(Match m, int user) {
        return m == null ? -1 : m.user[0] == user ? 0 : m.user[1] == user ? 1 : -1;
    }

    private static int groupState(Act a) {
        return a.until != null && now().compareTo(a.until) >= 0 ? 2 : 1;
    }

    private static Member member(Act a, int user) {
        for (Member m : a.members) {
            if (m.user == user) {
                return m;
            }
        }
        return null;
    }

    /** The manager and players (or only the players), manager first. */
    private static List<Member> players(Act a, boolean onlyPlayers) {
        List<Member> out = new ArrayList<>();
        for (Member m : a.members) {
            if (m.type == 1 && !onlyPlayers) {
                out.add(0, m);
            } else if (m.type == 2) {
                out.add(m);
            }
        }
        return out;
    }

    private static int joined(Act a) {
        return players(a, false).size();
    }

    private static boolean room(Act a) {
        return a.maxMembers <= 0 || joined(a) < a.maxMembers;
    }

    /** Adds a member: type 1, or (type 0) a player while there is room, else a candidate. */
    private static Member add(Act a, int user, int type) {
        Member m = new Member();
        m.id = a.id + "-" + user;
        m.user = user;
        m.type = type != 0 ? type : room(a) ? 2 : 3;
        a.members.add(m);
        if (m.type != 3) {
            a.ever.add(user);
        }
        return m;
    }

    /** Moves the oldest candidates up while there is room. */
    private static void promote(Store st, State es, Act a) {
        for (Member m : a.members) {
            if (m.type == 3 && room(a)) {
                m.type = 2;
                a.ever.add(m.user);
                message(es, m.user, st.users.get(a.createdBy), 2, a.id, "A place opened up: you are now a player of "
                        + name(a) + ".");
            }
        }
    }

    /** Cancels a PVP (either player, before a result) or dissolves a group (its organizer). */
    private static void remove(Store st, State es, Act a, Store.User by) {
        List<Integer> others = new ArrayList<>();
        if (a.type == 1) {
            Match m = es.matches.get(a.id);
            int i = idx(m, by.id);
            need(i >= 0, "You are not a player of this match.");
            need(a.pvpState == 1, "A match with an uploaded score cannot be cancelled.");
            es.matches.remove(a.id);
            others.add(m.user[1 - i]);
        } else {
            need(a.createdBy == by.id, "Only the organizer can cancel this event.");
            for (Member m : a.members) {
                if (m.user != by.id) {
                    others.add(m.user);
                }
            }
        }
        a.removed = true;
        for (int u : others) {
            message(es, u, by, a.type, a.id, by.nickName + " cancelled " + (a.type == 1 ? "the match." : "the event "
                    + name(a) + "."));
        }
    }

    /** A system message for the user (type 0 about an invitation, 1 PVP, 2 group), pushed to the user's devices. */
    private static void message(State es, int to, Store.User from, int type, String actId, String content) {
        es.store.push(es.store.users.get(to), content, Json.write(obj("type", type, "activity_id", actId)));
        Msg m = new Msg();
        m.id = es.id();
        m.createdAt = now();
        m.recipient = to;
        m.sender = from.id;
        m.type = type;
        m.actId = actId;
        m.content = content;
        es.messages.add(m);
    }

    private static int id(Object v) {
        try {
            return Integer.parseInt(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            throw error("Not a user id: " + v);
        }
    }

    private static int score(Server.Req r, String k) {
        String v = r.need(k);
        need(v.matches("\\d{1,3}"), k + " must be a whole number.");
        return Integer.parseInt(v);
    }

    /** own_id, when sent, must be the signed-in user. */
    private static void own(Server.Req r) {
        need(r.str("own_id") == null || r.str("own_id").trim().equals(String.valueOf(r.user.id)),
                "own_id must be your own user id.");
    }

    /** The body's competitor_id: an existing user other than the caller. */
    private static Store.User opponent(Store st, Server.Req r) {
        Store.User u = st.user(r.need("competitor_id"));
        need(u != null, "Opponent not found.");
        need(u != r.user, "You cannot play against yourself.");
        return u;
    }

    /** Stores an uploaded PVP score (uploader confirmed, opponent to confirm); returns the caller's projected change. */
    private static int upload(Store st, State es, Match m, Server.Req r) {
        int i = idx(m, r.user.id);
        need(i >= 0, "You are not a player of this match.");
        need(opponent(st, r).id == m.user[1 - i], "competitor_id is not your opponent in this match.");
        own(r);
        int mine = score(r, "own_score"), theirs = score(r, "competitor_score");
        m.score[i] = mine;
        m.score[1 - i] = theirs;
        m.confirm[i] = true;
        m.confirm[1 - i] = false;
        m.status = 2;
        m.act.pvpState = 2;
        message(es, m.user[1 - i], r.user, 1, m.act.id, r.user.nickName + " uploaded the score " + theirs + ":" + mine
                + ". Please confirm it.");
        return elo(st, m)[i];
    }

    /** The Elo changes of both players from their present ratings: K 32, a draw scores 0.5. */
    private static int[] elo(Store st, Match m) {
        double ra = st.users.get(m.user[0]).eloRates, rb = st.users.get(m.user[1]).eloRates;
        double ea = 1 / (1 + Math.pow(10, (rb - ra) / 400));
        double sa = m.score[0] > m.score[1] ? 1 : m.score[0] < m.score[1] ? 0 : 0.5;
        return new int[]{(int) Math.round(K * (sa - ea)), (int) Math.round(K * (ea - sa))};
    }

    /** Makes the match final and applies the Elo changes, kept within 600-5000. */
    private static void apply(Store st, Match m) {
        int[] d = elo(st, m);
        for (int i = 0; i < 2; i++) {
            Store.User u = st.users.get(m.user[i]);
            double before = u.eloRates;
            u.eloRates = Math.max(ELO_MIN, Math.min(ELO_MAX, before + d[i]));
            m.delta[i] = (int) Math.round(u.eloRates - before);
            u.wonEloRates = m.delta[i];
        }
        m.status = 1;
        m.confirm[0] = m.confirm[1] = true;
    }

    /** Recomputes each user's total/win/joined matches and total/joined activities from the stored state. */
    private static void recount(Store st) {
        State es = st.events;
        for (Store.User u : st.users.values()) {
            u.totalMatches = u.winMatches = u.joinedMatches = u.totalActivities = u.joinedActivities = 0;
        }
        for (Match m : es.matches.values()) {
            for (int i = 0; i < 2; i++) {
                Store.User u = st.users.get(m.user[i]);
                u.joinedMatches++;
                if (m.status == 1) {
                    u.totalMatches++;
                    u.winMatches += m.score[i] > m.score[1 - i] ? 1 : 0;
                }
            }
        }
        for (Act a : es.acts.values()) {
            if (a.type == 2 && !a.removed) {
                for (int u : a.ever) {
                    st.users.get(u).totalActivities++;
                }
                for (Member m : a.members) {
                    st.users.get(m.user).joinedActivities += m.present ? 1 : 0;
                }
            }
        }
    }

    /** The pending invitation named by invitation_id, which the caller created (or else received). */
    private static Inv invitation(State es, Server.Req r, boolean creator) {
        String id = r.str("invitation_id");
        need(id != null && !id.equals("null"), "invitation_id is required");
        Inv i = es.invitations.get(id.trim());
        need(i != null && i.status.equals("pending") && (creator ? i.creator : i.invited) == r.user.id,
                "No such pending invitation.");
        return i;
    }

    /** Closes an invitation and tells the other side. */
    private static void close(State es, Inv i, String status, Store.User by, String actId, String text) {
        i.status = status;
        i.updatedAt = now();
        message(es, by.id == i.creator ? i.invited : i.creator, by, actId == null ? 0 : 1, actId, by.nickName + text);
    }

    private static Map<String, Object> mini(Store st, int id) {
        Store.User u = st.users.get(id);
        return obj("user", u.id, "nick_name", u.nickName, "avatar", u.avatar);
    }

    private static Map<String, Object> entry(Store st, Act a, Member m) {
        return obj("id", m.id, "activity", a.id, "member", m.user, "member_type", m.type, "has_joined", m.present,
                "profile", st.profile(st.users.get(m.user)));
    }

    /** The match as activity/match/details and match/listings send it. */
    private static Map<String, Object> details(Store st, Match m) {
        Act a = m.act;
        List<Object> ps = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            ps.add(obj("player", m.user[i], "score", m.score[i], "score_confirm", m.confirm[i],
                    "profile", st.profile(st.users.get(m.user[i]))));
        }
        return obj("id", m.id, "status", m.status, "description", a.info.get("description"), "details",
                obj("address", a.info.get("address"), "address1", a.info.get("address1"), "start_at", a.startAt,
                        "until", a.until, "location", obj("latitude", a.lt, "longitude", a.lg)), "match_players", ps);
    }

    /** The Rong discussion linked to the group (imessage/discussion/group_activity/upload), or "". */
    private static String discussion(Store st, Act a) {
        for (Map.Entry<String, Store.Discussion> e : st.discussions.entrySet()) {
            if ("group_activity".equals(e.getValue().contentType) && a.id.equals(e.getValue().contentId)) {
                return e.getKey();
            }
        }
        return "";
    }

    static double qnum(Server.Req r, String k) {
        try {
            return Double.parseDouble(r.q(k));
        } catch (NullPointerException | NumberFormatException e) {
            throw error(k + " must be a number");
        }
    }

    private static double distance(double lt1, double lg1, Double lt2, Double lg2) {
        double la = Math.toRadians(lt2 == null ? 0 : lt2), lb = Math.toRadians(lt1);
        double dl = Math.toRadians((lg2 == null ? 0 : lg2) - lg1);
        double h = Math.pow(Math.sin((la - lb) / 2), 2) + Math.cos(la) * Math.cos(lb) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
