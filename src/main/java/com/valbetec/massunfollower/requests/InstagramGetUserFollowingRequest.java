package com.valbetec.massunfollower.requests;

import com.valbetec.massunfollower.requests.payload.InstagramGetUserFollowersResult;
import com.valbetec.massunfollower.util.InstagramGenericUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One page of the accounts userId follows. Without maxId it asks for the first page; with
 * the next_max_id of a page it asks for the page after it.
 */
public class InstagramGetUserFollowingRequest extends InstagramGetRequest<InstagramGetUserFollowersResult> {

    private long userId;
    private String maxId;

    public InstagramGetUserFollowingRequest(long userId) {
        this(userId, null);
    }

    public InstagramGetUserFollowingRequest(long userId, String maxId) {
        super();
        this.userId = userId;
        this.maxId = maxId;
    }

    @Override
    public String getUrl() {
        String url = "friendships/" + userId + "/following/";
        if (maxId != null) {
            Map<String, String> query = new LinkedHashMap<>();
            query.put("max_id", maxId);
            url += "?" + InstagramGenericUtil.generateQueryParams(query);
        }
        return url;
    }

    @Override
    public InstagramGetUserFollowersResult parseResult(int resultCode, String content) {
        return parseJson(resultCode, content, InstagramGetUserFollowersResult.class);
    }
}
