/*
 * Keeps championships, rounds and matches in memory in State, with every id drawn from one shared
 * counter, and serves them through routes registered on a Server. The calls must come in order.
 * Players join or are invited while registration is open. Then championship/start either builds
 * groups, dealing players across them back and forth and pairing everyone in a group, or draws a
 * knockout bracket ordered by seed, with empty places as byes. Each game upload recounts its
 * match. Every group must be ended before championship/round/start moves the winners into the next
 * knockout round. The championship ends when one player is left or a final is decided.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import static stubserver.EventsApi.need;
import static stubserver.EventsApi.now;
import static stubserver.EventsApi.time;
import static stubserver.Json.obj;

/**
 * Championships (championship/*, invitation/event/championship/*, location/event/nearby): registration,
 * organizers, a group stage played round robin, knockout rounds drawn by seed, and per-game scores.
 * Codes as the app reads them: championship state 1 registering, 2 in play, 3 ended; PlayerType 1 normal,
 * 2 seeded, 3 candidate; OrganizerType 1 creator, 2 manager, 3 referee; round state 1 ready, 2 in progress,
 * 3 group ended, 4 closed; RoundPlayerState 1 advanced, 2 eliminated, 3 in play, 4 ready; match slot
 * state 1 undecided, 2 winner, 3 loser.
 */
public final class ChampionshipApi {

    /** The area's state, held by Store.championships. */
    public static class State {
        private int next = 1000;
        final Map<String, Champ> champs = new LinkedHashMap<>();
        final Map<String, Round> rounds = new HashMap<>();
        final Map<String, Match> matches = new HashMap<>();

        String id() {
            return String.valueOf(next++);
        }
    }

    static class Champ {
        String id, createdAt;
        /** name, country, city, address, address1, description, start_at, until. */
        final Map<String, Object> info = new LinkedHashMap<>();
        double lt, lg;
        int maxMembers, createdBy, state = 1, advance;
        boolean groups;
        /** user id -> PlayerType, in join order. */
        final Map<Integer, Integer> players = new LinkedHashMap<>();
        /** user id -> OrganizerType. */
        final Map<Integer, Integer> organizers = new LinkedHashMap<>();
        /** Groups first (by index), then knockout rounds in the order drawn (details lists the newest first). */
        final List<Round> rounds = new ArrayList<>();
    }

    static class Round {
        String id, name, createdAt, updatedAt;
        Champ c;
        boolean group;
        /** index: group number from 0, or the bracket size for a knockout round (newest sorts first). */
        int index, size, maxGames, state = 1;
        /** user id -> RoundPlayerState, in group or slot order. */
        final Map<Integer, Integer> players = new LinkedHashMap<>();
        final List<Match> matches = new ArrayList<>();
    }

    static class Match {
        String id;
        Round r;
        int number;
        /** Per slot; a null user is a bye. */
        final Integer[] user = new Integer[2];
        final int[] slot = new int[2], won = new int[2], state = {1, 1};
        final List<Game> games = new ArrayList<>();
    }

    static class Game {
        String id;
        int by;
        /** Per match slot. */
        final int[] points = new int[2];
    }

    private ChampionshipApi() {
    }

