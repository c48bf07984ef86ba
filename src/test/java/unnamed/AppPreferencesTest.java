/*
 * Checks, under Robolectric, the values AppPreferences reads before anything is stored, and that
 * each of its setters reports success and its value comes back. The second test also opens the
 * shared preferences file named com.example.musicapp directly. That lets it check the raw keys for
 * values with no getter asserted here, and confirm that the ten setters wrote exactly ten entries.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {
    /**
     * The defaults test relies on Robolectric starting each test with empty shared preferences,
     * since the other test writes to the same file.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void defaultsBeforeAnythingIsSaved() {
        assertFalse(AppPreferences.getShufflePlay(context));
        // This fallback is 1 rather than 0, and the download count below falls back to 10, so
        // these pin the non-zero defaults.
        assertEquals(1, AppPreferences.getReplayingPlay(context));
        assertEquals(0, AppPreferences.getLastPlayedDate(context));
        assertEquals(0, AppPreferences.getNumLaunch(context));
        assertFalse(AppPreferences.get5Stars(context));
        assertNull(AppPreferences.getSoundcloudApi(context));
        assertEquals(10, AppPreferences.getExistsDownloadCount(context));
        assertNull(AppPreferences.getStartAppId(context));
        assertFalse(AppPreferences.getStartAppIdUsed(context));
        assertFalse(AppPreferences.getShowMessageToApp(context));
    }

    @Test
    public void savedValuesComeBackFromTheOneFile() {
        assertTrue(AppPreferences.setShufflePlay(context, true));
        assertTrue(AppPreferences.setReplayingPlay(context, 2));
        assertTrue(AppPreferences.setLastPlayedDate(context, 20261212));
        assertTrue(AppPreferences.setNumLaunch(context, 3));
        assertTrue(AppPreferences.set5Stars(context, true));
        assertTrue(AppPreferences.setSoundcloudApi(context, "client"));
        assertTrue(AppPreferences.setExistsDownloadCount(context, 4));
        assertTrue(AppPreferences.setShowMessageToApp(context, true));
        // These two values have no getter asserted in this test, so they are read straight from
        // the file below.
        assertTrue(AppPreferences.setLoadingMp3(context, true));
        assertTrue(AppPreferences.setTagFragment(context, 5));

        assertTrue(AppPreferences.getShufflePlay(context));
        assertEquals(2, AppPreferences.getReplayingPlay(context));
        assertEquals(20261212, AppPreferences.getLastPlayedDate(context));
        assertEquals(3, AppPreferences.getNumLaunch(context));
        assertTrue(AppPreferences.get5Stars(context));
        assertEquals("client", AppPreferences.getSoundcloudApi(context));
        assertEquals(4, AppPreferences.getExistsDownloadCount(context));
        assertTrue(AppPreferences.getShowMessageToApp(context));

        // Mode 0 is Context.MODE_PRIVATE. The file name must match the one AppPreferences writes,
        // or every read here sees an empty file and gets its fallback.
        SharedPreferences file = context.getSharedPreferences("com.example.musicapp", 0);
        assertTrue(file.getBoolean("save_LoadingMp3", false));
        assertEquals(5, file.getInt("tag_fragment", 0));
        // The key NeumberOfExistsDownload is checked exactly as it is spelled in storage.
        assertEquals(4, file.getInt("NeumberOfExistsDownload", 0));
        // Ten setters were called above, so ten entries means each wrote its own key and none
        // wrote an extra one.
        assertEquals(10, file.getAll().size());
    }
}
