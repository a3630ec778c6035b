/*
 * Contract for a callback that takes no input and returns nothing.
 */
package app.common;

/**
 * 无参数、无返回值的回调接口
 */
public interface Action {
    void execute();
}
