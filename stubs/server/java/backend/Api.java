// Stand-in for the app's server: every mapping the app calls, each doing its work on the Store.
package backend;

import static backend.Store.num;
import static backend.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** Mappings keyed by path without the leading "/" (e.g. "home/banner/list"); views use the app's model field names. */
final class Api {

    interface Handler {
        Object run(Store s, Req r);
    }

    /** A broken rule: answered with code 1 and this message. */
    static final class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    /** One request: the JSON params, this server's base URL and the success message to answer. */
    static final class Req {
        final JsonObject p;
        final String base;
        String msg = "成功";

        Req(JsonObject p, String base) {
            this.p = p;
            this.base = base;
        }

        String s(String key) {
            JsonElement e = p.get(key);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        int i(String key, int def) {
            try {
                return (int) Double.parseDouble(s(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String uid() {
            return s("userId");
        }

        List<String> list(String key) {
            List<String> out = new ArrayList<>();
            if (p.get(key) != null && p.get(key).isJsonArray()) {
                for (JsonElement e : p.getAsJsonArray(key)) {
                    out.add(e.getAsString());
                }
            }
            return out;
        }
    }

    static final Map<String, Handler> ROUTES = new HashMap<>();
    /** Collect/comment object tables by collect type: 1 song, 2 radio, 3 video, 4 sheet. */
    private static final String[] KIND = {"", "music", "programs", "videos", "sheets"};

    private Api() {
    }

    private static void on(String path, Handler h) {
        ROUTES.put(path, h);
    }

    static Fail fail(String msg) {
        return new Fail(msg);
    }

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v != null) {
                o.addProperty((String) kv[i], String.valueOf(v));
            }
        }
        return o;
    }

    static JsonArray strings(List<String> values) {
        JsonArray a = new JsonArray();
        values.forEach(a::add);
        return a;
    }

    /** The page asked for by pageNum (from 1) and pageSize (absent or 0: everything), mapped to views. */
    static JsonArray page(Req r, List<JsonObject> rows, Function<JsonObject, JsonObject> view) {
        int size = r.i("pageSize", 0);
        int from = size <= 0 ? 0 : (Math.max(1, r.i("pageNum", 1)) - 1) * size;
        int to = size <= 0 ? rows.size() : Math.min(rows.size(), from + size);
        JsonArray a = new JsonArray();
        for (int i = from; i < to; i++) {
            a.add(view.apply(rows.get(i)));
        }
        return a;
    }

    static JsonObject me(Store s, Req r) {
        if (r.uid().isEmpty()) {
            throw fail("请先登录");
        }
        return need(s.find("users", r.uid()), "用户不存在");
    }

    static JsonObject need(JsonObject row, String msg) {
        if (row == null) {
            throw fail(msg);
        }
        return row;
    }

    static String need(String value, String msg) {
        if (value.trim().isEmpty()) {
            throw fail(msg);
        }
        return value;
    }

    static JsonObject own(JsonObject row, Req r, String msg) {
        if (r.uid().isEmpty() || !str(row, row.has("owner") ? "owner" : "userId").equals(r.uid())) {
            throw fail(msg);
        }
        return row;
    }

    // ---------------------------------------------------------------- views

    static String userName(Store s, String id) {
        return str(s.find("users", id), "name");
    }

    static int collected(Store s, String uid, String objId, int type) {
        return s.first("collects", c -> str(c, "userId").equals(uid) && str(c, "objId").equals(objId)
                && num(c, "type") == type) != null ? 1 : 0;
    }

    static boolean follows(Store s, String uid, String other) {
        return s.first("follows", f -> str(f, "userId").equals(uid) && str(f, "otherId").equals(other)) != null;
    }

    static JsonObject music(Store s, String viewer, JsonObject m) {
        String id = str(m, "id");
        return o("musicId", id, "musicName", str(m, "name"), "imgUrl", str(m, "cover"), "musicCover", str(m, "cover"),
                "musicPath", str(m, "path"), "musicTime", str(m, "dur"), "playNum", str(m, "play"),
                "isCollect", collected(s, viewer, id, 1), "creator", userName(s, str(m, "owner")),
                "lrcPath", str(m, "lrc"), "isDown", 0, "isVip", num(m, "vip"));
    }

    static JsonObject sheet(JsonObject sh) {
        return o("musicSheetId", str(sh, "id"), "musicSheetName", str(sh, "name"), "musicCover", str(sh, "cover"),
                "musicCount", sh.getAsJsonArray("music").size(), "pushTime", str(sh, "time"));
    }

    static JsonObject program(Store s, String viewer, JsonObject p) {
        return o("pgId", str(p, "id"), "pgName", str(p, "name"), "imgUrl", str(p, "cover"), "playNum", num(p, "play"),
                "isCollect", collected(s, viewer, str(p, "id"), 2), "isDown", 0, "musicPath", str(p, "path"),
                "isVip", num(p, "vip"));
    }

    static JsonObject video(JsonObject v) {
        return o("videoId", str(v, "id"), "videoName", str(v, "name"), "imgUrl", str(v, "cover"),
                "playNum", num(v, "play"), "isVip", num(v, "vip"));
    }

    static JsonObject userModel(JsonObject u) {
        return o("userId", str(u, "id"), "userName", str(u, "name"), "headImg", str(u, "head"));
    }

    static JsonObject dynamic(Store s, String viewer, JsonObject d, boolean ownFlag) {
        String id = str(d, "id");
        JsonObject u = s.find("users", str(d, "userId"));
        return o("dyId", id, "userId", str(d, "userId"), "userName", str(u, "name"), "headImg", str(u, "head"),
                "pushTime", str(d, "time"), "dyContent", str(d, "content"), "imgList", d.has("imgs") ? d.get("imgs") : new JsonArray(),
                "isOwn", ownFlag && str(d, "userId").equals(viewer) ? 1 : 0,
                "isAgree", s.first("likes", l -> str(l, "dyId").equals(id) && str(l, "userId").equals(viewer)) != null ? 1 : 0,
                "commentNum", comments(s, "dynamic", id).size(),
                "clickAgreeNum", s.count("likes", l -> str(l, "dyId").equals(id)), "type", 0);
    }

    static List<JsonObject> comments(Store s, String kind, String objId) {
        return s.where("comments", c -> str(c, "kind").equals(kind) && str(c, "objId").equals(objId));
    }

    /** One comment row carrying the fields of MusicComment, Comment and ActivityComment. */
    static JsonObject comment(Store s, JsonObject c) {
        JsonObject u = s.find("users", str(c, "userId"));
        return o("commentId", str(c, "id"), "commentUserId", str(c, "userId"), "userId", str(c, "userId"),
                "commentUserName", str(u, "name"), "commentUserHeadImg", str(u, "head"),
                "commentContent", str(c, "content"), "commentTime", str(c, "time"), "isAgree", 0, "type", 1,
                "beCommentUserId", "", "beUserId", "", "beUserName", "");
    }

    static JsonArray commentList(Store s, String kind, String objId) {
        JsonArray a = new JsonArray();
        comments(s, kind, objId).forEach(c -> a.add(comment(s, c)));
        return a;
    }

    /** Adds a comment of a logged-in user to an existing object; returns the object's new comment count. */
    static int addComment(Store s, Req r, String kind, String table, String objId, String content) {
        JsonObject u = me(s, r);
        need(content, "评论内容不能为空");
        need(s.find(table, objId), "评论对象不存在");
        s.add("comments", o("kind", kind, "objId", objId, "userId", str(u, "id"), "content", content, "time", Store.now()));
        r.msg = "评论成功";
        return comments(s, kind, objId).size();
    }

    static JsonObject acc(JsonObject a) {
        return o("accId", str(a, "id"), "accName", str(a, "name"), "accPath", str(a, "path"),
                "lrcPath", str(a, "lrc"), "acTime", str(a, "dur"));
    }

    static JsonObject gift(JsonObject g) {
        return o("giftId", str(g, "id"), "giftName", str(g, "name"), "giftImg", str(g, "img"), "giftDou", num(g, "dou"),
                "giftValue", str(g, "value"), "giftLeft", num(g, "left"), "giftDesc", str(g, "desc"),
                "giftStatus", num(g, "left") > 0 ? "1" : "0");
    }

    static JsonObject record(String id, String name, String img, int type, String desc) {
        return o("recordId", id, "recordName", name, "imgUrl", img, "type", type, "typeDesc", desc);
    }

    static List<JsonObject> musicOf(Store s, String owner, int type) {
        return s.where("music", m -> str(m, "owner").equals(owner) && num(m, "type") == type);
    }

    static JsonObject zp(JsonObject m) {
        return o("productionId", str(m, "id"), "productionName", str(m, "name"), "musicPath", str(m, "path"));
    }

    static List<JsonObject> byPlay(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>(rows);
        out.sort(Comparator.comparingInt((JsonObject m) -> num(m, "play")).reversed());
        return out;
    }

    static boolean has(JsonObject row, String key, String word) {
        return str(row, key).toLowerCase().contains(word.toLowerCase());
    }

    static JsonObject user(Store s, String viewer, JsonObject u) {
        String id = str(u, "id");
        return o("userName", str(u, "name"), "sex", num(u, "sex"), "sexDesc", num(u, "sex") == 0 ? "女" : "男",
                "cityName", s.misc.getAsJsonObject("cities").has(str(u, "areaId"))
                        ? s.misc.getAsJsonObject("cities").get(str(u, "areaId")).getAsString() : "",
                "headImg", str(u, "head"), "remark", str(u, "remark"), "backGroundUrl", str(u, "bg"),
                "followNum", s.count("follows", f -> str(f, "userId").equals(id)),
                "beFollowNum", s.count("follows", f -> str(f, "otherId").equals(id)),
                "yueDouNum", num(u, "dou"), "isVip", num(u, "vip"),
                "dynamicCount", s.count("dynamics", d -> str(d, "userId").equals(id)),
                "isSign", str(u, "signDay").equals(Store.today()) ? 1 : 0,
                "hasNewMsg", s.count("messages", m -> messageFor(m, id) && !m.getAsJsonArray("read").contains(u.get("id"))) > 0 ? 1 : 0,
                "isFollow", follows(s, viewer, id) ? 1 : 0,
                "musicNum", s.count("music", m -> str(m, "owner").equals(id)),
                "musicListNum", s.count("sheets", sh -> str(sh, "owner").equals(id)));
    }

    static boolean messageFor(JsonObject m, String uid) {
        return str(m, "to").isEmpty() || str(m, "to").equals(uid);
    }

    static void ledger(Store s, String uid, int type, int dou, String remark) {
        s.add("signs", o("userId", uid, "type", type, "dou", dou, "remark", remark, "time", Store.now()));
    }

    /** Takes dou from a user, refusing when the balance is short. */
    static void spend(Store s, JsonObject u, int dou, String remark) {
        if (num(u, "dou") < dou) {
            throw fail("乐豆不足");
        }
        u.addProperty("dou", num(u, "dou") - dou);
        ledger(s, str(u, "id"), 2, dou, remark);
    }

    static String code(Store s, Req r) {
        String phone = r.s("phone");
        if (!phone.matches("\\d{11}")) {
            throw fail("手机号码不正确");
        }
        if (!r.s("verifyCode").equals(s.codes.get(phone))) {
            throw fail("验证码错误");
        }
        need(r.s("password"), "密码不能为空");
        return phone;
    }

    // ---------------------------------------------------------------- home/

    static {
        on("home/getOriginalMusic", (s, r) -> o("musicList", page(r, s.where("music", m -> num(m, "type") == 1
                        && (r.i("isRecommend", 0) != 1 || num(m, "rec") == 1)), m -> music(s, r.uid(), m)),
                "musicCover", "files/cover.png", "isCollect", 0, "musicNum", s.count("music", m -> num(m, "type") == 1)));
        on("home/getRecommendMusicUser", (s, r) -> page(r, s.where("users", u -> num(u, "rec") == 1),
                u -> o("musicUserId", str(u, "id"), "musicUserName", str(u, "name"), "imgUrl", str(u, "head"),
                        "remark", str(u, "remark"), "isFocus", follows(s, r.uid(), str(u, "id")) ? 1 : 0)));
        on("home/getRecommendProgram", (s, r) -> o("pgList", page(r, s.where("programs",
                p -> r.i("isRecommend", 0) != 1 || num(p, "rec") == 1), p -> program(s, r.uid(), p)), "pgCover", "files/cover.png"));
        on("home/getRecommendVideo", (s, r) -> page(r, s.where("videos", v -> num(v, "rec") == 1), Api::video));
        on("home/music/sheet/list", (s, r) -> page(r, s.where("sheets", sh -> !str(sh, "cls").isEmpty()
                && (r.s("classificId").isEmpty() || str(sh, "cls").equals(r.s("classificId")))), Api::sheet));
        on("home/music/sheet/classific/list", (s, r) -> page(r, s.rows("classifics"),
                c -> o("classificId", str(c, "id"), "classificName", str(c, "name"))));
        on("home/banner/list", (s, r) -> page(r, s.rows("banners"), b -> b));
        on("home/musicStyle", (s, r) -> page(r, s.rows("styles"),
                st -> o("styleId", str(st, "id"), "styleName", str(st, "name"), "imgUrl", str(st, "img"))));
        on("home/getRankingList", (s, r) -> {
            JsonObject rank = new JsonObject();
            String[] names = {"original", "program", "video", "cover"};
            for (int type = 1; type <= 4; type++) {
                List<JsonObject> rows = rankRows(s, type);
                int t = type;
                rank.add(names[type - 1] + "List", page(r, rows, m -> o("rName", str(m, "name"), "type", t)));
                rank.addProperty(names[type - 1] + "Img", rows.isEmpty() ? "" : str(rows.get(0), "cover"));
            }
            return rank;
        });
        on("home/getTypeRankingList", (s, r) -> {
            int type = r.i("type", 4) < 1 || r.i("type", 4) > 3 ? 4 : r.i("type", 4);
            int collectType = type == 4 ? 1 : type;
            return page(r, rankRows(s, type), m -> o("rId", str(m, "id"), "rName", str(m, "name"),
                    "musicCover", str(m, "cover"), "musicPath", str(m, "path"), "creator", userName(s, str(m, "owner")),
                    "lrcPath", str(m, "lrc"), "isCollect", collected(s, r.uid(), str(m, "id"), collectType),
                    "isVip", num(m, "vip"), "type", type));
        });
        on("home/getHotVideo", (s, r) -> page(r, byPlay(s.rows("videos")), Api::video));
        on("home/getNewestVideo", (s, r) -> {
            List<JsonObject> rows = new ArrayList<>(s.rows("videos"));
            rows.sort(Comparator.comparing((JsonObject v) -> str(v, "time")).reversed());
            return page(r, rows, Api::video);
        });
        on("home/style/music", (s, r) -> page(r, s.where("music", m -> str(m, "style").equals(r.s("styleId"))
                && num(m, "type") == r.i("type", 1)), m -> music(s, r.uid(), m)));
        on("home/search", (s, r) -> {
            String w = r.s("searchName").trim();
            List<JsonObject> rows = new ArrayList<>();
            s.where("music", m -> has(m, "name", w)).forEach(m -> rows.add(record(str(m, "id"), str(m, "name"),
                    str(m, "cover"), num(m, "type") == 1 ? 1 : 6, num(m, "type") == 1 ? "原创" : "翻唱")));
            s.where("programs", p -> has(p, "name", w)).forEach(p -> rows.add(record(str(p, "id"), str(p, "name"), str(p, "cover"), 2, "节目")));
            s.where("videos", v -> has(v, "name", w)).forEach(v -> rows.add(record(str(v, "id"), str(v, "name"), str(v, "cover"), 3, "视频")));
            s.where("users", u -> num(u, "rec") == 1 && has(u, "name", w)).forEach(u -> rows.add(record(str(u, "id"), str(u, "name"), str(u, "head"), 4, "音乐人")));
            s.where("sheets", sh -> !str(sh, "cls").isEmpty() && has(sh, "name", w)).forEach(sh -> rows.add(record(str(sh, "id"), str(sh, "name"), str(sh, "cover"), 5, "歌单")));
            return page(r, w.isEmpty() ? new ArrayList<>() : rows, x -> x);
        });
    }

    /** Ranking boards by play count: 1 original songs, 2 programs, 3 videos, 4 cover songs. */
    static List<JsonObject> rankRows(Store s, int type) {
        return byPlay(type == 2 ? s.rows("programs") : type == 3 ? s.rows("videos")
                : s.where("music", m -> num(m, "type") == (type == 1 ? 1 : 2)));
    }

    // ---------------------------------------------------------------- user/

    static {
        on("user/login", (s, r) -> {
            JsonObject u = need(s.first("users", x -> !r.s("phone").isEmpty() && str(x, "phone").equals(r.s("phone"))), "该手机号未注册");
            if (!str(u, "password").equalsIgnoreCase(r.s("password"))) {
                throw fail("密码错误");
            }
            r.msg = "登录成功";
            return str(u, "id");
        });
        on("user/other/login", (s, r) -> {
            need(r.s("authId"), "授权失败");
            JsonObject u = s.first("users", x -> str(x, "authId").equals(r.s("authId")) && num(x, "authType") == r.i("type", 0));
            if (u == null) {
                u = o("authId", r.s("authId"), "authType", r.i("type", 0), "name", r.s("userName"), "head", r.s("headImg"),
                        "sex", 1, "dou", 0, "vip", 0);
                s.add("users", u);
            }
            r.msg = "登录成功";
            return o("userId", str(u, "id"), "retCode", str(u, "phone").isEmpty() ? 0 : 1);
        });
        on("user/sendCode", (s, r) -> {
            String phone = r.s("phone");
            if (!phone.matches("\\d{11}")) {
                throw fail("手机号码不正确");
            }
            System.out.println("[SMS stand-in] 验证码 " + phone + ": " + s.newCode(phone));
            r.msg = "验证码已发送";
            return null;
        });
        on("user/regedit", (s, r) -> {
            String phone = code(s, r);
            if (s.first("users", x -> str(x, "phone").equals(phone)) != null) {
                throw fail("该手机号已注册");
            }
            s.add("users", o("phone", phone, "password", r.s("password"), "areaId", r.s("areaId"),
                    "name", "用户" + phone.substring(7), "sex", 1, "head", "files/head.png", "dou", 0, "vip", 0));
            r.msg = "注册成功";
            return null;
        });
        on("user/forgetPwd", (s, r) -> {
            String phone = code(s, r);
            JsonObject u = need(s.first("users", x -> str(x, "phone").equals(phone)), "该手机号未注册");
            u.addProperty("password", r.s("password"));
            r.msg = "密码已重置";
            return null;
        });
        on("user/bindphone", (s, r) -> {
            JsonObject u = me(s, r);
            String phone = code(s, r);
            if (s.first("users", x -> str(x, "phone").equals(phone) && x != u) != null) {
                throw fail("该手机号已被绑定");
            }
            u.addProperty("phone", phone);
            u.addProperty("password", r.s("password"));
            u.addProperty("areaId", r.s("areaId"));
            r.msg = "绑定成功";
            return null;
        });
        on("user/isVip", (s, r) -> {
            // A paid membership is never sold here: only a test may set "vip" on a user in the store.
            // Not paid is an answer, not a failure: 0 with the message the app shows ("text@phone" offers a call).
            if (num(me(s, r), "vip") != 1) {
                r.msg = s.misc.get("vipMsg").getAsString();
                return 0;
            }
            r.msg = "会员用户";
            return 1;
        });
        on("user/signIn", (s, r) -> {
            JsonObject u = me(s, r);
            if (str(u, "signDay").equals(Store.today())) {
                throw fail("今天已经签到过了");
            }
            int dou = s.misc.get("signDou").getAsInt();
            u.addProperty("signDay", Store.today());
            u.addProperty("dou", num(u, "dou") + dou);
            ledger(s, str(u, "id"), 1, dou, "签到");
            r.msg = "签到成功，获得" + dou + "乐豆";
            return num(u, "dou");
        });
        on("user/sign/list", (s, r) -> page(r, s.where("signs", x -> str(x, "userId").equals(r.uid())),
                x -> o("createTime", str(x, "time"), "dou", num(x, "dou"), "remark", str(x, "remark"), "type", num(x, "type"))));
        on("user/my", (s, r) -> user(s, r.uid(), me(s, r)));
        on("user/username/update", (s, r) -> set(me(s, r), "name", need(r.s("userName"), "昵称不能为空"), r));
        on("user/sex/update", (s, r) -> set(me(s, r), "sex", r.i("sex", 1) == 0 ? "0" : "1", r));
        on("user/area/update", (s, r) -> set(me(s, r), "areaId", r.s("areaId"), r));
        on("user/desc/update", (s, r) -> set(me(s, r), "remark", r.s("userDesc"), r));
        on("user/img/update", (s, r) -> set(me(s, r), "head", need(r.s("headImg"), "请上传头像"), r));
        Handler mySheets = (s, r) -> page(r, s.where("sheets", sh -> str(sh, "owner").equals(r.uid())), Api::sheet);
        on("user/my/musicsheet", mySheets);
        on("sheet/my/musicsheet", mySheets);
        on("user/musicsheet/delete", (s, r) -> {
            own(need(s.find("sheets", r.s("musicSheetId")), "歌单不存在"), r, "只能删除自己的歌单");
            s.remove("sheets", sh -> str(sh, "id").equals(r.s("musicSheetId")));
            s.remove("collects", c -> num(c, "type") == 4 && str(c, "objId").equals(r.s("musicSheetId")));
            r.msg = "删除成功";
            return null;
        });
        on("user/musicsheet/music/delete", (s, r) -> {
            JsonObject sh = own(need(s.find("sheets", r.s("musicSheetId")), "歌单不存在"), r, "只能修改自己的歌单");
            List<String> gone = r.list("musicList");
            JsonArray keep = new JsonArray();
            sh.getAsJsonArray("music").forEach(m -> {
                if (!gone.contains(m.getAsString())) {
                    keep.add(m);
                }
            });
            sh.add("music", keep);
            r.msg = "删除成功";
            return null;
        });
        on("user/list/music/add", (s, r) -> {
            me(s, r);
            JsonObject sh = own(need(s.find("sheets", r.s("musicSheetId")), "歌单不存在"), r, "只能修改自己的歌单");
            need(s.find("music", r.s("musicId")), "歌曲不存在");
            if (sh.getAsJsonArray("music").contains(r.p.get("musicId"))) {
                throw fail("歌曲已在歌单中");
            }
            sh.getAsJsonArray("music").add(r.s("musicId"));
            r.msg = "添加成功";
            return null;
        });
        on("user/my/collect/list", (s, r) -> {
            int type = r.i("type", 1);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : s.where("collects", c -> str(c, "userId").equals(r.uid()) && num(c, "type") == type)) {
                JsonObject x = type >= 1 && type <= 4 ? s.find(KIND[type], str(c, "objId")) : null;
                if (x != null) {
                    rows.add(o("recordId", str(x, "id"), "recordName", str(x, "name"), "imgCover", str(x, "cover"),
                            "musicPath", str(x, "path")));
                }
            }
            return page(r, rows, x -> x);
        });
        on("user/my/production", (s, r) -> page(r, musicOf(s, r.uid(), r.i("type", 1)), Api::zp));
        on("user/production/delete", (s, r) -> {
            own(need(s.find("music", r.s("productionId")), "作品不存在"), r, "只能删除自己的作品");
            s.remove("music", m -> str(m, "id").equals(r.s("productionId")));
            s.rows("sheets").forEach(sh -> sh.getAsJsonArray("music").remove(r.p.get("productionId")));
            r.msg = "删除成功";
            return null;
        });
    }

