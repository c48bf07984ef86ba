/*
 * Decodes the bundled default artwork drawable into a Bitmap through the context's resources.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velratec.tasyarosmalamusikmp3.R;

public class ArtworkUtils {

    public static Bitmap defaultArtwork(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.default_artwork);
    }
}
