package server.handlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;

import server.Answers;
import server.Call;
import server.Handler;
import server.StubServer;

/**
 * Part of the stand-in server (stubs/server): the codes of the home part (the older main screen:
 * daily sign-in and its config, the activity entry, prizes, the exercise chapters).
 */
public class HomeHandlers {

    public static void register(StubServer server) {
        // Daily sign-in (SignInResult): status 0 signed now, 2 already signed today; the points go
        // to the user's points and its log, and keepCount counts the days signed in a row.
        server.register("1000122", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                if (call.userId() == null) {
                    return Answers.fail(401, "请先登录");
                }
                JsonObject signIns = call.data().getAsJsonObject("signIns");
                JsonObject record = signIns.getAsJsonObject(call.userId());
                LocalDate today = LocalDate.now();
                JsonObject answer = Answers.ok();
                if (record != null && today.toString().equals(record.get("day").getAsString())) {
                    answer.addProperty("status", 2);
                    answer.addProperty("score", 0);
                } else {
                    int keepCount = record != null
                            && today.minusDays(1).toString().equals(record.get("day").getAsString())
                            ? record.get("keepCount").getAsInt() + 1 : 1;
                    int points = call.data().get("signInPoints").getAsInt();
                    record = new JsonObject();
                    record.addProperty("day", today.toString());
                    record.addProperty("keepCount", keepCount);
                    signIns.add(call.userId(), record);
                    // into the points that the setting tab shows (the pay part's accounts, 1000105)
                    JsonObject account = PayHandlers.account(call, call.userId());
                    account.addProperty("scoreNum", account.get("scoreNum").getAsInt() + points);
                    SettingHandlers.logPoints(call, call.userId(), 7, points);
                    answer.addProperty("status", 0);
                    answer.addProperty("score", points);
                }
                answer.addProperty("keepCount", record.get("keepCount").getAsInt());
                // the sign-in's page, which the home page opens on a repeated sign
                return merge(answer, call.data().getAsJsonObject("signInPage"));
            }
        });
        // The sign-in button's texts and icons (SignConfig).
        server.register("1000125", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                return merge(Answers.ok(), call.data().getAsJsonObject("signConfig"));
            }
        });
        // The activity shown on the home page (ActivityEntry).
        server.register("1000083", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                return merge(Answers.ok(), call.data().getAsJsonObject("activityEntry"));
            }
        });
        // A prize waiting for the user (ReceiveLottery) is handed out once; type 1: none.
        server.register("1000066", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonArray prizes = call.userId() == null ? null
                        : call.data().getAsJsonObject("lotteries").getAsJsonArray(call.userId());
                if (prizes == null || prizes.size() == 0) {
                    JsonObject answer = Answers.ok();
                    answer.addProperty("type", 1);
                    return answer;
                }
                return merge(Answers.ok(), prizes.remove(0).getAsJsonObject());
            }
        });
        // The exercise chapters of the school's textbook version (SectionList).
        server.register("1000076", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                return merge(Answers.ok(), call.data().getAsJsonObject("chapters"));
            }
        });
    }

    private static JsonObject merge(JsonObject answer, JsonObject fields) {
        for (String key : fields.keySet()) {
            answer.add(key, fields.get(key).deepCopy());
        }
        return answer;
    }
}
