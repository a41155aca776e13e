package com.valbetec.massunfollower.requests.payload;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The account a successful login belongs to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstagramLoggedInUser {
    public long pk;
    public String username;
    public String full_name;
    public String profile_pic_url;
}
