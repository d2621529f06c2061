package server.handlers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;

import server.Answers;
import server.Call;
import server.Handler;
import server.StubServer;

/**
 * Part of the stand-in server (stubs/server): the camera's word translation. "scan_10001" looks
 * the word up (case and surrounding spaces aside) in the dictionary of data/Camera.json and
 * answers its pronunciations and example sentences; a word it doesn't hold gets status 1.
 */
public class CameraHandlers {

    public static void register(StubServer server) {
        server.register("scan_10001", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                String word = call.param("word");
                JsonObject dictionary = call.data().getAsJsonObject("dictionary");
                JsonObject entry = word == null ? null
                        : dictionary.getAsJsonObject(word.trim().toLowerCase(Locale.ROOT));
                if (entry == null) {
                    return Answers.fail(1, "没有找到这个词");
                }
                JsonObject answer = Answers.ok();
                for (Map.Entry<String, JsonElement> field : entry.entrySet()) {
                    answer.add(field.getKey(), field.getValue());
                }
                return answer;
            }
        });
    }
}
