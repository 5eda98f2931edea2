package ps.intro.iptvupdate;

// The error ApiClient reports: the HTTP status (-1 when there is none), the URL and the reason.

public class ApiError extends Exception {

    private final int code;
    private final String url;

    public ApiError(int code, String url, String message) {
        super(message);
        this.code = code;
        this.url = url;
    }

    public int getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }
}
