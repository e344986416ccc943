/*
 * ListView with pull-to-refresh and load-more. Touch moves drive a state machine (NONE, PULL,
 * RELEASE, REFRESHING) shown in a header text, and releasing past the threshold calls
 * OnRefreshListener, with the state held until onRefreshComplete. Reaching the list end calls
 * OnLoadListener only when the last page was full, as set by setResultSize, and not again until
 * onLoadComplete.
 */
package com.elrania.audit.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }

    /**
     * A result of at least this many rows counts as a full page, so another page may exist.
     */
    private static final int PAGE_SIZE = 20;

    private static final int NONE = 0;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;

    private TextView header;
    private TextView footer;
    private OnRefreshListener onRefreshListener;
    private OnLoadListener onLoadListener;

    private int state = NONE;
    private boolean isLoading;
    private boolean isLoadFull;
    private float startY = -1;
    /**
     * 15 dp in pixels; it sets the text padding and the pull thresholds.
     */
    private int space;

    public AutoListView(Context context) {
        this(context, null);
    }

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        space = (int) (15 * getResources().getDisplayMetrics().density);

        LinearLayout headerLayout = new LinearLayout(context);
        header = makeTextView(context);
        header.setVisibility(View.GONE);
        headerLayout.addView(header);
        addHeaderView(headerLayout, null, false);

        footer = makeTextView(context);
        footer.setText("没有更多了");
        addFooterView(footer, null, false);

        // Goes through super to register this view as its own scroll listener; a later
        // setOnScrollListener call would replace it and stop load-more.
        super.setOnScrollListener(this);
    }

    private TextView makeTextView(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(0xff999999);
        tv.setPadding(0, space, 0, space);
        tv.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return tv;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        onLoadListener = listener;
    }

    public void onRefreshComplete() {
        state = NONE;
        updateHeader(0);
    }

    public void onLoadComplete() {
        isLoading = false;
        // Call setResultSize first: during a load it leaves the footer untouched, and this line
        // then shows text based on the new isLoadFull.
        footer.setText(isLoadFull ? "加载更多..." : "没有更多了");
    }

    /** 本次返回的条数，满一页才允许加载更多 */
    public void setResultSize(int resultSize) {
        // Example: 20 rows sets isLoadFull and allows load; 7 rows clears it, and load then does
        // nothing.
        isLoadFull = resultSize >= PAGE_SIZE;
        if (!isLoading) {
            footer.setText(isLoadFull ? "加载更多..." : "没有更多了");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull may only start while the first row is visible.
                startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == REFRESHING) {
                    break;
                }
                if (startY < 0) {
                    // If the list reaches its top during the move, the pull starts from that point
                    // instead of the down position.
                    if (getFirstVisiblePosition() == 0) {
                        startY = ev.getY();
                    }
                    break;
                }
                // Half the finger distance. Example: with space 30 px, moving 260 px gives dy 130,
                // past the 120 px threshold, so RELEASE; moving 200 px gives 100, so PULL.
                int dy = (int) ((ev.getY() - startY) / 2);
                if (dy <= 0 || getFirstVisiblePosition() != 0) {
                    state = NONE;
                } else {
                    state = dy >= 4 * space ? RELEASE : PULL;
                }
                updateHeader(dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel in RELEASE drops back to NONE without refreshing, and REFRESHING lasts
                // until onRefreshComplete.
                if (state == RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
                    state = REFRESHING;
                    updateHeader(0);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                } else if (state != REFRESHING) {
                    state = NONE;
                    updateHeader(0);
                }
                startY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void updateHeader(int dy) {
        switch (state) {
            case PULL:
                header.setText("下拉刷新");
                break;
            case RELEASE:
                header.setText("松开刷新");
                break;
            case REFRESHING:
                header.setText("正在刷新...");
                break;
            default:
                header.setVisibility(View.GONE);
                return;
        }
        // Top padding grows once dy passes 2 * space. Example: space 30 and dy 100 give 30 + 40 =
        // 70 px.
        header.setPadding(0, space + Math.max(0, dy - 2 * space), 0, space);
        header.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer, so this means the footer row is in view.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
            load();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            load();
        }
    }

    private void load() {
        // Both scroll callbacks may call this; isLoading stops a second onLoad until
        // onLoadComplete.
        if (isLoadFull && !isLoading && state != REFRESHING && onLoadListener != null) {
            isLoading = true;
            footer.setText("正在加载...");
            onLoadListener.onLoad();
        }
    }
}
