/*
 * A saved login: the username used to match accounts, the display name, the picture URL, the
 * password and the numeric user id. MainActivity writes these entries and the account list reads
 * them.
 */
package com.valbetec.massunfollower.Pojo;

/**
 * One saved login, stored with Gson inside AccountList.
 */
public class MyAccount {

    /**
     * MainActivity compares this with equals against the login username to find an existing entry.
     */
    String myUserName;
    String myFullName;
    String myPicUrl;
    String myPassword;
    long myUserId;

    public String getMyUserName() {
        return myUserName;
    }

    public void setMyUserName(String myUserName) {
        this.myUserName = myUserName;
    }

    public String getMyFullName() {
        return myFullName;
    }

    public void setMyFullName(String myFullName) {
        this.myFullName = myFullName;
    }

    public String getMyPicUrl() {
        return myPicUrl;
    }

    public void setMyPicUrl(String myPicUrl) {
        this.myPicUrl = myPicUrl;
    }

    public String getMyPassword() {
        return myPassword;
    }

    public void setMyPassword(String myPassword) {
        this.myPassword = myPassword;
    }


    public void setMyUserId(long myUserId) {
        this.myUserId = myUserId;
    }
}
