/*
 * Lists GPS records fetched page by page from the data service, with a right-side drawer to filter
 * by person name, frame number and office. createView wires everything up: it builds the office
 * popup, sets up the list adapter and swipe refresh, loads the first page, and fetches office
 * names into the popup. The three filter fields are shared state read by both refresh and
 * loadMore, so a changed filter only takes effect on the next request. mNextPage is reset to 1 by
 * refresh and advanced by setData after each successful page. Tapping a row opens GPSInfoActivity
 * with that row's fields as extras.
 */
package com.elrania.audit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elrania.audit.R;
import com.elrania.audit.adapter.GPSAdapter;
import com.elrania.audit.adapter.GPSPopAdapter;
import com.elrania.audit.application.Ap;
import com.elrania.audit.application.AppPreferences;
import com.elrania.audit.model.GPSBean;
import com.elrania.audit.model.GpsCom;
import com.elrania.audit.net.RequestCallBack;
import com.elrania.audit.utils.JsonUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class GPSActivity extends com.elrania.audit.base.BaseActivity {


    @BindView(R.id.im_titlebar_left)
    ImageButton im_titlebar_left;
    @BindView(R.id.shai)
    ImageView shai;
    @BindView(R.id.search_input_ed)
    EditText searchInputEd;
    @BindView(R.id.rv)
    RecyclerView mRv;
    @BindView(R.id.searchresult_swipeLayout)
    SwipeRefreshLayout mvSwipeLayout;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.name)
    EditText name;
    @BindView(R.id.chejia)
    EditText chejia;
    @BindView(R.id.jigoutext)
    TextView jigoutext;
    @BindView(R.id.jigouclick)
    RelativeLayout jigouclick;
    @BindView(R.id.chongzhi)
    TextView chongzhi;
    @BindView(R.id.sure)
    TextView sure;
    @BindView(R.id.drawer_content)
    LinearLayout drawerContent;
    /**
     * Popup width, copied from jigouclick in onWindowFocusChanged; it is 0 until the window first
     * gains focus.
     */
    private int mWidth;
    /**
     * A new PopupWindow is created on each office-row tap, and the office item listener dismisses
     * the latest one.
     */
    private PopupWindow window;
    /**
     * Inflated once in createView and reused as the content of every popup created later.
     */
    private View popView;
    private GPSPopAdapter adapter;
    private RecyclerView rvpop;

    private GPSAdapter mAdapter;

    /**
     * An empty string means no filter for that field; the values are sent as they are in every
     * list request.
     */
    private String nameparam = "";
    private String frameNumberparam = "";
    private String officeNameparam = "";

    /**
     * Page number for the next loadMore request; after refresh's first page succeeds, setData has
     * already moved it to 2.
     */
    private int mNextPage = 1;

    @Override
    public int getLayoutId() {
        return R.layout.gpsactivity;
    }

    @Override
    protected void createView() {
        AppPreferences.loadTicket();

        // Locked closed so edge swipes cannot open the drawer; openDrawer from the shai button
        // still opens it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mRv.setLayoutManager(new LinearLayoutManager(this));

        popView = getLayoutInflater().inflate(R.layout.pop, null);

//初始化pop列表
        adapter = new GPSPopAdapter();

        rvpop = (RecyclerView) popView.findViewById(R.id.rv);
        rvpop.setLayoutManager(new LinearLayoutManager(this));
        rvpop.setAdapter(adapter);

//初始化列表适配器
        initAdapter();
//初始化下拉刷新
        initSwipeRefreshLayout();
        // Must run after initAdapter, because refresh calls mAdapter.setEnableLoadMore.
        refresh();


// 网络请求机构列表，组装pop数据

        OkHttpUtils.post()
                .addHeader("sid", AppPreferences.loadTicket())
                .url(getString(R.string.dataserviceurl) + "/feifan/a/api/gps/getGpsOffice")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("errornet", "" + e);
                        showToast("网络连接出错!!");
                    }

                    @Override
                    public void onResponse(String json, int id) {
                        Log.e("ningning", json);
                        GpsCom bean = JsonUtil.jsonToBean(json, GpsCom.class);
                        List<String> gongsi = new ArrayList<>();
                        // Each result's officeName is appended in response order, and the popup
                        // list is set to the collected names.
                        for (GpsCom.ResultBean resultBean : bean.getResult()) {
                            gongsi.add(resultBean.getOfficeName());
                            adapter.setNewData(gongsi);
                        }
                    }
                });


