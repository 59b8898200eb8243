/*
 * Stands in for the data and rules of the app's own back end: accounts and login tokens, SMS
 * captchas (printed on the console in place of the SMS), profiles and visits, follows, messages
 * and message settings, blogs with their lists, search, ranking, scores and collections, feedback. What only an
 * administrator enters (topics, singers, albums, hot keywords, app versions, function switches,
 * system configs) comes from seed.json. Everything is kept in memory; callers hold the lock.
 */
package stub.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import stub.api.ApiServer.Fail;
import stub.api.ApiServer.Req;

import static stub.api.ApiServer.GSON;

public class Store {

    static class User {
        Long id;
        String loginName, phone, name, header, coverPath, qqNumber, qqHeadUrl, description, city, star, sex;
        Double lat, lng;
        Integer age;
        Date loginTime;
        transient String password;
    }

    static class UserSetting {
        Long id, userId;
        Boolean messageAtMeOn = true, messageCommentOn = true, messageCareOn = true, messagePraiseOn = true,
                messageCareBlogOn = true;
    }

    static class BlogItem {
        int t;
        String c;
    }

    static class Blog {
        Long id, userId, singerId;
        String title, content, cover, type, singerName, linkType = "SELF";
        List<BlogItem> items, outline;
        Date createDate, updateDate;
        int score, viewCount, praiseCount, commentCount, collectCount;
        Boolean hideForum;
    }

    static class Message {
        Long id, userId, fromUserId, linkId;
        String content, linkType;
        Date createDate;
        boolean isRead;
    }

    static class UserView {
        Long id, userId, viewUserId;
        int viewCount;
        Date createDate;
    }

    static class BlogPraise {
        Long id, blogId, userId;
        Date createDate;
    }

    static class BlogCollect {
        Long id, blogId, userId;
        Date createDate;
    }

    final JsonObject seed;
    final SecureRandom random = new SecureRandom();
    long nextId = 1;
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    final Map<String, Long> resetIds = new HashMap<>();
    /** Follows: {follower, followed, id}. */
    final List<long[]> cares = new ArrayList<>();
    final Map<Long, UserSetting> settings = new HashMap<>();
    final List<Blog> blogs = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final List<UserView> views = new ArrayList<>();
    final List<BlogPraise> praises = new ArrayList<>();
    final List<BlogCollect> collects = new ArrayList<>();
    final List<JsonObject> feedbacks = new ArrayList<>();

    Store(String seedPath) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    // ---- administrator data (seed.json)

