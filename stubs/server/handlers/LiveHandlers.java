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
                JsonObject order = order(call);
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
        server.register("live_10009", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonObject order = order(call);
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
        });
        // a complaint about the teacher of an order: the reasons' ids ("[1,3]") and a remark;
        // the first live screens send it as 3000012
        Handler complaint = new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonObject order = order(call);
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
    }

    /**
     * The session of the call's orderId, given what an order shows once it is first read: no
     * rating or complaint yet, its recorded page and that page's share on each channel.
     */
    private static JsonObject order(Call call) {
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
                share.addProperty("imgUrl", "");
                share.add("shareUrl", order.get("liveHistoryUrl"));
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
