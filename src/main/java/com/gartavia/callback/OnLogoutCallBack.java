/*
 * Tells the game that a logout it asked for has finished.
 */
package com.gartavia.callback;

public interface OnLogoutCallBack {
    void onLogoutSuccess(String msg);
}
