/* Stand-in for ConvenientBanner (com.bigkoo.convenientbanner, not served by Maven Central): a paging banner on the support ViewPager, with the members the app calls. */
package com.bigkoo.convenientbanner.a;

/**
 * Stand-in for ConvenientBanner (com.bigkoo:convenientbanner, not served): the holder creator under
 * the name the app's callers use; a() makes the holder (a {@link com.bigkoo.convenientbanner.holder.Holder}) of a page.
 */
public interface a {
    Object a();
}
