package com.alvovan.lib.server.listeners;

import com.android.volley.VolleyError;

/**
 * The answer to a server request, delivered on the main thread: the parsed result, a reply that
 * could not be read, or a network or HTTP error.
 */
public interface RequestListener {

    void onRequestSucceed(Object result);

    void onRequestFailed(String reason);

    void onRequestGetsVolleyError(VolleyError error);
}
