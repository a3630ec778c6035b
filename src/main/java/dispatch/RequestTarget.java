package dispatch;

/**
 * Where a request goes: a base URL and a path under it.
 */
public class RequestTarget {
    public String baseUrl;
    public String path;
}
