/* Stand-in for ConvenientBanner (com.bigkoo.convenientbanner, not served by Maven Central): a paging banner on the support ViewPager, with the members the app calls. */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for ConvenientBanner (com.bigkoo:convenientbanner, not served): one page of the banner.
 */
public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
