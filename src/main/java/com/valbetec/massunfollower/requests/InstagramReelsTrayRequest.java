/*
 * Describes a GET of the feed/reels_tray/ path, with the JSON reply parsed into an
 * InstagramReelsTrayFeedResult.
 */
package com.valbetec.massunfollower.requests;

import com.valbetec.massunfollower.requests.payload.InstagramReelsTrayFeedResult;

public class InstagramReelsTrayRequest extends InstagramGetRequest<InstagramReelsTrayFeedResult> {

    @Override
    public InstagramReelsTrayFeedResult parseResult(int resultCode, String content) {
        return parseJson(resultCode, content, InstagramReelsTrayFeedResult.class);
    }

    @Override
    public String getUrl() {
        return "feed/reels_tray/";
    }
}
