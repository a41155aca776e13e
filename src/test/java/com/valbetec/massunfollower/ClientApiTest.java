/*
 * Calls Instagram4Android directly, with no screens. Each test starts the local server from the
 * sample data, sets the instagram.api.base property to its address, logs in as sample_user and
 * sends requests through sendRequest. The checks cover parsed payload fields, paging of a
 * following list, follow and unfollow as seen by InstagramStandIn.follows, refusals before login
 * and after a wrong password, and the helpers of InstagramGenericUtil.
 */
package com.valbetec.massunfollower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valbetec.massunfollower.requests.InstagramAutoCompleteUserListRequest;
import com.valbetec.massunfollower.requests.InstagramFollowRequest;
import com.valbetec.massunfollower.requests.InstagramGetInboxRequest;
import com.valbetec.massunfollower.requests.InstagramGetMediaLikersRequest;
import com.valbetec.massunfollower.requests.InstagramGetRecentActivityRequest;
import com.valbetec.massunfollower.requests.InstagramGetUserFollowersRequest;
import com.valbetec.massunfollower.requests.InstagramGetUserFollowingRequest;
import com.valbetec.massunfollower.requests.InstagramLoginRequest;
import com.valbetec.massunfollower.requests.InstagramReelsTrayRequest;
import com.valbetec.massunfollower.requests.InstagramSearchUsernameRequest;
import com.valbetec.massunfollower.requests.InstagramUnfollowRequest;
import com.valbetec.massunfollower.requests.payload.InstagramGetMediaLikersResult;
import com.valbetec.massunfollower.requests.payload.InstagramGetUserFollowersResult;
import com.valbetec.massunfollower.requests.payload.InstagramLoginPayload;
import com.valbetec.massunfollower.requests.payload.InstagramLoginResult;
import com.valbetec.massunfollower.requests.payload.InstagramReelsTrayFeedResult;
import com.valbetec.massunfollower.requests.payload.InstagramUserSummary;
import com.valbetec.massunfollower.util.InstagramGenericUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.instagram.InstagramStandIn;

/** The client's calls against the Instagram stand-in, the first commit's request classes included. */
public class ClientApiTest {

    /**
     * Logged in as sample_user by logIn before every test; a test that needs a logged-out client
     * builds its own.
     */
    private Instagram4Android client;

    @Before
    public void logIn() throws IOException {
        InstagramStandIn.start(Paths.get("stubs/server/instagram-data.json"));
        System.setProperty("instagram.api.base", InstagramStandIn.baseUrl());
        client = Instagram4Android.builder().username("sample_user").password("sample_pass").build();
        client.setup();
        // A failed login stops the test here, because sendRequest refuses to run before login.
        assertEquals("ok", client.login().status);
    }

    @After
    public void stop() {
        // Stopped after each test so that the next one starts again from the sample data.
        InstagramStandIn.stop();
    }

    /**
     * Keeps the list order, so comparing the result with a list checks order as well as content.
     */
    private static List<String> names(List<InstagramUserSummary> users) {
        List<String> names = new ArrayList<>();
        for (InstagramUserSummary user : users) {
            names.add(user.username);
        }
        return names;
    }

    @Test
    public void firstCommitRequestsComeBackParsed() throws IOException {
        InstagramGetMediaLikersResult likers = client.sendRequest(new InstagramGetMediaLikersRequest(7002));
        // The likers of media 7002, in the order the reply gives them.
        assertEquals(List.of("ben_carter", "jack_kent"), names(likers.users));

        InstagramReelsTrayFeedResult tray = client.sendRequest(new InstagramReelsTrayRequest());
        List<String> owners = new ArrayList<>();
        for (InstagramReelsTrayFeedResult.Tray reel : tray.tray) {
            owners.add(reel.user.username);
            // Each tray entry must carry at least one story item.
            assertFalse(reel.items.isEmpty());
        }
        assertEquals(List.of("anna_bell", "emma_fox"), owners);

        // These three calls are only checked for status ok.
        assertEquals("ok", client.sendRequest(new InstagramAutoCompleteUserListRequest()).status);
        assertEquals("ok", client.sendRequest(new InstagramGetInboxRequest()).status);
        assertEquals("ok", client.sendRequest(new InstagramGetRecentActivityRequest()).status);

        // Login can also be sent as an ordinary request on a client that is already logged in; the
        // reply names second_user, whose pk is 1020.
        InstagramLoginResult again = client.sendRequest(new InstagramLoginRequest(
                new InstagramLoginPayload("second_user", "second_pass", "g", "d", "p")));
        assertEquals(1020L, again.logged_in_user.pk);
    }

    @Test
    public void pagesFollowAndSearchWorkOnTheGraph() throws IOException {
        InstagramGetUserFollowersResult first = client.sendRequest(new InstagramGetUserFollowingRequest(1001));
        assertEquals(3, first.users.size());
        assertTrue(first.big_list);
        InstagramGetUserFollowersResult second = client.sendRequest(
                new InstagramGetUserFollowingRequest(1001, first.next_max_id));
        // removeAll returns true only if it removed something, so false shows that no username on
        // page two was also on page one.
        assertFalse(names(second.users).removeAll(names(first.users)));

        // The pk comes from a username search, so follow and unfollow use the account's real id.
        long iris = client.sendRequest(new InstagramSearchUsernameRequest("iris_jones")).getUser().pk;
        client.sendRequest(new InstagramFollowRequest(iris));
        // The server's own graph is checked, not the client's reply.
        assertTrue(InstagramStandIn.follows("sample_user", "iris_jones"));
        client.sendRequest(new InstagramUnfollowRequest(iris));
        assertFalse(InstagramStandIn.follows("sample_user", "iris_jones"));

        // An unknown username gives a result with a null user rather than an exception.
        assertNull(client.sendRequest(new InstagramSearchUsernameRequest("nobody_here")).getUser());
        assertEquals(3, client.sendRequest(new InstagramGetUserFollowersRequest(1030)).users.size());
    }

    @Test
    public void requestsBeforeLoginAndWrongPasswordsAreRefused() throws IOException {
        // A separate client with the wrong password, never logged in.
        Instagram4Android fresh = Instagram4Android.builder().username("sample_user").password("bad").build();
        fresh.setup();
        try {
            // Before login sendRequest throws IllegalStateException; any other outcome fails the
            // test.
            fresh.sendRequest(new InstagramReelsTrayRequest());
            fail("sent before login");
        } catch (IllegalStateException expected) {
        }
        InstagramLoginResult result = fresh.login();
        assertEquals("fail", result.status);
        // A fail status leaves the client logged out.
        assertFalse(fresh.isLoggedIn());
    }

    @Test
    public void genericUtilMakesIdsAndQueryStrings() {
        // A UUID is 32 hex digits; with dashes in the 8-4-4-4-12 layout it is 36 characters.
        assertEquals(36, InstagramGenericUtil.generateUuid(true).length());
        assertEquals(32, InstagramGenericUtil.generateUuid(false).length());
        Map<String, String> query = new LinkedHashMap<>();
        query.put("max_id", "3");
        assertEquals("max_id=3", InstagramGenericUtil.generateQueryParams(query));
        query.put("rank_token", "r");
        // Pairs are joined with & in the map's insertion order, which LinkedHashMap keeps.
        assertEquals("max_id=3&rank_token=r", InstagramGenericUtil.generateQueryParams(query));
    }
}
