/*
 * Writes a Bitmap to a file path in a chosen compression format, and picks the gender icon for an
 * ImageView. The two helpers are independent static methods that share no state.
 */
package com.zaltatro.android.ringtone.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zaltatro.android.ringtone.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap工具
 */
public class ImageUtils {
    /**
     * 保存一张图片
     *
     * @param bitmap   图片
     * @param filePath 文件保存路径
     * @param format   压缩格式
     * @return 是否保存成功
     */
    public static boolean saveBitmap(Bitmap bitmap, String filePath,
                                     Bitmap.CompressFormat format) {
        // A null bitmap or an empty path returns false without touching the file system.
        if (bitmap == null || TextUtils.isEmpty(filePath)) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            // Quality is fixed at 80. The returned flag reflects only whether the stream could be
            // opened and closed.
            bitmap.compress(format, 80, fos);
        } catch (FileNotFoundException ex) {
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Gender 1 and 2 select the two icons, and 0 clears the image with resource id 0. Any other
     * value leaves the current drawable in place.
     */
    public static void setGenderIcon(ImageView genderImageView, int gender) {
        if (gender == 1) {
            genderImageView.setImageResource(R.drawable.person_page_boy_icon);
        } else if (gender == 2) {
            genderImageView.setImageResource(R.drawable.person_page_girl_icon);
        } else if (gender == 0) {
            genderImageView.setImageResource(0);
        }
    }
}
