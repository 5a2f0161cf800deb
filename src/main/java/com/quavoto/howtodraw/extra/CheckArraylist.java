package com.quavoto.howtodraw.extra;

/**
 * Process-wide promotion flags. The cache flag is 0 before a promotion is fetched, 1 while it is
 * fetched or once it was shown, and 2 once its image has loaded.
 */
public class CheckArraylist {
    private static int cachecheck = 0;
    private static int promotioncheck = 0;

    public static int getCachecheck() {
        return cachecheck;
    }

    public static void setCachecheck(int cachecheck) {
        CheckArraylist.cachecheck = cachecheck;
    }

    public static int getPromotioncheck() {
        return promotioncheck;
    }

    public static void setPromotioncheck(int promotioncheck) {
        CheckArraylist.promotioncheck = promotioncheck;
    }
}
