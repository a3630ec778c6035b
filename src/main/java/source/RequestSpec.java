package source;

/**
 * What a request asks for (see RequestDispatcher).
 */
public class RequestSpec {
}
