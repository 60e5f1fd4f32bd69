/*
 * Receives the outcome of one song server request, on the main thread.
 */
package com.cylezo.musictube.helper;

public interface RetrieveCallback {

    /** The server's answer. */
    void onSuccess(String result);

    /** The HTTP status of a failed request, or -1 when the server could not be reached. */
    void onError(int status);
}
