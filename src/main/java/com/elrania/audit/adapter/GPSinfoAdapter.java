/*
 * Lists a record's devices as numbered rows showing type, device number and SIM number, colouring
 * the type orange only when it is exactly 有线.
 */
package com.elrania.audit.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrania.audit.R;
import com.elrania.audit.model.GPSBean;

public class GPSinfoAdapter extends BaseQuickAdapter<GPSBean.ResultBean.RecordsBean.DeviceListBean, BaseViewHolder> {

    public GPSinfoAdapter() {
        super(R.layout.item_gpsinfo);
    }

    @Override
    protected void convert(BaseViewHolder holder, GPSBean.ResultBean.RecordsBean.DeviceListBean dataBean) {

        // getLayoutPosition is 0-based, so adding 1 makes the first row read 设备1 and the third
        // 设备3.
        holder.setText(R.id.shebei, "设备"+(holder.getLayoutPosition()+1));
        holder.setText(R.id.youxian, dataBean.getDeviceType());
        holder.setText(R.id.shebeihao, dataBean.getDeviceNumber());
        holder.setText(R.id.sim, dataBean.getSimNumber());

        if("有线".equals(dataBean.getDeviceType())){
            holder.setTextColor(R.id.youxian, mContext.getResources().getColor(R.color.deep_orange2));
        }else {
            holder.setTextColor(R.id.youxian, mContext.getResources().getColor(R.color.xingshi));
        }

    }
}
