package messaging;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plugin.ActivityResultState;

/* Stand-in for the engine's JSON method codec: a call is {"method", "args"}, a success envelope [result], an error [code, message, details]. */
public class JsonCodec {
    public String encodeSuccess(Object result) {
        return new JSONArray().put(JSONObject.wrap(result)).toString();
    }

    public String encodeError(String code, String message, Object details) {
        return new JSONArray().put(code).put(message).put(JSONObject.wrap(details)).toString();
    }

    public ActivityResultState decodeCall(String message) {
        try {
            JSONObject call = new JSONObject(message);
            return new ActivityResultState(call.getString("method"), call.opt("args"));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid method call: " + message, e);
        }
    }
}
