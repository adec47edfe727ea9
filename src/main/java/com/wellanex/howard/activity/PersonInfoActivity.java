/*
 * Shows the signed-in user's phone, nickname and portrait, and lets the user change the portrait
 * or nickname or open the address and password screens. A new portrait comes from the gallery
 * (then through CropImgActivity) or from the camera thumbnail. Either way the file path lands in
 * imagePath and a message on mHandler starts a multipart upload. A successful upload or nickname
 * change posts a message back to mHandler, which updates the view and sends a local broadcast so
 * other screens can refresh. The request codes, imagePath, nickname and the two popup windows are
 * shared state between the click handlers, onActivityResult and the HTTP callbacks.
 */
package com.wellanex.howard.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.PersonalInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.view.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 类描述: 个人信息页面
 */
public class PersonInfoActivity extends BaseActivity {

    /**
     * Filled from the first entry of the cached PersonalInfo in initView, and nickname_tv is
     * overwritten after a successful nickname change.
     */
    private TextView login_name;
    private TextView nickname_tv;
    private CircleImageView mCircleImageView;

    private RelativeLayout head_layout;
    private RelativeLayout nickname_layout;
    private RelativeLayout shop_address_layout;
    private RelativeLayout modify_layout;

    private TextView center_title_tv;
    /**
     * Reused for every navigation in widgetClick; only its target class is changed before each
     * startActivity.
     */
    private Intent intent;
    private ImageView image_back;
    private PopupWindow mHeadImageWindow; // 头像修改窗口
    private PopupWindow nicknamePopupWindow; // 昵称编辑
    /**
     * Set from the trimmed popup text before modifyNickname sends it, and read again in
     * MODIFY_SUCCESS to update nickname_tv, so it must not change between the request and the
     * reply.
     */
    private String nickname; // 新的昵称

    private PreferenceUtils mPreferenceUtils;
    private LoginInfo loginInfo;
    private PersonalInfo personalInfo;
    /**
     * Holds the portrait decoded after an upload so onDestroy can recycle it.
     */
    private Bitmap bitmap;

    /**
     * Path of the image to upload, written by doPhoto or the crop result and read by
     * headImageUpload and the UP_SUCCESS branch.
     */
    public String imagePath;
    /**
     * Request codes 100 to 102 match startActivityForResult calls with onActivityResult cases, and
     * the what values 11 to 13 are the only messages mHandler acts on.
     */
    private final static int CAMERA = 100; // 拍照
    private final static int REQUEST_IMG_CROP = 101; // 截取图片请求码
    private final static int REQUEST_PICK = 102; // 图库选取图片
    private final static int TO_UPLOAD_FILE = 11; // 响应拍照或选择图片
    private final static int UP_SUCCESS = 12; // 上传成功
    private final static int MODIFY_SUCCESS = 13; // 修改成功

