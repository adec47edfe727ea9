/*
 * Shows the discovery list in a RecyclerView, one row per ReturnMsgBean with an image, title and
 * description. Each bound row's content layout carries its bean as a tag and sends clicks to the
 * adapter itself, so a single onClick serves every row. On a click it reads the saved LoginInfo
 * from preferences. A row that needs login with nobody logged in goes to LoginActivity; otherwise
 * the click is logged through SubmitService and a screen is opened according to the row's find
 * type.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.activity.CommonTrobuleActivity;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.SignActivity;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.FindInfo;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.service.SubmitService;
import com.wellanex.howard.utils.PreferenceUtils;

import java.util.List;

/**
 * Desc: 发现列表
 */

public class FindListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context mContext;
    private List<FindInfo.ReturnMsgBean> mDatas;
    private PreferenceUtils mPreferenceUtils;

    public FindListAdapter(Context context, List<FindInfo.ReturnMsgBean> returnMsgBeans) {
        this.mContext = context;
        this.mDatas = returnMsgBeans;
        mPreferenceUtils = new PreferenceUtils(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root's layout attributes are not resolved against
        // the RecyclerView.
        View view = View.inflate(mContext, R.layout.main_find_list_item, null);
        MyViewholder myViewholder = new MyViewholder(view);
        return myViewholder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder2, final int position) {
        MyViewholder myViewholder = (MyViewholder) viewholder2;
        BitmapManager.get().display(myViewholder.img_find, mDatas.get(position).getFindImg());
        myViewholder.tv_title.setText(mDatas.get(position).getFindTitle());
        myViewholder.tv_des.setText(mDatas.get(position).getFindDesc());
        // Only the first row shows the divider line. Visibility is set in both branches because a
        // reused holder may still carry the other state.
        if (position == 0) {
            myViewholder.line.setVisibility(View.VISIBLE);
        } else {
            myViewholder.line.setVisibility(View.GONE);
        }
        // The tag is reset on every bind, so a recycled holder always points at the bean for its
        // current position.
        myViewholder.content_layout.setOnClickListener(this);
        myViewholder.content_layout.setTag(mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Looks up the row's child views once per inflated row, so binding only sets their content.
     */
    class MyViewholder extends RecyclerView.ViewHolder {
        private LinearLayout content_layout;
        private ImageView img_find;
        private TextView tv_title;
        private TextView tv_des;
        private View line;

        public MyViewholder(View view) {
            super(view);
            content_layout = (LinearLayout) view.findViewById(R.id.content_layout);
            img_find = (ImageView) view.findViewById(R.id.img_find);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_des = (TextView) view.findViewById(R.id.tv_des);
            line = view.findViewById(R.id.line);
        }
    }

    @Override
    public void onClick(View v) {
        // The type check ignores clicks on views that carry no bean.
        if (v.getTag() instanceof FindInfo.ReturnMsgBean) {
            FindInfo.ReturnMsgBean info = (FindInfo.ReturnMsgBean) v.getTag();
            // 1需要登录 0 不需要登录
            LoginInfo loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
            // Login gate. For example, flag 1 with no saved login opens LoginActivity and returns
            // before logging or navigating. Flag 1 with a saved login, or flag 0, carries on.
            if (info.getFindFlag() == 1&&loginInfo==null) {
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
                return;
            }

            // When no login is saved, which here can only happen for a flag-0 row, the string "0"
            // is sent in place of a user id.
            SubmitService.startSubmitService(info.getLogTitle(), loginInfo==null?"0":loginInfo.getUserId());

            //0 nativewebview,1签到,2 常见问题
            if(info.getFindType()==0){
                // Type 0 passes the row's URL as the "url" extra. A type other than 0, 1 or 2
                // opens nothing, although the click has already been logged above.
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("url",info.getFindUrl());
                mContext.startActivity(intent);
            }else if(info.getFindType()==1){
                Intent intent = new Intent(mContext, SignActivity.class);
                mContext.startActivity(intent);
            }else if(info.getFindType()==2){
                Intent intent = new Intent(mContext, CommonTrobuleActivity.class);
                mContext.startActivity(intent);
            }
        }
    }
}
