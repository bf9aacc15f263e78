package com.valsaro.minebex.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.exifinterface.media.ExifInterface;

import com.valsaro.minebex.provider.CommonFileProvider;
import com.valsaro.minebex.utils.Consts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BdPhotoCropActivityTest {

    /** The crop request as PersonalInfoEditActivity.startCrop builds it for a camera photo. */
    private static Intent cropIntent(File photo, File output, float size) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BdPhotoCropActivity.class);
        intent.putExtra("com.yalantis.ucrop.InputUri",
                CommonFileProvider.getUriForFile(RuntimeEnvironment.getApplication(), photo));
        intent.putExtra("com.yalantis.ucrop.OutputUri", Uri.fromFile(output));
        intent.putExtra("width", size);
        intent.putExtra("height", size);
        return intent;
    }

    private static File photo400x200(String name) throws Exception {
        File photo = new File(Consts.tmpDirPath, name);
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }

    private static void confirm(BdPhotoCropActivity crop) {
        ViewGroup root = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick();
    }

    @Test
    public void cameraPhotoThroughTheProviderIsCutToTheCentredSquareOnConfirm() throws Exception {
        File photo = photo400x200("qrcode.jpg");
        File output = new File(Consts.tmpDirPath, "output_img.jpg");
        output.delete();

        BdPhotoCropActivity crop = Robolectric.buildActivity(BdPhotoCropActivity.class, cropIntent(photo, output, 750.0f))
                .setup().get();
        confirm(crop);

        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(Uri.fromFile(output),
                shadowOf(crop).getResultIntent().getParcelableExtra("com.yalantis.ucrop.OutputUri"));
        Bitmap written = BitmapFactory.decodeFile(output.getPath());
        assertEquals(200, written.getWidth());
        assertEquals(200, written.getHeight());
    }

    @Test
    public void sizeZeroKeepsTheWholePictureTurnedUprightByItsExif() throws Exception {
        File photo = photo400x200("rotated.jpg");
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        File output = new File(Consts.tmpDirPath, "output_rotated.jpg");

        confirm(Robolectric.buildActivity(BdPhotoCropActivity.class, cropIntent(photo, output, 0)).setup().get());

        Bitmap written = BitmapFactory.decodeFile(output.getPath());
        assertEquals(200, written.getWidth());
        assertEquals(400, written.getHeight());
    }

    @Test
    public void unreadablePictureReturnsCancelledAndWritesNothing() {
        File missing = new File(Consts.tmpDirPath, "missing.jpg");
        File output = new File(Consts.tmpDirPath, "output_missing.jpg");

        BdPhotoCropActivity crop = Robolectric.buildActivity(BdPhotoCropActivity.class, cropIntent(missing, output, 750.0f))
                .setup().get();

        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertFalse(output.exists());
    }
}
