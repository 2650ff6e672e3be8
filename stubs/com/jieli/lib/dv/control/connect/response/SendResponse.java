package com.jieli.lib.dv.control.connect.response;

/**
 * Stand-in for the camera SDK's request answer: the code the camera returns, 1 when it took the
 * request.
 */
public interface SendResponse {
    void onResponse(Integer code);
}
