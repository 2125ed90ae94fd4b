package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.server.BackendServer.Request;
import standin.server.BackendServer.Route;

/**
 * The chat hall (room 0: banners and speeches), private rooms between two users and the list of a
 * user's conversations. Speech lists run newest first; od 0 gives those newer than eid, od 1 those
 * older, at most c of them.
 */
final class Chats {

    private final Store store;

    Chats(Store store) {
        this.store = store;
    }

    void register(Map<String, Route> routes) {
        routes.put("chats", this::hall);
        routes.put("chats/userchat", this::userChat);
        routes.put("chats/loaduserchats", this::room);
        routes.put("chats/loadtempuserchats", this::room);
        routes.put("chats/loadchatlist", this::chatList);
    }

    private List<JsonObject> speeches(long cid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : store.all("speeches")) {
            if (Store.num(s, "ChatId") == cid) {
                out.add(s);
            }
        }
        return Store.sorted(out, "Id", true);
    }

    private JsonArray around(long cid, Request r, long c) {
        long eid = r.num("eid", 0);
        boolean older = r.num("od", 0) == 1;
        JsonArray out = new JsonArray();
        for (JsonObject s : speeches(cid)) {
            long id = Store.num(s, "Id");
            if ((older ? id < eid : id > eid) && out.size() < c) {
                out.add(s);
            }
        }
        return out;
    }

    private Object hall(Request r) {
        JsonObject out = new JsonObject();
        out.add("focus", store.list("banners"));
        out.add("chats", around(0, r, r.num("c", 15)));
        return out;
    }

    private Object userChat(Request r) {
        long uid = r.num("uid", 0), cid = r.num("cid", 0);
        JsonObject user = store.user(uid);
        if (uid != 0 && user == null) {
            return "no such user";
        }
        if (cid != 0 && store.find("rooms", "cid", cid) == null) {
            return "no such room";
        }
        JsonObject s = new JsonObject();
        s.addProperty("Id", store.nextId("speeches", "Id"));
        s.addProperty("ChatId", cid);
        s.addProperty("UserId", uid);
        s.addProperty("UserName", user == null ? "" : Store.displayName(user));
        s.addProperty("HeadImage", user == null ? "" : Store.str(user, "HeadImage"));
        s.addProperty("Content", r.str("con"));
        s.addProperty("Type", r.num("ty", 0));
        s.addProperty("SubmitTime", Store.now());
        store.list("speeches").add(s);
        return s;
    }

    private JsonObject roomOf(long uid, long fid) {
        for (JsonObject room : store.all("rooms")) {
            if (member(room, uid) && member(room, fid)) {
                return room;
            }
        }
        return null;
    }

    private static boolean member(JsonObject room, long uid) {
        for (JsonElement user : room.getAsJsonArray("users")) {
            if (user.getAsLong() == uid) {
                return true;
            }
        }
        return false;
    }

    /** The room of uid and fid (made on first use) with its speeches around eid. */
    private Object room(Request r) {
        long uid = r.num("uid", 0), fid = r.num("fid", 0);
        if (store.user(uid) == null || store.user(fid) == null || uid == fid) {
            return "no such user";
        }
        JsonObject room = roomOf(uid, fid);
        if (room == null) {
            room = new JsonObject();
            room.addProperty("cid", store.nextId("rooms", "cid"));
            JsonArray users = new JsonArray();
            users.add(uid);
            users.add(fid);
            room.add("users", users);
            store.list("rooms").add(room);
        }
        if (!room.has("read")) {
            room.add("read", new JsonObject());
        }
        JsonArray chats = around(Store.num(room, "cid"), r, r.num("c", 16));
        JsonObject read = room.getAsJsonObject("read");
        long seen = Store.num(read, String.valueOf(uid));
        for (int i = 0; i < chats.size(); i++) {
            seen = Math.max(seen, Store.num(chats.get(i).getAsJsonObject(), "Id"));
        }
        read.addProperty(String.valueOf(uid), seen);
        JsonObject out = new JsonObject();
        out.addProperty("cid", Store.num(room, "cid"));
        out.add("chats", chats);
        return out;
    }

    /** uid's conversations, latest first: the other user, the last speech and how many are unread. */
    private Object chatList(Request r) {
        long uid = r.num("uid", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject room : store.all("rooms")) {
            JsonArray users = room.getAsJsonArray("users");
            List<JsonObject> speeches = speeches(Store.num(room, "cid"));
            if (!member(room, uid) || speeches.isEmpty()) {
                continue;
            }
            long fid = users.get(0).getAsLong() == uid ? users.get(1).getAsLong() : users.get(0).getAsLong();
            JsonObject other = store.user(fid);
            long seen = room.has("read") ? Store.num(room.getAsJsonObject("read"), String.valueOf(uid)) : 0;
            int unread = 0;
            for (JsonObject s : speeches) {
                if (Store.num(s, "UserId") != uid && Store.num(s, "Id") > seen) {
                    unread++;
                }
            }
            JsonObject m = Store.pick(speeches.get(0), "Id", "ChatId", "Content", "Type", "SubmitTime");
            m.addProperty("UserId", fid);
            m.addProperty("UserName", other == null ? "" : Store.displayName(other));
            m.addProperty("HeadImage", other == null ? "" : Store.str(other, "HeadImage"));
            m.addProperty("Count", unread);
            list.add(m);
        }
        Store.sorted(list, "Id", true);
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }
}
