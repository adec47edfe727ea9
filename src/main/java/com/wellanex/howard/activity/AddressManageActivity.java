/*
 * Shows the signed-in user's addresses in a list and lets the user add, edit, delete or mark one
 * as default, each through a form POST whose reply is checked in one shared callback. initData
 * loads the login from preferences and reads isBuy, and initWidget binds the views and fetches the
 * list. Add and edit open AddressAddActivity with request codes 0 and 1, and a RESULT_OK from it
 * triggers a reload. Delete and set-default store the target addressId in a field before
 * requestData builds the params, and on success both reload the list. When opened with isBuy,
 * tapping a row returns that address to the caller.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.adapter.AddressAdapter;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.AddressInfo;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressManageActivity extends BaseActivity {
    private ImageView image_back;
    private TextView center_title_tv;
    private ListView listView;
    private RelativeLayout add_layout;
    private LinearLayout add_center_layout;

    private AddressAdapter adapter;
    /**
     * Backing list shared with the adapter; parseUserData clears and refills it in place, so the
     * adapter keeps the same reference.
     */
    private List<AddressInfo> addressList = new ArrayList<>();
    /**
     * A single Intent is reused for every launch of the add/edit screen; each launch overwrites
     * its class, loginInfo and flag.
     */
    private Intent intent;

    private Map<String, String> params = new HashMap<>();
    private LoginInfo loginInfo;
    private PreferenceUtils mPreferenceUtils;
    /**
     * Target of the next delete or set-default call; SubViewOnClickListener sets it just before
     * requestData reads it.
     */
    private String addressId;

    private boolean isBuy;

    /**
     * These codes choose the params requestData builds and the branch taken on a successful reply.
     */
    public static final int ADDRESS_LIST_CODE = 101;  //查询地址列表
    public static final int ADDRESS_DEFAULT_CODE = 102;  //设置默认地址
    public static final int ADDRESS_DELETE_CODE = 103;  //删除地址

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_main_address_manage_activity);
    }

    @Override
    public void initData() {
        intent = new Intent();
        mPreferenceUtils = new PreferenceUtils(this);
        // Here the login comes from saved preferences, and this activity passes it to the add
        // screen as an intent extra.
        loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);

        isBuy = getIntent().getBooleanExtra("isBuy",false);
    }

    @Override
    public void initWidget() {
        super.initWidget();

        initView();

        String url = "https://www.shop.example/app/appUser/findUserAddress";
        // The first load runs only after initView, because parseUserData writes to the adapter and
        // add_center_layout.
        requestData(url, ADDRESS_LIST_CODE);
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        listView = (ListView) findViewById(R.id.listview);
        add_layout = (RelativeLayout) findViewById(R.id.add_layout);
        add_center_layout = (LinearLayout) findViewById(R.id.add_center_layout);

        image_back.setOnClickListener(this);
        add_layout.setOnClickListener(this);
        add_center_layout.setOnClickListener(this);

        // The adapter gets the same list instance, so notifyDataSetChanged alone is enough to show
        // new data.
        adapter = new AddressAdapter(this, addressList, new SubViewOnClickListener());
        listView.setAdapter(adapter);
        center_title_tv.setText("我的收货地址");

        // Row taps return a result only in isBuy mode; otherwise rows respond only through their
        // buttons.
        if(isBuy){
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Intent intent = new Intent();
                    intent.putExtra("AddressInfo",(Serializable)addressList.get(position));
                    setResult(RESULT_OK,intent);
                    finish();
                }
            });
        }
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.image_back:
                finish();
                break;
            case R.id.add_center_layout:
            // Both the empty-state and the bottom add buttons open the form in add mode with
            // request code 0.
            case R.id.add_layout:
                intent.setClass(AddressManageActivity.this, AddressAddActivity.class);
                intent.putExtra("loginInfo",loginInfo);
                intent.putExtra("flag","0");
                startActivityForResult(intent,0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 0 (add) and 1 (edit) both reload the list after RESULT_OK; a cancelled form
        // changes nothing.
        if(requestCode == 0){
            if(resultCode == RESULT_OK){
                String url = "https://www.shop.example/app/appUser/findUserAddress";
                requestData(url, ADDRESS_LIST_CODE);
            }
        }else if(requestCode == 1){
            if(resultCode == RESULT_OK){
                String url = "https://www.shop.example/app/appUser/findUserAddress";
                requestData(url, ADDRESS_LIST_CODE);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void requestData(String url, int requestCode) {
        params.clear();
        params.put("token", loginInfo.getToken());

        switch (requestCode){
            case ADDRESS_LIST_CODE:
                params.put("userId", loginInfo.getUserId());
                break;
            // Set-default and delete send the same keys, so only the URL tells the server which
            // action to take.
            case ADDRESS_DEFAULT_CODE:
                params.put("addressId", addressId);
                params.put("userId", loginInfo.getUserId());
                break;
            case ADDRESS_DELETE_CODE:
                params.put("addressId", addressId);
                params.put("userId", loginInfo.getUserId());
                break;
        }
        requestAddressList(url, params, requestCode);
    }

    private void requestAddressList(String url, Map<String, String> params, final int requestCode) {
        // When isNetwork returns false, the method returns before the dialog or any request.
        if (!isNetwork(this)) {
            return;
        }
        showProgressDialog("正在加载数据...");
        PostFormBuilder builder = OkHttpUtils.post().url(url);
        builder.params(params).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        //错误提示
                        OLog.d(AddressManageActivity.class.getSimpleName(), "onError:"+e.getMessage());
                        cancelProgressDialog();
                        mHandler.sendEmptyMessage(Constant.REQUEST_FAIL);
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        //请求成功
                        OLog.d(AddressManageActivity.class.getSimpleName(), "onResponse:"+response);
                        cancelProgressDialog();
                        try {
                            JSONObject object = new JSONObject(response);
                            String code = object.optString("code");
                            String message = object.optString("msg");
                            // Only a code of 100 is success; any other code shows the server's
                            // msg. A missing code makes parseInt throw NumberFormatException,
                            // which is reported as a parse error.
                            if(Integer.parseInt(code) == 100){
                                if(requestCode == ADDRESS_LIST_CODE){
                                    parseUserData(object);
                                }else if(requestCode == ADDRESS_DELETE_CODE){
                                    //删除地址
                                    String url = "https://www.shop.example/app/appUser/findUserAddress";
                                    // After a delete, the list is fetched again instead of
                                    // removing the row locally.
                                    requestData(url, ADDRESS_LIST_CODE);
                                }else if(requestCode == ADDRESS_DEFAULT_CODE){
                                    //设置默认
                                    ToastUtil.showToast(AddressManageActivity.this,"设置成功");
                                    String url = "https://www.shop.example/app/appUser/findUserAddress";
                                    // A set-default success also refetches, so the flags come from
                                    // the server.
                                    requestData(url, ADDRESS_LIST_CODE);
                                }

                            }else {
                                ToastUtil.showToast(AddressManageActivity.this,message);
                            }
                        } catch (JSONException | NumberFormatException e) {
                            mHandler.sendEmptyMessage(Constant.PARSE_ERROR);
                        }
                    }

                    private void parseUserData(JSONObject object) {
                        try {
                            // Clearing first makes a reload replace the rows instead of appending
                            // to them.
                            addressList.clear();
                            JSONArray jsonArray = object.optJSONArray("returnInfo");
                            // A missing or empty returnInfo shows the empty-state layout and
                            // refreshes the adapter so old rows disappear.
                            if(jsonArray == null || jsonArray.length() <= 0){
                                add_center_layout.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                                return;
                            }
                            for(int i = 0; i < jsonArray.length(); i++){
                                JSONObject object1=jsonArray.optJSONObject(i);
                                // optString gives "" for a missing field, so a row is still built
                                // from partial data.
                                String addressId = object1.optString("addressId");
                                String userId = object1.optString("userId");
                                String recipient = object1.optString("recipient");
                                String recipientPhone = object1.optString("recipientPhone");
                                String province = object1.optString("province");
                                String city = object1.optString("city");
                                String region = object1.optString("region");
                                String detailsAddress = object1.optString("detailsAddress");
                                String defaultFlag = object1.optString("defaultFlag");

                                AddressInfo addressInfo = new AddressInfo(addressId, userId, recipient, recipientPhone, province, city, region, detailsAddress, defaultFlag);
                                addressList.add(addressInfo);
                            }

                            // Hides the empty state once at least one address has arrived.
                            add_center_layout.setVisibility(View.GONE);
                            //更新列表
                            adapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            // Any exception while building rows ends in a parse-error toast, and
                            // the adapter is not refreshed on this path.
                            mHandler.sendEmptyMessage(Constant.PARSE_ERROR);
                        }
                    }
                });
    }

    // 1：加载失败  3：解析失败
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constant.REQUEST_FAIL:
                    ToastUtil.showToast(AddressManageActivity.this, "加载数据失败");
                    break;
                case Constant.PARSE_ERROR:
                    ToastUtil.showToast(AddressManageActivity.this, "解析数据错误");
                    break;
            }
        }
    };

    /**
     * Receives button taps from the adapter's row views, along with the row position.
     */
    class SubViewOnClickListener implements AddressAdapter.ItemSubViewClickListener{
        @Override
        public void setDefaultOnClick(int position, View view) {

            // Does nothing when the address is already marked "Y", so tapping default on the
            // current default sends no request.
            if(addressList.size() > 0){
                if(!addressList.get(position).getDefaultFlag().equals("Y")){
                    // Stored in the field because requestData reads addressId from there and not
                    // from an argument.
                    addressId = addressList.get(position).getAddressId();
                    String url = "https://www.shop.example/app/appUser/updateUserDefaultAddress";
                    requestData(url,ADDRESS_DEFAULT_CODE);
                }
            }
        }

        @Override
        public void editOnClick(int position, View view) {

            // Edit uses request code 1 and passes the row's AddressInfo as addressBean with flag
            // "1", which puts the form in edit mode.
            intent.setClass(AddressManageActivity.this,AddressAddActivity.class);
            intent.putExtra("loginInfo",loginInfo);
            intent.putExtra("flag","1");
            intent.putExtra("addressBean",(Serializable)addressList.get(position));
            startActivityForResult(intent,1);
        }

        @Override
        public void deleteOnClick(int position, View view) {

            if(addressList.size() > 0){
                // The delete is sent at once without confirmation, and success triggers a reload.
                addressId = addressList.get(position).getAddressId();
                String url = "https://www.shop.example/app/appUser/deleteUserAddress";
                requestData(url,ADDRESS_DELETE_CODE);
            }
        }
    }
}
