/*
 * Stand-in for the NGA ad SDK (cn.sirius.nga), which cannot be had here: no ad network. It has
 * only the members that the app calls; see NGAdBase and NGExpressAd for what an ad does.
 */
package cn.sirius.nga;

import android.content.Context;

import cn.sirius.nga.ad.NGAdBase;

public class NGAdSdk {
    private static final NGAdSdk sAdManager = new NGAdSdk();

    public static NGAdSdk getAdManager() {
        return sAdManager;
    }

    public NGAdBase createAdNative(Context context) {
        return new NGAdBase(context);
    }
}
