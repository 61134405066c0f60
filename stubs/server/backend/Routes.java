package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URLConnection;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * The backend's store and every route the app calls. Entities are kept as the JSON the app reads;
 * keys starting with "_" are the server's own and never leave it. Ids come from one counter.
 */
class Routes {
    static final String FILES = "https://api.backend.example/uploads/", CHAT_FILES = "https://www.chatapp.example/uploads/";
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final String[] COLORS = {"#3F51B5", "#9C27B0", "#009688", "#FF5722", "#607D8B", "#E91E63"};

    private final Backend b;
    private int seq;
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>(), devices = new LinkedHashMap<>(), groups = new LinkedHashMap<>(),
            categories = new LinkedHashMap<>(), todos = new LinkedHashMap<>(), channels = new LinkedHashMap<>(), dms = new LinkedHashMap<>(),
            messages = new LinkedHashMap<>(), folders = new LinkedHashMap<>(), resources = new LinkedHashMap<>();
    private final List<JsonObject> members = new ArrayList<>(), invites = new ArrayList<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Object[]> files = new HashMap<>();
    private final Map<String, String[]> presigned = new HashMap<>();

    Routes(Backend b) {
        this.b = b;
    }

    static class Req {
        JsonObject p = new JsonObject();
        String token, fileName, fileType;
        byte[] file;
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    synchronized JsonElement call(String path, Req r) {
        JsonObject p = r.p;
        switch (path) {
            case "/login": {
                JsonObject u = byEmail(s(p, "email"));
                if (u == null || !bool(u, "_active") || !Objects.equals(s(u, "_password"), s(p, "password")))
                    return obj("success", false, "message", "Wrong email or password.");
                return session(u);
            }
            case "/signup/email": {
                String email = s(p, "email");
                if (email == null || !email.contains("@")) return obj("success", false, "message", "Enter a valid email address.");
                JsonObject u = byEmail(email);
                if (u != null && bool(u, "_active")) return obj("success", false, "message", "This email is already registered. Please sign in.");
                if (u == null) u = newUser(email);
                String code = UUID.randomUUID().toString().replace("-", "");
                u.addProperty("_code", code);
                b.activationLink(s(u, "email"), "https://www.backend.example/activate?signupCode=" + code + "&id=" + id(u));
                return obj("success", true, "message", "We sent an activation link to " + s(u, "email") + ".");
            }
            case "/signup/facebook": {
                String email = s(p, "email");
                if (email == null || !email.contains("@")) throw new Fail(400, "email is required");
                JsonObject u = byEmail(email);
                if (u == null) u = newUser(email);
                set(u, "firstname", str(p, "firstname"), "lastname", str(p, "lastname"), "_active", true, "updatedAt", now());
                if (s(u, "avatar").isEmpty()) u.addProperty("avatar", str(p, "picture"));
                return session(u);
            }
            case "/signup/mobile/android/activate": {
                JsonObject u = users.get(n(p, "id"));
                String code = s(p, "signupCode"), pw = s(p, "password");
                if (u == null || code == null || !code.equals(s(u, "_code")))
                    return obj("success", false, "message", "This activation link is not valid any more.");
                if (pw == null || pw.isEmpty()) return obj("success", false, "message", "Choose a password.");
                set(u, "firstname", str(p, "firstname"), "lastname", str(p, "lastname"), "_password", pw, "_active", true, "updatedAt", now());
                u.remove("_code");
                return session(u);
            }
        }
        Integer who = r.token == null ? null : tokens.get(r.token);
        if (who == null) throw new Fail(401, "Invalid or missing x-access-token");
        int me = who;
        String[] s = path.split("/");
        if (s.length == 4 && s[2].matches("\\d+")) {
            int id = Integer.parseInt(s[2]);
            JsonArray a = new JsonArray();
            switch (s[1] + "/" + s[3]) {
                case "group/users":
                    member(id, me);
                    for (JsonObject m : members) if (is(m, "GroupId", id)) a.add(with(pub(users.get(n(m, "userID"))), "UserInGroup", pub(m)));
                    return a;
                case "group/invited":
                    member(id, me);
                    for (JsonObject i : invites) if (is(i, "GroupId", id)) a.add(with(pub(users.get(n(i, "userID"))), "UserInvitedToGroup", pub(i)));
                    return a;
                case "group/privatesettings":
                    return obj("pushNotifications", member(id, me).get("_push").deepCopy());
                case "group/categories":
                    member(id, me);
                    return all(categories.values(), id);
                case "group/todos":
                    member(id, me);
                    for (JsonObject t : todos.values()) if (is(t, "GroupId", id)) a.add(todoJson(t));
                    return a;
                case "group/folders":
                    member(id, me);
                    return all(folders.values(), id);
                case "group/resources":
                    member(id, me);
                    return all(resources.values(), id);
                case "channel/information":
                    a.add(channelJson(channel(id, me), me));
                    return a;
            }
        }
        switch (path) {
            case "/device/clearlogin": {
                JsonObject d = devices.get(n(p, "deviceID"));
                if (d != null && is(d, "_user", me)) devices.remove(id(d));
                tokens.remove(r.token);
                return ok();
            }
            case "/device/create": {
                JsonObject d = null;
                for (JsonObject x : devices.values()) if (Objects.equals(s(x, "uniqueID"), s(p, "uniqueID"))) d = x;
                if (d == null) {
                    int id = ++seq;
                    devices.put(id, d = obj("id", id, "badges", 0, "uniqueID", s(p, "uniqueID")));
                } else if (!is(d, "_user", me)) d.addProperty("badges", 0);
                return pub(set(d, "_user", me, "deviceToken", s(p, "deviceToken"), "system", s(p, "system")));
            }
            case "/device/resetbadges": {
                JsonObject d = devices.get(n(p, "deviceID"));
                if (d != null && is(d, "_user", me)) d.addProperty("badges", 0);
                return ok();
            }
            case "/signup/settemplate": {
                String template = str(p, "template");
                if (template.isBlank()) throw new Fail(400, "template is required");
                users.get(me).addProperty("_onboarded", true);
                String name = Character.toUpperCase(template.charAt(0)) + template.substring(1).replace('_', ' ');
                return obj("success", true, "groupID", createGroup(me, name, "", "rocket"));
            }
            case "/onboarding/initiate": {
                int g = need(p, "groupID");
                member(g, me);
                groups.get(g).addProperty("botActive", true);
                bot(g, "Hi " + s(users.get(me), "firstname") + "! I will help you set up " + s(groups.get(g), "name")
                        + ". Tell me in a few words what this group is for.");
                return ok();
            }
            case "/onboarding/reply": {
                int g = need(p, "groupID");
                member(g, me);
                if (bool(groups.get(g), "botActive")) {
                    groups.get(g).addProperty("botActive", false);
                    bot(g, "Thanks, \"" + str(p, "comment") + "\" it is. Now invite your team from the members screen and add the first to-dos.");
                }
                return ok();
            }
            case "/user/friends": {
                JsonArray a = new JsonArray();
                for (int f : friends(me)) a.add(pub(users.get(f)));
                return a;
            }
            case "/user/information":
                return pub(users.get(me));
            case "/user/update": {
                JsonObject u = users.get(me);
                for (String k : List.of("firstname", "lastname", "phoneNumber")) if (s(p, k) != null) u.addProperty(k, s(p, k));
                for (String k : List.of("soundNotification", "emailNotification", "marketingNotification")) if (p.has(k)) u.addProperty(k, bool(p, k));
                u.addProperty("updatedAt", now());
                return pub(u);
            }
            case "/user/upload/avatar": {
                String url = FILES + save(r);
                users.get(me).addProperty("avatar", url);
                return obj("success", true, "avatar", url);
            }
            case "/group/create": {
                String name = str(p, "name").trim();
                if (name.isEmpty()) throw new Fail(400, "name is required");
                int g = createGroup(me, name, str(p, "label"), str(p, "icon").isEmpty() ? "rocket" : str(p, "icon"));
                invite(g, me, list(p, "members"));
                return groupJson(g, me);
            }
            case "/user/groupsandinvitations": {
                JsonArray gs = new JsonArray(), inv = new JsonArray();
                for (int g : groupsOf(me)) gs.add(groupJson(g, me));
                for (JsonObject i : invites) if (is(i, "userID", me)) inv.add(invitation(i));
                return obj("groups", gs, "invitations", inv);
            }
            case "/user/respondtoinvitation": {
                int g = need(p, "invitedGroupID");
                JsonObject inv = invited(g, me);
                if (inv == null) throw new Fail(404, "No such invitation");
                invites.remove(inv);
                if (!"yes".equalsIgnoreCase(s(p, "responds"))) {
                    push(List.of(me), env("group", "declined", g, me, pub(groups.get(g))));
                    return new JsonPrimitive("ok");
                }
                Set<Integer> friends = friends(me);
                List<Integer> others = memberIds(g);
                join(g, me);
                push(List.of(me), env("group", "joined", g, me, groupJson(g, me)));
                push(others, env("group", "userAcceptedInvitation", g, me, pub(users.get(me))));
                others.removeAll(friends);
                push(others, env("directMessage", "userAcceptedInvitation", "", me, pub(users.get(me))));
                return groupJson(g, me);
            }
            case "/group/invite": {
                int g = need(p, "groupID");
                if (n(member(g, me), "adminPermissions") < 2) throw new Fail(403, "Only admins can invite");
                invite(g, me, list(p, "invited"));
                return ok();
            }
            case "/group/invited/remove": {
                int g = need(p, "groupID"), u = need(p, "memberID");
                if (n(member(g, me), "adminPermissions") < 2) throw new Fail(403, "Only admins can remove invitations");
                JsonObject inv = invited(g, u);
                if (inv == null) throw new Fail(404, "No such invitation");
                invites.remove(inv);
                push(List.of(u), env("group", "declined", g, me, pub(groups.get(g))));
                return ok();
            }
            case "/group/leave": {
                int g = need(p, "groupID");
                JsonObject m = member(g, me);
                List<Integer> to = memberIds(g);
                members.remove(m);
                for (JsonObject t : todos.values()) if (is(t, "GroupId", g)) t.getAsJsonArray("_assigned").remove(new JsonPrimitive(me));
                push(to, env("group", "userLeft", g, me, new JsonPrimitive("" + me)));
                return ok();
            }
            case "/group/update/privatesettings": {
                JsonObject flags = member(need(p, "groupID"), me).getAsJsonObject("_push");
                JsonElement e = p.get("pushNotificationSettings");
                JsonObject set = e != null && e.isJsonObject() ? e.getAsJsonObject() : JsonParser.parseString(str(p, "pushNotificationSettings")).getAsJsonObject();
                for (String k : List.of("todo", "resource", "message")) if (set.has(k)) flags.addProperty(k, bool(set, k));
                return obj("pushNotifications", flags.deepCopy());
            }
            case "/group/lastchecked": {
                Integer g = n(p, "groupID");
                if (g != null) member(g, me).addProperty("lastChecked", now());
                return ok();
            }
            case "/category/create": {
                int g = need(p, "groupID");
                member(g, me);
                String title = str(p, "title").trim();
                if (title.isEmpty()) throw new Fail(400, "title is required");
                int id = ++seq;
                String t = now();
                JsonObject c = obj("id", id, "GroupId", g, "title", title, "row", s(p, "row") == null ? "0" : s(p, "row"),
                        "order", all(categories.values(), g).size(), "createdAt", t, "updatedAt", t);
                categories.put(id, c);
                push(memberIds(g), env("category", "create", g, me, pub(c)));
                return pub(c);
            }
            case "/user/todos": {
                JsonArray a = new JsonArray();
                List<Integer> mine = groupsOf(me);
                for (JsonObject t : todos.values()) if (mine.contains(n(t, "GroupId"))) a.add(todoJson(t));
                return a;
            }
            case "/todo/create": {
                int g = need(p, "groupID");
                member(g, me);
                String tag = str(p, "uniqueTag");
                for (JsonObject t : todos.values()) if (!tag.isEmpty() && is(t, "GroupId", g) && tag.equals(s(t, "uniqueTag"))) return todoJson(t);
                int id = ++seq;
                String now = now();
                JsonObject t = obj("id", id, "GroupId", g, "UserId", me, "TodoId", null, "type", "meeting".equalsIgnoreCase(s(p, "type")) ? "meeting" : "todo",
                        "title", "", "description", "", "location", "", "isAllDay", false, "completed", false, "recurring", "", "uniqueTag", "",
                        "createdAt", now, "_assigned", new JsonArray(), "_linked", new JsonArray());
                apply(t, p, g);
                todos.put(id, t);
                return changed(t, "create", me);
            }
            case "/todo/update": {
                JsonObject t = todo(p, me);
                apply(t, p, n(t, "GroupId"));
                return changed(t, "update", me);
            }
            case "/todo/update/complete": {
                JsonObject t = todo(p, me);
                set(t, "completed", bool(p, "completed"), "updatedAt", now());
                return changed(t, "update", me);
            }
            case "/todo/delete": {
                JsonObject t = todo(p, me);
                List<JsonObject> gone = new ArrayList<>();
                for (JsonObject x : todos.values()) if (is(x, "TodoId", id(t))) gone.add(x);
                gone.add(t);
                for (JsonObject x : gone) {
                    todos.remove(id(x));
                    push(memberIds(n(x, "GroupId")), env("todo", "delete", n(x, "GroupId"), me, todoJson(x)));
                }
                return new JsonPrimitive("ok");
            }
            case "/user/channels": {
                JsonArray a = new JsonArray();
                for (JsonObject c : channels.values()) if (in(c).contains(me)) a.add(channelJson(c, me));
                return a;
            }
            case "/channel/create": {
                List<String> ps = list(p, "participants");
                Integer other = ps.isEmpty() ? null : num(ps.get(0));
                if (other == null || other == me || !users.containsKey(other)) throw new Fail(400, "participants must name another user");
                for (JsonObject c : channels.values()) if (in(c).containsAll(List.of(me, other))) return channelJson(c, me);
                int id = ++seq;
                String t = now();
                JsonArray us = new JsonArray();
                us.add(me);
                us.add(other);
                JsonObject c = obj("id", id, "type", "direct", "deleted", false, "open", true, "active", true, "new", false, "lastDirectMessage", 0,
                        "createdAt", t, "updatedAt", t, "_users", us, "_read", new JsonObject());
                channels.put(id, c);
                push(List.of(other), env("channel", "create", "", me, channelJson(c, other)));
                return channelJson(c, me);
            }
            case "/channel/read": {
                JsonObject c = channel(n(p, "channelID"), me);
                Integer read = n(p, "directMessageID");
                c.getAsJsonObject("_read").addProperty("" + me, read == null ? n(c, "lastDirectMessage") : read);
                return ok();
            }
            case "/channel/directmessages": {
                JsonObject c = channel(n(p, "channelID"), me);
                return page(dms.values(), "ChannelId", id(c), p, 0);
            }
            case "/directmessage/create": {
                JsonObject c = channel(n(p, "channelID"), me);
                String tag = str(p, "uniqueTag"), t = now();
                for (JsonObject d : dms.values())
                    if (!tag.isEmpty() && is(d, "ChannelId", id(c)) && is(d, "UserId", me) && tag.equals(s(d, "uniqueTag"))) return pub(d);
                if (str(p, "comment").isEmpty() && str(p, "fileURL").isEmpty()) throw new Fail(400, "comment or fileURL is required");
                int id = ++seq;
                JsonObject d = obj("id", id, "comment", str(p, "comment"), "fileURL", str(p, "fileURL"), "UserId", me, "ChannelId", id(c),
                        "type", "directmessage", "fromBot", false, "uniqueTag", tag, "createdAt", t, "updatedAt", t);
                dms.put(id, d);
                set(c, "lastDirectMessage", id, "updatedAt", t);
                c.getAsJsonObject("_read").addProperty("" + me, id);
                push(in(c), env("directMessage", "create", "", me, pub(d)));
                badge(in(c), me);
                return pub(d);
            }
            case "/directmessage/delete": {
                JsonObject c = channel(n(p, "channelID"), me), d = dms.get(n(p, "directMessageID"));
                if (d == null || !is(d, "ChannelId", id(c))) throw new Fail(404, "No such message");
                if (!is(d, "UserId", me)) throw new Fail(403, "Only the author can delete a message");
                dms.remove(id(d));
                int last = 0;
                for (JsonObject x : dms.values()) if (is(x, "ChannelId", id(c))) last = id(x);
                c.addProperty("lastDirectMessage", last);
                push(in(c), env("directMessage", "delete", "", me, pub(d)));
                return new JsonPrimitive("ok");
            }
            case "/group/messages":
            case "/group/messages/latest": {
                int g = need(p, "groupID");
                member(g, me);
                Integer after = n(p, "latestID");
                return page(messages.values(), "GroupId", g, p, after == null ? 0 : after);
            }
            case "/message/create": {
                int g = need(p, "groupID");
                member(g, me);
                if (str(p, "comment").isEmpty() && str(p, "fileURL").isEmpty()) throw new Fail(400, "comment or fileURL is required");
                return post(g, me, str(p, "comment"), str(p, "fileURL"));
            }
            case "/message/delete": {
                JsonObject m = messages.get(n(p, "messageID"));
                if (m == null) throw new Fail(404, "No such message");
                int g = n(m, "GroupId");
                member(g, me);
                if (!is(m, "UserId", me)) throw new Fail(403, "Only the author can delete a message");
                messages.remove(id(m));
                push(memberIds(g), env("message", "delete", g, me, pub(m)));
                return new JsonPrimitive("ok");
            }
            case "/resource/create/link": {
                int g = need(p, "groupID");
                member(g, me);
                String name = str(p, "name").trim(), link = str(p, "link").trim();
                if (name.isEmpty() || !link.matches("(?i)^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$")) throw new Fail(400, "a name and a web address are required");
                return resource(g, folderIn(g, n(p, "parentFolderID")), me, name, name, "link", "link", link, 0);
            }
            case "/resource/upload/file": {
                JsonObject d = p.has("data") ? JsonParser.parseString(str(p, "data")).getAsJsonObject() : p;
                int g = need(d, "groupID");
                member(g, me);
                String key = save(r), f = r.fileName;
                return resource(g, folderIn(g, n(d, "parentFolderID")), me, f.contains(".") ? f.substring(0, f.lastIndexOf('.')) : f, f,
                        (String) files.get(key)[0], "file", key, r.file.length);
            }
            case "/resource/delete": {
                JsonObject x = owned(resources, n(p, "resourceID"), me);
                resources.remove(id(x));
                if ("file".equals(s(x, "resourceType"))) files.remove(s(x, "link"));
                return ok(changed(x, "resource", "delete", me));
            }
            case "/resource/update": {
                JsonObject x = owned(resources, n(p, "resourceID"), me);
                String name = str(p, "name").trim(), old = s(x, "filename");
                if (name.isEmpty()) throw new Fail(400, "name is required");
                String ext = "file".equals(s(x, "resourceType")) && old.contains(".") ? old.substring(old.lastIndexOf('.')) : "";
                set(x, "name", name, "filename", name.endsWith(ext) ? name : name + ext, "updatedAt", now());
                return changed(x, "resource", "update", me);
            }
            case "/folder/update": {
                JsonObject f = owned(folders, n(p, "folderID"), me);
                if (str(p, "name").trim().isEmpty()) throw new Fail(400, "name is required");
                set(f, "name", str(p, "name").trim(), "updatedAt", now());
                return ok(changed(f, "folder", "update", me));
            }
            case "/folder/single/delete": {
                JsonObject f = owned(folders, n(p, "folderID"), me);
                List<Integer> ids = new ArrayList<>(List.of(id(f)));
                for (int i = 0; i < ids.size(); i++) for (JsonObject x : folders.values()) if (is(x, "ParentFolderId", ids.get(i))) ids.add(id(x));
                folders.keySet().removeAll(ids);
                resources.values().removeIf(x -> {
                    boolean gone = ids.contains(n(x, "FolderId"));
                    if (gone) files.remove(s(x, "link"));
                    return gone;
                });
                return ok(changed(f, "folder", "delete", me));
            }
            case "/resource/presigned": {
                int g = need(p, "groupID");
                if (groups.containsKey(g)) member(g, me);
                else channel(g, me);
                String key = (++seq) + "-" + clean(str(p, "filename")), sig = UUID.randomUUID().toString();
                presigned.put(key, new String[]{sig, s(p, "filetype")});
                return obj("url", CHAT_FILES + key + "?sig=" + sig);
            }
        }
        throw new Fail(404, "No such route: " + path);
    }

