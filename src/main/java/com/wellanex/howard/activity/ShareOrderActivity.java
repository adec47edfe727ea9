/*
 * Lets a logged-in user write a short text and attach up to three photos, taken with the camera or
 * chosen in a gallery screen, then uploads them as a multipart post about the prize entry passed
 * in through the intent. Photos live in imgItems, which the grid adapter displays. A trailing item
 * with no local path acts as the add button: it is dropped when the grid is full and restored when
 * a photo is deleted. Tapping that item opens a bottom popup, and camera and gallery results come
 * back through onActivityResult and are inserted ahead of it. Publishing runs checkData, which
 * validates the input and sets isToUpload false, then requestServer, whose failure paths and
 * callbacks set it back; success broadcasts locally and finishes with RESULT_OK.
 */
package com.wellanex.howard.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.adapter.ShareOrderImgsGridAdapter;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.LuckInfo;
import com.wellanex.howard.bean.ShareOrderImgsItem;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.bitmap.BitmapParam;
import com.wellanex.howard.bitmap.BitmapUtil;
import com.wellanex.howard.cache.FileDeskAllocator;
import com.wellanex.howard.utils.Bimp;
import com.wellanex.howard.utils.BitmapCompressUtil;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.DialogUtils;
import com.wellanex.howard.utils.IOUtil;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.SoftInputUtils;
import com.wellanex.howard.utils.StringUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.utils.UiUtils;
import com.wellanex.howard.view.IGridView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

/**
 *
 * 列表详情 晒单分享activity
 *
 */
public class ShareOrderActivity extends BaseActivity {
    private ImageView image_back;
    private TextView center_title_tv;
    private TextView right_title_tv;
    private EditText eidt_content;  //分享内容
    private IGridView mGridView;
    private ShareOrderImgsGridAdapter imgGridAdapter;
    /**
     * Photo items in display order, with at most one empty placeholder kept last; the inserting
     * methods trim the entry at index MAXIMGSIZE so the list stays within the cap.
     */
    private List<ShareOrderImgsItem> imgItems=new ArrayList<> ();//gridView 数据bean集合

    private PopupWindow mPopupWindow;
    private LinearLayout target_layout;
    /**
     * Also caps the list size, so once three photos are present the placeholder is no longer
     * shown.
     */
    private static final int MAXIMGSIZE=3;      //最多添加的图片数
    private static final int REQUEST_CODE_CAMERA=1;
    private static final int REQ_CUSTOM_IMAGES_CODE=2;
    public static final int REQ_SHOWIMG_CODE = 3;
    /**
     * Set by camera() before the capture intent is launched; read back in onActivityResult, and
     * the file is deleted once a re-encoded copy is saved.
     */
    private String cameraFile;                  //拍照的图片文件路径

    /**
     * Cell size in pixels, computed in initData and square; it sizes the adapter thumbnails and
     * the camera decode target.
     */
    private int gridItmeWidth;
    private int gridItmeHeight;

    private PreferenceUtils mPreferenceUtils;   //存储登录数据
    private LoginInfo loginInfo;                //登录信息
    private String shareContent;                //分享内容

