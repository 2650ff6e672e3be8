/*
 * Stand-in for the camera SDK's request answer: the code the camera returns, 1 when it took the
 * request.
 */
package com.jieli.lib.dv.control.connect.response;

public interface SendResponse {
    void onResponse(Integer code);
}
