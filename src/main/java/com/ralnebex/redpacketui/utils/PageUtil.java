/*
 * A lazily created singleton that turns a record count into a page count at PAGE_SIZE records per
 * page.
 */
package com.ralnebex.redpacketui.utils;

public class PageUtil {
    /**
     * Records are loaded 12 per page.
     */
    private static final int PAGE_SIZE = 12;
    private static PageUtil sInstance;

    public static PageUtil getInstance() {
        if (null == sInstance) {
            synchronized (PageUtil.class) {
                if (null == sInstance) {
                    sInstance = new PageUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * Number of pages needed for the given number of records, e.g. 25 records give 3 pages.
     */
    public int getPageCount(int total) {
        // Rounds up by integer division: 0 records give 0 pages, 12 give 1 and 13 give 2.
        return (total + PAGE_SIZE - 1) / PAGE_SIZE;
    }
}