    List<JsonObject> seedList(String name) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(name)) list.add(e.getAsJsonObject());
        return list;
    }

    JsonObject seedItem(String name, Long id, String what) {
        for (JsonObject o : seedList(name)) if (id != null && o.get("id").getAsLong() == id) return o;
        throw new Fail(404, what + "不存在");
    }

    /** A config's value is sent as a string; in seed.json it may be written as a JSON object. */
    Object systemConfig(String name) {
        JsonObject configs = seed.getAsJsonObject("systemConfigs");
        if (name == null || !configs.has(name)) throw new Fail(404, "配置不存在: " + name);
        JsonElement v = configs.get(name);
        JsonObject o = new JsonObject();
        o.addProperty("id", new ArrayList<>(configs.keySet()).indexOf(name) + 1);
        o.addProperty("name", name);
        o.addProperty("value", v.isJsonPrimitive() ? v.getAsString() : v.toString());
        return o;
    }

    /** The switches set for this platform (channel), for every version or for the one asked. */
    Object functionSwitches(String platform, Long version) {
        return seedList("functionSwitches").stream()
                .filter(o -> o.get("platform").getAsString().equals(platform)
                        && (!o.has("version") || o.get("version").isJsonNull()
                        || (version != null && o.get("version").getAsLong() == version)))
                .collect(Collectors.toList());
    }

    Object latestVersion() {
        return seedList("appVersions").stream().max(Comparator.comparingInt(o -> o.get("versionCode").getAsInt()))
                .orElseThrow(() -> new Fail(404, "暂无版本"));
    }

    Object topics() {
        return seed.get("topics");
    }

    Object hotKeywords() {
        return seed.get("hotKeywords");
    }

    Object singers(Req r) {
        return page(seedList("singers"), r, o -> o);
    }

    /** An album gathers the blogs of its singer. */
    Object album(Long me, Long id) {
        JsonObject album = seedItem("albums", id, "专题").deepCopy();
        long singerId = album.get("singerId").getAsLong();
        JsonArray list = new JsonArray();
        blogs.stream().filter(b -> b.singerId != null && b.singerId == singerId).sorted(NEWEST)
                .forEach(b -> list.add(blogJson(b, me)));
        album.add("blogList", list);
        return album;
    }

    // ---- accounts

    Long userOfToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    User user(Long id) {
        User u = id == null ? null : users.get(id);
        if (u == null) throw new Fail(404, "用户不存在");
        return u;
    }

    Blog blog(Long id) {
        return blogs.stream().filter(x -> x.id.equals(id)).findFirst().orElseThrow(() -> new Fail(404, "内容不存在"));
    }

    User byPhone(String phone) {
        return users.values().stream().filter(u -> phone != null && phone.equals(u.loginName)).findFirst().orElse(null);
    }

    User newUser(String name) {
        User u = new User();
        u.id = nextId++;
        u.name = name;
        users.put(u.id, u);
        return u;
    }

    /** LoginResult: a fresh token and the user as they see themselves. */
    JsonObject loginResult(User u) {
        u.loginTime = new Date();
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.add("user", userJson(u, u.id));
        return o;
    }

    Object login(String loginName, String password) {
        User u = byPhone(loginName);
        if (u == null) throw new Fail(400, "用户不存在");
        if (u.password == null || !u.password.equals(password)) throw new Fail(400, "密码错误");
        return loginResult(u);
    }

    /** The QQ account is the one the access token names; a new one gets an account of its own. */
    Object loginByQq(Req r) {
        String accessToken = r.str("accessToken");
        if (accessToken == null || accessToken.isEmpty()) throw new Fail(400, "QQ登录失败");
        // Unlike a real QQ login, where QQ's servers say which openid an access token belongs to,
        // this stub asks no one: it takes the first 16 hex digits of the token's SHA-1 as the
        // openid. Any non-empty token is therefore accepted, and the same token always leads back
        // to the same account; logging in twice with one token finds the user the first call
        // created.
        String openId = sha1Hex(accessToken).substring(0, 16);
        User u = users.values().stream().filter(x -> openId.equals(x.qqNumber)).findFirst().orElse(null);
        if (u == null) {
            u = newUser(null);
            u.name = "QQ用户" + u.id;
            u.qqNumber = openId;
        }
        if (r.str("city") != null) u.city = r.str("city");
        if (r.body.has("lat")) u.lat = r.body.get("lat").getAsDouble();
        if (r.body.has("lng")) u.lng = r.body.get("lng").getAsDouble();
        return loginResult(u);
    }

    /** Sends a 6-digit captcha "by SMS": purpose "register" needs a new phone, "forget" a known one. */
    Object sendCaptcha(String purpose, String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw new Fail(400, "请输入正确的手机号");
        boolean known = byPhone(phone) != null;
        if (purpose.equals("register") && known) throw new Fail(400, "该手机号已注册");
        if (purpose.equals("forget") && !known) throw new Fail(400, "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        captchas.put(purpose + ":" + phone, code);
        System.out.println("[SMS to " + phone + "] 您的验证码是 " + code);
        return "success";
    }

    /** The captcha last sent to this phone for this purpose (what the SMS carried). */
    public synchronized String sentCaptcha(String purpose, String phone) {
        return captchas.get(purpose + ":" + phone);
    }

    void useCaptcha(String purpose, String phone, String captcha) {
        String sent = captchas.get(purpose + ":" + phone);
        if (sent == null || !sent.equals(captcha)) throw new Fail(400, "验证码错误");
        captchas.remove(purpose + ":" + phone);
    }

    /** LoginDto plus the captcha that sendRegisterCaptcha sent to loginName (the phone). */
    Object register(Req r) {
        String phone = r.str("loginName"), password = r.str("password");
        if (password == null || password.length() < 6) throw new Fail(400, "密码至少6位");
        if (byPhone(phone) != null) throw new Fail(400, "该手机号已注册");
        useCaptcha("register", phone, r.str("captcha"));
        User u = newUser("用户" + phone.substring(phone.length() - 4));
        u.loginName = u.phone = phone;
        u.password = password;
        return loginResult(u);
    }

    Object validateForget(String phone, String captcha) {
        User u = byPhone(phone);
        if (u == null) throw new Fail(400, "该手机号未注册");
        useCaptcha("forget", phone, captcha);
        String resetId = UUID.randomUUID().toString();
        resetIds.put(resetId, u.id);
        JsonObject o = new JsonObject();
        o.addProperty("resetId", resetId);
        return o;
    }

    Object resetPassword(String resetId, String password) {
        Long id = resetId == null ? null : resetIds.get(resetId);
        if (id == null || !users.containsKey(id)) throw new Fail(400, "验证已失效，请重新获取验证码");
        if (password == null || password.length() < 6) throw new Fail(400, "密码至少6位");
        users.get(id).password = password;
        resetIds.remove(resetId);
        return "success";
    }

    // ---- profiles, follows, visits

    boolean cares(long from, long to) {
        return cares.stream().anyMatch(c -> c[0] == from && c[1] == to);
    }

    /** User JSON with the counts and the relations to the viewer; the phone only to oneself. */
    JsonObject userJson(User u, Long viewer) {
        JsonObject o = GSON.toJsonTree(u).getAsJsonObject();
        if (!u.id.equals(viewer)) {
            o.remove("loginName");
            o.remove("phone");
        }
        o.addProperty("blogCount", blogs.stream().filter(b -> b.userId.equals(u.id)).count());
        o.addProperty("careCount", cares.stream().filter(c -> c[0] == u.id).count());
        o.addProperty("fansCount", cares.stream().filter(c -> c[1] == u.id).count());
        o.addProperty("collectCount", collects.stream().filter(c -> c.userId.equals(u.id)).count());
        o.addProperty("viewCount", views.stream().filter(v -> v.userId.equals(u.id)).mapToInt(v -> v.viewCount).sum());
        o.addProperty("isMine", u.id.equals(viewer));
        o.addProperty("isCared", viewer != null && cares(viewer, u.id));
        o.addProperty("isCaredMe", viewer != null && cares(u.id, viewer));
        return o;
    }

    /** Another user's page seen by a logged-in visitor counts as a visit. No userId: oneself. */
    Object userInfo(Long me, Long userId) {
        User u = user(userId == null ? me : userId);
        if (me != null && !u.id.equals(me)) {
            UserView v = views.stream().filter(x -> x.userId.equals(u.id) && x.viewUserId.equals(me)).findFirst()
                    .orElse(null);
            if (v == null) {
                v = new UserView();
                v.id = nextId++;
                v.userId = u.id;
                v.viewUserId = me;
                views.add(v);
            }
            v.viewCount++;
            v.createDate = new Date();
        }
        return userJson(u, me);
    }

    /** Visitors of a page (no or negative userId: one's own), latest visit first. */
    Object userViews(Req r) {
        long owner = owner(r);
        List<UserView> list = views.stream().filter(v -> v.userId == owner)
                .sorted(Comparator.comparing((UserView v) -> v.createDate).reversed()).collect(Collectors.toList());
        return page(list, r, v -> {
            JsonObject o = GSON.toJsonTree(v).getAsJsonObject();
            o.add("viewUser", userJson(users.get(v.viewUserId), r.me));
            return o;
        });
    }

    /** UserEditDto: the fields given replace the user's. */
    Object editUser(Req r) {
        User u = user(r.login());
        if (r.body == null) throw new Fail(400, "参数错误");
        User in = GSON.fromJson(r.body, User.class);
        if (in.name != null && in.name.trim().isEmpty()) throw new Fail(400, "昵称不能为空");
        if (in.name != null) u.name = in.name;
        if (in.age != null) u.age = in.age;
        if (in.header != null) u.header = in.header;
        if (in.coverPath != null) u.coverPath = in.coverPath;
        if (in.sex != null) u.sex = in.sex;
        if (in.star != null) u.star = in.star;
        if (in.description != null) u.description = in.description;
        return userJson(u, u.id);
    }

    /** Removes the account with its tokens, follows, visits, messages, setting and blogs. */
    Object deleteUser(long me) {
        users.remove(me);
        tokens.values().removeIf(id -> id == me);
        cares.removeIf(c -> c[0] == me || c[1] == me);
        views.removeIf(v -> v.userId == me || v.viewUserId == me);
        messages.removeIf(m -> m.userId == me || (m.fromUserId != null && m.fromUserId == me));
        settings.remove(me);
        praises.removeIf(p -> p.userId == me);
        collects.removeIf(c -> c.userId == me);
        removeBlogs(b -> b.userId == me);
        return "success";
    }

    /** Only the author may delete a blog. */
    Object deleteBlog(long me, Long id) {
        Blog blog = blog(id);
        if (blog.userId != me) throw new Fail(403, "无权删除该内容");
        removeBlogs(b -> b == blog);
        return "success";
    }

    /** Removes the blogs that match, with the praises and collections of blogs no longer there. */
    void removeBlogs(Predicate<Blog> which) {
        blogs.removeIf(which);
        praises.removeIf(p -> !blogs.stream().anyMatch(b -> b.id.equals(p.blogId)));
        collects.removeIf(c -> !blogs.stream().anyMatch(b -> b.id.equals(c.blogId)));
    }

    /** A new follower makes a message for the followed user, unless their settings turn it off. */
    Object follow(long me, Long userId) {
        User target = user(userId);
        if (target.id == me) throw new Fail(400, "不能关注自己");
        if (cares(me, target.id)) throw new Fail(400, "已经关注过了");
        cares.add(new long[]{me, target.id, nextId++});
        if (!Boolean.FALSE.equals(setting(target.id).messageCareOn)) {
            message(target.id, me, users.get(me).name + " 关注了你", "USER", me);
        }
        return "success";
    }

    Object unfollow(long me, Long userId) {
        if (userId == null || !cares.removeIf(c -> c[0] == me && c[1] == userId)) throw new Fail(400, "尚未关注该用户");
        return "success";
    }

    /** UserSociality pages (no or negative userId: one's own): CARE the users followed, FANS the followers; newest first. */
    Object socialities(Req r) {
        long owner = owner(r);
        String type = r.q("relationType");
        if (!"CARE".equals(type) && !"FANS".equals(type)) throw new Fail(400, "未知的关系类型");
        int mine = type.equals("CARE") ? 0 : 1;
        List<long[]> list = cares.stream().filter(c -> c[mine] == owner)
                .sorted(Comparator.comparingLong((long[] c) -> c[2]).reversed()).collect(Collectors.toList());
        return page(list, r, c -> {
            JsonObject o = new JsonObject();
            o.addProperty("id", c[2]);
            o.add("relationUser", userJson(users.get(c[1 - mine]), r.me));
            return o;
        });
    }

    // ---- messages and their settings

    void message(long to, Long from, String content, String linkType, Long linkId) {
        Message m = new Message();
        m.id = nextId++;
        m.userId = to;
        m.fromUserId = from;
        m.content = content;
        m.linkType = linkType;
        m.linkId = linkId;
        m.createDate = new Date();
        messages.add(m);
    }

    /** One's messages, newest first; those on the page are read from then on. */
    Object messages(long me, int pageNo, int size) {
        List<Message> mine = messages.stream().filter(m -> m.userId == me).sorted(
                Comparator.comparing((Message m) -> m.id).reversed()).collect(Collectors.toList());
        return page(mine, pageNo, size, m -> {
            JsonObject o = GSON.toJsonTree(m).getAsJsonObject();
            if (m.fromUserId != null && users.containsKey(m.fromUserId)) {
                o.add("fromUser", userJson(users.get(m.fromUserId), me));
            }
            m.isRead = true;
            return o;
        });
    }

    Object unreadCount(long me) {
        JsonObject o = new JsonObject();
        o.addProperty("count", messages.stream().filter(m -> m.userId == me && !m.isRead).count());
        return o;
    }

    /** One's message setting; made with every notice on when first asked for. */
    UserSetting setting(long me) {
        return settings.computeIfAbsent(me, k -> {
            UserSetting s = new UserSetting();
            s.id = nextId++;
            s.userId = k;
            return s;
        });
    }

    Object editSetting(Req r) {
        UserSetting s = setting(r.login());
        if (!s.id.equals(r.pathId())) throw new Fail(403, "无权修改该设置");
        if (r.body == null) throw new Fail(400, "参数错误");
        UserSetting in = GSON.fromJson(r.body, UserSetting.class);
        if (r.body.has("messageAtMeOn")) s.messageAtMeOn = in.messageAtMeOn;
        if (r.body.has("messageCommentOn")) s.messageCommentOn = in.messageCommentOn;
        if (r.body.has("messageCareOn")) s.messageCareOn = in.messageCareOn;
        if (r.body.has("messagePraiseOn")) s.messagePraiseOn = in.messagePraiseOn;
        if (r.body.has("messageCareBlogOn")) s.messageCareBlogOn = in.messageCareBlogOn;
        return s;
    }

    Object feedback(Long me, String appVersion, String content) {
        if (content == null || content.trim().isEmpty()) throw new Fail(400, "请输入反馈内容");
        JsonObject o = new JsonObject();
        o.addProperty("userId", me);
        o.addProperty("appVersion", appVersion);
        o.addProperty("content", content);
        feedbacks.add(o);
        System.out.println("[feedback " + appVersion + "] " + content);
        return "success";
    }

    // ---- blogs

    static final Comparator<Blog> NEWEST = Comparator.comparing((Blog b) -> b.id).reversed();
    static final Comparator<Blog> BEST = Comparator.comparingInt((Blog b) -> b.score).reversed().thenComparing(NEWEST);
    /** BlogType by its value (the "type" that topics, user filters and the editor use). */
    static final String[] BLOG_TYPES = {"FEELING", "GUITAR_MUSIC", "SING", "TEACH"};

    static String blogType(int value) {
        if (value < 0 || value >= BLOG_TYPES.length) throw new Fail(400, "未知的类型");
        return BLOG_TYPES[value];
    }

    JsonObject blogJson(Blog b, Long viewer) {
        JsonObject o = GSON.toJsonTree(b).getAsJsonObject();
        if (users.containsKey(b.userId)) o.add("user", userJson(users.get(b.userId), viewer));
        if (b.singerId != null) o.add("singer", seedItem("singers", b.singerId, "歌手"));
        return o;
    }

    Object blogPage(Req r, Predicate<Blog> filter, Comparator<Blog> order) {
        return page(blogs.stream().filter(filter).sorted(order).collect(Collectors.toList()), r, b -> blogJson(b, r.me));
    }

    /** A blog from the editor: title, content, type, singer name and its uploaded items. */
    Object createBlog(Req r) {
        long me = r.login();
        if (r.body == null) throw new Fail(400, "参数错误");
        Blog in = GSON.fromJson(r.body, Blog.class);
        if (in.title == null || in.title.trim().isEmpty()) throw new Fail(400, "请输入标题");
        Blog b = new Blog();
        b.id = nextId++;
        b.userId = me;
        b.title = in.title;
        b.content = in.content;
        b.type = in.type == null ? "FEELING" : in.type;
        if (!Arrays.asList(BLOG_TYPES).contains(b.type)) throw new Fail(400, "未知的类型");
        b.items = b.outline = in.items == null ? new ArrayList<>() : in.items;
        b.cover = b.items.stream().filter(i -> i.t == 1).map(i -> i.c).findFirst().orElse(null);
        b.singerName = in.singerName;
        if (in.singerName != null) {
            for (JsonObject s : seedList("singers")) {
                if (s.get("name").getAsString().equalsIgnoreCase(in.singerName.trim())) {
                    b.singerId = s.get("id").getAsLong();
                }
            }
        }
        b.createDate = b.updateDate = new Date();
        blogs.add(b);
        for (long[] c : cares) {
            if (c[1] == me && !Boolean.FALSE.equals(setting(c[0]).messageCareBlogOn)) {
                message(c[0], me, users.get(me).name + " 发布了新内容：" + b.title, "BLOG", b.id);
            }
        }
        return blogJson(b, me);
    }

    /** A forum topic's list: the blogs of the topic's type, newest first. */
    Object forumBlogs(Req r) {
        String type = blogType(r.qInt("type", 0));
        return blogPage(r, b -> b.type.equals(type) && !Boolean.TRUE.equals(b.hideForum), NEWEST);
    }

    /** One user's blogs of one type (no or negative userId: one's own). */
    Object userBlogs(Req r) {
        long owner = owner(r);
        String type = blogType(r.qInt("type", 0));
        return blogPage(r, b -> b.userId == owner && b.type.equals(type), NEWEST);
    }

    /** Tab ranking by score: 0 of all time, 1 of the last 7 days, 2 of the last 30 days; 3 the newest tabs. */
    Object ranking(Req r) {
        int type = r.qInt("type", 0);
        if (type < 0 || type > 3) throw new Fail(400, "未知的排行类型");
        long since = type == 0 || type == 3 ? 0 : System.currentTimeMillis() - (type == 1 ? 7L : 30L) * 24 * 3600 * 1000;
        return blogPage(r, b -> b.type.equals("GUITAR_MUSIC") && b.createDate.getTime() >= since, type == 3 ? NEWEST : BEST);
    }

    Object hotSing(Req r) {
        return blogPage(r, b -> b.type.equals("SING"), BEST);
    }

    Object singerTabs(Req r) {
        long singerId = seedItem("singers", r.qLong("singerId"), "歌手").get("id").getAsLong();
        return blogPage(r, b -> b.type.equals("GUITAR_MUSIC") && b.singerId != null && b.singerId == singerId, NEWEST);
    }

    /** SearchType narrows the kind (ALL: every blog); the keyword matches title, content, singer, author. */
    Object search(Req r) {
        String t = r.q("type") == null ? "ALL" : r.q("type");
        Predicate<Blog> kind;
        switch (t) {
            case "ALL": kind = b -> true; break;
            case "TAPS": kind = b -> b.type.equals("GUITAR_MUSIC"); break;
            case "SING": kind = b -> b.type.equals("SING"); break;
            case "COURSE": kind = b -> b.type.equals("TEACH"); break;
            case "ARTICLE": kind = b -> b.type.equals("FEELING"); break;
            case "VIDEO": kind = b -> b.items.stream().anyMatch(i -> i.t == 2); break;
            default: throw new Fail(400, "不支持的搜索类型");
        }
        String k = r.q("keyword") == null ? "" : r.q("keyword").trim().toLowerCase();
        return blogPage(r, kind.and(b -> String.join(" ", b.title, Objects.toString(b.content, ""),
                Objects.toString(b.singerName, ""), users.get(b.userId).name).toLowerCase().contains(k)), BEST);
    }

    Object updateScore(long me, Long blogId, int score) {
        Blog b = blog(blogId);
        if (score < 0 || score > 100) throw new Fail(400, "分数应在0到100之间");
        b.score = score;
        b.updateDate = new Date();
        return "success";
    }

    /** One praise per user and blog; the author gets a message unless their settings turn it off. */
    Object praise(long me, Long blogId) {
        Blog b = blog(blogId);
        if (praises.stream().anyMatch(p -> p.blogId.equals(blogId) && p.userId == me)) throw new Fail(400, "已经赞过了");
        BlogPraise p = new BlogPraise();
        p.id = nextId++;
        p.blogId = blogId;
        p.userId = me;
        p.createDate = new Date();
        praises.add(p);
        b.praiseCount++;
        if (b.userId != me && !Boolean.FALSE.equals(setting(b.userId).messagePraiseOn)) {
            message(b.userId, me, users.get(me).name + " 赞了你的内容：" + b.title, "BLOG", b.id);
        }
        return p;
    }

    Object praises(Req r) {
        Long blogId = r.qLong("blogId");
        blog(blogId);
        List<BlogPraise> list = praises.stream().filter(p -> p.blogId.equals(blogId))
                .sorted(Comparator.comparing((BlogPraise p) -> p.id).reversed()).collect(Collectors.toList());
        return page(list, r, p -> {
            JsonObject o = GSON.toJsonTree(p).getAsJsonObject();
            o.add("user", userJson(users.get(p.userId), r.me));
            return o;
        });
    }

    /** BlogCollect {blog: {id}}: one collection per user and blog; counts on the blog. */
    Object collect(long me, Req r) {
        JsonObject blog = r.body == null || !r.body.has("blog") ? null : r.body.getAsJsonObject("blog");
        Long blogId = blog == null || !blog.has("id") ? null : blog.get("id").getAsLong();
        Blog b = blog(blogId);
        if (collects.stream().anyMatch(c -> c.blogId.equals(blogId) && c.userId == me)) throw new Fail(400, "已经收藏过了");
        BlogCollect c = new BlogCollect();
        c.id = nextId++;
        c.blogId = blogId;
        c.userId = me;
        c.createDate = new Date();
        collects.add(c);
        b.collectCount++;
        return collectJson(c, me);
    }

    JsonObject collectJson(BlogCollect c, Long viewer) {
        JsonObject o = GSON.toJsonTree(c).getAsJsonObject();
        o.add("blog", blogJson(blog(c.blogId), viewer));
        return o;
    }

    /** A user's collections (no or negative userId: one's own), newest first. */
    Object userCollects(Req r) {
        long owner = owner(r);
        List<BlogCollect> list = collects.stream().filter(c -> c.userId == owner)
                .sorted(Comparator.comparing((BlogCollect c) -> c.id).reversed()).collect(Collectors.toList());
        return page(list, r, c -> collectJson(c, r.me));
    }

    /** Users whose name or signature holds the keyword (all users for none), oldest account first. */
    Object searchUsers(Req r) {
        String k = r.q("keyword") == null ? "" : r.q("keyword").trim().toLowerCase();
        List<User> list = users.values().stream().filter(u -> (Objects.toString(u.name, "") + " "
                + Objects.toString(u.description, "")).toLowerCase().contains(k)).collect(Collectors.toList());
        return page(list, r, u -> userJson(u, r.me));
    }

    // ---- helpers

    /** Page as the app's Page reads it: content, number (from 0), totalElements, last. */
    <T> JsonObject page(List<T> all, int number, int size, java.util.function.Function<T, JsonElement> json) {
        if (number < 0 || size <= 0) throw new Fail(400, "分页参数错误");
        JsonArray content = new JsonArray();
        all.stream().skip((long) number * size).limit(size).forEach(x -> content.add(json.apply(x)));
        JsonObject o = new JsonObject();
        o.add("content", content);
        o.addProperty("number", number);
        o.addProperty("size", size);
        o.addProperty("totalElements", all.size());
        o.addProperty("last", (long) (number + 1) * size >= all.size());
        return o;
    }

    <T> JsonObject page(List<T> all, Req r, java.util.function.Function<T, JsonElement> json) {
        return page(all, r.qInt("page", 0), r.qInt("pageSize", 20), json);
    }

    /** The owner a page is about: the userId asked for, or (none or negative) the one logged in. */
    long owner(Req r) {
        Long userId = r.qLong("userId");
        return userId == null || userId <= 0 ? r.login() : user(userId).id;
    }

    static String sha1Hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
