// Share module: the uni-app host hands the runtime its activity, which holds an
// ACTION_SEND intent for an image, and calls the module's JS entry points.
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import io.dcloud.uts.UTSAndroid;
import uts.sdk.modules.aaShare.IndexKt;

/**
 * NATIVE graphics give real pixel data, so compress writes an actual PNG and decodeFile can read
 * its 8 by 6 size back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareExample {

    @Test
    public void shareAnImage() throws Exception {
        File image = File.createTempFile("shared", ".png");
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // An ACTION_SEND intent with a file Uri in EXTRA_STREAM, the form a share from another app
        // arrives in.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        Activity activity = Robolectric.buildActivity(Activity.class, send).setup().get();
        // The module reads the shared content from this activity's intent.
        UTSAndroid.setUniActivity(activity);

        // try-with-resources accepts a null resource, so a null stream is printed as "null"
        // instead of failing on close.
        try (InputStream stream = IndexKt.AaShareFileStreamByJs()) {
            System.out.println("[share] AaShareFileStreamByJs: " + (stream == null ? "null" : stream.available() + " bytes"));
        }
        String path = IndexKt.AaShareFilePathByJs();
        // decodeFile returns null when the path is not a readable image, and getWidth would then
        // throw.
        Bitmap saved = BitmapFactory.decodeFile(path);
        System.out.println("[share] AaShareFilePathByJs: " + path + " (" + saved.getWidth() + "x" + saved.getHeight() + " image)");
        // Printing the intent and a second call after the first shows whether the module changes
        // or consumes the shared intent.
        System.out.println("[share] intent after: action=" + activity.getIntent().getAction()
                + " stream=" + activity.getIntent().getParcelableExtra(Intent.EXTRA_STREAM));
        System.out.println("[share] called again: \"" + IndexKt.AaShareFilePathByJs() + "\"");
    }
}
