/*
 * Keeps the current network type in a static field and tells the app when connectivity appears or
 * disappears. init registers one receiver for connectivity-change broadcasts; each broadcast
 * re-runs detectNetworkState and, when the state crosses between UNAVAILABLE and any other type,
 * posts NETWORK_STATE_CHANGED through MessagePump with a bundle_network_available flag.
 * getNetworkState and isNetworkAvailable read the cached value, detecting it with the application
 * context on first use if no broadcast has set it yet.
 */
package com.zendarel.ta.lib.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.log.Logger;

public class NetworkStateMonitor {
    private static NetworkStateMonitor instance;
    private static NetworkType currentState;

    /**
     * Synchronized so concurrent first calls create and register a single instance; later calls do
     * nothing.
     */
    public synchronized static void init(Context context){
        if(instance == null){
            instance = new NetworkStateMonitor(context);
        }
    }

    private NetworkStateMonitor(Context context){
        NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();

        context.registerReceiver(
                networkChangeReceiver,
                new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    /**
     * Any type other than UNAVAILABLE counts as available, 2G WAP included.
     */
    public static boolean isNetworkAvailable(){
        return getNetworkState()!=NetworkType.UNAVAILABLE;
    }

    public static NetworkType getNetworkState(){
        if(currentState == null){
            currentState = detectNetworkState(MyApplication.getInstance());
        }

        return currentState;
    }

    private static NetworkType detectNetworkState(Context context) {
        NetworkType networkState = null;
        NetworkInfo networkInfo = null;

        try{
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = cm.getActiveNetworkInfo();
            // No active network, or one that is neither connected, connecting nor roaming, leaves
            // the state null, which becomes UNAVAILABLE below.
            if (networkInfo == null
                    || (!networkInfo.isConnectedOrConnecting() && !networkInfo.isRoaming())) {
                networkState = null;

            } else { // Network is available
                // Network types other than Wi-Fi and mobile match neither branch and also end up
                // UNAVAILABLE.
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkState = NetworkType.WIFI;
                }
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // Subtype codes up to NETWORK_TYPE_CDMA count as 2G, or 2G WAP when the extra
                    // info contains "wap"; any higher code, such as LTE, counts as 3G.
                    if ( networkInfo.getSubtype() <= TelephonyManager.NETWORK_TYPE_CDMA ) {
                        if ( isWapProxy(networkInfo.getExtraInfo()) ) {
                            networkState = NetworkType.NET_2G_WAP;
                        } else {
                            networkState = NetworkType.NET_2G;
                        }

                    } else {
                        networkState = NetworkType.NET_3G;
                    }
                }
            }
        }catch(Exception e ){
            // Any failure while querying connectivity is printed and treated as no network.
            e.printStackTrace();
        }

        if ( networkState == null ) {
            networkState = NetworkType.UNAVAILABLE;
        }
        // Wi-Fi is named "wifi"; other types take the extra info or subtype name, which is set
        // even on UNAVAILABLE when a NetworkInfo existed.
        if ( networkState == NetworkType.WIFI ) {
            networkState.setNetworkName("wifi");
        } else {
            if (networkInfo != null) {
                networkState.setNetworkName(getNetworkName(networkInfo));
            }
        }
        // telephony
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierOperator = tm.getNetworkOperatorName();
        // A null or empty operator name is stored as "unknown".
        if( carrierOperator==null || carrierOperator.length()==0){
            networkState.setOperatorName("unknown");
        }else{
            networkState.setOperatorName(carrierOperator);
        }

        return networkState;
    }

    private static String getNetworkName(NetworkInfo networkInfo) {
        String ret = networkInfo.getExtraInfo();
        // Prefers the extra info and falls back to the subtype name when it is null.
        return ret == null ? networkInfo.getSubtypeName() : ret;
    }

    private static boolean isWapProxy(String extraInfo) {
        return extraInfo != null && extraInfo.contains("wap");
    }

    class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The previous value is taken before re-detection. A null previous value counts as not
            // UNAVAILABLE, so a first broadcast finding no network posts false, while one finding
            // Wi-Fi posts nothing.
            final NetworkType lastNetworkState = currentState;
            currentState = detectNetworkState(MyApplication.getInstance());
            Logger.debug("lastNetworkState: %s", lastNetworkState);
            Logger.debug("currentNetworkState: %s", currentState);

            Bundle bundle = new Bundle();
            if(lastNetworkState == NetworkType.UNAVAILABLE && currentState!=NetworkType.UNAVAILABLE){
                Logger.debug("NETWORK_STATE_CHANGED");
                bundle.putBoolean("bundle_network_available", true);
                MessagePump.getInstance().post(Message2.MessageType.NETWORK_STATE_CHANGED, bundle);
            }

            if(lastNetworkState != NetworkType.UNAVAILABLE && currentState==NetworkType.UNAVAILABLE){
                Logger.debug("NETWORK_STATE_CHANGED");
                bundle.putBoolean("bundle_network_available", false);
                MessagePump.getInstance().post(Message2.MessageType.NETWORK_STATE_CHANGED, bundle);
            }
        }
    }
}
