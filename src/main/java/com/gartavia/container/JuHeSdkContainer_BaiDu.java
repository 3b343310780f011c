/*
 * Adapts the Baidu game SDK to the IContainer channel interface. doChannelInit reads orientation
 * and app credentials from bundled XML config, initialises BDGameSDK, and registers account-switch
 * and session-invalid listeners. Those listeners report logouts through the callback that
 * doChannelLogin stores. Payment, exit, the float view and the pause/resume hooks forward to
 * BDGameSDK, while many other interface methods have empty bodies. The stored activity comes from
 * onCreate or doChannelInit, and the login, pay, float and exit calls use it, so one of those two
 * must run first.
 */
package com.gartavia.container;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platformsdk.PayOrderInfo;
import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeXmlTools;

public class JuHeSdkContainer_BaiDu implements IContainer {

    private Activity activity;
    /**
     * Set by doChannelLogin and read by the listeners registered in doChannelInit, so login must
     * have happened before those listeners fire.
     */
    private OnChannelLoginCallback lcb;

    private String baidu_appid;
    private String baidu_appkey;

    /**
     * Portrait only when JuHe_Landscape reads exactly "false"; any other text gives landscape.
     */
    private BDGameSDKSetting.Orientation orientation;

    private String accesstoken_baidu;

    @Override
    public String getChannelSdkVersion() {
        return "4.1.1";
    }

    @Override
    public void doChannelInit(Activity activity, final OnInitCallBack icb) {

        this.activity = activity;

        Log.d("kxd", "do baidu init");
        String isLand = JuHeXmlTools.readXmlMsg(JuHeSdk.getInstance().getCurrentActivity(),
                "juhe_config.xml", "JuHe_Landscape");
        // The comparison is exact and case-sensitive, so "False" selects landscape.
        if (isLand.equals("false")) {
            orientation = BDGameSDKSetting.Orientation.PORTRAIT;//竖屏游戏
        } else {
            orientation = BDGameSDKSetting.Orientation.LANDSCAPE;//横屏游戏
        }

        baidu_appid = JuHeXmlTools.readXmlMsg(JuHeSdk.getInstance().getCurrentActivity(),
                "channel_config.xml", "Channel_BAIDU_APPID");
        baidu_appkey = JuHeXmlTools.readXmlMsg(JuHeSdk.getInstance().getCurrentActivity(),
                "channel_config.xml", "Channel_BAIDU_APPKEY");

        BDGameSDKSetting mBDGameSDKSetting = new BDGameSDKSetting();
        // The app id must be a decimal integer string. Otherwise Integer.parseInt throws
        // NumberFormatException, and init stops before BDGameSDK.init runs.
        mBDGameSDKSetting.setAppID(Integer.parseInt(baidu_appid));
        mBDGameSDKSetting.setAppKey(baidu_appkey);
        mBDGameSDKSetting.setDomain(BDGameSDKSetting.Domain.RELEASE);
        mBDGameSDKSetting.setOrientation(orientation);

        BDGameSDK.init(this.activity, mBDGameSDKSetting,
                new IResponse<Void>() {
                    @Override
                    public void onResponse(int resultCode, String resultDesc, Void extraData) {
                        // Code 0 reports success. -10 logs and then falls through into default,
                        // because it has no break, so -10 and every other code call onInitFailed
                        // with the code as the message.
                        switch (resultCode) {
                            case 0:
                                Log.d("kxd", "baidu init success");
                                icb.onInitSuccess(null);//初始化成功
                                break;

                            case -10:
                                Log.d("kxd", "baidu init failed");
                            default://初始化失败
                                String message = String.valueOf(resultCode);
                                icb.onInitFailed(message, "channel baidusdk init failed", "");
                                break;
                        }
                    }
                });

        BDGameSDK.setSuspendWindowChangeAccountListener(
                this.activity, new IResponse<Void>(){

                    @Override
                    public void onResponse(int resultCode, String resultDesc,
                                           Void extraData) {
                        Log.i("kxd", "setSuspendWindowChangeAccountListener , resultCode = " + resultCode
                                + ", resultDesc = " + resultDesc);
                        // Codes 0, -21 and every other code except -20 report a logout to the
                        // stored login callback; only -20 is ignored.
                        switch(resultCode) {

                            case -21:
                                JuHeSdkContainer_BaiDu.this.lcb.onLogoutSuccess(resultCode+":"+resultDesc);
                                break;

                            case 0://登出成功
                                JuHeSdkContainer_BaiDu.this.lcb.onLogoutSuccess(resultCode+":"+resultDesc);
                                break;

                            case -20:
                                break;

                            default:
                                JuHeSdkContainer_BaiDu.this.lcb.onLogoutSuccess(resultCode+":"+resultDesc);
                                break;
                        }
                    }
                });

        BDGameSDK.setSessionInvalidListener(
                new IResponse<Void>(){

                    @Override
                    public void onResponse(int resultCode, String resultDesc, Void extraData) {
                        Log.i("kxd", "setSessionInvalidListener , resultCode = " + resultCode
                                + ", resultDesc = " + resultDesc);
                        // Only result 0 reports a logout here; other codes are just logged.
                        if (resultCode == 0) {
                            JuHeSdkContainer_BaiDu.this.lcb.onLogoutSuccess(resultCode+":"+resultDesc);
                        }

                    }

                });
    }


