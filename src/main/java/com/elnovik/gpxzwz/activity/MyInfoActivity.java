/*
 * Shows the signed-in member's profile from the static MyInfo fields and lets the member pick one
 * image from storage and upload it as the new head picture. Tapping the picture row calls
 * pickImage. pickImage first makes sure read-storage permission is held; when it is missing,
 * onRequestPermissionsResult calls pickImage again after a grant. The selector's result comes back
 * in onActivityResult, which stores the chosen path in pic and previews it. The save text then
 * calls commit, which uploads that file with the token. On success it records the returned picture
 * name in MyInfo and shared preferences and posts a "changePic" event.
 */
package com.elnovik.gpxzwz.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.base.BaseActivity;
import com.elnovik.gpxzwz.common.MyInfo;
import com.elnovik.gpxzwz.eventbus.MessageEvent;
import com.elnovik.gpxzwz.view.LoadingDialog;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends BaseActivity {

    /**
     * Tag used when logging the upload response.
     */
    private static final String TAG = MyInfoActivity.class.getSimpleName();

    private MyApplication myApplication;
    private RequestQueue mQueue;

    private ImageView imageView;
    private RelativeLayout changePicView;
    private TextView accountTypeTV;
    private TextView companyTV;
    private TextView accountTV;
    private TextView shouquanrenTV;
    private TextView phoneTV;

    private ImageButton returnBtn;
    private Button saveBtn;
    private LoadingDialog loadingDialog;

    /**
     * Request codes for runtime permission requests; only the read code is passed to
     * requestPermission and handled in onRequestPermissionsResult.
     */
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    protected static final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 102;

    /**
     * Request code for the image selector, matched in onActivityResult.
     */
    private static final int REQUEST_IMAGE = 2;
    /**
     * Paths last returned by the selector; null until the first pick. They are passed back through
     * origin() so the selector reopens with the previous choice.
     */
    private ArrayList<String> mSelectPath;
    /**
     * Local path of the picked image; null means nothing was picked, and commit then refuses to
     * upload.
     */
    private String pic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);

        // The request queue is shared through MyApplication rather than created per activity.
        myApplication = (MyApplication) getApplication();
        mQueue = myApplication.getQueue();

        initView();
        // Shown while the upload runs and dismissed in both the success and error callbacks.
        loadingDialog = new LoadingDialog(MyInfoActivity.this);
    }

    @Override
    protected void initView() {
        super.initView();

        // txtTitle and txtSave are inherited from BaseActivity; the save text is the only trigger
        // for commit.
        txtTitle.setText("会员资料");
        txtSave.setVisibility(View.VISIBLE);
        txtSave.setText("保存");
        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              commit();
            }
        });

        changePicView = (RelativeLayout) findViewById(R.id.changePicView);
        changePicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               pickImage();
            }
        });

        accountTypeTV = (TextView) findViewById(R.id.accountTypeTV);
        companyTV = (TextView) findViewById(R.id.companyTV);
        // Only the value "0" gives the enterprise label and company name; any other value shows
        // the personal label and a blank company.
        if (MyInfo.facUserType.equals("0")) {
            accountTypeTV.setText("企业账号");
            companyTV.setText(MyInfo.caseName);
        } else {
            accountTypeTV.setText("个人账号");
            companyTV.setText("");
        }

        accountTV = (TextView) findViewById(R.id.accountTV);
        accountTV.setText(MyInfo.loginName);

        shouquanrenTV = (TextView) findViewById(R.id.shouquanrenTV);
        shouquanrenTV.setText("");

        phoneTV = (TextView) findViewById(R.id.phoneTV);
        phoneTV.setText(MyInfo.mobil);

        imageView = (ImageView) findViewById(R.id.imageView);
        // The remote picture is loaded only when a name is stored, by appending it to the fixed
        // upload base path. The same placeholder is used while loading and on error, and the image
        // is scaled to 100x100.
        if (!"".equals(MyInfo.facHeadPic)) {
            Picasso.with(MyInfoActivity.this).load("http://img.auction.example/Upload/" + MyInfo.facHeadPic)
                    .placeholder(R.mipmap.bg_image_view_my_info_pic)
                    .error(R.mipmap.bg_image_view_my_info_pic)
                    .resize(100, 100)
                    .into(imageView);
        }


    }

    private void pickImage() {
        // The runtime check runs only on API 16 and above. When permission is missing, the method
        // returns, and picking resumes from onRequestPermissionsResult after a grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.mis_permission_rationale), REQUEST_STORAGE_READ_ACCESS_PERMISSION);
                return;
            }
        }

        // single() sets one-image mode with no camera entry; the result arrives in
        // onActivityResult under REQUEST_IMAGE.
        int mMaxNum = 9;
        MultiImageSelector selector = MultiImageSelector.create(this);
        selector.showCamera(false);
        selector.count(mMaxNum);
        selector.single();
        selector.origin(mSelectPath);
        selector.start(this, REQUEST_IMAGE);
    }

    /**
     * Shows an explanatory dialog first when the system reports the user should see a rationale;
     * cancelling it ends the attempt without a request.
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.mis_permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(MyInfoActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.mis_permission_dialog_cancel, null)
                    .create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only a grant of the read request retries pickImage; a denial ends silently, and other
        // request codes go to the superclass.
        if (requestCode == REQUEST_STORAGE_READ_ACCESS_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                // The selector returns its paths as a string list under "select_result".
                mSelectPath = data.getStringArrayListExtra("select_result");
                Log.d("tag", "path is " + mSelectPath.toString());

                // Joins every returned path. In single mode the list holds one entry, so
                // ["/sdcard/a.jpg"] becomes "/sdcard/a.jpg".
                StringBuilder sb = new StringBuilder();
                for (String p : mSelectPath) {
                    sb.append(p);
                }
                String path = sb.toString();
                Log.d("tag", path);
                // pic is set before the existence check, so it holds the path whether or not the
                // file is present.
                pic = path;

                File f = new File(path);

                if (f.exists())
                {
                    BitmapFactory.decodeFile(path);

                } else
                {
                    Log.i("tag","file does not exist");
                }
                // Previews the local file at the same 100x100 size, with the placeholder used if
                // loading fails.
                Picasso.with(MyInfoActivity.this).load(f)
                        .placeholder(R.mipmap.bg_image_view_my_info_pic)
                        .error(R.mipmap.bg_image_view_my_info_pic)
                        .resize(100, 100)
                        .into(imageView);
            }
        }
    }

    private void commit() {
        // Without a picked image, a toast asks the member to choose one and no request is made.
        if (pic == null) {
            Toast.makeText(MyInfoActivity.this, "请选择图片", Toast.LENGTH_LONG).show();
        } else {
            Map<String, String> mParams;
            mParams = new HashMap<>();
            // The token is the only form field; the image is sent as the "uploadPic" part.
            mParams.put("token", MyInfo.token);

            File file = new File(pic);
            MultipartRequest multipartRequest = new MultipartRequest("https://app.auction.example/api/user/token/modify/info.json", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i(TAG, response);
                    // The dialog is dismissed before parsing, so it closes even when the JSON is
                    // malformed.
                    loadingDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        // A code of 200 means success, and "message" then carries the new picture
                        // name. It is written to MyInfo and to the "facHeadPic" preference so it
                        // survives restarts, and the "changePic" event tells other subscribers to
                        // refresh.
                        if (200 == code) {
                            Toast.makeText(MyInfoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            MyInfo.facHeadPic = jsonObject.getString("message");

                            SharedPreferences.Editor editor = MyApplication.mySharedPreferences.edit();
                            editor.putString("facHeadPic", MyInfo.facHeadPic);
                            editor.commit();
                            EventBus.getDefault().post(new MessageEvent("changePic"));
                        } else {
                            Toast.makeText(MyInfoActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException ex) {
                        // A parse failure is only printed; no toast is shown.
                        ex.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error shows two toasts: a connection message through the
                    // application context, then the failure message through the activity.
                    Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                    Log.i("uploaderror", "error,response = " + error.getMessage());

                    loadingDialog.dismiss();
                    Toast.makeText(MyInfoActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                }
            }, "uploadPic", file, mParams);

            //重试机制
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
            mQueue.add(multipartRequest);
            // The dialog is shown after enqueuing; either callback dismisses it.
            loadingDialog.show();
        }
    }
}
