package com.valbetec.massunfollower.requests.payload;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One page of a followers or following list. big_list is true while more pages follow, and
 * next_max_id is then the max_id of the next page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstagramGetUserFollowersResult extends StatusResult {
    public List<InstagramUserSummary> users;
    public boolean big_list;
    public String next_max_id;
}
