package com.valbetec.massunfollower;

import com.valbetec.massunfollower.requests.InstagramLoginRequest;
import com.valbetec.massunfollower.requests.InstagramRequest;
import com.valbetec.massunfollower.requests.payload.InstagramLoginPayload;
import com.valbetec.massunfollower.requests.payload.InstagramLoginResult;
import com.valbetec.massunfollower.util.InstagramGenericUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The Instagram client: one account's credentials, device ids and session cookies. It is stored
 * with Gson, so the OkHttp client is transient and is rebuilt on first use; the cookies are kept
 * in a plain map so a restored client is still logged in.
 */
public class Instagram4Android {

    private static final String DEFAULT_API_BASE = "https://i.instagram.com/api/v1/";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String USER_AGENT = "MassUnfollower/1.0 (Android)";

    private String username;
    private String password;
    private String apiBase;
    private String uuid;
    private String deviceId;
    private String phoneId;
    private boolean loggedIn;
    // Session cookies by name, for the API host
    private Map<String, String> cookies;

    private transient OkHttpClient client;

    private Instagram4Android() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String username;
        private String password;

        public Builder username(String username) {
            this.username = username;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Instagram4Android build() {
            Instagram4Android instagram = new Instagram4Android();
            instagram.username = username;
            instagram.password = password;
            return instagram;
        }
    }

    /**
     * Reads the API base from the "instagram.api.base" system property, makes the device ids
     * once, and builds the HTTP client.
     */
    public void setup() {
        apiBase = System.getProperty("instagram.api.base", DEFAULT_API_BASE);
        if (uuid == null) {
            uuid = InstagramGenericUtil.generateUuid(true);
            phoneId = InstagramGenericUtil.generateUuid(true);
            deviceId = "android-" + InstagramGenericUtil.generateUuid(false).substring(0, 16);
        }
        client = buildClient();
    }

    /**
     * Starts a new session. On status "ok" the client is logged in as the returned user;
     * otherwise it stays logged out and the result carries the server's message.
     */
    public InstagramLoginResult login() throws IOException {
        if (client == null) {
            setup();
        }
        loggedIn = false;
        cookieMap().clear();
        InstagramLoginPayload payload = new InstagramLoginPayload(username, password, uuid, deviceId, phoneId);
        InstagramLoginResult result = sendRequest(new InstagramLoginRequest(payload));
        if (result != null && "ok".equals(result.status) && result.logged_in_user != null) {
            loggedIn = true;
        }
        return result;
    }

    /**
     * POSTs the request's payload as JSON, or GETs, and returns request.parseResult with the
     * status code and body of the reply.
     */
    public <T> T sendRequest(InstagramRequest<T> request) throws IOException {
        if (request.requiresLogin() && !loggedIn) {
            throw new IllegalStateException("Log in before sending " + request.getUrl());
        }
        if (client == null) {
            setup();
        }
        HttpUrl url = HttpUrl.parse(apiBase).resolve(request.getUrl());
        Request.Builder builder = new Request.Builder()
                .url(url)
                .header("User-Agent", USER_AGENT)
                .header("Accept-Language", "en-US");
        if ("POST".equals(request.getMethod())) {
            String payload = request.getPayload();
            builder.post(RequestBody.create(JSON, payload == null ? "" : payload));
        } else {
            builder.get();
        }
        Response response = client.newCall(builder.build()).execute();
        try {
            ResponseBody body = response.body();
            String content = body == null ? "" : body.string();
            return request.parseResult(response.code(), content);
        } finally {
            response.close();
        }
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }



    private Map<String, String> cookieMap() {
        if (cookies == null) {
            cookies = new LinkedHashMap<>();
        }
        return cookies;
    }

    private OkHttpClient buildClient() {
        return new OkHttpClient.Builder()
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> received) {
                        synchronized (Instagram4Android.this) {
                            for (Cookie cookie : received) {
                                if (cookie.expiresAt() < System.currentTimeMillis()) {
                                    cookieMap().remove(cookie.name());
                                } else {
                                    cookieMap().put(cookie.name(), cookie.value());
                                }
                            }
                        }
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        List<Cookie> list = new ArrayList<>();
                        synchronized (Instagram4Android.this) {
                            for (Map.Entry<String, String> entry : cookieMap().entrySet()) {
                                list.add(new Cookie.Builder().name(entry.getKey()).value(entry.getValue())
                                        .hostOnlyDomain(url.host()).build());
                            }
                        }
                        return list;
                    }
                })
                .build();
    }
}