    synchronized Integer user(String token) {
        return token == null ? null : tokens.get(token);
    }

    synchronized Object[] file(String key) {
        return files.get(key);
    }

    /** The target of a /resource/presigned URL: PUT (or POST) the bytes with the URL's sig. */
    synchronized JsonElement upload(String key, String query, String type, byte[] data) {
        String[] ps = presigned.remove(key);
        if (ps == null || query == null || !query.contains("sig=" + ps[0])) throw new Fail(403, "Bad or used upload URL");
        files.put(key, new Object[]{type != null ? type : ps[1] != null ? ps[1] : "application/octet-stream", data});
        return ok();
    }

    /** A socket "data" from the app: its typing status, sent on to the group's other members. */
    synchronized void typing(Integer me, JsonObject d) {
        Integer g = d.has("groupID") ? n(d, "groupID") : n(d, "groupId");
        if (me == null || g == null || !memberIds(g).contains(me)) return;
        List<Integer> to = memberIds(g);
        to.remove(me);
        JsonObject e = env("messageStatus", "", g, me, new JsonObject());
        e.addProperty("status", "add".equalsIgnoreCase(s(d, "status")) ? "ADD" : "remove");
        push(to, e);
    }

    synchronized JsonObject device(int id) {
        return devices.get(id).deepCopy();
    }

