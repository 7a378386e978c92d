// Stand-in for the ads library's AdRequest (the ads library is not served): a request with
// nothing in it, made through its Builder as the app does.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
