/* Plain stand-in for the CDP cloud identity service (library.cdpdata.com.cdplibrary), which can not be had here.
 * Decodes a picked image, and the frame that the liveness stand-in saved at FRAME_FILE. */
package library.cdpdata.com.cdplibrary.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public class IntentUtils {
    public static final File FRAME_FILE = new File(System.getProperty("java.io.tmpdir"), "liveness_frame.jpg");

    public static Bitmap getBitmapFormUri(Activity activity, Uri uri) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
        if (bitmap == null) {
            throw new IOException("cannot decode " + uri);
        }
        return bitmap;
    }

    public static Bitmap getBimmapFromPath() {
        return BitmapFactory.decodeFile(FRAME_FILE.getAbsolutePath());
    }
}
