package server.handlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import server.Answers;
import server.Call;
import server.Handler;
import server.StubServer;

/**
 * Part of the stand-in server (stubs/server): the codes of the feed part. A signed-in user's
 * collected questions ("collects", numbered by favId) and collected knowledge points ("points",
 * whose texts are in "pointDetails") are stored and listed page by page; a typed question is
 * searched among the seeded "questions" and kept as a feed, an answer found is collected, and a
 * feed is shared with classmates ("shares"), who comment on it, and the collected answers and the
 * answers shared with a word ("answerShares", which classmates like) are the answers shared with
 * the class; the user's live sessions ("liveFeeds") are listed and deleted.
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
        // A collect's question as a feed detail with its one answer: encoded for the collect center,
        // plain for the older screens.
        server.register("fav_10004", collectDetail(true));
        server.register("1000043", collectDetail(false));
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
        // The older list's star on a collect (1000111) and its taking off (1000110).
        server.register("1000111", starCollect(1));
        server.register("1000110", starCollect(0));
        // Files a collect under another subject.
        server.register("fav_10008", new CollectHandler() {
            @Override
            JsonObject handle(Call call, JsonObject collect) {
                collect.addProperty("subject", call.param("subject"));
                return Answers.ok();
            }
        });

        // A typed question: the seeded questions that hold every word of it, as a new feed.
        server.register("1000069", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                String[] words = param(call, "keywords", "").toLowerCase().split("\\s+");
                JsonArray answers = new JsonArray();
                for (JsonElement element : call.data().getAsJsonArray("questions")) {
                    JsonObject question = element.getAsJsonObject();
                    boolean match = words.length > 0 && words[0].length() > 0;
                    for (String word : words) {
                        match &= text(question, "question").toLowerCase().contains(word);
                    }
                    if (match) {
                        JsonObject feedAnswer = new JsonObject();
                        feedAnswer.addProperty("aid", text(question, "qid"));
                        feedAnswer.addProperty("subject", text(question, "subject"));
                        feedAnswer.addProperty("stem_html", text(question, "question"));
                        feedAnswer.addProperty("answer", text(question, "answer"));
                        answers.add(feedAnswer);
                    }
                }
                JsonObject feed = new JsonObject();
                feed.addProperty("fid", "f" + System.nanoTime());
                feed.addProperty("text", param(call, "keywords", ""));
                feed.addProperty("createTime", String.valueOf(System.currentTimeMillis() / 1000));
                call.data().getAsJsonArray("feeds").add(feed);
                return feedDetail(feed, answers);
            }
        });
        // Collects an answer of a feed, or a shared answer by its aid alone: a new collect of the
        // user, numbered after the last one.
        Handler collectAnswer = new UserHandler() {
            @Override
            JsonObject handle(Call call, String uid) {
                JsonObject question = find(call.data().getAsJsonArray("questions"), "qid", call.param("aid"));
                if (question == null) {
                    return Answers.fail(STATUS_NOT_FOUND, "答案不存在");
                }
                JsonObject collect = addCollect(call, uid, param(call, "fid", ""), text(question, "qid"),
                        param(call, "subject", text(question, "subject")), text(question, "question"),
                        text(question, "answer"));
                JsonObject answer = Answers.ok();
                answer.addProperty("favId", text(collect, "favId"));
                answer.addProperty("createTime", collect.get("createTime").getAsLong());
                answer.addProperty("aid", text(question, "qid"));
                return answer;
            }
        };
        server.register("1000040", collectAnswer);
        server.register("1000041", collectAnswer);

        // Asks the classmates about a feed: a new social share with the feed's question.
        server.register("1000052", new UserHandler() {
            @Override
            JsonObject handle(Call call, String uid) {
                JsonObject feed = find(call.data().getAsJsonArray("feeds"), "fid", call.param("fid"));
                if (feed == null) {
                    return Answers.fail(STATUS_NOT_FOUND, "题目不存在");
                }
                JsonArray shares = call.data().getAsJsonArray("shares");
                JsonObject user = find(call.data().getAsJsonArray("users"), "uid", uid);
                JsonObject share = new JsonObject();
                share.addProperty("sid", String.valueOf(shares.size() + 1));
                share.addProperty("fid", text(feed, "fid"));
                share.addProperty("nickName", user == null ? "" : text(user, "nickName"));
                share.addProperty("question", text(feed, "text"));
                share.addProperty("img", text(feed, "img"));
                share.addProperty("commentCount", 0);
                share.add("comments", new JsonArray());
                return keepShare(call, shares, share, "6");
            }
        });
        // The social shares, newest first, after the share last_sid.
        server.register("1000048", new UserHandler() {
            @Override
            JsonObject handle(Call call, String uid) {
                JsonObject answer = shareList(call.data().getAsJsonArray("shares"), "sid", call.param("last_sid"));
                for (JsonElement share : answer.getAsJsonArray("list")) {
                    share.getAsJsonObject().remove("comments");
                }
                return answer;
            }
        });
        // A share with its comments after the comment lastAid.
        server.register("1000055", new UserHandler() {
            @Override
            JsonObject handle(Call call, String uid) {
                JsonObject share = find(call.data().getAsJsonArray("shares"), "sid", call.param("sid"));
                if (share == null) {
                    return Answers.fail(STATUS_NOT_FOUND, "求助不存在");
                }
                JsonObject answer = share.deepCopy();
                JsonArray comments = new JsonArray();
                String last = call.param("lastAid");
                for (JsonElement comment : share.getAsJsonArray("comments")) {
                    if (last == null && comments.size() < PAGE) {
                        comments.add(comment);
                    } else if (text(comment.getAsJsonObject(), "aid").equals(last)) {
                        last = null;
                    }
                }
                answer.add("comments", comments);
                answer.addProperty("statusCode", 0);
                answer.addProperty("msg", "");
                return answer;
            }
        });
        // A comment on a share.
        server.register("1000058", new UserHandler() {
            @Override
            JsonObject handle(Call call, String uid) {
                JsonObject share = find(call.data().getAsJsonArray("shares"), "sid", call.param("sid"));
                if (share == null || param(call, "text", "").trim().length() == 0) {
                    return Answers.fail(STATUS_NOT_FOUND, "评论失败");
                }
                JsonArray comments = share.getAsJsonArray("comments");
                JsonObject user = find(call.data().getAsJsonArray("users"), "uid", uid);
                JsonObject comment = new JsonObject();
                comment.addProperty("aid", text(share, "sid") + "-" + (comments.size() + 1));
                comment.addProperty("sid", text(share, "sid"));
                comment.addProperty("uid", uid);
                comment.addProperty("nickName", user == null ? "" : text(user, "nickName"));
                comment.addProperty("text", call.param("text"));
                comment.addProperty("createTime", System.currentTimeMillis() / 1000);
                comments.add(comment);
                share.addProperty("commentCount", comments.size());
                JsonObject answer = Answers.ok();
                answer.addProperty("fid", text(share, "fid"));
                return answer;
            }
        });

        // The answers shared with the class: the users' collected answers and the answers they
        // shared with a word (1000051), each answer once, as last collected or shared (the app
        // tells the rows apart by aid), newest first, after the answer last_aid, each with its
        // user's name.
        server.register("1000047", new UserHandler() {
            @Override
            JsonObject handle(Call call, String uid) {
                JsonArray all = call.data().getAsJsonArray("collects").deepCopy();
                all.addAll(call.data().getAsJsonArray("answerShares"));
                Collections.sort(all.asList(), new Comparator<JsonElement>() {
                    @Override
                    public int compare(JsonElement one, JsonElement other) {
                        return Long.compare(one.getAsJsonObject().get("createTime").getAsLong(),
                                other.getAsJsonObject().get("createTime").getAsLong());
                    }
                });
                Map<String, JsonElement> byAnswer = new LinkedHashMap<String, JsonElement>();
                for (JsonElement element : all) {
                    byAnswer.remove(text(element.getAsJsonObject(), "aid"));
                    byAnswer.put(text(element.getAsJsonObject(), "aid"), element);
                }
                JsonArray shared = new JsonArray();
                for (JsonElement element : byAnswer.values()) {
                    shared.add(element);
                }
                JsonObject answer = shareList(shared, "aid", call.param("last_aid"));
                for (JsonElement element : answer.getAsJsonArray("list")) {
                    JsonObject share = element.getAsJsonObject();
                    JsonObject user = find(call.data().getAsJsonArray("users"), "uid", text(share, "uid"));
                    share.addProperty("nickName", user == null ? "" : text(user, "nickName"));
                }
                return answer;
            }
        });
        // A shared answer, with the page on the base URL that shows it.
        server.register("1000054", new UserHandler() {
            @Override
            JsonObject handle(Call call, String uid) {
                JsonObject collect = find(call.data().getAsJsonArray("collects"), "aid", call.param("aid"));
                if (collect == null) {
                    return Answers.fail(STATUS_NOT_FOUND, "答案不存在");
                }
                return answerPage(server, collect);
            }
        });
        // Shares an answer of a feed with the class, with the user's word and subject when given:
        // a shared answer (type 1) whose sid is named apart from the requests for help, as the app
        // looks both up by one id.
        server.register("1000051", new UserHandler() {
            @Override
            JsonObject handle(Call call, String uid) {
                JsonObject question = find(call.data().getAsJsonArray("questions"), "qid", call.param("aid"));
                if (question == null) {
                    return Answers.fail(STATUS_NOT_FOUND, "答案不存在");
                }
                JsonArray shares = call.data().getAsJsonArray("answerShares");
                JsonObject share = new JsonObject();
                share.addProperty("sid", "a" + (shares.size() + 1));
                share.addProperty("aid", text(question, "qid"));
                share.addProperty("fid", param(call, "fid", ""));
                share.addProperty("uid", uid);
                share.addProperty("question", text(question, "question"));
                share.addProperty("answer", text(question, "answer"));
                share.addProperty("likedCount", 0);
                share.add("likers", new JsonArray());
                return keepShare(call, shares, share, text(question, "subject"));
            }
        });
        // A shared answer by sid, with its page and whether the user liked it.
        server.register("1000053", new AnswerShareHandler() {
            @Override
            JsonObject handle(Call call, String uid, JsonObject share) {
                JsonObject answer = answerPage(server, share);
                answer.addProperty("isLiked", share.getAsJsonArray("likers").contains(new JsonPrimitive(uid)) ? 1 : 0);
                return answer;
            }
        });
        // A like of a shared answer, counted once a user.
        server.register("1000056", new AnswerShareHandler() {
            @Override
            JsonObject handle(Call call, String uid, JsonObject share) {
                JsonArray likers = share.getAsJsonArray("likers");
                if (!likers.contains(new JsonPrimitive(uid))) {
                    likers.add(uid);
                }
                share.addProperty("likedCount", likers.size());
                return Answers.ok();
            }
        });
        // The shared answers' likes and the requests' comments, of the shares made from beginTime
        // to endTime.
        server.register("1000050", shareCounts("answerShares", "aid", "likedCount"));
        server.register("1000049", shareCounts("shares", "sid", "commentCount"));

        // The members of the user's class (the users of the same school and class), each with
        // name and avatar, and their number.
        server.register("1000018", new UserHandler() {
            @Override
            JsonObject handle(Call call, String uid) {
                JsonObject user = find(call.data().getAsJsonArray("users"), "uid", uid);
                JsonArray list = new JsonArray();
                for (JsonElement element : call.data().getAsJsonArray("users")) {
                    JsonObject member = element.getAsJsonObject();
                    if (user != null && text(user, "className").length() > 0
                            && text(member, "schoolId").equals(text(user, "schoolId"))
                            && text(member, "className").equals(text(user, "className"))) {
                        JsonObject avatar = new JsonObject();
                        avatar.addProperty("nickName", text(member, "nickName"));
                        avatar.addProperty("avatar", text(member, "avatar"));
                        list.add(avatar);
                    }
                }
                JsonObject answer = Answers.ok();
                answer.add("list", list);
                answer.addProperty("num", list.size());
                return answer;
            }
        });

        // The user's live sessions, newest first, a page (from 1) of limit at a time.
        server.register("live_10001", new UserHandler() {
            @Override
            JsonObject handle(Call call, String uid) {
                int limit = Integer.parseInt(param(call, "limit", String.valueOf(PAGE)));
                int from = (Math.max(1, Integer.parseInt(param(call, "page", "1"))) - 1) * limit;
                JsonObject answer = Answers.ok();
                answer.add("responseList", liveSessions(call, uid, from, limit));
                return answer;
            }
        });
        server.register("live_10005", DELETE_LIVE_SESSIONS);

        // The user's collected points from the offset (the count the device holds), newest first,
        // each with its text.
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
                    point.addProperty("content", text(pointDetail(call, text(point, "subject"),
                            text(point, "pointName")), "content"));
                    page.add(point);
                }
                JsonObject answer = Answers.ok();
                answer.add("points", page);
                answer.addProperty("domain", "");
                return Answers.encode(answer, "points", "domain");
            }
        });
        // A knowledge point's text: encoded for the collect center, plain for the older test center.
        server.register("feed_10017", pointText(true));
        server.register("1000128", pointText(false));
        // Collects a knowledge point (modifiedAs 1) or takes it out of the collection (0).
        Handler collectPoint = new UserHandler() {
            @Override
            JsonObject handle(Call call, String uid) {
                JsonObject detail = pointDetail(call, call.param("subject"), call.param("pointName"));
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
        };
        server.register("feed_10018", collectPoint);
        server.register("1000129", collectPoint);
    }

    static Handler collectDetail(final boolean encoded) {
        return new CollectHandler() {
            @Override
            JsonObject handle(Call call, JsonObject collect) {
                // The typed question that the collect came from, else the collected question itself.
                JsonObject feed = find(call.data().getAsJsonArray("feeds"), "fid", text(collect, "fid"));
                if (feed == null) {
                    feed = new JsonObject();
                    feed.addProperty("fid", text(collect, "fid"));
                    feed.addProperty("text", text(collect, "question"));
                    feed.addProperty("createTime", text(collect, "createTime"));
                }
                JsonObject feedAnswer = new JsonObject();
                feedAnswer.addProperty("aid", text(collect, "aid"));
                feedAnswer.addProperty("subject", text(collect, "subject"));
                feedAnswer.addProperty("stem_html", text(collect, "question"));
                feedAnswer.addProperty("answer", text(collect, "answer"));
                JsonArray answers = new JsonArray();
                answers.add(feedAnswer);
                JsonObject answer = feedDetail(feed, answers);
                answer.addProperty("subject", text(collect, "subject"));
                return encoded ? Answers.encode(answer, "answers") : answer;
            }
        };
    }

    /** A question's detail: its id, text, time and state (found or not), with its answers. */
    static JsonObject feedDetail(JsonObject feed, JsonArray answers) {
        JsonObject answer = Answers.ok();
        answer.addProperty("fid", text(feed, "fid"));
        answer.addProperty("text", text(feed, "text"));
        answer.addProperty("createTime", text(feed, "createTime"));
        answer.addProperty("stats", answers.size() > 0 ? "10" : "11");
        answer.addProperty("domain", "");
        answer.add("answers", answers);
        return answer;
    }

    static Handler starCollect(final int star) {
        return new CollectHandler() {
            @Override
            JsonObject handle(Call call, JsonObject collect) {
                collect.addProperty("star", star);
                return Answers.ok();
            }
        };
    }

    static Handler pointText(final boolean encoded) {
        return new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonObject detail = pointDetail(call, call.param("subject"), call.param("pointName"));
                if (detail == null) {
                    return Answers.fail(STATUS_NOT_FOUND, "没有这个考点");
                }
                JsonObject answer = Answers.ok();
                answer.addProperty("content", text(detail, "content"));
                answer.addProperty("domain", "");
                answer.addProperty("appearCount", text(detail, "appearCount"));
                answer.addProperty("beImportant", detail.get("beImportant").getAsInt());
                return encoded ? Answers.encode(answer, "content", "domain") : answer;
            }
        };
    }

    /**
     * Keeps a new share (type 1) in shares, with the user's word and subject (else subject); the
     * answer names its sid.
     */
    static JsonObject keepShare(Call call, JsonArray shares, JsonObject share, String subject) {
        share.addProperty("text", param(call, "text", ""));
        share.addProperty("subject", param(call, "subject", subject));
        share.addProperty("type", 1);
        share.addProperty("createTime", System.currentTimeMillis() / 1000);
        shares.add(share);
        JsonObject answer = Answers.ok();
        answer.addProperty("sid", text(share, "sid"));
        return answer;
    }

    /** A new collect of the user, numbered after the last one. */
    static JsonObject addCollect(Call call, String uid, String fid, String aid, String subject,
            String question, String answer) {
        JsonArray collects = call.data().getAsJsonArray("collects");
        long favId = 0;
        for (JsonElement element : collects) {
            favId = Math.max(favId, element.getAsJsonObject().get("favId").getAsLong());
        }
        JsonObject collect = new JsonObject();
        collect.addProperty("favId", favId + 1);
        collect.addProperty("uid", uid);
        collect.addProperty("fid", fid);
        collect.addProperty("aid", aid);
        collect.addProperty("subject", subject);
        collect.addProperty("type", 3);
        collect.addProperty("createTime", System.currentTimeMillis() / 1000);
        collect.addProperty("star", 0);
        collect.addProperty("livable", false);
        collect.addProperty("question", question);
        collect.addProperty("answer", answer);
        collects.add(collect);
        return collect;
    }

    /** A page of shares (copies), newest first, after the one whose field holds last. */
    static JsonObject shareList(JsonArray shares, String field, String last) {
        JsonArray list = new JsonArray();
        for (int i = shares.size() - 1; i >= 0 && list.size() < PAGE; i--) {
            JsonObject share = shares.get(i).getAsJsonObject().deepCopy();
            if (last == null) {
                list.add(share);
            } else if (last.equals(text(share, field))) {
                last = null;
            }
        }
        JsonObject answer = Answers.ok();
        answer.addProperty("domain", "");
        answer.add("list", list);
        return answer;
    }

    /** A shared answer with the page on the server's base URL that shows it. */
    static JsonObject answerPage(StubServer server, JsonObject shared) {
        JsonObject answer = shared.deepCopy();
        answer.addProperty("domain", server.getBaseUrl());
        answer.addProperty("contentPath", "h5/share-answer.html");
        answer.addProperty("contentQuery", "?aid=" + text(answer, "aid"));
        answer.addProperty("statusCode", 0);
        answer.addProperty("msg", "");
        return answer;
    }

    /** The count of each share of the list made from beginTime to endTime, under the share's id. */
    static Handler shareCounts(final String shares, final String id, final String count) {
        return new UserHandler() {
            @Override
            JsonObject handle(Call call, String uid) {
                long begin = Long.parseLong(param(call, "beginTime", "0"));
                long end = Long.parseLong(param(call, "endTime", String.valueOf(Long.MAX_VALUE)));
                JsonArray list = new JsonArray();
                for (JsonElement element : call.data().getAsJsonArray(shares)) {
                    JsonObject share = element.getAsJsonObject();
                    long time = share.get("createTime").getAsLong();
                    if (time >= begin && time <= end) {
                        JsonObject item = new JsonObject();
                        item.addProperty(id, text(share, id));
                        item.addProperty(count, share.get(count).getAsInt());
                        list.add(item);
                    }
                }
                JsonObject answer = Answers.ok();
                answer.add("list", list);
                return answer;
            }
        };
    }

    /** The user's live sessions, newest first, from the from-th of them, at most limit. */
    static JsonArray liveSessions(Call call, String uid, int from, int limit) {
        JsonArray sessions = call.data().getAsJsonArray("liveFeeds");
        JsonArray list = new JsonArray();
        int mine = 0;
        for (int i = sessions.size() - 1; i >= 0 && list.size() < limit; i--) {
            JsonObject session = sessions.get(i).getAsJsonObject();
            if (uid.equals(text(session, "uid")) && mine++ >= from) {
                list.add(session);
            }
        }
        return list;
    }

    /** Deletes one of the user's live sessions (orderId), or all of them without one. */
    static final UserHandler DELETE_LIVE_SESSIONS = new UserHandler() {
        @Override
        JsonObject handle(Call call, String uid) {
            JsonArray sessions = call.data().getAsJsonArray("liveFeeds");
            for (int i = sessions.size() - 1; i >= 0; i--) {
                JsonObject session = sessions.get(i).getAsJsonObject();
                if (uid.equals(text(session, "uid")) && (call.param("orderId") == null
                        || call.param("orderId").equals(text(session, "fid")))) {
                    sessions.remove(i);
                }
            }
            return Answers.ok();
        }
    };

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

    /** A call on an answer shared with the class, named by its sid. */
    abstract static class AnswerShareHandler extends UserHandler {

        @Override
        JsonObject handle(Call call, String uid) {
            JsonObject share = find(call.data().getAsJsonArray("answerShares"), "sid", call.param("sid"));
            return share == null ? Answers.fail(STATUS_NOT_FOUND, "答案不存在") : handle(call, uid, share);
        }

        abstract JsonObject handle(Call call, String uid, JsonObject share);
    }

    /** The knowledge point named by subject name and pointName. */
    static JsonObject pointDetail(Call call, String subject, String pointName) {
        for (JsonElement element : call.data().getAsJsonArray("pointDetails")) {
            JsonObject detail = element.getAsJsonObject();
            if (text(detail, "subject").equals(subject) && text(detail, "pointName").equals(pointName)) {
                return detail;
            }
        }
        return null;
    }

    /** The member of list whose field holds value, or null. */
    static JsonObject find(JsonArray list, String field, String value) {
        for (JsonElement element : list) {
            if (text(element.getAsJsonObject(), field).equals(value)) {
                return element.getAsJsonObject();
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
