/*
 * Drives MusicApiService through Retrofit against a local MockWebServer and checks each request's
 * path, query encoding and Referer header. Five canned "ok" responses are queued before every
 * test, which covers the three or two calls each test makes. The base URL ends in /music/, so
 * relative paths resolve beneath it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import retrofit2.Retrofit;

public class MusicApiServiceTest {
    /**
     * The rule starts the server before each test and shuts it down after, so takeRequest only
     * returns requests from the current test.
     */
    @Rule
    public MockWebServer server = new MockWebServer();

    private MusicApiService api;
    private final HashMap<String, String> params = new HashMap<>();

    @Before
    public void buildService() {
        // No converter factory is added, so the calls yield raw response bodies, which is why the
        // body is read with string() below.
        api = new Retrofit.Builder().baseUrl(server.url("/music/")).build()
                .create(MusicApiService.class);
        params.put("q", "rain song");
        for (int i = 0; i < 5; i++) {
            server.enqueue(new MockResponse().setBody("ok"));
        }
    }

    @Test
    public void pathsQueriesAndRefererAsDeclared() throws Exception {
        assertEquals("ok", api.queryApi(params).execute().body().string());
        RecordedRequest request = server.takeRequest();
        // The space in "rain song" reaches the server percent-encoded as %20, not as a plus sign.
        assertEquals("/music/api.php?q=rain%20song", request.getPath());
        assertEquals("com.example.musicapp", request.getHeader("Referer"));

        api.searchApi(params).execute();
        request = server.takeRequest();
        assertEquals("/music/api_search.php?q=rain%20song", request.getPath());
        assertEquals("com.example.musicapp", request.getHeader("Referer"));

        api.getTracks(params).execute();
        request = server.takeRequest();
        assertEquals("/music/tracks?q=rain%20song", request.getPath());
        // getTracks sends no Referer, unlike the api.php and api_search.php calls above.
        assertNull(request.getHeader("Referer"));
    }

    @Test
    public void fullUrlOverridesTheBase() throws Exception {
        // A full URL passed in replaces the /music/ base entirely, including its path.
        api.fetchUrl(server.url("/other/file.mp3").toString()).execute();
        RecordedRequest request = server.takeRequest();
        assertEquals("/other/file.mp3", request.getPath());
        assertNull(request.getHeader("Referer"));

        api.fetchUrlWithReferer(server.url("/other/page").toString()).execute();
        request = server.takeRequest();
        assertEquals("/other/page", request.getPath());
        assertEquals("com.example.musicapp", request.getHeader("Referer"));
    }
}
