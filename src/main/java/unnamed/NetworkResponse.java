package unnamed;

/**
 * An HTTP response: status code and body.
 */
public class NetworkResponse {
    private final int code;
    private final String body;

    public NetworkResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
