/*
 * Builds a GET for users/<username>/usernameinfo/ and maps the reply into
 * InstagramSearchUsernameResult. The username goes into the path as given, and the result code is
 * not looked at when parsing.
 */
package com.valbetec.massunfollower.requests;

import com.valbetec.massunfollower.requests.payload.InstagramSearchUsernameResult;

/**
 * Looks up the profile of one username.
 */
public class InstagramSearchUsernameRequest extends InstagramGetRequest<InstagramSearchUsernameResult> {

    private String username;

    public InstagramSearchUsernameRequest(String username) {
        super();
        this.username = username;
    }

    @Override
    public String getUrl() {
        return "users/" + username + "/usernameinfo/";
    }

    @Override
    public InstagramSearchUsernameResult parseResult(int resultCode, String content) {
        return parseJson(resultCode, content, InstagramSearchUsernameResult.class);
    }
}
