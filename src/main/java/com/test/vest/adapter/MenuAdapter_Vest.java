/*
 * Binds a list of MenuInfo rows to home_menu_item_vest views, each showing the item's icon and
 * title, and routes taps by row position. The stored login object is read at tap time: with no
 * login, positions 0, 1 and 3 open LoginActivity; with one, they open the web view, the flow-card
 * screen with specType 5, and the credits exchange. Position 2 opens the Meiqia customer chat in
 * both states, after a storage permission check. The constructor measures two hint bitmaps so that
 * wantCardHint can size its popup later. A single Intent field is reused for every launch.
 */
package com.test.vest.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.test.vest.activity.CreditsExchangeActivity_Vest;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.WantFlowcardActivity;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.MenuInfo;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.PreferenceUtils;

import java.util.List;

public class MenuAdapter_Vest extends BaseAdapter {

	private Context context;

	private Intent intent;

	private List<MenuInfo> datas;

	private LayoutInflater inflater;

	private PreferenceUtils preferenceUtils;

	/**
	 * Requires a Context that is an Activity whenever row 2 may be tapped, because
	 * conversationWrapper casts it to request permissions.
	 */
	public MenuAdapter_Vest(Context context, List<MenuInfo> datas) {
		this.context = context;
		this.datas = datas;
		// One Intent serves every click; setClass swaps its target each time instead of building a
		// new intent.
		this.intent = new Intent();
		preferenceUtils = new PreferenceUtils(context);
		inflater = LayoutInflater.from(context);

		// Both bitmaps are decoded only to read their pixel sizes and are recycled at once; only
		// hintHeight, hintWidth and closeWidth survive for the popup layout.
		Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.want_cart_hint2x);
		Bitmap mBitmap2 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.want_card_close2x);
		this.hintHeight = mBitmap.getHeight();
		this.hintWidth = mBitmap.getWidth();
		this.closeWidth = mBitmap2.getWidth();
		if (!mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		if (!mBitmap2.isRecycled()) {
			mBitmap2.recycle();
		}
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows no rows instead of failing.
		return (datas == null) ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers cannot tell rows apart by id.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled views carry their ViewHolder in the tag, which skips the findViewById lookups
		// on rebinding.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_menu_item_vest, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.image.setImageResource(datas.get(position).getIconResId());
		holder.tv_title.setText(datas.get(position).getTitle());
		// The listener is replaced on every bind so it captures the row's current position; a
		// recycled view would otherwise keep its old position.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login state is read when the user taps, not when the row is bound, so a login or
				// logout after binding still takes effect.
				LoginInfo loginInfo = (LoginInfo) preferenceUtils
						.readObject(Constant.ShareConstant.LOGIN_KEY);
				if (loginInfo == null) {
					if (position == 0) {
						intent.setClass(context, LoginActivity.class);
						context.startActivity(intent);
					} else if (position == 1) {
						intent.setClass(context, LoginActivity.class);
						context.startActivity(intent);
					} else if (position == 3) {
						intent.setClass(context, LoginActivity.class);
						context.startActivity(intent);
					} else if (position == 2) {
						// With no login, loginInfo is null here, and conversation then uses "0" as
						// the chat id.
						conversationWrapper(loginInfo);
						// 在线客服
					}
				} else {
					if (position == 0) {
						intent.setClass(context, WebViewActivity.class);
						context.startActivity(intent);

					} else if (position == 1) {
						intent.setClass(context, WantFlowcardActivity.class);
						intent.putExtra("specType", 5);
						context.startActivity(intent);
					} else if (position == 3) {
						// 积分商城
						intent.setClass(context,
								CreditsExchangeActivity_Vest.class);
						context.startActivity(intent);
					}

					if (position == 2) {
						conversationWrapper(loginInfo);
						// 在线客服
					}
				}
			}
		});

		return convertView;
	}

	protected void conversationWrapper(LoginInfo loginInfo) {
		if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // When permission is missing, this tap only shows the request with code 1 and does not
            // open the chat.
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        } else {
        	conversation(loginInfo);
        }
	}

    private void conversation(LoginInfo loginInfo) {
    	String phone="";
		// A logged-out user gets the fixed id "0", so all such chats share that identifier.
		if (loginInfo==null) {
			phone="0";
		}else {
			phone = loginInfo.getUserPhone();
		}
			// 在这里设置自定义 cid
			Intent intent = new MQIntentBuilder(context).setCustomizedId(phone)
					.build();
			context.startActivity(intent);
		
	}

	static class ViewHolder {
		ImageView image;
		TextView tv_title;
	}

	private PopupWindow hintPopupWindow;
	private View popView;
	private int hintHeight;
	private int hintWidth;
	private int closeWidth;

	/**
	 * The popup and its view are created once and reused on later calls. Its width is 90% of the
	 * screen, and its height keeps the hint bitmap's aspect ratio. For example, a 1080-pixel
	 * screen gives 972, and a 600×400 bitmap then gives 972×400/600 = 648.
	 */
	@SuppressWarnings("deprecation")
	private void wantCardHint() {
		if (popView == null) {
			popView = inflater.inflate(R.layout.want_card_hint_window, null);
		}
		if (hintPopupWindow == null) {
			hintPopupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		}
		hintPopupWindow.setFocusable(true);
		hintPopupWindow.setOutsideTouchable(true);
		hintPopupWindow.update();
		// A non-null background lets the popup close on an outside touch or the back key.
		hintPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		RelativeLayout hintLayout = (RelativeLayout) popView
				.findViewById(R.id.coupon_popwindow_success_ly);
		ImageView close = (ImageView) popView.findViewById(R.id.image_close);
		ImageView hint = (ImageView) popView.findViewById(R.id.image_hint);
		DisplayMetrics metrics = DensityUtils.getDisplayMetrics(context);
		int left_light_width_int = (int) (((float) (metrics.widthPixels)) * 9 / 10);
		int left_light_height_int = (int) (((float) (left_light_width_int * hintHeight)) / hintWidth);
		hintLayout.getLayoutParams().width = left_light_width_int;
		hintLayout.getLayoutParams().height = left_light_height_int;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				hint.getLayoutParams());
		// Each edge of the hint image is inset by half the close icon's width.
		params.setMargins(closeWidth / 2, closeWidth / 2, closeWidth / 2,
				closeWidth / 2);
		hint.setLayoutParams(params);
		hintPopupWindow.showAtLocation(hintLayout, Gravity.CENTER, 0, 0);
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hintPopupWindow.dismiss();
			}
		});
	}
}
