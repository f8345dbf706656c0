package com.zaltatro.android.ringtone.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The ids of the ringtones the user collected.
 */
public class CollectionIds {

    public List<String> collection_list = new ArrayList<>();
}
