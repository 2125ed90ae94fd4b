package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import standin.server.BackendServer.Request;
import standin.server.BackendServer.Route;
import standin.server.BackendServer.Upload;

/**
 * The club's content: articles and videos, push reports, matches, players, music, magazines,
 * wallpapers, jigsaws and their rankings, standings, top scorers, the photo wall with its
 * comments and uploads, and the app version on offer.
 */
final class Content {

    static final String IMG_BASE = "http://img.portal.example/sports/";
    static final String VIDEO_BASE = "http://cache.portal.example/sports/";

    private final Store store;

    Content(Store store) {
        this.store = store;
    }

    void register(Map<String, Route> routes) {
        routes.put("fuli/getnewslist", this::newsList);
        routes.put("fuli/getnewscontent", this::newsContent);
        routes.put("news/news/getnewslist", this::videoList);
        routes.put("fuli/getreport", this::reports);
        routes.put("fuli/getmatchbymonth", this::matches);
        routes.put("fuli/getplayerbyteamid", this::teamPlayers);
        routes.put("fuli/getplayerbypos", this::positionPlayers);
        routes.put("fuli/getplayerbyid", this::player);
        routes.put("fuli/getmp3", r -> store.list("mp3"));
        routes.put("fuli/getmagazine", r -> store.list("magazines"));
        routes.put("fuli/getwallpaper", r -> store.list("wallpapers"));
        routes.put("fuli/adddowncount", this::addDownCount);
        routes.put("fuli/getjigsaw", r -> store.list("jigsaws"));
        routes.put("fuli/addpinimagerank", this::addRank);
        routes.put("fuli/getscoreboard", this::scoreboard);
        routes.put("fuli/getshookerlist", this::shooters);
        routes.put("fuli/getimagewall", this::imageWall);
        routes.put("fuli/getrecentcomment", this::comments);
        routes.put("fuli/addcomment", this::addComment);
        routes.put("fuli/upload", this::upload);
        routes.put("version/android", this::version);
    }

    /** Articles newest first, videos among them. */
    private List<JsonObject> articles() {
        return Store.sorted(store.all("articles"), "new_key", true);
    }

    private Object newsList(Request r) {
        JsonArray items = new JsonArray();
        for (var e : Store.page(articles(), r.num("num", 15), r.num("page", 1))) {
            JsonObject item = Store.pick(e.getAsJsonObject(), "title", "updateTime", "NewsImg", "isVideo");
            item.add("_id", Store.pick(e.getAsJsonObject(), "key", "new_key"));
            items.add(item);
        }
        JsonObject out = new JsonObject();
        out.add("articles", items);
        return out;
    }

    private Object newsContent(Request r) {
        JsonObject a = store.find("articles", "new_key", r.num("nid", 0));
        if (a == null) {
            return "null";
        }
        a.addProperty("count", Store.num(a, "count") + 1);
        JsonObject news = Store.pick(a, "title", "content", "firstImg", "imgList", "VideoUrl", "count");
        news.addProperty("ti", Store.str(a, "updateTime"));
        news.addProperty("imgBaseUrl", IMG_BASE);
        news.addProperty("videoBaseUrl", VIDEO_BASE);
        news.addProperty("status", 1);
        return news;
    }

    /** The articles of channel cid, lmt a page. */
    private Object videoList(Request r) {
        List<JsonObject> channel = new ArrayList<>();
        for (JsonObject a : articles()) {
            if (Store.num(a, "cid") == r.num("cid", 0)) {
                channel.add(a);
            }
        }
        JsonArray out = new JsonArray();
        for (var e : Store.page(channel, r.num("lmt", 10), r.num("page", 1))) {
            JsonObject a = e.getAsJsonObject();
            JsonObject video = new JsonObject();
            video.addProperty("Id", Store.num(a, "new_key"));
            video.addProperty("ti", Store.str(a, "updateTime"));
            video.addProperty("Title", Store.str(a, "title"));
            video.addProperty("img", IMG_BASE + Store.str(a, "NewsImg"));
            out.add(video);
        }
        return out;
    }

    private Object reports(Request r) {
        JsonArray out = new JsonArray();
        for (JsonObject report : Store.sorted(store.all("reports"), "_id", true)) {
            JsonObject a = store.find("articles", "new_key", Store.num(report, "NewsId"));
            if (a != null) {
                JsonObject o = Store.pick(report, "_id", "NewsId");
                o.addProperty("NewsTitle", Store.str(a, "title"));
                o.addProperty("LinkUrl", "http://www.example/newscontent.php?nid=" + Store.num(a, "new_key"));
                o.addProperty("ImageUrl", IMG_BASE + Store.str(a, "NewsImg"));
                out.add(o);
            }
        }
        return out;
    }

