/*
 * Plain BaseEntity holder with a single keyWord string field.
 */
package com.lanbetec.ktv.home.entity;

import com.lanbetec.ktv.basics.BaseEntity;

public class SearchKey  implements BaseEntity {

    public String keyWord;
}
