/*
 * Builds the POST for friendships/create/<userId>/ with the same id in the JSON body, and maps the
 * reply into a StatusResult.
 */
package com.valbetec.massunfollower.requests;

import com.valbetec.massunfollower.requests.payload.StatusResult;

/**
 * Follows the account userId as the logged-in user.
 */
public class InstagramFollowRequest extends InstagramPostRequest<StatusResult> {

    private long userId;

    public InstagramFollowRequest(long userId) {
        super();
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return "friendships/create/" + userId + "/";
    }

    @Override
    public String getPayload() {
        // The id is sent both in the path and as a quoted string in the body: userId 42 gives
        // {"user_id":"42"}.
        return "{\"user_id\":\"" + userId + "\"}";
    }

    @Override
    public StatusResult parseResult(int resultCode, String content) {
        return parseJson(resultCode, content, StatusResult.class);
    }
}
