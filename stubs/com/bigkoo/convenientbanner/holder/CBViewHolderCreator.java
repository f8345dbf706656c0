package com.bigkoo.convenientbanner.holder;

/**
 * Stand-in for ConvenientBanner (com.bigkoo:convenientbanner, not served): makes the holder of a page.
 */
public interface CBViewHolderCreator<H> {
    H createHolder();
}
