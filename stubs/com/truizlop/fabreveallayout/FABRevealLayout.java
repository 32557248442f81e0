/*
 * Stand-in for com.truizlop.fabreveallayout.FABRevealLayout (FABRevealLayout), which is not
 * served here; only the members this app calls. A RelativeLayout holding a FloatingActionButton
 * and two other children: the first is the main view, the second the secondary view, hidden at
 * first. A click on the FAB (while it is clickable) hides the FAB and the main view and shows the
 * secondary view; revealMainView() turns back.
 */
package com.truizlop.fabreveallayout;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Layout that swaps a main view for a secondary view when its FAB is clicked.
 */
public class FABRevealLayout extends RelativeLayout {

    private FloatingActionButton fab;
    private View mainView;
    private View secondaryView;
    private OnRevealChangeListener onRevealChangeListener;

    public FABRevealLayout(Context context) {
        super(context);
    }

    public FABRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FABRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof FloatingActionButton) {
                fab = (FloatingActionButton) child;
            } else if (mainView == null) {
                mainView = child;
            } else {
                secondaryView = child;
            }
        }
        secondaryView.setVisibility(View.GONE);
        fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app turns the FAB off with setClickable(false) while a lock runs.
                if (fab.isClickable()) {
                    revealSecondaryView();
                }
            }
        });
    }

    public void setOnRevealChangeListener(OnRevealChangeListener onRevealChangeListener) {
        this.onRevealChangeListener = onRevealChangeListener;
    }

    private void revealSecondaryView() {
        fab.setVisibility(View.GONE);
        mainView.setVisibility(View.GONE);
        secondaryView.setVisibility(View.VISIBLE);
        if (onRevealChangeListener != null) {
            onRevealChangeListener.onSecondaryViewAppeared(this, secondaryView);
        }
    }

    public void revealMainView() {
        secondaryView.setVisibility(View.GONE);
        mainView.setVisibility(View.VISIBLE);
        fab.setVisibility(View.VISIBLE);
        if (onRevealChangeListener != null) {
            onRevealChangeListener.onMainViewAppeared(this, mainView);
        }
    }
}
