/*
 * Shows the user's notices in a paged ListView driven by a pull-to-refresh layout. initView builds
 * the adapter and starts an automatic refresh. MyListener's onRefresh reloads page 1 into the
 * shared arrayList, while onLoadMore appends the page that pageNum points to. Both callbacks parse
 * each notice into a map of title, content and creation time, which MyAdapter reads by position.
 * The adapter is attached to the list on the first parsed response and only notified after that,
 * with isFirstIn tracking which case applies.
 */
package com.elnovik.gpxzwz.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.base.BaseActivity;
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

public class MyTongzhiActivity extends BaseActivity {
  private static final String TAG = MyTongzhiActivity.class.getSimpleName();
  private MyApplication myApplication;
  private RequestQueue mQueue;

  private ImageButton returnBtn;

  /**
   * The refresh and load-more requests both post to this same endpoint.
   */
  private String url = "https://app.example/xy/myNotice/token/get.json";

  private ListView listView;
  private MyAdapter adapter;

  public class MyAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;

    private MyAdapter(Context context) {
      mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
      // The row count reads arrayList directly. ListView requires that every change to the list be
      // followed by setAdapter or notifyDataSetChanged before the next layout pass.
      return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
      // This returns the position itself as an Integer, not the row's map, so row data has to be
      // read through arrayList.
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // A recycled row carries its ViewHolder in its tag, so the three text views are looked up
      // once per inflated row rather than on every bind.
      if (convertView == null) {
        holder = new ViewHolder();
        convertView = mInflater.inflate(R.layout.listview_my_tongzhi_item, null);
        holder.title = (TextView) convertView.findViewById(R.id.titleTV);
        holder.content = (TextView) convertView.findViewById(R.id.contentTV);
        holder.time = (TextView) convertView.findViewById(R.id.timeTV);

        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      // These keys match the ones written by both response listeners.
      holder.title.setText(arrayList.get(position).get("mnTitle"));
      holder.content.setText(arrayList.get(position).get("mnContent"));
      holder.time.setText(arrayList.get(position).get("mnCretime"));

      return convertView;
    }
  }

  static class ViewHolder {
    public TextView title, content, time;
  }

  /**
   * Shared row store. The response callbacks fill it and MyAdapter reads it; a refresh clears it
   * and a load-more appends to it.
   */
  private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();

  private PullToRefreshLayout ptrl;