    /**
     * Created as a field while the activity is built, so it binds to that thread's looper and
     * handleMessage runs there; every later step of the upload and rename flows goes through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TO_UPLOAD_FILE:
                    // The upload reads imagePath, so the sender must set imagePath before posting
                    // this message.
                    headImageUpload("http://www.server.example/app/appVisit/uploadPortrait");
                    break;
                case UP_SUCCESS:
                    // Decodes the file that was just uploaded instead of fetching the portrait
                    // back from the server; a null result leaves the old image shown but still
                    // broadcasts and toasts.
                    bitmap = BitmapFactory.decodeFile(imagePath);
                    if (bitmap != null) {
                        mCircleImageView.setImageBitmap(bitmap);
                    }
                    sendBroacast();
                    ToastUtil.showToast(PersonInfoActivity.this, "上传成功");
                    break;
                case MODIFY_SUCCESS:
                    sendBroacast(); // 发送广播更新主界面
                    ToastUtil.showToast(PersonInfoActivity.this, "设置成功");
                    nickname_tv.setText(nickname);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_personinfo_activity);
    }

    @Override
    public void initData() {
        // One Intent is kept for navigation, and each click in widgetClick sets its class before
        // starting it.
        intent = new Intent();
        mPreferenceUtils = new PreferenceUtils(PersonInfoActivity.this);
        // Both objects come from stored preferences; loginInfo supplies userId and token for the
        // requests and personalInfo supplies what initView shows.
        loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        personalInfo = (PersonalInfo) mPreferenceUtils.readObject(Constant.ShareConstant.PERSONAL_KEY);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);

        center_title_tv = (TextView) findViewById(R.id.center_title_tv);

        head_layout = (RelativeLayout) findViewById(R.id.head_layout);
        login_name = (TextView) findViewById(R.id.login_name);
        nickname_tv = (TextView) findViewById(R.id.nickname_tv);
        nickname_layout = (RelativeLayout) findViewById(R.id.nickname_layout);
        shop_address_layout = (RelativeLayout) findViewById(R.id.shop_address_layout);
        modify_layout = (RelativeLayout) findViewById(R.id.modify_layout);
        mCircleImageView = (CircleImageView) findViewById(R.id.my_head_img);

        image_back.setOnClickListener(this);
        head_layout.setOnClickListener(this);
        nickname_layout.setOnClickListener(this);
        shop_address_layout.setOnClickListener(this);
        modify_layout.setOnClickListener(this);

        center_title_tv.setText("个人信息");
        // Reads only the first entry of the return list for phone, name and portrait URL.
        login_name.setText(personalInfo.getReturnInfo().get(0).getUserPhone());
        nickname_tv.setText(personalInfo.getReturnInfo().get(0).getUserName());
        BitmapManager.get().display(mCircleImageView, personalInfo.getReturnInfo().get(0).getPortraitUrl());
    }

    // 发送广播更新主界面头像
    public void sendBroacast() {
        Intent intent = new Intent();
        intent.setAction("com.wellanex.flow.headupdate");
        // Sent through LocalBroadcastManager, so only receivers registered with it in this app
        // process see the action.
        LocalBroadcastManager.getInstance(PersonInfoActivity.this).sendBroadcast(intent);
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        int id = v.getId();
        if (id == R.id.image_back) {
            finish();
        } else if (id == R.id.head_layout) {
            // Makes sure the cache directory exists before any photo can be saved into it.
            File file = new File(Constant.CACHE_PATH);
            if (!file.exists())
                file.mkdirs();
            modifyHeadPopwindow();
        } else if (id == R.id.nickname_layout) {
            setNickName();
        } else if (id == R.id.shop_address_layout) {
            intent.setClass(PersonInfoActivity.this,
                    AddressManageActivity.class);
            startActivity(intent);
        } else if (id == R.id.modify_layout) {
            intent.setClass(PersonInfoActivity.this,
                    ModifyPassActivity.class);
            startActivity(intent);
        }
    }

    // 修改昵称对话框
    private void setNickName() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.ok_and_cancel_window, null, false);
        // Both sizes of -1 equal MATCH_PARENT, so the popup covers the screen and root_layout acts
        // as the dimmed outside area that dismisses on tap.
        nicknamePopupWindow = new PopupWindow(view, -1, -1, true);
        nicknamePopupWindow.setFocusable(true);
        nicknamePopupWindow.setOutsideTouchable(true);
        nicknamePopupWindow.update();
        nicknamePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        RelativeLayout popLayout = (RelativeLayout) view
                .findViewById(R.id.coupon_popwindow_success_ly);
        final EditText et_nickname = (EditText) view
                .findViewById(R.id.et_nickname);
        int mScreenWidth = DensityUtils.getDisplayMetrics(this).widthPixels;
        // Dialog width is four fifths of the screen and height is three fifths of that. For a 1080
        // px wide screen: 1080 * 4 / 5 = 864, then 864 * 3 / 5 = 518.4, truncated to 518.
        int mPopWindow_Success_Width = (int) (mScreenWidth * 4 / 5f);
        // 设置pop窗体的宽度
        popLayout.getLayoutParams().width = mPopWindow_Success_Width;
        // 高度为宽的3/5
        int mPopWindow_Success_Height = (int) (mPopWindow_Success_Width * 3 / 5f);
        popLayout.getLayoutParams().height = mPopWindow_Success_Height;
        RelativeLayout mLinearLayout = (RelativeLayout) view
                .findViewById(R.id.root_layout);
        TextView ok_tv = (TextView) view.findViewById(R.id.ok_tv);
        TextView cancel_tv = (TextView) view.findViewById(R.id.cancel_tv);
        mLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nicknamePopupWindow.dismiss();
            }
        });
        ok_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimmed, so input of only spaces counts as empty; the popup then stays open with
                // a toast, and no request is sent.
                nickname = et_nickname.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    ToastUtil.showToast(PersonInfoActivity.this, "请输入昵称");
                } else {
                    nicknamePopupWindow.dismiss();
                    modifyNickname();
                }
            }
        });
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nicknamePopupWindow.dismiss();
            }

        });
        nicknamePopupWindow.showAtLocation(popLayout, Gravity.CENTER, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so imagePath keeps its old value and no upload
        // starts.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The camera path skips cropping: doPhoto saves the returned thumbnail and sets
                // imagePath, and the upload starts straight away.
                case CAMERA: // 相机拍照
                    doPhoto(data);
                    if (imagePath != null) {
                        mHandler.sendEmptyMessage(TO_UPLOAD_FILE);
                    } else {
                        ToastUtil.showToast(PersonInfoActivity.this, "上传的文件路径出错");
                    }
                    break;
                case REQUEST_IMG_CROP:
                    // CropImgActivity returns the cropped file path under this key, and that path
                    // is uploaded as is.
                    imagePath = data.getStringExtra("RESULT_DATA_FILEPATH");
                    if (imagePath != null) {
                        mHandler.sendEmptyMessage(TO_UPLOAD_FILE);
                    } else {
                        ToastUtil.showToast(PersonInfoActivity.this, "上传的文件路径出错");
                    }
                    break;
                case REQUEST_PICK: // 从图库选取图片
                    // The gallery returns a content Uri. Its DATA column gives a file path on
                    // disk, which is handed to CropImgActivity under IMG_FILEPATH. The crop result
                    // comes back as REQUEST_IMG_CROP.
                    Uri mImageCaptureUri = data.getData();
                    // 查询所选图片的本地路径
                    Cursor cursor = getContentResolver().query(
                            mImageCaptureUri, null, null, null, null);
                    String imgPath = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        int column_index = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        imgPath = cursor.getString(column_index);
                        cursor.close();
                    }
                    if (!TextUtils.isEmpty(imgPath)) {
                        Intent intent = new Intent(PersonInfoActivity.this, CropImgActivity.class);
                        intent.putExtra("IMG_FILEPATH", imgPath);
                        startActivityForResult(intent, REQUEST_IMG_CROP);
                    } else {
                        ToastUtil.showToast(PersonInfoActivity.this, "获取图片失败");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the bitmap that ACTION_IMAGE_CAPTURE places in the "data" extra when no output file
     * was requested. The same timestamp names both imagePath and the file passed to saveBitmap, so
     * the upload reads the file written here.
     */
    private void doPhoto(Intent data) {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        imagePath = Constant.CACHE_PATH + timeStamp + ".jpg";
        saveBitmap(bitmap, timeStamp, PersonInfoActivity.this);
    }

