package uts.sdk.modules.aaShare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import io.dcloud.uts.UTSAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AaShareTest {

    private static Uri file(byte[] content) throws Exception {
        File file = File.createTempFile("shared", ".bin");
        Files.write(file.toPath(), content);
        return Uri.fromFile(file);
    }

    private static Uri image() throws Exception {
        File file = File.createTempFile("shared", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static Activity hostWith(Intent intent) {
        Activity activity = Robolectric.buildActivity(Activity.class, intent).setup().get();
        UTSAndroid.setUniActivity(activity);
        return activity;
    }

    @Test
    public void sharedImageBecomesPngInFilesAndIntentIsReset() throws Exception {
        Activity activity = hostWith(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, image()));

        String path = IndexKt.AaShareFilePathByJs();

        assertTrue(path.startsWith(activity.getFilesDir().getPath() + "/shared_image_") && path.endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(5, saved.getWidth());
        assertEquals(3, saved.getHeight());
        assertEquals(Intent.ACTION_MAIN, activity.getIntent().getAction());
        assertNull(activity.getIntent().getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("", IndexKt.AaShareFilePathByJs());
    }

    @Test
    public void withoutSendOrStreamThePathIsEmpty() throws Exception {
        hostWith(new Intent(Intent.ACTION_VIEW).putExtra(Intent.EXTRA_STREAM, image()));
        assertEquals("", IndexKt.AaShareFilePathByJs());

        hostWith(new Intent(Intent.ACTION_SEND).setType("image/*"));
        assertEquals("", IndexKt.AaShareFilePathByJs());
    }

    @Test
    public void streamThatIsNoImageGivesEmptyPathAndKeepsIntent() throws Exception {
        Uri text = file("not an image".getBytes());
        Activity activity = hostWith(new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, text));

        assertEquals("", IndexKt.AaShareFilePathByJs());

        assertEquals(Intent.ACTION_SEND, activity.getIntent().getAction());
        assertEquals(text, activity.getIntent().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void streamOnlyForSendOfImageType() throws Exception {
        Uri content = file(new byte[]{1, 2, 3});
        hostWith(new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, content));
        try (InputStream stream = IndexKt.AaShareFileStreamByJs()) {
            assertNotNull(stream);
            assertEquals(1, stream.read());
        }
        hostWith(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, content));
        try (InputStream stream = IndexKt.AaShareFileStreamByJs()) {
            assertNotNull(stream);
        }

        hostWith(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, content));
        assertNull(IndexKt.AaShareFileStreamByJs());
    }
}