    synchronized String lastChecked(int g, int u) {
        return s(member(g, u), "lastChecked");
    }

    synchronized JsonObject createFolder(int g, Integer parent, String name) {
        if (!groups.containsKey(g)) throw new Fail(404, "No such group");
        int id = ++seq;
        String t = now();
        JsonObject f = obj("id", id, "GroupId", g, "ParentFolderId", folderIn(g, parent), "name", name, "createdAt", t, "updatedAt", t);
        folders.put(id, f);
        return changed(f, "folder", "create", 0);
    }

    // ---- users, groups and messages

    private JsonObject newUser(String email) {
        int id = ++seq;
        String t = now();
        JsonObject u = obj("id", id, "firstname", "", "lastname", "", "email", email.trim().toLowerCase(), "avatar", "",
                "avatarColor", COLORS[id % COLORS.length], "phoneNumber", "", "soundNotification", true, "emailNotification", true,
                "marketingNotification", false, "createdAt", t, "updatedAt", t, "_active", false);
        users.put(id, u);
        return u;
    }

    private JsonObject byEmail(String email) {
        if (email != null) for (JsonObject u : users.values()) if (s(u, "email").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private JsonObject session(JsonObject u) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, id(u));
        boolean isNew = !bool(u, "_onboarded") && groupsOf(id(u)).isEmpty();
        return obj("success", true, "token", token, "newUser", "" + isNew, "preLinkFile", FILES, "user", pub(u));
    }

