/*
 * Shows each string item in the pop layout's single text view, one row per string.
 */
package com.elrania.audit.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrania.audit.R;

public class GPSPopAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public GPSPopAdapter() {
        super(R.layout.item_pop);
    }

    @Override
    protected void convert(BaseViewHolder holder, String dataBean) {
        holder.setText(R.id.jigou, dataBean);
    }

}
