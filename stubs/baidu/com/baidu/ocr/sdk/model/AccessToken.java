// Stand-in for Baidu's OCR SDK (no registry serves it): the token a successful OCR sign-in returns (never issued here).
package com.baidu.ocr.sdk.model;

public class AccessToken {
    private final String accessToken;

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