//输入框失去焦点时隐藏软键盘
        name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                // Hides the soft keyboard when focus leaves a drawer input, e.g. when the user
                // moves to the other field.
                if (hasFocus == false) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {

                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });
        chejia.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (hasFocus == false) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {

                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });
        //清空过滤条件
        chongzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the inputs are cleared; the request parameters keep their old values until
                // sure is tapped.
                name.setText("");
                chejia.setText("");
                jigoutext.setText("全部");
            }
        });
        //刷新结果
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                nameparam = "" + name.getText().toString().trim();
                frameNumberparam = "" + chejia.getText().toString().trim();

                // The label that chongzhi writes is treated as no office filter, so officeName is
                // sent empty; any other label is sent as the office name.
                if (jigoutext.getText().toString().trim().equals("全部")) {

                    officeNameparam = "";
                } else {
                    officeNameparam = jigoutext.getText().toString().trim();
                }

                // Requests page 1 with the new filters, then closes the drawer.
                refresh();
                drawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });
        //打开机构筛选
        jigouclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup is as wide as the office row and focusable, so a touch outside it
                // dismisses it; it drops 5 px below the row.
                window = new PopupWindow(popView, mWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);

                window.setFocusable(true);  //让pop获得焦点
                window.setOutsideTouchable(true);
                window.update();
                window.showAsDropDown(jigouclick, 0, 5);
            }
        });
        //机构条目点击监听
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseAdapter, View view, int position) {

                // position indexes the popup adapter's data, which is the list of office names
                // built from the office response.
                jigoutext.setText(adapter.getData().get(position));
                window.dismiss();
            }
        });

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(GPSActivity.this, GPSInfoActivity.class);
                // Concatenating with "" turns each value into a String, so a null field arrives as
                // the text "null".
                intent.putExtra("name", "" + mAdapter.getData().get(position).getName());
                intent.putExtra("mobile", "" + mAdapter.getData().get(position).getMobile());
                intent.putExtra("carNumber", "" + mAdapter.getData().get(position).getCarNumber());
                intent.putExtra("carType", "" + mAdapter.getData().get(position).getCarType());
                intent.putExtra("officeName", "" + mAdapter.getData().get(position).getOfficeName());
                intent.putExtra("createDate", "" + mAdapter.getData().get(position).getCreateDate());
                Bundle bundle = new Bundle();
                // The cast throws ClassCastException at run time if the device list object is not
                // Serializable.
                bundle.putSerializable("deviceList", (Serializable) mAdapter.getData().get(position).getDeviceList());
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
        im_titlebar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        searchInputEd.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ENTER key-down triggers a search, so the key-up of the same press does not
                // run it twice.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //当用户按下回车按键时才peform

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    //隐藏软键盘
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    // Empty text only shows a toast; otherwise the text overwrites nameparam, the
                    // same field the drawer's name filter sets.
                    if (searchInputEd.getText().toString().trim().equals("")) {

                        Toast.makeText(mContext, "尚未输入内容", Toast.LENGTH_SHORT).show();
                    } else {
                        nameparam = "" + searchInputEd.getText().toString().trim();
                        refresh();
                    }
                }

                // Returning false lets the EditText also process the key.
                return false;
            }
        });
    }
    //请求刷新列表数据
    private void refresh() {

        // Load-more is disabled while page 1 is in flight so a scroll cannot start loadMore at the
        // same time; both success branches enable it again.
        mNextPage = 1;
        mAdapter.setEnableLoadMore(false);
        Map map = new HashMap<>();
        map.put("pageSize", "10");
        map.put("pageNo", "1");
        map.put("name", "" + nameparam);
        map.put("frameNumber", "" + frameNumberparam);
        map.put("officeName", "" + officeNameparam);
        postHttpMessagewithheader(getString(R.string.dataserviceurl) + "/feifan/a/api/gps/getGpsList", map, AppPreferences.loadTicket(), GPSBean.class, new RequestCallBack<GPSBean>() {

            @Override
            public void requestSuccess(GPSBean bean) {
                // ret is compared as a string with Ap.SuccessCode; any other value shows the
                // server message and keeps the current list.
                if (bean.getRet().equals(String.valueOf(Ap.SuccessCode))) {
                    setData(true, bean.getResult().getRecords());
                    mAdapter.setEnableLoadMore(true);
                    mvSwipeLayout.setRefreshing(false);
                } else {
                    Toast.makeText(mContext, "" + bean.getMessage(), Toast.LENGTH_SHORT).show();
                    mAdapter.setEnableLoadMore(true);
                    mvSwipeLayout.setRefreshing(false);
                }
            }
        });

    }
    //请求加载更多列表数据
    private void loadMore() {
        Map map = new HashMap<>();
        map.put("pageSize", "10");
        map.put("pageNo", "" + mNextPage);
        map.put("name", "" + nameparam);
        map.put("frameNumber", "" + frameNumberparam);
        map.put("officeName", "" + officeNameparam);
        postHttpMessagewithheader(getString(R.string.dataserviceurl) + "/feifan/a/api/gps/getGpsList", map, AppPreferences.loadTicket(), GPSBean.class, new RequestCallBack<GPSBean>() {

            @Override
            public void requestSuccess(GPSBean bean) {
                if (bean.getRet().equals(String.valueOf(Ap.SuccessCode))) {
                    // Replaces the list only while mNextPage is still 1, i.e. no page has loaded
                    // yet; after a refresh it is at least 2, so rows are appended.
                    setData(mNextPage == 1, bean.getResult().getRecords());
                } else {
                    Toast.makeText(mContext, "" + bean.getMessage(), Toast.LENGTH_SHORT).show();
                    // Marks this load finished so the adapter can ask for the same page again on
                    // the next scroll to the end.
                    mAdapter.loadMoreComplete();
                }
            }
        });
    }

    /**
     * Shared by refresh and loadMore to apply one page and update the load-more state.
     */
    private void setData(boolean isRefresh, List data) {
        // Incremented on every successful page, even an empty one. Example: refresh gets 10 rows,
        // mNextPage becomes 2 and load-more stays open; page 2 returns 4 rows, mNextPage becomes
        // 3, the rows are appended and loading ends.
        mNextPage++;
        // A null list counts as 0 rows; on refresh it is still passed to setNewData.
        int size = data == null ? 0 : data.size();
        if (isRefresh) {
            mAdapter.setNewData(data);
        } else {
            if (size > 0) {
                mAdapter.addData(data);
            }
        }
        // Fewer rows than the pageSize of 10 sent in the request means the last page; isRefresh is
        // passed as loadMoreEnd's gone flag.
        if (size < Integer.parseInt("10")) {
            mAdapter.loadMoreEnd(isRefresh);
        } else {
            mAdapter.loadMoreComplete();
        }
    }

    /**
     * 初始化mvSwipeLayout，设置刷新监听器
     */
    private void initSwipeRefreshLayout() {
        // A pull-down always reloads page 1 with the current filters.
        mvSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }
    /**
     * 初始化adapter
     */
    private void initAdapter() {
        mAdapter = new GPSAdapter();
        mRv.setAdapter(mAdapter);
        // Passing mRv attaches the listener to the list's scrolling, so it fires when the end of
        // the list is reached.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, mRv);
    }

    //筛选菜单打开
    @OnClick(R.id.shai)
    public void onClick() {
        // Works even though the drawer is locked closed, since the lock only blocks gestures.
        drawerLayout.openDrawer(Gravity.RIGHT);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Read here because views have no measured width during createView; it is read again on
        // each focus change.
        mWidth = jigouclick.getWidth();
    }
}
