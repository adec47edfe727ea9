/*
 * Walks the address book against the backend's addresses array: the manage list, the add and edit
 * form with its area picker, and the per-row default, edit and delete buttons. The add screen
 * returns a result, so save submits the form, waits for the screen to finish, hands its result
 * back to the manage screen by hand, and waits for the expected row count. User 1 starts with one
 * address, so one add makes two rows.
 */
package com.wellanex.howard.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.AddressAddActivity;
import com.wellanex.howard.activity.AddressManageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** My addresses: list, add with the area picker, edit, set default, delete. */
public class AddressTest extends FlowTest {

    /**
     * Collects the view and all its descendants depth first, parent before children. The loop
     * condition rechecks the instanceof test, so a leaf adds only itself.
     */
    private static void views(View view, List<View> out) {
        out.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Turns the picker's wheels to these indexes as a user would, then confirms. */
    private static void pickArea(int... choice) {
        // The latest dialog is the area picker opened by the area_layout tap before the call.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> all = new ArrayList<>();
        views(dialog.getWindow().getDecorView(), all);
        int column = 0;
        for (View v : all) {
            // Pickers are taken in tree order, so choice[i] goes to the i-th picker found. Pickers
            // beyond choice.length are left as they are.
            if (v instanceof NumberPicker && column < choice.length) {
                NumberPicker picker = (NumberPicker) v;
                int old = picker.getValue();
                picker.setValue(choice[column++]);
                // setValue does not notify the listener, so the change is reported by hand with
                // the old and new values, as a user's scroll would report it.
                shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, picker.getValue());
            }
        }
        for (View v : all) {
            // Every text view reading 确定 is clicked, which is the dialog's confirm button.
            if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) {
                click(v);
            }
        }
    }

    private static void row(AddressManageActivity manage, int row, int id) {
        ListView list = manage.findViewById(R.id.listview);
        // Builds the row fresh from the adapter with no view to reuse and clicks one of its
        // buttons, so the row need not be on screen. This only works if getView attaches the
        // listener.
        click(list.getAdapter().getView(row, null, list).findViewById(id));
    }

    private static void save(AddressManageActivity manage, AddressAddActivity add, int rows) {
        click(add, R.id.right_title_tv);
        waitFor(add::isFinishing);
        // The add screen's own intent stands as the request, paired with the result code and data
        // it finished with.
        shadowOf(manage).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitFor(() -> ((ListView) manage.findViewById(R.id.listview)).getAdapter().getCount() == rows);
    }

    @Test
    public void addAnAddressWithTheAreaPicker() {
        login("13800000001");
        AddressManageActivity manage = Robolectric.buildActivity(AddressManageActivity.class).setup().get();
        waitFor(() -> texts(manage).contains("科技园1号"));
        click(manage, R.id.add_layout);
        AddressAddActivity add = next(AddressAddActivity.class);
        type(add, R.id.et_name, "小刚");
        type(add, R.id.et_phone, "12345678901");
        // The phone format is checked before the area, so 12345678901 is refused while no area is
        // chosen yet.
        click(add, R.id.right_title_tv);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_phone, "13912345678");
        click(add, R.id.right_title_tv);
        assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());
        click(add, R.id.area_layout);
        // Wheel indexes 2, 1, 2 give 广东省, 深圳市, 南山区, as the list row checked below shows.
        pickArea(2, 1, 2);
        type(add, R.id.detail_address, "深南大道100号");
        save(manage, add, 2);
        assertTrue(texts(manage).contains("小刚 | 13912345678 | 广东省,深圳市,南山区,深南大道100号"));
        JSONObject stored = backend.data.getJSONArray("addresses").getJSONObject(1);
        // The new address is the second entry, owned by user 1, stores only the district as its
        // region, and is not the default.
        assertEquals("1|南山区|N", stored.getString("userId") + "|" + stored.getString("region") + "|" + stored.getString("defaultFlag"));
    }

    @Test
    public void editSetDefaultAndDeleteAddresses() {
        login("13800000001");
        AddressManageActivity manage = Robolectric.buildActivity(AddressManageActivity.class).setup().get();
        waitFor(() -> texts(manage).contains("科技园1号"));
        click(manage, R.id.add_layout);
        AddressAddActivity add = next(AddressAddActivity.class);
        type(add, R.id.et_name, "小刚");
        type(add, R.id.et_phone, "13912345678");
        click(add, R.id.area_layout);
        pickArea(0, 0, 1);
        type(add, R.id.detail_address, "长安街1号");
        save(manage, add, 2);
        // Making the new row the default clears the flag on the old one, so exactly one address
        // stays Y.
        row(manage, 1, R.id.address_dafault);
        waitToast("设置成功");
        JSONArray stored = backend.data.getJSONArray("addresses");
        assertEquals("N", stored.getJSONObject(0).getString("defaultFlag"));
        assertEquals("Y", stored.getJSONObject(1).getString("defaultFlag"));
        row(manage, 0, R.id.address_edit);
        AddressAddActivity edit = next(AddressAddActivity.class);
        type(edit, R.id.detail_address, "科技园2号");
        save(manage, edit, 2);
        // After the edit, the first row keeps its place, shows its new street, and still offers
        // 设为默认 because it is no longer the default.
        waitFor(() -> texts(manage).contains("科技园2号 | 设为默认 | 编辑 | 删除 | 小刚 | 13912345678 | 北京市,西城区,长安街1号"));
        row(manage, 0, R.id.address_delete);
        waitFor(() -> ((ListView) manage.findViewById(R.id.listview)).getAdapter().getCount() == 1);
        row(manage, 0, R.id.address_delete);
        // Deleting the last address shows the empty-state layout.
        waitFor(() -> manage.findViewById(R.id.add_center_layout).getVisibility() == View.VISIBLE);
        idle();
        assertEquals(0, ((ListView) manage.findViewById(R.id.listview)).getChildCount());
        // stored was fetched before the deletes, so a size of 0 shows that the deletes emptied
        // that same array.
        assertEquals(0, stored.size());
    }
}
