/*
 * Holds the ad server's answer body as a string, built through its Builder; JsonAdRequest fills it
 * and VideoInterstitial parses it as JSON.
 */
package com.cybevik.ads.adexpress.network;

/**
 * The ad server's answer: a JSON array of ads.
 */
public class AdResponse {
    private final String mStringBody;

    private AdResponse(Builder builder) {
        // A Builder whose setResponseBody was never called gives a null body.
        mStringBody = builder.responseBody;
    }

    public String getStringBody() {
        return mStringBody;
    }

    public static class Builder {
        private String responseBody;

        public Builder setResponseBody(String responseBody) {
            this.responseBody = responseBody;
            return this;
        }

        public AdResponse build() {
            return new AdResponse(this);
        }
    }
}
