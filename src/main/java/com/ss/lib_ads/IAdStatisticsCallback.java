package com.ss.lib_ads;

/**
 * Receives every ad event that AdsManager sees, as it happens.
 */
public interface IAdStatisticsCallback {
    void onAdLoadEvent(AdStatisInfo adStatisInfo);

    void onAdLoadFailEvent(AdStatisInfo adStatisInfo);

    void onAdClickEvent(AdStatisInfo adStatisInfo);

    void onAdShowEvent(AdStatisInfo adStatisInfo);

    void onAdCloseEvent(AdStatisInfo adStatisInfo);

    void onAdRewardEvent(AdStatisInfo adStatisInfo);

    class AdStatisInfo {
        public final String sceneId;
        /** The ad's kind: banner, interaction, interaction_video, native or reward. */
        public final String adType;

        public AdStatisInfo(String sceneId, String adType) {
            this.sceneId = sceneId;
            this.adType = adType;
        }
    }
}
