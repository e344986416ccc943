/*
 * Binds one vehicle record per row: its name, company and frame number, plus a nested list of its
 * GPS devices drawn by GPSinAdapter. The track and locate buttons each open WebView2Activity,
 * passing a title and either the record's locus path or its location path as the URL.
 */
package com.elrania.audit.adapter;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrania.audit.R;
import com.elrania.audit.activity.WebView2Activity;
import com.elrania.audit.model.GPSBean;

public class GPSAdapter extends BaseQuickAdapter<GPSBean.ResultBean.RecordsBean, BaseViewHolder> {

    public GPSAdapter() {
        super(R.layout.item_gps);
    }

    @Override
    protected void convert(BaseViewHolder holder, final GPSBean.ResultBean.RecordsBean dataBean) {
        holder.setText(R.id.name, dataBean.getName());
        holder.setText(R.id.gongsi, "公司名称："+dataBean.getOfficeName());
        holder.setText(R.id.chejia, "车架号："+dataBean.getFrameNumber());



        // A new nested adapter and layout manager are attached on every bind, so a recycled row
        // shows only the current record's devices, never the previous one's.
        GPSinAdapter adapter=  new GPSinAdapter();
        RecyclerView rv = (RecyclerView) holder.getView(R.id.xian_rv);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        rv.setAdapter(adapter);
        adapter.setNewData(dataBean.getDeviceList());

        // Listeners are replaced on each bind and capture this row's record through the final
        // parameter, so a tap opens the URL of the record currently shown.
        holder.getView(R.id.guiji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, WebView2Activity.class);
                intent.putExtra("title","GPS轨迹");
                intent.putExtra("url", dataBean.getLocusPath());
                mContext.startActivity(intent);
            }
        });

        holder.getView(R.id.dingwei).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, WebView2Activity.class);
                intent.putExtra("title","GPS定位");
                intent.putExtra("url", dataBean.getLocationPath());
                mContext.startActivity(intent);
            }
        });
    }


}
