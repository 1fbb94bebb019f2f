// Part of the stand-in for the app's own API server (see ApiServer): dramas (catalogue of
// stubs/dramas.tsv), watch history, likes and per-episode unlocks, the reward overlay and read timer,
// UGC videos, comments, follows and profiles, upload paths, the answer-video quiz, scratch cards and
// lotteries (prizes drawn from the seed's tables).
package apiserver;

import static apiserver.ApiServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ContentApi {

    private ContentApi() {
    }

    static final class Drama {
        String id;
        String title;
        String intro;
        String type;
        int total;
        int status;
        /** Who plays it: "tt" (DP), "ks" (Kuaishou) or "api" (this server's own episodes). */
        String src;
        final Set<String> likes = new LinkedHashSet<>();
        int views;
    }

    static final class Video {
        String key;
        String uid;
        String title;
        String tag = "";
        String video = "";
        String img = "";
        String date = now();
        int duration;
        final Set<String> likes = new LinkedHashSet<>();
        final List<JsonObject> comments = new ArrayList<>();
    }

    static final Map<String, Drama> dramas = new LinkedHashMap<>();
    static final List<Video> videos = new ArrayList<>();
    /** Per user: drama id to the last episode watched, newest first. */
    static final Map<String, LinkedHashMap<String, Integer>> history = new HashMap<>();
    /** Per user: "dramaId:episode" of every unlocked episode. */
    static final Map<String, Set<String>> unlocked = new HashMap<>();
    /** Per user: seconds read toward the current read-timer cycle. */
    static final Map<String, Integer> readSeconds = new HashMap<>();
    /** Scratch cards handed out and not drawn yet: token to prize. */
    static final Map<String, JsonObject> cards = new HashMap<>();
    static final Map<String, String> cardOwner = new HashMap<>();
    static final List<JsonObject> winners = new ArrayList<>();
    /** Per user: quiz videos already answered. */
    static final Map<String, Set<String>> answered = new HashMap<>();
    static final Map<String, int[]> quizStats = new HashMap<>();

    static void load() throws java.io.IOException {
        dramas.clear();
        videos.clear();
        history.clear();
        unlocked.clear();
        readSeconds.clear();
        cards.clear();
        cardOwner.clear();
        winners.clear();
        answered.clear();
        quizStats.clear();
        for (String line : Files.readAllLines(Paths.get("stubs/dramas.tsv"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f.length < 7) {
                continue;
            }
            Drama d = new Drama();
            d.id = f[0];
            d.title = f[1];
            d.intro = f[2];
            d.type = f[3];
            d.total = Integer.parseInt(f[4].trim());
            d.status = Integer.parseInt(f[5].trim());
            d.src = f[6].trim();
            dramas.put(d.id, d);
        }
        for (JsonElement e : table("videos")) {
            JsonObject j = e.getAsJsonObject();
            Video v = new Video();
            v.key = str(j, "key");
            v.uid = str(j, "uid");
            v.title = str(j, "title");
            v.tag = str(j, "tag");
            v.video = str(j, "video");
            v.img = str(j, "img");
            v.duration = (int) num(j, "duration");
            videos.add(v);
        }
    }

    // ---------------------------------------------------------------- dramas

    static int freeEpisodes() {
        return (int) num(obj("drama"), "freeEpisodes");
    }

    static boolean isUnlocked(User u, String id, int pos) {
        return pos <= freeEpisodes() || (u != null && (u.vipDays > 0 || unlocked.getOrDefault(u.uid, Set.of()).contains(id + ":" + pos)));
    }

    static JsonObject drama(Drama d, User u) {
        Integer pos = u == null ? null : history.getOrDefault(u.uid, new LinkedHashMap<>()).get(d.id);
        return o("id", d.id, "src", d.src, "title", d.title, "lookNum", (d.views + d.likes.size()) + "次播放", "introduce", d.intro,
                "coverImgUrl", base + "/covers/" + d.id + ".jpg", "status", d.status, "totalOfEpisodes", d.total, "type", d.type, "scriptName", d.title,
                "rewardPd", num(obj("drama"), "rewardPd"), "statusDesc", d.status == 0 ? "已完结" : "更新中",
                "reward", "", "rewardDesc", "", "pos", pos == null ? 1 : pos, "current", pos == null ? 0 : pos,
                "itemViewLock", !isUnlocked(u, d.id, pos == null ? 1 : pos + 1), "duration", String.valueOf(num(obj("drama"), "episodeSeconds")));
    }

    static List<Drama> filter(String type, String keyword) {
        List<Drama> l = new ArrayList<>();
        for (Drama d : dramas.values()) {
            boolean t = type.isEmpty() || "全部".equals(type) || "all".equals(type) || "vip".equals(type) || d.type.equals(type);
            boolean k = keyword.isEmpty() || d.title.contains(keyword) || d.intro.contains(keyword) || d.type.equals(keyword);
            if (t && k) {
                l.add(d);
            }
        }
        return l;
    }

    static List<JsonObject> dramas(List<Drama> l, User u) {
        List<JsonObject> out = new ArrayList<>();
        for (Drama d : l) {
            out.add(drama(d, u));
        }
        return out;
    }

    /** The dramas of the list that this server plays itself (source "api"). */
    static List<Drama> own(List<Drama> l) {
        l.removeIf(d -> !"api".equals(d.src));
        return l;
    }

    /** One of the server's own episodes, pos counted from 0. */
    static JsonObject episode(Drama d, User u, int pos) {
        JsonObject j = drama(d, u);
        j.addProperty("pos", pos);
        j.addProperty("itemViewLock", !isUnlocked(u, d.id, pos + 1));
        return j;
    }

    static List<String> types(Collection<Drama> l) {
        List<String> t = new ArrayList<>();
        t.add("全部");
        for (Drama d : l) {
            if (!t.contains(d.type)) {
                t.add(d.type);
            }
        }
        return t;
    }

    static List<Drama> historyOf(User u) {
        List<Drama> l = new ArrayList<>();
        if (u != null) {
            for (String id : history.getOrDefault(u.uid, new LinkedHashMap<>()).keySet()) {
                l.add(0, dramas.get(id));
            }
        }
        return l;
    }

    static List<JsonObject> infos(List<Drama> l, User u) {
        List<JsonObject> out = new ArrayList<>();
        for (Drama d : l) {
            Integer pos = u == null ? null : history.getOrDefault(u.uid, new LinkedHashMap<>()).get(d.id);
            out.add(o("id", d.id, "src", d.src, "pos", pos == null ? 0 : pos, "reward", "", "reward_desc", ""));
        }
        return out;
    }

    static JsonObject homeInfo(User u) {
        JsonObject h = obj("homeInfo");
        JsonObject add = o("level", u == null ? 0 : u.level(), "avatar", u == null ? "" : u.avatar, "balance", u == null ? "0.00" : yuan(u.gold),
                "unlockAll", u != null && u.vipDays > 0, "vipShow", u == null || u.vipDays == 0,
                "signDesc", u != null && today().equals(u.lastSign) ? "今日已签到" : "签到领金币");
        for (String k : add.keySet()) {
            h.add(k, add.get(k));
        }
        return h;
    }

    // ---------------------------------------------------------------- UGC

    static JsonObject video(Video v, User viewer) {
        User a = user(v.uid);
        return o("key", v.key, "rid", v.key, "uid", v.uid, "author", a == null ? "" : a.name, "avatar", a == null ? "" : a.avatar,
                "title", v.title, "tag", v.tag, "date", v.date, "video", v.video, "img", v.img, "sImg", v.img,
                "duration", String.valueOf(v.duration), "stars", String.valueOf(v.likes.size()), "comment", String.valueOf(v.comments.size()),
                "like", viewer != null && v.likes.contains(viewer.uid) ? 1 : 0,
                "follow", viewer != null && viewer.follows.contains(v.uid) ? 1 : 0, "live", false, "liveUrl", "", "images", new JsonArray());
    }

    /** The video whose comment sheet is asked for: the app's comment sheet names the video's key as room type. */
    static Video videoFor(Req r) {
        for (Video v : videos) {
            if (v.key.equals(r.s("roomType"))) {
                return v;
            }
        }
        return null;
    }

    /** A video's comments in the form of the chat comment list (first page only: a later page is empty). */
    static JsonObject videoComments(Video v, Req r) {
        User f = user(v.uid);
        List<JsonObject> items = new ArrayList<>();
        for (int i = 0; r.i("offset", -1) < 0 && i < v.comments.size(); i++) {
            JsonObject c = v.comments.get(i);
            items.add(o("type", "text", "offset", i + 1, "roomType", v.key, "roomId", str(c, "id"), "from", str(c, "uid"),
                    "name", str(c, "author"), "avatar", str(c, "avatar"), "self", r.user != null && r.user.uid.equals(str(c, "uid")),
                    "text", str(c, "content"), "likes", "0", "beLiked", false));
        }
        return o("name", f == null ? "" : f.name, "avatar", f == null ? "" : f.avatar, "likes", String.valueOf(v.likes.size()),
                "beLiked", r.user != null && v.likes.contains(r.user.uid), "comments", String.valueOf(v.comments.size()), "items", items);
    }

    /** A comment (or like/unlike) sent from a video's comment sheet. */
    static JsonObject sendVideoComment(Video v, User u, Req r) {
        if ("like".equals(r.s("type"))) {
            v.likes.add(u.uid);
        } else if ("unlike".equals(r.s("type"))) {
            v.likes.remove(u.uid);
        } else if (r.s("text").trim().isEmpty()) {
            return o("error", 1, "message", "评论不能为空");
        } else {
            v.comments.add(o("id", newId(), "content", r.s("text"), "uid", u.uid, "author", u.name, "avatar", u.avatar,
                    "parentId", "", "replyToUid", "", "createTime", System.currentTimeMillis()));
        }
        return o("error", 0, "message", "");
    }

    static List<JsonObject> videos(List<Video> l, User viewer, int offset, int limit) {
        List<JsonObject> out = new ArrayList<>();
        for (Video v : page(l, offset, limit)) {
            out.add(video(v, viewer));
        }
        return out;
    }

    static List<Video> videosWhere(java.util.function.Predicate<Video> p) {
        List<Video> l = new ArrayList<>();
        for (int i = videos.size() - 1; i >= 0; i--) {
            if (p.test(videos.get(i))) {
                l.add(videos.get(i));
            }
        }
        return l;
    }

    static Video videoOf(String key) {
        for (Video v : videos) {
            if (v.key.equals(key)) {
                return v;
            }
        }
        throw new HttpError(404, "视频不存在");
    }

    static int followers(String uid) {
        int n = 0;
        for (User x : users.values()) {
            if (x.follows.contains(uid)) {
                n++;
            }
        }
        return n;
    }

    static JsonObject searchUser(User f, User viewer) {
        return o("uid", f.uid, "author", f.name, "avatar", f.avatar, "followers", String.valueOf(followers(f.uid)),
                "follow", viewer != null && viewer.follows.contains(f.uid) ? 1 : 0);
    }

    static String ext(String s) {
        if (s.matches("[a-z]+/[a-z0-9.+-]+")) {
            String sub = s.substring(s.indexOf('/') + 1);
            return "jpeg".equals(sub) ? ".jpg" : s.startsWith("audio") && "mp4".equals(sub) ? ".m4a" : "." + sub;
        }
        int dot = s.lastIndexOf('.');
        String e = dot < 0 ? "" : s.substring(dot).toLowerCase();
        if (e.matches("\\.[a-z0-9]{1,5}")) {
            return e;
        }
        String l = s.toLowerCase();
        return l.contains("video") || l.contains("mp4") ? ".mp4" : l.contains("audio") || l.contains("voice") || l.contains("amr") ? ".amr"
                : l.contains("image") || l.contains("jpg") || l.contains("png") ? ".jpg" : e.isEmpty() && !s.isEmpty() && s.matches("[a-z0-9]{1,5}") ? "." + s : ".bin";
    }

    static String contentType(String name) {
        String e = ext(name);
        switch (e) {
            case ".jpg":
            case ".jpeg":
                return "image/jpeg";
            case ".png":
                return "image/png";
            case ".mp4":
                return "video/mp4";
            case ".amr":
                return "audio/amr";
            case ".m4a":
                return "audio/mp4";
            case ".mp3":
                return "audio/mpeg";
            default:
                return "application/octet-stream";
        }
    }

    static String mediaType(String file) {
        String t = contentType(file);
        return t.startsWith("video") ? "video" : t.startsWith("audio") ? "voice" : "image";
    }

    static JsonObject upload(User u, String name) {
        String url = base + "/files/" + u.uid + "-" + newToken().substring(0, 8) + "-" + name;
        u.pendingUpload = url;
        return o("url", url, "contentType", contentType(name));
    }

    // ---------------------------------------------------------------- draws

    /** Draws one entry of a seed table by its "weight" field; answers its index. */
    static int draw(JsonArray table) {
        long total = 0;
        for (JsonElement e : table) {
            total += Math.max(0, num(e.getAsJsonObject(), "weight"));
        }
        long x = (long) (RND.nextDouble() * total);
        for (int i = 0; i < table.size(); i++) {
            x -= Math.max(0, num(table.get(i).getAsJsonObject(), "weight"));
            if (x < 0) {
                return i;
            }
        }
        return table.size() - 1;
    }

    static int[] stats(User u) {
        return quizStats.computeIfAbsent(u.uid, k -> new int[3]);
    }

    static JsonObject quizUser(User u) {
        JsonObject q = obj("quiz");
        if (u == null) {
            return o("error", 0, "needLogin", true, "level", 0, "balance", "0.00", "totalCount", 0, "consecutiveNumber", 0);
        }
        int[] s = stats(u);
        int target = (int) num(q, "dailyTarget");
        return o("error", 0, "message", "", "needLogin", false, "avatar", u.avatar, "level", u.level(), "balance", yuan(u.gold),
                "totalCount", s[0], "consecutiveNumber", s[1], "unRewardTaskCount", s[0] >= target && doneToday(u, "quizDaily") == 0 ? 1 : 0,
                "targetDesc", "今日答对" + target + "题可领奖励",
                "daily", o("title", "每日任务", "list", List.of(o("done", Math.min(s[0], target), "target", target, "status", doneToday(u, "quizDaily") > 0 ? 2 : s[0] >= target ? 1 : 0,
                        "statusName", "答对" + target + "题", "button", "领取", "action", "quizDaily", "countDown", 0))),
                "withdrawProgress", o("status", u.gold >= goldOf(0.3) ? 1 : 0, "done", (int) Math.min(u.gold, goldOf(0.3)), "target", (int) goldOf(0.3),
                        "desc", "满0.3元可提现", "clickMessage", "余额" + yuan(u.gold) + "元", "ttl", 0, "action", "withdraw", "amount", "0.3"));
    }

    // ---------------------------------------------------------------- routes

    static void routes() {
        // ---- dramas
        on("GET", "/mychat/dramas", r -> o("rewardPd", num(obj("drama"), "rewardPd"), "types", types(dramas.values()),
                "history", infos(historyOf(r.user), r.user), "all", infos(filter(r.s("type"), ""), r.user)));
        on("GET", "/mychat/dramas/v2", r -> {
            List<Drama> all = filter("", "");
            int size = r.i("size", 10);
            return o("rewardPd", num(obj("drama"), "rewardPd"), "adInterval", num(obj("drama"), "adInterval"), "drawAdCode", str(obj("drama"), "drawAdCode"),
                    "items", infos(page(all, Math.max(0, r.i("page", 1) - 1) * size, size), r.user));
        });
        on("GET", "/mychat/dramas/v4", r -> {
            List<Drama> l = filter(r.s("type"), "");
            return o("rewardPd", num(obj("drama"), "rewardPd"), "searchPlaceHold", str(obj("drama"), "searchPlaceHold"), "types", types(dramas.values()),
                    "all", dramas(page(l, r.i("offset", 0), r.i("limit", 20)), r.user), "commentOptions", table("commentOptions"));
        });
        on("GET", "/mychat/dramas/v4/history", r -> dramas(page(historyOf(r.user), r.i("offset", 0), r.i("limit", 20)), r.user));
        on("GET", "/mychat/dramas/v4/search", r -> dramas(page(filter("", r.s("keyword").trim()), r.i("offset", 0), r.i("limit", 20)), r.user));
        on("GET", "/mychat/dramas/feed", r -> o("rewardPd", num(obj("drama"), "rewardPd"),
                "items", dramas(page(filter("", ""), r.i("offset", 0), r.i("limit", 10)), r.user)));
        on("GET", "/mychat/dramas/leaderboard", r -> {
            List<Drama> l = filter(r.s("type"), "");
            l.sort(Comparator.comparingInt((Drama d) -> d.views + d.likes.size()).reversed());
            return o("rankTitle", "热播榜", "rankSubTitle", "大家都在看", "rankSubAction", "", "rankStyle", 1, "listTitle", "热播短剧",
                    "list", dramas(l, r.user));
        });
        on("GET", "/mychat/dramas/rongliang", r -> o("rewardPd", num(obj("drama"), "rewardPd"), "types", types(own(filter("", ""))),
                "history", dramas(own(historyOf(r.user)), r.user), "all", dramas(page(own(filter(r.s("type"), "")), r.i("offset", 0), r.i("limit", 20)), r.user)));
        on("GET", "/mychat/dramas/rongliang/detail", r -> {
            List<JsonObject> eps = new ArrayList<>();
            int offset = r.i("offset", 0);
            if ("0".equals(r.s("id"))) {
                // The recommended feed: the first episode of each of the server's own dramas; a later page asks with the
                // index of the last item the app holds.
                for (Drama d : own(filter("", ""))) {
                    eps.add(episode(d, r.user, 0));
                }
                offset = offset == 0 ? 0 : offset + 1;
            } else {
                Drama d = dramas.get(r.s("id"));
                if (d == null || !"api".equals(d.src)) {
                    throw new HttpError(404, "短剧不存在");
                }
                for (int p = 0; p < d.total; p++) {
                    eps.add(episode(d, r.user, p));
                }
            }
            return o("rewardPd", num(obj("drama"), "rewardPd"), "items", page(eps, offset, r.i("limit", 20)));
        });
        on("POST", "/mychat/dramas/like", r -> {
            Drama d = dramas.get(r.s("id"));
            if (d != null) {
                d.likes.add(r.me().uid);
            }
            return null;
        });
        on("POST", "/mychat/dramas/unlike", r -> {
            Drama d = dramas.get(r.s("id"));
            if (d != null) {
                d.likes.remove(r.me().uid);
            }
            return null;
        });
        on("POST", "/mychat/dramas/comment", r -> {
            r.me().inbox.add(0, "感谢反馈：" + r.s("option"));
            return null;
        });
        on("POST", "/mychat/dramas/completed", r -> {
            User u = r.me();
            Drama d = dramas.get(r.s("id"));
            if (d != null) {
                d.views++;
                LinkedHashMap<String, Integer> h = history.computeIfAbsent(u.uid, k -> new LinkedHashMap<>());
                h.remove(d.id);
                h.put(d.id, r.i("pos", 1));
                JsonObject t = find(seed.getAsJsonArray("tasks"), "key", "drama");
                if (t != null) {
                    rewardOnce(u, "drama", num(t, "reward"), (int) num(t, "limit"), str(t, "title"));
                }
            }
            return null;
        });
        // The splash asks before any login: the choice is kept for the device and becomes the user's at the device login.
        on("POST", "/mychat/dramas/sex", r -> {
            devicePrefs.put(r.device, r.s("value"));
            if (r.user != null) {
                r.user.sex = r.s("value");
            }
            return 0;
        });
        on("GET", "/mychat/dramas/home-info", r -> homeInfo(r.user));
        on("GET", "/mychat/dramas/try-unlock", r -> {
            User u = r.user;
            JsonObject d = obj("drama");
            int pos = r.i("pos", 1);
            Drama dr = dramas.get(r.s("id"));
            boolean open = isUnlocked(u, r.s("id"), pos);
            return o("style", num(d.getAsJsonObject("unlockStyles"), r.s("id")), "action", 0, "title", open ? "" : u == null ? "登录后解锁" : "看视频解锁后续剧集",
                    "desc", "观看一段视频即可解锁" + num(d, "unlockPerAd") + "集", "explain", "", "button", u == null ? "立即登录" : "看视频解锁",
                    "button2", "", "icon", 0, "likes", dr == null ? 0 : dr.likes.size(), "time", 0, "url", "",
                    "requireLogin", !open && u == null, "showAd", !open && u != null, "adType", 0, "adCode", str(d, "unlockAdCode"),
                    "pay_method", "alipay", "default_package_id", seed.getAsJsonArray("products").get(0).getAsJsonObject().get("id").getAsInt(),
                    "buttons", table("unlockButtons"));
        });
        on("POST", "/mychat/dramas/unlock", r -> {
            User u = r.me();
            String id = r.s("dramaId");
            int pos = r.i("dramaPos", 1);
            Drama dr = dramas.get(id);
            if (dr == null) {
                return o("message", "短剧不存在", "unlockCount", 0);
            }
            if (isUnlocked(u, id, pos)) {
                return o("message", "", "unlockCount", 1);
            }
            if (!r.b("adCompleted")) {
                return o("message", "请看完视频后解锁", "unlockCount", 0);
            }
            int n = 0;
            for (int p = pos; p < pos + num(obj("drama"), "unlockPerAd") && p <= dr.total; p++) {
                if (unlocked.computeIfAbsent(u.uid, k -> new LinkedHashSet<>()).add(id + ":" + p)) {
                    n++;
                }
            }
            return o("message", "已解锁" + n + "集", "unlockCount", n, "rmb", "", "exp", "", "preloadAd", "", "preloadAdType", 0, "preloadTADV", 0);
        });

        // ---- reward overlay, read timer
        Route read = r -> {
            User u = r.me();
            JsonObject t = obj("readTimer");
            int cycle = (int) num(t, "cycle");
            int secs = readSeconds.getOrDefault(u.uid, 0) + Math.max(0, Math.min(cycle, r.i("time", 0)));
            long gold = 0;
            if (secs >= cycle) {
                secs -= cycle;
                gold = rewardOnce(u, "read", num(t, "reward"), (int) num(t, "limit"), "阅读奖励");
            }
            readSeconds.put(u.uid, secs);
            return o("status", gold > 0 ? 1 : 0, "ver", 1, "pos", secs, "cycle", cycle, "amount", (int) gold, "balance", (int) u.gold,
                    "note", "再看" + (cycle - secs) + "秒得金币", "message", gold > 0 ? "+" + gold + "金币" : "", "redpackId", "", "adMode", 0, "adCode", "");
        };
        on("POST", "/mychat/read-timer/read", read);
        on("POST", "/mychat/read-timer/report", read);
        on("POST", "/mychat/read-timer/reward-ad-complete", r -> {
            User u = r.me();
            long gold = rewardOnce(u, "rewardAd", num(seed, "adReward"), (int) num(seed, "adRewardLimit"), "看视频奖励");
            int cycle = (int) num(obj("readTimer"), "cycle");
            return o("status", gold > 0 ? 1 : 0, "ver", 1, "pos", readSeconds.getOrDefault(u.uid, 0), "cycle", cycle, "amount", (int) gold,
                    "balance", (int) u.gold, "note", "", "message", gold > 0 ? "+" + gold + "金币" : "今日已领完", "redpackId", "", "adMode", 0, "adCode", "");
        });
        on("POST", "/mychat/read-timer/egg-reward", r -> {
            JsonObject t = obj("readTimer");
            long gold = rewardOnce(r.me(), "egg", num(t, "eggMin") + RND.nextInt((int) (num(t, "eggMax") - num(t, "eggMin") + 1)), (int) num(t, "eggLimit"), "彩蛋奖励");
            return o("amount", (int) gold);
        });

        // ---- UGC
        on("GET", "/feeds/public", r -> videos(videosWhere(v -> true), r.user, 0, 20));
        on("GET", "/ugc/videos/user", r -> videos(videosWhere(v -> v.uid.equals(r.s("uid"))), r.user, r.i("offset", 0), r.i("limit", 20)));
        on("GET", "/ugc/videos/likes", r -> videos(videosWhere(v -> v.likes.contains(r.s("uid"))), r.user, r.i("offset", 0), r.i("limit", 20)));
        on("GET", "/ugc/videos/follow", r -> {
            User u = r.me();
            return videos(videosWhere(v -> u.follows.contains(v.uid)), u, r.i("offset", 0), r.i("limit", 20));
        });
        on("GET", "/ugc/videos/hot", r -> {
            List<Video> l = videosWhere(v -> true);
            l.sort(Comparator.comparingInt((Video v) -> v.likes.size() + v.comments.size()).reversed());
            return videos(l, r.user, 0, 20);
        });
        on("GET", "/ugc/search/hot", r -> {
            List<User> l = new ArrayList<>();
            for (Video v : videos) {
                User a = user(v.uid);
                if (a != null && !l.contains(a)) {
                    l.add(a);
                }
            }
            l.sort(Comparator.comparingInt((User a) -> followers(a.uid)).reversed());
            List<JsonObject> out = new ArrayList<>();
            for (User a : page(l, 0, 10)) {
                out.add(searchUser(a, r.user));
            }
            return out;
        });
        on("GET", "/ugc/search/users", r -> {
            List<JsonObject> out = new ArrayList<>();
            String kw = r.s("keyword");
            List<User> l = new ArrayList<>();
            for (User a : users.values()) {
                if (!kw.isEmpty() && (a.name.contains(kw) || a.uid.equals(kw))) {
                    l.add(a);
                }
            }
            for (User a : page(l, r.i("offset", 0), r.i("limit", 20))) {
                out.add(searchUser(a, r.user));
            }
            return out;
        });
        on("GET", "/ugc/search/videos", r -> videos(videosWhere(v -> !r.s("keyword").isEmpty()
                && (v.title.contains(r.s("keyword")) || v.tag.contains(r.s("keyword")))), r.user, r.i("offset", 0), r.i("limit", 20)));
        on("GET", "/ugc/tags", r -> {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (JsonElement e : table("tags")) {
                counts.put(e.getAsString(), 0);
            }
            for (Video v : videos) {
                if (!v.tag.isEmpty()) {
                    counts.merge(v.tag, 1, Integer::sum);
                }
            }
            List<JsonObject> out = new ArrayList<>();
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                if (e.getKey().contains(r.s("keyword"))) {
                    out.add(o("tag", e.getKey(), "count", String.valueOf(e.getValue())));
                }
            }
            return page(out, r.i("offset", 0), r.i("limit", 20));
        });
        on("POST", "/ugc/follow", r -> {
            if (user(r.s("uid")) != null && !r.s("uid").equals(r.me().uid)) {
                r.me().follows.add(r.s("uid"));
            }
            return null;
        });
        on("POST", "/ugc/unfollow", r -> {
            r.me().follows.remove(r.s("uid"));
            return null;
        });
        on("POST", "/ugc/like", r -> {
            videoOf(r.s("key")).likes.add(r.me().uid);
            return null;
        });
        on("POST", "/ugc/unlike", r -> {
            videoOf(r.s("key")).likes.remove(r.me().uid);
            return null;
        });
        on("POST", "/ugc/comments", r -> {
            User u = r.me();
            Video v = videoOf(r.s("videoId"));
            if (r.s("content").trim().isEmpty()) {
                throw new HttpError(400, "评论不能为空");
            }
            JsonObject c = o("id", newId(), "content", r.s("content"), "uid", u.uid, "author", u.name, "avatar", u.avatar,
                    "parentId", r.s("parentId"), "replyToUid", r.s("replyToUid"), "createTime", System.currentTimeMillis());
            v.comments.add(c);
            return c;
        });
        on("GET", "/ugc/profile", r -> {
            User f = user(r.s("uid"));
            if (f == null) {
                throw new HttpError(404, "用户不存在");
            }
            int stars = 0;
            int count = 0;
            for (Video v : videos) {
                if (v.uid.equals(f.uid)) {
                    stars += v.likes.size();
                    count++;
                }
            }
            return o("state", r.user != null && r.user.follows.contains(f.uid) ? 1 : 0, "nickname", f.name, "avatar", f.avatar, "desc", f.desc,
                    "follow", String.valueOf(f.follows.size()), "follower", String.valueOf(followers(f.uid)), "stars", String.valueOf(stars),
                    "video", String.valueOf(count));
        });
        on("GET", "/ugc/userinfo", r -> {
            User u = r.me();
            return o("uid", u.uid, "author", u.name, "avatar", u.avatar, "desc", u.desc, "mobile", u.mobile, "idcard_checked", u.idcardState == 2 || !u.realName.isEmpty());
        });
        on("POST", "/ugc/userinfo/author", r -> {
            String a = r.s("author").trim();
            if (a.isEmpty() || a.length() > 20) {
                return o("code", 1, "author", r.me().name);
            }
            r.me().name = a;
            return o("code", 0, "author", a);
        });
        on("POST", "/ugc/userinfo/desc", r -> {
            r.me().desc = r.s("desc");
            return o("code", 0, "author", r.me().desc);
        });
        on("POST", "/ugc/userinfo/avatar", r -> {
            User u = r.me();
            if (u.pendingUpload.isEmpty() || !files.containsKey(u.pendingUpload.substring(u.pendingUpload.indexOf("/files/") + 7))) {
                return o("code", 1, "avatar", u.avatar);
            }
            u.avatar = u.pendingUpload;
            return o("code", 0, "avatar", u.avatar);
        });
        on("POST", "/ugc/userinfo/idcard", r -> {
            User u = r.me();
            int side = "back".equals(r.s("side")) || "1".equals(r.s("side")) ? 1 : 0;
            u.idcardSides[side] = u.pendingUpload;
            return o("code", 0, "avatar", u.pendingUpload);
        });
        on("POST", "/ugc/userinfo/idcard/commit", r -> {
            User u = r.me();
            if (u.idcardSides[0].isEmpty() || u.idcardSides[1].isEmpty()) {
                return o("code", 1, "avatar", "");
            }
            u.idcardState = 1;
            return o("code", 0, "avatar", "");
        });
        on("GET", "/ugc/upload-path", r -> upload(r.me(), "video" + ext(r.s("ext"))));
        on("GET", "/ugc/upload-path/image", r -> upload(r.me(), "image" + ext(r.s("ext"))));
        on("GET", "/ugc/upload-path/idcard", r -> upload(r.me(), "idcard-" + r.s("side") + ext(r.s("filename"))));
        on("GET", "/ugc/upload-path/v2", r -> {
            // One path per picked item: ext lists "ext_duration" per video or "ext_width_height_isLong" per image, joined by "_".
            String[] f = r.s("ext").split("_");
            int per = r.i("mediaType", 0) == 0 ? 2 : 4;
            List<JsonObject> out = new ArrayList<>();
            for (int k = 0; k == 0 || k + per <= f.length; k += per) {
                out.add(upload(r.me(), (r.i("mediaType", 0) == 0 ? "video" : "image") + ext("." + f[k])));
            }
            return out;
        });
        on("POST", "/ugc/videos", r -> {
            User u = r.me();
            Video v = new Video();
            v.key = "v" + newId();
            v.uid = u.uid;
            v.title = r.s("title");
            v.video = r.s("filename").startsWith("http") ? r.s("filename") : u.pendingUpload;
            v.duration = r.i("duration", 0);
            videos.add(v);
            return new JsonObject();
        });
        on("POST", "/ugc/videos/v2", r -> {
            User u = r.me();
            Video v = new Video();
            v.key = "v" + newId();
            v.uid = u.uid;
            v.title = r.s("content");
            v.tag = r.s("tag");
            if (r.i("mediaType", 0) == 0) { // DPostActivity: 0 a video, 1 images, 2 text only
                v.video = u.pendingUpload;
            } else if (r.i("mediaType", 0) == 1) {
                v.img = u.pendingUpload;
            }
            videos.add(v);
            return video(v, u);
        });

        // ---- answer-video quiz
        on("GET", "/mychat/kdvideos/feed/public", r -> {
            List<JsonObject> l = new ArrayList<>();
            boolean first = true;
            for (JsonElement e : table("questions")) {
                JsonObject q = e.getAsJsonObject();
                if (r.user != null && answered.getOrDefault(r.user.uid, Set.of()).contains(str(q, "vid"))) {
                    continue;
                }
                l.add(o("vid", str(q, "vid"), "rid", str(q, "vid"), "key", str(q, "vid"), "type", "video", "video", str(q, "video"),
                        "img", str(q, "img"), "question", str(q, "question"), "options", q.get("options"),
                        "guideIdx", first ? (int) num(q, "answer") : 0, "delayShowAnswer", 3, "showAdIcon", false, "showFinger", first));
                first = false;
            }
            return o("list", l);
        });
        on("GET", "/mychat/kdvideos/user", r -> quizUser(r.user));
        on("POST", "/mychat/kdvideos/answer", r -> {
            if (r.user == null) {
                return o("error", 401, "success", false, "needLogin", true, "message", "请先登录");
            }
            User u = r.user;
            JsonObject q = find(seed.getAsJsonArray("questions"), "vid", r.s("vid"));
            if (q == null) {
                return o("error", 404, "success", false, "message", "题目不存在");
            }
            if (!answered.computeIfAbsent(u.uid, k -> new LinkedHashSet<>()).add(r.s("vid"))) {
                JsonObject again = quizUser(u);
                again.addProperty("success", false);
                again.addProperty("message", "这题已经答过了");
                return again;
            }
            boolean right = r.i("guideIdx", 0) == num(q, "answer");
            int[] s = stats(u);
            long gold = 0;
            if (right) {
                s[0]++;
                s[1]++;
                gold = num(obj("quiz"), "reward");
                addGold(u, gold, "答题奖励", str(q, "question"), "quiz");
            } else {
                s[1] = 0;
            }
            JsonObject res = quizUser(u);
            res.addProperty("success", right);
            res.addProperty("message", right ? "回答正确" : "回答错误");
            res.addProperty("reward", String.valueOf(gold));
            res.addProperty("increment", (int) gold);
            res.addProperty("adMode", 0);
            return res;
        });
        on("POST", "/mychat/kdvideos/view", r -> {
            int every = (int) num(obj("quiz"), "adEvery");
            int n = r.user == null ? 0 : stats(r.user)[2]++;
            return o("showAd", every > 0 && n % every == every - 1);
        });
        on("GET", "/mychat/kdvideos/barrages/public", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject w : winners) {
                l.add(o("avatar", str(w, "avatar"), "message", str(w, "name") + "刚刚获得" + str(w, "amount")));
            }
            for (JsonElement e : table("barrages")) {
                l.add(e.getAsJsonObject());
            }
            return l;
        });

        // ---- scratch cards
        on("GET", "/guaguaka/cards", r -> {
            JsonArray data = table("cards");
            for (JsonElement e : data) {
                JsonObject c = e.getAsJsonObject();
                int done = r.user == null ? 0 : doneToday(r.user, "card:" + str(c, "type"));
                int limit = (int) num(c, "limit") + (r.user == null ? 0 : doneToday(r.user, "cardAd"));
                c.addProperty("enable", done < limit);
                c.addProperty("stateText", "今日剩余" + Math.max(0, limit - done) + "张");
            }
            JsonObject g = obj("guaguaka");
            return o("gold", r.user == null ? 0 : (int) r.user.gold, "rmb", r.user == null ? 0 : r.user.gold / (double) goldPerYuan,
                    "nextTime", 0, "feedAd", str(g, "feedAd"), "rewardAd", str(g, "rewardAd"), "preloadAd", false, "data", data);
        });
        on("GET", "/guaguaka/winners", r -> {
            List<JsonObject> l = new ArrayList<>(winners);
            for (JsonElement e : table("winners")) {
                l.add(e.getAsJsonObject());
            }
            return o("data", page(l, 0, 20));
        });
        on("POST", "/guaguaka/reward-ad-complete", r -> {
            rewardOnce(r.me(), "cardAd", 0, 3, "看视频加刮卡");
            return null;
        });
        on("GET", "/guaguaka/card", r -> {
            User u = r.me();
            JsonObject c = find(seed.getAsJsonArray("cards"), "type", r.s("type"));
            if (c == null) {
                throw new HttpError(404, "没有这种卡");
            }
            String k = today() + ":card:" + r.s("type");
            int limit = (int) num(c, "limit") + doneToday(u, "cardAd");
            if (u.taskDone.getOrDefault(k, 0) >= limit) {
                throw new HttpError(403, "今日刮卡次数已用完");
            }
            u.taskDone.merge(k, 1, Integer::sum);
            JsonArray prizes = seed.getAsJsonArray("prizes");
            JsonObject p = prizes.get(draw(prizes)).getAsJsonObject();
            String token = newToken();
            cards.put(token, p);
            cardOwner.put(token, u.uid);
            return o("token", token, "gold", (int) num(p, "gold"), "rmb", num(p, "gold") / (double) goldPerYuan, "iconCount", (int) num(p, "icons"),
                    "rewardText", str(p, "title"), "secondRewardText", num(p, "gold") > 0 ? "恭喜中奖" : "谢谢参与", "secondRewardText2", "", "closeAd", "");
        });
        on("POST", "/guaguaka/draw", r -> {
            User u = r.me();
            String token = r.s("token");
            JsonObject p = cards.get(token);
            if (p == null || !u.uid.equals(cardOwner.get(token))) {
                return o("title", "提示", "message", "这张卡已经刮过了");
            }
            cards.remove(token);
            cardOwner.remove(token);
            long gold = num(p, "gold");
            if (gold > 0) {
                addGold(u, gold, "刮刮卡", str(p, "title"), "guaguaka");
                winners.add(0, o("name", u.name, "avatar", u.avatar, "amount", gold + "金币"));
            }
            return o("title", gold > 0 ? "恭喜获得" : "很遗憾", "message", gold > 0 ? gold + "金币已存入余额" : "再刮一张试试");
        });

        // ---- lotteries (turntable, 9-grid)
        on("GET", "/mychat/lottery/config", r -> {
            JsonObject l = obj("lottery");
            JsonArray opts = new JsonArray();
            for (JsonElement e : l.getAsJsonArray("options")) {
                JsonObject x = e.getAsJsonObject();
                opts.add(o("title", str(x, "title"), "icon", str(x, "icon"), "amount", str(x, "amount"), "itemType", (int) num(x, "itemType"), "isSelected", false));
            }
            int left = (int) num(l, "limit") - (r.user == null ? 0 : doneToday(r.user, "lottery"));
            return o("success", true, "message", "今日剩余" + Math.max(0, left) + "次", "type", r.s("id"), "need", str(l, "need"),
                    "version", str(l, "version"), "button", left > 0 ? "立即抽奖" : "明天再来", "rewardAd", str(l, "rewardAd"), "optionList", opts);
        });
        on("POST", "/mychat/lottery/open", r -> {
            User u = r.me();
            JsonObject l = obj("lottery");
            JsonArray opts = l.getAsJsonArray("options");
            if (doneToday(u, "lottery") >= num(l, "limit")) {
                return o("success", false, "hitIndex", -1, "title", "今日抽奖次数已用完", "notice", "明天再来");
            }
            int hit = draw(opts);
            JsonObject p = opts.get(hit).getAsJsonObject();
            long gold = num(p, "gold");
            u.taskDone.merge(today() + ":lottery", 1, Integer::sum);
            if (gold > 0) {
                addGold(u, gold, "幸运抽奖", str(p, "title"), "lottery");
                winners.add(0, o("name", u.name, "avatar", u.avatar, "amount", str(p, "title")));
            }
            return o("success", true, "hitIndex", hit, "rewardType", gold > 0 ? "money" : "none", "amount", str(p, "amount"),
                    "title", gold > 0 ? "恭喜获得" + str(p, "title") : "谢谢参与", "username", u.name, "lvFlag", "Lv" + u.level(),
                    "action", "", "notice", "余额" + yuan(u.gold) + "元", "countDown", 0);
        });
    }
}
