package plugin;

import org.json.JSONObject;

/*
 * Stand-in for the embedding's method call, which also holds the app's wait on an activity result:
 * payload is the method (or the activity), pendingResult the call waiting on the result.
 */
public final class ActivityResultState {
    public final Object payload;
    public final Object arguments;
    public Object pendingResult;

    public ActivityResultState(Object payload, Object arguments) {
        this.payload = payload;
        this.arguments = arguments;
    }

    public Object argument(String key) {
        return arguments instanceof JSONObject ? ((JSONObject) arguments).opt(key) : null;
    }
}
