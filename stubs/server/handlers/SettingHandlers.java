package server.handlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import server.Answers;
import server.Call;
import server.Handler;
import server.StubServer;

/**
 * Part of the stand-in server (stubs/server): the codes of the setting part that reach the
 * server: the upgrade check, the online themes, the QQ bound for exchanges, the points exchange
 * and its log, the card coupons, and the contact invite (who may be invited, and an invite).
 */
public class SettingHandlers {

    static final int STATUS_NOT_LOGGED_IN = 401;
    static final int STATUS_REFUSED = 1;
    static final int CAN_INVITE = 1;
    static final int INVITED = 2;
    static final int CAN_NOT_INVITE = 4;

    public static void register(final StubServer server) {
        // The latest version (Upgrade); the app compares it with its own.
        server.register("1000006", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonObject answer = Answers.ok();
                JsonObject upgrade = setting(call).getAsJsonObject("upgrade");
                for (String field : upgrade.keySet()) {
                    answer.add(field, upgrade.get(field));
                }
                answer.addProperty("appUrl", server.getBaseUrl() + upgrade.get("appUrl").getAsString());
                return answer;
            }
        });
        // The online themes (ThemeListBean), their files on this server.
        server.register("1000082", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonArray themes = new JsonArray();
                for (JsonElement element : setting(call).getAsJsonArray("themes")) {
                    JsonObject theme = element.getAsJsonObject().deepCopy();
                    theme.addProperty("address", server.getBaseUrl() + theme.get("address").getAsString());
                    theme.addProperty("icon", server.getBaseUrl() + theme.get("icon").getAsString());
                    JsonArray thumbnails = new JsonArray();
                    for (JsonElement thumbnail : theme.getAsJsonArray("thumbnails")) {
                        thumbnails.add(server.getBaseUrl() + thumbnail.getAsString());
                    }
                    theme.add("thumbnails", thumbnails);
                    themes.add(theme);
                }
                JsonObject answer = Answers.ok();
                answer.add("themeList", themes);
                return answer;
            }
        });
        // Binds the user's QQ number (BBObject); an empty one unbinds it.
        server.register("1000085", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                String uid = call.userId();
                if (uid == null) {
                    return Answers.fail(STATUS_NOT_LOGGED_IN, "请先登录");
                }
                String qq = call.param("qq");
                if (qq == null || qq.length() == 0) {
                    UserHandlers.userById(call, uid).addProperty("qq", "");
                } else if (!qq.matches("[1-9][0-9]{4,10}")) {
                    return Answers.fail(STATUS_REFUSED, "QQ号码不正确");
                } else {
                    UserHandlers.userById(call, uid).addProperty("qq", qq);
                }
                return Answers.ok();
            }
        });
        // Which of the phones (a Base64 JSON array) the user may invite
        // (PhoneStatusList): a phone of a user can't be, one the user invited is invited.
        server.register("1000086", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                String uid = call.userId();
                JsonArray statuses = new JsonArray();
                for (String phone : phones(call.param("phoneNoList"))) {
                    JsonObject status = new JsonObject();
                    status.addProperty("phoneNo", phone);
                    status.addProperty("status", isUserPhone(call, phone) ? CAN_NOT_INVITE
                            : invite(call, uid, phone) != null ? INVITED : CAN_INVITE);
                    statuses.add(status);
                }
                JsonObject answer = Answers.ok();
                answer.add("phoneNoList", statuses);
                answer.addProperty("currency", setting(call).get("inviteReward").getAsInt());
                return answer;
            }
        });
        // An invite of phoneNo (InviteShareBean): it is kept, and its page is shared.
        server.register("1000087", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                String uid = call.userId();
                String phone = call.param("phoneNo");
                if (uid == null) {
                    return Answers.fail(STATUS_NOT_LOGGED_IN, "请先登录");
                }
                if (phone == null || isUserPhone(call, phone)) {
                    return Answers.fail(STATUS_REFUSED, "该号码不能邀请");
                }
                if (invite(call, uid, phone) == null) {
                    JsonObject invite = new JsonObject();
                    invite.addProperty("uid", uid);
                    invite.addProperty("phoneNo", phone);
                    setting(call).getAsJsonArray("invites").add(invite);
                }
                String url = server.getBaseUrl() + setting(call).get("invitePage").getAsString()
                        + "?uid=" + uid + "&phone=" + phone;
                JsonObject share = new JsonObject();
                for (String channel : new String[]{"weixin", "qq", "sms"}) {
                    JsonObject item = new JsonObject();
                    item.addProperty("title", "一起来学习");
                    item.addProperty("content", "我在用帮帮学习，邀请你也来 " + url);
                    item.addProperty("shareUrl", url);
                    if ("sms".equals(channel)) {
                        // the message's recipient
                        item.addProperty("remark", phone);
                    }
                    share.add(channel, item);
                }
                JsonObject answer = Answers.ok();
                answer.addProperty("shareUrl", url);
                answer.add("share", share);
                return answer;
            }
        });
        // Exchanges num Q coins for points at the ratio (BBObject); the log shows it.
        server.register("1000088", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                String uid = call.userId();
                if (uid == null) {
                    return Answers.fail(STATUS_NOT_LOGGED_IN, "请先登录");
                }
                int num = call.intParam("num", 0);
                int cost = Math.round(num * Float.parseFloat(setting(call).get("ratio").getAsString()));
                int balance = points(call, uid);
                if (num <= 0) {
                    return Answers.fail(STATUS_REFUSED, "请输入兑换数量");
                }
                if (cost > balance) {
                    return Answers.fail(STATUS_REFUSED, "积分不足");
                }
                PayHandlers.account(call, uid).addProperty("scoreNum", balance - cost);
                logPoints(call, uid, 10, -cost);
                return Answers.ok();
            }
        });
        // The user's points, the ratio, the bound QQ and the tip (ConvertInfoBean).
        server.register("1000089", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                String uid = call.userId();
                if (uid == null) {
                    return Answers.fail(STATUS_NOT_LOGGED_IN, "请先登录");
                }
                JsonObject answer = Answers.ok();
                answer.addProperty("balance", points(call, uid));
                answer.addProperty("ratio", setting(call).get("ratio").getAsString());
                answer.add("qq", UserHandlers.userById(call, uid).get("qq"));
                answer.addProperty("exchangeText", setting(call).get("exchangeText").getAsString());
                return answer;
            }
        });
        // A page ("page" from 1, "limit") of the user's points log, newest first (JifenData).
        server.register("1000114", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                String uid = call.userId();
                if (uid == null) {
                    return Answers.fail(STATUS_NOT_LOGGED_IN, "请先登录");
                }
                List<JsonObject> mine = new ArrayList<JsonObject>();
                for (JsonElement log : setting(call).getAsJsonArray("pointLogs")) {
                    if (uid.equals(log.getAsJsonObject().get("uid").getAsString())) {
                        mine.add(0, log.getAsJsonObject());
                    }
                }
                int limit = call.intParam("limit", 10);
                int from = (call.intParam("page", 1) - 1) * limit;
                JsonArray list = new JsonArray();
                for (int i = Math.max(from, 0); i < mine.size() && i < from + limit; i++) {
                    list.add(mine.get(i));
                }
                JsonObject answer = Answers.ok();
                answer.add("list", list);
                return answer;
            }
        });
        // The user's card coupons (CardCouponsBean).
        server.register("1000119", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                String uid = call.userId();
                if (uid == null) {
                    return Answers.fail(STATUS_NOT_LOGGED_IN, "请先登录");
                }
                JsonObject answer = Answers.ok();
                answer.add("list", coupons(call, uid));
                answer.addProperty("recommend", 0);
                return answer;
            }
        });
    }

    /** The user's card coupons: the list above, and their count on the setting tab (1000105). */
    static JsonArray coupons(Call call, String uid) {
        JsonArray list = new JsonArray();
        for (JsonElement coupon : setting(call).getAsJsonArray("coupons")) {
            if (uid.equals(coupon.getAsJsonObject().get("uid").getAsString())) {
                list.add(coupon);
            }
        }
        return list;
    }

    private static JsonObject setting(Call call) {
        return call.data().getAsJsonObject("setting");
    }

    /** The points the user holds: one store, the pay part's account (1000105 shows it). */
    private static int points(Call call, String uid) {
        return PayHandlers.account(call, uid).get("scoreNum").getAsInt();
    }

    /** Writes a change of the user's points of type (10 exchange, 7 sign-in) into the log (1000114). */
    static void logPoints(Call call, String uid, int type, int score) {
        JsonObject log = new JsonObject();
        log.addProperty("uid", uid);
        log.addProperty("type", String.valueOf(type));
        log.addProperty("score", String.valueOf(score));
        log.addProperty("createTime", String.valueOf(System.currentTimeMillis() / 1000));
        setting(call).getAsJsonArray("pointLogs").add(log);
    }

    /** The phones of a Base64 JSON array. */
    private static List<String> phones(String list) {
        List<String> phones = new ArrayList<String>();
        if (list == null || list.trim().length() == 0) {
            return phones;
        }
        String json = new String(Base64.getMimeDecoder().decode(list), Charset.forName("UTF-8"));
        for (JsonElement phone : JsonParser.parseString(json).getAsJsonArray()) {
            phones.add(phone.getAsString());
        }
        return phones;
    }

    private static boolean isUserPhone(Call call, String phone) {
        for (JsonElement user : call.data().getAsJsonArray("users")) {
            JsonElement own = user.getAsJsonObject().get("phone");
            if (own != null && own.getAsString().equals(phone)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject invite(Call call, String uid, String phone) {
        for (JsonElement element : setting(call).getAsJsonArray("invites")) {
            JsonObject invite = element.getAsJsonObject();
            if (invite.get("uid").getAsString().equals(uid) && invite.get("phoneNo").getAsString().equals(phone)) {
                return invite;
            }
        }
        return null;
    }
}
