package server.handlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import server.Answers;
import server.Call;
import server.Handler;
import server.StubServer;

/**
 * Part of the stand-in server (stubs/server): the codes of the shared (core) layer.
 */
public class CoreHandlers {

    public static void register(StubServer server) {
        // Config params (ConfigParamList): "keys" is a JSON array of names; kvList holds the
        // ones the server has.
        server.register("comm_10006", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                JsonObject config = call.data().getAsJsonObject("config");
                JsonObject kvList = new JsonObject();
                String keys = call.param("keys");
                if (keys != null) {
                    JsonArray names = JsonParser.parseString(keys).getAsJsonArray();
                    for (JsonElement name : names) {
                        JsonElement value = config.get(name.getAsString());
                        if (value != null) {
                            kvList.add(name.getAsString(), value);
                        }
                    }
                }
                JsonObject answer = Answers.ok();
                answer.add("kvList", kvList);
                return answer;
            }
        });
    }
}
