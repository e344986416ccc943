/*
 * Hosts a two-tab report screen: a ViewPager shows a monthly-report fragment and a total-report
 * fragment, and a TabLayout switches between them. createView is run by the base class on the
 * layout from getLayoutId and wires the pager and tabs. The title-bar back button finishes the
 * activity.
 */
package com.elrania.audit.activity;

import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elrania.audit.R;
import com.elrania.audit.base.BaseActivity;
import com.elrania.audit.fragment.YueBaoBiaoFragment;
import com.elrania.audit.fragment.ZongBaoBiaoFragment;

import java.util.ArrayList;
import java.util.List;

public class BarCharActivity extends BaseActivity {
    @BindView(R.id.tab)
    TabLayout tab;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.im_titlebar_left)
    ImageButton imTitlebarLeft;
    @BindView(R.id.titlebar)
    RelativeLayout titlebar;
    /**
     * Static handle to the layout's yue text view, set in createView and cleared in onDestroy, so
     * other classes can reach it only while this activity lives and a finished screen's view is
     * not kept.
     */
    public static TextView yue;


    @Override
    public int getLayoutId() {
        return R.layout.barcharsactivity;
    }


    @Override
    protected void createView() {
        yue = (TextView) findViewById(R.id.yue);
        // Titles match fragments by index: 0 is the monthly tab and 1 the total tab, so both lists
        // must keep the same length and order.
        final List<String> list_title = new ArrayList<>();
        list_title.add("月报表");
        list_title.add("总报表");

        final List<Fragment> fragments = new ArrayList<>();
        fragments.add(new YueBaoBiaoFragment());
        fragments.add(new ZongBaoBiaoFragment());

        // With only two pages, a limit of 2 keeps both fragments attached while switching, so
        // neither is torn down and rebuilt.
        viewpager.setOffscreenPageLimit(2);
        viewpager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return list_title.get(position);
            }

            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        // Tab labels come from getPageTitle above.
        tab.setupWithViewPager(viewpager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        yue = null;
    }

    @OnClick({R.id.im_titlebar_left,})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_titlebar_left:
                finish();
                break;
            default:
                break;
        }
    }
}
