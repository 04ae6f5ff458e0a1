/*
 * Stand-in for the Baidu location SDK's BDLocationListener: what LocationClient calls with each
 * located BDLocation. The stand-in never calls onConnectHotSpotMessage (it has no hotspot check).
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}
