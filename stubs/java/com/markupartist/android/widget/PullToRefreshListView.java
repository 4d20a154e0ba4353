// Stand-in for com.markupartist.android.widget.PullToRefreshListView, a pull-to-refresh ListView
// library (no registry here serves it), in the form the app calls: OnRefreshListener.onRefresh
// takes a boolean. A working list: dragging down while the list is at its top, past a threshold,
// and letting go asks the listener to refresh. A header row shows the state and the last update.
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        /** Called with true when the user pulled the list to refresh it. */
        void onRefresh(boolean pulled);
    }

    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    private OnRefreshListener onRefreshListener;
    private int refreshState = PULL_TO_REFRESH;

    private final LinearLayout refreshView;
    private final ProgressBar refreshViewProgress;
    private final TextView refreshViewText;
    private final TextView refreshViewLastUpdated;
    private final int refreshViewPadding;
    /** How far (px) the list must be dragged down at its top before letting go refreshes it. */
    private final int pullThreshold;

    /** Y of the touch where the list was first seen at its top during this gesture, or -1. */
    private float pullStartY = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        refreshViewPadding = (int) (10 * density);
        pullThreshold = (int) (60 * density);

        refreshView = new LinearLayout(context);
        refreshView.setOrientation(LinearLayout.HORIZONTAL);
        refreshView.setGravity(Gravity.CENTER);
        refreshView.setPadding(0, refreshViewPadding, 0, refreshViewPadding);

        refreshViewProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        refreshViewProgress.setIndeterminate(true);
        refreshViewProgress.setVisibility(View.GONE);
        refreshView.addView(refreshViewProgress);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        texts.setPadding(refreshViewPadding, 0, 0, 0);
        refreshViewText = new TextView(context);
        refreshViewText.setGravity(Gravity.CENTER);
        texts.addView(refreshViewText);
        refreshViewLastUpdated = new TextView(context);
        refreshViewLastUpdated.setGravity(Gravity.CENTER);
        refreshViewLastUpdated.setTextSize(12);
        refreshViewLastUpdated.setVisibility(View.GONE);
        texts.addView(refreshViewLastUpdated);
        refreshView.addView(texts);

        addHeaderView(refreshView, null, false);
        showState(PULL_TO_REFRESH);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /** Ends the refreshing state. */
    public void onRefreshComplete() {
        showState(PULL_TO_REFRESH);
    }

    /** Ends the refreshing state and shows when the data was last updated (hidden if empty). */
    public void onRefreshComplete(CharSequence lastUpdated) {
        if (lastUpdated != null && lastUpdated.length() > 0) {
            refreshViewLastUpdated.setText("Last updated: " + lastUpdated);
            refreshViewLastUpdated.setVisibility(View.VISIBLE);
        } else {
            refreshViewLastUpdated.setVisibility(View.GONE);
        }
        onRefreshComplete();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pullStartY = isAtTop() ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (refreshState == REFRESHING) {
                    break;
                }
                if (pullStartY < 0) {
                    // The pull starts once a scroll up has brought the list to its top.
                    if (isAtTop()) {
                        pullStartY = event.getY();
                    }
                    break;
                }
                float pulled = event.getY() - pullStartY;
                if (pulled > 0 && isAtTop()) {
                    showState(pulled > pullThreshold ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
                    // The header stretches with half the pull, to show the drag.
                    refreshView.setPadding(0, refreshViewPadding + (int) (pulled / 2), 0,
                            refreshViewPadding);
                } else if (refreshState == RELEASE_TO_REFRESH) {
                    showState(PULL_TO_REFRESH);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pullStartY = -1;
                if (refreshState == RELEASE_TO_REFRESH
                        && event.getAction() == MotionEvent.ACTION_UP) {
                    showState(REFRESHING);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh(true);
                    }
                } else if (refreshState != REFRESHING) {
                    showState(PULL_TO_REFRESH);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /** True when the header row is on screen at the top, i.e. nothing is scrolled out above it. */
    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private void showState(int state) {
        refreshState = state;
        switch (state) {
            case RELEASE_TO_REFRESH:
                refreshViewText.setText("Release to refresh...");
                break;
            case REFRESHING:
                refreshView.setPadding(0, refreshViewPadding, 0, refreshViewPadding);
                refreshViewProgress.setVisibility(View.VISIBLE);
                refreshViewText.setText("Loading...");
                break;
            default:
                refreshView.setPadding(0, refreshViewPadding, 0, refreshViewPadding);
                refreshViewProgress.setVisibility(View.GONE);
                refreshViewText.setText("Pull to refresh...");
                break;
        }
    }
}
