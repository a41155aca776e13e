/*
 * Maps a likers reply: the users listed and user_count, plus status and message.
 */
package com.valbetec.massunfollower.requests.payload;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InstagramGetMediaLikersResult extends StatusResult {
    public List<InstagramUserSummary> users;
    public int user_count;
}
