package com.elnovik.gpxzwz.activity;

import static com.elnovik.gpxzwz.activity.SellerJobsTest.dialogButton;
import static com.elnovik.gpxzwz.activity.SellerJobsTest.open;
import static com.elnovik.gpxzwz.activity.SellerJobsTest.record;
import static com.elnovik.gpxzwz.activity.SellerJobsTest.staged;
import static com.elnovik.gpxzwz.activity.SellerJobsTest.tab;
import static com.elnovik.gpxzwz.activity.SellerJobsTest.tap;
import static com.elnovik.gpxzwz.activity.SellerJobsTest.text;
import static com.elnovik.gpxzwz.activity.SellerJobsTest.waitRow;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.StandInServer;
import com.elnovik.gpxzwz.Ui;
import com.elnovik.gpxzwz.fragment.MyProductYishenheFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The rules the seller's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SellerRulesTest {

    @Before
    public void startServer() {
        StandInServer.start();
    }

    @Test
    public void aProductInASessionCannotBeEdited() {
        Ui.login("13800000002", "123456");
        EditProductActivity edit = open(EditProductActivity.class, "piId", "502").get();
        // Waits for product 502's stored name to appear, so the edits start from the loaded
        // record.
        Ui.until(() -> text(edit, R.id.piName).equals("库存螺纹钢"));
        Ui.type(edit, R.id.piProvince, "河北");
        Ui.type(edit, R.id.piName, "库存螺纹钢（改）");
        Ui.click(edit, R.id.nextBtn);
        // Submitting from the second edit step is what the server refuses, with the toast checked
        // below.
        Ui.click(Ui.next(edit, EditProduct1Activity.class), R.id.button);
        Ui.toast("该产品已经生成场次，不能编辑");
        // The refused save leaves the stored record untouched: the old name and status 1.
        assertEquals("库存螺纹钢", record("products", "piId", "502").get("piName"));
        assertEquals("1", record("products", "piId", "502").get("piStatus"));
    }

    @Test
    public void clearingTheStagedLotEmptiesItOnEveryScreen() {
        Ui.login("13800000003", "123456");
        ActivityController<MyProductActivity> controller = open(MyProductActivity.class, "item", 1);
        MyProductActivity products = controller.get();
        tap(waitRow(tab(products, 1, MyProductYishenheFragment.class), "废旧铜线").findViewById(R.id.btnAddPinPan));
        dialogButton("确定");
        // Once the dialog is confirmed, the row holding the link to the staged lot becomes
        // visible.
        assertEquals(View.VISIBLE, ((View) products.findViewById(R.id.txtLookPinPan).getParent()).getVisibility());

        Ui.click(products, R.id.txtLookPinPan);
        LookPinPanActivity look = Ui.next(products, LookPinPanActivity.class);
        assertEquals("（共1种产品）", text(look, R.id.txtProductNum));
        Ui.click(look, R.id.txtProductClean);
        assertEquals("（共0种产品）", text(look, R.id.txtProductNum));
        // The lot is also emptied on the stored side, not only on this screen.
        assertEquals("", staged());
        // The list is checked only after a pause and resume, when it has to pick up the cleared
        // lot.
        controller.pause().resume();
        assertEquals(View.GONE, ((View) products.findViewById(R.id.txtLookPinPan).getParent()).getVisibility());
    }
}
