/*
 * Shows a paged list of trade sessions that the server returns for fixed query parameters, with
 * pull-to-refresh and load-more, fetched through Volley multipart requests. onCreateView inflates
 * and caches the root view and, while isFirstIn is set, wires the list, the adapter and a
 * MyListener on the pull-to-refresh layout, then calls autoRefresh. onRefresh resets pageNum to 1
 * and replaces arrayList, while onLoadMore asks for the current pageNum and appends to it. Both
 * parse the "object" array into string maps that MyAdapter reads by key. The first parsed response
 * attaches the adapter and clears isFirstIn, and pageNum advances after every parsed response,
 * even an empty one.
 */
package com.elnovik.gpxzwz.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnovik.gpxzwz.R;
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

public class MyChangci_yifabuFragment extends Fragment {
	private static final String TAG = MyChangci_yifabuFragment.class
			.getSimpleName();

	/**
	 * Kept across view recreation so the same inflated tree, with its list contents and listeners,
	 * is returned each time onCreateView runs.
	 */
	private View rootView = null;
	/**
	 * Both refresh and load-more post to this endpoint; only the pageNum parameter differs between
	 * them.
	 */
	private String url = "https://app.trade.example/xy/tradeSite/token/getTradeSiteList.json";
	private MyAdapter adapter;
	private MyApplication myApplication;
	private RequestQueue mQueue;
	private ListView listView;
	/**
	 * One map per row, keyed tsId, tsName, tsTradeNo, bidNo, tsCreTime, beginTime, tsEndTime and
	 * tsSiteType; getView reads these keys and both response handlers write them.
	 */
	private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();

	/**
	 * Next page to request: refresh posts page 1 and, once the response parses, leaves this at 2,
	 * so the following load-more asks for page 2 and leaves it at 3.
	 */
	private int pageNum = 1;
	/**
	 * Stays true until the first successfully parsed response, so one-time setup in onCreateView
	 * and attaching the adapter both hang on it.
	 */
	private boolean isFirstIn = true;
	private PullToRefreshLayout ptrl;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");

