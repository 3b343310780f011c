// Stand-in for the channel game SDK, a sign-in and billing service that can't be had: it answers
// from its init, session and float view state. Its windows aren't shown: the fire* calls and the
// public fields let a test or the example play the user's part.
package com.baidu.gamesdk;

import android.app.Activity;

import com.baidu.platformsdk.PayOrderInfo;

import java.util.UUID;

public class BDGameSDK {
    public static BDGameSDKSetting setting;
    public static boolean floatViewShown;
    public static boolean paused;
    /** The result of the next pay: unpaid unless a caller sets it. */
    public static int nextPayResult = -31;
    public static PayOrderInfo lastOrder;
    private static boolean inited;
    private static int sessions;
    private static String uid;
    private static String token;
    private static IResponse<Void> changeAccountListener;
    private static IResponse<Void> sessionInvalidListener;

    public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> response) {
        BDGameSDK.setting = setting;
        inited = setting.appID > 0 && setting.appKey != null && !setting.appKey.isEmpty();
        response.onResponse(inited ? 0 : -10, inited ? "inited" : "bad app id or key", null);
    }

    public static void setSuspendWindowChangeAccountListener(Activity activity, IResponse<Void> listener) {
        changeAccountListener = listener;
    }

    public static void setSessionInvalidListener(IResponse<Void> listener) {
        sessionInvalidListener = listener;
    }

    public static void fireChangeAccount(int resultCode, String resultDesc) {
        changeAccountListener.onResponse(resultCode, resultDesc, null);
    }

    public static void fireSessionInvalid(int resultCode, String resultDesc) {
        logout();
        sessionInvalidListener.onResponse(resultCode, resultDesc, null);
    }

    public static void login(Activity activity, IResponse<Void> response) {
        if (inited) {
            uid = String.valueOf(100000 + ++sessions);
            token = UUID.randomUUID().toString();
        }
        response.onResponse(inited ? 0 : -20, inited ? "logged in" : "not inited", null);
    }

    public static String getLoginUid() {
        return uid;
    }

    public static String getLoginAccessToken() {
        return token;
    }

    public static void getAnnouncementInfo(Activity activity) {
    }

    public static void logout() {
        uid = null;
        token = null;
        floatViewShown = false;
    }

    public static void showFloatView(Activity activity) {
        floatViewShown = uid != null;
    }

    public static void pay(Activity activity, PayOrderInfo order, String notifyUrl, IResponse<PayOrderInfo> response) {
        lastOrder = order;
        int result = uid == null ? -31 : nextPayResult;
        nextPayResult = -31;
        response.onResponse(result, result == 0 ? "paid" : "unpaid", order);
    }

    public static void onPause(Activity activity) {
        paused = true;
    }

    public static void onResume(Activity activity) {
        paused = false;
    }

    /** The user confirms the exit dialog. */
    public static void gameExit(Activity activity, OnGameExitListener listener) {
        listener.onGameExit();
    }
}
