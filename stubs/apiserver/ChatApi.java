// Part of the stand-in for the app's own API server (see ApiServer): conversations, rooms, members,
// messages, comments, red packets, friends, notices, share text and upload paths.
package apiserver;

import static apiserver.ApiServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ChatApi {

    private ChatApi() {
    }

    static final class Room {
        String type;
        String id;
        String name;
        String avatar = "";
        String desc = "";
        String tag = "";
        String owner;
        boolean approve;
        boolean autoJoin;
        int maxMembers = 500;
        final Set<String> members = new LinkedHashSet<>();
        final Set<String> pending = new LinkedHashSet<>();
        final Set<String> silent = new LinkedHashSet<>();
        final Set<String> active = new LinkedHashSet<>();
        final List<Msg> msgs = new ArrayList<>();
        int nextOffset = 1;

        String key() {
            return type + ":" + id;
        }
    }

    static int seq;

    static final class Msg {
        final int seq = ++ChatApi.seq;
        int offset;
        String type;
        String from;
        String text = "";
        String desc = "";
        String value = "";
        String file = "";
        int duration;
        int width;
        int height;
        String withMsgId = "";
        String action = "";
        String param0 = "";
        String param1 = "";
        String time = now();
        boolean deleted;
        final Set<String> likes = new LinkedHashSet<>();
        final List<Msg> comments = new ArrayList<>();
    }

    static final class Packet {
        String id;
        String from;
        String roomKey;
        String message;
        long cents;
        final List<Long> parts = new ArrayList<>();
        final Map<String, Long> opened = new LinkedHashMap<>();
        final Map<String, String> openedAt = new LinkedHashMap<>();
    }

    static final Map<String, Room> rooms = new LinkedHashMap<>();
    static final Map<String, Packet> packets = new LinkedHashMap<>();
    static final List<JsonObject> reports = new ArrayList<>();
    static int nextRoom = 1000;

    static void load() {
        rooms.clear();
        packets.clear();
        reports.clear();
        for (JsonElement e : table("rooms")) {
            JsonObject j = e.getAsJsonObject();
            Room rm = new Room();
            rm.type = "room";
            rm.id = str(j, "id");
            rm.name = str(j, "name");
            rm.avatar = str(j, "avatar");
            rm.desc = str(j, "desc");
            rm.tag = str(j, "tag");
            rm.owner = str(j, "owner");
            rm.approve = j.has("approve") && j.get("approve").getAsBoolean();
            rm.autoJoin = j.has("autoJoin") && j.get("autoJoin").getAsBoolean();
            rm.members.add(rm.owner);
            rooms.put(rm.key(), rm);
            for (JsonElement m : j.getAsJsonArray("messages")) {
                add(rm, msg(m.getAsJsonObject(), rm.owner));
            }
        }
    }

    static Msg msg(JsonObject j, String defaultFrom) {
        Msg m = new Msg();
        m.type = str(j, "type").isEmpty() ? "text" : str(j, "type");
        m.from = str(j, "from").isEmpty() ? defaultFrom : str(j, "from");
        m.text = str(j, "text");
        m.desc = str(j, "desc");
        m.action = str(j, "action");
        m.param0 = str(j, "param0");
        m.param1 = str(j, "param1");
        return m;
    }

    static Msg add(Room rm, Msg m) {
        m.offset = rm.nextOffset++;
        rm.msgs.add(m);
        return m;
    }

    static void notify(Room rm, String text) {
        Msg m = new Msg();
        m.type = "notify";
        m.from = "";
        m.text = text;
        add(rm, m);
    }

    /** A new user joins the seed's open rooms and finds the assistant's welcome in a private chat. */
    static void onNewUser(User u) {
        for (Room rm : new ArrayList<>(rooms.values())) {
            if (rm.autoJoin) {
                rm.members.add(u.uid);
            }
        }
        JsonObject w = obj("welcome");
        Room pm = privateRoom(u.uid, str(w, "from"));
        for (JsonElement e : w.getAsJsonArray("messages")) {
            add(pm, msg(e.getAsJsonObject(), str(w, "from")));
        }
    }

    /** Private chats are one room per pair of users; the app names them by the other user's uid. */
    static Room privateRoom(String a, String b) {
        String id = a.compareTo(b) < 0 ? a + "-" + b : b + "-" + a;
        Room rm = rooms.get("user:" + id);
        if (rm == null) {
            rm = new Room();
            rm.type = "user";
            rm.id = id;
            rm.members.add(a);
            rm.members.add(b);
            rooms.put(rm.key(), rm);
            User ua = user(a);
            User ub = user(b);
            if (ua != null && ub != null) {
                ua.friends.add(b);
                ub.friends.add(a);
            }
        }
        return rm;
    }

    /** The room a request names: a group by id, or the private chat with the user of that uid. */
    static Room room(Req r) {
        String type = r.s("roomType");
        String id = r.s("roomId");
        if ("user".equals(type)) {
            if (user(id) == null || id.equals(r.me().uid)) {
                throw new HttpError(404, "用户不存在");
            }
            return privateRoom(r.user.uid, id);
        }
        Room rm = rooms.get((type.isEmpty() ? "room" : type) + ":" + id);
        if (rm == null) {
            throw new HttpError(404, "群聊不存在");
        }
        return rm;
    }

    static String other(Room rm, String uid) {
        for (String m : rm.members) {
            if (!m.equals(uid)) {
                return m;
            }
        }
        return uid;
    }

    static String title(Room rm, User viewer) {
        if ("user".equals(rm.type)) {
            User o = user(other(rm, viewer == null ? "" : viewer.uid));
            return o == null ? "" : o.name;
        }
        return rm.name;
    }

    static String publicId(Room rm, User viewer) {
        return "user".equals(rm.type) ? other(rm, viewer == null ? "" : viewer.uid) : rm.id;
    }

    static JsonObject message(Room rm, Msg m, User viewer) {
        User f = user(m.from);
        return o("type", m.type, "offset", m.offset, "roomType", rm.type, "roomId", publicId(rm, viewer), "from", m.from,
                "name", f == null ? "" : f.name, "avatar", f == null ? "" : f.avatar, "self", viewer != null && viewer.uid.equals(m.from),
                "text", m.text, "desc", m.desc.isEmpty() ? m.time : m.desc, "value", m.value, "file", m.file, "duration", m.duration,
                "width", m.width, "height", m.height, "likes", String.valueOf(m.likes.size()),
                "beLiked", viewer != null && m.likes.contains(viewer.uid), "showAd", false, "action", m.action,
                "param0", m.param0, "param1", m.param1);
    }

    static Msg byOffset(Room rm, String offset) {
        for (Msg m : rm.msgs) {
            if (String.valueOf(m.offset).equals(offset)) {
                return m;
            }
        }
        throw new HttpError(404, "消息不存在");
    }

    /** A user's standing in a room as the app reads it: 0 member, 2 applied, 1 neither. */
    static int standing(Room rm, User u) {
        return u != null && rm.members.contains(u.uid) ? 0 : u != null && rm.pending.contains(u.uid) ? 2 : 1;
    }

    static JsonObject roomItem(Room rm, User viewer) {
        return o("roomType", rm.type, "roomId", rm.id, "name", rm.name, "avatar", rm.avatar, "desc", rm.desc,
                "members", rm.members.size() + "人", "score", "", "status", standing(rm, viewer), "tag1", rm.tag, "tag2", "", "tags", List.of(rm.tag));
    }

    static List<JsonObject> listRooms(Req r, java.util.function.Predicate<Room> which) {
        String kw = r.s("keyword");
        List<Room> l = new ArrayList<>();
        for (Room rm : rooms.values()) {
            if ("room".equals(rm.type) && which.test(rm) && (kw.isEmpty() || rm.name.contains(kw) || rm.id.equals(kw))) {
                l.add(rm);
            }
        }
        List<JsonObject> items = new ArrayList<>();
        for (Room rm : page(l, r.i("offset", 0), r.i("limit", 20))) {
            items.add(roomItem(rm, r.user));
        }
        return items;
    }

    static JsonObject packetInfo(Packet p, User u, boolean detail) {
        User from = user(p.from);
        Long mine = u == null ? null : p.opened.get(u.uid);
        int state = mine != null ? 1 : p.parts.isEmpty() ? 2 : 0;
        List<JsonObject> recs = new ArrayList<>();
        if (detail || state != 0) {
            for (Map.Entry<String, Long> e : p.opened.entrySet()) {
                User x = user(e.getKey());
                recs.add(o("uid", e.getKey(), "name", x == null ? "" : x.name, "avatar", x == null ? "" : x.avatar,
                        "reward", String.format("%.2f", e.getValue() / 100.0), "time", p.openedAt.get(e.getKey())));
            }
        }
        return o("id", p.id, "state", state, "style", 0, "title", (from == null ? "" : from.name) + "的红包", "message", p.message,
                "desc", state == 2 ? "红包已被领完" : "已领取" + p.opened.size() + "/" + (p.opened.size() + p.parts.size()) + "个",
                "avatar", from == null ? "" : from.avatar, "reward", mine == null ? "" : String.format("%.2f", mine / 100.0), "unit", "元",
                "balance", u == null ? "" : yuan(u.gold), "more", "", "action", "", "recodes", recs, "requireAd", false);
    }

    static JsonObject chatHeader(User u) {
        JsonObject h = AccountApi.money(u);
        h.addProperty("abortText", "");
        h.addProperty("progress", u.xp % 100);
        h.addProperty("action", ""); // a follow-up action the list posts after every load: none
        return h;
    }

    static void routes() {
        on("GET", "/mychat/rooms/types", r -> o("error", 0, "types", table("roomTypes")));
        on("GET", "/mychat/rooms/create-info", r -> obj("createRoomInfo"));
        on("POST", "/mychat/rooms/create", r -> {
            User u = r.me();
            if (r.s("name").trim().isEmpty()) {
                return o("error", 1, "message", "请填写群名称");
            }
            Room rm = new Room();
            rm.type = "room";
            rm.id = String.valueOf(nextRoom++);
            rm.name = r.s("name").trim();
            rm.desc = r.s("desc");
            rm.avatar = r.s("avatar");
            rm.tag = r.s("type");
            rm.owner = u.uid;
            rm.members.add(u.uid);
            rooms.put(rm.key(), rm);
            notify(rm, u.name + "创建了群聊");
            return o("error", 0, "message", "创建成功", "roomType", rm.type, "roomId", rm.id);
        });
        on("POST", "/mychat/rooms/update", r -> {
            User u = r.me();
            Room rm = room(r);
            if (!u.uid.equals(rm.owner)) {
                return o("error", 1, "message", "只有群主可以修改");
            }
            if (!r.s("name").isEmpty()) {
                rm.name = r.s("name");
            }
            if (!r.s("desc").isEmpty()) {
                rm.desc = r.s("desc");
            }
            if (!r.s("avatar").isEmpty()) {
                rm.avatar = r.s("avatar");
            }
            if (!r.s("tag").isEmpty()) {
                rm.tag = r.s("tag");
            }
            return o("error", 0, "message", "已保存");
        });
        on("POST", "/mychat/rooms/delete", r -> {
            User u = r.me();
            Room rm = room(r);
            if (u.uid.equals(rm.owner)) {
                rooms.remove(rm.key());
                return o("status", 0, "message", "群聊已解散");
            }
            if (rm.pending.remove(u.uid)) {
                return o("status", 0, "message", "已取消申请");
            }
            rm.members.remove(u.uid);
            notify(rm, u.name + "退出了群聊");
            return o("status", 0, "message", "已退出群聊");
        });
        on("POST", "/mychat/rooms/join", r -> {
            User u = r.me();
            Room rm = room(r);
            if (rm.members.contains(u.uid)) {
                return o("error", 0, "message", "已在群中", "hasJoin", true);
            }
            if (rm.members.size() >= rm.maxMembers) {
                return o("error", 1, "message", "群已满", "hasJoin", false);
            }
            if (rm.approve) {
                rm.pending.add(u.uid);
                return o("error", 0, "message", "已申请，等待群主同意", "hasJoin", false);
            }
            rm.members.add(u.uid);
            notify(rm, u.name + "加入了群聊");
            return o("error", 0, "message", "加入成功", "hasJoin", true);
        });
        on("GET", "/mychat/rooms/info", r -> {
            Room rm = room(r);
            User u = r.user;
            JsonObject i = obj("roomInfo");
            JsonObject add = o("status", standing(rm, u), "id", publicId(rm, u),
                    "type", rm.type, "name", title(rm, u), "avatar", rm.avatar, "desc", rm.desc, "tag", rm.tag,
                    "level", u == null ? "" : String.valueOf(u.level()), "members", String.valueOf(rm.members.size()),
                    "maxMembers", String.valueOf(rm.maxMembers), "newMembers", String.valueOf(rm.pending.size()),
                    "owner", u != null && u.uid.equals(rm.owner), "balance", u == null ? "0.00" : yuan(u.gold),
                    "todayIncome", u == null ? "0" : String.valueOf(todayIncome(u)), "totalIncome", u == null ? "0" : String.valueOf(u.gold),
                    "progress", u == null ? 0f : (float) (u.xp % 100),
                    "shareText", str(seed, "shareText").replace("{room}", title(rm, u)).replace("{code}", u == null ? "" : u.inviteCode),
                    "signDesc", u != null && today().equals(u.lastSign) ? "今日已签到" : "签到领金币");
            for (String k : add.keySet()) {
                i.add(k, add.get(k));
            }
            return i;
        });
        on("GET", "/mychat/rooms/find", r -> o("items", listRooms(r, rm -> true)));
        on("GET", "/mychat/rooms/mine", r -> {
            String uid = r.me().uid;
            return o("items", listRooms(r, rm -> uid.equals(rm.owner)));
        });
        on("GET", "/mychat/rooms/joined", r -> {
            String uid = r.me().uid;
            return o("items", listRooms(r, rm -> rm.members.contains(uid)));
        });
        on("GET", "/mychat/rooms/members", r -> {
            Room rm = room(r);
            String s = r.s("search");
            List<JsonObject> all = new ArrayList<>();
            for (String id : rm.pending) {
                User m = user(id);
                if (m != null && (s.isEmpty() || m.name.contains(s))) {
                    all.add(o("uid", id, "name", m.name, "avatar", m.avatar, "status", 2, "self", r.user == m));
                }
            }
            for (String id : rm.members) {
                User m = user(id);
                if (m != null && (s.isEmpty() || m.name.contains(s) || id.equals(s))) {
                    all.add(o("uid", id, "name", m.name, "avatar", m.avatar, "status", 0, "self", r.user == m));
                }
            }
            return o("owner", r.user != null && r.user.uid.equals(rm.owner), "items", page(all, r.i("offset", 0), r.i("limit", 20)));
        });
        on("POST", "/mychat/rooms/members/allow", r -> {
            Room rm = room(r);
            if (!r.me().uid.equals(rm.owner) || !rm.pending.remove(r.s("member"))) {
                return o("error", 1, "message", "无法通过该申请");
            }
            rm.members.add(r.s("member"));
            notify(rm, user(r.s("member")).name + "加入了群聊");
            return o("error", 0, "message", "已通过");
        });
        on("POST", "/mychat/rooms/members/delete", r -> {
            Room rm = room(r);
            String m = r.s("member");
            if (!r.me().uid.equals(rm.owner) || m.equals(rm.owner) || !(rm.members.remove(m) | rm.pending.remove(m))) {
                return o("error", 1, "message", "无法移除该成员");
            }
            return o("error", 0, "message", "已移除");
        });
        on("POST", "/mychat/rooms/silent", r -> {
            Room rm = room(r);
            if (r.b("silent")) {
                rm.silent.add(r.me().uid);
            } else {
                rm.silent.remove(r.me().uid);
            }
            return null;
        });
        on("POST", "/mychat/rooms/active", r -> {
            Room rm = room(r);
            if (r.user != null && r.i("active", 0) == 1) {
                rm.active.add(r.user.uid);
            } else if (r.user != null) {
                rm.active.remove(r.user.uid);
            }
            return null;
        });
        on("GET", "/mychat/rooms/share", r -> {
            Room rm = room(r);
            return o("error", 0, "text", str(seed, "shareText").replace("{room}", title(rm, r.user)).replace("{code}", r.me().inviteCode));
        });
        on("GET", "/mychat/chats", r -> {
            User u = r.me();
            List<Room> mine = new ArrayList<>();
            for (Room rm : rooms.values()) {
                if (rm.members.contains(u.uid) && !u.hiddenChats.contains(rm.key())) {
                    mine.add(rm);
                }
            }
            mine.sort((a, b) -> Integer.compare(last(b), last(a)));
            List<JsonObject> items = new ArrayList<>();
            for (Room rm : page(mine, r.i("offset", 0), r.i("limit", 10))) {
                Msg lm = lastMsg(rm);
                int unread = 0;
                for (Msg m : rm.msgs) {
                    if (!m.deleted && m.offset > u.seen.getOrDefault(rm.key(), 0) && !u.uid.equals(m.from)) {
                        unread++;
                    }
                }
                User other = "user".equals(rm.type) ? user(other(rm, u.uid)) : null;
                items.add(o("type", rm.type, "title", title(rm, u), "desc", lm == null ? "" : preview(lm), "image", other != null ? other.avatar : rm.avatar,
                        "time", lm == null ? "" : lm.time, "count", unread > 0 ? String.valueOf(unread) : "", "style", 0, "progress", 0,
                        "owner", u.uid.equals(rm.owner), "action", "chat", "param0", rm.type, "param1", publicId(rm, u)));
            }
            JsonObject h = chatHeader(u);
            h.add("items", arr(items));
            return h;
        });
        on("POST", "/mychat/chats/delete", r -> {
            r.me().hiddenChats.add(room(r).key());
            return o("error", 0, "message", "已删除");
        });
        on("GET", "/mychat/tasks", r -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement e : table("tasks")) {
                JsonObject t = e.getAsJsonObject();
                int done = r.user == null ? 0 : doneToday(r.user, str(t, "key"));
                int limit = (int) Math.max(1, num(t, "limit"));
                items.add(o("type", "task", "title", str(t, "title"), "desc", str(t, "desc") + " +" + num(t, "reward") + "金币",
                        "image", str(t, "image"), "time", "", "count", done + "/" + limit, "style", done >= limit ? 1 : 0,
                        "progress", done * 100 / limit, "owner", false, "action", str(t, "action"), "param0", str(t, "param0"), "param1", t.has("param1") ? str(t, "param1") : str(t, "key")));
            }
            JsonObject h = r.user == null ? o("uid", "", "name", "", "avatar", "", "level", "", "money", "0.00", "scoreText", "")
                    : chatHeader(r.user);
            h.add("items", arr(page(items, r.i("offset", 0), r.i("limit", 10))));
            return h;
        });
        on("GET", "/mychat/friends", r -> {
            User u = r.me();
            List<JsonObject> l = new ArrayList<>();
            for (String id : u.friends) {
                User f = user(id);
                if (f != null && (r.s("keyword").isEmpty() || f.name.contains(r.s("keyword")))) {
                    l.add(o("uid", id, "name", f.name, "avatar", f.avatar));
                }
            }
            return o("items", page(l, r.i("offset", 0), r.i("limit", 20)));
        });
        on("GET", "/mychat/friends/info", r -> {
            User f = user(r.s("uid"));
            if (f == null) {
                throw new HttpError(404, "用户不存在");
            }
            return o("name", f.name, "avatar", f.avatar, "isFriend", r.user != null && r.user.friends.contains(f.uid));
        });
        on("POST", "/mychat/friends/delete", r -> {
            User u = r.me();
            u.friends.remove(r.s("uid"));
            User f = user(r.s("uid"));
            if (f != null) {
                f.friends.remove(u.uid);
                u.hiddenChats.add(privateRoom(u.uid, f.uid).key());
            }
            return o("error", 0, "message", "已删除");
        });
        on("GET", "/mychat/notices", r -> {
            User u = r.me();
            List<JsonObject> items = new ArrayList<>();
            for (Room rm : rooms.values()) {
                if (!rm.members.contains(u.uid) || rm.silent.contains(u.uid)) {
                    continue;
                }
                Msg lm = lastMsg(rm);
                String nk = "notice:" + rm.key();
                if (lm != null && !u.uid.equals(lm.from) && lm.offset > u.seen.getOrDefault(rm.key(), 0)
                        && lm.offset > u.seen.getOrDefault(nk, 0)) {
                    u.seen.put(nk, lm.offset);
                    items.add(o("type", "redpacket".equals(lm.type) ? "redpacket" : "main", "title", title(rm, u), "desc", preview(lm), "desc2", "", "button", "查看",
                            "action", "chat", "param0", rm.type, "param1", publicId(rm, u)));
                }
            }
            return o("error", 0, "items", items);
        });

        // ---- messages
        on("GET", "/mychat/messages", r -> {
            Room rm = room(r);
            int offset = r.i("offset", -1);
            int count = r.i("count", -10);
            List<Msg> vis = new ArrayList<>();
            for (Msg m : rm.msgs) {
                if (!m.deleted) {
                    vis.add(m);
                }
            }
            List<Msg> sel = new ArrayList<>();
            if (count < 0) {
                for (Msg m : vis) {
                    if (offset < 0 || m.offset < offset) {
                        sel.add(m);
                    }
                }
                sel = sel.subList(Math.max(0, sel.size() + count), sel.size());
            } else {
                for (Msg m : vis) {
                    if (m.offset > offset && sel.size() < count) {
                        sel.add(m);
                    }
                }
            }
            List<JsonObject> items = new ArrayList<>();
            for (Msg m : sel) {
                items.add(message(rm, m, r.user));
            }
            if (r.user != null && !sel.isEmpty()) {
                r.user.seen.merge(rm.key(), sel.get(sel.size() - 1).offset, Math::max);
            }
            return o("items", items, "title", title(rm, r.user), "reset", false, "delayFetch", 0, "roomType", rm.type, "roomId", publicId(rm, r.user));
        });
        on("POST", "/mychat/messages/send", r -> {
            User u = r.me();
            Room rm = room(r);
            if (!rm.members.contains(u.uid)) {
                return o("error", 1, "message", "请先加入群聊");
            }
            Msg m = new Msg();
            m.from = u.uid;
            String t = r.s("type");
            m.type = "reply".equals(t) ? "text" : "file".equals(t) ? ContentApi.mediaType(r.s("file")) : t.isEmpty() ? "text" : t;
            if ("text".equals(m.type) && r.s("text").trim().isEmpty()) {
                return o("error", 2, "message", "消息不能为空");
            }
            m.text = r.s("text");
            m.value = r.s("value");
            m.file = r.s("file");
            m.duration = r.i("duration", 0);
            m.width = r.i("width", 0);
            m.height = r.i("height", 0);
            m.withMsgId = r.s("withMsgId");
            // A tap on a media message acts by its action: the voice dialog, or the image/video viewer on param0.
            if ("voice".equals(m.type) || "image".equals(m.type) || "video".equals(m.type)) {
                m.action = m.type;
                m.param0 = m.file;
            }
            if (!m.withMsgId.isEmpty()) {
                for (Msg q : rm.msgs) {
                    if (String.valueOf(q.offset).equals(m.withMsgId) && "like".equals(m.value)) {
                        q.likes.add(u.uid);
                    }
                }
            }
            add(rm, m);
            for (String id : rm.members) {
                User x = user(id);
                if (x != null) {
                    x.hiddenChats.remove(rm.key());
                }
            }
            return o("error", 0, "message", "");
        });
        on("POST", "/mychat/messages/delete", r -> {
            User u = r.me();
            Room rm = room(r);
            Msg m = byOffset(rm, r.s("offset"));
            if (!u.uid.equals(m.from) && !u.uid.equals(rm.owner)) {
                return o("error", 1, "message", "只能撤回自己的消息");
            }
            // The recalled message becomes a notice in place; apps that already hold it get a "modify" entry.
            String notice = u.uid.equals(m.from) ? u.name + "撤回了一条消息" : "群主撤回了一条消息";
            m.type = "notify";
            m.text = notice;
            m.from = "";
            Msg change = new Msg();
            change.type = "modify";
            change.from = "";
            change.value = o("offset", m.offset, "type", "notify", "text", notice).toString();
            add(rm, change);
            return o("error", 0, "message", "已撤回");
        });
        on("POST", "/mychat/messages/tip-off", r -> {
            r.body.addProperty("reporter", r.me().uid);
            reports.add(r.body);
            return null;
        });
        on("GET", "/mychat/comments", r -> {
            if (ContentApi.videoFor(r) != null) {
                return ContentApi.videoComments(ContentApi.videoFor(r), r);
            }
            Room rm = room(r);
            Msg m = byOffset(rm, r.s("msgId"));
            User f = user(m.from);
            List<JsonObject> items = new ArrayList<>();
            for (Msg c : page(m.comments, r.i("offset", 0), r.i("count", 20))) {
                items.add(message(rm, c, r.user));
            }
            return o("name", f == null ? "" : f.name, "avatar", f == null ? "" : f.avatar, "likes", String.valueOf(m.likes.size()),
                    "beLiked", r.user != null && m.likes.contains(r.user.uid), "comments", String.valueOf(m.comments.size()), "items", items);
        });
        on("POST", "/mychat/comments/send", r -> {
            User u = r.me();
            if (ContentApi.videoFor(r) != null) {
                return ContentApi.sendVideoComment(ContentApi.videoFor(r), u, r);
            }
            Room rm = room(r);
            Msg m = byOffset(rm, r.s("withMsgId"));
            if (r.s("text").trim().isEmpty() && r.s("file").isEmpty()) {
                return o("error", 1, "message", "评论不能为空");
            }
            Msg c = new Msg();
            c.offset = m.comments.size() + 1;
            c.type = r.s("type").isEmpty() ? "text" : r.s("type");
            c.from = u.uid;
            c.text = r.s("text");
            c.file = r.s("file");
            c.duration = r.i("duration", 0);
            m.comments.add(c);
            return o("error", 0, "message", "评论成功");
        });
        on("GET", "/mychat/upload-path", r -> {
            r.me();
            String md5 = r.s("md5").isEmpty() ? newToken() : r.s("md5");
            String ext = ContentApi.ext(r.s("meta"));
            String name = md5 + ext;
            return o("exist", files.containsKey(name) ? 1 : 0, "url", base + "/files/" + name, "contentType", ContentApi.contentType(name));
        });

        // ---- red packets
        on("POST", "/mychat/redpackets/send", r -> {
            User u = r.me();
            Room rm = room(r);
            double amount = r.d("amount");
            int count = (int) r.d("count");
            long cents = Math.round(amount * 100);
            if (!rm.members.contains(u.uid)) {
                return o("state", 1, "message", "请先加入群聊");
            }
            if (cents <= 0 || count <= 0 || cents < count) {
                return o("state", 2, "message", "每个红包至少0.01元");
            }
            if (count > rm.members.size() * 10 || count > 100) {
                return o("state", 3, "message", "红包个数太多");
            }
            if (u.gold < cents * goldPerYuan / 100) {
                return o("state", 4, "message", "余额不足");
            }
            Packet p = new Packet();
            p.id = "rp" + newId();
            p.from = u.uid;
            p.roomKey = rm.key();
            p.message = r.s("message").isEmpty() ? "恭喜发财，大吉大利" : r.s("message");
            p.cents = cents;
            long left = cents;
            for (int i = count; i > 1; i--) {
                long max = Math.max(1, 2 * left / i - 1);
                long part = Math.max(1, Math.min(left - (i - 1), 1 + (long) (RND.nextDouble() * max)));
                p.parts.add(part);
                left -= part;
            }
            p.parts.add(left);
            Collections.shuffle(p.parts, RND);
            packets.put(p.id, p);
            addGold(u, -cents * goldPerYuan / 100, "发红包", rm.name == null ? title(rm, u) : rm.name, "redpacket");
            Msg m = new Msg();
            m.type = "redpacket";
            m.from = u.uid;
            m.text = p.message;
            m.action = "redpacket";
            m.param0 = p.id;
            add(rm, m);
            return o("state", 0, "message", "红包已发出");
        });
        on("GET", "/mychat/redpackets/info", r -> {
            Packet p = packets.get(r.s("id"));
            if (p == null) {
                throw new HttpError(404, "红包不存在");
            }
            return packetInfo(p, r.user, r.b("detail"));
        });
        on("POST", "/mychat/redpackets/open", r -> {
            User u = r.me();
            Packet p = packets.get(r.s("id"));
            if (p == null) {
                return o("state", 3, "style", 0, "title", "提示", "desc", "红包不存在", "message", "红包不存在");
            }
            if (p.opened.containsKey(u.uid)) {
                return o("state", 1, "style", 0, "title", "提示", "desc", "你已经领过这个红包了", "message", "你已经领过这个红包了");
            }
            if (p.parts.isEmpty()) {
                return o("state", 2, "style", 0, "title", "手慢了", "desc", "红包已被领完", "message", "红包已被领完");
            }
            long part = p.parts.remove(0);
            p.opened.put(u.uid, part);
            p.openedAt.put(u.uid, now());
            User from = user(p.from);
            addGold(u, part * goldPerYuan / 100, "领红包", (from == null ? "" : from.name) + "的红包", "redpacket");
            String text = String.format("%.2f", part / 100.0);
            // The opened dialog shows the packet from this answer and reloads it by id.
            return o("state", 0, "style", 0, "title", "恭喜发财", "desc", text + "元", "message", "已存入余额", "more", "余额" + yuan(u.gold) + "元",
                    "id", p.id, "avatar", from == null ? "" : from.avatar, "reward", text, "unit", "元", "balance", yuan(u.gold));
        });
    }

    static int todayIncome(User u) {
        long g = 0;
        for (Log l : u.logs) {
            if (l.gold > 0 && l.time.startsWith(today())) {
                g += l.gold;
            }
        }
        return (int) g;
    }

    static Msg lastMsg(Room rm) {
        for (int i = rm.msgs.size() - 1; i >= 0; i--) {
            if (!rm.msgs.get(i).deleted && !"modify".equals(rm.msgs.get(i).type)) {
                return rm.msgs.get(i);
            }
        }
        return null;
    }

    static int last(Room rm) {
        Msg m = lastMsg(rm);
        return m == null ? 0 : m.seq;
    }

    static String preview(Msg m) {
        switch (m.type) {
            case "redpacket":
                return "[红包]" + m.text;
            case "voice":
                return "[语音]";
            case "image":
                return "[图片]";
            case "video":
                return "[视频]";
            default:
                return m.text;
        }
    }
}
