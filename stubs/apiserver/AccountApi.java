// Part of the stand-in for the app's own API server (see ApiServer): config, login, profile, phone
// binding, real-name requests, gold and money (sign-in, tasks, reward ads, withdrawals, logs), invites,
// FAQs, inbox, update check, VIP purchase (orders stay unpaid), badges, task walls.
package apiserver;

import static apiserver.ApiServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

final class AccountApi {

    private AccountApi() {
    }

    static JsonObject config(User u) {
        JsonObject c = obj("config");
        c.addProperty("uid", u == null ? "" : u.uid);
        return c;
    }

    static JsonObject login(User u, boolean isNew) {
        JsonObject l = o("success", true, "error", "", "message", isNew ? "登录成功" : "欢迎回来", "token", u.token, "uid", u.uid,
                "isNew", isNew, "isVip", u.vipDays > 0, "exp", String.valueOf(u.xp), "rmb", yuan(u.gold));
        if (isNew) {
            JsonObject nl = obj("newLogin");
            for (String k : nl.keySet()) {
                l.add(k, nl.get(k));
            }
        }
        return l;
    }

    static User newUser() {
        User u = new User(String.valueOf(nextUid++), "");
        u.name = "用户" + u.uid;
        u.token = newToken();
        users.put(u.uid, u);
        tokens.put(u.token, u);
        long gift = num(seed, "newUserGold");
        if (gift > 0) {
            addGold(u, gift, "新人红包", "注册奖励", "new");
        }
        for (JsonElement e : table("inbox")) {
            u.inbox.add(e.getAsString());
        }
        ChatApi.onNewUser(u);
        return u;
    }

    static JsonObject money(User u) {
        return o("uid", u.uid, "name", u.name, "avatar", u.avatar, "level", String.valueOf(u.level()), "money", yuan(u.gold),
                "score", String.valueOf(u.gold), "scoreText", u.gold + "金币");
    }

    /** The sign-in reminder the app adds to the calendar (JSON, read as ChatRoomFragment.CalendarInfo): tomorrow 9:00. */
    static String calendar() {
        long start = LocalDate.now().plusDays(1).atTime(9, 0).atZone(java.time.ZoneId.systemDefault()).toEpochSecond();
        return o("title", "签到提醒", "desc", "今天还没签到，快来领金币", "local", "", "start", start, "end", start + 600,
                "type", "sign", "rule", "").toString();
    }

    /** Signs in once a day; consecutive days walk through the seed's reward table. */
    static JsonObject signIn(User u) {
        JsonArray rewards = seed.getAsJsonArray("signRewards");
        if (today().equals(u.lastSign)) {
            return o("error", 1, "message", "今天已经签到过了，明天再来", "amount", "0");
        }
        u.signDays = LocalDate.now().minusDays(1).toString().equals(u.lastSign) ? u.signDays + 1 : 1;
        u.lastSign = today();
        u.taskDone.put(today() + ":sign", 1);
        long gold = rewards.get((u.signDays - 1) % rewards.size()).getAsLong();
        addGold(u, gold, "签到奖励", "连续签到第" + u.signDays + "天", "sign");
        return o("error", 0, "message", "签到成功，获得" + gold + "金币", "amount", String.valueOf(gold));
    }

    static JsonArray signDays(User u) {
        JsonArray rewards = seed.getAsJsonArray("signRewards");
        boolean signedToday = today().equals(u.lastSign);
        boolean streak = signedToday || LocalDate.now().minusDays(1).toString().equals(u.lastSign);
        int done = streak ? u.signDays : 0;
        int start = signedToday ? done - 1 : done;
        JsonArray items = new JsonArray();
        for (int i = 0; i < rewards.size(); i++) {
            items.add(o("name", "第" + (i + 1) + "天", "title", rewards.get(i).getAsString() + "金币", "desc", "", "note", "",
                    "progress", i < done ? 1f : 0f, "done", i < done, "today", i == Math.max(0, start) % rewards.size()));
        }
        return items;
    }