		if (rootView == null) {
			Log.i(TAG, "rootView is null");
			rootView = inflater.inflate(R.layout.fragment_jingjia_gonggao, container, false);
		}
		// A view can have only one parent, so the cached tree is detached from the container of a
		// previous view before being returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		// Later view recreations skip this block because the cached rootView already holds the
		// configured list and refresh layout.
		if (isFirstIn) {
			myApplication = (MyApplication) getActivity().getApplication();
			mQueue = myApplication.getQueue();

			listView = (ListView) rootView.findViewById(R.id.listView);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					Log.d(TAG, "onItemClick " + i);
				}
			});
			// Created here but set on listView only after the first response parses, so the list
			// shows no rows before then.
			adapter = new MyAdapter(getActivity());

			// 下拉刷新/上拉加载
			ptrl = ((PullToRefreshLayout) rootView.findViewById(R.id.refresh_view));
			ptrl.setOnRefreshListener(new MyListener());
			ptrl.autoRefresh();
		}

		return rootView;
	}


	/**
	 * Row count follows arrayList directly, so any change to that list must be followed by
	 * notifyDataSetChanged, as both response handlers do.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		private MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		/**
		 * Returns the position, not the row map; callers needing row data must index arrayList
		 * themselves.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and looks up the five text views only for new rows; recycled rows reuse the
			// holder stored as the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listview_my_changci_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.titleTV);
				holder.time = (TextView) convertView.findViewById(R.id.timeTV);
				holder.type = (TextView) convertView.findViewById(R.id.typeTV);
				holder.num = (TextView) convertView.findViewById(R.id.numTV);
				holder.createTime = (TextView) convertView.findViewById(R.id.createTimeTV);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.num.setText(arrayList.get(position).get("tsTradeNo"));
			holder.title.setText(arrayList.get(position).get("tsName"));
			// Start and end times are joined with a dash, e.g. "A" and "B" show as "A-B".
			String time = arrayList.get(position).get("beginTime") + "-" + arrayList.get(position).get("tsEndTime");
			holder.time.setText("竞价时间："+time);
			// Keeps the first ten characters of the creation time, so a value shaped like
			// yyyy-MM-dd HH:mm:ss shows only its date part; a value shorter than ten characters
			// throws StringIndexOutOfBoundsException.
			holder.createTime.setText("创建日期："+arrayList.get(position).get("tsCreTime").substring(0, 10));
			// Only "0" and "1" set a label; any other value leaves the type text as it was, so a
			// recycled row keeps its previous label.
			if ("0".equals(arrayList.get(position).get("tsSiteType"))) {
				holder.type.setText("场次类型：单场");
			} else if("1".equals(arrayList.get(position).get("tsSiteType"))) {
				holder.type.setText("场次类型：拼盘");
			}

			return convertView;
		}


	}
	static class ViewHolder {
		public TextView title,time,type,num,createTime;
	}
	public class MyListener implements PullToRefreshLayout.OnRefreshListener {


		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			// 重置，再重新计数页码
			pageNum = 1;

			// pageSize is fixed at 5 and tsProcess at "1"; the token is read from MyInfo each time
			// a request is built.
			Map<String, String> mParams = new HashMap<>();
			mParams.put("pageNum", "" + pageNum);
			mParams.put("pageSize", "5");
			mParams.put("tsProcess", "1");
			mParams.put("token", MyInfo.token);
			// A null file is passed to MultipartRequest along with the part name "uploadFile"; the
			// page query travels in mParams.
			File file = null;
			MultipartRequest request = new MultipartRequest(
					url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.i(TAG, response);
							// Cleared before parsing so a refresh replaces the rows; if parsing
							// throws partway, the list keeps only the rows read so far.
							arrayList.clear();
							try {
								// getJSONArray throws JSONException when "object" is missing,
								// which sends control to the catch block below.
								JSONArray jsonArray = new JSONObject(response).getJSONArray("object");
								if (jsonArray.length() != 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jo = (JSONObject) jsonArray.get(i);
										String tsId = jo.getString("tsId");
										String tsName = jo.getString("tsName");
										String tsTradeNo = jo.getString("tsTradeNo");
										// Falls back to this placeholder when the response row has
										// no bidNo key; every other field is required and throws
										// if absent.
										String bidNo = "暂无";
										if(jo.has("bidNo")) {
											bidNo = jo.getString("bidNo");
										}
										String tsCreTime = jo.getString("tsCreTime");
										// The server's tsStartTime is stored under "beginTime",
										// the key getView reads.
										String beginTime = jo.getString("tsStartTime");
										String tsEndTime = jo.getString("tsEndTime");
										String tsSiteType = jo.getString("tsSiteType");

										HashMap<String, String> map = new HashMap<>();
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
									// The response can arrive after the fragment has left its
									// activity, so the toast is shown only while it is still added
									// and has an activity.
									if(MyChangci_yifabuFragment.this != null && MyChangci_yifabuFragment.this.isAdded() && MyChangci_yifabuFragment.this.getActivity() != null) {
										Toast.makeText(MyChangci_yifabuFragment.this.getActivity().getApplicationContext(), "没有更多信息", Toast.LENGTH_SHORT).show();
									}
								}

								// The first parsed response attaches the adapter; later ones only
								// notify it, since the adapter already reads arrayList.
								if(isFirstIn) {
									listView.setAdapter(adapter);
									isFirstIn = false;
								} else {
									adapter.notifyDataSetChanged();
								}
								pageNum++;
							} catch (JSONException e) {
								// Ends the refresh with 1, the same value the error listener uses,
								// instead of the 0 used after a successful parse, and leaves
								// pageNum unchanged.
								e.printStackTrace();
								adapter.notifyDataSetChanged();
								pullToRefreshLayout.refreshFinish(1);
								return;
							}
							pullToRefreshLayout.refreshFinish(0);

						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							Log.i(TAG, "error,response = " + volleyError.getMessage());
							Toast.makeText(MyApplication.instance,
									"无法连接服务器，请重试", Toast.LENGTH_LONG)
									.show();
							pullToRefreshLayout.refreshFinish(1);
						}
					}, "uploadFile", file, mParams);
			// 20-second timeout with one retry; a backoff multiplier of 1.0 makes Volley raise the
			// retry's timeout by 20 × 1.0 seconds, from 20 to 40 seconds.
			request.setRetryPolicy(new DefaultRetryPolicy(
					20 * 1000,
					1,
					1.0f));
			// Volley delivers both listeners on the main thread, so they may touch arrayList and
			// the adapter directly.
			mQueue.add(request);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// 加载操作
			Map<String, String> mParams = new HashMap<>();
			// Unlike onRefresh, pageNum is not reset, so this requests the page after the last one
			// parsed.
			mParams.put("pageNum", "" + pageNum);
			mParams.put("pageSize", "5");
			mParams.put("tsProcess", "1");
			mParams.put("token", MyInfo.token);
			File file = null;
			MultipartRequest request = new MultipartRequest(
					url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.i(TAG, response);
							// Remembers the row count before appending so a failed parse can drop
							// only this page's rows.
							int before = arrayList.size();
							try {
								JSONArray jsonArray = new JSONObject(response).getJSONArray("object");
								if (jsonArray.length() != 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jo = (JSONObject) jsonArray.get(i);
										String tsId = jo.getString("tsId");
										String tsName = jo.getString("tsName");
										String tsTradeNo = jo.getString("tsTradeNo");
										String bidNo = "暂无";
										if(jo.has("bidNo")) {
											bidNo = jo.getString("bidNo");
										}
										String tsCreTime = jo.getString("tsCreTime");
										String beginTime = jo.getString("tsStartTime");
										String tsEndTime = jo.getString("tsEndTime");
										String tsSiteType = jo.getString("tsSiteType");

										HashMap<String, String> map = new HashMap<>();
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
									if(MyChangci_yifabuFragment.this != null && MyChangci_yifabuFragment.this.isAdded() && MyChangci_yifabuFragment.this.getActivity() != null) {
										// 没有更多数据了
										Toast.makeText(MyChangci_yifabuFragment.this.getActivity().getApplicationContext(), "没有更多信息", Toast.LENGTH_SHORT).show();
									}
								}

								if(isFirstIn) {
									listView.setAdapter(adapter);
									isFirstIn = false;
								} else {
									adapter.notifyDataSetChanged();
								}
								pageNum++;
							} catch (JSONException e) {
								e.printStackTrace();
								// Rolls back a partial page: with 10 rows before and 2 appended
								// before the exception, subList(10, 12) is cleared and 10 rows
								// remain.
								arrayList.subList(before, arrayList.size()).clear();
								adapter.notifyDataSetChanged();
								pullToRefreshLayout.refreshFinish(1);
								return;
							}
							pullToRefreshLayout.refreshFinish(0);

						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							Log.i(TAG, "error,response = " + volleyError.getMessage());
							Toast.makeText(MyApplication.instance,
									"无法连接服务器，请重试", Toast.LENGTH_LONG)
									.show();
							pullToRefreshLayout.refreshFinish(1);
						}
					}, "uploadFile", file, mParams);
			request.setRetryPolicy(new DefaultRetryPolicy(
					20 * 1000,
					1,
					1.0f));
			mQueue.add(request);
		}

	}

}
