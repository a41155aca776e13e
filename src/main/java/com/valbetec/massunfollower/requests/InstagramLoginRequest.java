/*
 * Sends the login POST: getPayload serializes the given payload to JSON with Jackson, and the
 * reply is parsed into InstagramLoginResult.
 */
package com.valbetec.massunfollower.requests;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valbetec.massunfollower.requests.payload.InstagramLoginPayload;
import com.valbetec.massunfollower.requests.payload.InstagramLoginResult;

public class InstagramLoginRequest extends InstagramPostRequest<InstagramLoginResult> {

    private InstagramLoginPayload payload;

    public InstagramLoginRequest(InstagramLoginPayload payload) {
        super();
        this.payload = payload;
    }

    /**
     * Returns false, so this request does not demand an existing session.
     */
    @Override
    public boolean requiresLogin() {
        return false;
    }

    @Override
    public String getPayload() {
        try {
            // Any serialization failure, including Jackson's checked exception, is rethrown as is
            // through sneakyThrow; the throw keyword only satisfies the compiler, since
            // sneakyThrow never returns.
            return new ObjectMapper().writeValueAsString(payload);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public InstagramLoginResult parseResult(int resultCode, String content) {
        return parseJson(resultCode, content, InstagramLoginResult.class);
    }
    @Override
    public String getUrl() {
        return "accounts/login/";
    }

    // Rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