    private int createGroup(int me, String name, String label, String icon) {
        int id = ++seq;
        String t = now();
        groups.put(id, obj("id", id, "name", name, "label", label, "icon", icon, "botActive", false, "createdAt", t, "updatedAt", t));
        join(id, me);
        push(List.of(me), env("group", "create", id, me, groupJson(id, me)));
        return id;
    }

    private void join(int g, int u) {
        String t = now();
        members.add(obj("GroupId", g, "userID", u, "order", "" + groupsOf(u).size(), "adminPermissions", memberIds(g).isEmpty() ? 2 : 1, "todoPermissions", 2,
                "messagePermissions", 2, "resourcePermissions", 2, "createdAt", t, "updatedAt", t,
                "_push", obj("todo", true, "resource", true, "message", true)));
        if (memberIds(g).size() > 1) groups.get(g).addProperty("botActive", false);
    }

    private void invite(int g, int me, List<String> emails) {
        for (String email : emails) {
            if (email == null || !email.contains("@")) continue;
            JsonObject u = byEmail(email);
            if (u == null) u = newUser(email);
            int id = id(u);
            if (memberIds(g).contains(id) || invited(g, id) != null) continue;
            String t = now();
            JsonObject inv = obj("GroupId", g, "userID", id, "invitedBy", name(users.get(me)), "createdAt", t, "updatedAt", t);
            invites.add(inv);
            push(List.of(id), env("group", "invite", g, me, invitation(inv)));
        }
    }

