/*
 * A test harness: start must run before the app is exercised, and stop must end each test. start
 * mounts external storage, binds the API server to the port named in api_base_url and registers a
 * VpnStateService for binding. run, runUntil and login then drive the main looper through step.
 */
package com.torvavel.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.torvavel.vpn.server.ApiServer;
import com.torvavel.vpn.ui.MyApplication;

import java.net.BindException;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.VpnStateService;

/**
 * Does the host's part for the app under Robolectric: starts the API server stand-in, creates the
 * services that Android would create, and runs the main looper in step with the clock.
 */
public class AppHarness {
    public final Application app = RuntimeEnvironment.getApplication();
    public ApiServer server;
    public VpnStateService vpn;

    public AppHarness start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new ApiServer();
        // The URL must give its port explicitly, since URL.getPort returns -1 otherwise.
        int port = new URL(app.getString(R.string.api_base_url)).getPort();
        // Another test run on this machine may hold the port for a while: wait for it.
        for (long end = System.currentTimeMillis() + 300000; ; Thread.sleep(200)) {
            try {
                // Attempts repeat every 200 ms for up to 300000 ms, which is five minutes. The
                // sleep runs only after a failed bind, and a bind failure past the deadline is
                // rethrown.
                server.start(port);
                break;
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
        vpn = Robolectric.buildService(VpnStateService.class).create().get();
        // Registering the binder makes the app's bindService call to VpnStateService receive this
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VpnStateService.class), vpn.onBind(new Intent()));
        return this;
    }

    /** Stops the server and lets the app's ping round end, so that it does not run into the next test. */
    public void stop() {
        server.stop();
        try {
            // A null executor means there is nothing to wait for. The wait is capped at 30
            // seconds, and an interrupt is rethrown unchecked.
            if (MyApplication.pingExecutor != null) {
                MyApplication.pingExecutor.shutdown();
                MyApplication.pingExecutor.awaitTermination(30, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Logs in through ApiClient.login and keeps the token where the app reads it, as MainActivity does. */
    public String login() throws Exception {
        // A one-slot array lets the anonymous handler write the reply that the test then reads.
        final String[] reply = new String[1];
        // The handler runs on the main looper, so the reply arrives only while runUntil steps that
        // looper.
        unnamed.ApiClient.login(new android.os.Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                reply[0] = String.valueOf(msg.obj);
            }
        }, 1);
        runUntil(() -> reply[0] != null);
        // The reply is parsed as JSON, and its token field is both stored and returned.
        return MyApplication.token = new org.json.JSONObject(reply[0]).getString("token");
    }

    /** Runs the looper for the given time, starting the VPN service whenever the app asks for it. */
    public void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /** Runs the looper until the condition holds, at most 30 seconds; answers whether it held. */
    public boolean runUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // The condition is checked before each step, so one that is already true returns at once
        // without running the looper.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    private void step() throws Exception {
        Thread.sleep(20);
        // Real sleep and looper time advance together by 20 ms, so delayed messages come due at
        // about the rate real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Intent intent;
        // Every started-service request is drained. Only CharonVpnService ones are built and
        // started, with flags 0 and start id 1; the rest are dropped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (CharonVpnService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(CharonVpnService.class, intent).create().startCommand(0, 1);
            }
        }
    }
}
