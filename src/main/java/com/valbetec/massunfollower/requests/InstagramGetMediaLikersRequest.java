/*
 * Requests the list of accounts that liked one media item, chosen by the id passed to the
 * constructor, and parses the reply into InstagramGetMediaLikersResult.
 */
package com.valbetec.massunfollower.requests;

import com.valbetec.massunfollower.requests.payload.InstagramGetMediaLikersResult;

public class InstagramGetMediaLikersRequest extends InstagramGetRequest<InstagramGetMediaLikersResult> {

    private long mediaId;

    public InstagramGetMediaLikersRequest(long mediaId) {
        super();
        this.mediaId = mediaId;
    }

    @Override
    public String getUrl() {
        // For mediaId 42 this gives media/42/likers/.
        return "media/" + mediaId + "/likers/";
    }

    @Override
    public InstagramGetMediaLikersResult parseResult(int resultCode, String content) {
        return parseJson(resultCode, content, InstagramGetMediaLikersResult.class);
    }
}