    private JsonObject withTeams(JsonObject match) {
        JsonObject o = match.deepCopy();
        o.remove("StartIn");
        JsonArray host = new JsonArray(), guest = new JsonArray();
        host.add(store.find("teams", "_id", Store.num(match, "HostTeamId")));
        guest.add(store.find("teams", "_id", Store.num(match, "GuestTeamId")));
        o.add("HostTeam", host);
        o.add("GuestTeam", guest);
        return o;
    }

    /** type 1: team tid's next match (the first to start after now); type 0: its matches in month mon of year y. */
    private Object matches(Request r) {
        long tid = r.num("tid", 0);
        List<JsonObject> games = new ArrayList<>();
        for (JsonObject m : store.all("matches")) {
            if (Store.num(m, "HostTeamId") == tid || Store.num(m, "GuestTeamId") == tid) {
                games.add(m);
            }
        }
        games.sort(Comparator.comparing(m -> Store.str(m, "StartTime")));
        if (r.num("type", 0) == 1) {
            String now = Store.now();
            for (JsonObject m : games) {
                if (Store.str(m, "StartTime").compareTo(now) > 0) {
                    return withTeams(m);
                }
            }
            return "null";
        }
        String month = String.format("%04d-%02d-", r.num("y", 0), r.num("mon", 0));
        JsonArray out = new JsonArray();
        for (JsonObject m : games) {
            if (Store.str(m, "StartTime").startsWith(month)) {
                out.add(withTeams(m));
            }
        }
        return out;
    }

    private static final String[] SQUAD = {"_id", "KeyId", "ChineseName", "EnglishName", "ClothesNum", "HeadUrl"};

    /** Team tid's people at position pos (1 forward .. 4 goalkeeper, 5 coach), or all but coaches. */
    private JsonArray squad(long tid, long pos) {
        JsonArray out = new JsonArray();
        for (JsonObject p : Store.sorted(store.all("players"), "ClothesNum", false)) {
            long at = Store.num(p, "Position");
            if (Store.num(p, "TeamId") == tid && (pos == 0 ? at != 5 : at == pos)) {
                out.add(Store.pick(p, SQUAD));
            }
        }
        return out;
    }

    private Object teamPlayers(Request r) {
        return squad(r.num("tid", 0), 0);
    }

    private Object positionPlayers(Request r) {
        return squad(r.num("tid", 0), r.num("pos", -1));
    }

    /** A one-element array holding the player's details (empty when there is no such player). */
    private Object player(Request r) {
        JsonArray out = new JsonArray();
        JsonObject p = store.find("players", "_id", r.num("pid", 0));
        if (p != null) {
            out.add(Store.pick(p, "_id", "ChineseName", "EnglishName", "ClothesNum", "HeadUrl", "Nation",
                    "Birthday", "Height", "Weight", "Experience"));
        }
        return out;
    }

    private Object addDownCount(Request r) {
        JsonObject w = store.find("wallpapers", "_id", r.num("id", 0));
        if (w == null) {
            return "no such wallpaper";
        }
        w.addProperty("DownCount", Store.num(w, "DownCount") + 1);
        return w;
    }

    /** Records uid's time (seconds, the best one kept) on jigsaw pid; answers uid's place and the list, fastest first. */
    private Object addRank(Request r) {
        long pid = r.num("pid", 0), uid = r.num("uid", 0), score = r.num("score", -1);
        if (score < 0) {
            return "no score";
        }
        JsonObject mine = null;
        List<JsonObject> ranks = new ArrayList<>();
        for (JsonObject entry : store.all("jigsawRanks")) {
            if (Store.num(entry, "pid") == pid) {
                ranks.add(entry);
                mine = Store.num(entry, "uid") == uid ? entry : mine;
            }
        }
        if (mine == null) {
            mine = new JsonObject();
            mine.addProperty("pid", pid);
            mine.addProperty("uid", uid);
            mine.addProperty("score", score);
            store.list("jigsawRanks").add(mine);
            ranks.add(mine);
        }
        mine.addProperty("name", r.str("name"));
        mine.addProperty("score", Math.min(score, Store.num(mine, "score")));
        Store.sorted(ranks, "score", false);
        JsonObject out = new JsonObject();
        JsonArray list = new JsonArray();
        for (int i = 0; i < ranks.size(); i++) {
            JsonObject item = Store.pick(ranks.get(i), "name", "score");
            item.addProperty("rank", i + 1);
            list.add(item);
            if (ranks.get(i) == mine) {
                JsonObject account = Store.pick(mine, "score");
                account.addProperty("rank", i + 1);
                out.add("account", account);
            }
        }
        out.add("list", list);
        return out;
    }

