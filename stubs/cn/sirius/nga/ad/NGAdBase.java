/*
 * Stand-in for the NGA ad SDK's ad loader. There is no ad network: a load answers on the main
 * looper with one placeholder ad of the asked kind, or onError when the code id is empty.
 */
package cn.sirius.nga.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.sirius.nga.config.AdPlacement;

import java.util.Collections;
import java.util.List;

public class NGAdBase {
    public static final int ERROR_CODE_ID = 40001;

    public interface ExpressAdListener {
        void onError(int code, String msg);

        void onExpressAdLoad(List<NGExpressAd> ads);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public NGAdBase(Context context) {
        this.context = context;
    }

    public void loadBannerExpressAd(AdPlacement placement, ExpressAdListener listener) {
        load(placement, listener, "BANNER", 0xFFFFB74D);
    }

    public void loadInteractionExpressAd(AdPlacement placement, ExpressAdListener listener) {
        load(placement, listener, "INTERSTITIAL", 0xFF81D4FA);
    }

    public void loadFullScreenVideoAd(AdPlacement placement, ExpressAdListener listener) {
        load(placement, listener, "VIDEO", 0xFFA5D6A7);
    }

    public void loadNativeExpressAd(AdPlacement placement, ExpressAdListener listener) {
        load(placement, listener, "NATIVE", 0xFFF48FB1);
    }

    public void loadRewardVideoAd(AdPlacement placement, ExpressAdListener listener) {
        load(placement, listener, NGExpressAd.KIND_REWARD_VIDEO, 0xFFCE93D8);
    }

    private void load(AdPlacement placement, ExpressAdListener listener, String kind, int color) {
        handler.post(() -> {
            if (TextUtils.isEmpty(placement.getCodeId())) {
                listener.onError(ERROR_CODE_ID, "code id is empty");
            } else {
                listener.onExpressAdLoad(Collections.singletonList(new NGExpressAd(context, kind, color)));
            }
        });
    }
}
