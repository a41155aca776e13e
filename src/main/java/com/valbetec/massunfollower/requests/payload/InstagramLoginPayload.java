package com.valbetec.massunfollower.requests.payload;

/**
 * The body of a login request. Jackson writes it through the getters, so the JSON keys are
 * username, password, guid, device_id and phone_id.
 */
public class InstagramLoginPayload {

    private String username;
    private String password;
    private String guid;
    private String device_id;
    private String phone_id;

    public InstagramLoginPayload(String username, String password, String guid, String device_id, String phone_id) {
        this.username = username;
        this.password = password;
        this.guid = guid;
        this.device_id = device_id;
        this.phone_id = phone_id;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getGuid() {
        return guid;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getPhone_id() {
        return phone_id;
    }
}
