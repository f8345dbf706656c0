/* Stand-in for ConvenientBanner (com.bigkoo.convenientbanner, not served by Maven Central): a paging banner on the support ViewPager, with the members the app calls. */
package com.bigkoo.convenientbanner.holder;

/**
 * Stand-in for ConvenientBanner (com.bigkoo:convenientbanner, not served): makes the holder of a page.
 */
public interface CBViewHolderCreator<H> {
    H createHolder();
}
