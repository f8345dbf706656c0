/*
 * Declares a child-count query and a reload action for pages in this package.
 */
package com.lanbetec.ktv.view.pageview;

interface PageSource {

    int getPageChildCount();

    void reload();
}
