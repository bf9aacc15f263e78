/*
 * The screen is built in code: an optional tips picture and a tips text whose tap opens the system
 * image picker. The picked image comes back through onActivityResult, is decoded to a Bitmap, and
 * decode hands its pixels to ZXing. A readable code sets the result and closes the screen;
 * anything else shows a toast and leaves the screen open for another pick.
 */
package com.valsaro.beifanli.compat.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.valsaro.beifanli.base.activity.BaseBeigouActivity;
import com.valsaro.zxing.ScanTipsConfig;

import java.io.InputStream;

/**
 * 扫一扫: reads a QR code and returns its text as the "result" extra. There is no camera preview
 * here; the code is read from a picture the user picks, with the scan tips the app set at start.
 */
public class QRCodeScanActivity extends BaseBeigouActivity {
    /**
     * Matches the picker's reply in onActivityResult to the request made by the tips tap.
     */
    private static final int REQUEST_PICK = 0x51;

    @Override
    protected int getLayoutRes() {
        // No layout resource: onCreate builds the view tree and sets it with setContentView.
        return 0;
    }

    @Override
    protected boolean useToolBarHelper() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        // A resource id of 0 means no tips picture was configured, so no ImageView is added.
        if (ScanTipsConfig.getTipsImageRes() != 0) {
            ImageView tipsImage = new ImageView(this);
            tipsImage.setImageResource(ScanTipsConfig.getTipsImageRes());
            root.addView(tipsImage);
        }
        TextView tips = new TextView(this);
        // With no tips text set the TextView stays empty but is still added, since tapping it is
        // the only way to pick a picture.
        if (ScanTipsConfig.getTipsTextRes() != 0) {
            tips.setText(ScanTipsConfig.getTipsTextRes());
        }
        tips.setOnClickListener(v -> {
            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pick, REQUEST_PICK);
        });
        root.addView(tips);
        setContentView(root);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request or a reply without a uri is ignored and the screen
        // stays as it is.
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The stream is closed by try-with-resources; decodeStream gives null for data that is not
        // an image, and decode then returns null, which leads to the toast.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            String text = decode(BitmapFactory.decodeStream(in));
            if (text != null) {
                setResult(RESULT_OK, new Intent().putExtra("result", text));
                finish();
            } else {
                showToast("未识别到二维码");
            }
        } catch (Exception e) {
            // A uri that cannot be opened ends in the same message as a picture without a code.
            showToast("未识别到二维码");
        }
    }

    /** The text of the code in the picture, or null. */
    static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One packed colour int per pixel, row by row with a stride of width; a 640x480 picture
        // needs 307,200 ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // decode throws when no code is found in the picture; the catch turns that into null.
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
            return result.getText();
        } catch (Exception e) {
            return null;
        }
    }
}
