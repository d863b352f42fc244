// Stand-in for MoPub's error codes (an ad service, not rebuilt here): the reasons the stand-ins fail.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID,
    VIDEO_NOT_AVAILABLE
}
