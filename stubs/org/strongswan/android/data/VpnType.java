// Stand-in for the strongSwan VPN engine (a device-level service no registry serves): the kind of
// VPN a profile asks for. Only the type the app builds is listed.
package org.strongswan.android.data;

public enum VpnType {
    IKEV2_EAP
}
