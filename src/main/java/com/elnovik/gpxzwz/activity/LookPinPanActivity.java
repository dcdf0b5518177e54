/*
 * Shows the product list saved in shared preferences and lets the user delete single rows, clear
 * everything, cancel, or go on to PinPanJingJiaActivity. The preference key "list" holds JSON
 * objects for ProductBean joined by "=". initView splits that string into the raw list and parses
 * the pieces into productBeanList. The adapter draws rows from productBeanList. A delete removes
 * the same index from both lists, then writes the remaining raw strings back under "list", so the
 * two lists must stay in the same order.
 */
package com.elnovik.gpxzwz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.beans.ProductBean;

import java.util.ArrayList;
import java.util.List;

public class LookPinPanActivity extends Activity {

    /**
     * Footer and header controls: generate, product count, clear all and cancel.
     */
    private TextView txtShengChengPinPan,txtProductNum,txtProductClean,txtProductQuXiao;
    private ListView listViewPinPan;
    private MyAdapter adapter;

    /**
     * Parsed products the adapter reads; its indices match those of list.
     */
    private List<ProductBean> productBeanList = new ArrayList<>();//用于填充列表
    /**
     * Raw JSON text of each product in the order it was stored; rejoined with "=" after a delete.
     */
    private List<String> list = new ArrayList<>();//用于保存product中的内容用于存进sp


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_pin_pan);

        initView();

    }

    private void initView() {
        listViewPinPan = (ListView) findViewById(R.id.listViewPinPan);
        txtShengChengPinPan = (TextView) findViewById(R.id.txtShengChengPinPan);
        txtProductNum = (TextView) findViewById(R.id.txtProductNum);
        txtProductClean = (TextView) findViewById(R.id.txtProductClean);
        txtProductQuXiao = (TextView) findViewById(R.id.txtProductQuXiao);

        //获取存放在sp中的产品信息，以=分隔
        String s = MyApplication.PinPanDate.getString("list","");
        //存放的数据不为空时才取出
        if (s != null && !"".equals(s)){
            // A stored string with no "=" holds a single product and is added whole.
            if (s.indexOf("=")!= -1){
                for (int i = 0 ; i < s.split("=").length ; i++){
                    list.add(s.split("=")[i]);
                }
            }else {
                list.add(s);
            }
        }

        //将其转化成bean类
        productBeanList = JSON.parseArray(list.toString(),ProductBean.class);

        // productBeanList was just parsed from list.toString(), which prints the pieces as "[p1,
        // p2]", so fastjson reads them as one JSON array; with nothing stored, list prints "[]"
        // and the result is an empty list.
        adapter = new MyAdapter();
        listViewPinPan.setAdapter(adapter);
        System.out.println("@@@@ s="+s);

        // Count shown in the header; for example, two stored products show "（共2种产品）".
        txtProductNum.setText("（共"+productBeanList.size()+"种产品）");
        txtProductClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清空所有
                productBeanList.clear();
                // Clears and commits through the shared editor, then empties the in-memory
                // products so the list and the count both show zero.
                MyApplication.editor.clear();
                MyApplication.editor.commit();

                adapter.notifyDataSetChanged();
                txtProductNum.setText("（共0种产品）");
            }
        });
        txtProductQuXiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消
                finish();
            }
        });
        // Going on to the pallet screen also finishes this one, so Back from there does not return
        // here.
        txtShengChengPinPan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //生成货盘   直接 跳转
                Intent intent = new Intent(LookPinPanActivity.this , PinPanJingJiaActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }


    /**
     * Row adapter over productBeanList; getCount treats a null list as empty.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return productBeanList==null ? 0 : productBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return productBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each row gets
            // its own holder and its own click listener bound to its position.
            View view = LayoutInflater.from(LookPinPanActivity.this).inflate(R.layout.layout_list_item_look_pinpan,parent,false);
            MyViewHolder myViewHolder = new MyViewHolder(view);
            myViewHolder.txtProductName.setText(productBeanList.get(position).getPiName());
            myViewHolder.txtProductPinPai.setText(productBeanList.get(position).getPiCpcd());
            myViewHolder.txtProductXingHao.setText(productBeanList.get(position).getPiCpxh());

            //删除按钮
            myViewHolder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //直接从数据当中进行删除,先删除内存当中的，再取存入本地
                    productBeanList.remove(position);
                    // Removing the same position from list keeps the raw strings in line with
                    // productBeanList, because both were built in the same order.
                    list.remove(position);
                    adapter.notifyDataSetChanged();
                    txtProductNum.setText("（共"+ productBeanList.size() +"种产品）");
                    String s = "";//用于存放进sp当中
                    // Rejoins the remaining raw strings with "=". Example: with [a, b, c] and
                    // position 1 deleted, s becomes "a=c". If nothing remains, s stays "" and the
                    // next load reads it as no data.
                    for (int i = 0 ; i < list.size() ; i++){
                        if (i == 0){
                            s = list.get(i);
                        }else {
                            s += ("=" + list.get(i));
                        }
                    }
                    MyApplication.editor.putString("list",s);
                    MyApplication.editor.commit();

                }
            });
            return view;
        }

        /**
         * Holds the views of one inflated row: name, brand, model and the delete icon.
         */
        class MyViewHolder{
            private TextView txtProductName,txtProductPinPai,txtProductXingHao;
            private ImageView imgDelete;

            public MyViewHolder(View view){
                imgDelete = (ImageView) view.findViewById(R.id.imgDelete);
                txtProductName = (TextView) view.findViewById(R.id.txtProductName);
                txtProductPinPai = (TextView) view.findViewById(R.id.txtProductPinPai);
                txtProductXingHao = (TextView) view.findViewById(R.id.txtProductXingHao);
            }
        }
    }
}
