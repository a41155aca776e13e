package com.valbetec.massunfollower.requests;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * One call to the API. getUrl is relative to the API base, and parseResult turns the HTTP status
 * code and the reply body into the result.
 */
public abstract class InstagramRequest<T> {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public abstract String getUrl();

    public abstract String getMethod();

    /**
     * The JSON body of a POST; null sends an empty body.
     */
    public String getPayload() {
        return null;
    }

    public boolean requiresLogin() {
        return true;
    }

    public abstract T parseResult(int resultCode, String content);

    /**
     * Maps content onto clazz whatever the result code. A body that can't be mapped (for example
     * an empty one) rethrows Jackson's exception unchanged and unchecked.
     */
    public <U> U parseJson(int resultCode, String content, Class<U> clazz) {
        try {
            return MAPPER.readValue(content, clazz);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
