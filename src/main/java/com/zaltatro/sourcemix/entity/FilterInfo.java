/*
 * Describes a filter as a Gson-mapped, Java-serializable record whose fields default to an
 * unfiltered state.
 */
package com.zaltatro.sourcemix.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.io.Serializable;

public class FilterInfo implements Serializable {

        /** 滤镜编号 */
        @Expose
        @SerializedName("pid")
        @Since(value = 1.0)
        public int mPid;

        /** 滤镜种类编码 */
        @Expose
        @SerializedName("code")
        @Since(value = 1.0)
        public String mCode = "原图";

        /** 滤镜名 */
        @Expose
        @SerializedName("name")
        @Since(value = 1.0)
        public String mName = "原图";

        /** 滤镜类别 */
        @Expose
        @SerializedName("type")
        @Since(value = 1.0)
        public int mType;

        /** 动态滤镜资源地址 */
        @Expose
        @SerializedName("asset")
        @Since(value = 1.0)
        public String mAssetPath = "";

        /** 滤镜调节参数 */
        @Expose
        @SerializedName("adjust")
        @Since(value = 1.0)
        public float[] mAdjust = new float[0];

        /** 滤镜预览图 */
        @Expose
        @SerializedName("res")
        @Since(value = 1.0)
        public String mRes = "default_filter_pic";

        /**
         * 用于区分滤镜是否选中
         */
        public boolean mCheck;

        /**
         * 滤镜预览图（用于显示）
         */
        public String mPicture;

}
