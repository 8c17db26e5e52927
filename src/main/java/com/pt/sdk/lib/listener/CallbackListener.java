package com.pt.sdk.lib.listener;

/**
 * Receives the outcome of an SDK job: a status (1 done, 0 failed, 2 cancelled, as each job says)
 * and its result.
 */
public interface CallbackListener<T> {
    void callback(int status, T result);
}
