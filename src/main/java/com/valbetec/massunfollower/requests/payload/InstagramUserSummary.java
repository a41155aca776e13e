package com.valbetec.massunfollower.requests.payload;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One row of a followers, following or likers list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstagramUserSummary {
    public long pk;
    public String username;
    public String full_name;
    public String profile_pic_url;
}
