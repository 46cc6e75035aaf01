// Stand-in for the ConvenientBanner library (not served): makes the banner's page holders.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

public interface CBViewHolderCreator {

    /** A holder for a page view inflated from getLayoutId(). */
    Holder createHolder(View itemView);

    int getLayoutId();
}
