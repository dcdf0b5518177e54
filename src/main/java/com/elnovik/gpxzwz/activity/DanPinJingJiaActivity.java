/*
 * Collects a single listing form (name, notice date, start and end times, three prices, a unit and
 * a quantity) and posts it with the session token to a save-or-update endpoint through Volley
 * multipart requests. onCreate reads piId, piNumber, piUnit and tsId from the launching Intent.
 * When tsId is present it first fetches the stored record and fills the form from it; otherwise it
 * seeds only the unit and quantity. The create button checks each field in a fixed order and only
 * then calls saveOrUpdateTradeSite, which sends the fields as flat parameters plus a one-entry
 * productsJson array. tsId, piId and piNumber are shared state: the load response overwrites them
 * and the save reads them.
 */
package com.elnovik.gpxzwz.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.base.BaseActivity;
import com.elnovik.gpxzwz.beans.ProductsJson;
import com.elnovik.gpxzwz.common.MyInfo;
import com.elnovik.gpxzwz.view.CustomDatePicker;
import com.elnovik.gpxzwz.view.LoadingDialog;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单品竞价场次生成
 */
public class DanPinJingJiaActivity extends BaseActivity {

	private LinearLayout linearLayoutSelectGongGao, linearLayoutSelectStarTime, linearLayoutSelectEndTime,
			linearLayoutSelectJingJia;

	/**
	 * Each picker is rebuilt on every tap of its row, so these fields only hold the most recently
	 * shown instance.
	 */
	private CustomDatePicker customDatePickerGongGao;

	private CustomDatePicker customDatePickerStartTime;

	private CustomDatePicker customDatePickerEndTime;

	private ImageView imgJian, imgAdd;

	private MyApplication myApplication;

	private RequestQueue mQueue;

	/**
	 * Target of saveOrUpdateTradeSite; the same endpoint both creates and updates, depending on
	 * whether a tsId parameter is sent.
	 */
	private String url = "https://app.trade.example/xy/tradeSite/token/saveOrUpdateTradeSite.json";

	/**
	 * Target of findTradeSiteForUpdate, which runs only when the Intent carried a tsId.
	 */
	private String findTradeSiteForUpdate = "https://app.trade.example/xy/tradeSite/token/findTradeSiteForUpdate.json";

	private LoadingDialog loadingDialog;

	/**
	 * The three date TextViews count as unset while their text is exactly 选择日期; the end-time
	 * picker and the create button both test for that literal.
	 */
	private TextView txtDanWei, txtGongGaoDate, txtStartDate, txtEndDate, txtCreateChangCi, txtJingJiaDate;
	private ImageView returnBtn;

	/**
	 * editNum is kept as a whole number by the plus and minus buttons and by its text watcher.
	 */
	private EditText editChangCiName, editQiShi, editChuShou, editAddMoney, editNum;

	/**
	 * 通过Intent传过来的参数
	 */
	private String piId;

	/**
	 * Starts as the Intent extra, may be replaced by the load response, and is replaced again by
	 * editNum's text when saving.
	 */
	private String piNumber;

	private String piUnit;

	RelativeLayout relativeLayoutSelectDanWei;

	/**
	 * 场次ID 更新场次的时候 用到
	 */
	private String tsId = "";

