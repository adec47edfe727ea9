/*
 * Shows each DevicesInfo as a row with the device name and, in the second text field, its IP
 * address; rows have no click handling.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.bean.DevicesInfo;

import java.util.List;

public class ConnectedDeviceAdapter extends RecyclerView.Adapter<ConnectedDeviceAdapter.DeviceViewHolder> {
    private Context context;
    private List<DevicesInfo> datas;

    public ConnectedDeviceAdapter(Context context, List<DevicesInfo> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.device_connected_item_list, null);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        holder.tv_device_name.setText(datas.get(position).getName());
        // The view named for state shows the value from getIp.
        holder.tv_device_state.setText(datas.get(position).getIp());
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return datas==null ? 0:datas.size();
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_device_name,tv_device_state;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            tv_device_name = itemView.findViewById(R.id.tv_device_name);
            tv_device_state = itemView.findViewById(R.id.tv_device_state);
        }
    }
}
