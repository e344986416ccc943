/*
 * Binds YueBaoBiaoFragment's bar chart and its num, price and yuefen text views to views by id
 * under a given root; unbind clears them and throws if it runs twice.
 */
package com.elrania.audit.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrania.audit.R;
import com.github.mikephil.charting.charts.BarChart;

public class YueBaoBiaoFragment_ViewBinding implements Unbinder {
  private YueBaoBiaoFragment target;

  /**
   * Only this form exists, so the caller supplies the root view to search.
   */
  @UiThread
  public YueBaoBiaoFragment_ViewBinding(YueBaoBiaoFragment target, View source) {
    this.target = target;

    target.barChart = Utils.findRequiredViewAsType(source, R.id.chart, "field 'barChart'", BarChart.class);
    target.num = Utils.findRequiredViewAsType(source, R.id.num, "field 'num'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
    target.yuefen = Utils.findRequiredViewAsType(source, R.id.yuefen, "field 'yuefen'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    YueBaoBiaoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the check above catches a repeated unbind.
    this.target = null;

    target.barChart = null;
    target.num = null;
    target.price = null;
    target.yuefen = null;
  }
}