    public static void register(Server s) {
        Store st = s.store;
        State cs = st.championships;

        s.route("POST", "championship/new", true, r -> {
            Champ c = new Champ();
            fill(c, r, true);
            c.id = cs.id();
            c.createdAt = now();
            c.createdBy = r.user.id;
            c.organizers.put(r.user.id, 1);
            cs.champs.put(c.id, c);
            return obj("id", c.id);
        });
        s.route("POST", "championship/modify", true, r -> {
            Champ c = open(cs, r.need("id"), r.user);
            fill(c, r, false);
            promote(c);
            return obj();
        });
        s.route("GET", "championship/details", true, r -> {
            Champ c = champ(cs, r.q("id"));
            Integer pt = c.players.get(r.user.id), ot = c.organizers.get(r.user.id);
            List<Object> players = new ArrayList<>(), referees = new ArrayList<>(), groups = new ArrayList<>(),
                    knockouts = new ArrayList<>();
            c.players.forEach((u, t) -> {
                if (t != 3 && players.size() < 3) {
                    players.add(obj("user_profile", up(st, u)));
                }
            });
            c.organizers.keySet().stream().limit(3).forEach(u -> referees.add(obj("user_profile", up(st, u))));
            for (Round rd : c.rounds) {
                List<Object> ps = new ArrayList<>();
                rd.players.keySet().forEach(u -> (rd.group ? groups : ps).add(obj("user_profile", up(st, u))));
                if (!rd.group) {
                    knockouts.add(0, obj("id", rd.id, "players", ps, "round_name", rd.name, "deleted_flag", false,
                            "created_at", rd.createdAt, "updated_at", rd.updatedAt, "round", rd.size,
                            "index", rd.index, "max_games", rd.maxGames, "state", rd.state));
                }
            }
            return obj("id", c.id, "discussion_id", discussion(st, c), "details", details(c),
                    "preview_players", players, "preview_referees", referees, "joined_players", count(c),
                    "joined_referees", c.organizers.size(), "location", obj("latitude", c.lt, "longitude", c.lg),
                    "state", c.state, "has_group_stage", c.groups,
                    "my_profile", obj("organizer_info", ot == null ? null : obj("organizer_type", ot),
                            "player_info", pt == null ? null
                                    : obj("is_player", pt != 3, "type", pt, "user_profile", up(st, r.user.id))),
                    "group_round", groups, "final_rounds", knockouts);
        });
        s.route("GET", "championship/players", true, r -> {
            List<Object> out = new ArrayList<>();
            champ(cs, r.q("championship_id")).players
                    .forEach((u, t) -> out.add(obj("type", t, "user_profile", up(st, u))));
            return obj("data", out);
        });
        s.route("GET", "championship/referees", true, r -> {
            List<Object> out = new ArrayList<>();
            champ(cs, r.q("championship_id")).organizers.keySet().forEach(u -> out.add(obj("user_profile", up(st, u))));
            return obj("data", out);
        });
        s.route("POST", "championship/players/remove", true, r -> {
            Champ c = open(cs, r.need("championship_id"), r.user);
            for (Store.User u : users(st, r, "users")) {
                need(c.players.remove(u.id) != null, u.nickName + " is not a player.");
            }
            promote(c);
            return obj();
        });
        s.route("POST", "championship/referees/remove", true, r -> {
            Champ c = open(cs, r.need("championship_id"), r.user);
            for (Store.User u : users(st, r, "users")) {
                need(u.id != c.createdBy, "The creator cannot be removed.");
                need(c.organizers.remove(u.id) != null, u.nickName + " is not a referee.");
            }
            return obj();
        });
        s.route("POST", "championship/player/join", true, r -> {
            Champ c = registering(cs, r.need("championship_id"));
            need(!c.players.containsKey(r.user.id), "You have already joined.");
            c.players.put(r.user.id, room(c) ? 1 : 3);
            return obj();
        });
        s.route("POST", "championship/player/quit", true, r -> {
            Champ c = registering(cs, r.need("championship_id"));
            need(c.players.remove(r.user.id) != null, "You are not a player.");
            promote(c);
            return obj();
        });
        s.route("POST", "championship/referee/quit", true, r -> {
            Champ c = registering(cs, r.need("championship_id"));
            int t = c.organizers.getOrDefault(r.user.id, 0);
            need(t == 2 || t == 3, t == 1 ? "The creator cannot quit." : "You are not a referee.");
            c.organizers.remove(r.user.id);
            return obj();
        });
        s.route("GET", "championship/invitation_friends", true, r -> {
            Champ c = champ(cs, r.q("championship_id"));
            List<Object> out = new ArrayList<>();
            for (Store.User u : st.users.values()) {
                if (u != r.user && st.follows(r.user, u) && !st.blocks(r.user, u)) {
                    out.add(obj("user", u.id, "nick_name", u.nickName, "avatar", u.avatar,
                            "championship_organizer", c.organizers.get(u.id),
                            "championship_player", c.players.get(u.id)));
                }
            }
            return obj("data", out);
        });
        s.route("POST", "invitation/event/championship/player", true, r -> {
            Champ c = open(cs, r.need("championship_id"), r.user);
            for (Store.User u : users(st, r, "users")) {
                if (!c.players.containsKey(u.id)) {
                    c.players.put(u.id, room(c) ? 1 : 3);
                }
            }
            return obj();
        });
        s.route("POST", "invitation/event/championship/organizer", true, r -> {
            Champ c = open(cs, r.need("championship_id"), r.user);
            users(st, r, "users").forEach(u -> c.organizers.putIfAbsent(u.id, 3));
            return obj();
        });
        s.route("GET", "championship/members", true, r -> {
            Champ c = champ(cs, r.q("championship_id"));
            Set<Integer> ids = new LinkedHashSet<>(c.players.keySet());
            ids.addAll(c.organizers.keySet());
            List<Object> out = new ArrayList<>();
            ids.forEach(u -> out.add(String.valueOf(u)));
            return obj("data", out);
        });
        s.route("POST", "championship/start", true, r -> {
            Champ c = open(cs, r.need("championship_id"), r.user);
            int games = maxGames(r), n = count(c);
            need(n >= 2, "At least 2 players are needed to start.");
            int groups = r.field("group_number") == null ? 0 : (int) r.num("group_number");
            boolean hasGroups = r.field("has_group_stage") == null ? groups > 0
                    : "true".equals(r.str("has_group_stage"));
            int adv = hasGroups ? (int) r.num("advance_of_first") : 0;
            need(!hasGroups || groups >= 1 && groups <= n / 2, "The number of groups must be 1 to " + n / 2 + ".");
            need(!hasGroups || adv >= 1 && adv <= n / groups, "Advancers per group must be 1 to "
                    + (groups < 1 ? 1 : n / groups) + ".");
            List<Integer> order = new ArrayList<>();
            if (r.field("seeded_players") != null) {
                for (Store.User u : users(st, r, "seeded_players")) {
                    Integer t = c.players.get(u.id);
                    need(t != null && t != 3, u.nickName + " is not a player.");
                    if (!order.contains(u.id)) {
                        order.add(u.id);
                    }
                }
            }
            c.players.replaceAll((u, t) -> t == 3 ? 3 : order.contains(u) ? 2 : 1);
            c.players.forEach((u, t) -> {
                if (t == 1) {
                    order.add(u);
                }
            });
            if (hasGroups) {
                c.advance = adv;
                for (int g = 0; g < groups; g++) {
                    Round rd = round(cs, c, true, g, games, "Group " + (g + 1));
                    for (int i = 0; i < n; i++) {
                        int lap = i / groups, pos = i % groups;
                        if ((lap % 2 == 0 ? pos : groups - 1 - pos) == g) {
                            rd.players.put(order.get(i), 4);
                        }
                    }
                    List<Integer> ps = new ArrayList<>(rd.players.keySet());
                    for (int i = 0; i < ps.size(); i++) {
                        for (int j = i + 1; j < ps.size(); j++) {
                            match(cs, rd, ps.get(i), ps.get(j), 1, 2);
                        }
                    }
                }
            } else {
                draw(cs, c, seedSlots(order), games);
            }
            c.groups = hasGroups;
            c.state = 2;
            return obj();
        });
        s.route("POST", "championship/round/start", true, r -> {
            Champ c = playing(cs, r.need("championship_id"), r.user);
            int games = maxGames(r);
            Round last = c.rounds.isEmpty() ? null : c.rounds.get(c.rounds.size() - 1);
            List<Integer> next = new ArrayList<>();
            if (last != null && last.group) {
                for (Round g : c.rounds) {
                    need(g.state == 3, "Every group must be ended first.");
                }
                List<List<Integer>> adv = new ArrayList<>();
                for (Round g : c.rounds) {
                    g.state = 4;
                    List<Integer> a = new ArrayList<>();
                    ranking(g).forEach(u -> {
                        if (g.players.get(u) == 1) {
                            a.add(u);
                        }
                    });
                    adv.add(a);
                }
                for (int pos = 0; pos < c.advance; pos++) {
                    for (List<Integer> a : adv) {
                        if (pos < a.size()) {
                            next.add(a.get(pos));
                        }
                    }
                }
                if (next.size() > 1) {
                    draw(cs, c, seedSlots(next), games);
                }
            } else {
                need(last != null && last.state != 4, "There is no round to end.");
                for (Match m : last.matches) {
                    need(winner(m) != null, "Every match of the round must be decided first.");
                    next.add(winner(m));
                }
                last.players.replaceAll((u, x) -> next.contains(u) ? 1 : 2);
                last.state = 4;
                if (next.size() > 1) {
                    draw(cs, c, next.toArray(new Integer[0]), games);
                }
            }
            if (next.size() <= 1) {
                c.state = 3;
            }
            return obj();
        });
        s.route("GET", "championship/rounds/group_rounds", true, r -> {
            Champ c = champ(cs, r.q("championship_id"));
            List<Object> out = new ArrayList<>();
            for (Round rd : c.rounds) {
                if (rd.group) {
                    List<Object> ps = new ArrayList<>();
                    rd.players.keySet().forEach(u -> ps.add(obj("user_profile", up(st, u))));
                    out.add(obj("id", rd.id, "index", rd.index, "state", rd.state, "max_games", rd.maxGames,
                            "round_name", rd.name, "championship", c.id, "created_at", rd.createdAt,
                            "updated_at", rd.updatedAt, "players", ps));
                }
            }
            return obj("data", obj("rounds", out));
        });
        s.route("GET", "championship/round/matches", true, r -> {
            Round rd = cs.rounds.get(r.q("round_id"));
            need(rd != null, "Round not found.");
            List<Object> out = new ArrayList<>();
            for (Match m : rd.matches) {
                List<Object> slots = new ArrayList<>();
                for (int i = 0; i < 2; i++) {
                    Integer u = m.user[i];
                    slots.add(obj("user_profile", u == null ? null : up(st, u), "won_games", m.won[i],
                            "state", m.state[i], "player_type", u == null ? null : rd.c.players.get(u),
                            "number", m.slot[i]));
                }
                out.add(obj("id", m.id, "number", m.number, "players", slots));
            }
            return obj("data", obj("matches", out, "round_state", rd.state));
        });
        s.route("GET", "championship/round/match/games", true, r -> {
            Match m = cs.matches.get(r.q("match_id"));
            need(m != null, "Match not found.");
            List<Object> out = new ArrayList<>();
            for (Game g : m.games) {
                out.add(obj("id", g.id, "uploaded_by", String.valueOf(g.by), "players",
                        List.of(obj("points", g.points[0], "user_profile", up(st, m.user[0])),
                                obj("points", g.points[1], "user_profile", up(st, m.user[1])))));
            }
            return obj("data", out);
        });
        s.route("POST", "championship/round/match/games/upload", true, r -> {
            Match m = cs.matches.get(r.need("match_id"));
            need(m != null, "Match not found.");
            Round rd = m.r;
            playing(cs, rd.c.id, r.user);
            need(rd.group ? rd.state < 3 : rd.state != 4, "This round is closed.");
            List<Store.User> ps = users(st, r, "players");
            need(!ps.isEmpty(), "players must hold the match's two players.");
            int a = ps.get(0).id, b = ps.get(ps.size() - 1).id;
            boolean flip = Objects.equals(m.user[0], b) && Objects.equals(m.user[1], a);
            need(ps.size() == 2 && (flip || Objects.equals(m.user[0], a) && Objects.equals(m.user[1], b)),
                    "players must hold the match's two players.");
            need(r.field("games") instanceof List, "games must be a list.");
            List<Game> out = new ArrayList<>(m.games);
            for (Object o : (List<?>) r.field("games")) {
                need(o instanceof Map, "Each game must be an object.");
                Object id = ((Map<?, ?>) o).get("id"), res = ((Map<?, ?>) o).get("result");
                Game old = id == null ? null : out.stream().filter(g -> g.id.equals(id.toString())).findFirst()
                        .orElse(null);
                need(id == null || old != null, "Game " + id + " not found.");
                if (res == null) {
                    out.remove(old);
                    continue;
                }
                need(res instanceof List && ((List<?>) res).size() == 2, "result must hold two scores.");
                Game g = new Game();
                for (int i = 0; i < 2; i++) {
                    Object p = ((List<?>) res).get(i);
                    need(p instanceof Long && (Long) p >= 0, "Scores must be whole numbers of 0 or more.");
                    g.points[flip ? 1 - i : i] = ((Long) p).intValue();
                }
                g.id = old == null ? cs.id() : old.id;
                g.by = r.user.id;
                if (old == null) {
                    out.add(g);
                } else {
                    out.set(out.indexOf(old), g);
                }
            }
            need(out.size() <= rd.maxGames, "A match has at most " + rd.maxGames + " games.");
            m.games.clear();
            m.games.addAll(out);
            score(m);
            return obj();
        });
        s.route("POST", "championship/rounds/group_round/end", true, r -> {
            Round rd = cs.rounds.get(r.need("round_id"));
            need(rd != null && rd.group, "Group not found.");
            Champ c = playing(cs, rd.c.id, r.user);
            need(rd.state < 3, "This group has already ended.");
            for (Match m : rd.matches) {
                need(winner(m) != null, "Every match of the group must be decided first.");
            }
            List<Integer> rank = ranking(rd);
            int n = Math.min(c.advance, rank.size());
            Set<Integer> adv = new LinkedHashSet<>(rank.subList(0, n));
            if (n < rank.size() && wins(rd, rank.get(n - 1)) == wins(rd, rank.get(n))) {
                int w = wins(rd, rank.get(n - 1));
                adv.removeIf(u -> wins(rd, u) == w);
                int open = n - adv.size();
                List<Integer> tied = new ArrayList<>();
                rank.forEach(u -> {
                    if (wins(rd, u) == w) {
                        tied.add(u);
                    }
                });
                if (r.field("advanced_players") == null) {
                    List<Object> out = new ArrayList<>();
                    for (Integer u : tied) {
                        Store.User x = st.users.get(u);
                        out.add(obj("player_id", u, "won_games", w, "profile",
                                obj("nick_name", x.nickName, "avatar", x.avatar)));
                    }
                    return obj("advance_of_first", open, "tied_players", out);
                }
                Set<Integer> picked = new LinkedHashSet<>();
                users(st, r, "advanced_players").forEach(u -> picked.add(u.id));
                need(picked.size() == open && tied.containsAll(picked),
                        "Pick exactly " + open + " of the tied players.");
                adv.addAll(picked);
            }
            rd.players.replaceAll((u, x) -> adv.contains(u) ? 1 : 2);
            rd.state = 3;
            rd.updatedAt = now();
            return obj("advance_of_first", 0, "tied_players", new ArrayList<>());
        });
        s.route("GET", "championship/rounds/group_round/ranks", true, r -> {
            Round rd = cs.rounds.get(r.q("round_id"));
            need(rd != null && rd.group, "Group not found.");
            List<Object> out = new ArrayList<>();
            for (Integer u : ranking(rd)) {
                long played = rd.matches.stream().filter(m -> winner(m) != null && (u.equals(m.user[0])
                        || u.equals(m.user[1]))).count();
                out.add(obj("won_games", wins(rd, u), "total_games", played, "state", rd.players.get(u),
                        "user_profile", up(st, u)));
            }
            return obj("data", obj("advance_of_first", rd.c.advance, "ranking_listings", out));
        });
        s.route("GET", "location/event/nearby", true, r -> {
            double lt = EventsApi.qnum(r, "lt"), lg = EventsApi.qnum(r, "lg");
            List<Champ> list = new ArrayList<>(cs.champs.values());
            list.sort(Comparator.comparingDouble(c -> distance(lt, lg, c.lt, c.lg)));
            List<Object> out = new ArrayList<>();
            for (Champ c : list) {
                Map<String, Object> d = obj("name", c.info.get("name"), "address", c.info.get("address"),
                        "start_at", c.info.get("start_at"), "until", c.info.get("until"), "max_members", c.maxMembers,
                        "created_at", c.createdAt, "created_by", c.createdBy);
                out.add(obj("latitude", c.lt, "longitude", c.lg, "joined_players", count(c), "event_details",
                        obj("id", c.id, "organizer_type", c.organizers.get(r.user.id), "state", c.state,
                                "details", d)));
            }
            return obj("data", out);
        });
    }

