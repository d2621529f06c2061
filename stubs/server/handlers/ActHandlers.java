package server.handlers;

import com.google.gson.JsonObject;

import server.Answers;
import server.Call;
import server.Handler;
import server.StubServer;

/**
 * Part of the stand-in server (stubs/server): the codes of the points and activities part (act)
 * that reach the server, the addresses of the activity list and of the credit mall.
 */
public class ActHandlers {

    public static void register(final StubServer server) {
        // The activity list (ActiveUrlBean): its page on this server.
        server.register("1000090", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonObject answer = Answers.ok();
                answer.addProperty("url", server.getBaseUrl() + act(call).get("activityPage").getAsString());
                return answer;
            }
        });
        // The credit mall (CreditMallUrl): its home page for the user of the session with the
        // points that user holds; without a session the mall is opened for "not_login".
        server.register("1000127", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                String uid = call.userId();
                JsonObject answer = Answers.ok();
                answer.addProperty("url", server.getBaseUrl() + act(call).get("creditMallPage").getAsString()
                        + "?uid=" + (uid == null ? "not_login" : uid)
                        + "&credits=" + (uid == null ? 0 : PayHandlers.account(call, uid).get("scoreNum").getAsInt()));
                return answer;
            }
        });
    }

    private static JsonObject act(Call call) {
        return call.data().getAsJsonObject("act");
    }
}
