/*
 * Mutable holder for three floats named start, end and current; the setters store values as given,
 * with no clamping or ordering check, and each field is 0 until set.
 */
package com.lanbetec.ktv.view.pageview;

public class PageState {
    private float startValue;

    private float endValue;

    private float currentValue;

    public float getStartValue() {
        return startValue;
    }

    public void setStartValue(float startValue) {
        this.startValue = startValue;
    }

    public float getEndValue() {
        return endValue;
    }

    public void setEndValue(float endValue) {
        this.endValue = endValue;
    }

    public float getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(float currentValue) {
        this.currentValue = currentValue;
    }
}
