package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import standin.server.BackendServer.Request;
import standin.server.BackendServer.Route;
import standin.server.BackendServer.Upload;

/**
 * Accounts (login, security code, passwords, nickname, head image) and friends (list, invitations
 * and their answers). Security codes are written to the log: an SMS gateway is not rebuilt.
 */
final class Accounts {

    private final Store store;
    private final Map<Long, String> codes = new HashMap<>();
    private final Set<Long> confirmed = new HashSet<>();
    private final Random random = new Random();

    Accounts(Store store) {
        this.store = store;
    }

    void register(Map<String, Route> routes) {
        routes.put("chats/login", this::login);
        routes.put("chats/sendsecuritycode", this::sendSecurityCode);
        routes.put("chats/submitsecuritycode", this::submitSecurityCode);
        routes.put("chats/resetpassword", this::resetPassword);
        routes.put("chats/updatepassword", this::updatePassword);
        routes.put("chats/updateniname", this::updateNiName);
        routes.put("chats/loginout", this::loginOut);
        routes.put("chats/upheadimage", this::upHeadImage);
        routes.put("chats/friendlist", this::friendList);
        routes.put("chats/requestfriend", this::requestFriend);
        routes.put("chats/request", this::invitations);
        routes.put("chats/responsefriend", this::responseFriend);
    }

    /** The account whose login name or mobile number is n. */
    private JsonObject account(String n) {
        for (JsonObject user : store.all("users")) {
            if (n.equals(Store.str(user, "Name")) || n.equals(Store.str(user, "Mobile"))) {
                return user;
            }
        }
        return null;
    }

    private Object login(Request r) {
        JsonObject user = account(r.str("n"));
        if (user == null || !Store.str(user, "Passwd").equals(r.str("pw"))) {
            JsonObject none = new JsonObject();
            none.addProperty("Id", 0);
            return none;
        }
        user.addProperty("LastLoginTime", Store.now());
        JsonObject answer = user.deepCopy();
        answer.remove("Passwd");
        return answer;
    }

