/*
 * Shows a paged list of trade-site records fetched from the server with Volley multipart POST
 * requests driven by a pull-to-refresh layout. MyListener either resets to page 1 and replaces the
 * rows (refresh) or requests the next page and appends (load more); both parse the response's
 * "object" array into string maps in the shared arrayList that MyAdapter draws. Row buttons open
 * an editor activity chosen by tsSiteType, or call deleteTradeSite, which reloads the list from
 * page 1 when the server answers code 200. pageNum and isFirstIn are fragment-level state shared
 * by all these callbacks.
 */
package com.elnovik.gpxzwz.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.activity.DanPinJingJiaActivity;
import com.elnovik.gpxzwz.activity.PinPanJingJiaActivity;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.common.MyInfo;
import com.elnovik.gpxzwz.pulltorefresh.PullToRefreshLayout;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyChangci_daifabuFragment extends Fragment {
	private static final String TAG = MyChangci_daifabuFragment.class.getSimpleName();

	/**
	 * Kept across onCreateView calls so the same view tree, list and adapter are reused when the
	 * fragment's view is recreated.
	 */
	private View rootView = null;

	private MyApplication myApplication;

	private String url = "https://app.trade.example/xy/tradeSite/token/getTradeSiteList.json";
	private String deleteTradeSite = "https://app.trade.example/xy/tradeSite/token/deleteTradeSite.json";
	/**
	 * One map per row with keys tsId, tsName, tsTradeNo, bidNo, tsCreTime, beginTime, tsEndTime
	 * and tsSiteType. It is filled by the response listeners and read directly by MyAdapter, so it
	 * must be changed only before notifying the adapter.
	 */
	private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
	private MyAdapter adapter;
	/**
	 * The next page to request. Refresh sets it to 1 and every parsed response increments it, so a
	 * refresh sends 1 and leaves 2, then a load-more sends 2 and leaves 3.
	 */
	private int pageNum = 1;
	/**
	 * Stays true until the first response parses, so both the one-time setup in onCreateView and
	 * the adapter attachment key off it.
	 */
	private boolean isFirstIn = true;

	private ListView listView;
	private PullToRefreshLayout ptrl;
	private RequestQueue mQueue;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
	                         @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		// Inflated only once; later calls return the cached tree.
		if (rootView == null) {
			Log.i(TAG, "rootView is null");
			rootView = inflater.inflate(R.layout.fragment_jingjia_gonggao, container, false);
		}

		// A view can have only one parent, and adding a cached view that is still attached to its
		// old container throws IllegalStateException, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		if (isFirstIn) {
			//请求队列，myApplication自定义的，下面调用方法即可
			myApplication = (MyApplication) getActivity().getApplication();
			mQueue = myApplication.getQueue();
			listView = (ListView) rootView.findViewById(R.id.listView);


			// Row taps only log; the real row actions are the edit and delete buttons wired in
			// getView.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> adapterView, View view,
				                        int position, long id) {
					Log.d(TAG, "onItemClick " + position);

				}
			});

			//adapter的使用
			adapter = new MyAdapter(getActivity());

			//上拉刷新下拉更多
			ptrl = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
			// The listener is installed before autoRefresh so the refresh it starts is handled by
			// MyListener.onRefresh.
			ptrl.setOnRefreshListener(new MyListener());
			//开头自动刷新页面
			ptrl.autoRefresh();


		}
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}

	/**
	 * Posts tsId and the login token to the delete endpoint. A JSON code of 200 triggers a reload
	 * from page 1; any other code shows a toast, unparseable JSON is only printed, and a network
	 * error shows a toast.
	 */
	private void deleteTradeSite(String tsId) {
		Map<String, String> mParams = new HashMap<String, String>();
		//上传文件时与通常的post请求发送不同，是MultipartRequest向uri传输，一个uri可以根据mParams.put传多个参数
		mParams.put("tsId", tsId);
		mParams.put("token", MyInfo.token);
		File file = null;

		MultipartRequest request = new MultipartRequest(deleteTradeSite,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						int code;
						JSONObject deleteObj = null;
						try {
							deleteObj = new JSONObject(response);
							code = deleteObj.getInt("code");
							if (code == 200) {
								// A fresh MyListener is equivalent to the old one because it holds
								// no state; pageNum lives in the fragment and onRefresh resets it.
								ptrl.setOnRefreshListener(new MyListener());
								ptrl.autoRefresh();
							} else {
								Toast.makeText(MyApplication.instance, "网络连接失败请重试", Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				},
				new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						Log.i(TAG, "error,response = " + error.getMessage());
						Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
					}
				}, "uploadFile", file, mParams);
		//超时20秒，重新请求次数为1次
		request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
		// The policy above gives 20 seconds per attempt and one retry, and the 1.0 backoff
		// multiplier keeps the retry at 20 seconds too.
		mQueue.add(request);
	}

	/**
	 * Handles both gestures of the pull-to-refresh layout with the same request shape, differing
	 * only in pageNum handling and in whether existing rows are kept.
	 */
	public class MyListener implements PullToRefreshLayout.OnRefreshListener {

		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			pageNum = 1;

			Map<String, String> mParams = new HashMap<String, String>();
			//上传文件时与通常的post请求发送不同，是MultipartRequest向uri传输，一个uri可以根据mParams.put传多个参数
			mParams.put("pageNum", "" + pageNum);
			// Five rows per page, the same size as load-more, so page numbers line up between the
			// two.
			mParams.put("pageSize", "5");
			mParams.put("tsProcess", "0");
			mParams.put("token", MyInfo.token);
			File file = null;

			MultipartRequest request = new MultipartRequest(url,
					new Response.Listener<String>() {
						public void onResponse(String response) {
							Log.i(TAG, response);
							// Rows are cleared before parsing, so if parsing fails midway the rows
							// parsed before the error stay and the catch block still notifies the
							// adapter to show them.
							arrayList.clear();
							JSONObject afterSellObj = null;
							try {
								afterSellObj = new JSONObject(response);
								// getJSONArray throws JSONException when "object" is missing or
								// not an array, which sends control to the catch block.
								JSONArray jsonArray = afterSellObj.getJSONArray("object");
								if (jsonArray.length() != 0) {
									//返回json的赋值，循环需要注意，每次取的json值都要重新对应取值，多个值要分别给多个变量赋值
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jo = (JSONObject) jsonArray.get(i);
										String tsId = jo.getString("tsId");
										String tsName = jo.getString("tsName");
										String tsTradeNo = jo.getString("tsTradeNo");

										// bidNo is optional and falls back to this placeholder;
										// every other field is read with getString, so a missing
										// one throws and aborts the page.
										String bidNo = "暂无";
										if (jo.has("bidNo")) {
											bidNo = jo.getString("bidNo");
										}
										String tsCreTime = jo.getString("tsCreTime");
										String beginTime = jo.getString("tsStartTime");
										String tsEndTime = jo.getString("tsEndTime");
										String tsSiteType = jo.getString("tsSiteType");
										//实例化一个Map，用于存放数据
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("tsId", tsId);
										map.put("tsName", tsName);
										map.put("tsTradeNo", tsTradeNo);
										map.put("bidNo", bidNo);
										map.put("tsCreTime", tsCreTime);
										map.put("beginTime", beginTime);
										map.put("tsEndTime", tsEndTime);
										map.put("tsSiteType", tsSiteType);
										arrayList.add(map);
									}
								} else {
									// The toast needs a live activity context, so it is shown only
									// while the fragment is attached.
									if (MyChangci_daifabuFragment.this != null && MyChangci_daifabuFragment.this.isAdded()) {
										if (getActivity() != null) {
											Toast.makeText(getActivity().getApplicationContext(), "没有更多信息", Toast.LENGTH_SHORT).show();
										}
									}
								}
								// The adapter is attached on the first parsed response and merely
								// notified afterwards.
								if (isFirstIn) {
									listView.setAdapter(adapter);
									isFirstIn = false;
								} else {
									adapter.notifyDataSetChanged();
								}
								// Incremented even for an empty page, so a load-more that returns
								// nothing at page 2 still moves the next request to page 3.
								pageNum++;
							} catch (JSONException e) {
								e.printStackTrace();
								adapter.notifyDataSetChanged();
								// 1 is passed on the failure paths and 0 on success, so the layout
								// ends its refresh animation either way.
								pullToRefreshLayout.refreshFinish(1);
								return;
							}

							pullToRefreshLayout.refreshFinish(0);
						}
					},
					new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							Log.i(TAG, "error,response = " + error.getMessage());
							Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
							// Without this call the layout would be left in its refreshing state
							// after a network error.
							pullToRefreshLayout.refreshFinish(1);
						}
					}, "uploadFile", file, mParams);
			//超时20秒，重新请求次数为1次
			request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
			mQueue.add(request);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			Map<String, String> mParams = new HashMap<String, String>();
			//上传文件时与通常的post请求发送不同，是MultipartRequest向uri传输，一个uri可以根据mParams.put传多个参数
			mParams.put("pageNum", "" + pageNum);
			mParams.put("pageSize", "5");
			mParams.put("tsProcess", "0");
			mParams.put("token", MyInfo.token);
			File file = null;

			MultipartRequest request = new MultipartRequest(url,
					new Response.Listener<String>() {
						public void onResponse(String response) {
							Log.i(TAG, response);
							// The size before parsing marks where this page's rows begin, so a
							// parse failure can roll them back.
							int before = arrayList.size();
							JSONObject afterSellObj = null;
							try {
								afterSellObj = new JSONObject(response);
								JSONArray jsonArray = afterSellObj.getJSONArray("object");
								if (jsonArray.length() != 0) {
									//返回json的赋值，循环需要注意，每次取的json值都要重新对应取值，多个值要分别给多个变量赋值
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jo = (JSONObject) jsonArray.get(i);
										String tsId = jo.getString("tsId");
										String tsName = jo.getString("tsName");
										String tsTradeNo = jo.getString("tsTradeNo");

										String bidNo = "暂无";
										if (jo.has("bidNo")) {
											bidNo = jo.getString("bidNo");
										}
										String tsCreTime = jo.getString("tsCreTime");
										String beginTime = jo.getString("tsStartTime");
										String tsEndTime = jo.getString("tsEndTime");
										String tsSiteType = jo.getString("tsSiteType");
										//实例化一个Map，用于存放数据
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("tsId", tsId);
										map.put("tsName", tsName);
										map.put("tsTradeNo", tsTradeNo);
										map.put("bidNo", bidNo);
										map.put("tsCreTime", tsCreTime);
										map.put("beginTime", beginTime);
										map.put("tsEndTime", tsEndTime);
										map.put("tsSiteType", tsSiteType);
										arrayList.add(map);
									}
								} else {
									if (MyChangci_daifabuFragment.this != null && MyChangci_daifabuFragment.this.isAdded()) {
										if (getActivity() != null) {
											Toast.makeText(getActivity().getApplicationContext(), "没有更多信息", Toast.LENGTH_SHORT).show();
										}
									}
								}
								if (isFirstIn) {
									listView.setAdapter(adapter);
									isFirstIn = false;
								} else {
									adapter.notifyDataSetChanged();
								}
								pageNum++;
							} catch (JSONException e) {
								e.printStackTrace();
								// Drops only this page's rows: with 10 rows already shown, a page
								// that adds 2 and then fails on its third item clears subList(10,
								// 12), restoring the original 10.
								arrayList.subList(before, arrayList.size()).clear();
								adapter.notifyDataSetChanged();
								pullToRefreshLayout.refreshFinish(1);
								return;
							}
							pullToRefreshLayout.refreshFinish(0);
						}
					},
					new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							Log.i(TAG, "error,response = " + error.getMessage());
							Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
							// 千万别忘了告诉控件刷新失败
							pullToRefreshLayout.refreshFinish(1);
						}
					}, "uploadFile", file, mParams);
			//超时20秒，重新请求次数为1次
			request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
			mQueue.add(request);
		}
	}

	/**
	 * Reads arrayList directly from the enclosing fragment instead of holding its own copy.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		private MyAdapter(Context context) {
			//根据context上下文加载布局，这里是MyAdapter类的Activity
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			//How many items are in the data set represented by this Adapter.
			//在此适配器中所代表的数据集中的条目数
			return arrayList.size();
		}

		// Get the data item associated with the specified position in the data set.
		//获取数据集中与指定索引对应的数据项
		@Override
		public Object getItem(int position) {
			// Returns the position rather than the row map; callers that need the data index
			// arrayList themselves.
			return position;
		}

		//Get the row id associated with the specified position in the list.
		//获取在列表中与指定索引对应的行id
		@Override
		public long getItemId(int position) {
			return position;
		}

		//Get a View that displays the data at the specified position in the data set.
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A new row inflates the layout and caches its child views in a ViewHolder stored as
			// the tag; a recycled row reuses them without repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				//通过LayoutInflater实例化布局并绑定控件
				convertView = mInflater.inflate(R.layout.listview_my_changci_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.titleTV);
				holder.time = (TextView) convertView.findViewById(R.id.timeTV);
				holder.type = (TextView) convertView.findViewById(R.id.typeTV);
				holder.num = (TextView) convertView.findViewById(R.id.numTV);
				holder.createTime = (TextView) convertView.findViewById(R.id.createTimeTV);
				holder.txtEdit = (TextView) convertView.findViewById(R.id.txtEdit);
				holder.imgDelete = (ImageView) convertView.findViewById(R.id.imgDelete);
				holder.linearLayoutBtn = (LinearLayout) convertView.findViewById(R.id.linearLayoutBtn);

				//给convertView对象设置一个标签，跟上面的View convertView对应，就是一个tag的问题。上面这一堆在这个条件下只进行一次，也就是第一次的渲染，如果有tag了就应该获取这个tag，不需要重新渲染控件
				//Sets the ViewHolder object for the view, 方便将该Tag存入与其关联的 View 中（setTag()用于为该View设置一个标签）
				convertView.setTag(holder);
			} else {
				////Gets the ViewHolder back from the view. 通过getTag() 取出标签获取对应的文字内容
				holder = (ViewHolder) convertView.getTag();
			}
			//这里设置了tag标签就获取标签便利，这样就可以调用的我们想要控制的控件
			holder.num.setText(arrayList.get(position).get("tsTradeNo"));
			holder.title.setText(arrayList.get(position).get("tsName"));
			String time = arrayList.get(position).get("beginTime") + "-" + arrayList.get(position).get("tsEndTime");
			holder.time.setText("竞价时间：" + time);
			// Keeps the first ten characters of the creation time, which throws
			// StringIndexOutOfBoundsException if the value is shorter than ten characters.
			holder.createTime.setText("创建日期：" + arrayList.get(position).get("tsCreTime").substring(0, 10));
			// Only "0" and "1" set the type text; any other value leaves whatever a recycled row
			// showed before.
			if ("0".equals(arrayList.get(position).get("tsSiteType"))) {
				holder.type.setText("场次类型：单场");
			} else if ("1".equals(arrayList.get(position).get("tsSiteType"))) {
				holder.type.setText("场次类型：拼盘");
			}

			holder.imgDelete.setVisibility(View.VISIBLE);
			holder.linearLayoutBtn.setVisibility(View.VISIBLE);

			// Listeners are replaced on every bind because rows are recycled; each one captures
			// the current final position, so clicks act on the row now shown.
			holder.txtEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// tsSiteType picks the editor: "0" opens DanPinJingJiaActivity and "1" opens
					// PinPanJingJiaActivity, each given the row's tsId; other values do nothing.
					if ("0".equals(arrayList.get(position).get("tsSiteType"))) {
						Intent intent = new Intent(getActivity(), DanPinJingJiaActivity.class);
						intent.putExtra("tsId", arrayList.get(position).get("tsId"));
						startActivity(intent);
					} else if ("1".equals(arrayList.get(position).get("tsSiteType"))) {
						Intent intent = new Intent(getActivity(), PinPanJingJiaActivity.class);
						intent.putExtra("tsId", arrayList.get(position).get("tsId"));
						startActivity(intent);
						System.out.println("@@@  tsId=" + arrayList.get(position).get("tsId"));
					}
				}
			});

			holder.imgDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tsId is read at click time from arrayList, and a successful delete
					// reloads the list from page 1.
					deleteTradeSite(arrayList.get(position).get("tsId"));
				}
			});

			return convertView;
		}
	}

	/**
	 * Holds one row's child views; stored in the row view's tag so getView can skip lookups when
	 * the row is reused.
	 */
	static class ViewHolder {
		public TextView title;
		public TextView time;
		public TextView type;
		public TextView num;
		public TextView createTime;
		public TextView txtEdit;
		private ImageView imgDelete;
		private LinearLayout linearLayoutBtn;
	}

}
