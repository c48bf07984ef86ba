/*
 * Declares Retrofit GET calls whose relative paths resolve against the base URL of the Retrofit
 * instance that builds this interface; each returns the raw ResponseBody unparsed, and each
 * HashMap entry becomes one query parameter.
 */
package unnamed;

import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface MusicApiService {
	@Headers(value = "Referer: com.example.musicapp")
	@GET(value = "api.php")
	Call<ResponseBody> queryApi(
			@QueryMap HashMap<String, String> params
	);

	@GET
	Call<ResponseBody> fetchUrl(
			@Url String url
	);

	@GET
	@Headers(value = "Referer: com.example.musicapp")
	Call<ResponseBody> fetchUrlWithReferer(
			@Url String url
	);

	@Headers(value = "Referer: com.example.musicapp")
	@GET(value = "api_search.php")
	Call<ResponseBody> searchApi(
			@QueryMap HashMap<String, String> params
	);

	@GET(value = "tracks")
	Call<ResponseBody> getTracks(
			@QueryMap HashMap<String, String> params
	);
}