    static Object set(JsonObject row, String key, String value, Req r) {
        row.addProperty(key, value);
        r.msg = "修改成功";
        return null;
    }

    // ---------------------------------------------------------------- sheet/ (TYPE_SECONDARY)

    static {
        on("sheet/musicsheet/add", (s, r) -> {
            JsonObject u = me(s, r);
            s.add("sheets", o("name", need(r.s("musicSheetName"), "歌单名称不能为空"), "owner", str(u, "id"),
                    "cover", r.s("cover").isEmpty() ? "files/cover.png" : r.s("cover"), "music", new JsonArray(),
                    "time", Store.now()));
            r.msg = "创建成功";
            return page(new Req(new JsonObject(), r.base), s.where("sheets", sh -> str(sh, "owner").equals(r.uid())), Api::sheet);
        });
        on("sheet/musicsheet/edit", (s, r) -> {
            me(s, r);
            JsonObject sh = own(need(s.find("sheets", r.s("musicSheetId")), "歌单不存在"), r, "只能修改自己的歌单");
            sh.addProperty("name", need(r.s("musicSheetName"), "歌单名称不能为空"));
            if (!r.s("cover").isEmpty()) {
                sh.addProperty("cover", r.s("cover"));
            }
            r.msg = "修改成功";
            return null; // MySongListModifyActivity reads the answer as Void
        });
    }

