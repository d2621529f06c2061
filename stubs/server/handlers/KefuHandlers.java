package server.handlers;

import com.google.gson.JsonObject;

import java.util.UUID;

import server.Answers;
import server.Call;
import server.Handler;
import server.StubServer;

/**
 * Part of the stand-in server (stubs/server): customer service. The chat init call gives the
 * caller its chat account (made on its first call and kept; callers without a session share the
 * guest's), the question categories with the chat user that answers each, the service phone
 * (the "custom_hot_line" config) and the service hours.
 */
public class KefuHandlers {

    public static void register(StubServer server) {
        server.register("emchat/initEmchat", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonObject kefu = call.data().getAsJsonObject("kefu");
                JsonObject accounts = kefu.getAsJsonObject("accounts");
                String user = call.userId() == null ? "guest" : call.userId();
                JsonObject account = accounts.getAsJsonObject(user);
                if (account == null) {
                    account = new JsonObject();
                    account.addProperty("emchatUser", "bb_" + user);
                    account.addProperty("emchatPwd", UUID.randomUUID().toString());
                    accounts.add(user, account);
                }
                JsonObject answer = Answers.ok();
                answer.add("emchatUser", account.get("emchatUser"));
                answer.add("emchatPwd", account.get("emchatPwd"));
                answer.add("phone", call.data().getAsJsonObject("config").get("custom_hot_line"));
                answer.add("time", kefu.get("time"));
                answer.add("category", kefu.get("category"));
                return answer;
            }
        });
    }
}
