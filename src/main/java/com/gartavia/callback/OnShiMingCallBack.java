package com.gartavia.callback;

/**
 * Real-name verification result; this channel never reports one.
 */
public interface OnShiMingCallBack {
}