    static JsonObject withdrawInfo(User u) {
        JsonArray items = new JsonArray();
        for (JsonElement e : table("withdrawOptions")) {
            JsonObject w = e.getAsJsonObject();
            double rmb = w.get("rmb").getAsDouble();
            boolean used = w.has("once") && w.get("once").getAsBoolean() && withdrew(u, w.get("rmb").getAsString());
            boolean enough = u.gold >= goldOf(rmb);
            w.addProperty("rmbText", w.get("rmb").getAsString() + "元");
            w.addProperty("rmbText3", w.get("rmb").getAsString());
            w.addProperty("unit", "元");
            w.addProperty("enable", enough && !used);
            w.addProperty("used", used);
            w.addProperty("progress", (int) Math.min(100, u.gold * 100 / Math.max(1, goldOf(rmb))));
            w.addProperty("button", used ? "已提现" : enough ? "立即提现" : "余额不足");
            items.add(w);
        }
        JsonObject lim = obj("withdrawLimits");
        int max = (int) Math.min(num(lim, "max"), Math.floor(u.gold / (double) goldPerYuan));
        // amount, min and max are in 1/10000 yuan, one gold each, as the withdraw page reads them;
        // enableWithdraw says withdrawing is switched on (the page checks the amount itself).
        return o("error", 0, "message", "", "name", u.name, "money", yuan(u.gold), "amount", u.gold,
                "min", (long) num(lim, "min") * goldPerYuan, "max", max * goldPerYuan, "title0", "我的余额", "title1", yuan(u.gold) + "元",
                "title2", u.gold + "金币", "desc", str(lim, "desc"), "note", str(lim, "note"), "enableWithdraw", true,
                "button", "立即提现", "items", items);
    }

    static boolean withdrew(User u, String rmb) {
        for (JsonObject w : u.withdrawals) {
            if (Double.parseDouble(str(w, "rmb")) == Double.parseDouble(rmb)) {
                return true;
            }
        }
        return false;
    }

    /** Checks the amount against the options (or the free range) and the balance, then books it. */
    static JsonObject withdraw(User u, Req r, boolean optionsOnly) {
        double rmb = r.d("amount");
        JsonObject lim = obj("withdrawLimits");
        JsonObject opt = null;
        for (JsonElement e : seed.getAsJsonArray("withdrawOptions")) {
            if (e.getAsJsonObject().get("rmb").getAsDouble() == rmb) {
                opt = e.getAsJsonObject();
            }
        }
        if (rmb <= 0 || (optionsOnly && opt == null) || (opt == null && (rmb < num(lim, "min") || rmb > num(lim, "max")))) {
            return o("error", 1, "message", "提现金额不可用");
        }
        if (opt != null && opt.has("once") && opt.get("once").getAsBoolean() && withdrew(u, String.valueOf(rmb))) {
            return o("error", 2, "message", "该档位只能提现一次");
        }
        if (u.gold < goldOf(rmb)) {
            return o("error", 3, "message", "余额不足");
        }
        String text = String.format("%.2f", rmb);
        addGold(u, -goldOf(rmb), "提现", text + "元 审核中", "withdraw");
        u.withdrawals.add(o("rmb", text, "time", now(), "state", "审核中", "speed", r.s("speed"), "privilege", r.s("privilege")));
        return o("error", 0, "message", "提现申请已提交，预计1-3个工作日到账", "rmb", text, "userName", u.name,
                "title1", "提现申请已提交", "title2", text + "元", "title3", "余额" + yuan(u.gold) + "元", "button", "好的");
    }

    static JsonObject rewardReport(User u, long gold) {
        return o("error", 0, "message", "", "type", 0, "level", u.level(), "levelRequire", u.level() * 100, "balance", yuan(u.gold),
                "xp", u.xp, "reward", String.valueOf(gold), "rewardNum", String.valueOf(gold), "username", u.name,
                "progress", u.xp % 100, "desc", gold > 0 ? "获得" + gold + "金币" : "今日奖励已领完");
    }

