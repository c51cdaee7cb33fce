// Stand-in for the strongSwan VPN engine (a device-level service no registry serves): the
// VpnService the app starts with a profile to connect and with no profile to disconnect. It
// carries no packets; it checks the profile and moves VpnStateService through the states.
package org.strongswan.android.logic;

import android.content.Intent;
import android.net.VpnService;
import android.text.TextUtils;

import org.strongswan.android.data.VpnProfile;

public class CharonVpnService extends VpnService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnStateService state = VpnStateService.current;
        if (state == null) {
            return START_NOT_STICKY;
        }
        VpnProfile profile = null;
        if (intent != null && intent.getExtras() != null) {
            profile = (VpnProfile) intent.getExtras().getSerializable("profile");
        }
        if (profile == null) {
            state.disconnect();
        } else if (TextUtils.isEmpty(profile.getGateway())) {
            state.move(VpnStateService.State.CONNECTING, VpnStateService.State.DISABLED, VpnStateService.ErrorState.LOOKUP_FAILED);
        } else if (TextUtils.isEmpty(profile.getUsername()) || TextUtils.isEmpty(profile.getPassword())) {
            state.move(VpnStateService.State.CONNECTING, VpnStateService.State.DISABLED, VpnStateService.ErrorState.AUTH_FAILED);
        } else {
            // Any non-empty gateway, username and password count as connected; strongSwan reaches
            // CONNECTED only after the gateway accepts the credentials.
            state.move(VpnStateService.State.CONNECTING, VpnStateService.State.CONNECTED, VpnStateService.ErrorState.NO_ERROR);
        }
        return START_NOT_STICKY;
    }
}
