package com.valbetec.massunfollower.requests.payload;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A full profile as returned by a username search, with its follower and following counts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstagramUser {
    public long pk;
    public String username;
    public String full_name;
    public String profile_pic_url;
    public int follower_count;
    public int following_count;
}
