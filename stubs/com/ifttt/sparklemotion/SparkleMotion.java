/*
 * Stand-in for com.ifttt.sparklemotion.SparkleMotion (SparkleMotion), which is not served here;
 * only the members this app calls. It listens to the layout's ViewPager: a PageTransformer runs
 * the animations bound to view ids on the views inside each page (offset = that page's position)
 * and the scroll listener runs the animations bound to decors (offset = how far the current page
 * has scrolled away) and shows each decor only while the current page lies in its Page.
 */
package com.ifttt.sparklemotion;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds Animations to views of a SparkleViewPagerLayout and runs them as its pager scrolls.
 */
public class SparkleMotion {

    private final SparkleViewPagerLayout layout;
    private final List<Binding> viewBindings = new ArrayList<>();
    private final List<Binding> decorBindings = new ArrayList<>();
    private final List<Decor> decors = new ArrayList<>();
    private int currentPage;
    private float pageFraction;

    /** Animations and the view ids or decors they run on. */
    private static class Binding {
        final Animation[] animations;
        final int[] viewIds;
        final Decor[] decors;

        Binding(Animation[] animations, int[] viewIds, Decor[] decors) {
            this.animations = animations;
            this.viewIds = viewIds;
            this.decors = decors;
        }
    }

    /**
     * Chooses the views the given animations run on.
     */
    public class Builder {

        private final Animation[] animations;

        Builder(Animation[] animations) {
            this.animations = animations;
        }

        /**
         * Runs the animations on the views with these ids inside the pages.
         */
        public void on(int... viewIds) {
            viewBindings.add(new Binding(animations, viewIds, null));
        }

        /**
         * Runs the animations on these decors, adding each decor to the layout the first time.
         */
        public void on(Decor... targets) {
            ViewPager pager = layout.getViewPager();
            for (Decor decor : targets) {
                if (!decors.contains(decor)) {
                    decors.add(decor);
                    if (decor.behindViewPage) {
                        layout.addView(decor.contentView, layout.indexOfChild(pager));
                    } else {
                        layout.addView(decor.contentView);
                    }
                }
            }
            decorBindings.add(new Binding(animations, null, targets));
            updateDecors();
        }
    }

    private SparkleMotion(SparkleViewPagerLayout layout) {
        this.layout = layout;
        ViewPager pager = layout.getViewPager();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPage = position;
                pageFraction = positionOffset;
                updateDecors();
            }
        });
        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                transformViews(page, position);
            }
        });
    }

    public static SparkleMotion with(SparkleViewPagerLayout layout) {
        return new SparkleMotion(layout);
    }

    public Builder animate(Animation... animations) {
        return new Builder(animations);
    }

    private void transformViews(View page, float position) {
        ViewPager pager = layout.getViewPager();
        int width = pager.getWidth() - pager.getPaddingLeft() - pager.getPaddingRight();
        if (width <= 0) {
            return;
        }
        int index = Math.round((page.getLeft() - pager.getPaddingLeft()) / (float) width);
        float offset = Math.max(-1f, Math.min(1f, position));
        for (Binding binding : viewBindings) {
            for (Animation animation : binding.animations) {
                if (!animation.page.contains(index)) {
                    continue;
                }
                for (int id : binding.viewIds) {
                    View view = page.findViewById(id);
                    if (view != null) {
                        animation.run(view, offset, width);
                    }
                }
            }
        }
    }

    /**
     * Shows or hides each decor and runs the decor animations: first those outside their Page,
     * put at their start or end state, then those whose Page holds the current page, each group in
     * the order they were bound so later bindings win.
     */
    private void updateDecors() {
        int width = layout.getWidth();
        for (Decor decor : decors) {
            View view = decor.contentView;
            boolean sliding = decor.slideOut && currentPage == decor.page.end + 1;
            view.setVisibility(decor.page.contains(currentPage) || sliding ? View.VISIBLE : View.INVISIBLE);
            view.setTranslationX(view.getTranslationX() - decor.appliedSlide);
            decor.appliedSlide = 0;
        }
        for (int pass = 0; pass < 2; pass++) {
            for (Binding binding : decorBindings) {
                for (Animation animation : binding.animations) {
                    boolean active = animation.page.contains(currentPage);
                    if (active != (pass == 1)) {
                        continue;
                    }
                    float offset = active ? -pageFraction : (currentPage < animation.page.start ? 0f : -1f);
                    for (Decor decor : binding.decors) {
                        animation.run(decor.contentView, offset, width);
                    }
                }
            }
        }
        for (Decor decor : decors) {
            if (decor.slideOut && currentPage == decor.page.end + 1) {
                decor.appliedSlide = -pageFraction * width;
                View view = decor.contentView;
                view.setTranslationX(view.getTranslationX() + decor.appliedSlide);
            }
        }
    }
}
