/*
 * Names five hotspot phases: disabling, disabled, enabling, enabled and failed.
 */
package com.my.file.free.function.transfer.sdk.net.wifi;

public enum WifiApState{
	WIFI_AP_STATE_DISABLING,
	WIFI_AP_STATE_DISABLED,
	WIFI_AP_STATE_ENABLING,
	WIFI_AP_STATE_ENABLED,
	WIFI_AP_STATE_FAILED
}
