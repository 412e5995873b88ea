package com.zendarel.ta.lib.network;

/**
 * Kind of the current connection. NetworkStateMonitor also records on the constant the network's
 * name (access point or "wifi") and the carrier's name as last detected.
 */
public enum NetworkType {
    UNAVAILABLE("unavailable"),
    WIFI("wifi"),
    NET_2G("2g"),
    NET_2G_WAP("2g_wap"),
    NET_3G("3g");

    private final String type;
    private String networkName;
    private String operatorName;

    NetworkType(String type) {
        this.type = type;
    }

    /**
     * The short label reported in analytics events, e.g. "wifi" or "3g".
     */
    public String getNetworkType() {
        return type;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }
}
