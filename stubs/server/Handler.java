package server;

import com.google.gson.JsonObject;

/**
 * Part of the stand-in server (stubs/server): answers one API code. The returned object is the
 * JSON answer, an envelope with "statusCode" (0 for success) and "msg" beside the model's fields
 * (see Answers).
 */
public interface Handler {

    JsonObject handle(Call call) throws Exception;
}
