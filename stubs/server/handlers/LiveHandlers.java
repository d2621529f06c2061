package server.handlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import server.Answers;
import server.Call;
import server.Handler;
import server.StubServer;

/**
 * Part of the stand-in server (stubs/server): live tutoring. A session ("liveFeeds", the sessions
 * that the history lists) is read by its id as an order (LiveFeedDetailResponse), rated once (a
 * second rating answers 10151) and complained about once; the session's parameters carry the
 * comment and complaint reasons of the config.
 */
public class LiveHandlers {

    static final int ALREADY_RATED = 10151;

    public static void register(StubServer server) {
        // the order of a session, as the session feed and the rating page read it
        server.register("live_10002", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonObject order = order(call, server);
                if (order == null) {
                    return Answers.fail(1, "no such order");
                }
                JsonObject answer = Answers.ok();
                answer.add("orderInfo", order);
                answer.addProperty("domain", "");
                return answer;
            }
        });
        // the session's parameters (LiveParamsBean): no share reward, the reasons as config
        server.register("live_10007", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonObject config = call.data().getAsJsonObject("config");
                JsonObject kvList = new JsonObject();
                kvList.add("commentReasonList", config.get("commentReasonList"));
                kvList.add("complainReasonList", config.get("complainReasonList"));
                JsonObject resultBean = Answers.ok();
                resultBean.add("kvList", kvList);
                JsonObject answer = Answers.ok();
                answer.addProperty("share", 0);
                answer.addProperty("rewardScoreShare", 0);
                answer.add("resultBean", resultBean);
                return answer;
            }
        });
        // a rating: stars, remark, the reasons picked ("[a,b]") and the teacher preference
        Handler rating = new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonObject order = order(call, server);
                if (order == null) {
                    return Answers.fail(1, "no such order");
                }
                int stars = call.intParam("starNum", 0);
                if (stars < 1 || stars > 5) {
                    return Answers.fail(2, "rate with 1 to 5 stars");
                }
                if (order.getAsJsonObject("commentInfo").get("starNum").getAsInt() > 0) {
                    return Answers.fail(ALREADY_RATED, "already rated");
                }
                JsonObject comment = new JsonObject();
                comment.add("reasons", list(call.param("reasonId")));
                comment.addProperty("remark", call.param("remark"));
                comment.addProperty("starNum", stars);
                comment.addProperty("chooseType", call.intParam("chooseType", 0));
                order.add("commentInfo", comment);
                return Answers.ok();
            }
        };
        server.register("live_10009", rating);
        server.register("3000011", rating);
        // a complaint about the teacher of an order: the reasons' ids ("[1,3]") and a remark;
        // the first live screens send it as 3000012
        Handler complaint = new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonObject order = order(call, server);
                if (order == null) {
                    return Answers.fail(1, "no such order");
                }
                if (order.get("complained").getAsBoolean()) {
                    return Answers.fail(3, "already complained");
                }
                JsonArray reasons = list(call.param("reasonId"));
                String remark = call.param("remark");
                if (reasons.size() == 0 && (remark == null || remark.length() == 0)) {
                    return Answers.fail(2, "give a reason");
                }
                JsonObject complaint = new JsonObject();
                complaint.addProperty("orderId", order.get("fid").getAsString());
                complaint.addProperty("teacherId", call.param("teacherId"));
                complaint.add("reasons", reasons);
                complaint.addProperty("remark", remark);
                call.data().getAsJsonArray("liveComplaints").add(complaint);
                order.addProperty("complained", true);
                return Answers.ok();
            }
        };
        server.register("live_10010", complaint);
        server.register("3000012", complaint);

        // the first live screens: the user's sessions a page (from 1) of limit at a time, newest
        // first, as LiveFeedList's "list" of orders
        server.register("1000107", new FeedHandlers.UserHandler() {
            @Override
            JsonObject handle(Call call, String uid) {
                int limit = call.intParam("limit", 20);
                int from = (Math.max(1, call.intParam("page", 1)) - 1) * limit;
                JsonArray list = new JsonArray();
                for (JsonElement session : FeedHandlers.liveSessions(call, uid, from, limit)) {
                    list.add(firstOrder(session.getAsJsonObject()));
                }
                JsonObject answer = Answers.ok();
                answer.add("list", list);
                return answer;
            }
        });
        // ... one of them deleted (orderId), or all of them without one
        server.register("1000115", FeedHandlers.DELETE_LIVE_SESSIONS);
        // the session's end (model.LiveParamsBean): a share on each channel (its link on this server), and its reward
        server.register("1000121", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonObject config = call.data().getAsJsonObject("config");
                JsonObject share = config.getAsJsonObject("liveEndShare").deepCopy();
                share.addProperty("shareUrl", server.getBaseUrl() + share.get("shareUrl").getAsString());
                JsonObject shareList = new JsonObject();
                for (String channel : new String[] {"qq", "qzone", "weixin", "friendCircle"}) {
                    shareList.add(channel, share);
                }
                JsonObject answer = Answers.ok();
                answer.addProperty("isShare", true);
                answer.add("rewardScoreShare", config.get("shareReward"));
                answer.add("shareList", shareList);
                return answer;
            }
        });
        // the red envelope of an order not yet shared: its text and the share of its session
        server.register("1000120", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonObject order = order(call, server);
                if (order == null || order.has("shareRewarded")) {
                    return Answers.fail(1, "no envelope");
                }
                int reward = call.data().getAsJsonObject("config").get("shareReward").getAsInt();
                JsonObject answer = Answers.ok();
                answer.addProperty("redPaperTitle", "分享红包");
                answer.addProperty("redPaperContent", "分享这次答疑，领取" + reward + "积分");
                answer.add("shareInfo", order.getAsJsonObject("shareList").get("qq"));
                return answer;
            }
        });
        // a shared order's reward, once, on the user's points
        server.register("1000113", new FeedHandlers.UserHandler() {
            @Override
            JsonObject handle(Call call, String uid) {
                JsonObject order = order(call, server);
                if (order == null || order.has("shareRewarded")) {
                    return Answers.fail(1, "no reward");
                }
                int reward = call.data().getAsJsonObject("config").get("shareReward").getAsInt();
                order.addProperty("shareRewarded", reward);
                JsonObject account = PayHandlers.account(call, uid);
                account.addProperty("scoreNum", account.get("scoreNum").getAsInt() + reward);
                JsonObject answer = Answers.ok();
                answer.addProperty("msg", "分享成功，获得" + reward + "积分");
                return answer;
            }
        });
        // ... and one order read by its id
        server.register("1000109", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonObject order = order(call, server);
                if (order == null) {
                    return Answers.fail(1, "no such order");
                }
                JsonObject answer = Answers.ok();
                answer.add("orderInfo", firstOrder(order));
                answer.addProperty("domain", "");
                return answer;
            }
        });
        // the live check of the older result and analysis pages (LiveConfigBean): live is open, the
        // user's class time is the balance to spend, and a user without sessions orders first
        server.register("1000112", new FeedHandlers.UserHandler() {
            @Override
            JsonObject handle(Call call, String uid) {
                boolean firstOrder = FeedHandlers.liveSessions(call, uid, 0, 1).size() == 0;
                JsonObject account = PayHandlers.account(call, uid);
                JsonObject answer = Answers.ok();
                answer.addProperty("isOpen", true);
                answer.addProperty("isOpenNextOrder", true);
                answer.addProperty("isFirstOrder", firstOrder);
                answer.add("balance", account.get("secNum"));
                answer.add("availableBalance", account.get("secNum"));
                answer.add("score", account.get("scoreNum"));
                return answer;
            }
        });
    }

    /**
     * The session of the call's orderId, given what an order shows once it is first read: no
     * rating or complaint yet, its recorded page and that page's share on each channel (its image
     * and link addresses on this server).
     */
    private static JsonObject order(Call call, StubServer server) {
        for (JsonElement session : call.data().getAsJsonArray("liveFeeds")) {
            JsonObject order = session.getAsJsonObject();
            String fid = order.get("fid").getAsString();
            if (!fid.equals(call.param("orderId"))) {
                continue;
            }
            if (!order.has("commentInfo")) {
                JsonObject comment = new JsonObject();
                comment.add("reasons", new JsonArray());
                comment.addProperty("remark", "");
                comment.addProperty("starNum", 0);
                comment.addProperty("chooseType", 0);
                order.add("commentInfo", comment);
                order.addProperty("complained", false);
                order.addProperty("liveHistoryUrl", "h5/live-history.html?orderId=" + fid);
                JsonObject share = new JsonObject();
                share.addProperty("title", "直播答疑");
                share.addProperty("content", order.has("question") ? order.get("question").getAsString() : "");
                share.addProperty("imgUrl", server.getBaseUrl() + "h5/live-share.png");
                share.addProperty("shareUrl", server.getBaseUrl() + order.get("liveHistoryUrl").getAsString());
                JsonObject shareList = new JsonObject();
                for (String channel : new String[] {"qq", "qzone", "weixin", "friendCircle"}) {
                    shareList.add(channel, share);
                }
                order.add("shareList", shareList);
            }
            return order;
        }
        return null;
    }

    /**
     * An order as the first live screens read it (model.LiveFeedResponse): its id as orderId,
     * its complaint as isComplaint, and its question (or what it is) as its title.
     */
    private static JsonObject firstOrder(JsonObject session) {
        JsonObject order = session.deepCopy();
        order.add("orderId", session.get("fid"));
        if (session.has("complained")) {
            order.add("isComplaint", session.get("complained"));
        }
        order.addProperty("title", session.has("question") ? session.get("question").getAsString() : "直播答疑");
        return order;
    }

    /** The items of a list the app writes as "[a,b]" (unquoted). */
    private static JsonArray list(String text) {
        JsonArray items = new JsonArray();
        if (text != null) {
            for (String item : text.replace("[", "").replace("]", "").split(",")) {
                if (item.trim().length() > 0) {
                    items.add(item.trim());
                }
            }
        }
        return items;
    }
}
