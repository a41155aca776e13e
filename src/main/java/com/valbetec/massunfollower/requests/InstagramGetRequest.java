/*
 * Base for GET calls: subclasses supply only getUrl and parseResult.
 */
package com.valbetec.massunfollower.requests;

public abstract class InstagramGetRequest<T> extends InstagramRequest<T> {

    @Override
    public String getMethod() {
        return "GET";
    }
}