    static JsonObject vipProfile(User u) {
        JsonObject l = login(u, false);
        l.remove("token");
        JsonObject header = obj("vipProfile"); // the page's title, its buy button's price text and action
        for (String k : header.keySet()) {
            l.add(k, header.get(k));
        }
        l.add("list", table("vipProfileItems"));
        l.add("subTitleList", arr(List.of(u.vipDays > 0 ? "VIP会员 剩余" + u.vipDays + "天" : "开通VIP，全部短剧免费看")));
        return l;
    }

    static JsonObject buyInfo(User u) {
        JsonObject b = obj("buy");
        b.addProperty("need_login", u == null);
        b.addProperty("uid", u == null ? "" : u.uid);
        b.add("VipPrices", table("products"));
        return b;
    }

    static JsonObject order(Order o, User u) {
        // sign: the order string the Alipay app is handed (its stand-in answers unpaid).
        return o("uid", Integer.parseInt(u.uid), "out_trade_no", o.id, "stauts", o.paid, "type", o.type, "desc", o.desc,
                "sign", "out_trade_no=" + o.id + "&total_amount=" + o.price,
                "title", o.paid ? "支付成功" : "未支付", "message", o.paid ? "支付成功" : "订单未支付", "button", "好的", "action", "");
    }

    static void routes() {
        on("GET", "/mychat/configs/public", r -> config(r.user));
        on("POST", "/auth/gyuid", r -> o("message", "ok"));
        on("POST", "/push/token", r -> null);
        on("GET", "/configs/checkUpdate/public", r -> {
            JsonObject up = obj("update");
            boolean newer = up.has("newer") && up.get("newer").getAsBoolean();
            return o("updateStatus", newer ? (up.has("force") && up.get("force").getAsBoolean() ? 2 : 1) : 0,
                    "downloadUrl", newer ? str(up, "downloadUrl") : "", "modifyContent", newer ? str(up, "modifyContent") : "");
        });

        // ---- users
        on("POST", "/auth/device/public", r -> {
            if (r.user != null) {
                return login(r.user, false);
            }
            User u = newUser();
            u.sex = devicePrefs.getOrDefault(r.device, "");
            return login(u, true);
        });
        on("POST", "/auth/wechat/public", r -> o("success", false, "error", "wechat", "message", "微信登录需要微信客户端，请使用设备登录"));
        on("POST", "/users/mobile/code", r -> {
            User u = r.me();
            String m = r.s("mobile");
            if (!m.matches("1\\d{10}")) {
                return o("success", false, "message", "手机号格式不正确");
            }
            u.codeMobile = m;
            u.code = String.format("%06d", RND.nextInt(1000000));
            u.inbox.add(0, "验证码：" + u.code + "（绑定手机" + m + "）");
            return o("success", true, "message", "验证码已发送");
        });
        Route bind = r -> {
            User u = r.me();
            if (u.code == null || !r.s("mobile").equals(u.codeMobile) || !r.s("code").equals(u.code)) {
                return o("success", false, "message", "验证码错误");
            }
            u.mobile = u.codeMobile;
            u.code = null;
            return o("success", true, "message", "手机号绑定成功");
        };
        on("POST", "/users/mobile/bind", bind);
        on("POST", "/jdcpa/mobile/bind", bind);
        on("POST", "/users/gongmao/code", r -> {
            User u = r.me();
            u.codeMobile = r.s("phone");
            u.code = String.format("%06d", RND.nextInt(1000000));
            u.inbox.add(0, "验证码：" + u.code + "（实名签约）");
            return o("success", true, "message", "验证码已发送");
        });
        on("POST", "/users/gongmao/real-name", r -> {
            User u = r.me();
            if (u.code == null || !r.s("code").equals(u.code) || !r.s("phone").equals(u.codeMobile)) {
                return o("status", 1, "message", "验证码错误");
            }
            if (r.s("name").isEmpty() || !r.s("idCard").matches("\\d{17}[\\dXx]")) {
                return o("status", 2, "message", "请填写正确的姓名和身份证号");
            }
            u.realName = r.s("name");
            u.idCard = r.s("idCard");
            u.code = null;
            return o("status", 0, "message", "实名认证已提交");
        });
        on("GET", "/mychat/gongmao/contract", r -> obj("contract"));
        on("POST", "/users/delete", r -> {
            User u = r.me();
            tokens.remove(u.token);
            users.remove(u.uid);
            return null;
        });
        on("GET", "/users/messages", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (String m : r.me().inbox) {
                l.add(o("message", m));
            }
            return l;
        });
        on("POST", "/users/aliyunceng", r -> null);
        on("GET", "/faqs/public", r -> table("faqs"));
        on("GET", "/mychat/users/info", r -> {
            User u = r.me();
            JsonObject m = money(u);
            m.addProperty("abortText", "");
            m.addProperty("url", "");
            m.addProperty("version", 1);
            m.addProperty("showMoney", true);
            m.addProperty("showLike", true);
            m.addProperty("showFollow", true);
            m.addProperty("showinvite", true);
            return m;
        });
        on("GET", "/mychat/users/info-vip", r -> vipProfile(r.me()));

