// Stand-in for play-services-ads' AdRequest (the served 8.4.0 ads library does not run beside the
// play-services 16 that location needs): an ad request with nothing in it.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
