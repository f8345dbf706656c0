package com.zaltatro.framework.lyric3.util;

/**
 * How a lyric cell is drawn: by the view itself or by the CellDrawer set on the view.
 */
public enum DrawerMode {
    NORMAL, CUSTOM
}
