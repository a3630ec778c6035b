/*
 * Receives the result of an asynchronous HttpUtils request: the raw body on success, otherwise a
 * code and a message.
 */
package app.common;

public interface HttpCallback {
    void onSuccess(String responseBody);

    void onFailure(int code, String message);
}
