/*
 * Binds a list of AddressInfo records to the rows of an address list. Each row shows the
 * recipient, the phone, the address joined with commas and a default marker. Taps on a row's
 * default, edit and delete controls go to an ItemSubViewClickListener along with the row position.
 * getView reuses rows by keeping a ViewHolder in the view tag. The two marker drawables are loaded
 * once in the constructor and shared by every row. The adapter only reads the caller's list and
 * never changes it.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.bean.AddressInfo;

import java.util.List;

/**
 * 地址管理列表适配器
 */
public class AddressAdapter extends BaseAdapter{
    private Context contex;
    private List<AddressInfo> list;
    private ItemSubViewClickListener listener;
    /**
     * These are the marker icons for default and non-default addresses. Each one is a single
     * instance used by all rows, so its bounds are set again every time it is used.
     */
    private Drawable imgSure,imgCancle;

    public AddressAdapter(Context contex, List<AddressInfo> list,ItemSubViewClickListener listener) {
        this.contex = contex;
        this.list = list;
        this.listener = listener;
        if (contex!=null) {
            imgSure = contex.getResources().getDrawable(R.drawable.agree2x);
            imgCancle = contex.getResources().getDrawable(R.drawable.agree_not2x);
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return list==null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view==null) {
            // Inflating with a null parent means the layout_ attributes on the row's root are not
            // applied.
            view = View.inflate(contex, R.layout.address_manage_listitem,null);
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.phone = (TextView) view.findViewById(R.id.phone);
            holder.detail_address = (TextView) view.findViewById(R.id.detail_address);
            holder.address_dafault = (TextView) view.findViewById(R.id.address_dafault);
            holder.address_edit = (TextView) view.findViewById(R.id.address_edit);
            holder.address_delete = (TextView) view.findViewById(R.id.address_delete);
            // The holder is stored in the tag so that a recycled row can skip the findViewById
            // lookups.
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        holder.name.setText(list.get(position).getRecipient());
        holder.phone.setText(list.get(position).getRecipientPhone());
        // The region part is optional. With a region the text joins province, city, region and
        // detail, e.g. "P,C,R,D". Without one, the region and its comma are left out, e.g.
        // "P,C,D".
        if (!TextUtils.isEmpty(list.get(position).getRegion())) {
            holder.detail_address.setText(list.get(position).getProvince()+","+list.get(position).getCity()+","
            +list.get(position).getRegion()+","+list.get(position).getDetailsAddress());
        }else {
            holder.detail_address.setText(list.get(position).getProvince()+","+list.get(position).getCity()+","
                    +list.get(position).getDetailsAddress());
        }
        // Only the exact flag "Y" shows the checked icon; any other value shows the unchecked one.
        if (list.get(position).getDefaultFlag().equals("Y")) {
            // setCompoundDrawables draws nothing until the drawable has bounds, so the bounds are
            // set to its minimum size first.
            imgSure.setBounds(0, 0, imgSure.getMinimumWidth(), imgSure.getMinimumHeight());
            holder.address_dafault.setCompoundDrawables(imgSure, null, null, null);
        }else {
            imgCancle.setBounds(0, 0, imgCancle.getMinimumWidth(), imgCancle.getMinimumHeight());
            holder.address_dafault.setCompoundDrawables(imgCancle, null, null, null);
        }

        // The listener is fixed at construction, so either every row gets the three handlers or no
        // row does.
        if (listener !=null) {
            // Each handler captures the position from this bind. Rebinding a recycled row replaces
            // the handler, so a tap reports the item the row shows now.
            holder.address_dafault.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.setDefaultOnClick(position,view);
                }
            });

            holder.address_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.editOnClick(position,view);
                }
            });

            holder.address_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.deleteOnClick(position,view);
                }
            });
        }

        return view;
    }

    /**
     * Callbacks for the three controls on each row. Each receives the adapter position and the
     * view that was tapped.
     */
    public interface ItemSubViewClickListener {
        // 设置默认
        public void setDefaultOnClick(int position,View v);
        // 编辑
        public void editOnClick(int position,View v);
        // 删除
        public void deleteOnClick(int position,View v);
    }

    static class ViewHolder{

        public TextView name;
        public TextView phone;
        public TextView detail_address;
        public TextView address_dafault;
        public TextView address_edit;
        public TextView address_delete;

    }
}
