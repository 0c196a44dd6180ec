// Stand-in for the simplecropimage library's crop screen
// (eu.janmuller.android.simplecropimage.CropImage), which is not served. It takes the image under
// the extra "image-path" (a file path String, or a Uri as this app passes), shows it, and on
// "Crop" cuts the largest centred aspectX:aspectY part (the whole image without them), writes it
// back to that file (for a content Uri: to a new file in the cache directory) and answers
// RESULT_OK with the written file's path under "image". "Cancel" or back answers RESULT_CANCELED.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImage extends Activity {
    private Bitmap image;
    private File output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object path = getIntent().getExtras() == null ? null : getIntent().getExtras().get("image-path");
        try {
            InputStream in;
            if (path instanceof Uri && !"file".equals(((Uri) path).getScheme())) {
                in = getContentResolver().openInputStream((Uri) path);
                output = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
            } else {
                output = new File(path instanceof Uri ? ((Uri) path).getPath() : String.valueOf(path));
                in = new FileInputStream(output);
            }
            try {
                image = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (image == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The preview is a plain image with no crop frame: unlike the real screen, the user cannot
        // move or resize the area to keep.
        ImageView preview = new ImageView(this);
        preview.setImageBitmap(image);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        buttons.addView(cancel);
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                crop();
            }
        });
        buttons.addView(crop);
        layout.addView(buttons);
        setContentView(layout);
    }

    private void crop() {
        int width = image.getWidth();
        int height = image.getHeight();
        // Only aspectX and aspectY are read, so the output-size and scaling extras that the real
        // library honours (outputX, outputY, scale) are ignored here and the crop keeps its full
        // resolution.
        int aspectX = getIntent().getIntExtra("aspectX", 0);
        int aspectY = getIntent().getIntExtra("aspectY", 0);
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                width = height * aspectX / aspectY;
            } else {
                height = width * aspectY / aspectX;
            }
        }
        Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2, width, height);
        try {
            OutputStream out = new FileOutputStream(output);
            try {
                cropped.compress(output.getName().toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("image", output.getAbsolutePath()));
        finish();
    }
}
