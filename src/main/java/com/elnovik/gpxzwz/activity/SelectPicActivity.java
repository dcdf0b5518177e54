/*
 * Offers camera capture or gallery pick, then copies the chosen image into a new file in the app
 * cache directory and returns its absolute path as the photo_path extra. A cancelled or empty
 * result returns without setting a result and leaves this screen open; a read error shows a toast.
 * Callers must start this screen for a result to receive the path.
 */
package com.elnovik.gpxzwz.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.elnovik.gpxzwz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择图片：拍照或从相册选取，返回可读的文件路径 photo_path
 */
public class SelectPicActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes that let onActivityResult tell camera results from gallery results.
     */
    private static final int TAKE_PHOTO = 1;
    private static final int PICK_PHOTO = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pic);
        findViewById(R.id.txtTakePhoto).setOnClickListener(this);
        findViewById(R.id.txtPickPhoto).setOnClickListener(this);
        findViewById(R.id.txtCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txtTakePhoto) {
            // The capture intent carries no output location, so the camera returns only a small
            // thumbnail bitmap in the "data" extra, which is what gets saved below.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
        } else if (v.getId() == R.id.txtPickPhoto) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves the screen open so the user can choose again.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // The timestamp gives each result its own file instead of overwriting the previous one.
        File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            // Any request code other than TAKE_PHOTO is handled as a gallery pick.
            if (requestCode == TAKE_PHOTO) {
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                // Gallery images are copied byte for byte, so the file keeps the source format
                // despite the .jpg name.
                InputStream in = getContentResolver().openInputStream(data.getData());
                byte[] buffer = new byte[8192];
                // Copies 8 KB at a time until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
            }
            out.close();
        } catch (IOException e) {
            Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The path points into this app's private cache directory.
        setResult(RESULT_OK, new Intent().putExtra("photo_path", file.getAbsolutePath()));
        finish();
    }
}
