/*
 * Single-method callback that receives one boolean when a dismissal is reported.
 */
package app.common;

/**
 * 对话框回调接口。
 */
public interface DismissListener {
    void onDismiss(boolean dismissed);
}
