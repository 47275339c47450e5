/*
 * Callback that receives any number of result values when a task finishes.
 */
package soltenia.com.pdp.models;

public interface TaskLoadedCallback {
    void onTaskDone(Object... values);
}
