/*
 * Builds a GET to Instagram's friendships/autocomplete_user_list/ path and maps the JSON reply
 * onto StatusResult through the shared parseJson helper.
 */
package com.valbetec.massunfollower.requests;

import com.valbetec.massunfollower.requests.payload.StatusResult;

public class InstagramAutoCompleteUserListRequest extends InstagramGetRequest<StatusResult> {


    @Override
    public StatusResult parseResult(int resultCode, String content) {
        return parseJson(resultCode, content, StatusResult.class);
    }

    @Override
    public String getUrl() {
        return "friendships/autocomplete_user_list/";
    }



}
