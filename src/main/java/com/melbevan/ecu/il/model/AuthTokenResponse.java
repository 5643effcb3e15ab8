package com.melbevan.ecu.il.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The token file: the sign-in server's answer as the download script saved it.
 */
public class AuthTokenResponse {
    @JsonProperty("access_token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
