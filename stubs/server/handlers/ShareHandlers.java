/*
 * Registers one handler whose checks run in order: the session, the channel, then the target
 * account, which is either a QQ number of 5 to 11 digits with no leading zero or the phone that
 * phoneOf finds. A claim whose uid and channel are already in "shareRewards" fails; any other
 * claim is appended.
 */
package server.handlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import server.Answers;
import server.Call;
import server.Handler;
import server.StubServer;

/**
 * Part of the stand-in server (stubs/server): the share reward. A signed-in user claims the reward
 * of a Qzone ("0") or WeChat moments ("1") share once per channel, to a QQ number (type 1) or to
 * the phone of the account (type 0); each claim is kept under "shareRewards".
 */
public class ShareHandlers {

    public static void register(StubServer server) {
        server.register("1000060", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                if (call.userId() == null) {
                    return Answers.fail(401, "请先登录");
                }
                String channel = call.param("shareChannel");
                if (!"0".equals(channel) && !"1".equals(channel)) {
                    return Answers.fail(1, "分享渠道有误");
                }
                String account;
                if ("1".equals(call.param("type"))) {
                    account = call.param("qq");
                    if (account == null || !account.matches("[1-9][0-9]{4,10}")) {
                        return Answers.fail(1, "QQ号码有误");
                    }
                } else {
                    account = phoneOf(call);
                    if (account == null) {
                        return Answers.fail(1, "请先绑定手机号");
                    }
                }
                JsonArray rewards = call.data().getAsJsonArray("shareRewards");
                if (rewards == null) {
                    rewards = new JsonArray();
                    call.data().add("shareRewards", rewards);
                }
                for (JsonElement reward : rewards) {
                    JsonObject claimed = reward.getAsJsonObject();
                    if (call.userId().equals(claimed.get("uid").getAsString())
                            && channel.equals(claimed.get("shareChannel").getAsString())) {
                        return Answers.fail(1, "已经领取过了");
                    }
                }
                JsonObject reward = new JsonObject();
                reward.addProperty("uid", call.userId());
                reward.addProperty("shareChannel", channel);
                reward.addProperty("account", account);
                rewards.add(reward);
                return Answers.ok();
            }
        });
    }

    private static String phoneOf(Call call) {
        for (JsonElement user : call.data().getAsJsonArray("users")) {
            JsonObject found = user.getAsJsonObject();
            if (call.userId().equals(found.get("uid").getAsString())) {
                JsonElement phone = found.get("phone");
                return phone == null || phone.isJsonNull() || phone.getAsString().length() == 0
                        ? null : phone.getAsString();
            }
        }
        return null;
    }
}