    /** League id's table: points, goal difference and games played worked out, best first. */
    private Object scoreboard(Request r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : store.all("scoreboard")) {
            if (Store.num(row, "league") == r.num("id", 0)) {
                JsonObject o = Store.pick(row, "n", "w", "t", "l", "g", "gl");
                long w = Store.num(row, "w"), t = Store.num(row, "t"), l = Store.num(row, "l");
                o.addProperty("o", 3 * w + t);
                o.addProperty("gd", Store.num(row, "g") - Store.num(row, "gl"));
                o.addProperty("r", w + t + l);
                rows.add(o);
            }
        }
        rows.sort(Comparator.comparingLong((JsonObject o) -> Store.num(o, "o"))
                .thenComparingLong(o -> Store.num(o, "gd")).thenComparingLong(o -> Store.num(o, "g")).reversed());
        JsonArray out = new JsonArray();
        rows.forEach(out::add);
        return out;
    }

    /** League lid's top scorers of the year, most goals first. */
    private Object shooters(Request r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject s : store.all("shooters")) {
            if (Store.str(s, "leagueId").equals(r.str("lid")) && Store.str(s, "year").equals(r.str("year"))) {
                JsonObject o = s.deepCopy();
                o.addProperty("toShot", Store.num(s, "homeShot") + Store.num(s, "guestShot"));
                rows.add(o);
            }
        }
        Store.sorted(rows, "toShot", true);
        JsonArray out = new JsonArray();
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).addProperty("rank", String.valueOf(i + 1));
            out.add(rows.get(i));
        }
        return out;
    }

    private long commentCount(long kid) {
        return store.all("comments").stream().filter(c -> Store.num(c, "kid") == kid).count();
    }

    /** The wall, newest first, num a page; nothing (not even a list) past the end. */
    private Object imageWall(Request r) {
        JsonArray page = Store.page(Store.sorted(store.all("wall"), "_id", true), r.num("num", 18), r.num("page", 1));
        if (page.isEmpty()) {
            return "null";
        }
        for (var e : page) {
            e.getAsJsonObject().addProperty("commentCount", commentCount(Store.num(e.getAsJsonObject(), "_id")));
        }
        return page;
    }

    /** Photo kid's comments, newest first, pagesize a page, page nx. */
    private Object comments(Request r) {
        List<JsonObject> own = new ArrayList<>();
        List<JsonObject> all = store.all("comments");
        for (int i = all.size() - 1; i >= 0; i--) {
            if (Store.num(all.get(i), "kid") == r.num("kid", 0)) {
                own.add(Store.pick(all.get(i), "cxt", "time", "user"));
            }
        }
        return Store.page(own, r.num("pagesize", 10), r.num("nx", 1));
    }

    private Object addComment(Request r) {
        JsonObject c = new JsonObject();
        c.addProperty("kid", r.num("kid", 0));
        c.addProperty("cxt", r.str("cxt"));
        c.addProperty("time", Store.now());
        c.addProperty("user", r.str("user"));
        store.list("comments").add(c);
        return Store.pick(c, "cxt", "time", "user");
    }

    /** A new wall entry from the intro and the uploaded files. */
    private Object upload(Request r) {
        if (r.files.isEmpty()) {
            return "fail: no file";
        }
        long id = store.nextId("wall", "_id");
        JsonArray contents = new JsonArray();
        for (int i = 0; i < r.files.size(); i++) {
            Upload file = r.files.get(i);
            String ext = file.filename.contains(".") ? file.filename.substring(file.filename.lastIndexOf('.')) : ".jpg";
            String name = "wall_" + id + "_" + (i + 1) + ext;
            store.uploads.put(name, file.bytes);
            JsonObject content = new JsonObject();
            content.addProperty("ImageUrl", "http://photowall.example/upload/" + name);
            content.addProperty("Title", "");
            content.addProperty("PageNum", i + 1);
            contents.add(content);
        }
        JsonObject date = new JsonObject();
        date.addProperty("sec", System.currentTimeMillis() / 1000);
        date.addProperty("usec", 0);
        JsonObject item = new JsonObject();
        item.addProperty("_id", id);
        item.addProperty("UserId", 0);
        item.addProperty("UserName", "");
        item.addProperty("Introduce", r.str("intro"));
        item.addProperty("SmallImageUrl", contents.get(0).getAsJsonObject().get("ImageUrl").getAsString());
        item.add("CreateDate", date);
        item.add("ImageContents", contents);
        store.list("wall").add(item);
        return "success";
    }

    /** The version on offer, with its details only when it is newer than the asker's v. */
    private Object version(Request r) {
        JsonObject offer = store.data.has("version") ? store.data.getAsJsonObject("version") : new JsonObject();
        JsonObject out = new JsonObject();
        if (newer(Store.str(offer, "v"), r.str("v"))) {
            out.add("d", Store.pick(offer, "v", "c", "u", "t", "f"));
        }
        out.addProperty("lm", Store.str(offer, "lm"));
        out.addProperty("t", System.currentTimeMillis() / 1000);
        return out;
    }

    private static boolean newer(String offered, String asked) {
        String[] a = offered.split("\\."), b = asked.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = part(a, i), y = part(b, i);
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static long part(String[] parts, int i) {
        try {
            return Long.parseLong(parts[i].trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
