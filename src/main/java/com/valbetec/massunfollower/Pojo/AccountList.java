package com.valbetec.massunfollower.Pojo;

import java.util.ArrayList;

/**
 * The saved accounts, stored with Gson by MyPreferences. The list starts empty, never null,
 * unless a stored value says otherwise.
 */
public class AccountList {

    ArrayList<MyAccount> myAccounts = new ArrayList<>();

    public ArrayList<MyAccount> getMyAccounts() {
        return myAccounts;
    }

    public void setMyAccounts(ArrayList<MyAccount> myAccounts) {
        this.myAccounts = myAccounts;
    }
}
