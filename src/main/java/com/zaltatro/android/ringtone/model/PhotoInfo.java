/*
 * Empty model class with no fields or methods beyond those of Object.
 */
package com.zaltatro.android.ringtone.model;

public class PhotoInfo {

}