    private JsonObject invited(int g, int u) {
        for (JsonObject i : invites) if (is(i, "GroupId", g) && is(i, "userID", u)) return i;
        return null;
    }

    private JsonObject member(int g, int u) {
        if (!groups.containsKey(g)) throw new Fail(404, "No such group");
        for (JsonObject m : members) if (is(m, "GroupId", g) && is(m, "userID", u)) return m;
        throw new Fail(403, "Not a member of this group");
    }

    private List<Integer> memberIds(int g) {
        List<Integer> l = new ArrayList<>();
        for (JsonObject m : members) if (is(m, "GroupId", g)) l.add(n(m, "userID"));
        return l;
    }

    private List<Integer> groupsOf(int u) {
        List<Integer> l = new ArrayList<>();
        for (JsonObject m : members) if (is(m, "userID", u)) l.add(n(m, "GroupId"));
        return l;
    }

    private Set<Integer> friends(int u) {
        Set<Integer> f = new LinkedHashSet<>();
        for (int g : groupsOf(u)) f.addAll(memberIds(g));
        f.remove(u);
        return f;
    }

    private JsonObject groupJson(int g, int u) {
        return with(pub(groups.get(g)), "UserInGroup", pub(member(g, u)));
    }

    private JsonObject invitation(JsonObject inv) {
        return with(with(pub(groups.get(n(inv, "GroupId"))), "invitedBy", inv.get("invitedBy")), "UserInvitedToGroup", pub(inv));
    }