    /**
     * Supplies the activity id, commodity id, commodity name and show name sent with the upload.
     */
    private LuckInfo.LuckBean luckBean;          //列表界面的盘数据

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_share_order_activity);
    }


    @Override
    public void initData() {
        Bundle bundle = this.getIntent().getExtras();
        luckBean = (LuckInfo.LuckBean) bundle.getSerializable("luckBean");

        mPreferenceUtils = new PreferenceUtils(this);
        // Three columns share the screen width minus dip2px(45) of spacing; for example, a 1080 px
        // screen where dip2px(45) returns 135 gives (1080 - 135) / 3 = 315 px cells.
        gridItmeWidth = (DensityUtils.getScreenW(this)-UiUtils.dip2px(45))/3;
        gridItmeHeight=gridItmeWidth;

    }

    @Override
    public void initWidget() {
        initView();
    }

    private void initView(){
        image_back = (ImageView) this.findViewById(R.id.image_back);
        center_title_tv= (TextView) this.findViewById(R.id.center_title_tv);
        right_title_tv= (TextView) this.findViewById(R.id.right_title_tv);
        eidt_content= (EditText) this.findViewById(R.id.eidt_content);
        mGridView= (IGridView) this.findViewById(R.id.publish_gridview);

        right_title_tv.setVisibility(View.VISIBLE);
        right_title_tv.setText("发表");
        right_title_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        right_title_tv.setTextColor(getResources().getColor(R.color.red_easy));

        center_title_tv.setText("晒单分享");

        image_back.setOnClickListener(this);
        right_title_tv.setOnClickListener(this);

        //添加首条item
        ShareOrderImgsItem item=new ShareOrderImgsItem();
        // Seeds the list with the placeholder so the grid shows an add cell before any photo
        // exists.
        imgItems.add(item);
        //设置grideView图片gridItme的size
        BitmapParam bitmapParam =new BitmapParam(gridItmeWidth, gridItmeHeight);
        imgGridAdapter=new ShareOrderImgsGridAdapter(this,imgItems, bitmapParam,R.layout.mine_share_item_gridview_item);
        // Delete taps reach this activity's widgetClick, which matches them by the
        // grid_item_delete id.
        imgGridAdapter.setDeleteCliclListener(this);
        mGridView.setAdapter(imgGridAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SoftInputUtils.hideSoftInput(ShareOrderActivity.this);

                ShareOrderImgsItem imgItem = imgItems.get(position);
                // Only the placeholder has a blank local path, so only it opens the picker popup;
                // taps on photo cells do nothing here.
                if(StringUtils.isNullWithTrim(imgItem.getLocalPic())) {     //在空的item加号上点击时
                    showAddPicPop();
                }

            }
        });
    }


    //检查登陆
    public boolean checkIsLogin() {
        // Reloads loginInfo from preferences on every check; requestServer later reads its user
        // id, so this must have run first.
        loginInfo= (LoginInfo)mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);

        if(loginInfo == null) { //未登录
            return false;
        }else {
            return true;
        }
    }

    @Override
    public void widgetClick(View v) {
        int vid=v.getId();
        if(vid==R.id.image_back){
            this.finish();

        }else if(vid==R.id.grid_item_delete){ //item的删除点击
            // The adapter stores the item on the delete view under the selected_view key, and
            // removeItem drops it with List.remove(Object).
            ShareOrderImgsItem item = (ShareOrderImgsItem) v.getTag(R.id.selected_view);
            removeItem(item);

        }else if(vid==R.id.right_title_tv){
            checkData();

        }
    }

    /**
     * 验证客户填写的数据
     */
    private boolean isToUpload=true;    //true可上传  false 不可上传
    private void checkData() {

        // Not being logged in returns silently, with no message.
        if(checkIsLogin() == false) {       //如果没登录
            return;
        }

        if(isToUpload) {
            SoftInputUtils.hideSoftInput(this);

            shareContent=eidt_content.getText().toString().trim();          //发表内容
            //验证内容
            if(StringUtils.isEmpty(shareContent)){
                ToastUtil.showToast(ShareOrderActivity.this,"请填写分享内容");
                return;
            }

            //内容长度
            if(shareContent.length()<10) {
                ToastUtil.showToast(ShareOrderActivity.this,"分享内容最少10个字哦");
                return;
            }

            //图片
            if(imgItems.size()<=1) {        //有一个item，空图片
                ToastUtil.showToast(ShareOrderActivity.this,"请选择分享图片");
                return;
            }

            isToUpload = false;

            requestServer();
        }else {
            ToastUtil.showToast(ShareOrderActivity.this,"上传中，不能重复上传哦");
        }
    }

    //删除item
    private void removeItem(ShareOrderImgsItem item) {
        imgItems.remove(item);

        // Example: three photos and no placeholder, one deleted, leaves size 2 with no blank item,
        // so a placeholder is appended; if a placeholder is already there, the loop stops further
        // adding.
        if(imgItems.size()<MAXIMGSIZE) {     //小于最大添加数
            boolean isAdd=true;         //是否添加空图标
            for (ShareOrderImgsItem item_img:imgItems) {
                if(StringUtils.isNullWithTrim(item_img.getLocalPic())) { //已经存在空的item
                    isAdd=false;
                    break;
                }
            }

            if(isAdd) { //需要添加空图标
                ShareOrderImgsItem imgsItem=new ShareOrderImgsItem();
                imgItems.add(imgsItem);
            }

        }
        // Setting the same adapter again makes the grid rebuild its cells from the changed list.
        mGridView.setAdapter(imgGridAdapter);

    }


    //添加照片逻辑处理 start
    //加图片部分点击监听器
    private View.OnClickListener popOnclickListener=new View.OnClickListener(){
        public void onClick(View v) {
            int vid=v.getId();
            // all_llyout and call_llyout only close the popup; the gallery and camera branches
            // launch their screen first and then close it.
            if(vid==R.id.all_llyout){
                dismissPopupWindow();

            }else if(vid==R.id.call_llyout){
                dismissPopupWindow();

            }else if(vid==R.id.photo_llyout){   //选择照片
                selectPhoto();
                dismissPopupWindow();
            }else if(vid==R.id.shot_llyout){    //拍摄
                camera();
                dismissPopupWindow();
            }else{  //空白处点击
                dismissPopupWindow();
            }
        }
    };

    private  void showAddPicPop() {

        View contentView= LayoutInflater.from(this).inflate(R.layout.personal_headimg_ppwindow, null);
        // A new full-screen popup is built on every call, replacing the previous reference.
        mPopupWindow=new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        target_layout=(LinearLayout) contentView.findViewById(R.id.target_layout);

        setPopupwindParams();

        contentView.findViewById(R.id.all_llyout).setOnClickListener(popOnclickListener);
        contentView.findViewById(R.id.call_llyout).setOnClickListener(popOnclickListener);
        contentView.findViewById(R.id.photo_llyout).setOnClickListener(popOnclickListener);
        contentView.findViewById(R.id.shot_llyout).setOnClickListener(popOnclickListener);




    }

    //底部弹出框参数设置
    private void setPopupwindParams() {
        // Focusable plus outside-touchable with a background drawable lets the back key and taps
        // outside close the window.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        //背景追加的
        PaintDrawable paintDrawable=new PaintDrawable(0);
        mPopupWindow.setBackgroundDrawable(paintDrawable);
        mPopupWindow.setAnimationStyle(R.style.multPopShowTheme);
        // The edit text only supplies the window to attach to; Gravity.BOTTOM with zero offsets
        // places the popup at the bottom of the screen.
        mPopupWindow.showAtLocation(eidt_content, Gravity.BOTTOM, 0, 0);

        //从底部滑入的动画，设置播放时长
        TranslateAnimation transFrom=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        // The Y offset runs from one full own height down to zero, so the panel slides up into
        // place over 300 ms; fill-after keeps it at the end position.
        transFrom.setDuration(300);
        transFrom.setFillAfter(true);
        target_layout.startAnimation(transFrom);//播放动画，同样也有stop()方法
    }

    //关闭底部弹出框
    private void dismissPopupWindow(){
        // Clears the field only when the popup was showing; a popup that is not showing stays
        // referenced.
        if(mPopupWindow!=null&&mPopupWindow.isShowing()){
            mPopupWindow.dismiss();
            mPopupWindow=null;
        }
    }

    //选择图片
    private void selectPhoto() {
        //清空
        Bimp.drr.clear();
        // Clearing the shared selection lists keeps earlier picks from being returned again by the
        // gallery flow.
        Bimp.selpic.clear();
        Bimp.selthbpic.clear();

        // Remaining slots: the list size includes the placeholder, hence the +1; for example, one
        // photo plus the placeholder gives 3 - 2 + 1 = 2 more photos allowed.
        Constant.TakePhotoImages.SELECTED_IMAGS=MAXIMGSIZE-imgGridAdapter.getmDataList().size()+1;
        Intent intent=new Intent(this,ShowPicActivity.class);
        startActivityForResult(intent,REQ_CUSTOM_IMAGES_CODE);
    }

    private void camera() {
        //调取相机
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File avaterDir = FileDeskAllocator.allocateAvaterDir(this,false);

        // A millisecond timestamp names each capture file.
        File avaterFile = new File(avaterDir, System.currentTimeMillis() + ".png");
        cameraFile= avaterFile.getPath();

        // The authority must match a FileProvider declared in the manifest as the package name
        // plus ".fileProvider", or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(getBaseContext(), getBaseContext().getApplicationContext().getPackageName() + ".fileProvider", avaterFile);

        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intentFromCapture, REQUEST_CODE_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Cancelled results are ignored for both request codes.
        if(resultCode== Activity.RESULT_OK){
            switch (requestCode){
                case REQUEST_CODE_CAMERA://相机返回
                    if(cameraFile==null){
                        return;
                    }

                    //拍照得图片采样大小处理
                    BitmapParam params=new BitmapParam();
                    // Decodes at twice the square cell size to bound memory; both targets are
                    // equal because the cell is square.
                    params.setDesHeight(gridItmeWidth*2);
                    params.setDesWidth(gridItmeHeight*2);
                    Bitmap bitmap= BitmapManager.getSampleBitmap(this,cameraFile,params);

                    //照片旋转
                    int rotate = BitmapUtil.readPictureDegree(cameraFile);
                    Matrix matrix=null;
                    // Only a positive degree from readPictureDegree creates a rotated, filtered
                    // copy of the sampled bitmap.
                    if(rotate>0 && bitmap!=null) {
                        matrix=new Matrix();
                        matrix.setRotate(rotate);
                        bitmap=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }

                    //压缩图片
                    String tempPath = Constant.IDCARD_PATH + System.currentTimeMillis() + ".png";
                    boolean saved = false;
                    try {
                        saved = writeBitmapToFile(bitmap, tempPath, 100);
                        if(saved) {
                            resultForImages(tempPath);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // On failure the original capture is kept and no grid item is added.
                    if(!saved) {
                        ToastUtil.showToast(ShareOrderActivity.this,"保存图片失败");
                        break;
                    }
                    //删除拍摄的图片
                    IOUtil.deleteFile(new File(cameraFile));
                    break;

                case REQ_CUSTOM_IMAGES_CODE: // 从相册返回
                        // The two shared lists are read by matching index, so selthbpic needs at
                        // least as many entries as selpic.
                        resultForImages(Bimp.selpic,Bimp.selthbpic);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * For each path pair, reads only the image bounds (inJustDecodeBounds decodes no pixels) to
     * record the original width and height, then inserts at index 0, so the newest pick appears
     * first and the placeholder stays last.
     */
    private void resultForImages(List<String> imagePaths,List<String> thdImgPaths) {
        //创建ShareOrderImgsItem  集合
        for (int i = 0; i < imagePaths.size(); i++) {
            String path = imagePaths.get(i);  //原始图片地址
            String thbPath = thdImgPaths.get(i); //压缩图地址

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            ShareOrderImgsItem item=new ShareOrderImgsItem();
            item.setLocalPic(path);

            item.setLocalthbPic(thbPath);
            item.setPw(options.outWidth);   //图片原始宽
            item.setPh(options.outHeight);  //图片原始高

            imgItems.add(0,item);   //添加到指定位置，即空图标之前
        }

        // Only one entry is removed; for example, one photo, the placeholder and two new photos
        // give size 4, and index 3, the placeholder, is dropped. The limit set in selectPhoto
        // keeps the total from going further.
        if(imgItems.size()>MAXIMGSIZE) {
            imgItems.remove(MAXIMGSIZE);    //删除空图标
        }

        mGridView.setAdapter(imgGridAdapter);

    }


    /**
     * Camera variant: the saved copy's path serves as both the original and the thumbnail.
     */
    private void resultForImages(String imgPath) {
        //创建ShareOrderImgsItem  集合
            ShareOrderImgsItem item=new ShareOrderImgsItem();
            item.setLocalPic(imgPath);
            item.setLocalthbPic(imgPath);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgPath, options);
            item.setPw(options.outWidth);   //图片原始宽
            item.setPh(options.outHeight);  //图片原始高

            imgItems.add(0,item);   //添加到指定位置，即空图标之前

        // Example: two photos plus the placeholder, then one capture, gives four items, and index
        // 3, the placeholder, is removed.
        if(imgItems.size()>MAXIMGSIZE) {
            imgItems.remove(MAXIMGSIZE);    //删除空图标
        }
        mGridView.setAdapter(imgGridAdapter);
    }


    /**
     * @param bitmap 将要写入的位图
     * @param filePath 写入文件路径
     * @param quality 图像压缩质量，0-100，100为最高质量。
     * @throws IOException
     * @throws FileNotFoundException
     */
    private boolean writeBitmapToFile(Bitmap bitmap, String filePath, int quality)throws IOException, FileNotFoundException {
        // A null bitmap, such as a failed decode, returns false without touching the disk.
        if (bitmap == null) {
            return false;
        }
        boolean result = false;
        OutputStream os = null;
        try {
            // Only the IDCARD_PATH folder is created, with mkdir (one level), so filePath has to
            // sit directly inside it, as the camera path does.
            File dir = new File(Constant.IDCARD_PATH);
            if (!dir.exists()) {
                dir.mkdir();
            }
            os = new BufferedOutputStream(new FileOutputStream(filePath), 8*1024);
            Bitmap.CompressFormat format = null;
            // Takes the file name after the last slash, uppercased; any name containing "PNG"
            // selects PNG, and anything else selects JPEG.
            String extension = (filePath.substring(filePath.lastIndexOf("/") + 1)).toUpperCase();

            if (extension.contains("PNG")) {
                format = Bitmap.CompressFormat.PNG;
            } else {
                format = Bitmap.CompressFormat.JPEG;
            }
            result = bitmap.compress(format, quality, os);

            // Recycles the caller's bitmap, so the caller must not use it after this call.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }

        } finally {
            // Closing in finally releases the file handle even when compress throws.
            if (os != null) {
                os.close();
            }
        }
        return result;
    }
    //添加照片逻辑处理 end

    /**
     * 网络请求
     */
    public void requestServer() {
        // When offline, publishing is re-enabled and nothing is shown; isNetwork is inherited.
        if(!isNetwork(this)) {
            isToUpload = true;
            return;
        }

        showProgressDialog("正在晒单分享...");
        //请求参数
        Map<String,File> files=new HashMap<>();
        for (ShareOrderImgsItem item:imgItems) {

             // The placeholder has no thumbnail path and is skipped; each photo's original, not
             // its thumbnail, is compressed for upload.
             if(TextUtils.isEmpty(item.getLocalthbPic())) {
                 continue;
             }


            File file ;

            String att;
            try {
                // Any Exception or OutOfMemoryError from compression aborts the whole upload,
                // hides the progress dialog and re-enables publishing.
                att = BitmapCompressUtil.pressFile(item.getLocalPic());
            } catch (Exception e) {
                cancelProgressDialog();
                isToUpload = true;
                ToastUtil.showToast(ShareOrderActivity.this,"上传图片失败");
                return;
            } catch (OutOfMemoryError e) {
                cancelProgressDialog();
                isToUpload = true;
                ToastUtil.showToast(ShareOrderActivity.this,"上传图片失败");
                return;
            }

            file = new File(att);

            // The map is keyed by file name, so two compressed files with the same name keep only
            // the later one.
            files.put(file.getName(),file);
            OLog.e(getClass().getSimpleName(),"file大小:"+file.length());
        }

        Map<String,String> params = new HashMap<>();
        // loginInfo was loaded by checkIsLogin during checkData; luckBean came from initData.
        params.put("userId",loginInfo.getUserId());
        params.put("activityId",luckBean.getActivityId()+"");
        params.put("commodityId",luckBean.getCommodityId()+"");
        params.put("commodityName",luckBean.getCommodityName());
        params.put("showName",luckBean.getShowName());  //showName
        params.put("shareDesc",shareContent);

        //启动任务 异步执行
        OkHttpUtils
                .post()//
                .files("File",files)
                .params(params)
                .url("http://www.server.example/api/hydbVisit/userShareOrder")
                .build()
                .execute(new StringCallback()
                {
                    @Override
                    public void onBefore(Request request, int id) {
                        OLog.d(ShareOrderActivity.class.getSimpleName(),"正在加载");

                    }

                    @Override
                    public void onAfter(int id) {
                        OLog.d(ShareOrderActivity.class.getSimpleName(),"加载完成");

                    }

                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        OLog.d(ShareOrderActivity.class.getSimpleName(),"onError:"+e.getMessage());
                        cancelProgressDialog();
                        isToUpload=true;
                        ToastUtil.showToast(ShareOrderActivity.this,"加载数据失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        OLog.d(ShareOrderActivity.class.getSimpleName(),"onResponse:"+response);
                        cancelProgressDialog();
                        // Re-enabled before parsing, so a malformed reply still allows another
                        // try.
                        isToUpload = true;

                        try {
                            JSONObject jsonObject =new JSONObject(response);
                            String code = jsonObject.optString("code");
                            String msg = jsonObject.optString("msg");
                            // optString returns "" for a missing code, and parseInt then throws,
                            // which ends in the parse-failure toast; 100 means success.
                            if(Integer.parseInt(code) == 100) {     //成功
                               updateState();
                            }else {

                                ToastUtil.showToast(ShareOrderActivity.this,msg);
                            }
                        }catch (Exception e){
                            ToastUtil.showToast(ShareOrderActivity.this,"解析数据失败");
                        }
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        OLog.d(ShareOrderActivity.class.getSimpleName(),"progress:"+progress);
                        // progress is a fraction; for example, 0.456 shows 45% because the int
                        // cast truncates.
                        DialogUtils.CustomProgressDialog.updateMessage(mLoadingDialog,"晒单上传中:"+ (int)(progress*100)+"%");
                    }
                });
    }


    public void updateState() {
        Intent intent=new Intent();
        // A local broadcast reaches only receivers registered through LocalBroadcastManager in
        // this process.
        intent.setAction("com.wellanex.flow.prize_sale_success");

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        ToastUtil.showToast(ShareOrderActivity.this,"晒单分享成功!");

        // Lets the screen that started this one for a result see the success before this one
        // finishes.
        setResult(RESULT_OK);
        this.finish();
    }


    /**
     * Releases memory on teardown: it empties the shared selection lists and blanks the bitmap of
     * each grid child currently attached.
     */
    private void recyle(){
        //将释放记录集合
        Bimp.drr.clear();
        Bimp.selpic.clear();
        Bimp. selthbpic.clear();

        try {
            for (int i=0;i<mGridView.getChildCount();i++){
                // The cast assumes each child holds a grid_item_img ImageView; any failure is
                // caught and printed, so teardown continues.
                ImageView imageView = (ImageView) mGridView.getChildAt(i).findViewById(R.id.grid_item_img);

                imageView.setTag(R.id.imgview_cancel,true);  //设置取消异步加载的标记
                imageView.setImageBitmap(null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, while the grid's children can still be reached.
        recyle();
    }

    @Override
    public String getPageTitle() {
        // Returns no title for this screen.
        return null;
    }
}