    // ---------------------------------------------------------------- other/

    static {
        on("other/collect/create", (s, r) -> {
            JsonObject u = me(s, r);
            int type = r.i("type", 0);
            need(type >= 1 && type <= 4 ? s.find(KIND[type], r.s("objId")) : null, "收藏对象不存在");
            if (collected(s, r.uid(), r.s("objId"), type) == 1) {
                throw fail("已经收藏过了");
            }
            s.add("collects", o("userId", str(u, "id"), "objId", r.s("objId"), "type", type, "time", Store.now()));
            r.msg = "收藏成功";
            return null;
        });
        on("other/collect/cancel", (s, r) -> {
            me(s, r);
            if (!s.remove("collects", c -> str(c, "userId").equals(r.uid()) && str(c, "objId").equals(r.s("objId"))
                    && num(c, "type") == r.i("type", 0))) {
                throw fail("尚未收藏");
            }
            r.msg = "取消收藏成功";
            return null;
        });
        Handler play = (s, r) -> {
            int type = r.i("type", 2);
            JsonObject x = need(type >= 1 && type <= 3 ? s.find(KIND[type], r.s("objId")) : null, "播放对象不存在");
            x.addProperty("play", num(x, "play") + 1);
            return num(x, "play");
        };
        on("other/play/count/update", play);
        on("other/music/reward", (s, r) -> {
            JsonObject u = me(s, r);
            int dou = r.i("dou", 0);
            if (dou <= 0) {
                throw fail("请输入要打赏的乐豆");
            }
            JsonObject x = need(s.find(r.i("type", 1) == 2 ? "programs" : "music", r.s("recordId")), "打赏对象不存在");
            spend(s, u, dou, "打赏《" + str(x, "name") + "》");
            r.msg = "打赏成功";
            return null;
        });
        on("other/music/info", (s, r) -> {
            JsonObject m = need(s.find("music", r.s("musicId")), "歌曲不存在");
            JsonObject v = music(s, r.uid(), m);
            v.addProperty("musicUrl", str(m, "path"));
            v.addProperty("coverImg", str(m, "cover"));
            v.addProperty("playNum", num(m, "play"));
            v.add("commentList", commentList(s, "music", str(m, "id")));
            return v;
        });
        on("other/music/comment", (s, r) -> addComment(s, r, "music", "music", r.s("musicId"), r.s("content")));
        on("other/musicSheet/info", (s, r) -> {
            JsonObject sh = need(s.find("sheets", r.s("musicSheetId")), "歌单不存在");
            List<JsonObject> songs = new ArrayList<>();
            sh.getAsJsonArray("music").forEach(id -> {
                JsonObject m = s.find("music", id.getAsString());
                if (m != null) {
                    songs.add(m);
                }
            });
            return o("musicList", page(r, songs, m -> music(s, r.uid(), m)), "musicSheetId", str(sh, "id"),
                    "musicSheetName", str(sh, "name"), "musicSheetCover", str(sh, "cover"), "musicCover", str(sh, "cover"),
                    "isCollect", collected(s, r.uid(), str(sh, "id"), 4), "musicNum", songs.size(), "isVip", 0);
        });
        on("other/radio/info", (s, r) -> {
            JsonObject p = need(s.find("programs", r.s("pgId")), "节目不存在");
            return o("radioName", str(p, "name"), "radioUrl", str(p, "path"), "coverImg", str(p, "cover"),
                    "playNum", num(p, "play"), "isCollect", collected(s, r.uid(), str(p, "id"), 2), "isVip", num(p, "vip"),
                    "creator", userName(s, str(p, "owner")), "commentList", commentList(s, "radio", str(p, "id")));
        });
        on("other/radio/comment", (s, r) -> addComment(s, r, "radio", "programs", r.s("radioId"), r.s("content")));
        on("other/video/info", (s, r) -> {
            JsonObject v = need(s.find("videos", r.s("videoId")), "视频不存在");
            return o("videoName", str(v, "name"), "videoUrl", str(v, "path"), "coverImg", str(v, "cover"),
                    "playNum", num(v, "play"), "isCollect", collected(s, r.uid(), str(v, "id"), 3), "isVip", num(v, "vip"),
                    "commentList", commentList(s, "video", str(v, "id")));
        });
        on("other/video/comment", (s, r) -> addComment(s, r, "video", "videos", r.s("videoId"), r.s("content")));
        on("other/user/info", (s, r) -> {
            JsonObject u = need(s.find("users", r.s("otherUserId")), "用户不存在");
            JsonObject v = user(s, r.uid(), u);
            JsonArray dyn = new JsonArray();
            s.where("dynamics", d -> str(d, "userId").equals(str(u, "id"))).forEach(d -> dyn.add(dynamic(s, r.uid(), d, true)));
            v.add("dynamicList", dyn);
            return v;
        });
        on("other/user/follow", (s, r) -> {
            JsonObject u = me(s, r);
            need(s.find("users", r.s("otherUserId")), "用户不存在");
            if (r.s("otherUserId").equals(r.uid())) {
                throw fail("不能关注自己");
            }
            if (follows(s, r.uid(), r.s("otherUserId"))) {
                throw fail("已经关注过了");
            }
            s.add("follows", o("userId", str(u, "id"), "otherId", r.s("otherUserId")));
            r.msg = "关注成功";
            return null;
        });
        on("other/user/follow/cancel", (s, r) -> {
            me(s, r);
            if (!s.remove("follows", f -> str(f, "userId").equals(r.uid()) && str(f, "otherId").equals(r.s("otherUserId")))) {
                throw fail("尚未关注");
            }
            r.msg = "取消关注成功";
            return null;
        });
        on("other/user/follow/list", (s, r) -> {
            boolean fans = r.i("type", 1) == 2;
            List<JsonObject> rows = new ArrayList<>();
            s.where("follows", f -> str(f, fans ? "otherId" : "userId").equals(r.uid()))
                    .forEach(f -> rows.add(s.find("users", str(f, fans ? "userId" : "otherId"))));
            rows.removeIf(x -> x == null);
            return page(r, rows, Api::userModel);
        });
        // userId names the owner, not the viewer: likes are read as the owner's, the delete flag stays off.
        on("other/user/dynamic/list", (s, r) -> page(r, s.where("dynamics", d -> str(d, "userId").equals(r.uid())),
                d -> dynamic(s, r.uid(), d, false)));
        on("other/user/music/list", (s, r) -> page(r, musicOf(s, r.s("otherUserId"), r.i("type", 1)), Api::zp));
        on("other/user/music/add", (s, r) -> {
            JsonObject u = me(s, r);
            s.add("music", o("name", need(r.s("musicName"), "请填写作品名称"), "desc", r.s("musicDesc"),
                    "style", need(r.s("typeId"), "请选择音乐分类编号"), "path", need(r.s("musicPath"), "请先上传音乐文件"),
                    "size", r.s("musicSize"), "type", r.i("musicType", 0) == 2 ? 2 : 1, "owner", str(u, "id"),
                    "cover", r.s("coverImg").isEmpty() ? "files/cover.png" : r.s("coverImg"), "lrc", "", "dur", "",
                    "play", 0, "vip", 0, "rec", 0, "time", Store.now()));
            r.msg = "上传成功";
            return null;
        });
        on("other/user/acc/add", (s, r) -> {
            JsonObject u = me(s, r);
            s.add("accs", o("name", need(r.s("musicName"), "请输入伴奏名称"), "path", need(r.s("musicPath"), "请先上传伴奏文件"),
                    "lrc", r.s("lrcPath"), "cover", r.s("coverImg"), "size", r.s("musicSize"), "owner", str(u, "id"),
                    "dur", "", "rec", 0, "time", Store.now()));
            r.msg = "上传成功";
            return null;
        });
        on("other/user/acc/list", (s, r) -> page(r, s.where("accs", a -> str(a, "owner").equals(r.uid())), Api::acc));
        on("other/acc/list", (s, r) -> page(r, s.where("accs", a -> r.i("type", 0) != 1 || num(a, "rec") == 1), Api::acc));
        on("other/acc/search", (s, r) -> page(r, r.s("searchName").trim().isEmpty() ? new ArrayList<>()
                : s.where("accs", a -> has(a, "name", r.s("searchName").trim())), a -> {
            JsonObject x = acc(a);
            x.add("recordId", x.get("accId"));
            x.add("recordName", x.get("accName"));
            x.addProperty("imgUrl", str(a, "cover"));
            x.addProperty("type", 1);
            x.addProperty("typeDesc", "伴奏");
            return x;
        }));
        on("other/gift/list", (s, r) -> page(r, s.rows("gifts"), Api::gift));
        on("other/gift/info", (s, r) -> gift(need(s.find("gifts", r.s("giftId")), "礼品不存在")));
        on("other/gift/exchange", (s, r) -> {
            JsonObject u = me(s, r);
            JsonObject g = need(s.find("gifts", r.s("giftId")), "礼品不存在");
            int count = r.i("giftCount", 0);
            if (count < 1) {
                throw fail("礼品数量不能小于1");
            }
            if (count > num(g, "left")) {
                throw fail("库存不足");
            }
            spend(s, u, count * num(g, "dou"), "兑换" + str(g, "name") + "×" + count);
            g.addProperty("left", num(g, "left") - count);
            r.msg = "兑换成功";
            return s.add("userGifts", o("userId", str(u, "id"), "giftId", str(g, "id"), "count", count, "time", Store.now()));
        });
        on("other/gift/address", (s, r) -> {
            me(s, r);
            JsonObject ug = own(need(s.find("userGifts", r.s("userGiftId")), "兑换记录不存在"), r, "兑换记录不存在");
            // Keys as in AreaUserInfo (contactName, areaName); name and area are taken too.
            ug.addProperty("contactName", need(r.s("contactName").isEmpty() ? r.s("name") : r.s("contactName"), "请填写收货人"));
            if (!r.s("phone").matches("\\d{11}")) {
                throw fail("手机号码不正确");
            }
            ug.addProperty("phone", r.s("phone"));
            ug.addProperty("areaName", need(r.s("areaName").isEmpty() ? r.s("area") : r.s("areaName"), "请填写所在地区"));
            ug.addProperty("address", need(r.s("address"), "请填写详细地址"));
            r.msg = "地址已提交";
            return null;
        });
        on("other/help/list", (s, r) -> page(r, s.rows("help"), h -> o("hId", str(h, "id"), "hTitle", str(h, "title"))));
        on("other/help/info", (s, r) -> str(need(s.find("help", r.s("hId")), "帮助不存在"), "text"));
        on("other/msg/list", (s, r) -> page(r, s.where("messages", m -> messageFor(m, r.uid())),
                m -> o("msgId", str(m, "id"), "msgName", str(m, "title"))));
        on("other/msg/info", (s, r) -> {
            JsonObject m = s.find("messages", r.s("msgId"));
            if (m == null || !messageFor(m, r.uid())) {
                throw fail("消息不存在");
            }
            if (!r.uid().isEmpty() && !m.getAsJsonArray("read").contains(r.p.get("userId"))) {
                m.getAsJsonArray("read").add(r.uid());
            }
            return str(m, "text");
        });
        on("other/opinion/put", (s, r) -> {
            JsonObject u = me(s, r);
            s.add("opinions", o("userId", str(u, "id"), "text", need(r.s("opinion"), "反馈内容不能为空"), "time", Store.now()));
            r.msg = "感谢您的反馈";
            return null;
        });
        on("other/aboutme/get", (s, r) -> s.misc.get("about").getAsString());
        on("other/user/diy/list", (s, r) -> page(r, s.where("diyShows", d -> str(d, "userId").equals(r.uid())),
                d -> o("showId", str(d, "id"), "name", str(d, "name"), "showUrl", r.base + "other/diy/show?showId=" + str(d, "id"),
                        "createTime", str(d, "time"))));
        on("other/user/diy/create", (s, r) -> {
            JsonObject u = me(s, r);
            need(r.s("name"), "请填写作品名称");
            JsonArray items = r.p.get("diyList") != null && r.p.get("diyList").isJsonArray() ? r.p.getAsJsonArray("diyList") : new JsonArray();
            if (items.size() == 0) {
                throw fail("请上传图片");
            }
            items.forEach(i -> need(str(i.getAsJsonObject(), "url"), "请上传图片"));
            s.add("diyShows", o("userId", str(u, "id"), "name", r.s("name"), "items", items, "music", r.s("musicPath"), "time", Store.now()));
            r.msg = "创建成功";
            return null;
        });
        on("other/user/diy/delete", (s, r) -> {
            own(need(s.find("diyShows", r.s("showId")), "作品不存在"), r, "只能删除自己的作品");
            s.remove("diyShows", d -> str(d, "id").equals(r.s("showId")));
            r.msg = "删除成功";
            return null;
        });
        on("other/diy/template/list", (s, r) -> page(r, s.rows("templates"), t -> o("templateId", str(t, "id"),
                "templateName", str(t, "name"), "iconUrl", str(t, "icon"), "imgNum", num(t, "imgNum"))));
        on("other/diy/music/list", (s, r) -> page(r, s.rows("diyMusic"),
                m -> o("musicId", str(m, "id"), "musicName", str(m, "name"), "musicPath", str(m, "path"))));
    }

