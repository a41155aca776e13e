/*
 * Builds the POST for friendships/destroy/<userId>/ with the same id in the JSON body, and maps
 * the reply into a StatusResult.
 */
package com.valbetec.massunfollower.requests;

import com.valbetec.massunfollower.requests.payload.StatusResult;

/**
 * Unfollows the account userId as the logged-in user.
 */
public class InstagramUnfollowRequest extends InstagramPostRequest<StatusResult> {

    private long userId;

    public InstagramUnfollowRequest(long userId) {
        super();
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return "friendships/destroy/" + userId + "/";
    }

    @Override
    public String getPayload() {
        // The id is sent both in the path and as a quoted string: userId 42 gives
        // {"user_id":"42"}.
        return "{\"user_id\":\"" + userId + "\"}";
    }

    @Override
    public StatusResult parseResult(int resultCode, String content) {
        return parseJson(resultCode, content, StatusResult.class);
    }
}