    private static String name(JsonObject u) {
        String n = (s(u, "firstname") + " " + s(u, "lastname")).trim();
        return n.isEmpty() ? s(u, "email") : n;
    }

    private JsonObject post(int g, Integer from, String comment, String fileURL) {
        int id = ++seq;
        String t = now();
        JsonObject m = obj("id", id, "GroupId", g, "comment", comment, "fileURL", fileURL, "UserId", from, "fromBot", from == null,
                "createdAt", t, "updatedAt", t);
        messages.put(id, m);
        push(memberIds(g), env("message", "create", g, from == null ? 0 : from, pub(m)));
        badge(memberIds(g), from == null ? 0 : from);
        return pub(m);
    }

    /** The onboarding bot (user "0") types, says its line, and stops typing. */
    private void bot(int g, String text) {
        JsonObject typing = env("messageStatus", "", g, 0, new JsonObject());
        typing.addProperty("status", "ADD");
        push(memberIds(g), typing);
        post(g, null, text, "");
        typing.addProperty("status", "remove");
        push(memberIds(g), typing);
    }

    private void badge(Collection<Integer> to, int from) {
        for (JsonObject d : devices.values())
            if (to.contains(n(d, "_user")) && !is(d, "_user", from)) d.addProperty("badges", n(d, "badges") + 1);
    }

