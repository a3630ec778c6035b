package app.common;

/** 带 boolean 参数的回调接口 */
public interface BooleanCallback {
    void onResult(boolean result);
}
