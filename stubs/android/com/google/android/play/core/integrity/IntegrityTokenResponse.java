// Stand-in for com.google.android.play.core.integrity.IntegrityTokenResponse (Play Integrity, see IntegrityManagerFactory).
package com.google.android.play.core.integrity;

public class IntegrityTokenResponse {
    private final String token;

    IntegrityTokenResponse(String token) {
        this.token = token;
    }

    public String token() {
        return token;
    }
}