    private static JsonArray page(Collection<JsonObject> all, String key, int id, JsonObject p, int after) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : all) if (is(m, key, id) && id(m) > after) l.add(m);
        Collections.reverse(l);
        Integer start = n(p, "start"), count = n(p, "count");
        JsonArray a = new JsonArray();
        for (int i = start == null ? 0 : start; i < l.size() && a.size() < (count == null ? 50 : count); i++) a.add(pub(l.get(i)));
        return a;
    }

    // ---- channels

    private JsonObject channel(Integer id, int me) {
        JsonObject c = channels.get(id);
        if (c == null) throw new Fail(404, "No such channel");
        if (!in(c).contains(me)) throw new Fail(403, "Not in this channel");
        return c;
    }

    private static List<Integer> in(JsonObject c) {
        List<Integer> l = new ArrayList<>();
        for (JsonElement e : c.getAsJsonArray("_users")) l.add(e.getAsInt());
        return l;
    }

    /** A channel as one participant sees it: the other one featured, unread if the last message is not theirs and unread. */
    private JsonObject channelJson(JsonObject c, int me) {
        JsonObject o = pub(c);
        JsonArray us = new JsonArray(), last = new JsonArray();
        for (int u : in(c)) {
            us.add(pub(users.get(u)));
            if (u != me) o.add("featuredUser", pub(users.get(u)));
        }
        JsonObject d = dms.get(n(c, "lastDirectMessage"));
        Integer read = n(c.getAsJsonObject("_read"), "" + me);
        if (d != null) last.add(pub(d));
        return with(with(with(o, "Users", us), "DirectMessages", last), "unreadMessages",
                new JsonPrimitive(d != null && !is(d, "UserId", me) && (read == null || read < id(d))));
    }

    // ---- categories and to-dos

    synchronized void renameCategory(int id, String title) {
        JsonObject c = set(categories.get(id), "title", title, "updatedAt", now());
        push(memberIds(n(c, "GroupId")), env("category", "update", n(c, "GroupId"), 0, pub(c)));
    }

    synchronized void orderCategories(int... ids) {
        JsonObject order = new JsonObject();
        int g = 0;
        for (int i = 0; i < ids.length; i++) {
            g = n(set(categories.get(ids[i]), "order", i), "GroupId");
            order.addProperty("" + ids[i], "" + i);
        }
        push(memberIds(g), env("category", "newOrder", g, 0, order));
    }

    private JsonObject todo(JsonObject p, int me) {
        JsonObject t = todos.get(n(p, "todoID"));
        if (t == null) throw new Fail(404, "No such to-do");
        member(n(t, "GroupId"), me);
        return t;
    }

    /** Sets a to-do from a create or update request. Each request carries the whole to-do, so what it leaves out is cleared. */
    private void apply(JsonObject t, JsonObject p, int g) {
        boolean meeting = s(t, "type").equals("meeting");
        JsonElement start = date(s(p, "startDateTime")), end = date(s(p, "endDateTime"));
        if (meeting && (start.isJsonNull() || end.isJsonNull())) throw new Fail(400, "startDateTime and endDateTime are required");
        for (String k : List.of("title", "description", "location", "uniqueTag")) if (p.has(k)) t.addProperty(k, str(p, k));
        if (p.has("recurring")) t.addProperty("recurring", str(p, "recurring").equals("null") ? "" : str(p, "recurring"));
        if (p.has("isAllDay")) t.addProperty("isAllDay", bool(p, "isAllDay"));
        if (p.has("completed")) t.addProperty("completed", bool(p, "completed"));
        JsonObject c = categories.get(n(p, "categoryID")), parent = todos.get(n(p, "parentID"));
        set(t, "reminderMinutes", n(p, "reminderMinutes"), "CategoryId", c != null && is(c, "GroupId", g) ? id(c) : null,
                "deadline", meeting ? null : date(s(p, "deadline")), "startDateTime", meeting ? start : null, "endDateTime", meeting ? end : null,
                "updatedAt", now());
        if (p.has("parentID")) t.add("TodoId", el(parent != null && is(parent, "GroupId", g) && parent != t ? id(parent) : null));
        if (p.has("assignedToIDs")) t.add("_assigned", ids(list(p, "assignedToIDs"), u -> memberIds(g).contains(u)));
        if (p.has("linkedResourceIDs")) t.add("_linked", ids(list(p, "linkedResourceIDs"), x -> resources.containsKey(x) && is(resources.get(x), "GroupId", g)));
    }

    private static JsonArray ids(List<String> values, java.util.function.IntPredicate ok) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            Integer x = num(v);
            if (x != null && ok.test(x) && !a.contains(new JsonPrimitive(x))) a.add(x);
        }
        return a;
    }

    private JsonObject todoJson(JsonObject t) {
        JsonObject o = pub(t), c = categories.get(n(t, "CategoryId"));
        JsonArray assigned = new JsonArray(), linked = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("_assigned")) if (users.containsKey(e.getAsInt())) assigned.add(pub(users.get(e.getAsInt())));
        for (JsonElement e : t.getAsJsonArray("_linked")) if (resources.containsKey(e.getAsInt())) linked.add(pub(resources.get(e.getAsInt())));
        o.add("Category", c == null ? JsonNull.INSTANCE : obj("id", id(c), "title", s(c, "title")));
        return with(with(o, "AllAssignedTo", assigned), "LinkedResources", linked);
    }

    private JsonObject changed(JsonObject t, String action, int me) {
        JsonObject v = todoJson(t);
        push(memberIds(n(t, "GroupId")), env("todo", action, n(t, "GroupId"), me, v));
        return v;
    }

    // ---- folders, resources, files

    private JsonObject owned(Map<Integer, JsonObject> store, Integer id, int me) {
        JsonObject x = store.get(id);
        if (x == null) throw new Fail(404, "No such item");
        member(n(x, "GroupId"), me);
        return x;
    }

    private Integer folderIn(int g, Integer f) {
        return folders.containsKey(f) && is(folders.get(f), "GroupId", g) ? f : null;
    }

    private JsonObject resource(int g, Integer folder, int me, String name, String filename, String type, String kind, String link, long size) {
        int id = ++seq;
        String t = now();
        JsonObject x = obj("id", id, "GroupId", g, "FolderId", folder, "UserId", me, "name", name, "filename", filename, "fileType", type,
                "resourceType", kind, "link", link, "size", "" + size, "createdAt", t, "updatedAt", t);
        resources.put(id, x);
        return changed(x, "resource", "create", me);
    }

    private JsonObject changed(JsonObject x, String type, String action, int me) {
        push(memberIds(n(x, "GroupId")), env(type, action, n(x, "GroupId"), me, pub(x)));
        return pub(x);
    }

    private String save(Req r) {
        if (r.file == null) throw new Fail(400, "a file part is required");
        if (r.fileName == null || r.fileName.isBlank()) r.fileName = "file";
        String type = r.fileType == null || r.fileType.startsWith("application/octet-stream") ? URLConnection.guessContentTypeFromName(r.fileName) : r.fileType;
        String key = (++seq) + "-" + clean(r.fileName);
        files.put(key, new Object[]{type == null ? "application/octet-stream" : type, r.file});
        return key;
    }

    private static String clean(String name) {
        return name.isBlank() ? "file" : name.replaceAll("[^\\w.-]", "_");
    }

    // ---- socket events and JSON helpers

    private static JsonObject env(String type, String action, Object groupID, int userID, JsonElement object) {
        return obj("type", type, "action", action, "status", "", "groupID", "" + groupID, "userID", "" + userID, "object", object);
    }

    private void push(Collection<Integer> to, JsonObject event) {
        b.send(to, event.toString());
    }

    private static JsonObject ok() {
        return obj("success", true);
    }

    private static JsonObject ok(JsonObject object) {
        return with(ok(), "object", object);
    }

    private static String now() {
        return ISO.format(Instant.now());
    }

    /** An ISO date-time in the server's form (UTC, milliseconds, Z); null for anything else, such as "" or a UI word. */
    private static JsonElement date(String v) {
        if (v != null) {
            try {
                return new JsonPrimitive(ISO.format(OffsetDateTime.parse(v)));
            } catch (RuntimeException e) {
                try {
                    return new JsonPrimitive(ISO.format(LocalDateTime.parse(v).toInstant(ZoneOffset.UTC)));
                } catch (RuntimeException ignored) {
                }
            }
        }
        return JsonNull.INSTANCE;
    }

    static JsonObject obj(Object... kv) {
        return set(new JsonObject(), kv);
    }

    private static JsonObject set(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    private static JsonObject with(JsonObject o, String k, JsonElement v) {
        o.add(k, v);
        return o;
    }

    private static JsonElement el(Object v) {
        return v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString());
    }

    /** A copy without the server's own keys. */
    private static JsonObject pub(JsonObject o) {
        JsonObject c = o.deepCopy();
        c.keySet().removeIf(k -> k.startsWith("_"));
        return c;
    }

    private static JsonArray all(Collection<JsonObject> items, int g) {
        JsonArray a = new JsonArray();
        for (JsonObject x : items) if (is(x, "GroupId", g)) a.add(pub(x));
        return a;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String str(JsonObject o, String k) {
        String v = s(o, k);
        return v == null ? "" : v;
    }

    private static Integer n(JsonObject o, String k) {
        return num(s(o, k));
    }

    private static Integer num(String v) {
        try {
            return Integer.valueOf(v.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int need(JsonObject o, String k) {
        Integer v = n(o, k);
        if (v == null) throw new Fail(400, k + " is required");
        return v;
    }

    private static int id(JsonObject o) {
        return n(o, "id");
    }

    private static boolean is(JsonObject o, String k, int v) {
        Integer x = n(o, k);
        return x != null && x == v;
    }

    private static boolean bool(JsonObject o, String k) {
        return "true".equalsIgnoreCase(s(o, k));
    }

    /** A list sent as a JSON array or as form keys k[0], k[1], ... */
    private static List<String> list(JsonObject p, String k) {
        List<String> l = new ArrayList<>();
        if (p.has(k) && p.get(k).isJsonArray()) for (JsonElement e : p.getAsJsonArray(k)) l.add(e.isJsonNull() ? null : e.getAsString());
        for (int i = 0; p.has(k + "[" + i + "]"); i++) l.add(s(p, k + "[" + i + "]"));
        return l;
    }
}
