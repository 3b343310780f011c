/*
 * Checks the Baidu channel container against a BDGameSDK that the tests steer and inspect through
 * static fields. setUp makes the current activity known to JuHeSdk before onCreate, since
 * containers read their config through it. Most tests then init and log in, so results already
 * holds two entries and later callbacks start at index 2. Each game callback is recorded as its
 * method name and arguments.
 */
package com.gartavia.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.AssetManager;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHePayInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Proxy;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class JuHeSdkContainer_BaiDuTest {
    /** An activity whose assets a test may replace, as a game ships its own config files. */
    public static class GameActivity extends Activity {
        /**
         * Null means the activity's own packaged assets; a test sets this to read config files
         * from a zip instead.
         */
        AssetManager assets;

        @Override
        public AssetManager getAssets() {
            return this.assets != null ? this.assets : super.getAssets();
        }
    }

    private final List<String> results = new ArrayList<>();
    private ChannelUserInfo user;
    private GameActivity activity;
    private JuHeSdkContainer_BaiDu container;

    interface Game extends OnInitCallBack, OnChannelLoginCallback, OnPayCallBack {
    }

    /** The game's callbacks: each call as its name and arguments. */
    private final Game game = (Game) Proxy.newProxyInstance(Game.class.getClassLoader(), new Class<?>[] {Game.class},
            (proxy, method, args) -> {
                // Keeps the user object from onLoginSuccess so a test can check its fields.
                if (args[0] instanceof ChannelUserInfo) {
                    this.user = (ChannelUserInfo) args[0];
                }
                this.results.add(method.getName() + " " + Arrays.toString(args));
                return null;
            });

    @Before
    public void setUp() {
        this.activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        JuHeSdk.getInstance().setCurrentActivity(this.activity);
        this.container = new JuHeSdkContainer_BaiDu();
        this.container.onCreate(this.activity);
    }

    private void initAndLogin() {
        this.container.doChannelInit(this.activity, this.game);
        this.container.doChannelLogin(this.game);
    }

    @Test
    public void initReadsTheShippedConfigAndLifecycleIsForwarded() {
        this.container.doChannelInit(this.activity, this.game);
        assertEquals(Arrays.asList("onInitSuccess [null]"), this.results);
        // With the packaged config the orientation is landscape; the next test's JuHe_Landscape of
        // false gives portrait.
        assertEquals(BDGameSDKSetting.Orientation.LANDSCAPE, BDGameSDK.setting.orientation);
        assertEquals("4.1.1", this.container.getChannelSdkVersion());
        this.container.onPause(this.activity);
        assertTrue(BDGameSDK.paused);
        this.container.onResume(this.activity);
        assertFalse(BDGameSDK.paused);
    }

    @Test
    public void portraitConfigWithoutAppKeyFailsInitAndLogin() throws Exception {
        // An APK is a zip, so entries under assets/ become the activity's asset files once its
        // path is added.
        File apk = File.createTempFile("config", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/juhe_config.xml"));
            zip.write("<c><JuHe_Landscape>false</JuHe_Landscape></c>".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("assets/channel_config.xml"));
            // This channel config has an app id but no app key, which makes init fail with -10 and
            // the following login with -20.
            zip.write("<c><Channel_BAIDU_APPID>7</Channel_BAIDU_APPID></c>".getBytes(StandardCharsets.UTF_8));
        }
        this.activity.assets = new AssetManager();
        this.activity.assets.addAssetPath(apk.getPath());

        initAndLogin();
        assertEquals(Arrays.asList("onInitFailed [-10, channel baidusdk init failed, ]",
                "onLoginFailed [-20, channel baidusdk login failed, -1]"), this.results);
        assertEquals(BDGameSDKSetting.Orientation.PORTRAIT, BDGameSDK.setting.orientation);
    }

    @Test
    public void loginFillsUserInfoThenShowsFloatView() {
        initAndLogin();
        assertEquals("baidusdk", this.user.getChannel_deviceid());
        assertEquals(BDGameSDK.getLoginUid(), this.user.getChannel_userid());
        assertEquals(BDGameSDK.getLoginUid(), this.user.getChannel_username());
        assertEquals(BDGameSDK.getLoginAccessToken(), this.user.getChannel_token());
        assertTrue(BDGameSDK.floatViewShown);
    }

    @Test
    public void channelWindowsReportLogoutExceptCode20() {
        initAndLogin();
        // Code -20 from the account-change window is not passed on. Code -21 and the
        // session-invalid notice reach the game as onLogoutSuccess with "code:message".
        BDGameSDK.fireChangeAccount(-20, "switching");
        BDGameSDK.fireChangeAccount(-21, "switched");
        BDGameSDK.fireSessionInvalid(0, "expired");
        assertEquals(Arrays.asList("onLogoutSuccess [-21:switched]", "onLogoutSuccess [0:expired]"),
                this.results.subList(2, 4));
        // Four entries in all, two of them from init and login, which shows that -20 added
        // nothing.
        assertEquals(4, this.results.size());
    }

    @Test
    public void logoutEndsTheSession() {
        initAndLogin();
        this.container.doChannelLogout(this.game::onLogoutSuccess);
        assertEquals("onLogoutSuccess [channel baidusdk logout]", this.results.get(2));
        // Logout clears the SDK's login uid and hides the floating window.
        assertNull(BDGameSDK.getLoginUid());
        assertFalse(BDGameSDK.floatViewShown);
    }

    @Test
    public void payIsUnpaidUnlessTheChannelSaysPaid() {
        initAndLogin();
        JuHePayInfo payInfo = new JuHePayInfo("order-1", "gems", "6");
        this.container.doChannelPay(payInfo, this.game);
        // nextPayResult sets the channel's answer to the next pay call. The first call, made
        // before it is set here, comes back unpaid as -31; 0 means paid and -30 cancelled.
        BDGameSDK.nextPayResult = 0;
        this.container.doChannelPay(payInfo, this.game);
        BDGameSDK.nextPayResult = -30;
        this.container.doChannelPay(payInfo, this.game);
        assertEquals(Arrays.asList("onPayFailed [-31, channel baidusdk pay failed, 支付失败：unpaid]",
                "onPaySuccess [支付成功:paid]", "onPayFailed [-30, channel baidusdk pay failed, 取消支付]"),
                this.results.subList(2, 5));
        // The price "6" is in whole main units, so 6 × 100 gives 600 cents; the order id goes into
        // extInfo.
        assertEquals(600, BDGameSDK.lastOrder.totalPriceCent);
        assertEquals("order-1", BDGameSDK.lastOrder.extInfo);
    }

    @Test
    public void exitFinishesTheActivityAndEndsTheProcess() {
        int[] status = {-1};
        // System.exit checks the exitVM permission first, so this manager records the status and
        // throws, which keeps the test JVM running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
                if (perm.getName().startsWith("exitVM")) {
                    // The permission name is "exitVM." followed by the status, so "exitVM.0"
                    // yields 0 once the 7-character prefix is cut.
                    status[0] = Integer.parseInt(perm.getName().substring(7));
                    throw new SecurityException("exit trapped");
                }
            }
        });
        try {
            this.container.doChannelAppExit(() -> this.results.add("exit"));
        } catch (SecurityException expected) {
        } finally {
            // Restored in finally so that no later code runs under this manager.
            System.setSecurityManager(null);
        }
        // Exit finishes the activity, kills the process through Process and asks the VM to exit
        // with status 0.
        assertTrue(this.activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals(0, status[0]);
    }
}
