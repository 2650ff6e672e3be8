/*
 * Callback that receives the result of an operation once it finishes.
 */
package com.jieli.stream.dv.camaster.util.json.listener;

public interface OnCompletedListener<T> {
    void onCompleted(T obj);
}
