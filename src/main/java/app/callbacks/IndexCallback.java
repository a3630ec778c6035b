/*
 * A single-method callback that is handed an int index.
 */
package app.callbacks;

public interface IndexCallback  {

    void accept(int index);
}