    /**
     * The championship entries of match/schedules for this user: those not yet ended where the user is a
     * player or an organizer, as {schedule_match_type: "championship", id, details, location, state, manager,
     * joined_players}.
     */
    public static List<Map<String, Object>> schedules(Store st, int userId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Champ c : st.championships.champs.values()) {
            if (c.state != 3 && (c.players.containsKey(userId) || c.organizers.containsKey(userId))) {
                out.add(obj("schedule_match_type", "championship", "id", c.id, "details", details(c),
                        "location", obj("latitude", c.lt, "longitude", c.lg), "state", c.state,
                        "manager", c.createdBy, "joined_players", count(c)));
            }
        }
        return out;
    }

    /** Sets the fields of new or modify; on modify lt = lg = 0 (a failed geocode) keeps the old place. */
    private static void fill(Champ c, Server.Req r, boolean create) {
        String start = time("start_at", r.need("start_at")), until = time("until", r.need("until"));
        need(until.compareTo(start) > 0, "The end time must be after the start time.");
        int max = r.field("max_members") == null ? 0 : (int) r.num("max_members");
        need(max >= 0, "max_members must be 0 or more.");
        c.info.put("name", r.need("name"));
        for (String k : new String[]{"country", "city", "address", "address1", "description"}) {
            c.info.put(k, r.str(k) == null ? "" : r.str(k));
        }
        c.info.put("start_at", start);
        c.info.put("until", until);
        c.maxMembers = max;
        double lt = r.field("lt") == null ? 0 : r.num("lt"), lg = r.field("lg") == null ? 0 : r.num("lg");
        if (create || lt != 0 || lg != 0) {
            c.lt = lt;
            c.lg = lg;
        }
    }

    private static Map<String, Object> details(Champ c) {
        Map<String, Object> d = obj("created_at", c.createdAt);
        d.putAll(c.info);
        d.put("max_members", c.maxMembers);
        d.put("type", 1);
        d.put("created_by", c.createdBy);
        return d;
    }

    /** The user_profile object (user as a JSON integer, avatar never null). */
    private static Map<String, Object> up(Store st, int id) {
        Store.User u = st.users.get(id);
        return obj("user", u.id, "nick_name", u.nickName, "avatar", u.avatar == null ? Store.DEFAULT_AVATAR : u.avatar,
                "gender", u.gender);
    }

    private static String discussion(Store st, Champ c) {
        for (Map.Entry<String, Store.Discussion> e : st.discussions.entrySet()) {
            if ("championship".equals(e.getValue().contentType) && c.id.equals(e.getValue().contentId)) {
                return e.getKey();
            }
        }
        return null;
    }

    private static Champ champ(State cs, String id) {
        Champ c = id == null ? null : cs.champs.get(id.trim());
        need(c != null, "Championship not found.");
        return c;
    }

    private static Champ registering(State cs, String id) {
        Champ c = champ(cs, id);
        need(c.state == 1, "Registration for this championship has closed.");
        return c;
    }

    /** A registering championship that the user created (organizer type 1). */
    private static Champ open(State cs, String id, Store.User u) {
        Champ c = registering(cs, id);
        need(c.organizers.getOrDefault(u.id, 0) == 1, "Only the creator may do this.");
        return c;
    }

    /** A championship in play that the user organizes (types 1 to 3). */
    private static Champ playing(State cs, String id, Store.User u) {
        Champ c = champ(cs, id);
        need(c.organizers.containsKey(u.id), "Only the organizers may do this.");
        need(c.state == 2, c.state == 1 ? "The championship has not started." : "The championship has ended.");
        return c;
    }

    /** Players who count: normal and seeded. */
    private static int count(Champ c) {
        return (int) c.players.values().stream().filter(t -> t != 3).count();
    }

    private static boolean room(Champ c) {
        return c.maxMembers == 0 || count(c) < c.maxMembers;
    }

    /** Moves the oldest candidates up while there is room. */
    private static void promote(Champ c) {
        for (Map.Entry<Integer, Integer> e : c.players.entrySet()) {
            if (e.getValue() == 3 && room(c)) {
                e.setValue(1);
            }
        }
    }

    /** The users named by a list field: ids as strings or numbers. */
    private static List<Store.User> users(Store st, Server.Req r, String k) {
        need(r.field(k) instanceof List, k + " must be a list of user ids.");
        List<Store.User> out = new ArrayList<>();
        for (Object id : (List<?>) r.field(k)) {
            Store.User u = st.user(id);
            need(u != null, "User not found: " + id);
            out.add(u);
        }
        return out;
    }

    private static int maxGames(Server.Req r) {
        int g = (int) r.num("max_games");
        need(g > 0 && g % 2 == 1, "max_games must be an odd number such as 3, 5 or 7.");
        return g;
    }

    private static Round round(State cs, Champ c, boolean group, int index, int maxGames, String name) {
        Round rd = new Round();
        rd.id = cs.id();
        rd.c = c;
        rd.group = group;
        rd.index = index;
        rd.size = index;
        rd.maxGames = maxGames;
        rd.name = name;
        rd.createdAt = rd.updatedAt = now();
        c.rounds.add(rd);
        cs.rounds.put(rd.id, rd);
        return rd;
    }

    private static Match match(State cs, Round rd, Integer a, Integer b, int slotA, int slotB) {
        Match m = new Match();
        m.id = cs.id();
        m.r = rd;
        m.number = rd.matches.size() + 1;
        m.user[0] = a;
        m.user[1] = b;
        m.slot[0] = slotA;
        m.slot[1] = slotB;
        rd.matches.add(m);
        cs.matches.put(m.id, m);
        return m;
    }

    /** Entrants in seed order placed in a bracket of the next power of two; empty slots (byes) are null. */
    private static Integer[] seedSlots(List<Integer> order) {
        List<Integer> pos = new ArrayList<>(List.of(1));
        while (pos.size() < order.size()) {
            List<Integer> q = new ArrayList<>();
            for (int p : pos) {
                q.add(p);
                q.add(pos.size() * 2 + 1 - p);
            }
            pos = q;
        }
        Integer[] slots = new Integer[pos.size()];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = pos.get(i) <= order.size() ? order.get(pos.get(i) - 1) : null;
        }
        return slots;
    }

    /** Draws a knockout round: match k holds slots 2k-1 and 2k, and the player facing a bye wins at once. */
    private static void draw(State cs, Champ c, Integer[] slots, int maxGames) {
        int size = slots.length;
        Round rd = round(cs, c, false, size, maxGames,
                size == 2 ? "Final" : size == 4 ? "Semi-final" : size == 8 ? "Quarter-final" : "Round of " + size);
        for (int k = 0; k < size / 2; k++) {
            Match m = match(cs, rd, slots[2 * k], slots[2 * k + 1], 2 * k + 1, 2 * k + 2);
            for (int i = 0; i < 2; i++) {
                if (m.user[i] != null) {
                    rd.players.put(m.user[i], 4);
                    if (m.user[1 - i] == null) {
                        m.state[i] = 2;
                    }
                }
            }
        }
    }

    private static Integer winner(Match m) {
        return m.state[0] == 2 ? m.user[0] : m.state[1] == 2 ? m.user[1] : null;
    }

    /** Recounts a match after an upload: it is decided once a player wins the majority of the best-of. */
    private static void score(Match m) {
        Round rd = m.r;
        m.won[0] = m.won[1] = 0;
        for (Game g : m.games) {
            if (g.points[0] != g.points[1]) {
                m.won[g.points[0] > g.points[1] ? 0 : 1]++;
            }
        }
        int need = (rd.maxGames + 1) / 2;
        m.state[0] = m.won[0] >= need ? 2 : m.won[1] >= need ? 3 : 1;
        m.state[1] = m.won[1] >= need ? 2 : m.won[0] >= need ? 3 : 1;
        rd.updatedAt = now();
        if (rd.state == 1 && !m.games.isEmpty()) {
            rd.state = 2;
            rd.players.replaceAll((u, s) -> s == 4 ? 3 : s);
        }
        if (!rd.group && rd.size == 2 && winner(m) != null) {
            rd.players.replaceAll((u, s) -> u.equals(winner(m)) ? 1 : 2);
            rd.state = 4;
            rd.c.state = 3;
        }
    }

    private static int wins(Round rd, Integer u) {
        return (int) rd.matches.stream().filter(m -> u.equals(winner(m))).count();
    }

    /** The group's players by matches won, most first; ties keep the group order. */
    private static List<Integer> ranking(Round rd) {
        List<Integer> l = new ArrayList<>(rd.players.keySet());
        l.sort(Comparator.comparingInt((Integer u) -> -wins(rd, u)));
        return l;
    }

    /** Great-circle distance in km. */
    private static double distance(double lt1, double lg1, double lt2, double lg2) {
        double a = Math.pow(Math.sin(Math.toRadians(lt2 - lt1) / 2), 2) + Math.cos(Math.toRadians(lt1))
                * Math.cos(Math.toRadians(lt2)) * Math.pow(Math.sin(Math.toRadians(lg2 - lg1) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }
}
