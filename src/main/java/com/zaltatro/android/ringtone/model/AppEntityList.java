/*
 * Serializable wrapper whose single list is null until assigned.
 */
package com.zaltatro.android.ringtone.model;

import java.io.Serializable;
import java.util.List;

/**
 * The recommended apps list.
 */
public class AppEntityList implements Serializable {

    public List<AppEntity> recommend_app;
}
