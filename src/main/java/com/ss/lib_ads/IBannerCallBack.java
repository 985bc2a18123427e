/*
 * Caller's callbacks from AdsManager: shown, show failed, closed, clicked.
 */
package com.ss.lib_ads;

public interface IBannerCallBack {
    void OnShow(double ecpm);

    void OnShowFailed(String error);

    void OnClose(String pos);

    void OnClick();
}
