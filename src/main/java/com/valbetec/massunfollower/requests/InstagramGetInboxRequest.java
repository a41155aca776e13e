/*
 * Describes a GET of the direct-message inbox that carries no payload and parses the JSON reply
 * into a StatusResult.
 */
package com.valbetec.massunfollower.requests;

import com.valbetec.massunfollower.requests.payload.StatusResult;

public class InstagramGetInboxRequest extends InstagramGetRequest<StatusResult> {
    @Override
    public String getPayload() {
        return null;
    }

    @Override
    public StatusResult parseResult(int resultCode, String content) {
        return parseJson(resultCode, content, StatusResult.class);
    }

    @Override
    public String getUrl() {
        // The trailing question mark opens an empty query string.
        return "direct_v2/inbox/?";
    }



}
