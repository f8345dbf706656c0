/*
 * Package-private class defining the three ModifyMode values: None, Move and Grow.
 */
package com.zaltatro.framework.component.imagecrop;

class HighlightView {
    enum ModifyMode { None, Move, Grow }
}
