package source;

import java.io.IOException;

/**
 * Receives a request's target, spec, metadata and failure, and sends it on.
 */
public interface RequestDispatcher {
    void dispatch(String baseUrl, String path, RequestSpec spec, RequestMeta meta, IOException exception, boolean flag);
}
