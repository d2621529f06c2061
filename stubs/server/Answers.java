package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.Charset;
import java.util.Base64;

/**
 * Part of the stand-in server (stubs/server): the answer envelope the app's models read
 * ("statusCode", 0 for success, and "msg" beside the model's fields) and the encoding of the
 * fields a model marks @ObbelixDecrypt: Base64 of the UTF-8 text, of the string itself for a
 * text field, else of the field's JSON (the app's ObbelixEncryptHandler decodes it).
 */
public class Answers {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static JsonObject ok() {
        return fail(0, "");
    }

    public static JsonObject fail(int statusCode, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("statusCode", statusCode);
        answer.addProperty("msg", msg);
        return answer;
    }

    /** Encodes the named fields of answer in place and returns it. */
    public static JsonObject encode(JsonObject answer, String... fields) {
        for (String field : fields) {
            JsonElement value = answer.get(field);
            if (value == null || value.isJsonNull()) {
                continue;
            }
            String text = value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
                    ? value.getAsString() : value.toString();
            answer.addProperty(field, Base64.getEncoder().encodeToString(text.getBytes(UTF_8)));
        }
        return answer;
    }
}