  /**
   * This is the next page to request. After the automatic refresh loads page 1, it becomes 2, so
   * the first load-more asks for page 2 and then leaves it at 3.
   */
  private int pageNum = 1;
  /**
   * It stays true until the first parsed response attaches the adapter. A JSON failure on that
   * response leaves the list without an adapter.
   */
  private boolean isFirstIn = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_tongzhi);

    myApplication = (MyApplication) getApplication();
    mQueue = myApplication.getQueue();

    initView();
  }

  @Override
  protected void initView() {
    super.initView();
    listView = (ListView) findViewById(R.id.listView);

    // The adapter is created here but attached only inside a response callback, so the list shows
    // no rows until data arrives.
    adapter = new MyAdapter(this);
    ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
    ptrl.setOnRefreshListener(new MyListener());
    // MyListener is registered before autoRefresh so that a refresh started by autoRefresh reaches
    // onRefresh.
    ptrl.autoRefresh();
  }

  public class MyListener implements PullToRefreshLayout.OnRefreshListener {
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
      // pageNum is reset first so the request asks for page 1 and the success path then advances
      // it to 2.
      pageNum = 1;

      Map<String, String> mParams = new HashMap<>();
      mParams.put("pageNum", "" + pageNum);
      mParams.put("token", MyInfo.token);
      // The page size is 5 in both requests, so page 2 covers rows 6 to 10. Changing only one of
      // the two values would make pages overlap or skip rows.
      mParams.put("pageSize", "5");

      File file = null;
      MultipartRequest request = new MultipartRequest(url, new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
          Log.i(TAG, response);
          // The list is cleared before parsing, so a non-200 code or a parse error leaves it empty
          // rather than showing stale rows.
          arrayList.clear();

          try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            if (200 == code) {
              JSONArray jsonArray = jsonObject.getJSONArray("object");
              // An empty page shows a toast and adds no rows.
              if (jsonArray.length() != 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                  JSONObject jo = (JSONObject) jsonArray.get(i);
                  String mnTitle = jo.getString("mnTitle");
                  String mnContent = jo.getString("mnContent");
                  String mnCretime = jo.getString("mnCretime");
                  HashMap<String, String> map = new HashMap<>();
                  map.put("mnTitle", mnTitle);
                  map.put("mnContent", mnContent);
                  map.put("mnCretime", mnCretime);
                  arrayList.add(map);
                }
              } else {
                Toast.makeText(MyTongzhiActivity.this, "没有更多信息", Toast.LENGTH_SHORT).show();
              }
            } else if (1316 == code) {
              Toast.makeText(MyTongzhiActivity.this, "登录过期，请重新登录", Toast.LENGTH_SHORT).show();
            } else if (1501 == code) {
              Toast.makeText(MyTongzhiActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
            }

            // The adapter is attached or notified after every parsed response, whatever its code.
            // This keeps the view in step with the cleared or extended arrayList.
            if (isFirstIn) {
              listView.setAdapter(adapter);
              isFirstIn = false;
            } else {
              adapter.notifyDataSetChanged();
            }

            pageNum = pageNum + 1;
          } catch (JSONException e) {
            e.printStackTrace();
          }
          // This call sits after the try block so the layout is told the refresh ended even when
          // parsing throws. The error listener passes 1 here instead of 0.
          pullToRefreshLayout.refreshFinish(0);
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          Log.i(TAG, "error,response = " + error.getMessage());
          pullToRefreshLayout.refreshFinish(1);
          Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
        }
      }, "uploadFile", file, mParams);

      // As on the feedback screen, this allows a 20000 ms first attempt and one retry at 40000 ms.
      request.setRetryPolicy(new DefaultRetryPolicy(2 * 10000, 1, 1.0f));

      mQueue.add(request);
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
      // Unlike onRefresh, this neither resets pageNum nor clears arrayList, so rows from this page
      // are appended after those already shown.
      Map<String, String> mParams = new HashMap<>();
      mParams.put("pageNum", "" + pageNum);
      mParams.put("token", MyInfo.token);
      mParams.put("pageSize", "5");

      File file = null;
      MultipartRequest request = new MultipartRequest(url, new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
          Log.i(TAG, response);

          try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            if (200 == code) {
              JSONArray jsonArray = jsonObject.getJSONArray("object");
              if (jsonArray.length() != 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                  JSONObject jo = (JSONObject) jsonArray.get(i);
                  String mnTitle = jo.getString("mnTitle");
                  String mnContent = jo.getString("mnContent");
                  String mnCretime = jo.getString("mnCretime");
                  HashMap<String, String> map = new HashMap<>();
                  map.put("mnTitle", mnTitle);
                  map.put("mnContent", mnContent);
                  map.put("mnCretime", mnCretime);
                  arrayList.add(map);
                }
              } else {
                Toast.makeText(MyTongzhiActivity.this, "没有更多信息", Toast.LENGTH_SHORT).show();
              }
            } else if (1316 == code) {
              Toast.makeText(MyTongzhiActivity.this, "登录过期，请重新登录", Toast.LENGTH_SHORT).show();
            } else if (1501 == code) {
              Toast.makeText(MyTongzhiActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
            }

            if (isFirstIn) {
              listView.setAdapter(adapter);
              isFirstIn = false;
            } else {
              adapter.notifyDataSetChanged();
            }
            // pageNum advances after each parsed response, so the next load-more asks for the
            // following page.
            pageNum = pageNum + 1;
          } catch (JSONException e) {
            e.printStackTrace();
          }
          pullToRefreshLayout.refreshFinish(0);
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          Log.i(TAG, "error,response = " + error.getMessage());
          Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
          pullToRefreshLayout.refreshFinish(1);
        }
      }, "uploadFile", file, mParams);

      request.setRetryPolicy(new DefaultRetryPolicy(2 * 10000, 1, 1.0f));

      mQueue.add(request);
    }
  }
}
