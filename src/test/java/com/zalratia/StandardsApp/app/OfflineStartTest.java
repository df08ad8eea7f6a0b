/*
 * Starts the app with the server up but the network reported as a disconnected Wi-Fi connection,
 * and expects the app to stay as it was. settle waits only until the local standards have been
 * parsed. A fixed one-second sleep then gives background work time to finish, and idling the main
 * looper runs whatever it posted before the state is checked.
 */
package com.zalratia.StandardsApp.app;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zalratia.StandardsApp.helper.DataHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflineStartTest {

    @Test
    public void anOfflineStartLeavesTheAppAsItIs() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The arguments give DISCONNECTED as detailed state and state, TYPE_WIFI with subtype 0,
        // and isAvailable true, so a network type exists but there is no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        MainActivity activity = CloudStart.start();
        CloudStart.settle(() -> DataHelper.getStandards() != null);
        // The sleep lets background threads finish before the main looper is drained.
        Thread.sleep(1000);
        // Runs the tasks those threads posted, so their effects happen before the check.
        shadowOf(Looper.getMainLooper()).idle();

        CloudStart.assertAppAsItIs(activity);
    }
}