    // ---------------------------------------------------------------- find/, act/, adv/

    static {
        on("find/dynamic/add", (s, r) -> {
            JsonObject u = me(s, r);
            List<String> imgs = r.list("imgList");
            if (r.s("content").trim().isEmpty() && imgs.isEmpty()) {
                throw fail("请选择照片或者填写文字！");
            }
            s.add("dynamics", o("userId", str(u, "id"), "content", r.s("content"), "imgs", strings(imgs), "time", Store.now()));
            r.msg = "发布成功";
            return null;
        });
        on("find/dynamic/delete", (s, r) -> {
            own(need(s.find("dynamics", r.s("dyId")), "动态不存在"), r, "只能删除自己的动态");
            s.remove("dynamics", d -> str(d, "id").equals(r.s("dyId")));
            s.remove("likes", l -> str(l, "dyId").equals(r.s("dyId")));
            s.remove("comments", c -> str(c, "kind").equals("dynamic") && str(c, "objId").equals(r.s("dyId")));
            r.msg = "删除成功";
            return null;
        });
        on("find/dynamic/clickAgree", (s, r) -> {
            me(s, r);
            need(s.find("dynamics", r.s("dyId")), "动态不存在");
            if (s.first("likes", l -> str(l, "dyId").equals(r.s("dyId")) && str(l, "userId").equals(r.uid())) != null) {
                throw fail("已经点过赞了");
            }
            s.add("likes", o("userId", r.uid(), "dyId", r.s("dyId")));
            r.msg = "点赞成功";
            return s.count("likes", l -> str(l, "dyId").equals(r.s("dyId")));
        });
        on("find/dynamic/clickAgree/cancel", (s, r) -> {
            me(s, r);
            if (!s.remove("likes", l -> str(l, "dyId").equals(r.s("dyId")) && str(l, "userId").equals(r.uid()))) {
                throw fail("尚未点赞");
            }
            r.msg = "已取消点赞";
            return s.count("likes", l -> str(l, "dyId").equals(r.s("dyId")));
        });
        on("find/dynamic/comment/add", (s, r) -> addComment(s, r, "dynamic", "dynamics", r.s("dyId"), r.s("content")));
        on("find/circle/dynamic/list", (s, r) -> page(r, s.where("dynamics", d -> str(d, "userId").equals(r.uid())
                || follows(s, r.uid(), str(d, "userId"))), d -> dynamic(s, r.uid(), d, true)));
        on("find/square/dynamic/new/list", (s, r) -> page(r, s.rows("dynamics"), d -> dynamic(s, r.uid(), d, true)));
        on("find/circle/dynamic/comment/list", (s, r) -> page(r, comments(s, "dynamic", r.s("dyId")), c -> comment(s, c)));

        on("act/getActList", (s, r) -> page(r, s.rows("acts"), a -> o("actId", str(a, "id"), "actType", num(a, "type"),
                "actImg", str(a, "img"), "actName", str(a, "name"), "actDesc", str(a, "desc"),
                "actLink", r.base + "act/page", "actStatus", num(a, "status"), "actTime", str(a, "time"))));
        on("act/getTopicAct", (s, r) -> {
            JsonObject a = need(s.find("acts", r.s("actId")), "活动不存在");
            return o("actId", str(a, "id"), "actImgUrl", str(a, "img"), "actDesc", str(a, "desc"),
                    "linkUrl", r.base + "act/page", "commentList", commentList(s, "act", str(a, "id")));
        });
        on("act/comment/add", (s, r) -> addComment(s, r, "act", "acts", r.s("actId"), r.s("commentContent")));
        on("adv/app/moudle", (s, r) -> page(r, s.rows("modules"), m -> m));
    }

    /** GET pages linked from data: an event page and a DIY show page. */
    static String page(Store s, String path, JsonObject q) {
        synchronized (s) {
            if (path.equals("act/page")) {
                JsonObject a = s.find("acts", str(q, "activityId"));
                return a == null ? null : "<html><body><h3>" + str(a, "name") + "</h3><img src=\"/" + str(a, "img")
                        + "\"><p>" + str(a, "desc") + "</p></body></html>";
            }
            JsonObject d = path.equals("other/diy/show") ? s.find("diyShows", str(q, "showId")) : null;
            if (d == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder("<html><body><h3>" + str(d, "name") + "</h3>");
            d.getAsJsonArray("items").forEach(i -> sb.append("<p><img src=\"/").append(str(i.getAsJsonObject(), "url"))
                    .append("\"><br>").append(str(i.getAsJsonObject(), "content")).append("</p>"));
            if (!str(d, "music").isEmpty()) {
                sb.append("<audio autoplay src=\"/").append(str(d, "music")).append("\"></audio>");
            }
            return sb.append("</body></html>").toString();
        }
    }
}
