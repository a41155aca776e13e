/*
 * Fetches the activity news inbox with a GET and parses the JSON reply into a StatusResult.
 */
package com.valbetec.massunfollower.requests;

import com.valbetec.massunfollower.requests.payload.StatusResult;

public class InstagramGetRecentActivityRequest extends InstagramGetRequest<StatusResult> {

    @Override
    public StatusResult parseResult(int resultCode, String content) {
        return parseJson(resultCode, content, StatusResult.class);
    }

    @Override
    public String getUrl() {
        return "news/inbox/?";
    }


}
