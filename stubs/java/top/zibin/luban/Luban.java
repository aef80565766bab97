/* Stand-in for Luban (top.zibin.luban), not served by any registry: a small working compressor. It
 * decodes the image, scales its long side down to MAX_SIDE, writes a JPEG into the cache folder and
 * reports onStart, then onSuccess or onError, on the main thread. */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Luban {
    private static final int MAX_SIDE = 1280;
    private final Context context;
    private String path;
    private OnCompressListener listener;

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(String path) {
        this.path = path;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(listener::onStart);
        new Thread(() -> {
            try {
                File file = compress();
                main.post(() -> listener.onSuccess(file));
            } catch (Throwable e) {
                main.post(() -> listener.onError(e));
            }
        }, "luban").start();
    }

    private File compress() throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        float scale = Math.min(1f, MAX_SIDE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        File out = new File(context.getCacheDir(), "luban_" + System.nanoTime() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        }
        return out;
    }
}
