package com.ss.lib_ads.enums;

/**
 * How the position passed with a native ad is measured: Percent is in percent of the screen.
 */
public enum SizeType {
    Percent
}
