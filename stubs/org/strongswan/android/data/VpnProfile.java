// Stand-in for the strongSwan VPN engine (a device-level service no registry serves): the profile
// the app builds and hands to CharonVpnService as the serializable extra "profile".
package org.strongswan.android.data;

import java.io.Serializable;

public class VpnProfile implements Serializable {
    private String mName, mGateway, mUsername, mPassword;
    private VpnType mVpnType;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getGateway() {
        return mGateway;
    }

    public void setGateway(String gateway) {
        mGateway = gateway;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    /**
     * Unlike strongSwan's profile, this one has no getVpnType, so the type set here cannot be read
     * back.
     */
    public void setVpnType(VpnType type) {
        mVpnType = type;
    }
}
