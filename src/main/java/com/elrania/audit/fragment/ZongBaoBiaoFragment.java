/*
 * Fetches statistics from the getData endpoint and draws the nian list as a bar chart labelled by
 * year, with text views showing the count, money and year of one entry. initData posts the request
 * and, without waiting for the response, applies fixed chart settings and a tap listener. A
 * successful callback either swaps in the emptytv view when nian has no entries, or shows the
 * chart and calls setAxis, setLegend and setData in that order. Bar x positions equal list
 * indices, which lets the listener map a tapped bar back to its nian entry.
 */
package com.elrania.audit.fragment;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.elrania.audit.R;
import com.elrania.audit.application.Ap;
import com.elrania.audit.application.AppPreferences;
import com.elrania.audit.model.TongjiData;
import com.elrania.audit.net.RequestCallBack;
import com.elrania.audit.utils.BaseTCFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZongBaoBiaoFragment extends BaseTCFragment {
    @Override
    public int getContentView() {
        return R.layout.zongbaobiaofragment;
    }
    @BindView(R.id.chart)
    BarChart barChart;
    @BindView(R.id.num)
    TextView num;
    @BindView(R.id.price)
    TextView price;
    @BindView(R.id.yuefen)
    TextView yuefen;
    @BindView(R.id.emptytv)
    TextView emptytv;
    /**
     * Starts as an empty list and is replaced, not copied, by the response's list; the listener
     * and setup methods all read this field.
     */
    private List<TongjiData.ResultBean.NianBean> nian = new ArrayList<>();
    @Override
    public void initData() {
        Map<String, String> map = new HashMap<>();
        postHttpMessagewithheader(getString(R.string.dataserviceurl) +
                "/feifan/a/api/sy/getData", map, AppPreferences.loadTicket(), TongjiData.class, new RequestCallBack<TongjiData>() {
            @Override
            public void requestSuccess(TongjiData bean) {
                // Only a ret equal to the success code, compared as a string, updates the views;
                // any other ret shows the server message in a short toast.
                if (bean.getRet().equals(String.valueOf(Ap.SuccessCode))) {
                    nian = bean.getResult().getNian();
                    // A null or empty nian list hides the chart and yuefen and shows emptytv
                    // instead; num and price keep whatever text they already had.
                    if(nian == null||nian.size()==0){
                        emptytv.setVisibility(View.VISIBLE);
                        barChart.setVisibility(View.GONE);
                        yuefen.setVisibility(View.GONE);
                    }else {
                        // Sets each visibility explicitly so that a non-empty result also undoes
                        // an earlier empty state.
                        barChart.setVisibility(View.VISIBLE);
                        yuefen.setVisibility(View.VISIBLE);
                        emptytv.setVisibility(View.GONE);
                        // Shows the last entry by default; with four entries, index 3 fills the
                        // views.
                        num.setText(nian.get(nian.size() - 1).getCount() + "单");
                        price.setText(nian.get(nian.size() - 1).getMoney() + "万元");
                        // Unlike the month view, yuefen gets only getYear() here, because entries
                        // are labelled by year.
                        yuefen.setText(nian.get(nian.size() - 1).getYear());
                        setAxis();
                        setLegend();
                        setData();
                    }
                } else {
                    Toast.makeText(getActivity(), "" + bean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        barChart.getDescription().setEnabled(false);
        // Pads all four sides of the chart by 10.
        barChart.setExtraOffsets(10, 10, 10, 10);
        barChart.animateY(2000);
        barChart.setScaleEnabled(false);
        Legend legend = barChart.getLegend();
        // setLegend later only styles the legend and never re-enables it, so it stays hidden.
        legend.setEnabled(false);
        barChart.getDescription().setEnabled(false);
        // Math.round(e.getX()) turns the tapped bar's x back into a nian index; tapping the first
        // bar (x 0.0) shows nian.get(0). The price uses e.getY(), so a money string "7.00" is
        // shown as "7.0万元".
        barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                price.setText(e.getY() + "万元");
                num.setText(nian.get(Math.round(e.getX())).getCount() + "单");
                yuefen.setText(nian.get(Math.round(e.getX())).getYear());
            }

            @Override
            public void onNothingSelected() {

            }
        });

    }

    private void setLegend() {
        Legend legend = barChart.getLegend();
        legend.setFormSize(12f);
        legend.setTextSize(15f);
        legend.setDrawInside(true);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setYOffset(55f);
        legend.setXOffset(30f);
    }


    /**
     * Adds one BarEntry per nian item with x set to its index and y set to getMoney() parsed as a
     * float; a money string that is not numeric throws NumberFormatException here.
     */
    private void setData() {
        List<IBarDataSet> sets = new ArrayList<>();
        List<BarEntry> barEntries1 = new ArrayList<>();
        for (int i = 0; i < nian.size(); i++) {
            barEntries1.add(new BarEntry(i, Float.parseFloat(nian.get(i).getMoney())));
        }
        BarDataSet barDataSet1 = new BarDataSet(barEntries1, "asd");
        barDataSet1.setValueTextSize(10);
        barDataSet1.setColor(Color.parseColor("#EA5304"));
        // Labels each bar with the float's default string form, such as "3.0" for a money value of
        // "3".
        barDataSet1.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "" + value;
            }
        });
        sets.add(barDataSet1);
        BarData barData = new BarData(sets);
        // A bar width of 0.2 x units leaves a 0.8 gap, so bars stay narrow even when there are few
        // years.
        barData.setBarWidth(0.2f);
        barChart.setData(barData);
    }

    private void setAxis() {
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Asks for one label per entry so that each year index gets its own label.
        xAxis.setLabelCount(nian.size());
        xAxis.setTextSize(13);
        final List<String> labelName = new ArrayList<>();
        for (TongjiData.ResultBean.NianBean nianBean : nian) {
            labelName.add(nianBean.getYear());
        }
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Truncates the axis value to a labelName index; any index at or beyond the size
                // gets an empty label.
                return (int) value < labelName.size() ? labelName.get((int) value) : "";
            }
        });
        xAxis.setYOffset(15f);
        YAxis yAxis_right = barChart.getAxisRight();
        // The right axis is disabled, so only the left axis with its zero minimum is drawn.
        yAxis_right.setAxisMinimum(0f);
        yAxis_right.setEnabled(false);
        YAxis yAxis_left = barChart.getAxisLeft();
        yAxis_left.setAxisMinimum(0f);
        yAxis_left.setTextSize(12f);
    }
}
