/*
 * Account-opening application screen: it shows a company or personal form, loads the account's
 * current record from the server, and submits the filled form with the uploaded document photos.
 * onCreate builds the views and then calls getZhuangHu, whose response fills the form and sets
 * facIsTrade and facUserType. onClick reads those two fields to decide whether edits are allowed
 * and which validation path to run. Each picked photo is previewed, compressed off the main thread
 * by Luban and uploaded by uploadPic, which stores the server's saved URL in one of the info*File
 * fields. updateUserInfo later sends those URLs together with the typed fields and the SMS code
 * that sendSMSCode requested.
 */
package com.elnovik.gpxzwz.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.base.BaseActivity;
import com.elnovik.gpxzwz.base.BaseContents;
import com.elnovik.gpxzwz.beans.FacInfo;
import com.elnovik.gpxzwz.common.MyInfo;
import com.elnovik.gpxzwz.utils.GetLocalImage;
import com.elnovik.gpxzwz.utils.MyUtil;
import com.elnovik.gpxzwz.view.LoadingDialog;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import top.zibin.luban.Luban;

public class KaiHuShenQingActivity extends BaseActivity {
	/**
	 * The Com/Person pair and the ShangChuanQiYe/ShangChuanShouShouQun pair are always toggled
	 * together: company layouts visible with personal ones gone, or the reverse.
	 */
	private LinearLayout linearLayoutPerson, linearLayoutCom, linearLayoutLine, linearLayoutShangChuanQiYe, linearLayoutShangChuanShouShouQun,
			linearLayoutYanZhengMa, linearLayoutZhengJianType;
	private TextView txtSelectQiYeType, txtZhengJianLeiXing, txtSendYanZhengMa, txtShenQingKaiHu, txtTiShi;
	private EditText editGongSiQunCheng, editGongSiJianJie, editCaiWuPerson, editShouJiHao, editYanZhengMa, editGongName, editShenFenZhengNum;
	private ImageView imgYingYie, imgShuiWu, imgZhuZhiJiGou, imgShouQuan, imgShenFenZheng;

	/**
	 * Set to "0" or "1" by the popup in showPopupwindowQiYe, or overwritten from the server record
	 * in getZhuangHu; updateUserInfo sends it only for company accounts.
	 */
	private String facCountryType = ""; // 是否境外企业
	/**
	 * Set to "1" or "0" by showPopupwindowLeiXing, or read from the server's "fi" object;
	 * getZhuangHu uses it to choose between loading one image or three.
	 */
	private String infoSzhyStatus = ""; // 是否三证合一
	/**
	 * These five fields start empty and receive the server's saveUrl only when uploadPic succeeds.
	 * The submit checks in onClick compare them to "" to tell whether a document has been
	 * uploaded, so a failed upload leaves the user being asked for that photo again.
	 */
	private String infoSqwtsFile = ""; // 授权委托书照片
	private String infoSszFile = ""; // 身份证照片
	private String infoSwdjzFile = ""; // 税务登记证照片
	private String infoYyzzFile = ""; // 营业执照照片
	private String infoJgdmzFile = ""; // 机构代码证照片
	/**
	 * Written by sendSMSCode with the number the code was sent to, and overwritten by getZhuangHu;
	 * updateUserInfo sends this value rather than rereading the text box, unless it is null.
	 */
	private String facPayMobil = ""; // 财务联系人电话
	/**
	 * Starts at 0, so the company validation path in onClick applies until getZhuangHu replaces it
	 * with the server value; the layout choice and the submitted "facUserType" instead come from
	 * the string MyInfo.facUserType.
	 */
	private int facUserType = 0; // 用户类型 0企业 1个人
	/**
	 * Shared Volley queue taken from the application object; uploadPic, updateUserInfo and
	 * getZhuangHu all enqueue their requests here.
	 */
	private RequestQueue mQueue;
	private MyApplication myApplication;
	private LoadingDialog loadingDialog;
	private GetLocalImage localImage;

