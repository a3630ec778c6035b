package source;

/**
 * Metadata that travels with a request (see RequestDispatcher).
 */
public class RequestMeta {
}
