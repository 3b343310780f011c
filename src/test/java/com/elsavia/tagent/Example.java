/*
 * Walks a game through the Baidu channel and the event agent in one Robolectric run, printing each
 * callback it receives. It sets the current activity before onCreate, then inits, logs in, pays
 * and logs out. Next it configures a TagentManager and records the events named in the events
 * property. It then drives one flush and one upload by hand and reports how many record files
 * remain.
 */
package com.elsavia.tagent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.container.JuHeSdkContainer_BaiDu;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHePayInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * The game's part, run by `mvn -q test -Dtest=Example`; in the agent's package only to wait for
 * its worker thread.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /** The game's callbacks; here each prints what it receives. */
    interface Game extends OnInitCallBack, OnChannelLoginCallback, OnPayCallBack {
    }

    /**
     * One proxy serves all the game's callbacks; every method on them returns void, so null is a
     * fine result.
     */
    private final Game game = (Game) Proxy.newProxyInstance(Game.class.getClassLoader(), new Class<?>[] {Game.class},
            (proxy, method, args) -> {
                // The user object has no toString, so its fields are spelled out before printing.
                if (args[0] instanceof ChannelUserInfo) {
                    ChannelUserInfo user = (ChannelUserInfo) args[0];
                    args[0] = "uid " + user.getChannel_userid() + ", name " + user.getChannel_username()
                            + ", token " + user.getChannel_token() + ", device " + user.getChannel_deviceid();
                }
                System.out.println(method.getName() + " " + Arrays.toString(args));
                return null;
            });

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JuHeSdk.getInstance().setCurrentActivity(activity);
        JuHeSdkContainer_BaiDu container = new JuHeSdkContainer_BaiDu();
        container.onCreate(activity);
        container.doChannelInit(activity, this.game);
        container.doChannelLogin(this.game);
        container.doChannelPay(new JuHePayInfo("order-1", "60 gems", "6"), this.game);
        // Logout takes an OnLogoutCallBack, which Game doesn't extend, so a method reference
        // adapts it.
        container.doChannelLogout(this.game::onLogoutSuccess);

        TagentConfig config = new TagentConfig();
        config.innerServerURI = System.getProperty("server", "http://127.0.0.1:8765/");
        config.appKey = System.getProperty("appKey", "demo-key");
        // Sixty-second intervals keep the scheduled flush and upload from firing, so runAction(1)
        // and runAction(2) do them now instead.
        config.flushInterval = 60000;
        config.uploadInterval = 60000;
        TagentManager manager = new TagentManager(activity, new TagentOptions());
        manager.applyConfig(activity, config);
        String events = System.getProperty("events", "login,levelup,login");
        for (String event : events.split(",")) {
            manager.recordEvent(event, null);
        }
        manager.runAction(1);
        manager.runAction(2);
        // Runs the tasks due now on the worker looper without moving its clock, so the delayed
        // ones stay queued.
        shadowOf(manager.handler.getLooper()).idle();
        System.out.println("agent: recorded " + events + ", flushed, uploaded to " + config.innerServerURI
                + "; files kept: " + new File(activity.getFilesDir(), "tagent").list().length);
    }
}
