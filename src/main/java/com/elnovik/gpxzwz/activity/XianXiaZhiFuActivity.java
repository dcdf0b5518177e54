/*
 * Lets the user pay a deposit offline in a window pinned to the bottom of the screen. On start it
 * posts the token and tsId to fetch what is still owed and the account to pay into, and it keeps
 * diId and zizhanghao from that reply. A picked receipt image is downscaled, rewritten as JPEG,
 * shown, and uploaded through the shared Volley queue, and the reply's saveUrl is kept in
 * payProof. Confirming posts token, diId and payProof, and the window closes once the server
 * answers code 0.
 */
package com.elnovik.gpxzwz.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.base.BaseContents;
import com.elnovik.gpxzwz.beans.Accounts;
import com.elnovik.gpxzwz.common.MyInfo;
import com.elnovik.gpxzwz.utils.GetLocalImage;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class XianXiaZhiFuActivity extends Activity {

    private ImageView imgClose, imgPingZheng, imgTiShi;
    private LinearLayout linearLayoutLine;
    private TextView txtBaoZHengJin, txtZhangHuMing, txtZhangHao, txtKaiHuHang, txtQuRenFuKuan;//保证金，账户名，账号，开户行,确认付款

    private GetLocalImage localImage;
    private MyApplication myApplication;
    private RequestQueue mQueue;

    /**
     * tsId is the launching Intent's "tsId" extra and is null if that extra is absent. diId stays
     * "" until the fetch reply sets it, and it is sent back when confirming.
     */
    private String tsId = "", diId = "";
    /**
     * Set only by a successful upload reply. The confirm click treats "" as no receipt uploaded
     * yet.
     */
    private String payProof = "";
    /**
     * The re-encoded image that uploadPic sends. onActivityResult sets it just before calling
     * uploadPic.
     */
    private File tempFile = null;
    /**
     * Taken from the fetch reply's tradeSite object and shown in the hint dialog. The dialog shows
     * it blank if opened before that reply arrives.
     */
    private String zizhanghao = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xian_xia_zhi_fu);
        tsId = getIntent().getStringExtra("tsId");

        // The window attributes are changed after setContentView. For example, a display 1920
        // pixels high gives a window height of (int)(1920*0.8)=1536.
        final WindowManager m =getWindowManager();
        final Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        final android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框参数
        p.height = (int) (d.getHeight() *0.8); // 高度设置为屏幕的高度*0.8
        p.width = (int) (d.getWidth() *1.0); // 宽度设置为屏幕的宽度*1.0
        getWindow().setAttributes(p); // 区域设置生效
        getWindow().setGravity(Gravity.BOTTOM); // 底部显示

        // initView ends by starting the fetch, so the request is sent on every onCreate, including
        // when the activity is recreated.
        initView();
    }

    /**
     * Gets the shared request queue, binds the views, wires the four click handlers and then
     * starts the fetch. The fetch comes last because its callback writes into the text views bound
     * here.
     */
    private void initView() {
        myApplication = (MyApplication) this.getApplication();
        mQueue = myApplication.getQueue();
        imgTiShi = (ImageView) findViewById(R.id.imgTiShi);
        imgClose = (ImageView) findViewById(R.id.imgClose);
        linearLayoutLine = (LinearLayout) findViewById(R.id.linearLayoutLine);
        imgPingZheng = (ImageView) findViewById(R.id.imgPingZheng);
        txtBaoZHengJin = (TextView) findViewById(R.id.txtBaoZHengJin);
        txtZhangHuMing = (TextView) findViewById(R.id.txtZhangHuMing);
        txtZhangHao = (TextView) findViewById(R.id.txtZhangHao);
        txtKaiHuHang = (TextView) findViewById(R.id.txtKaiHuHang);
        txtQuRenFuKuan = (TextView) findViewById(R.id.txtQuRenFuKuan);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XianXiaZhiFuActivity.this.finish();
            }
        });
        txtQuRenFuKuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking an image is not enough to confirm. payProof changes only when the upload
                // reply arrives, so a tap before that still shows this toast.
                if(payProof.equals("")){
                    Toast.makeText(XianXiaZhiFuActivity.this,"请选择上传付款凭证",Toast.LENGTH_LONG).show();
                }else{
                    updatePayProof();
                }
            }
        });
        imgPingZheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the only one that onActivityResult acts on.
                startActivityForResult(new Intent(XianXiaZhiFuActivity.this,SelectPicActivity.class),1);
            }
        });
        imgTiShi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });
        findDepositForUpdate();
    }

    /**
     *
     * 获取信息
     *
     */
    private void findDepositForUpdate() {
        // The reply is read with fastjson. "object" carries diNeedPay, diHasPay, diId,
        // facUser.accounts (an array) and tradeSite.zizhanghao.
        RequestParams params = new RequestParams(BaseContents.findDepositForUpdate);
        params.addBodyParameter("token", MyInfo.token);
        params.addBodyParameter("tsId", tsId);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!result.isEmpty()) {
                    int code = JSON.parseObject(result).getIntValue("code");
                    if (code == 0) {
                        String object = JSON.parseObject(result).getString("object");
                        int diNeedPay = JSON.parseObject(object).getIntValue("diNeedPay");
                        int diHasPay = JSON.parseObject(object).getIntValue("diHasPay");
                        String facUser = JSON.parseObject(object).getString("facUser");
                        String accounts = JSON.parseObject(facUser).getString("accounts");
                        String tradeSite = JSON.parseObject(object).getString("tradeSite");
                        zizhanghao = JSON.parseObject(tradeSite).getString("zizhanghao");
                        diId = JSON.parseObject(object).getString("diId");
                        // The accounts string is turned into a JSONArray and serialized again so
                        // that parseArray can map each element to Accounts. Only the first element
                        // is displayed.
                        List<Accounts> accountsList = JSON.parseArray(JSONArray.parseArray(accounts).toJSONString(), Accounts.class);
                        // Shows what is still owed. For example, diNeedPay 5000 and diHasPay 2000
                        // show "¥3000". getIntValue yields 0 for a missing key.
                        txtBaoZHengJin.setText("¥" + (diNeedPay-diHasPay));
                        txtZhangHuMing.setText(accountsList.get(0).getZizhanghmc());
                        txtZhangHao.setText(accountsList.get(0).getZizhanghao());
                        txtKaiHuHang.setText("平安银行");
                    } else {
                        Toast.makeText(XianXiaZhiFuActivity.this, "请求失败", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(XianXiaZhiFuActivity.this, "请求失败", Toast.LENGTH_LONG).show();
                }
                System.out.println("@@@  result=" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                System.out.println("@@@  ex=" + ex);
                // The toast uses the application instance instead of this activity.
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     *
     * 上传图片
     *
     */
    private void uploadPic() {
        // Sends tempFile as a multipart part named "uploadPic", with the token as a form field.
        Map<String, String> mParams = new HashMap<>();
        mParams.put("token", MyInfo.token);

        MultipartRequest request = new MultipartRequest(BaseContents.pic, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonOject = new JSONObject(response);
                    // A reply without object.saveUrl throws JSONException, which is only printed,
                    // so payProof keeps its earlier value.
                    payProof = jsonOject.getJSONObject("object").getString("saveUrl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
            }
        }, "uploadPic", tempFile, mParams);//VOLLEY
        // Sets a 20-second timeout with one retry. The backoff multiplier of 1.0 keeps the retry
        // at 20 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));//连接服务器过程限制
        // The queue comes from MyApplication, so this upload goes through the app-wide Volley
        // queue.
        mQueue.add(request);
    }

    /**
     *
     * 修改付款凭证
     *
     */
    private void updatePayProof() {
        // Posts the receipt URL for this deposit record. Success, meaning code 0, closes the
        // activity without setting a result, and any other code only shows a toast.
        RequestParams params = new RequestParams(BaseContents.updatePayProof);
        params.addBodyParameter("token", MyInfo.token);
        params.addBodyParameter("diId", diId);
        params.addBodyParameter("payProof", payProof);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    int code = JSON.parseObject(result).getIntValue("code");
                    if (code == 0) {
                        finish();
                    } else {
                        Toast.makeText(XianXiaZhiFuActivity.this, "请求失败", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(XianXiaZhiFuActivity.this, "请求失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Builds the dialog from popup_xianshangzhifu and shows it before filling in zizhanghao.
     * Within this method, the local imgClose belongs to the dialog layout and hides the activity
     * field of the same name, so tapping it dismisses only the dialog.
     */
    private void showPopupWindow() {
        View view = LayoutInflater.from(XianXiaZhiFuActivity.this).inflate(R.layout.popup_xianshangzhifu, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(XianXiaZhiFuActivity.this);
        builder.setView(view);

        builder.create();
        final AlertDialog ad = builder.create();
        ad.show();

        ImageView imgClose = (ImageView) view.findViewById(R.id.imgClose);
        TextView txtZiZhangHao = (TextView) view.findViewById(R.id.txtZiZhangHao);
        txtZiZhangHao.setText(zizhanghao);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });
    }

    /********************************选择图片*********************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from request code 1 is handled. A cancelled pick leaves the
        // shown image, tempFile and payProof unchanged.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String path = data.getStringExtra("photo_path");
                //bitmap 是处理后的图片，这里直接赋值显示
                Bitmap bitmap = compressImageFromFile(path);
                try {
                    // saveFile writes the downscaled bitmap back to the same path, so the file
                    // that gets uploaded is the re-encoded JPEG rather than the full-size
                    // original.
                    tempFile = saveFile(path, bitmap);
                    Drawable drawable = new BitmapDrawable(bitmap);
                    imgPingZheng.setImageDrawable(drawable);
                    // The upload starts immediately, and payProof is replaced only when its reply
                    // arrives.
                    uploadPic();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The superclass is called for every request code, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Encodes bm as JPEG at quality 80 into the file at path and returns that File. An IOException
     * from opening or writing reaches the caller, which prints it and skips the upload.
     */
    public File saveFile(String path,Bitmap bm) throws IOException {
        File dirFile = new File(path);
        if(!dirFile.exists()){//如果文件夹不存在
            dirFile.mkdir();//创建文件夹
        }
        File myCaptureFile = new File(path);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        //压缩比例
        bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();
        return myCaptureFile;
    }

    /**
     * 根据文件大小压缩图片
     * @param srcPath 文件路径
     * @return 位图bitmap
     */
    private Bitmap compressImageFromFile(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;// 只读边,不读内容
        // With inJustDecodeBounds set, this decode only fills outWidth and outHeight, so the
        // returned bitmap is not used.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;

        float hh = 800f;// 目标高度
        float ww = 480f;// 目标宽度
        int be = 1;// be=1表示不缩放
        // The scale follows the longer side. A landscape image is scaled by width over 480 and a
        // portrait one by height over 800. An image with equal sides keeps be=1. For example,
        // 4000x3000 gives be=(int)(4000/480)=8, so each side is decoded at roughly 1/8.
        if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;// 设置缩放比例

        // ARGB_8888 uses 4 bytes per pixel. A 500x375 result therefore takes 750,000 bytes.
        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        newOpts.inPurgeable = true;// 同时设置才会有效(在系统内存不够时释放)
        newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        return bitmap;
    }
    /********************************选择图片*********************************************/
}
