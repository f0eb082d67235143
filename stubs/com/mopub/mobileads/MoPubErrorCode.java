// Stands in for the MoPub SDK's error codes (com.mopub:mopub-sdk): the ones the app's mediation reads.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL, NETWORK_NO_FILL, ADAPTER_CONFIGURATION_ERROR
}
