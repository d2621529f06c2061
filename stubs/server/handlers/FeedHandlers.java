package server.handlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import server.Answers;
import server.Call;
import server.Handler;
import server.StubServer;

/**
 * Part of the stand-in server (stubs/server): the codes of the feed part. A signed-in user's
 * collected questions ("collects", numbered by favId) and collected knowledge points ("points",
 * whose texts are in "pointDetails") are stored and listed page by page.
 */
public class FeedHandlers {

    static final int STATUS_NOT_LOGGED_IN = 401;
    static final int STATUS_NOT_FOUND = 404;
    private static final int PAGE = 20;

    public static void register(StubServer server) {
        // The user's collects after the favId given as offset, oldest first.
        server.register("fav_10005", new UserHandler() {
            @Override
            JsonObject handle(Call call, String uid) {
                long offset = Long.parseLong(param(call, "offset", "0"));
                JsonArray list = new JsonArray();
                for (JsonElement element : call.data().getAsJsonArray("collects")) {
                    JsonObject collect = element.getAsJsonObject();
                    if (uid.equals(text(collect, "uid")) && collect.get("favId").getAsLong() > offset
                            && list.size() < PAGE) {
                        list.add(collect);
                    }
                }
                JsonObject answer = Answers.ok();
                answer.addProperty("domain", "");
                answer.add("list", list);
                return Answers.encode(answer, "list");
            }
        });
        // A collect's question as a feed detail with its one answer.
        server.register("fav_10004", new CollectHandler() {
            @Override
            JsonObject handle(Call call, JsonObject collect) {
                JsonObject answer = Answers.ok();
                answer.addProperty("fid", text(collect, "fid"));
                answer.addProperty("subject", text(collect, "subject"));
                answer.addProperty("domain", "");
                JsonObject feedAnswer = new JsonObject();
                feedAnswer.addProperty("aid", text(collect, "aid"));
                feedAnswer.addProperty("subject", text(collect, "subject"));
                feedAnswer.addProperty("stem_html", text(collect, "question"));
                feedAnswer.addProperty("answer", text(collect, "answer"));
                JsonArray answers = new JsonArray();
                answers.add(feedAnswer);
                answer.add("answers", answers);
                return Answers.encode(answer, "answers");
            }
        });
        // Marks a collect with a star, or takes the star off.
        server.register("fav_10006", new CollectHandler() {
            @Override
            JsonObject handle(Call call, JsonObject collect) {
                collect.addProperty("star", collect.has("star") && collect.get("star").getAsInt() != 0 ? 0 : 1);
                return Answers.ok();
            }
        });
        Handler removeCollect = new CollectHandler() {
            @Override
            JsonObject handle(Call call, JsonObject collect) {
                call.data().getAsJsonArray("collects").remove(collect);
                return Answers.ok();
            }
        };
        server.register("fav_10007", removeCollect);
        // Files a collect under another subject.
        server.register("fav_10008", new CollectHandler() {
            @Override
            JsonObject handle(Call call, JsonObject collect) {
                collect.addProperty("subject", call.param("subject"));
                return Answers.ok();
            }
        });

        // The user's collected points from the offset (the count the device holds), newest first.
        server.register("feed_10019", new UserHandler() {
            @Override
            JsonObject handle(Call call, String uid) {
                int offset = Math.max(0, Integer.parseInt(param(call, "offset", "0")));
                JsonArray mine = new JsonArray();
                JsonArray points = call.data().getAsJsonArray("points");
                for (int i = points.size() - 1; i >= 0; i--) {
                    if (uid.equals(text(points.get(i).getAsJsonObject(), "uid"))) {
                        mine.add(points.get(i));
                    }
                }
                JsonArray page = new JsonArray();
                for (int i = offset; i < mine.size() && page.size() < PAGE; i++) {
                    JsonObject point = mine.get(i).getAsJsonObject().deepCopy();
                    point.remove("uid");
                    page.add(point);
                }
                JsonObject answer = Answers.ok();
                answer.add("points", page);
                answer.addProperty("domain", "");
                return Answers.encode(answer, "points", "domain");
            }
        });
        // A knowledge point's text.
        server.register("feed_10017", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonObject detail = pointDetail(call);
                if (detail == null) {
                    return Answers.fail(STATUS_NOT_FOUND, "没有这个考点");
                }
                JsonObject answer = Answers.ok();
                answer.addProperty("content", text(detail, "content"));
                answer.addProperty("domain", "");
                answer.addProperty("appearCount", text(detail, "appearCount"));
                answer.addProperty("beImportant", detail.get("beImportant").getAsInt());
                return Answers.encode(answer, "content", "domain");
            }
        });
        // Collects a knowledge point (modifiedAs 1) or takes it out of the collection (0).
        server.register("feed_10018", new UserHandler() {
            @Override
            JsonObject handle(Call call, String uid) {
                JsonObject detail = pointDetail(call);
                if (detail == null) {
                    return Answers.fail(STATUS_NOT_FOUND, "没有这个考点");
                }
                JsonArray points = call.data().getAsJsonArray("points");
                for (int i = points.size() - 1; i >= 0; i--) {
                    JsonObject point = points.get(i).getAsJsonObject();
                    if (uid.equals(text(point, "uid")) && text(detail, "subject").equals(text(point, "subject"))
                            && text(detail, "pointName").equals(text(point, "pointName"))) {
                        points.remove(i);
                    }
                }
                JsonObject point = new JsonObject();
                point.addProperty("uid", uid);
                point.addProperty("subject", text(detail, "subject"));
                point.addProperty("pointName", text(detail, "pointName"));
                point.addProperty("beImportant", detail.get("beImportant").getAsInt());
                point.addProperty("createTime", System.currentTimeMillis() / 1000);
                if ("1".equals(call.param("modifiedAs"))) {
                    points.add(point);
                }
                JsonObject answer = Answers.ok();
                answer.addProperty("subject", text(point, "subject"));
                answer.addProperty("pointName", text(point, "pointName"));
                answer.addProperty("createTime", point.get("createTime").getAsLong());
                return answer;
            }
        });
    }

    /** A call of a signed-in user; others are refused. */
    abstract static class UserHandler implements Handler {

        @Override
        public JsonObject handle(Call call) {
            return call.userId() == null ? Answers.fail(STATUS_NOT_LOGGED_IN, "请先登录")
                    : handle(call, call.userId());
        }

        abstract JsonObject handle(Call call, String uid);
    }

    /** A call on one of the user's collects, named by its favId. */
    abstract static class CollectHandler extends UserHandler {

        @Override
        JsonObject handle(Call call, String uid) {
            for (JsonElement element : call.data().getAsJsonArray("collects")) {
                JsonObject collect = element.getAsJsonObject();
                if (uid.equals(text(collect, "uid")) && text(collect, "favId").equals(call.param("favId"))) {
                    return handle(call, collect);
                }
            }
            return Answers.fail(STATUS_NOT_FOUND, "收藏不存在");
        }

        abstract JsonObject handle(Call call, JsonObject collect);
    }

    /** The knowledge point that the call names by subject name and pointName. */
    static JsonObject pointDetail(Call call) {
        for (JsonElement element : call.data().getAsJsonArray("pointDetails")) {
            JsonObject detail = element.getAsJsonObject();
            if (text(detail, "subject").equals(call.param("subject"))
                    && text(detail, "pointName").equals(call.param("pointName"))) {
                return detail;
            }
        }
        return null;
    }

    static String param(Call call, String name, String defaultValue) {
        String value = call.param(name);
        return value == null || value.length() == 0 ? defaultValue : value;
    }

    static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
