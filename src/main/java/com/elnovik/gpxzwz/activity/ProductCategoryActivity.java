/*
 * Fetches a three-branch category tree from the server once at start, builds three drop-down
 * popups from it, and returns the user's pick to the calling activity. onCreate binds the views,
 * then getCategory queues a Volley request. Its success callback parses the JSON into firstList,
 * firstList1 and firstList2, builds each popup with its two linked lists, and only then attaches
 * the tab click handler. Each tab toggles its own popup over a shared dimming view and records a
 * fixed id in firstId. Picking a leaf in any popup goes through handleResult, which packs firstId
 * with the picked ids into the result and finishes.
 */
package com.elnovik.gpxzwz.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.twolistview.adapter.FirstClassAdapter;
import com.elnovik.gpxzwz.twolistview.adapter.SecondClassAdapter;
import com.elnovik.gpxzwz.twolistview.model.FirstClassItem;
import com.elnovik.gpxzwz.twolistview.model.SecondClassItem;
import com.elnovik.gpxzwz.twolistview.utils.ScreenUtils;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCategoryActivity extends Activity {

	private static final String TAG = ProductCategoryActivity.class
			.getSimpleName();
	private ImageButton returnBtn;
	private MyApplication myApplication;
	private RequestQueue mQueue;
	/**
	 * First-level items for the first tab's popup, filled from object[0].childs[0].childs; the 1
	 * and 2 variants hold childs[1] and childs[2] for the second and third tabs.
	 */
	private List<FirstClassItem> firstList;
	private List<FirstClassItem> firstList1;
	private List<FirstClassItem> firstList2;
	/**
	 * Backing list of the right-hand list in the first popup; its contents are replaced in place
	 * when another left item is chosen, and the 1 and 2 variants play the same role for the other
	 * popups.
	 */
	private List<SecondClassItem> secondList;
	private List<SecondClassItem> secondList1;
	private List<SecondClassItem> secondList2;
	private PopupWindow popupWindow;
	private PopupWindow popupWindow1;
	private PopupWindow popupWindow2;
	private ListView leftLV;
	private ListView leftLV1;
	private ListView leftLV2;
	private ListView rightLV;
	private ListView rightLV1;
	private ListView rightLV2;
	private TextView mainTab1TV;
	private TextView mainTab2TV;
	private TextView mainTab3TV;
	/**
	 * Dimming layer shown behind whichever popup is open; faded in by the tab handlers and out by
	 * each popup's dismiss listener.
	 */
	private View darkView;
	/**
	 * Set only by the tab handlers, to a fixed id per tab, and written to the result as "firstId";
	 * the loop locals of the same name in the response parser do not touch it.
	 */
	private String firstId;
	private Animation animIn;
	private Animation animOut;
	private String url = "http://app.example/category/get.json";

	/**
	 * findView must run before getCategory because the response callback uses the tab views and
	 * darkView that it looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_category);

		myApplication = (MyApplication) getApplication();
		mQueue = myApplication.getQueue();

		findView();
		getCategory();
	}

	/**
	 * Posts the category query and, on success, builds all three popups; on a network error or a
	 * parse error nothing is built and the tabs get no click listener, so tapping them does
	 * nothing.
	 */
	private void getCategory() {
		Map<String, String> mParams = new HashMap<String, String>();
		// The category id and status sent as form parameters are fixed, so every opening of this
		// screen issues the same query.
		mParams.put("proCategoryId", "40288098472849cf0147284ed08e0002");
		mParams.put("status", "0");
		// No file is sent; MultipartRequest receives null for the "uploadPic" part along with the
		// form parameters.
		File file = null;
		MultipartRequest request = new MultipartRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						Log.i(TAG, response);
						try {

							// Expected shape is {"object":[{"childs":[T0,T1,T2]}]}, where each
							// Ti.childs lists the first-level items for tab i and each of those
							// carries its own "childs" of second-level items, all with
							// proCategoryId and categoryName. Any missing key or too-short array
							// throws JSONException and skips everything after it.
							JSONObject jsonObject = new JSONObject(response);
							JSONArray objectArray = jsonObject
									.getJSONArray("object");
							JSONObject jsonObject1 = objectArray
									.getJSONObject(0);
							JSONArray childs1 = jsonObject1
									.getJSONArray("childs");
							JSONObject jsonObject2 = childs1.getJSONObject(0);
							JSONArray childs2 = jsonObject2
									.getJSONArray("childs");
							firstList = new ArrayList<FirstClassItem>();
							// Builds one FirstClassItem per entry, each holding a freshly built
							// list of SecondClassItem from that entry's childs; an empty childs
							// array yields an empty sublist, which the left-list click handler
							// later treats as a leaf.
							for (int i = 0; i < childs2.length(); i++) {
								JSONObject jsonObject3 = childs2
										.getJSONObject(i);
								String firstId = jsonObject3
										.getString("proCategoryId");
								String firstName = jsonObject3
										.getString("categoryName");
								JSONArray childs3 = jsonObject3
										.getJSONArray("childs");
								ArrayList<SecondClassItem> secondList = new ArrayList<SecondClassItem>();
								for (int j = 0; j < childs3.length(); j++) {
									JSONObject jsonObject4 = childs3
											.getJSONObject(j);
									String secondId = jsonObject4
											.getString("proCategoryId");
									String secondName = jsonObject4
											.getString("categoryName");
									secondList.add(new SecondClassItem(
											secondId, secondName));
								}
								firstList.add(new FirstClassItem(firstId,
										firstName, secondList));
							}

							// Same parsing as above for the second branch; childs1 must have at
							// least three entries or getJSONObject throws here or below.
							JSONObject jsonObject11 = childs1
									.getJSONObject(1);
							JSONArray childs11 = jsonObject11
									.getJSONArray("childs");
							firstList1 = new ArrayList<FirstClassItem>();

							for (int i = 0; i < childs11.length(); i++) {
								JSONObject jsonObject3 = childs11
										.getJSONObject(i);
								String firstId = jsonObject3
										.getString("proCategoryId");
								String firstName = jsonObject3
										.getString("categoryName");
								JSONArray childs3 = jsonObject3
										.getJSONArray("childs");
								ArrayList<SecondClassItem> secondList = new ArrayList<SecondClassItem>();
								for (int j = 0; j < childs3.length(); j++) {
									JSONObject jsonObject4 = childs3
											.getJSONObject(j);
									String secondId = jsonObject4
											.getString("proCategoryId");
									String secondName = jsonObject4
											.getString("categoryName");
									secondList.add(new SecondClassItem(
											secondId, secondName));

								}
								firstList1.add(new FirstClassItem(firstId,
										firstName, secondList));
							}

							JSONObject jsonObject21 = childs1
									.getJSONObject(2);
							JSONArray childs21 = jsonObject21
									.getJSONArray("childs");
							firstList2 = new ArrayList<FirstClassItem>();
							for (int i = 0; i < childs21.length(); i++) {
								JSONObject jsonObject3 = childs21
										.getJSONObject(i);
								String firstId = jsonObject3
										.getString("proCategoryId");
								String firstName = jsonObject3
										.getString("categoryName");
								JSONArray childs3 = jsonObject3
										.getJSONArray("childs");
								ArrayList<SecondClassItem> secondList = new ArrayList<SecondClassItem>();
								for (int j = 0; j < childs3.length(); j++) {
									JSONObject jsonObject4 = childs3
											.getJSONObject(j);
									String secondId = jsonObject4
											.getString("proCategoryId");
									String secondName = jsonObject4
											.getString("categoryName");
									secondList.add(new SecondClassItem(
											secondId, secondName));

								}
								firstList2.add(new FirstClassItem(firstId,
										firstName, secondList));
							}

							// Popups are built only now, since each initPopup method reads element
							// 0 of its first-level list.
							initPopup();
							initPopup1();
							initPopup2();

							// One shared listener serves all three tabs and is attached last, so a
							// tab cannot try to open a popup that has not been built.
							OnClickListenerImpl listener = new OnClickListenerImpl();
							mainTab1TV.setOnClickListener(listener);
							mainTab2TV.setOnClickListener(listener);
							mainTab3TV.setOnClickListener(listener);

						} catch (JSONException e) {
							// A malformed response is only logged; the screen stays open with tabs
							// that do nothing.
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Uses the application instance as the Toast context and shows a long
						// message; the activity stays open with inactive tabs.
						Toast.makeText(MyApplication.instance,
								"无法连接服务器，请重试", Toast.LENGTH_LONG)
								.show();
						Log.i(TAG, "error,response = " + error.getMessage());

					}
				}, "uploadPic", file, mParams);

		// 20000 ms initial timeout with one retry; Volley grows the timeout by the multiplier on
		// retry, so 1.0f gives the second attempt 20000 + 20000 = 40000 ms.
		request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		mQueue.add(request);
	}

	private void findView() {

		returnBtn = (ImageButton) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes without setResult, so the caller receives the default canceled result
				// instead of code 400.
				ProductCategoryActivity.this.finish();
			}
		});

		mainTab1TV = (TextView) findViewById(R.id.main_tab1);
		mainTab2TV = (TextView) findViewById(R.id.main_tab2);
		mainTab3TV = (TextView) findViewById(R.id.main_tab3);

		darkView = findViewById(R.id.main_darkview);
		// Both animations are loaded once and reused by all three popups' open and dismiss paths.
		animIn = AnimationUtils.loadAnimation(this, R.anim.fade_in_anim);
		animOut = AnimationUtils.loadAnimation(this, R.anim.fade_out_anim);
	}

	/**
	 * 初始化popupWindow
	 */
	private void initPopup() {

		// Creates the first tab's popup, with firstList on the left and the selected item's
		// children on the right. Requires firstList to be non-empty because the right list is
		// seeded from element 0.
		popupWindow = new PopupWindow(this);

		View view = LayoutInflater.from(this).inflate(R.layout.popup_layout,
				null);

		leftLV = (ListView) view.findViewById(R.id.pop_listview_left);
		rightLV = (ListView) view.findViewById(R.id.pop_listview_right);

		popupWindow.setContentView(view);
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.setFocusable(true);
		// Multiplies before dividing so integer arithmetic keeps precision: a 1920 px screen gives
		// 1920 * 8 / 10 = 1536, whereas computing 8 / 10 first would give 0.
		popupWindow.setHeight(ScreenUtils.getScreenH(this) * 8 / 10);
		popupWindow.setWidth(ScreenUtils.getScreenW(this));

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Runs on every dismissal, including those triggered by the item handlers just
				// before handleResult; it hides the dim layer and scrolls both lists back to the
				// top for the next opening.
				darkView.startAnimation(animOut);
				darkView.setVisibility(View.GONE);
				leftLV.setSelection(0);
				rightLV.setSelection(0);
			}
		});

		final FirstClassAdapter firstAdapter = new FirstClassAdapter(this,
				firstList);
		leftLV.setAdapter(firstAdapter);

		// Copies the children of item 0 into a separate list rather than using that list directly,
		// because updateSecondListView clears this one; sharing it would empty item 0's own
		// children.
		secondList = new ArrayList<SecondClassItem>();
		secondList.addAll(firstList.get(0).getSecondList());

		final SecondClassAdapter secondAdapter = new SecondClassAdapter(this,
				secondList);
		rightLV.setAdapter(secondAdapter);

		leftLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A left item with null or empty children is itself the pick: the popup closes and
				// its id goes out with "-1" as the third id.
				List<SecondClassItem> secondList = firstList.get(position)
						.getSecondList();
				if (secondList == null || secondList.size() == 0) {
					popupWindow.dismiss();
					String firstId = firstList.get(position).getId();
					String name = firstList.get(position).getName();
					handleResult(firstId, "-1", name);
				} else {
					FirstClassAdapter adapter = (FirstClassAdapter) parent
							.getAdapter();
					int selectedPosition = adapter.getSelectedPosition();
					// Tapping the already selected item does nothing; otherwise the highlight
					// moves and the right list is refilled with the new item's children.
					if (selectedPosition != position) {
						adapter.setSelectedPosition(position);
						adapter.notifyDataSetChanged();
						updateSecondListView(secondList, secondAdapter);
					}
				}
			}
		});

		rightLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				popupWindow.dismiss();
				// The right list shows the children of the left item the adapter marks as
				// selected, so position indexes that item's sublist; for example, selected index 2
				// and tapped row 1 give firstList.get(2).getSecondList().get(1).
				int index = firstAdapter.getSelectedPosition();
				String firstId = firstList.get(index).getId();
				String secondId = firstList.get(index).getSecondList()
						.get(position).getId();
				String name = firstList.get(index).getSecondList()
						.get(position).getName();
				handleResult(firstId, secondId, name);
			}
		});

	}

	/**
	 * 初始化popupWindow
	 */
	private void initPopup1() {

		// Same construction as initPopup for the second tab, bound to firstList1, secondList1,
		// leftLV1 and rightLV1.
		popupWindow1 = new PopupWindow(this);

		View view = LayoutInflater.from(this).inflate(R.layout.popup_layout,
				null);

		leftLV1 = (ListView) view.findViewById(R.id.pop_listview_left);
		rightLV1 = (ListView) view.findViewById(R.id.pop_listview_right);

		popupWindow1.setContentView(view);
		popupWindow1.setBackgroundDrawable(new PaintDrawable());
		popupWindow1.setFocusable(true);
		popupWindow1.setHeight(ScreenUtils.getScreenH(this) * 8 / 10);
		popupWindow1.setWidth(ScreenUtils.getScreenW(this));

		popupWindow1.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				darkView.startAnimation(animOut);
				darkView.setVisibility(View.GONE);
				leftLV1.setSelection(0);
				rightLV1.setSelection(0);
			}
		});

		final FirstClassAdapter firstAdapter = new FirstClassAdapter(this,
				firstList1);
		leftLV1.setAdapter(firstAdapter);

		secondList1 = new ArrayList<SecondClassItem>();
		secondList1.addAll(firstList1.get(0).getSecondList());

		final SecondClassAdapter secondAdapter = new SecondClassAdapter(this,
				secondList1);
		rightLV1.setAdapter(secondAdapter);

		leftLV1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				List<SecondClassItem> secondList = firstList1.get(position)
						.getSecondList();
				if (secondList == null || secondList.size() == 0) {
					popupWindow1.dismiss();
					String firstId = firstList1.get(position).getId();
					String name = firstList1.get(position).getName();
					handleResult(firstId, "-1", name);
				} else {
					FirstClassAdapter adapter = (FirstClassAdapter) parent
							.getAdapter();
					int selectedPosition = adapter.getSelectedPosition();
					if (selectedPosition != position) {
						adapter.setSelectedPosition(position);
						adapter.notifyDataSetChanged();
						updateSecondListView1(secondList, secondAdapter);
					}
				}
			}
		});

		rightLV1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				popupWindow1.dismiss();
				int index = firstAdapter.getSelectedPosition();
				String firstId = firstList1.get(index).getId();
				String secondId = firstList1.get(index).getSecondList()
						.get(position).getId();
				String name = firstList1.get(index).getSecondList()
						.get(position).getName();
				handleResult(firstId, secondId, name);
			}
		});

	}

	/**
	 * 初始化popupWindow
	 */
	private void initPopup2() {

		// Same construction as initPopup for the third tab, bound to firstList2, secondList2,
		// leftLV2 and rightLV2.
		popupWindow2 = new PopupWindow(this);

		View view = LayoutInflater.from(this).inflate(R.layout.popup_layout,
				null);

		leftLV2 = (ListView) view.findViewById(R.id.pop_listview_left);
		rightLV2 = (ListView) view.findViewById(R.id.pop_listview_right);

		popupWindow2.setContentView(view);
		popupWindow2.setBackgroundDrawable(new PaintDrawable());
		popupWindow2.setFocusable(true);
		popupWindow2.setHeight(ScreenUtils.getScreenH(this) * 8 / 10);
		popupWindow2.setWidth(ScreenUtils.getScreenW(this));

		popupWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				darkView.startAnimation(animOut);
				darkView.setVisibility(View.GONE);
				leftLV2.setSelection(0);
				rightLV2.setSelection(0);
			}
		});

		final FirstClassAdapter firstAdapter = new FirstClassAdapter(this,
				firstList2);
		leftLV2.setAdapter(firstAdapter);

		secondList2 = new ArrayList<SecondClassItem>();
		secondList2.addAll(firstList2.get(0).getSecondList());

		final SecondClassAdapter secondAdapter = new SecondClassAdapter(this,
				secondList2);
		rightLV2.setAdapter(secondAdapter);

		leftLV2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				List<SecondClassItem> secondList = firstList2.get(position)
						.getSecondList();
				if (secondList == null || secondList.size() == 0) {
					popupWindow2.dismiss();
					String firstId = firstList2.get(position).getId();
					String name = firstList2.get(position).getName();
					handleResult(firstId, "-1", name);
				} else {
					FirstClassAdapter adapter = (FirstClassAdapter) parent
							.getAdapter();
					int selectedPosition = adapter.getSelectedPosition();
					if (selectedPosition != position) {
						adapter.setSelectedPosition(position);
						adapter.notifyDataSetChanged();
						updateSecondListView2(secondList, secondAdapter);
					}
				}
			}
		});

		rightLV2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				popupWindow2.dismiss();
				int index = firstAdapter.getSelectedPosition();
				String firstId = firstList2.get(index).getId();
				String secondId = firstList2.get(index).getSecondList()
						.get(position).getId();
				String name = firstList2.get(index).getSecondList()
						.get(position).getName();
				handleResult(firstId, secondId, name);
			}
		});

	}

	/**
	 * 点击了菜单一
	 */
	private void tab1OnClick() {
		// Toggles the popup: a tap while it is showing closes it; otherwise it opens under the
		// divider line, fades in the dim layer and stores this tab's fixed id in firstId for
		// handleResult.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			popupWindow.showAsDropDown(findViewById(R.id.main_div_line));
			popupWindow.setAnimationStyle(-1);
			darkView.startAnimation(animIn);
			darkView.setVisibility(View.VISIBLE);
			firstId = "4028809e54a459ff0154ad1b0a760002";
		}
	}

	/**
	 * 点击了菜单二
	 */
	private void tab2OnClick() {
		// Same toggle for the second tab's popup, storing its own fixed id.
		if (popupWindow1.isShowing()) {
			popupWindow1.dismiss();
		} else {
			popupWindow1.showAsDropDown(findViewById(R.id.main_div_line));
			popupWindow1.setAnimationStyle(-1);
			darkView.startAnimation(animIn);
			darkView.setVisibility(View.VISIBLE);
			firstId = "8a88888a479e5d7601479fab65c80002";
		}

	}

	/**
	 * 点击了菜单三
	 */
	private void tab3OnClick() {

		// Same toggle for the third tab's popup, storing its own fixed id.
		if (popupWindow2.isShowing()) {
			popupWindow2.dismiss();
		} else {
			popupWindow2.showAsDropDown(findViewById(R.id.main_div_line));
			popupWindow2.setAnimationStyle(-1);
			darkView.startAnimation(animIn);
			darkView.setVisibility(View.VISIBLE);
			firstId = "8a88888a479e5d7601479fac24df0004";
		}

	}

	/**
	 * 更新右边显示
	 * 
	 * @param secondList
	 * @param secondAdapter
	 */
	private void updateSecondListView(List<SecondClassItem> secondList,
			SecondClassAdapter secondAdapter) {
		// Clears and refills the same list object that initPopup handed to the SecondClassAdapter
		// instead of reassigning the field, then notifies the adapter so the right list redraws
		// with the new children.
		ProductCategoryActivity.this.secondList.clear();
		ProductCategoryActivity.this.secondList.addAll(secondList);
		secondAdapter.notifyDataSetChanged();
	}

	/**
	 * 更新右边显示
	 * 
	 * @param secondList
	 * @param secondAdapter
	 */
	private void updateSecondListView1(List<SecondClassItem> secondList,
			SecondClassAdapter secondAdapter) {
		// Same in-place refill for the second popup, so the list given to its adapter is the one
		// that changes.
		ProductCategoryActivity.this.secondList1.clear();
		ProductCategoryActivity.this.secondList1.addAll(secondList);
		secondAdapter.notifyDataSetChanged();
	}

	/**
	 * 更新右边显示
	 * 
	 * @param secondList
	 * @param secondAdapter
	 */
	private void updateSecondListView2(List<SecondClassItem> secondList,
			SecondClassAdapter secondAdapter) {
		// Same in-place refill for the third popup's right list.
		ProductCategoryActivity.this.secondList2.clear();
		ProductCategoryActivity.this.secondList2.addAll(secondList);
		secondAdapter.notifyDataSetChanged();
	}

	/**
	 * 处理获得的结果
	 * 
	 * @param secondId
	 * @param thirdId
	 * @param name
	 */
	private void handleResult(String secondId, String thirdId, String name) {

		// The first argument is stored under "secondId" and the second under "thirdId"; callers
		// pass the left item's id, then the right item's id or "-1", while "firstId" comes from
		// the field set by the last opened tab.
		Toast.makeText(this, name, Toast.LENGTH_SHORT).show();

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("firstId", firstId);
		bundle.putString("secondId", secondId);
		bundle.putString("thirdId", thirdId);
		bundle.putString("name", name);
		intent.putExtras(bundle);

		// The caller must check for result code 400; the back button path returns the default
		// canceled code instead.
		setResult(400, intent);
		finish();
	}

	/**
	 * Dispatches tab clicks by view id to the matching toggle method; views with any other id fall
	 * through and are ignored.
	 */
	class OnClickListenerImpl implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_tab1:
				tab1OnClick();
				break;
			case R.id.main_tab2:
				tab2OnClick();
				break;
			case R.id.main_tab3:
				tab3OnClick();
				break;
			default:
				break;
			}
		}
	}

}