	/**
	 * Assigned only from the load response.
	 */
	private String piName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dan_pin_jing_jia);

		myApplication = (MyApplication) getApplication();
		mQueue = myApplication.getQueue();
		piId = getIntent().getStringExtra("piId");
		piNumber = getIntent().getStringExtra("piNumber");
		piUnit = getIntent().getStringExtra("piUnit");
		// The branch below, which decides between loading an existing record and starting a new
		// one, depends on this value.
		tsId = getIntent().getStringExtra("tsId");

		System.out.println("@@@tsId=" + tsId);

		initView();
		if (null != tsId) {// 更新数据的时候
			// 请求服务器
			findTradeSiteForUpdate();
		} else {
			// Setting editNum runs its text watcher, so an empty extra becomes 0 and a decimal
			// value is cut at the point.
			txtDanWei.setText(piUnit);
			editNum.setText(piNumber);
		}
		// Built after the optional load request is queued; only the save path shows and dismisses
		// it, so the load never needs it.
		loadingDialog = new LoadingDialog(this);
	}

	@Override
	protected void initView() {
		super.initView();
		txtTitle.setText("单品竞价");

		editChangCiName = (EditText) findViewById(R.id.editChangCiName);

		editQiShi = (EditText) findViewById(R.id.editQiShi);

		editChuShou = (EditText) findViewById(R.id.editChuShou);

		editAddMoney = (EditText) findViewById(R.id.editAddMoney);

		editNum = (EditText) findViewById(R.id.editNum);

		returnBtn = (ImageView) findViewById(R.id.returnBtn);

		linearLayoutSelectGongGao = (LinearLayout) findViewById(R.id.linearLayoutSelectGongGao);

		linearLayoutSelectStarTime = (LinearLayout) findViewById(R.id.linearLayoutSelectStarTime);

		linearLayoutSelectEndTime = (LinearLayout) findViewById(R.id.linearLayoutSelectEndTime);

		imgJian = (ImageView) findViewById(R.id.imgJian);

		imgAdd = (ImageView) findViewById(R.id.imgAdd);

		txtDanWei = (TextView) findViewById(R.id.txtDanWei);

		txtGongGaoDate = (TextView) findViewById(R.id.txtGongGaoDate);

		txtStartDate = (TextView) findViewById(R.id.txtStartDate);

		txtCreateChangCi = (TextView) findViewById(R.id.txtCreateChangCi);

		txtEndDate = (TextView) findViewById(R.id.txtEndDate);

		relativeLayoutSelectDanWei = (RelativeLayout) findViewById(R.id.relativeLayoutSelectDanWei);

		linearLayoutSelectGongGao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker is bounded from the current minute up to 2099-12-31 00:00, and its
				// strings use this same yyyy-MM-dd HH:mm pattern.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
				String now = sdf.format(new Date());
				/**
				 * 回调接口，获得选中的时间
				 */
				customDatePickerGongGao = new CustomDatePicker(DanPinJingJiaActivity.this,
						new CustomDatePicker.ResultHandler() {
							@Override
							public void handle(String time) {
								txtGongGaoDate.setText(time);
							}
						}, now, "2099-12-31 00:00");
				customDatePickerGongGao.showSpecificTime(true);
				customDatePickerGongGao.setIsLoop(false);

				customDatePickerGongGao.show(now);
			}
		});

		linearLayoutSelectStarTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
				String now = sdf.format(new Date());
				/**
				 * 回调接口，获得选中的时间
				 */
				customDatePickerStartTime = new CustomDatePicker(DanPinJingJiaActivity.this,
						new CustomDatePicker.ResultHandler() {
							@Override
							public void handle(String time) {
								txtStartDate.setText(time);
							}
						}, now, "2099-12-31 00:00");
				customDatePickerStartTime.showSpecificTime(true);
				customDatePickerStartTime.setIsLoop(false);

				customDatePickerStartTime.show(now);
			}
		});

		linearLayoutSelectEndTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The end picker uses the chosen start text as its lower bound, so it cannot open
				// until a start time exists.
				if (txtStartDate.getText().toString().equals("选择日期")) {
					Toast.makeText(DanPinJingJiaActivity.this, "请选择开始时间", Toast.LENGTH_SHORT).show();
					return;
				}

				customDatePickerEndTime = new CustomDatePicker(DanPinJingJiaActivity.this,
						new CustomDatePicker.ResultHandler() {
							@Override
							public void handle(String time) {
								txtEndDate.setText(time);
							}
						}, txtStartDate.getText().toString(), "2099-12-31 00:00");
				customDatePickerEndTime.showSpecificTime(true);
				customDatePickerEndTime.setIsLoop(false);

				customDatePickerEndTime.show(txtStartDate.getText().toString());
			}
		});

		imgAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Below 99999 one tap adds 1, so 41 becomes 42. Reaching 99999 passes through the
				// watcher, which replaces that exact text with 1.
				int add = Integer.parseInt(editNum.getText().toString());
				if (add >= 99999) {
					editNum.setText("99999");
					imgAdd.setFocusable(false);
				} else {
					add = add + 1;
					editNum.setText(add + "");
				}
			}
		});

		imgJian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// At 0 or below, the field is pinned to 0; otherwise one tap subtracts 1, so 5
				// becomes 4.
				int add = Integer.parseInt(editNum.getText().toString());
				if (add <= 0) {
					editNum.setText("0");
					imgJian.setFocusable(false);
				} else {
					add = add - 1;
					editNum.setText(add + "");
				}
			}
		});

		editNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// setText inside the watcher re-enters onTextChanged. The nested call sees 0,
				// which is neither empty, 99999, nor decimal, so the recursion stops after one
				// level.
				if (s.toString().isEmpty()) {
					editNum.setText("0");
					Toast.makeText(DanPinJingJiaActivity.this, "数量不能小于0", Toast.LENGTH_SHORT).show();
					return;
				};
				// The text 99999 is replaced by 1 with a toast, so this value never stays in the
				// field.
				if (editNum.getText().toString().equals("99999")) {
					Toast.makeText(DanPinJingJiaActivity.this, "以达到最大数额", Toast.LENGTH_SHORT).show();
					editNum.setText("1");
				};

				// Keeps the text before the first point, so 12.5 becomes 12. A value such as .5
				// becomes empty, and the re-entered watcher then turns that into 0.
				if (editNum.getText().toString().indexOf(".") != -1) {
					Toast.makeText(DanPinJingJiaActivity.this, "数量不能为小数", Toast.LENGTH_SHORT).show();
					editNum.setText(editNum.getText().toString().substring(0, editNum.getText().toString().indexOf(".")));
				}

				System.out.println("@@@@  s=" + s + "count=" + count);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Request code 1 is matched in onActivityResult, which reads the unit extra only when the
		// result code is 100.
		relativeLayoutSelectDanWei.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DanPinJingJiaActivity.this, NumUnitActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		txtCreateChangCi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run top to bottom; the first missing field shows its toast and stops the
				// submit. A quantity equal to the text 0 is also rejected.
				if (editChangCiName.getText().toString().isEmpty()) {
					Toast.makeText(DanPinJingJiaActivity.this, "请输入场次名称", Toast.LENGTH_SHORT).show();
					return;
				} else if (txtGongGaoDate.getText().toString().equals("选择日期")) {
					Toast.makeText(DanPinJingJiaActivity.this, "请选择公告日", Toast.LENGTH_SHORT).show();
					return;
				} else if (txtStartDate.getText().toString().equals("选择日期")) {
					Toast.makeText(DanPinJingJiaActivity.this, "请选择开始时间", Toast.LENGTH_SHORT).show();
					return;
				} else if (txtEndDate.getText().toString().equals("选择日期")) {
					Toast.makeText(DanPinJingJiaActivity.this, "请选择结束时间", Toast.LENGTH_SHORT).show();
					return;
				} else if (editQiShi.getText().toString().isEmpty()) {
					Toast.makeText(DanPinJingJiaActivity.this, "请输入起始价", Toast.LENGTH_SHORT).show();
					return;
				}
				else if (editChuShou.getText().toString().isEmpty()) {
					Toast.makeText(DanPinJingJiaActivity.this, "请输入最低出售价", Toast.LENGTH_SHORT).show();
					return;
				} else if (editAddMoney.getText().toString().isEmpty()) {
					Toast.makeText(DanPinJingJiaActivity.this, "请输入加价幅度", Toast.LENGTH_SHORT).show();
					return;
				} else if (editNum.getText().toString().isEmpty()) {
					Toast.makeText(DanPinJingJiaActivity.this, "请输入数量", Toast.LENGTH_SHORT).show();
					return;
				} else if (editNum.getText().toString().equals("0")) {
					Toast.makeText(DanPinJingJiaActivity.this, "数量不能为0", Toast.LENGTH_SHORT).show();
					return;
				}

				saveOrUpdateTradeSite();
			}
		});

	}

	/**
	 * 更新数据的时候，查询场次信息
	 */
	private void findTradeSiteForUpdate() {

		Map<String, String> mParams = new HashMap<String, String>();
		// The token is read from the static MyInfo holder at request time.
		mParams.put("token", MyInfo.token);
		mParams.put("tsId", tsId);

		File file = null;

		MultipartRequest request = new MultipartRequest(findTradeSiteForUpdate,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						try {
							JSONObject jsonObject = new JSONObject(response);

							// Only code 200 fills the form; any other code leaves it untouched and
							// shows a toast.
							int code = jsonObject.getInt("code");
							if (code == 200) {
								JSONObject object = jsonObject.getJSONObject("object");
								// The server's tsId replaces the Intent value and is the one later
								// sent with the save, which makes the save an update.
								tsId = object.getString("tsId");

								String tsName = object.getString("tsName");
								String tsNoticeDate = object.getString("tsNoticeDate");
								String tsStartTime = object.getString("tsStartTime");
								String tsEndTime = object.getString("tsEndTime");
								String tsMinPrice = object.getString("tsMinPrice");
								String tsAddPrice = object.getString("tsAddPrice");
								// tsProtectPrice is optional in the response; when it is absent
								// the field is cleared to an empty string.
								String tsProtectPrice = "";

								if (object.has("tsProtectPrice")) {
								tsProtectPrice = object.getString("tsProtectPrice");
							    }

								String tsUnits = object.getString("tsUnits");

								JSONArray jsonArray = object.getJSONArray("productList");
								if (jsonArray.length() != 0) {
									// Each pass overwrites the same three fields, so with three
									// products the values of the third remain.
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jo = (JSONObject) jsonArray.get(i);
										piNumber = jo.getString("pNum");
										piName = jo.getString("piName");
										piId = jo.getString("piId");
									}
								}

								editChangCiName.setText(tsName);
								txtGongGaoDate.setText(tsNoticeDate);
								txtStartDate.setText(tsStartTime);
								txtEndDate.setText(tsEndTime);
								editQiShi.setText(tsMinPrice);
								editChuShou.setText(tsProtectPrice);
								if (piNumber != null) {
									// Keeps the text before the first space; a number followed by
									// a space and a suffix, like 12 x, becomes 12.
									editNum.setText(piNumber.split(" ")[0]);
								} else {
									editNum.setText("0");
								}

								txtDanWei.setText(tsUnits);
								editAddMoney.setText(tsAddPrice);
							} else {
								Toast.makeText(DanPinJingJiaActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						System.out.println("@@@ response=" + response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
						System.out.println("@@@ error=" + error);
					}
				}, "uploadFile", file, mParams);

		// A 20 s timeout with the default retry count, whereas the save below is sent with zero
		// retries.
		request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(request);

	}

	/**
	 * Adds nothing; clicks are handled by BaseActivity.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	/**
	 * 创建场次
	 */
	private void saveOrUpdateTradeSite() {
		/**
		 * 修改后  PNUM
		 */
		piNumber=editNum.getText().toString();

		loadingDialog.show();
		List<ProductsJson> jsons = new ArrayList<ProductsJson>();
		// piNumber was just read from editNum, so the single product entry pairs piId with the
		// quantity now shown.
		ProductsJson json = new ProductsJson(piId, piNumber);
		jsons.add(json);

		Map<String, String> mParams = new HashMap<String, String>();

		File file = null;

		/**
		 * 当从场次更新过来的时候，传参数tsId
		 */
		if (!"".equals(tsId) && null != tsId)
			mParams.put("tsId", tsId);

		// The list always holds one entry and is sent as a JSON array string under productsJson.
		String productsJson = JSON.toJSONString(jsons);

		mParams.put("token", MyInfo.token);
		mParams.put("tsSiteType", "0");
		mParams.put("tsName", editChangCiName.getText().toString());
		// Sends only the text before the first space, that is the yyyy-MM-dd part of the picker's
		// yyyy-MM-dd HH:mm value.
		mParams.put("tsNoticeDate", txtGongGaoDate.getText().toString().split(" ")[0] );
		// Appending :00 turns the picker's HH:mm form into HH:mm:ss for both start and end.
		mParams.put("tsStartTime", txtStartDate.getText().toString() + ":00");
		mParams.put("tsEndTime", txtEndDate.getText().toString() + ":00");
		mParams.put("tsMinPrice", editQiShi.getText().toString());
		mParams.put("tsAddPrice", editAddMoney.getText().toString());
		mParams.put("tsProtectPrice", editChuShou.getText().toString());
		mParams.put("tsUnits", txtDanWei.getText().toString());
		mParams.put("productsJson", productsJson);

		MultipartRequest request = new MultipartRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				// Both the success and error paths dismiss the loading dialog before any toast or
				// dialog, so it never outlives the request.
				loadingDialog.dismiss();
				if (result != null) {
					com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
					// fastjson's getIntValue yields 0 when code is missing, so such a reply falls
					// into the failure toast.
					int returncode = jsonObject.getIntValue("code");
					if (returncode == 200) {
						showNormalDialog();
					} else {
						Toast.makeText(DanPinJingJiaActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(DanPinJingJiaActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
				}
				System.out.println("@@@@ result=" + result);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();
				// A network error shows two toasts, the long connection message followed by the
				// short failure message.
				Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
				System.out.println("@@@ error=" + error);
				Toast.makeText(DanPinJingJiaActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
			}
		}, "uploadFile", file, mParams);

		// 提交不重试
		request.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(request);
	}

	private void showNormalDialog() {
		final AlertDialog.Builder normalDialog = new AlertDialog.Builder(DanPinJingJiaActivity.this);
		normalDialog.setTitle("场次生成申请提交成功！");
		normalDialog.setMessage("请等待工作人员审核，通过后即可发布竞拍专场");
		// This button closes the form and opens MyChangciActivity.
		normalDialog.setPositiveButton("下次再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DanPinJingJiaActivity.this.finish();
				Intent intent = new Intent(DanPinJingJiaActivity.this, MyChangciActivity.class);
				startActivity(intent);
				DanPinJingJiaActivity.this.finish();
			}
		});
		// This button only closes the form, returning to whatever screen started it.
		normalDialog.setNegativeButton("继续生成场次", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DanPinJingJiaActivity.this.finish();
			}
		});
		// 显示
		normalDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data is read without a null check, so this relies on the child activity returning an
		// Intent with result code 100.
		if (requestCode == 1 && resultCode == 100) {

			txtDanWei.setText(data.getStringExtra("unit"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	};
}