	// 主户个人信息
	private FacInfo facInfo;
	/**
	 * Review status from the server, 0 until getZhuangHu answers. onClick blocks changes to
	 * document type, company type and photos when it is 1 or 3, and allows them for any other
	 * value.
	 */
	private int facIsTrade;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before getZhuangHu, because the response handler writes into the views
		// that initView looks up; a fast response with unset view fields would throw.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kai_hu_shen_qing);
		initView();
		getZhuangHu();
	}

	@Override
	protected void initView() {
		super.initView();
		loadingDialog = new LoadingDialog(this);
		myApplication = (MyApplication) getApplication();
		mQueue = myApplication.getQueue();
		localImage = new GetLocalImage(this);
		txtTitle.setText("申请开户");
		txtTiShi = (TextView) findViewById(R.id.txtTiShi);
		linearLayoutLine = (LinearLayout) findViewById(R.id.linearLayoutLine);
		linearLayoutCom = (LinearLayout) findViewById(R.id.linearLayoutCom);
		linearLayoutPerson = (LinearLayout) findViewById(R.id.linearLayoutPerson);
		linearLayoutYanZhengMa = (LinearLayout) findViewById(R.id.linearLayoutYanZhengMa);
		txtSelectQiYeType = (TextView) findViewById(R.id.txtSelectQiYeType);
		txtZhengJianLeiXing = (TextView) findViewById(R.id.txtZhengJianLeiXing);
		txtSendYanZhengMa = (TextView) findViewById(R.id.txtSendYanZhengMa);
		txtShenQingKaiHu = (TextView) findViewById(R.id.txtShenQingKaiHu);
		editGongSiQunCheng = (EditText) findViewById(R.id.editGongSiQunCheng);
		editGongSiJianJie = (EditText) findViewById(R.id.editGongSiJianJie);
		editCaiWuPerson = (EditText) findViewById(R.id.editCaiWuPerson);
		editShouJiHao = (EditText) findViewById(R.id.editShouJiHao);
		editYanZhengMa = (EditText) findViewById(R.id.editYanZhengMa);
		editShenFenZhengNum = (EditText) findViewById(R.id.editShenFenZhengNum);
		editGongName = (EditText) findViewById(R.id.editGongName);
		imgYingYie = (ImageView) findViewById(R.id.imgYingYie);
		imgShuiWu = (ImageView) findViewById(R.id.imgShuiWu);
		imgZhuZhiJiGou = (ImageView) findViewById(R.id.imgZhuZhiJiGou);
		imgShouQuan = (ImageView) findViewById(R.id.imgShouQuan);
		imgShenFenZheng = (ImageView) findViewById(R.id.imgShenFenZheng);
		linearLayoutShangChuanQiYe = (LinearLayout) findViewById(R.id.linearLayoutShangChuanQiYe);
		linearLayoutShangChuanShouShouQun = (LinearLayout) findViewById(R.id.linearLayoutShangChuanShouShouQun);
		// Every clickable control is routed to this activity's onClick, which dispatches on the
		// view id.
		txtSelectQiYeType.setOnClickListener(this);
		txtZhengJianLeiXing.setOnClickListener(this);
		imgYingYie.setOnClickListener(this);
		imgShuiWu.setOnClickListener(this);
		imgZhuZhiJiGou.setOnClickListener(this);
		imgShouQuan.setOnClickListener(this);
		imgShenFenZheng.setOnClickListener(this);
		txtSendYanZhengMa.setOnClickListener(this);
		txtShenQingKaiHu.setOnClickListener(this);

		// Initial layout follows the logged-in user's type string: "0" shows the company fields
		// and company document block, anything else the personal ones. getZhuangHu may toggle them
		// again from the server's facUserType.
		if (MyInfo.facUserType.equals("0")) {
			linearLayoutShangChuanQiYe.setVisibility(View.VISIBLE);
			linearLayoutShangChuanShouShouQun.setVisibility(View.GONE);
			linearLayoutCom.setVisibility(View.VISIBLE);
			linearLayoutPerson.setVisibility(View.GONE);
		} else {
			linearLayoutShangChuanQiYe.setVisibility(View.GONE);
			linearLayoutShangChuanShouShouQun.setVisibility(View.VISIBLE);
			linearLayoutCom.setVisibility(View.GONE);
			linearLayoutPerson.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sends one image file as the multipart part "uploadPic" along with the token. On success it
	 * reads object.saveUrl and stores it in the field chosen by the label in from. The label must
	 * equal one of the five strings passed by onActivityResult; any other label drops the URL. A
	 * malformed response only prints the stack trace, so the target field keeps its previous
	 * value.
	 */
	private void uploadPic(File file, final String from) {
		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("token", MyInfo.token);
		MultipartRequest multipartRequest = new MultipartRequest(BaseContents.pic, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println("@@@@  response=" + response);
				try {
					JSONObject jsonobject = new JSONObject(response);
					JSONObject jsonObject2 = jsonobject.getJSONObject("object");
					String picUrl = jsonObject2.getString("saveUrl");
					// The labels here are compared with equals, so the exact Chinese text used in
					// onActivityResult is the key that links a picked photo to its URL field.
					if (from.equals("税务登记证")) {
						infoSwdjzFile = picUrl;
						System.out.println("@@@@  infoSwdjzFile=" + infoSwdjzFile);
					} else if (from.equals("营业执照")) {
						infoYyzzFile = picUrl;
						System.out.println("@@@@  infoYyzzFile=" + infoYyzzFile);
					} else if (from.equals("组织机构代码证")) {
						infoJgdmzFile = picUrl;
						System.out.println("@@@@  infoJgdmzFile=" + infoJgdmzFile);
					} else if (from.equals("授权委托书")) {
						infoSqwtsFile = picUrl;
					} else if (from.equals("身份证")) {
						infoSszFile = picUrl;
						System.out.println("@@@@  infoSszFile=" + infoSszFile);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Uses the application context for the toast, so it can still be shown if the
				// response arrives after the activity is gone.
				Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
				System.out.println("@@@@  error=" + error);
			}
		}, "uploadPic", file, mParams);
		// Each attempt gets a 20000 ms timeout with Volley's default retry count and backoff; the
		// other two requests in this class use the same policy.
		multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(multipartRequest);
	}

	// 开户申请
	private void updateUserInfo() {
		// A null file makes the multipart request carry only the text parameters in mParams.
		File file = null;
		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("facUserid", MyInfo.facUserid);
		mParams.put("loginName", MyInfo.loginName);
		mParams.put("facUserType", MyInfo.facUserType);
		mParams.put("facPayName", editCaiWuPerson.getText().toString());
		// facPayMobil is null only when getZhuangHu's record had no facPayMobil key. Otherwise the
		// value last stored by getZhuangHu or sendSMSCode is sent, even if the text box was edited
		// afterwards.
		if (facPayMobil == null) {
			facPayMobil = editShouJiHao.getText().toString();
		}
		mParams.put("facPayMobil", facPayMobil);

		// Company submissions carry the three document URLs, country type, full and short name and
		// the three-in-one flag. Personal submissions carry the ID photo URL, the authorisation
		// photo URL, the name and the ID number.
		if (MyInfo.facUserType.equals("0")) {
			mParams.put("infoSwdjzFile", infoSwdjzFile);
			mParams.put("infoYyzzFile", infoYyzzFile);
			mParams.put("infoJgdmzFile", infoJgdmzFile);
			mParams.put("facCountryType", facCountryType);
			mParams.put("unitsFull", editGongSiQunCheng.getText().toString());
			mParams.put("unitsAbd", editGongSiJianJie.getText().toString());
			mParams.put("infoSzhyStatus", infoSzhyStatus);
		} else {
			mParams.put("infoSszFile", infoSszFile);
			mParams.put("infoSqwtsFile", infoSqwtsFile);
			mParams.put("caseName", editGongName.getText().toString());
			mParams.put("facCard", editShenFenZhengNum.getText().toString());
		}
		mParams.put("phoneCode", editYanZhengMa.getText().toString());
		mParams.put("token", MyInfo.token);
		// Logs only the parameter names, not their values.
		System.out.println("@@@ mParams= " + mParams.keySet());
		MultipartRequest multipartRequest = new MultipartRequest(BaseContents.updateUserInfo, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// An empty body is treated like a connection failure. Otherwise the boolean
				// "success" decides the outcome, and the server's "message" is shown either way.
				// Only on success does finish() close the screen.
				if (!response.equals("")) {
					JSON.parseObject(response).getIntValue("code");
					String message = JSON.parseObject(response).getString("message");
					boolean success = JSON.parseObject(response).getBooleanValue("success");
					if (success) {
						finish();
						Toast.makeText(KaiHuShenQingActivity.this, message, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(KaiHuShenQingActivity.this, message, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(KaiHuShenQingActivity.this, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
				}
				System.out.println("@@@@  response=" + response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
				System.out.println("@@@@  error,response=" + error.getMessage());
				Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
			}
		}, "uploadPic", file, mParams);

		multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(multipartRequest);
	}

	// 获取主户信息
	private void getZhuangHu() {
		// Requests the current account record for the stored user id and token, with no file part.
		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("token", MyInfo.token);
		mParams.put("facUserid", MyInfo.facUserid);
		File file = null;
		MultipartRequest multipartRequest = new MultipartRequest(BaseContents.userInfo, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println("@@@@  response=" + response);
				if (response != null) {
					int code = JSON.parseObject(response).getIntValue("code");
					// This endpoint signals success with code 0, unlike sendSMSCode, which expects
					// 200. Any other code, or a null body, shows a generic failure toast and
					// leaves the form as initView set it.
					if (code == 0) {
						// "object" is read back as a string and parsed again for each field, and
						// the nested "fi" string is parsed a third time for the document data.
						String object = JSON.parseObject(response).getString("object");
						// Stored in the field, so from here on onClick's lock checks follow the
						// server's status.
						facIsTrade = JSON.parseObject(object).getIntValue("facIsTrade"); // 是否认证
																							// 0:未认证
																							// 1:已认证
																							// 2：未通过3审核中
						String fi = JSON.parseObject(object).getString("fi");
						String facPayName = JSON.parseObject(object).getString("facPayName");
						facPayMobil = JSON.parseObject(object).getString("facPayMobil");
						facCountryType = JSON.parseObject(object).getString("facCountryType");
						// Replaces the default 0, switching onClick's validation to the personal
						// path when the server says 1.
						facUserType = JSON.parseObject(object).getIntValue("facUserType");
						// A response without "fi" (a new account) keeps the field "". One whose
						// "fi" lacks this key leaves it null, and the equals checks below would
						// then throw.
						infoSzhyStatus = fi == null ? "" : JSON.parseObject(fi).getString("infoSzhyStatus");
						String facCard = JSON.parseObject(object).getString("facCard");
						String caseName = JSON.parseObject(object).getString("caseName");

						// Status 1: the record is shown read-only. The SMS row and the submit
						// button are hidden, so nothing can be resubmitted from this screen.
						if (facIsTrade == 1) {
							txtTiShi.setText("已开户（恭喜您开户认证成功，正式成为交易会员）");
							txtTiShi.setVisibility(View.VISIBLE);
							facInfo = JSON.parseObject(fi, FacInfo.class);
							linearLayoutYanZhengMa.setVisibility(View.GONE);
							txtShenQingKaiHu.setVisibility(View.GONE);
							editCaiWuPerson.setText(facPayName);
							// Masks the middle four digits by keeping the first three characters
							// and everything from index 7, e.g. "12345678901" becomes
							// "123****8901". The string needs at least seven characters.
							String facPayMobil2 = facPayMobil.substring(0, 3) + "****" + facPayMobil.substring(7, facPayMobil.length());
							editShouJiHao.setText(facPayMobil2);
							if (facUserType == 0) { // 企业
								editGongSiQunCheng.setText(facInfo.getUnitsFull());
								editGongSiJianJie.setText(facInfo.getUnitsAbd());
								// setFocusable(false) is what makes these text fields read-only;
								// the picker controls are locked separately through facIsTrade in
								// onClick.
								editGongSiJianJie.setFocusable(false);
								editGongSiQunCheng.setFocusable(false);
								editCaiWuPerson.setFocusable(false);
								editShouJiHao.setFocusable(false);
								txtSelectQiYeType.setFocusable(false);
								if (facCountryType.equals("0")) {
									txtSelectQiYeType.setText("境内企业");
								} else if (facCountryType.equals("1")) {
									txtSelectQiYeType.setText("境外企业");
								}
								linearLayoutShangChuanQiYe.setVisibility(View.VISIBLE);
								linearLayoutShangChuanShouShouQun.setVisibility(View.GONE);
								linearLayoutCom.setVisibility(View.VISIBLE);
								linearLayoutPerson.setVisibility(View.GONE);

								// With "0" all three company documents are shown, with "1" only
								// the business licence. Each image URL is the fixed upload prefix
								// followed by the file name stored in facInfo.
								if (infoSzhyStatus.equals("0")) { // 非三证合一
									txtZhengJianLeiXing.setText("非三证合一");
									Picasso.with(KaiHuShenQingActivity.this).load("http://img.tradehub.example/uploads/" + facInfo.getInfoYyzzFile()).into(imgYingYie);
									Picasso.with(KaiHuShenQingActivity.this).load("http://img.tradehub.example/uploads/" + facInfo.getInfoSwdjzFile()).into(imgShuiWu);
									Picasso.with(KaiHuShenQingActivity.this).load("http://img.tradehub.example/uploads/" + facInfo.getInfoJgdmzFile())
											.into(imgZhuZhiJiGou);
								} else if (infoSzhyStatus.equals("1")) { // 三证合一
									Picasso.with(KaiHuShenQingActivity.this).load("http://img.tradehub.example/uploads/" + facInfo.getInfoYyzzFile()).into(imgYingYie);
									txtZhengJianLeiXing.setText("三证合一");
								}
							} else if (facUserType == 1) {
								editShenFenZhengNum.setFocusable(false);
								editGongName.setFocusable(false);
								editShenFenZhengNum.setText(facCard);
								editGongName.setText(caseName);
								linearLayoutCom.setVisibility(View.GONE);
								linearLayoutPerson.setVisibility(View.VISIBLE);
								linearLayoutShangChuanQiYe.setVisibility(View.GONE);
								linearLayoutShangChuanShouShouQun.setVisibility(View.VISIBLE);
								Picasso.with(KaiHuShenQingActivity.this).load("http://img.tradehub.example/uploads/" + facInfo.getInfoSqwtsFile()).into(imgShouQuan);
								Picasso.with(KaiHuShenQingActivity.this).load("http://img.tradehub.example/uploads/" + facInfo.getInfoSszFile()).into(imgShenFenZheng);
							}

						} else if (facIsTrade == 3) {
							txtTiShi.setText("审核中（您的开户资料正在审核，请耐心等待审核结果）");
							txtTiShi.setVisibility(View.VISIBLE);
							facInfo = JSON.parseObject(fi, FacInfo.class);
							linearLayoutYanZhengMa.setVisibility(View.GONE);
							txtShenQingKaiHu.setVisibility(View.GONE);
							editCaiWuPerson.setText(facPayName);
							String facPayMobil2 = facPayMobil.substring(0, 3) + "****" + facPayMobil.substring(7, facPayMobil.length());
							editShouJiHao.setText(facPayMobil2);
							if (facUserType == 0) { // 企业
								linearLayoutCom.setVisibility(View.VISIBLE);
								linearLayoutPerson.setVisibility(View.GONE);
								linearLayoutShangChuanQiYe.setVisibility(View.VISIBLE);
								linearLayoutShangChuanShouShouQun.setVisibility(View.GONE);
								editGongSiQunCheng.setText(facInfo.getUnitsFull());
								editGongSiJianJie.setText(facInfo.getUnitsAbd());
								editGongSiJianJie.setFocusable(false);
								editGongSiQunCheng.setFocusable(false);
								txtSelectQiYeType.setFocusable(false);
								editShouJiHao.setFocusable(false);
								editCaiWuPerson.setFocusable(false);
								if (facCountryType.equals("0")) { // 是否是境外企业 0境内
																	// 1境外
									txtSelectQiYeType.setText("境内企业");
								} else if (facCountryType.equals("1")) {
									txtSelectQiYeType.setText("境外企业");
								}
								if (infoSzhyStatus.equals("0")) { // 0非三证合一 1三证合一
									Picasso.with(KaiHuShenQingActivity.this).load("http://img.tradehub.example/uploads/" + facInfo.getInfoYyzzFile()).into(imgYingYie);
									Picasso.with(KaiHuShenQingActivity.this).load("http://img.tradehub.example/uploads/" + facInfo.getInfoSwdjzFile()).into(imgShuiWu);
									Picasso.with(KaiHuShenQingActivity.this).load("http://img.tradehub.example/uploads/" + facInfo.getInfoJgdmzFile())
											.into(imgZhuZhiJiGou);
									txtZhengJianLeiXing.setText("非三证合一");
								} else if (infoSzhyStatus.equals("1")) {
									Picasso.with(KaiHuShenQingActivity.this).load("http://img.tradehub.example/uploads/" + facInfo.getInfoYyzzFile()).into(imgYingYie);
									txtZhengJianLeiXing.setText("三证合一");
								}
							} else if (facUserType == 1) {
								editShenFenZhengNum.setFocusable(false);
								editGongName.setFocusable(false);
								editShenFenZhengNum.setText(facCard);
								editGongName.setText(caseName);
								linearLayoutCom.setVisibility(View.GONE);
								linearLayoutPerson.setVisibility(View.VISIBLE);
								linearLayoutShangChuanQiYe.setVisibility(View.GONE);
								linearLayoutShangChuanShouShouQun.setVisibility(View.VISIBLE);
								Picasso.with(KaiHuShenQingActivity.this).load("http://img.tradehub.example/uploads/" + facInfo.getInfoSqwtsFile()).into(imgShouQuan);
								Picasso.with(KaiHuShenQingActivity.this).load("http://img.tradehub.example/uploads/" + facInfo.getInfoSszFile()).into(imgShenFenZheng);
							}

						} else if (facIsTrade == 2) {
							txtTiShi.setText("未通过（您的开户资料审核未通过，请重新提交，或致电客服热线0000-0000000 了解相关信息）");
							txtTiShi.setVisibility(View.VISIBLE);
							facInfo = JSON.parseObject(fi, FacInfo.class);
							editCaiWuPerson.setText(facPayName);
							editShouJiHao.setText(facPayMobil);
							if (facUserType == 0) {
								linearLayoutCom.setVisibility(View.VISIBLE);
								linearLayoutPerson.setVisibility(View.GONE);
								linearLayoutShangChuanQiYe.setVisibility(View.VISIBLE);
								linearLayoutShangChuanShouShouQun.setVisibility(View.GONE);
								editGongSiQunCheng.setText(facInfo.getUnitsFull());
								editGongSiJianJie.setText(facInfo.getUnitsAbd());
								if (facCountryType.equals("0")) {
									txtSelectQiYeType.setText("境内企业");
								} else if (facCountryType.equals("1")) {
									txtSelectQiYeType.setText("境外企业");
								}
								if (infoSzhyStatus.equals("0")) {
									Picasso.with(KaiHuShenQingActivity.this).load("http://img.tradehub.example/uploads/" + facInfo.getInfoYyzzFile()).into(imgYingYie);
									Picasso.with(KaiHuShenQingActivity.this).load("http://img.tradehub.example/uploads/" + facInfo.getInfoSwdjzFile()).into(imgShuiWu);
									Picasso.with(KaiHuShenQingActivity.this).load("http://img.tradehub.example/uploads/" + facInfo.getInfoJgdmzFile())
											.into(imgZhuZhiJiGou);
									txtZhengJianLeiXing.setText("非三证合一");
								} else if (infoSzhyStatus.equals("1")) {
									Picasso.with(KaiHuShenQingActivity.this).load("http://img.tradehub.example/uploads/" + facInfo.getInfoYyzzFile()).into(imgYingYie);
									txtZhengJianLeiXing.setText("三证合一");
								}
							} else if (facUserType == 1) {
								editShenFenZhengNum.setText(facCard);
								editGongName.setText(caseName);
								linearLayoutCom.setVisibility(View.GONE);
								linearLayoutPerson.setVisibility(View.VISIBLE);
								linearLayoutShangChuanQiYe.setVisibility(View.GONE);
								linearLayoutShangChuanShouShouQun.setVisibility(View.VISIBLE);
								Picasso.with(KaiHuShenQingActivity.this).load("http://img.tradehub.example/uploads/" + facInfo.getInfoSqwtsFile()).into(imgShouQuan);
								Picasso.with(KaiHuShenQingActivity.this).load("http://img.tradehub.example/uploads/" + facInfo.getInfoSszFile()).into(imgShenFenZheng);
							}
						} else if (facIsTrade == 0) {
							// Status 0 only shows a notice; the form stays as initView left it,
							// and no server data is prefilled.
							txtTiShi.setVisibility(View.VISIBLE);
							txtTiShi.setText("未认证（请尽快提交资质认证资料）");
						}
					} else {
						Toast.makeText(KaiHuShenQingActivity.this, "请求失败", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(KaiHuShenQingActivity.this, "请求失败", Toast.LENGTH_LONG).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network or HTTP failures for the record request only show a toast. facIsTrade
				// stays 0, so the form remains editable.
				Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
				System.out.println("@@@ error= " + error);
			}
		}, "uploadPic", file, mParams);
		multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(multipartRequest);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each photo control starts SelectPicActivity with its own request code (1 business
		// licence, 2 tax registration, 3 organisation code, 4 authorisation letter, 5 ID card),
		// which onActivityResult maps back to the matching preview and upload label.
		switch (v.getId()) {
		case R.id.txtSendYanZhengMa:
			// Only emptiness is checked here; the number format is checked just on the personal
			// submit path.
			if (editShouJiHao.getText().toString().isEmpty()) {
				Toast.makeText(this, "请输入财务联系人手机号", Toast.LENGTH_LONG).show();
			} else {
				sendSMSCode();
			}
			break;
		case R.id.txtSelectQiYeType:
			if (facIsTrade == 1) {
				Toast.makeText(this, "认证通过，信息不能更改", Toast.LENGTH_LONG).show();
			} else if (facIsTrade == 3) {
				Toast.makeText(this, "账号审核中不能更改", Toast.LENGTH_LONG).show();
			} else {
				showPopupwindowQiYe();
			}
			break;
		case R.id.txtZhengJianLeiXing:
			if (facIsTrade == 1) {
				Toast.makeText(this, "认证通过，信息不能更改", Toast.LENGTH_LONG).show();
			} else if (facIsTrade == 3) {
				Toast.makeText(this, "账号审核中不能更改", Toast.LENGTH_LONG).show();
			} else {
				showPopupwindowLeiXing();
			}
			break;
		case R.id.imgYingYie: // 营业执照
			if (facIsTrade == 1) {
				Toast.makeText(this, "认证通过，信息不能更改", Toast.LENGTH_LONG).show();
			} else if (facIsTrade == 3) {
				Toast.makeText(this, "账号审核中不能更改", Toast.LENGTH_LONG).show();
			} else {
				Intent intent1 = new Intent(KaiHuShenQingActivity.this, SelectPicActivity.class);
				startActivityForResult(intent1, 1);
			}
			break;
		case R.id.imgShuiWu: // 税务登记证
			if (facIsTrade == 1) {
				Toast.makeText(this, "认证通过，信息不能更改", Toast.LENGTH_LONG).show();
			} else if (facIsTrade == 3) {
				Toast.makeText(this, "账号审核中不能更改", Toast.LENGTH_LONG).show();
			} else {
				Intent intent2 = new Intent(KaiHuShenQingActivity.this, SelectPicActivity.class);
				startActivityForResult(intent2, 2);
			}
			break;
		case R.id.imgZhuZhiJiGou: // 组织机构代码证
			if (facIsTrade == 1) {
				Toast.makeText(this, "认证通过，信息不能更改", Toast.LENGTH_LONG).show();
			} else if (facIsTrade == 3) {
				Toast.makeText(this, "账号审核中不能更改", Toast.LENGTH_LONG).show();
			} else {
				Intent intent3 = new Intent(KaiHuShenQingActivity.this, SelectPicActivity.class);
				startActivityForResult(intent3, 3);
			}
			break;
		case R.id.imgShouQuan: // 授权委托书
			if (facIsTrade == 1) {
				Toast.makeText(this, "认证通过，信息不能更改", Toast.LENGTH_LONG).show();
			} else if (facIsTrade == 3) {
				Toast.makeText(this, "账号审核中不能更改", Toast.LENGTH_LONG).show();
			} else {
				Intent intent4 = new Intent(KaiHuShenQingActivity.this, SelectPicActivity.class);
				startActivityForResult(intent4, 4);
			}
			break;
		case R.id.imgShenFenZheng: // 身份证
			if (facIsTrade == 1) {
				Toast.makeText(this, "认证通过，信息不能更改", Toast.LENGTH_LONG).show();
			} else if (facIsTrade == 3) {
				Toast.makeText(this, "账号审核中不能更改", Toast.LENGTH_LONG).show();
			} else {
				Intent intent5 = new Intent(KaiHuShenQingActivity.this, SelectPicActivity.class);
				startActivityForResult(intent5, 5);
			}
			break;
		case R.id.txtShenQingKaiHu: // 申请开户
			// The checks run in order, and the first failing one shows its toast and stops.
			// updateUserInfo is reached only when every check in the chosen branch passes.
			if (facUserType == 0) { // 企业
				// These checks compare the displayed text with fixed strings, so the placeholders
				// and choice labels here must match the texts set by the layout and by the two
				// popups exactly.
				if (txtSelectQiYeType.getText().equals("请选择企业类型")) {
					Toast.makeText(this, "请选择企业类型", Toast.LENGTH_LONG).show();
				} else {
					if (editGongSiQunCheng.getText().toString().equals("")) {
						Toast.makeText(this, "请填写公司全称", Toast.LENGTH_LONG).show();
					} else if (editGongSiJianJie.getText().toString().equals("")) {
						Toast.makeText(this, "请填写公司简称", Toast.LENGTH_LONG).show();
					} else if (editShouJiHao.getText().toString().isEmpty()) {
						Toast.makeText(this, "请输入财务联系人手机号", Toast.LENGTH_LONG).show();
					} else if (editYanZhengMa.getText().toString().isEmpty()) {
						Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
					} else if (txtZhengJianLeiXing.getText().toString().equals("三证合一或非三证合一")) {
						Toast.makeText(this, "请选择三证合一或非三证合一", Toast.LENGTH_LONG).show();
					} else if (txtZhengJianLeiXing.getText().equals("三证合一")) {
						if (infoYyzzFile.equals("")) {
							Toast.makeText(this, "请选择营业执照", Toast.LENGTH_LONG).show();
						} else if (editCaiWuPerson.getText().toString().equals("")) {
							Toast.makeText(this, "请输入财务联系人", Toast.LENGTH_LONG).show();
						} else if (editShouJiHao.getText().toString().isEmpty()) {
							Toast.makeText(this, "请输入财务联系人手机号", Toast.LENGTH_LONG).show();
						} else if (editYanZhengMa.getText().toString().isEmpty()) {
							Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
						} else {
							updateUserInfo();
						}
					} else if (txtZhengJianLeiXing.getText().equals("非三证合一")) {
						if (infoYyzzFile.equals("")) {
							Toast.makeText(this, "请选择营业执照", Toast.LENGTH_LONG).show();
						} else if (infoJgdmzFile.equals("")) {
							Toast.makeText(this, "请选择组织机构代码证", Toast.LENGTH_LONG).show();
						} else if (infoSwdjzFile.equals("")) {
							Toast.makeText(this, "请选择税务登记证", Toast.LENGTH_LONG).show();
						} else if (editCaiWuPerson.getText().toString().equals("")) {
							Toast.makeText(this, "请输入财务联系人", Toast.LENGTH_LONG).show();
						} else if (editShouJiHao.getText().toString().isEmpty()) {
							Toast.makeText(this, "请输入财务联系人手机号", Toast.LENGTH_LONG).show();
						} else if (editYanZhengMa.getText().toString().isEmpty()) {
							Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
						} else {
							updateUserInfo();
						}
					}
				}
			} else if (facUserType == 1) { // 个人
				if (editGongName.getText().toString().isEmpty()) {
					Toast.makeText(this, "请输入姓名", Toast.LENGTH_LONG).show();
				} else if (editShenFenZhengNum.getText().toString().isEmpty()) {
					Toast.makeText(this, "请输入身份证号", Toast.LENGTH_LONG).show();
				} else if (infoSszFile.equals("")) {
					Toast.makeText(this, "请选择身份证", Toast.LENGTH_LONG).show();
				} else if (editCaiWuPerson.getText().toString().equals("")) {
					Toast.makeText(this, "请输入财务联系人", Toast.LENGTH_LONG).show();
				} else if (editShouJiHao.getText().toString().isEmpty()) {
					Toast.makeText(this, "请输入财务联系人手机号", Toast.LENGTH_LONG).show();
				} else if (!MyUtil.isMobileNO(editShouJiHao.getText().toString())) {
					Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
				} else if (editYanZhengMa.getText().toString().isEmpty()) {
					Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
				} else {
					updateUserInfo();
				}
			}
			break;
		default:
			break;
		}
	}

	private void sendSMSCode() {
		// Stores the number before the request, so the same number is later sent by updateUserInfo
		// with the code the user receives.
		facPayMobil = editShouJiHao.getText().toString();
		// The phone number is placed in the URL path between the base address and the "/4.json"
		// suffix.
		RequestParams params = new RequestParams(BaseContents.sendSMSCode + facPayMobil + "/4.json");
		x.http().request(HttpMethod.POST, params, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				System.out.println("@@@@  ex=" + ex);
				Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				// Code 200 starts the countdown; 500, 1305 and 1306 each get their own message,
				// and any other code shows nothing apart from the log line.
				if (result != null) {
					int code = JSON.parseObject(result).getIntValue("code");
					if (code == 200) {
						// 60000 ms total with 1000 ms ticks, so the button stays disabled for
						// about a minute while its label counts down the remaining seconds.
						TimeCount time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
						time.start();// 开始计时
						Toast.makeText(KaiHuShenQingActivity.this, "发送成功", Toast.LENGTH_LONG).show();
					} else if (500 == code) {
						Toast.makeText(KaiHuShenQingActivity.this, "异常操作", Toast.LENGTH_SHORT).show();
					} else if (1305 == code) {
						Toast.makeText(KaiHuShenQingActivity.this, "短信发送失败", Toast.LENGTH_SHORT).show();
					} else if (1306 == code) {
						Toast.makeText(KaiHuShenQingActivity.this, "手机号码不合法", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(KaiHuShenQingActivity.this, "请求失败", Toast.LENGTH_LONG).show();
				}
				System.out.println("@@@@  result=" + result);
			}
		});
	}

	/**
	 * Luban compresses the original file at THIRD_GEAR on the io scheduler, and the result is
	 * delivered on the main thread to uploadPic. Compression errors are printed and replaced by an
	 * empty stream, so nothing is uploaded and the field for that document stays as it was.
	 */
	private void loadImage(final String from, String path) {
		Luban.get(this).load(new File(path)).putGear(Luban.THIRD_GEAR).asObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.doOnError(new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						throwable.printStackTrace();
					}
				}).onErrorResumeNext(new Func1<Throwable, Observable<? extends File>>() {
					@Override
					public Observable<? extends File> call(Throwable throwable) {
						return Observable.empty();
					}
				}).subscribe(new Action1<File>() {
					@Override
					public void call(File file) {
						uploadPic(file, from);
						System.out.println("@@@@@  file=" + file.getAbsolutePath());
					}
				});
	}

	/**
	 * Countdown used after a successful SMS request. It keeps the send button unclickable while it
	 * runs and restores the label and clickability when it finishes.
	 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			txtSendYanZhengMa.setText("获取验证码");
			txtSendYanZhengMa.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			txtSendYanZhengMa.setClickable(false);
			// millisUntilFinished / 1000 truncates, e.g. 45500 ms remaining shows 45.
			txtSendYanZhengMa.setText(" 获取验证码（" + millisUntilFinished / 1000 + "）");
		}
	}

	/**
	 * Full-screen popup anchored below linearLayoutLine. Choosing an option updates the visible
	 * label that onClick validates and sets infoSzhyStatus to "1" or "0".
	 */
	private void showPopupwindowLeiXing() {
		View view = LayoutInflater.from(this).inflate(R.layout.layout_leixing, null);
		// The last argument true makes the popup focusable.
		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.mask_color)); // 颜色
		popupWindow.showAsDropDown(linearLayoutLine);

		// 控件赋值
		TextView txtSanZhengHeYi = (TextView) view.findViewById(R.id.txtSanZhengHeYi);
		TextView txtFeiSanZhengHeYi = (TextView) view.findViewById(R.id.txtFeiSanZhengHeYi);

		// 按钮事件
		txtSanZhengHeYi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				txtZhengJianLeiXing.setText("三证合一");
				popupWindow.dismiss();
				infoSzhyStatus = "1";
			}
		});

		txtFeiSanZhengHeYi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				txtZhengJianLeiXing.setText("非三证合一");
				popupWindow.dismiss();
				infoSzhyStatus = "0";
			}
		});
	}

	/**
	 * Reuses the document-type layout with its two options relabelled for domestic and foreign
	 * companies; a choice sets facCountryType to "0" or "1".
	 */
	private void showPopupwindowQiYe() {
		View view = LayoutInflater.from(this).inflate(R.layout.layout_leixing, null);
		// This popup is created non-focusable.
		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.mask_color)); // 颜色
		popupWindow.showAsDropDown(linearLayoutLine);

		// 控件赋值
		TextView txtSanZhengHeYi = (TextView) view.findViewById(R.id.txtSanZhengHeYi);
		TextView txtFeiSanZhengHeYi = (TextView) view.findViewById(R.id.txtFeiSanZhengHeYi);
		txtSanZhengHeYi.setText("境内企业");
		txtFeiSanZhengHeYi.setText("境外企业");
		// 按钮事件
		txtSanZhengHeYi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				txtSelectQiYeType.setText("境内企业");
				popupWindow.dismiss();
				facCountryType = "0";
			}
		});

		txtFeiSanZhengHeYi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				txtSelectQiYeType.setText("境外企业");
				popupWindow.dismiss();
				facCountryType = "1";
			}
		});
	}

	/**
	 * Each request code from onClick selects one preview view and one upload label. The preview
	 * uses a downsampled bitmap, while the upload starts again from the original path so Luban
	 * compresses the full image. Cancelled results or a null intent are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 1 && resultCode == RESULT_OK && intent != null) { // 营业执照
			String path = intent.getStringExtra("photo_path");
			// compressImageFromFile keeps the preview small, so large camera images do not fill
			// memory when shown in the small image views.
			Bitmap bmp = compressImageFromFile(path);
			Drawable drawable = new BitmapDrawable(bmp);
			imgYingYie.setImageDrawable(drawable);
			loadImage("营业执照", path);
		}

		if (requestCode == 2 && resultCode == RESULT_OK && intent != null) { // 税务登记证
			String path = intent.getStringExtra("photo_path");
			Bitmap bmp = compressImageFromFile(path);
			Drawable drawable = new BitmapDrawable(bmp);
			imgShuiWu.setImageDrawable(drawable);
			loadImage("税务登记证", path);
		}

		if (requestCode == 3 && resultCode == RESULT_OK && intent != null) { // 组织机构代码证
			String path = intent.getStringExtra("photo_path");
			Bitmap bmp = compressImageFromFile(path);
			Drawable drawable = new BitmapDrawable(bmp);
			imgZhuZhiJiGou.setImageDrawable(drawable);
			loadImage("组织机构代码证", path);
		}

		if (requestCode == 4 && resultCode == RESULT_OK && intent != null) { // 授权委托书
			String path = intent.getStringExtra("photo_path");
			Bitmap bmp = compressImageFromFile(path);
			Drawable drawable = new BitmapDrawable(bmp);
			imgShouQuan.setImageDrawable(drawable);
			loadImage("授权委托书", path);
		}

		if (requestCode == 5 && resultCode == RESULT_OK && intent != null) { // 身份证
			String path = intent.getStringExtra("photo_path");
			Bitmap bmp = compressImageFromFile(path);
			Drawable drawable = new BitmapDrawable(bmp);
			imgShenFenZheng.setImageDrawable(drawable);
			loadImage("身份证", path);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	// 将得到的bm通过文件流进行保存
	public File saveFile(String path, Bitmap bm) throws IOException {
		File filePic = null;
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		File myCaptureFile = new File(path);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
		filePic = myCaptureFile;
		return filePic;
	}

	// 根据路径得到bitmap缩放后的图片(OOM错误)
	private Bitmap compressImageFromFile(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true; // 只读边,不读内容
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;// 目标高度
		float ww = 480f;// 目标宽度
		int be = 1;// be=1表示不缩放
		// Example: a 4000x3000 image is landscape and wider than 480, so be = (int)(4000 / 480) =
		// 8 and it decodes at 500x375. A 3000x4000 image gives be = 5, which the decoder rounds
		// down to a power of two, so it samples by 4 to 750x1000. Square images match neither
		// branch and decode at full size.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		// Keeps the sample size at least 1 in case the division gives 0.
		if (be <= 0) {
			be = 1;
		}
		newOpts.inSampleSize = be;// 设置缩放比例
		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		newOpts.inPurgeable = true;// 同时设置才会有效
		newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		return bitmap;
	}
}
