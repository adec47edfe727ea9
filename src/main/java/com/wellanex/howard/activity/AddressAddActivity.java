/*
 * Collects a recipient name, phone number, region and detail address, checks them, and posts them
 * to the server as a new address or as an edit of an existing one. initData reads the login and
 * the mode flag from the launching intent and builds a three-level region picker from a bundled
 * JSON file. initView binds the views and, in edit mode, prefills them and the three region fields
 * from the passed address. Tapping save runs checkInfo, then requestData fills the shared params
 * map and requestAddAddress posts it. A success reply goes through mHandler, which sets RESULT_OK
 * and finishes so the caller can reload its list.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.AddressInfo;
import com.wellanex.howard.bean.JsonFileReader;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.ProvinceBean;
import com.wellanex.howard.utils.SoftInputUtils;
import com.wellanex.howard.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressAddActivity extends BaseActivity {
    private ImageView image_back;
    private TextView center_title_tv,right_title_tv,area_tv,detail_address;
    private EditText et_name,et_phone;
    /**
     * Trimmed or raw copies of the form fields, written by checkInfo and read by requestData, so
     * they only hold current input after a check has passed.
     */
    private String tv_name,tv_phone,tv_detail_address;
    private RelativeLayout area_layout;

    /**
     * Reused for every request; requestData clears it first so keys from an earlier call are not
     * sent again.
     */
    private Map<String, String> params = new HashMap<>();
    private LoginInfo loginInfo;
    private AddressInfo addressInfo;
    /**
     * Only "0" selects add mode; initView and checkInfo treat any other value as edit mode. Both
     * call equals on it, so the launching intent has to carry this extra.
     */
    private String flag;  //0:新增地址  1：编辑地址

    /**
     * Passed as requestCode to choose which keys requestData puts, and carried into the response
     * callback to choose what success does.
     */
    public static final int ADDRESS_ADD_CODE = 105; //新增地址
    public static final int ADDRESS_MODIFY_CODE = 108; //修改地址

    OptionsPickerView pvOptions;
    /**
     * The three lists are parallel by index: provinceBeanList.get(i) is a province,
     * cityList.get(i) holds its cities, and districtList.get(i).get(j) holds the districts of city
     * j. The picker listener relies on this alignment.
     */
    ArrayList<ProvinceBean> provinceBeanList = new ArrayList<>();
    ArrayList<List<String>> cityList = new ArrayList<>();//二级城市
    ArrayList<List<List<String>>> districtList = new ArrayList<>();//三级区县

    /**
     * Scratch lists that parseJson replaces for each province and each city before adding them to
     * the lists above.
     */
    ArrayList<String> cities;
    ArrayList<List<String>> districts;
    ArrayList<String> district;
    /**
     * Region parts sent to the server, set by the picker listener or, in edit mode, by the prefill
     * in initView.
     */
    String province_tv,city_tv,district_tv="";

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_main_address_add_activity);
    }

    @Override
    public void initData() {
        loginInfo = (LoginInfo) getIntent().getSerializableExtra("loginInfo");
        flag = getIntent().getStringExtra("flag");

        //地区选择器
        pvOptions = new OptionsPickerView(this);

        // parseJson has to fill the three lists before setPicker hands them to the picker.
        parseJson(JsonFileReader.getJson(this,"province_data.json"));
        pvOptions.setPicker(provinceBeanList,cityList,districtList,true);
        pvOptions.setCyclic(false,false,false);
        // The picker starts at index 0 on all three levels.
        pvOptions.setSelectOptions(0,0,0);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                String opt1tx = provinceBeanList.get(options1).getPickerViewText();

                // For these six names, the third-level pick is stored as the city and the district
                // is cleared. For example, picking 北京市 with third-level entry X gives province
                // 北京市, city X and region "", and the area text shows only two parts.
                if("北京市".equals(opt1tx) || "上海市".equals(opt1tx) || "天津市".equals(opt1tx) || "重庆市".equals(opt1tx)
                        || "澳门".equals(opt1tx) || "香港".equals(opt1tx)){
                    province_tv = provinceBeanList.get(options1).getPickerViewText();
                    city_tv = districtList.get(options1).get(option2).get(options3);
                    district_tv = "";

                    area_tv.setText(province_tv + " " + city_tv);
                }else {
                    province_tv = provinceBeanList.get(options1).getPickerViewText();
                    city_tv = cityList.get(options1).get(option2);
                    district_tv = districtList.get(options1).get(option2).get(options3);

                    area_tv.setText(province_tv + " " + city_tv + " " + district_tv);
                }

            }
        });
    }

    @Override
    public void initWidget() {
        super.initWidget();

        // initView also reads the "addressBean" extra in edit mode, so view binding and prefill
        // happen together.
        initView();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        right_title_tv = (TextView) findViewById(R.id.right_title_tv);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText)findViewById(R.id.et_phone);
        area_tv = (TextView)findViewById(R.id.area_tv);
        detail_address = (TextView) findViewById(R.id.detail_address);
        area_layout = (RelativeLayout)findViewById(R.id.area_layout);

        image_back.setOnClickListener(this);
        right_title_tv.setOnClickListener(this);
        area_layout.setOnClickListener(this);

        right_title_tv.setText("保存");
        right_title_tv.setVisibility(View.VISIBLE);

        // In edit mode the region fields are seeded from the stored address, so saving without
        // opening the picker still sends the old province, city and region.
        if(flag.equals("0")){
            center_title_tv.setText("添加新地址");
        }else {
            // addressInfo is only set here, and the edit branch of requestData reads its
            // addressId.
            addressInfo = (AddressInfo)getIntent().getSerializableExtra("addressBean");

            center_title_tv.setText("编辑地址");
            et_name.setText(addressInfo.getRecipient());
            et_phone.setText(addressInfo.getRecipientPhone());
            area_tv.setText(addressInfo.getProvince() + " " + addressInfo.getCity() + " " + addressInfo.getRegion());
            detail_address.setText(addressInfo.getDetailsAddress());

            province_tv = addressInfo.getProvince();
            city_tv = addressInfo.getCity();
            district_tv = addressInfo.getRegion();
        }
    }

    @Override
    public String getPageTitle() {
        // The title follows whichever mode text initView set.
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.image_back:
                finish();
                break;
            case R.id.right_title_tv:
                checkInfo();
                break;
            case R.id.area_layout:

                // Hides the keyboard first so it does not cover the picker.
                SoftInputUtils.hideSoftInput(this);
                pvOptions.show();

                break;
        }
    }

    /**
     * Checks run in the order name, phone, area, detail address; the first failure shows a toast
     * and returns without any request.
     */
    private void checkInfo() {
        tv_name = et_name.getText().toString().trim();
        if(TextUtils.isEmpty(tv_name)){
            ToastUtil.showToast(this,"请输入收货人");
            return;
        }

        tv_phone = et_phone.getText().toString().trim();
        if(TextUtils.isEmpty(tv_phone)){
            ToastUtil.showToast(this,"请输入手机号");
            return;
        }
        // Requires exactly 11 digits: a prefix from the listed groups, then eight more digits. For
        // example 13812345678 passes, while 15412345678 fails because 15[0-35-9] excludes 4.
        if(!tv_phone.matches("^((13[0-9])|(15[0-35-9])|(18[0-9])|(17[0-8])|(147)|(145))\\d{8}$")){
            ToastUtil.showToast(this,"手机号格式不正确");
            return;
        }

        // The area counts as unset when blank or when it still shows the placeholder 请选择.
        if(TextUtils.isEmpty(area_tv.getText().toString().trim()) || area_tv.getText().toString().equals("请选择")){
            ToastUtil.showToast(this,"请选择地区");
            return;
        }

        tv_detail_address = detail_address.getText().toString();
        if(TextUtils.isEmpty(tv_detail_address)){
            ToastUtil.showToast(this,"请填写详细地址");
            return;
        }

        // The add endpoint is the default, and edit mode replaces it before the request.
        String url = "https://www.shop.example/app/appUser/addUserAddress";

        //新增地址
        if(flag.equals("0")){
            requestData(url, ADDRESS_ADD_CODE);
        }else {
            //修改地址
            url = "https://www.shop.example/app/appUser/updateUserAddress";
            requestData(url, ADDRESS_MODIFY_CODE);
        }
    }

    public void requestData(String url, int requestCode) {
        params.clear();
        // The token is sent with both request kinds.
        params.put("token", loginInfo.getToken());

        if(requestCode == ADDRESS_ADD_CODE){
            params.put("userId", loginInfo.getUserId());
            params.put("recipient",tv_name);
            params.put("recipientPhone",tv_phone);
            params.put("province",province_tv);
            params.put("city",city_tv);
            params.put("region",district_tv);
            params.put("detailsAddress",tv_detail_address);
            // New addresses are always sent with defaultFlag "N"; the manage screen's set-default
            // action changes it later.
            params.put("defaultFlag","N");

        }else if(requestCode == ADDRESS_MODIFY_CODE){
            params.put("userId", loginInfo.getUserId());
            // Edits identify the record by the addressId of the passed address and send no
            // defaultFlag.
            params.put("addressId", addressInfo.getAddressId());
            params.put("recipient",tv_name);
            params.put("recipientPhone",tv_phone);
            params.put("province",province_tv);
            params.put("city",city_tv);
            params.put("region",district_tv);
            params.put("detailsAddress",tv_detail_address);
        }

        requestAddAddress(url, params, requestCode);
    }

    public void requestAddAddress(String url, Map<String, String> params, final int requestCode) {
        // When isNetwork returns false, the method returns before the dialog or any request.
        if (!isNetwork(this)) {
            return;
        }
        // Both callbacks cancel this dialog before doing anything else.
        showProgressDialog("正在加载数据...");
        PostFormBuilder builder = OkHttpUtils.post().url(url);
        builder.params(params).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        //错误提示
                        Log.d("TAG", "onError:"+e.getMessage());
                        cancelProgressDialog();
                        mHandler.sendEmptyMessage(Constant.REQUEST_FAIL);
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        //请求成功
                        Log.d("TAG", "onResponse:"+response);
                        cancelProgressDialog();
                        try {
                            JSONObject object = new JSONObject(response);
                            String code = object.optString("code");
                            String message = object.optString("msg");
                            // Only a code of 100 is success; any other code shows the server's
                            // msg. A missing code gives "" from optString, and parseInt then
                            // throws NumberFormatException, which the catch reports as a parse
                            // error.
                            if(Integer.parseInt(code) == 100){
                                if(requestCode == ADDRESS_ADD_CODE || requestCode == ADDRESS_MODIFY_CODE){
                                    mHandler.sendEmptyMessage(Constant.REQUEST_SUCCESS);
                                }

                            }else {
                                ToastUtil.showToast(AddressAddActivity.this,message);
                            }
                        } catch (JSONException | NumberFormatException e) {
                            mHandler.sendEmptyMessage(Constant.PARSE_ERROR);
                        }
                    }
                });
    }

    // 1：加载失败  2：保存成功  3：解析失败
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constant.REQUEST_FAIL:
                    ToastUtil.showToast(AddressAddActivity.this, "加载数据失败");
                    break;
                case Constant.REQUEST_SUCCESS:
                    Intent intent = new Intent();
                    setResult(RESULT_OK,intent);
                    finish();
                    break;
                case Constant.PARSE_ERROR:
                    ToastUtil.showToast(AddressAddActivity.this, "解析数据错误");
                    break;
            }
        }
    };

    /**
     * 解析json数据源，
     * @param str
     */
    public void parseJson(String str){
        try {
            JSONArray array = new JSONArray(str);
            // Each element is a province object with a name and a city array, and each city object
            // has a name and an area array of strings.
            for(int i=0;i<array.length();i++){
                JSONObject jsonP = array.optJSONObject(i);
                String name = jsonP.getString("name");
                provinceBeanList.add(new ProvinceBean(name));

                JSONArray jsonCArray = jsonP.optJSONArray("city");
                // New lists for each province keep every province's cities and districts separate.
                cities = new ArrayList<>();
                districts = new ArrayList<>();

                for(int j = 0;j < jsonCArray.length(); j++){
                    JSONObject jsonC =jsonCArray.optJSONObject(j);
                    String cityName = jsonC.optString("name");
                    cities.add(cityName);

                    // A new list for each city, for the same reason.
                    district = new ArrayList<>();

                    JSONArray jsonAreaArray = jsonC.optJSONArray("area");
                    for(int k=0; k < jsonAreaArray.length(); k++){
                        String locationName = jsonAreaArray.getString(k);
                        district.add(locationName);
                    }

                    districts.add(district);

                }
                // These are added after the inner loop, so index i in cityList and districtList
                // matches index i in provinceBeanList.
                districtList.add(districts);
                cityList.add(cities);

            }

        } catch (JSONException e) {
            // A parse error skips the remaining entries, and the picker gets whatever was read
            // before it.
            e.printStackTrace();
        }
    }
}
