/*
 * Android support fragment that listens for AutoListView refresh and load events; both handlers
 * leave the list unchanged.
 */
package com.elrania.audit.fragment;

import android.support.v4.app.Fragment;

import com.elrania.audit.customview.AutoListView;

public class AuditListFragment extends Fragment implements AutoListView.OnRefreshListener,
		AutoListView.OnLoadListener {

    @Override
    public void onLoad() {

    }

    @Override
    public void onRefresh() {

    }
}
