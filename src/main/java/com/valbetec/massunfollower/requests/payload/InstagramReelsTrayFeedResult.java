package com.valbetec.massunfollower.requests.payload;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The stories tray: one entry per followed account that has stories, with that account's items.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstagramReelsTrayFeedResult extends StatusResult {
    public List<Tray> tray;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Tray {
        public InstagramUserSummary user;
        public List<Item> items;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Item {
        public String id;
        public long taken_at;
    }
}