    private Object sendSecurityCode(Request r) {
        JsonObject user = account(r.str("n"));
        if (user == null) {
            return "no such account";
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(Store.num(user, "Id"), code);
        System.err.println("[backend] security code for " + Store.str(user, "Name") + " (mobile "
                + Store.str(user, "Mobile") + "): " + code);
        return "OK";
    }

    private Object submitSecurityCode(Request r) {
        JsonObject user = account(r.str("n"));
        if (user == null) {
            return "no such account";
        }
        long id = Store.num(user, "Id");
        if (!r.str("cd").equals(codes.get(id))) {
            return "wrong security code";
        }
        codes.remove(id);
        confirmed.add(id);
        return "OK";
    }

    private Object resetPassword(Request r) {
        JsonObject user = account(r.str("n"));
        if (user == null) {
            return "no such account";
        }
        String reason = newPasswordFault(r.str("pw"), r.str("cpw"));
        if (!confirmed.contains(Store.num(user, "Id"))) {
            reason = "security code not confirmed";
        }
        if (reason != null) {
            return reason;
        }
        confirmed.remove(Store.num(user, "Id"));
        user.addProperty("Passwd", r.str("pw"));
        return "password reset";
    }

    private Object updatePassword(Request r) {
        JsonObject user = store.user(r.num("uid", 0));
        String reason = newPasswordFault(r.str("npw"), r.str("cpw"));
        if (user == null) {
            reason = "no such user";
        } else if (!Store.str(user, "Passwd").equals(r.str("opw"))) {
            reason = "old password is wrong";
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("mid", reason == null ? 1 : 0);
        msg.addProperty("mes", reason == null ? "password changed" : reason);
        if (reason == null) {
            user.addProperty("Passwd", r.str("npw"));
        }
        return msg;
    }

    private static String newPasswordFault(String pw, String cpw) {
        if (pw.isEmpty()) {
            return "new password is empty";
        }
        return pw.equals(cpw) ? null : "passwords do not match";
    }

    private Object updateNiName(Request r) {
        JsonObject user = store.user(r.num("uid", 0));
        if (user == null) {
            return "no such user";
        }
        if (r.str("n").trim().isEmpty()) {
            return "nickname is empty";
        }
        user.addProperty("NiName", r.str("n"));
        return "OK";
    }

    private Object loginOut(Request r) {
        return store.user(r.num("uid", 0)) == null ? "no such user" : "OK";
    }

    private Object upHeadImage(Request r) {
        JsonObject user = store.user(r.num("uid", 0));
        if (user == null || r.files.isEmpty()) {
            return user == null ? "no such user" : "no file";
        }
        Upload file = r.files.get(0);
        String name = "head_" + Store.num(user, "Id") + "_" + (store.uploads.size() + 1) + ".jpg";
        store.uploads.put(name, file.bytes);
        String url = "http://img.portal.example/upload/" + name;
        user.addProperty("HeadImage", url);
        user.addProperty("HeadImageSmall", url);
        return url;
    }

    private boolean friends(long a, long b) {
        for (JsonElement pair : store.list("friends")) {
            JsonArray p = pair.getAsJsonArray();
            long x = p.get(0).getAsLong(), y = p.get(1).getAsLong();
            if ((x == a && y == b) || (x == b && y == a)) {
                return true;
            }
        }
        return false;
    }

    private Object friendList(Request r) {
        long uid = r.num("uid", 0);
        JsonArray out = new JsonArray();
        for (JsonObject user : store.all("users")) {
            if (friends(uid, Store.num(user, "Id"))) {
                JsonObject friend = new JsonObject();
                friend.addProperty("UserId", Store.num(user, "Id"));
                friend.addProperty("UserName", Store.displayName(user));
                friend.addProperty("HeadImage", Store.str(user, "HeadImage"));
                out.add(friend);
            }
        }
        return out;
    }

    private JsonObject invitation(long from, long to) {
        for (JsonObject inv : store.all("invitations")) {
            if (Store.num(inv, "From") == from && Store.num(inv, "To") == to) {
                return inv;
            }
        }
        return null;
    }

    private Object requestFriend(Request r) {
        long uid = r.num("uid", 0), fid = r.num("fid", 0);
        if (store.user(uid) == null || store.user(fid) == null || uid == fid) {
            return "no such user";
        }
        if (friends(uid, fid)) {
            return "already friends";
        }
        JsonObject inv = invitation(uid, fid);
        if (inv == null) {
            inv = new JsonObject();
            inv.addProperty("Id", store.nextId("invitations", "Id"));
            inv.addProperty("From", uid);
            inv.addProperty("To", fid);
            store.list("invitations").add(inv);
        }
        inv.addProperty("Content", r.str("con"));
        return "OK";
    }

    /** The invitations waiting for uid's answer. */
    private Object invitations(Request r) {
        long uid = r.num("uid", 0);
        JsonArray out = new JsonArray();
        for (JsonObject inv : store.all("invitations")) {
            JsonObject from = store.user(Store.num(inv, "From"));
            if (Store.num(inv, "To") == uid && from != null) {
                JsonObject o = Store.pick(inv, "Id", "Content");
                o.addProperty("FriendId", Store.num(from, "Id"));
                o.addProperty("FriendName", Store.displayName(from));
                o.addProperty("FriendHead", Store.str(from, "HeadImage"));
                out.add(o);
            }
        }
        return out;
    }

    /** flg 1 accepts fid's invitation to uid (both become friends), 2 rejects it. */
    private Object responseFriend(Request r) {
        long uid = r.num("uid", 0), fid = r.num("fid", 0), flg = r.num("flg", 0);
        JsonObject inv = invitation(fid, uid);
        if (inv == null) {
            return "no such invitation";
        }
        if (flg != 1 && flg != 2) {
            return "unknown flg";
        }
        store.list("invitations").remove(inv);
        if (flg == 1 && !friends(uid, fid)) {
            JsonArray pair = new JsonArray();
            pair.add(uid);
            pair.add(fid);
            store.list("friends").add(pair);
        }
        return "OK";
    }
}
