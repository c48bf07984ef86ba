/*
 * Reads and writes single app settings in one private SharedPreferences file named
 * "com.example.musicapp", with one static method per setting and each taking a Context. Setters
 * open an editor, put one value and call commit(), which returns whether the write succeeded;
 * getters read the key with a fixed default used when it is absent. A setter and its getter must
 * use the same key string and the same type, because reading a key stored as another type throws
 * ClassCastException. The class holds no state, and every call reopens the file by name.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class AppPreferences {

   public static boolean setLoadingMp3(Context con, boolean value) {
      // Mode 0 is Context.MODE_PRIVATE; commit() writes to disk before it returns, so calling it
      // on the main thread blocks that thread for the write.
      Editor prefs = con.getSharedPreferences("com.example.musicapp", 0).edit();
      prefs.putBoolean("save_LoadingMp3", value);
      return prefs.commit();
   }

   public static boolean setShufflePlay(Context con, boolean value) {
      Editor prefs = con.getSharedPreferences("com.example.musicapp", 0).edit();
      prefs.putBoolean("is_shuffle_play", value);
      return prefs.commit();
   }

   public static boolean getShufflePlay(Context con) {
      SharedPreferences prefs = con.getSharedPreferences("com.example.musicapp", 0);
      return prefs.getBoolean("is_shuffle_play", false);
   }

   /**
    * The value is stored as an int despite the is_ prefix of the key, so it must be read with
    * getInt, as getReplayingPlay does, or the read throws.
    */
   public static boolean setReplayingPlay(Context con, int value) {
      Editor prefs = con.getSharedPreferences("com.example.musicapp", 0).edit();
      prefs.putInt("is_replaying_play", value);
      return prefs.commit();
   }

   public static int getReplayingPlay(Context con) {
      SharedPreferences prefs = con.getSharedPreferences("com.example.musicapp", 0);
      // Returns 1, not 0, when nothing has been saved yet.
      return prefs.getInt("is_replaying_play", 1);
   }

   public static boolean setLastPlayedDate(Context con, int value) {
      Editor prefs = con.getSharedPreferences("com.example.musicapp", 0).edit();
      prefs.putInt("last_played_date", value);
      return prefs.commit();
   }

   public static int getLastPlayedDate(Context con) {
      SharedPreferences prefs = con.getSharedPreferences("com.example.musicapp", 0);
      // Returns 0 when no date has been saved; callers decide how the int encodes a date.
      return prefs.getInt("last_played_date", 0);
   }

   public static boolean setTagFragment(Context con, int value) {
      Editor prefs = con.getSharedPreferences("com.example.musicapp", 0).edit();
      prefs.putInt("tag_fragment", value);
      return prefs.commit();
   }

   public static boolean setNumLaunch(Context con, int value) {
      Editor prefs = con.getSharedPreferences("com.example.musicapp", 0).edit();
      prefs.putInt("num_launch", value);
      return prefs.commit();
   }

   public static int getNumLaunch(Context con) {
      SharedPreferences prefs = con.getSharedPreferences("com.example.musicapp", 0);
      // Stays 0 until setNumLaunch is first called.
      return prefs.getInt("num_launch", 0);
   }

   public static boolean set5Stars(Context con, boolean value) {
      Editor prefs = con.getSharedPreferences("com.example.musicapp", 0).edit();
      prefs.putBoolean("is_5_stars", value);
      return prefs.commit();
   }

   public static boolean get5Stars(Context con) {
      SharedPreferences prefs = con.getSharedPreferences("com.example.musicapp", 0);
      return prefs.getBoolean("is_5_stars", false);
   }

   public static boolean setSoundcloudApi(Context con, String value) {
      Editor prefs = con.getSharedPreferences("com.example.musicapp", 0).edit();
      prefs.putString("api_player_soundcloud", value);
      return prefs.commit();
   }

   public static String getSoundcloudApi(Context con) {
      SharedPreferences prefs = con.getSharedPreferences("com.example.musicapp", 0);
      // Null when unset, so callers must check it before use.
      return prefs.getString("api_player_soundcloud", null);
   }

   public static boolean setExistsDownloadCount(Context con, int value) {
      Editor prefs = con.getSharedPreferences("com.example.musicapp", 0).edit();
      prefs.putInt("NeumberOfExistsDownload", value);
      return prefs.commit();
   }

   public static int getExistsDownloadCount(Context con) {
      SharedPreferences prefs = con.getSharedPreferences("com.example.musicapp", 0);
      // A fresh install reads 10 here, not 0.
      return prefs.getInt("NeumberOfExistsDownload", 10);
   }

   public static String getStartAppId(Context con) {
      SharedPreferences prefs = con.getSharedPreferences("com.example.musicapp", 0);
      // Null when no value has been saved under this key.
      return prefs.getString("StartAppID", null);
   }

   public static boolean getStartAppIdUsed(Context con) {
      SharedPreferences prefs = con.getSharedPreferences("com.example.musicapp", 0);
      return prefs.getBoolean("StartAppID_IsUse", false);
   }

   public static boolean setShowMessageToApp(Context con, boolean value) {
      Editor prefs = con.getSharedPreferences("com.example.musicapp", 0).edit();
      prefs.putBoolean("showMessageToAPP", value);
      return prefs.commit();
   }

   public static boolean getShowMessageToApp(Context con) {
      SharedPreferences prefs = con.getSharedPreferences("com.example.musicapp", 0);
      // False until setShowMessageToApp(con, true) has committed.
      return prefs.getBoolean("showMessageToAPP", false);
   }
}
