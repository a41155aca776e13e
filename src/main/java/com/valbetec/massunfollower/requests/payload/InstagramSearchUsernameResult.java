package com.valbetec.massunfollower.requests.payload;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * user is null when no account has the searched username.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstagramSearchUsernameResult extends StatusResult {
    public InstagramUser user;

    public InstagramUser getUser() {
        return user;
    }
}
