/*
 * Shows a paged list of notices fetched from a server as JSON: pull-to-refresh reloads page 1, and
 * load-more appends the next page. onCreateView inflates the root view once, reuses it on later
 * calls, and detaches it from any old parent. On its setup pass it wires the list, an item click
 * that opens the detail screen with that row's tnId and tnTitle, and an automatic refresh. Both
 * listener methods post pageNum and a page size of 5 through the application's shared queue and
 * parse the "object" array into string maps in arrayList. They then attach the adapter on the
 * first success, or notify it on later ones. The adapter and the click handler both read rows from
 * arrayList.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.activity.JiaoyiYugaoDetailActivity;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.pulltorefresh.PullToRefreshLayout;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiaoyiYugaoFragment extends Fragment 
{
	private static final String TAG=JiaoyiYugaoFragment.class.getSimpleName();
	private RequestQueue mQueue;
	private MyApplication myApplication;
	private View rootView = null;
	private TextView txtShaiXuan;
	private ListView listView;
	private PullToRefreshLayout ptrl;
	private MyAdapter adapter;
	private String url="http://app.example/xy/advanceNotice/getAdvanceNoticeList.json";
	/**
	 * Each row map holds the keys tnId, tnTitle, tnAddress and tnCretime, all taken as strings. A
	 * refresh clears this list and a load-more appends to it.
	 */
	private ArrayList<HashMap<String,String>> arrayList=new ArrayList<HashMap<String,String>>();
	/**
	 * Next page to request. A refresh resets it to 1 and each successfully parsed response adds
	 * one, so after a refresh it is 2 and the first load-more asks for page 2.
	 */
	private int pageNum=1;
	/**
	 * Stays true until the first response parses without a JSONException. It gates the setup in
	 * onCreateView and picks setAdapter over notifyDataSetChanged.
	 */
	private boolean isFirstIn=true;
	
	@Nullable
	@Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) 
	{
		// Keeping the inflated view across calls keeps the list, adapter and listeners when the
		// fragment's view is torn down and rebuilt.
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.fragment_jingjia_gonggao, container, false);
		}
		// A reused view may still be attached to its old container, and returning a view that
		// already has a parent would make adding it fail.
		ViewGroup viewGroup = (ViewGroup)rootView.getParent();
		if (viewGroup != null)
		{
			viewGroup.removeView(rootView);
		}
		// The flag clears only after a successful load, so a view rebuilt before any data arrived
		// runs this setup and the automatic refresh again.
		if (isFirstIn)
		{
			myApplication = (MyApplication) getActivity().getApplication();
			mQueue=myApplication.getQueue();
			
			listView = (ListView)rootView.findViewById(R.id.listView);
			txtShaiXuan = (TextView)rootView.findViewById(R.id.txtShaiXuan);
			txtShaiXuan.setVisibility(View.GONE);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
				{
					Intent intent=new Intent(getActivity(),JiaoyiYugaoDetailActivity.class);
					// position indexes arrayList directly; this holds because the adapter maps row
					// i to arrayList element i and no header rows are added here.
					intent.putExtra("tnId", arrayList.get(position).get("tnId"));
					intent.putExtra("tnTitle", arrayList.get(position).get("tnTitle"));
					startActivity(intent);
				}
			});
			
			// The adapter is created here, but the list gets it only after the first successful
			// response, so the list is empty until then.
			adapter=new MyAdapter(getActivity());
			
			ptrl = ((PullToRefreshLayout) rootView.findViewById(R.id.refresh_view));
			ptrl.setOnRefreshListener(new MyListener());
			ptrl.autoRefresh();
		}		
		return rootView;
	}
	
	public class MyListener implements PullToRefreshLayout.OnRefreshListener
	{
		//刷新
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout)
		{
			// Refresh always restarts at page 1, whatever load-more had reached.
			pageNum=1;
			Map<String,String> mParams=new HashMap<String,String>();
			mParams.put("pageNum", pageNum+"");
			mParams.put("pageSize","5");
			MultipartRequest request=new MultipartRequest(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response)
				{
					Log.i(TAG, response);
					// Old rows are dropped before parsing, so a successful refresh leaves only
					// page 1.
					arrayList.clear();
					try
					{
						JSONObject jo=new JSONObject(response);
						// A missing or non-array "object" throws JSONException and goes to the
						// catch block, as does a missing key in any row below.
						JSONArray jsonArray=jo.getJSONArray("object");
						if (jsonArray.length()!=0)
						{
							for (int i = 0; i < jsonArray.length(); i++)
							{
								JSONObject object=(JSONObject)jsonArray.get(i);
								String tnId=object.getString("tnId");
								String tnTitle=object.getString("tnTitle");
								String tnAddress=object.getString("tnAddress");
								String tnCretime=object.getString("tnCretime");
								HashMap<String,String> hashMap=new HashMap<String,String>();
								hashMap.put("tnId",tnId);
								hashMap.put("tnTitle",tnTitle);
								hashMap.put("tnAddress",tnAddress);
								hashMap.put("tnCretime",tnCretime);
								arrayList.add(hashMap);
							}
						}
						else
						{
							// The toast needs a live activity context, so it is shown only while
							// the fragment is attached.
							if (JiaoyiYugaoFragment.this!=null && JiaoyiYugaoFragment.this.isAdded() && JiaoyiYugaoFragment.this.getActivity()!=null)
							{
								Toast.makeText(JiaoyiYugaoFragment.this.getActivity().getApplicationContext(),"没有更多信息",Toast.LENGTH_SHORT).show();
							}
						}
						if (isFirstIn)
						{
							listView.setAdapter(adapter);
							isFirstIn=false;
						}
						else
						{
							adapter.notifyDataSetChanged();
						}
						// The page counter advances even when the page came back empty, so each
						// further load-more asks for a higher page.
						pageNum++;
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						// The list was already cleared or partly refilled: tell the adapter and
						// report the failure.
						adapter.notifyDataSetChanged();
						pullToRefreshLayout.refreshFinish(1);
						return;
					}
					// Success passes 0 to refreshFinish, while the parse-failure and
					// network-failure paths pass 1.
					pullToRefreshLayout.refreshFinish(0);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError)
				{
					Log.i(TAG,"error,response = " + volleyError.getMessage());
					// The application instance serves as the toast context, so the message can
					// show even if the fragment was detached before the error arrived.
					Toast.makeText(MyApplication.instance,"无法连接服务器，请重试",Toast.LENGTH_LONG).show();
					pullToRefreshLayout.refreshFinish(1);
				}
			},"uploadFile",null,mParams);
			// Volley grows the timeout on each retry by timeout × multiplier. With a multiplier of
			// 1, the first try waits 20 s and a retry waits 40 s.
			request.setRetryPolicy(new DefaultRetryPolicy(20000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,1));
			mQueue.add(request);
		}

		//加载更多
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout)
		{
			// Unlike refresh, pageNum is not reset here; the value left by the last success is
			// sent.
			Map<String,String> mParams=new HashMap<String,String>();
			mParams.put("pageNum", pageNum+"");
			mParams.put("pageSize","5");
			MultipartRequest request=new MultipartRequest(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response)
				{
					Log.i(TAG, response);
					int before=arrayList.size();
					try
					{
						JSONObject jo=new JSONObject(response);
						JSONArray jsonArray=jo.getJSONArray("object");
						if (jsonArray.length()!=0)
						{
							for (int i = 0; i < jsonArray.length(); i++)
							{
								JSONObject object=(JSONObject)jsonArray.get(i);
								String tnId=object.getString("tnId");
								String tnTitle=object.getString("tnTitle");
								String tnAddress=object.getString("tnAddress");
								String tnCretime=object.getString("tnCretime");
								HashMap<String,String> hashMap=new HashMap<String,String>();
								hashMap.put("tnId",tnId);
								hashMap.put("tnTitle",tnTitle);
								hashMap.put("tnAddress",tnAddress);
								hashMap.put("tnCretime",tnCretime);
								arrayList.add(hashMap);
							}
						}
						else
						{
							if (JiaoyiYugaoFragment.this!=null && JiaoyiYugaoFragment.this.isAdded() && JiaoyiYugaoFragment.this.getActivity()!=null)
							{
								Toast.makeText(JiaoyiYugaoFragment.this.getActivity().getApplicationContext(),"没有更多信息",Toast.LENGTH_SHORT).show();
							}
						}
						// If the first success comes from a load-more, for example after a failed
						// refresh, the adapter is attached here instead.
						if (isFirstIn)
						{
							listView.setAdapter(adapter);
							isFirstIn=false;
						}
						else
						{
							adapter.notifyDataSetChanged();
						}
						pageNum++;
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						// Drops the rows this page had already appended, so the same page can be
						// asked for again without duplicates.
						arrayList.subList(before, arrayList.size()).clear();
						adapter.notifyDataSetChanged();
						pullToRefreshLayout.refreshFinish(1);
						return;
					}
					pullToRefreshLayout.refreshFinish(0);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError)
				{
					Log.i(TAG,"error,response = " + volleyError.getMessage());
					Toast.makeText(MyApplication.instance,"无法连接服务器，请重试",Toast.LENGTH_LONG).show();
					pullToRefreshLayout.refreshFinish(1);
				}
			},"uploadFile",null,mParams);
			request.setRetryPolicy(new DefaultRetryPolicy(20000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,1));
			mQueue.add(request);
		}
	}
	
	public class MyAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater = null;
		
		/**
		 * Rows are inflated with the activity's context, passed in from onCreateView.
		 */
		private MyAdapter(Context context)
		{
			this.mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount()
		{	
			return arrayList.size();
		}

		@Override
		public Object getItem(int position)
		{
			
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
	        // Recycled rows carry their ViewHolder as the tag, so findViewById runs only when a
	        // row view is first inflated.
	        if(convertView==null)
	        {
	        	holder = new ViewHolder();
	            convertView = mInflater.inflate(R.layout.listview_jiaoyi_yugao_item, null);
	            holder.title=(TextView)convertView.findViewById(R.id.titleTV);
	            holder.time=(TextView)convertView.findViewById(R.id.fabuTimeTV);
	            holder.area=(TextView)convertView.findViewById(R.id.areaTV);
	            convertView.setTag(holder);
	        }
	        else
	        {
	        	holder = (ViewHolder) convertView.getTag();
	        }
	        holder.title.setText(arrayList.get(position).get("tnTitle"));
	        if (arrayList.get(position).get("tnCretime")!=null)
	        {
	        	// Only the text before the first space is shown, so "a b" shows as "a"; a value
	        	// with no space is shown whole.
	        	String time=arrayList.get(position).get("tnCretime").split(" ")[0];
	        	holder.time.setText(time);
			}
	        else
	        {
				holder.time.setText(arrayList.get(position).get("tnCretime"));
			}
	        // "a,b,c" is shown as "[a b]": only the first two comma-separated parts are kept. "a,"
	        // keeps its empty second part and shows as "[a ]".
	        if (arrayList.get(position).get("tnAddress").indexOf(",")!=-1)
	        {
	        	String s="["+arrayList.get(position).get("tnAddress").split(",", -1)[0]+" "+
	        			arrayList.get(position).get("tnAddress").split(",", -1)[1]+"]";
	        	holder.area.setText(s);
			}
	        else
	        {
				// An address with no comma is shown unchanged, without brackets.
				holder.area.setText(arrayList.get(position).get("tnAddress"));
			}
			return convertView;
		}
	}

	/**
	 * Static so that it keeps no reference to the fragment. It holds the three text views of one
	 * row.
	 */
	static class ViewHolder
	{
		public TextView title;
		public TextView time;
		public TextView area;	
	}
}