    @Override
    public void doChannelLogin(final OnChannelLoginCallback lcb) {
        Log.d("kxd", "do baidu login");

        // Kept for the account-switch and session-invalid listeners set up in doChannelInit.
        this.lcb = lcb;

        BDGameSDK.login(this.activity, new IResponse<Void>() {


            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                Log.d("kxd", "baidu login, this resultCode is " + resultCode);

                switch (resultCode) {
                    // On success, the token and uid are read from BDGameSDK. The uid fills both
                    // user id and username, and the device id is the fixed "baidusdk". The
                    // announcement request and the float view follow the success callback.
                    case 0:
                        ChannelUserInfo userInfo = new ChannelUserInfo();
                        userInfo.setChannel_deviceid("baidusdk");
                        userInfo.setChannel_token(BDGameSDK.getLoginAccessToken());
                        userInfo.setChannel_userid(BDGameSDK.getLoginUid());
                        userInfo.setChannel_username(BDGameSDK.getLoginUid());
                        lcb.onLoginSuccess(userInfo);
                        Log.d("kxd", "baidu login,1111111111111111111111");

                        BDGameSDK.getAnnouncementInfo( activity);//获取公告信息
                        JuHeSdkContainer_BaiDu.this.doChannelShowFloat();
                        break;

                    default:
                        // Every non-zero code is a login failure, passed on as a string with a
                        // fixed description and "-1".
                        String message = String.valueOf(resultCode);
                        lcb.onLoginFailed(message, "channel baidusdk login failed", "-1");
                        break;

                }
            }
        });
    }

    @Override
    public void doChannelSwitchAccount(OnLogoutCallBack logoutcb) {

    }

    @Override
    public void doChannelLogout(OnLogoutCallBack logoutcb) {
        Log.d("kxd", "do baidu logout");
        // The logout callback runs right after BDGameSDK.logout() returns, without waiting for any
        // SDK result.
        BDGameSDK.logout();

        logoutcb.onLogoutSuccess("channel baidusdk logout");
    }

    @Override
    public void doChannelShowGameCenter() {

    }

    @Override
    public void doChannelShowFloat() {
        Log.d("kxd", "do baidu ShowFloat");
        BDGameSDK.showFloatView(this.activity);
    }

    @Override
    public void doChannelHideFloat() {
        Log.d("kxd", "do baidu HideFloat");
    }

    @Override
    public void doChannelPay(JuHePayInfo payInfo, final OnPayCallBack pcb) {
        Log.d("kxd", "do baidu Pay");
        PayOrderInfo payOrderInfo = new PayOrderInfo();
        payOrderInfo.setCooperatorOrderSerial(payInfo.getJuHeOrderId()); //订单号
        payOrderInfo.setProductName(payInfo.getProductName()); //商品名称
        // The price must be a whole-number string, multiplied by 100 into cents: "6" gives 600.
        // Long.parseLong throws on a value such as "6.5".
        payOrderInfo.setTotalPriceCent(Long.parseLong(payInfo.getProductPrice()) * 100);
        payOrderInfo.setRatio(10);
        // The JuHe order id serves as both the cooperator serial and the extension info.
        payOrderInfo.setExtInfo(payInfo.getJuHeOrderId());
        payOrderInfo.setCpUid(BDGameSDK.getLoginUid());

        BDGameSDK.pay(this.activity, payOrderInfo, null, new IResponse<PayOrderInfo>() {

            @Override
            public void onResponse(int resultCode, String resultDesc, PayOrderInfo extraData) {
                String resultStr;
                // 0 reports success, while -31 (failure) and -30 (cancellation) both go to
                // onPayFailed. Any other code calls neither callback.
                switch (resultCode) {
                    case 0:
                        resultStr = "支付成功:" + resultDesc;
                        pcb.onPaySuccess(resultStr);
                        break;
                    case -31:
                        resultStr = "支付失败：" + resultDesc;
                        String message = String.valueOf(resultCode);
                        pcb.onPayFailed(message, "channel baidusdk pay failed", resultStr);
                        break;
                    case -30:
                        resultStr = "取消支付";
                        message = String.valueOf(resultCode);
                        pcb.onPayFailed(message, "channel baidusdk pay failed", resultStr);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void doChannelSubmitGameData(JuHeGameData gameData, String dataType) {

        Log.d("kxd", "do baidu SubmitGameData " + dataType);
        // Every data-type branch is empty, so submitting game data only logs.
        if(dataType.equals(JuHeConstants.JUHE_DATA_CREATE_ROLE)){

        }else if(dataType.equals(JuHeConstants.JUHE_DATA_ROLE_LEVELUP)){

        }else if(dataType.equals(JuHeConstants.JUHE_DATA_ROLE_LOGIN)){

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBackPressed(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onPause(Activity activity) {
        // Forwards the activity passed in, not the stored one.
        BDGameSDK.onPause(activity);
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        BDGameSDK.onResume(activity);
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onCreate(Activity activity) {
        // Stores the activity that later SDK calls use; doChannelInit overwrites it with its own
        // argument.
        this.activity = activity;
    }

    @Override
    public void doChannelAppExit(final OnAppExitCallBack exit) {
        // The SDK decides when to exit. When it reports exit, the stored activity is finished and
        // the process is killed.
        BDGameSDK.gameExit(this.activity, new OnGameExitListener() {

            @Override
            public void onGameExit() {

                Log.d("kxd", "baidu doChannelAppExit  onGameExit");

                JuHeSdkContainer_BaiDu.this.activity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);

                exit.ChannelSDKExit();
            }
        });
    }

    @Override
    public void doChannelShowFloat(Activity activity) {
        // The argument is ignored; the float view is shown on the stored activity, the same as the
        // no-argument overload.
        BDGameSDK.showFloatView(this.activity);
    }

    @Override
    public void doChannelShiMing(int flag, OnShiMingCallBack smcb) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
