/*
 * Holds a list of user summaries behind a getter and setter; the list is stored as given and stays
 * null until set.
 */
package com.valbetec.massunfollower.Pojo;

import com.valbetec.massunfollower.requests.payload.InstagramUserSummary;

import java.util.List;

public class WhiteList {

    List<InstagramUserSummary> iSummary;

    public List<InstagramUserSummary> getiSummary() {
        return iSummary;
    }

    public void setiSummary(List<InstagramUserSummary> iSummary) {
        this.iSummary = iSummary;
    }
}
