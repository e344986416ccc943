/*
 * Shows one GPS record passed in through the launching Intent. Six string extras fill the text
 * views, and a serializable "deviceList" extra fills the RecyclerView through GPSinfoAdapter.
 * createView expects the annotated fields to be bound already. Tapping iv closes the screen.
 */
package com.elrania.audit.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elrania.audit.R;
import com.elrania.audit.adapter.GPSinfoAdapter;
import com.elrania.audit.model.GPSBean;

import java.util.ArrayList;
import java.util.List;

public class GPSInfoActivity extends com.elrania.audit.base.BaseActivity {


    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.phone)
    TextView phone;
    @BindView(R.id.chepaihao)
    TextView chepaihao;
    @BindView(R.id.xinghao)
    TextView xinghao;
    @BindView(R.id.baosongjigou)
    TextView baosongjigou;
    @BindView(R.id.lurutime)
    TextView lurutime;
    @BindView(R.id.rv)
    RecyclerView rv;
    /**
     * This empty list is replaced in createView by the Intent extra, which is null when the Intent
     * has no "deviceList".
     */
    List<GPSBean.ResultBean.RecordsBean.DeviceListBean> listBeans    = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.gpsinfo_activity;
    }

    @Override
    protected void createView() {
        // The cast is unchecked, so a list holding some other element type only fails later, when
        // the adapter reads its items.
        listBeans = (List<GPSBean.ResultBean.RecordsBean.DeviceListBean>) getIntent().getSerializableExtra("deviceList");
        // A missing string extra gives null, and setText shows that as empty text.
        name.setText(getIntent().getStringExtra("name"));
        phone.setText(getIntent().getStringExtra("mobile"));
        chepaihao.setText(getIntent().getStringExtra("carNumber"));
        xinghao.setText(getIntent().getStringExtra("carType"));
        baosongjigou.setText(getIntent().getStringExtra("officeName"));
        lurutime.setText(getIntent().getStringExtra("createDate"));


        GPSinfoAdapter adapter = new GPSinfoAdapter();
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
        adapter.setNewData(listBeans);
    }

    /**
     * Finishing the activity returns to whichever screen started it.
     */
    @OnClick(R.id.iv)
    public void onClick() {
        finish();
    }
}
