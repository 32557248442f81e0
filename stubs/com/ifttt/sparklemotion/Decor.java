/*
 * Stand-in for com.ifttt.sparklemotion.Decor (SparkleMotion), which is not served here; only the
 * members this app calls.
 */
package com.ifttt.sparklemotion;

import android.view.View;

/**
 * A view laid over (or behind) the pager, shown while the current page lies in its Page. With
 * slideOut it stays one page longer and slides out to the left with that page.
 */
public class Decor {

    final View contentView;
    final Page page;
    final boolean behindViewPage;
    final boolean slideOut;
    /** The horizontal slide last added to the view's translation, taken off before the next. */
    float appliedSlide;

    private Decor(Builder builder) {
        contentView = builder.contentView;
        page = builder.page;
        behindViewPage = builder.behindViewPage;
        slideOut = builder.slideOut;
    }

    /**
     * Builds a Decor around a view; the page defaults to all pages.
     */
    public static class Builder {

        private final View contentView;
        private Page page = Page.allPages();
        private boolean behindViewPage;
        private boolean slideOut;

        public Builder(View contentView) {
            this.contentView = contentView;
        }

        public Builder setPage(Page page) {
            this.page = page;
            return this;
        }

        public Builder behindViewPage() {
            behindViewPage = true;
            return this;
        }

        public Builder slideOut() {
            slideOut = true;
            return this;
        }

        public Decor build() {
            return new Decor(this);
        }
    }
}
