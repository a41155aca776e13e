/*
 * Base for POST calls; the body comes from getPayload, null by default.
 */
package com.valbetec.massunfollower.requests;

public abstract class InstagramPostRequest<T> extends InstagramRequest<T> {

    @Override
    public String getMethod() {
        return "POST";
    }
}