        // ---- gold and money
        on("GET", "/mychat/sign-in/info", r -> {
            User u = r.me();
            boolean done = today().equals(u.lastSign);
            JsonArray rewards = seed.getAsJsonArray("signRewards");
            long next = rewards.get((done ? u.signDays : (LocalDate.now().minusDays(1).toString().equals(u.lastSign) ? u.signDays : 0)) % rewards.size()).getAsLong();
            return o("error", done ? 1 : 0, "message", done ? "今天已经签到过了" : "", "title", done ? "今日已签到" : "每日签到",
                    "desc", done ? "已连续签到" + u.signDays + "天" : "签到可得" + next + "金币", "amount", String.valueOf(next),
                    "button", done ? "明天再来" : "立即签到", "calendar", calendar(), "showAd", !done);
        });
        on("POST", "/mychat/sign-in", r -> signIn(r.me()));
        on("GET", "/mychat/sign-in/select", r -> {
            User u = r.me();
            return o("error", 0, "message", "", "name", u.name, "amount", yuan(u.gold), "items", table("signPlans"));
        });
        // The v3 sign dialog signs the day in as it opens; its button offers a reward ad on top.
        on("GET", "/mychat/sign-in/v3", r -> {
            User u = r.me();
            JsonObject res = today().equals(u.lastSign) ? null : signIn(u);
            boolean more = doneToday(u, "rewardAd") < num(seed, "adRewardLimit");
            return o("error", 0, "message", res == null ? "" : str(res, "message"), "type", 0,
                    "title", (res == null ? "今日已签到" : "签到成功 +" + str(res, "amount") + "金币") + "，已连续签到" + u.signDays + "天",
                    "tip", "断签将从第一天重新开始", "button", more ? "看视频再领" + num(seed, "adReward") + "金币" : "明天再来",
                    "action", more ? "showAd" : "", "param0", "", "param1", "", "items", signDays(u));
        });
        on("POST", "/mychat/rewards/task", r -> {
            User u = r.me();
            JsonObject t = find(seed.getAsJsonArray("tasks"), "key", r.s("key"));
            if ("sign".equals(r.s("key"))) {
                JsonObject s = signIn(u);
                return o("error", s.get("error"), "message", s.get("message"), "reward", s.get("amount"), "desc", "余额" + yuan(u.gold) + "元");
            }
            if (t == null) {
                return o("error", 1, "message", "没有这个任务");
            }
            long gold = rewardOnce(u, str(t, "key"), num(t, "reward"), (int) num(t, "limit"), str(t, "title"));
            return o("error", gold > 0 ? 0 : 2, "message", gold > 0 ? "获得" + gold + "金币" : "今日已完成",
                    "reward", String.valueOf(gold), "desc", "余额" + yuan(u.gold) + "元");
        });
        on("POST", "/mychat/rewards/get", r -> {
            User u = r.me();
            JsonObject t = find(seed.getAsJsonArray("tasks"), "key", r.s("param").isEmpty() ? r.s("action") : r.s("param"));
            long gold = t == null ? 0 : rewardOnce(u, str(t, "key"), num(t, "reward"), (int) num(t, "limit"), str(t, "title"));
            return o("error", gold > 0 ? 0 : 1, "message", gold > 0 ? "" : "暂无可领取的奖励", "style", 0, "title", gold > 0 ? "恭喜获得" : "提示",
                    "desc", gold > 0 ? gold + "金币" : "今日奖励已领取", "button", "去提现", "action", "withdraw", "param0", "", "param1", "");
        });
        on("POST", "/mychat/rewards/report", r -> {
            User u = r.me();
            long total = 0;
            JsonArray recs = r.body.getAsJsonArray("recodes");
            int n = recs == null ? 0 : recs.size();
            for (int i = 0; i < n; i++) {
                total += rewardOnce(u, "rewardAd", num(seed, "adReward"), (int) num(seed, "adRewardLimit"), "看视频奖励");
            }
            return rewardReport(u, total);
        });
        Route dbl = r -> {
            User u = r.me();
            long gold = rewardOnce(u, "double:" + r.s("scene"), Math.max(0, Math.round(r.d("amount"))), (int) num(seed, "adRewardLimit"), "翻倍奖励");
            return o("amount", gold, "balance", u.gold);
        };
        on("POST", "/ads/ship-double-reward", dbl);
        on("POST", "/mychat/kdvideos/ship-double-reward", r -> {
            JsonObject j = (JsonObject) dbl.handle(r);
            return o("amount", j.get("amount").getAsString(), "balance", yuan(r.me().gold));
        });
        on("GET", "/ads/reward-dialog", r -> obj("rewardDialogAd"));
        on("GET", "/mychat/money/logs", r -> {
            User u = r.me();
            List<JsonObject> items = new ArrayList<>();
            for (Log l : page(u.logs, r.i("offset", 0), r.i("limit", 20))) {
                items.add(o("title", l.title, "desc", l.desc, "time", l.time, "amount", (int) l.gold,
                        "amountText", (l.gold > 0 ? "+" : "") + l.gold + "金币", "remind", false));
            }
            return o("money", yuan(u.gold), "note", "金币每日自动兑换为零钱", "enableWithdraw", u.gold > 0, "v2", true, "items", items);
        });
        on("GET", "/mychat/withdraw/info", r -> withdrawInfo(r.me()));
        on("GET", "/mychat/withdraw/info-v2", r -> withdrawInfo(r.me()));
        // v3 (quick-withdraw popup and the v3 page): OK withdraws the selected option; the row button reads flagText.
        // flag as the v3 page reads it: 2 an option within the balance (or spent) shows its button; 1 one above the
        // balance shows the progress toward it and flagText as its tip.
        on("GET", "/mychat/withdraw/info-v3", r -> {
            JsonObject w = withdrawInfo(r.me());
            w.addProperty("action", "showSelect");
            for (JsonElement e : w.getAsJsonArray("items")) {
                e.getAsJsonObject().addProperty("action", "withdrawInner");
                e.getAsJsonObject().addProperty("flagText", str(e.getAsJsonObject(), "button"));
                e.getAsJsonObject().addProperty("flag", e.getAsJsonObject().get("used").getAsBoolean() || e.getAsJsonObject().get("enable").getAsBoolean() ? 2 : 1);
            }
            return w;
        });
        on("POST", "/mychat/withdraw", r -> {
            JsonObject res = withdraw(r.me(), r, false);
            return o("error", res.get("error"), "message", res.get("message"));
        });
        on("POST", "/mychat/withdraw-v2", r -> withdraw(r.me(), r, true));
        on("POST", "/mychat/kdvideos/withdraw", r -> {
            r.body.addProperty("amount", str(find(seed.getAsJsonArray("withdrawOptions"), "type", String.valueOf(r.i("type", 0))) == null
                    ? new JsonObject() : find(seed.getAsJsonArray("withdrawOptions"), "type", String.valueOf(r.i("type", 0))), "rmb"));
            JsonObject res = withdraw(r.me(), r, true);
            return o("error", res.get("error"), "message", res.get("message"));
        });
        on("GET", "/golds/orders", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (Log g : page(r.me().logs, r.i("offset", 0), r.i("limit", 20))) {
                l.add(o("desc", g.title + " " + g.desc, "amount", (int) g.gold, "amountText", (g.gold > 0 ? "+" : "") + g.gold, "createdTime", g.time));
            }
            return l;
        });
        on("GET", "/golds/orders/v2", r -> {
            User u = r.me();
            List<Log> mine = new ArrayList<>();
            for (Log g : u.logs) {
                if (r.s("type").isEmpty() || r.s("type").equals(g.kind)) {
                    mine.add(g);
                }
            }
            List<JsonObject> l = new ArrayList<>();
            for (Log g : page(mine, r.i("offset", 0), r.i("limit", 20))) {
                l.add(o("desc", g.title, "amount", (int) g.gold, "amountText", (g.gold > 0 ? "+" : "") + g.gold, "createdTime", g.time));
            }
            return o("name", u.name, "balance", yuan(u.gold), "note", "", "orders", l);
        });
        on("GET", "/mychat/goods", r -> page(table("goods"), r.i("offset", 0), r.i("limit", 20)));
        on("POST", "/mychat/goods/exchange", r -> {
            User u = r.me();
            JsonObject g = find(seed.getAsJsonArray("goods"), "id", r.s("id"));
            if (g == null || u.gold < num(g, "cost")) {
                return o("error", 1, "message", g == null ? "没有这个商品" : "金币不足");
            }
            addGold(u, -num(g, "cost"), "兑换", str(g, "title"), "exchange");
            return o("error", 0, "message", "兑换成功");
        });

        // ---- tasks, badges, search tasks, task walls
        on("GET", "/mychat/tasks/game-center", r -> {
            JsonArray tasks = table("gameCenter");
            for (JsonElement e : tasks) {
                JsonObject t = e.getAsJsonObject();
                int done = r.user == null ? 0 : doneToday(r.user, str(t, "type"));
                t.addProperty("done", done > 0);
                t.addProperty("atends", done);
            }
            return o("note", "完成任务即可获得金币", "tasks", tasks);
        });
        on("POST", "/mychat/tasks/calendar", r -> {
            User u = r.me();
            JsonObject t = find(seed.getAsJsonArray("tasks"), "key", "calendar");
            if (t != null) {
                rewardOnce(u, "calendar", num(t, "reward"), 1, str(t, "title"));
            }
            return null;
        });
        on("GET", "/badges", r -> {
            JsonArray badges = table("badges");
            for (JsonElement e : badges) {
                JsonObject b = e.getAsJsonObject();
                boolean got = r.user != null && r.user.taskDone.containsKey("badge:" + str(b, "id"));
                b.addProperty("status", got ? 1 : 0);
                b.addProperty("button", got ? "已领取" : "领取");
            }
            return o("badges", badges, "groups", table("badgeGroups"));
        });
        on("POST", "/badges", r -> {
            User u = r.me();
            JsonObject b = find(seed.getAsJsonArray("badges"), "id", r.s("id"));
            if (b == null || u.taskDone.containsKey("badge:" + r.s("id"))) {
                return o("reward", 0, "balance", (int) u.gold, "adMode", 0, "adCode", "");
            }
            u.taskDone.put("badge:" + r.s("id"), 1);
            long gold = Long.parseLong(str(b, "reward"));
            addGold(u, gold, "勋章奖励", str(b, "name"), "badge");
            return o("reward", (int) gold, "balance", (int) u.gold, "adMode", 0, "adCode", "");
        });
        on("GET", "/search-tasks/info", r -> {
            JsonObject t = obj("searchTask");
            int done = r.user == null ? 0 : doneToday(r.user, "search");
            int target = t.getAsJsonArray("words").size();
            t.addProperty("progress", done * 100 / Math.max(1, target));
            t.addProperty("progressText", done + "/" + target);
            return t;
        });
        on("POST", "/search-tasks/complete", r -> {
            User u = r.me();
            JsonObject t = obj("searchTask");
            JsonObject read = find(seed.getAsJsonArray("tasks"), "key", "webread");
            if (r.s("word").isEmpty() && read != null) { // a page read from a task row (webread): no search word
                long gold = rewardOnce(u, "webread", num(read, "reward"), (int) num(read, "limit"), str(read, "title"));
                return o("done", true, "message", gold > 0 ? "阅读完成" : "今日已完成", "desc", "余额" + yuan(u.gold) + "元", "reward", String.valueOf(gold));
            }
            if (find(t.getAsJsonArray("words"), "word", r.s("word")) == null) {
                return o("done", false, "message", "不是任务词", "desc", "", "reward", "0");
            }
            long gold = rewardOnce(u, "search", num(t, "rewardGold"), t.getAsJsonArray("words").size(), "搜索任务");
            return o("done", gold > 0, "message", gold > 0 ? "完成" : "今日已完成", "desc", "余额" + yuan(u.gold) + "元", "reward", String.valueOf(gold));
        });
        on("GET", "/jdcpa/task", r -> {
            JsonObject t = obj("jdTask");
            t.addProperty("phone", r.user == null ? "" : r.user.mobile);
            t.addProperty("curStep", r.user == null || r.user.mobile.isEmpty() ? 0 : 1);
            return t;
        });
        on("GET", "/xianwan/quick-earn", r -> o("status", 0, "msg", "", "list", table("xianwan")));
        on("GET", "/xianwan/attends", r -> o("status", 0, "msg", "", "list", new JsonArray()));
        on("GET", "/duoyou/quick-earn", r -> o("status_code", 200, "message", "", "data", table("duoyou")));
        on("GET", "/duoyou/attends", r -> o("status_code", 200, "message", "", "data", new JsonArray()));
        on("GET", "/yuwan/list", r -> o("code", 0, "msg", "", "data", table("yuwan")));
        on("GET", "/yuwan/attends", r -> o("code", 0, "msg", "", "data", new JsonArray()));

        // ---- invites
        Route invite = r -> {
            User u = r.me();
            JsonObject i = obj("invite");
            i.addProperty("invite_code", u.inviteCode);
            i.addProperty("avatar", u.avatar);
            i.addProperty("friend_count", String.valueOf(invitees(u).size()));
            i.addProperty("got_balance", yuan(inviteGold(u)));
            i.addProperty("qrcode_url", base + "/invite?code=" + u.inviteCode);
            i.addProperty("share_text", str(i, "share_text").replace("{code}", u.inviteCode));
            return i;
        };
        on("GET", "/invite-v3/info", invite);
        on("GET", "/duoduo/invite/info", invite);
        on("GET", "/invite-v3/friends", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (User f : invitees(r.me())) {
                l.add(o("inviteUserHeadUrl", f.avatar, "inviteName", f.name, "inviteTime", "", "inviteReward", yuan(num(seed, "inviteGold"))));
            }
            return o("completed", true, "list", l);
        });
        on("POST", "/invite-v3/share", r -> {
            User u = r.me();
            long gold = rewardOnce(u, "share", num(seed, "shareGold"), 1, "分享奖励");
            return o("success", gold > 0, "got_balance", yuan(gold), "desc", gold > 0 ? "分享成功，获得" + gold + "金币" : "今日已领取分享奖励",
                    "button", "继续邀请", "action", "invite");
        });
        // status as the app reads it: 1 not logged in, 2 already bound to a code, 3 no such code (or one's own).
        on("POST", "/duoduo/invite/bind", r -> {
            User u = r.user;
            if (u == null) {
                return o("status", 1);
            }
            User inviter = null;
            for (User x : users.values()) {
                if (x.inviteCode.equalsIgnoreCase(r.s("code"))) {
                    inviter = x;
                }
            }
            if (!u.invitedBy.isEmpty()) {
                return o("status", 2);
            }
            if (inviter == null || inviter == u) {
                return o("status", 3);
            }
            u.invitedBy = inviter.uid;
            addGold(inviter, num(seed, "inviteGold"), "邀请奖励", "邀请" + u.name, "invite");
            return o("status", 0);
        });

        // ---- VIP purchase: orders are created unpaid and stay so
        on("GET", "/payment/info/public", r -> buyInfo(r.user));
        on("GET", "/payment/info_v2/public", r -> buyInfo(r.user));
        on("GET", "/payment/show_dialog/public", r -> {
            JsonObject d = obj("discountDialog");
            d.addProperty("show", r.user == null || r.user.vipDays == 0);
            return d;
        });
        Route tab = r -> {
            JsonObject d = obj("tabBuyInfo");
            d.addProperty("isVip", r.user != null && r.user.vipDays > 0);
            d.addProperty("need_login", r.user == null);
            d.addProperty("show", r.user == null || r.user.vipDays == 0);
            if ("vipGuide2".equals(r.s("tabName"))) {
                d.addProperty("style", 1); // the home limited-time offer asks for the countdown style
            }
            return d;
        };
        on("GET", "/payment/show_dialog_v2/public", tab);
        on("GET", "/payment/show_dialog_v3/public", tab);
        on("POST", "/payment/unlock-all-by-ad/public", r -> {
            JsonObject d = obj("discountDialog");
            if (r.user != null) {
                rewardOnce(r.user, "unlockAllByAd", 0, 1, "看广告解锁");
            }
            d.addProperty("show", false);
            d.addProperty("message", r.user == null ? "请先登录" : "已记录观看");
            return d;
        });
        on("POST", "/payment/create/public", r -> {
            User u = r.me();
            JsonObject p = find(seed.getAsJsonArray("products"), "id", r.s("packageID"));
            if (p == null) {
                throw new HttpError(400, "没有这个套餐");
            }
            Order o = new Order();
            o.id = "ORD" + System.currentTimeMillis() + nextId++;
            o.uid = u.uid;
            o.packageId = (int) num(p, "id");
            o.desc = str(p, "desc");
            o.price = str(p, "price");
            o.days = (int) num(p, "viptime");
            o.type = r.s("type");
            orders.put(o.id, o);
            return order(o, u);
        });
        on("GET", "/payment/order-status/public", r -> {
            User u = r.me();
            Order o = orders.get(r.s("orderID"));
            if (o == null || !o.uid.equals(u.uid)) {
                throw new HttpError(404, "没有这个订单");
            }
            return order(o, u);
        });
        on("GET", "/payment/orders/public", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (Order o : orders.values()) {
                if (o.uid.equals(r.me().uid)) {
                    l.add(0, o("out_trade_no", o.id, "desc", o.desc, "prices", o.price, "pay_status", o.paid ? "已支付" : "未支付", "time", o.time));
                }
            }
            return l;
        });
        on("GET", "/payment/agreement_desc/public", r -> {
            JsonObject a = obj("agreement");
            JsonObject p = find(seed.getAsJsonArray("products"), "id", r.s("packageid"));
            a.addProperty("tips", p == null ? "" : str(p, "desc") + " " + str(p, "price") + "元");
            return a;
        });
        on("POST", "/scanner/configs/reward/public", r -> {
            if (r.user == null) {
                return o("code", 401, "message", "请先登录");
            }
            long gold = rewardOnce(r.user, "scanner" + r.s("type"), num(seed, "adReward"), (int) num(seed, "adRewardLimit"), "看视频奖励");
            return o("code", gold > 0 ? 0 : 1, "message", gold > 0 ? "获得" + gold + "金币" : "今日已领完");
        });
    }

    static List<User> invitees(User u) {
        List<User> l = new ArrayList<>();
        for (User x : users.values()) {
            if (u.uid.equals(x.invitedBy)) {
                l.add(x);
            }
        }
        return l;
    }

    static long inviteGold(User u) {
        long g = 0;
        for (Log l : u.logs) {
            if ("invite".equals(l.kind)) {
                g += l.gold;
            }
        }
        return g;
    }
}
