package com.bigkoo.convenientbanner.a;

/**
 * Stand-in for ConvenientBanner (com.bigkoo:convenientbanner, not served): the holder creator under
 * the name the app's callers use; a() makes the holder (a {@link com.bigkoo.convenientbanner.holder.Holder}) of a page.
 */
public interface a {
    Object a();
}