    /***
     * 功能：将Bitmap图片保存在本地 参数：Bitmap对象、文件名、上下文对象
     */
    public static void saveBitmap(Bitmap bm, String picName, Context context) {
        try {
            File f = new File(Constant.CACHE_PATH);
            if (!f.exists()) {
                f.mkdir();
            }
            f = new File(Constant.CACHE_PATH, picName + ".jpg");
            File path = f.getParentFile();
            if (!path.exists()) {
                path.mkdirs();
            }
            if (f.exists()) {
                f.delete();
            }
            FileOutputStream out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            context.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(new File(Constant.CACHE_PATH + picName
                            + ".jpg"))));

        } catch (FileNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Builds the portrait source sheet: full width, wrapping its content, focusable, with a
     * slide-in-from-bottom animation, dismissed by touches outside it.
     */
    private void modifyHeadPopwindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.personal_headimg_ppwindow, null,
                true);
        initPopView(view);
        mHeadImageWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mHeadImageWindow.setTouchable(true);
        mHeadImageWindow.setOutsideTouchable(true);
        mHeadImageWindow.setBackgroundDrawable(new BitmapDrawable());
        LinearLayout target_layout = (LinearLayout) view
                .findViewById(R.id.target_layout);
        target_layout.setAnimation(AnimationUtils.loadAnimation(this,
                R.anim.slide_in_from_bottom_pop));
        // Returning false lets every touch pass on to normal popup handling, so outside taps still
        // dismiss the sheet.
        mHeadImageWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Anchored to the portrait view only to reach its window; Gravity.BOTTOM places the sheet
        // at the bottom of the screen.
        mHeadImageWindow.showAtLocation(mCircleImageView, Gravity.BOTTOM, 0, 0);
    }

    private void initPopView(View view) {
        LinearLayout all_llyout = (LinearLayout) view
                .findViewById(R.id.all_llyout);
        LinearLayout photo_llyout = (LinearLayout) view
                .findViewById(R.id.photo_llyout);
        LinearLayout shot_llyout = (LinearLayout) view
                .findViewById(R.id.shot_llyout);
        LinearLayout call_llyout = (LinearLayout) view
                .findViewById(R.id.call_llyout);

        // These two areas only close the sheet without choosing a source.
        call_llyout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mHeadImageWindow.dismiss();
            }
        });
        all_llyout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mHeadImageWindow.dismiss();
            }
        });
        photo_llyout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts the picker first and then dismisses; the result arrives later in
                // onActivityResult.
                selectPhoto();
                mHeadImageWindow.dismiss();
            }
        });
        shot_llyout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                takePhoto();
                mHeadImageWindow.dismiss();
            }
        });

    }

    private void selectPhoto() {
        Intent getImage = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(getImage, REQUEST_PICK);
    }

    private void takePhoto() {
        Intent getImageByCamera = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(getImageByCamera, CAMERA);
    }

    // 上传头像
    public void headImageUpload(String url) {
        // If the earlier save or crop produced no file, this stops with a toast before any request
        // is sent.
        File file = new File(imagePath);
        if (!file.exists()) {
            ToastUtil.showToast(PersonInfoActivity.this, "文件不存在");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        // Posts the image as multipart part "File" plus userId; unlike the nickname request, no
        // token is sent.
        params.put("userId", loginInfo.getUserId());
        PostFormBuilder builder = OkHttpUtils.post();
        builder
                .addFile("File", file.getName(), file)
                .url(url)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("TAG", "onError:" + e.getMessage());
                        ToastUtil.showToast(PersonInfoActivity.this, "网络异常，上传失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("TAG", "onResponse:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.optString("code");
                            String msg = jsonObject.optString("msg");
                            // Code 100 means success. A missing or non-numeric code makes
                            // optString return "" and parseInt throw, which the catch below turns
                            // into the parse-error toast; any other number shows the server's msg.
                            if (Integer.parseInt(code) == 100) {
                                mHandler.sendEmptyMessage(UP_SUCCESS);
                            } else {
                                ToastUtil.showToast(PersonInfoActivity.this, msg);
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            ToastUtil.showToast(PersonInfoActivity.this, "解析数据异常");
                        }
                    }

                });
    }

    // 修改昵称
    public void modifyNickname() {
        // Sends userId, the new nickname and the login token. The view only changes when
        // MODIFY_SUCCESS comes back through mHandler.
        OkHttpUtils.post().url("https://www.server.example/app/appUser/updateUserName")
                .addParams("userId", loginInfo.getUserId())
                .addParams("userName", nickname)
                .addParams("token", loginInfo.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("TAG", "onError:" + e.getMessage());
                        ToastUtil.showToast(PersonInfoActivity.this, "网络异常，设置失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("TAG", "onResponse:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.optString("code");
                            String msg = jsonObject.optString("msg");
                            // Same success rule as the upload: code 100 triggers the handler
                            // message, other codes toast msg, and unparseable replies toast a
                            // parse error.
                            if (Integer.parseInt(code) == 100) {
                                mHandler.sendEmptyMessage(MODIFY_SUCCESS);
                            } else {
                                ToastUtil.showToast(PersonInfoActivity.this, msg);
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            ToastUtil.showToast(PersonInfoActivity.this, "解析数据异常");
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the bitmap decoded after an upload is recycled here; images loaded by BitmapManager
        // are not touched.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
