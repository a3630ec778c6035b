/*
 * Single-method hook that ListRefreshTask calls when its results need no confirmation.
 */
package app.common;

// 回调接口，用于任务完成后的交互操作
public interface CompletionCallback {
    void onComplete();
}
