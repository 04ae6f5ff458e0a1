/*
 * Drives NetworkStateReceiver with each kind of active network through Robolectric's connectivity
 * shadow and checks the toast text it shows. Each case row holds the connection type (null for no
 * active network), the mobile subtype and the expected toast. The receiver is called directly with
 * a connectivity-change intent instead of being registered.
 */
package com.lorrirex.common.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {

    @Test
    public void toastsTheNetworkKind() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Object[][] cases = {
                {null, 0, "无网络连接"},
                {ConnectivityManager.TYPE_WIFI, 0, "wifi网络连接"},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, "2G网络连接"},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPAP, "3G网络连接"},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "4G网络连接"}};
        for (Object[] c : cases) {
            // A null type clears the active network; otherwise the active network is a connected
            // NetworkInfo with the case's type and subtype.
            shadowOf(connectivity).setActiveNetworkInfo(c[0] == null ? null : ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, (Integer) c[0], (Integer) c[1], true, NetworkInfo.State.CONNECTED));
            new NetworkStateReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Only the latest toast is read, so each case must show a new toast or it would see
            // the previous case's text.
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
    }
}
