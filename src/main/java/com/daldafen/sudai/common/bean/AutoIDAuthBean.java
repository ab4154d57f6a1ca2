/*
 * Carries a liveness-check result between Android components as a Parcelable map from image name
 * to file path. An instance is only built by CREATOR from a Parcel, which restores the map that
 * writeToParcel wrote. isValid then checks that all five named images are present.
 */
package com.daldafen.sudai.common.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 活体检测的结果: 图片名(image_best, image_env, image_action1..3) 到文件路径
 */
public class AutoIDAuthBean implements Parcelable {

    /**
     * These are the keys isValid requires. Extra keys in the map are carried along but never
     * checked.
     */
    private static final String[] IMAGE_KEYS = {"image_best", "image_env", "image_action1", "image_action2", "image_action3"};

    private final Map<String, String> images;

    private AutoIDAuthBean(Parcel in) {
        images = new HashMap<String, String>();
        // readMap fills the map that writeToParcel stored with writeMap, so both sides must stay
        // paired.
        in.readMap(images, String.class.getClassLoader());
    }

    public Map<String, String> getImages() {
        return images;
    }

    /**
     * 五张图片都有时有效
     */
    public boolean isValid() {
        for (String key : IMAGE_KEYS) {
            // A missing key (null) and an empty path both fail the check.
            if (TextUtils.isEmpty(images.get(key))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(images);
    }

    public static final Creator<AutoIDAuthBean> CREATOR = new Creator<AutoIDAuthBean>() {
        @Override
        public AutoIDAuthBean createFromParcel(Parcel in) {
            return new AutoIDAuthBean(in);
        }

        @Override
        public AutoIDAuthBean[] newArray(int size) {
            return new AutoIDAuthBean[size];
        }
    };
}
