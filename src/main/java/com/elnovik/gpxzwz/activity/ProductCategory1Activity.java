/*
 * Shows a fixed grid of 15 product-category images and opens DeviceListActivity for the tapped
 * one. GridAdapter draws each cell from productPicArray by position. The click listener in
 * initGrid maps the same position to a typeId and level and takes the title from
 * productTitleArray. The two arrays, the adapter's count and the 15 switch cases must therefore
 * stay in the same order and length.
 */
package com.elnovik.gpxzwz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovik.gpxzwz.R;

public class ProductCategory1Activity extends Activity {
    private static final String TAG = ProductCategory1Activity.class.getSimpleName();

    /**
     * Indexed by grid position. It must hold at least getCount() entries, or getView throws
     * ArrayIndexOutOfBoundsException for the last cells.
     */
    private int[] productPicArray = new int[]{R.mipmap.bg_imageview_main_fragment_product_1,
            R.mipmap.bg_imageview_main_fragment_product_2,R.mipmap.bg_imageview_main_fragment_product_3,
    R.mipmap.bg_imageview_main_fragment_product_4,R.mipmap.bg_imageview_main_fragment_product_5,
            R.mipmap.bg_imageview_main_fragment_product_6,R.mipmap.bg_imageview_main_fragment_product_7,
    R.mipmap.bg_imageview_main_fragment_product_8,R.mipmap.bg_imageview_main_fragment_product_9,
            R.mipmap.bg_imageview_main_fragment_product_10,R.mipmap.bg_imageview_main_fragment_product_11,
    R.mipmap.bg_imageview_main_fragment_product_12,R.mipmap.bg_imageview_main_fragment_product_13,
    R.mipmap.bg_imageview_main_fragment_product_14,R.mipmap.bg_imageview_main_fragment_product_15};

    /**
     * Parallel to productPicArray: entry i titles image i and is passed as the "title" extra. The
     * grid cells themselves show only the image, not this text.
     */
    private String[] productTitleArray = new String[]{"工程设备",
            "冶金设备","电气设备","提升设备","安防设备","除尘通风",
            "输送设备","给料设备","动力设备","办公设备","勘探设备","采掘设备",
    "选矿设备","筛分设备","其他设备"};


    private GridView gridView;
    private TextView txtTitle;
    private ImageView returnBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_category1);

        initGrid();

        returnBtn = (ImageView)findViewById(R.id.imgBack);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtTitle.setText("产品分类");

    }


    private void initGrid() {
        gridView = (GridView) findViewById(R.id.gridView);
        GridAdapter gridAdapter = new GridAdapter(this);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // typeId stays null only for a position outside 0–14, which the 15-cell adapter
                // does not produce.
                String typeId = null;
                // Every category opens at level "2" except position 13, which overrides it to "3".
                String level = "2";
                switch (position){
                    case 0:
                        typeId = "11207";
                        break;
                    case 1:
                        typeId = "11208";
                        break;
                    case 2:
                        typeId = "11209";
                        break;
                    case 3:
                        typeId = "11210";
                        break;
                    case 4:
                        typeId = "11211";
                        break;
                    case 5:
                        typeId = "11212";
                        break;
                    case 6:
                        typeId = "11213";
                        break;
                    case 7:
                        typeId = "11214";
                        break;
                    case 8:
                        typeId = "11215";
                        break;
                    case 9:
                        typeId = "12216";
                        break;
                    case 10:
                        typeId = "11199";
                        break;
                    case 11:
                        typeId = "11200";
                        break;
                    case 12:
                        typeId = "11201";
                        break;
                    case 13:
                        typeId = "11237";
                        level = "3";
                        break;
                    case 14:
                        typeId = "11221";
                        break;
                }
                Intent intent = new Intent(ProductCategory1Activity.this,DeviceListActivity.class);
                intent.putExtra("typeId",typeId);
                intent.putExtra("level",level);
                // position also indexes the title array; tapping position 13 sends typeId "11237",
                // level "3" and title "筛分设备".
                intent.putExtra("title",productTitleArray[position]);
                startActivity(intent);
            }
        });
    }

    private class GridAdapter extends BaseAdapter {

        public GridAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Hard-coded to match the 15 entries in both arrays. Adding a category means changing
            // this count, both arrays and the switch together.
            return 15;
        }

        @Override
        public Object getItem(int position) {
            // The item is just its position; the click listener works from the position directly
            // and never calls getItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Inflates only when no recycled view is offered. A recycled cell reuses the
            // ViewHolder stored in its tag, so only the image resource has to be reset below.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.gridview_main_fragment_product_item, null);
                holder = new ViewHolder();
                /**得到各个控件的对象*/
                holder.image = (ImageView) convertView.findViewById(R.id.imageView);
                convertView.setTag(holder); //绑定ViewHolder对象
            } else {
                holder = (ViewHolder) convertView.getTag(); //取出ViewHolder对象
            }
            // Resetting the image on every call is needed because a recycled cell still shows the
            // picture of the position it last displayed.
            holder.image.setImageResource(productPicArray[position]);
            return convertView;
        }

        private LayoutInflater mInflater;
    }

    /**
     * Caches the cell's ImageView so that recycled views skip findViewById.
     */
    public class ViewHolder {
        public ImageView image;
    }

}
