package unnamed;

import java.util.Map;

/**
 * A push message: its data as key and value.
 */
public class PushMessage {
    private final Map<String, String> data;

    public PushMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
