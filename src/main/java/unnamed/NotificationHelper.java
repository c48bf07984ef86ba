/*
 * Wraps Notification.Builder so callers do not handle the API level split. From API 26, each
 * construction registers a low-importance "downloads" channel and builds on that channel. The
 * setters return the wrapper so they can be chained. setProgress returns nothing, so it ends a
 * chain, and build hands back the platform Notification.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class NotificationHelper {

    /**
     * Hands on to android.app.Notification.Builder, on a channel of its own from API 26.
     */
    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context) {
            // The constructor that takes a channel id exists only from API 26; older releases use
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager manager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(new NotificationChannel("downloads",
                        "Downloads", NotificationManager.IMPORTANCE_LOW));
                builder = new Notification.Builder(context, "downloads");
            } else {
                builder = new Notification.Builder(context);
            }
        }

        public Builder setTitle(String title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setText(String text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /**
         * Returns void, so unlike the other setters it cannot be chained.
         */
        public void setProgress(int max, int progress, boolean indeterminate) {
            builder.setProgress(max, progress, indeterminate);
        }

        public Notification build() {
            return builder.build();
        }
    }
}
