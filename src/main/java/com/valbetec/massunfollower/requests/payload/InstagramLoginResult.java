package com.valbetec.massunfollower.requests.payload;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * logged_in_user is set when status is "ok"; otherwise message says why the login failed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstagramLoginResult extends StatusResult {
    public InstagramLoggedInUser logged_in_user;
}
