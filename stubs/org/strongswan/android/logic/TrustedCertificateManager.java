// Stand-in for the strongSwan VPN engine (a device-level service no registry serves): reads the
// X.509 CA certificates (*.pem, *.crt) shipped in the app's assets. The app passes no Context, so
// the running Application is found through android.app.ActivityThread.
package org.strongswan.android.logic;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class TrustedCertificateManager {
    private static final TrustedCertificateManager INSTANCE = new TrustedCertificateManager();
    /**
     * The certificates read are held only for the count check: nothing here hands them out, unlike
     * strongSwan's manager, which serves CA certificates by alias.
     */
    private final List<X509Certificate> mCertificates = new ArrayList<X509Certificate>();

    public static TrustedCertificateManager getInstance() {
        return INSTANCE;
    }

    /** Answers whether at least one certificate could be read. */
    public synchronized boolean loadAllCertificatesFromAssets() {
        mCertificates.clear();
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            AssetManager assets = context.getAssets();
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (String name : assets.list("")) {
                if (name.endsWith(".pem") || name.endsWith(".crt")) {
                    InputStream in = assets.open(name);
                    try {
                        for (Certificate certificate : factory.generateCertificates(in)) {
                            mCertificates.add((X509Certificate) certificate);
                        }
                    } finally {
                        in.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return !mCertificates.isEmpty();
    }
}
