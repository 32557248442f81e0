/*
 * Stand-in for com.ifttt.sparklemotion.Page (SparkleMotion), which is not served here; only the
 * members this app calls.
 */
package com.ifttt.sparklemotion;

/**
 * An inclusive range of ViewPager page indices during which an Animation runs or a Decor shows.
 */
public class Page {

    final int start;
    final int end;

    private Page(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public static Page allPages() {
        return new Page(0, Integer.MAX_VALUE - 1);
    }

    public static Page singlePage(int page) {
        return new Page(page, page);
    }

    public static Page pageRange(int start, int end) {
        return new Page(start, end);
    }

    boolean contains(int page) {
        return page >= start && page <= end;
    }
}
