/*
 * Static string keys and a free-use count shared across the app; @Keep stops code shrinking from
 * removing or renaming them.
 */
package com.dalritor.metaldetector.utils;

import androidx.annotation.Keep;

@SuppressWarnings("unused")
@Keep
public class Constant {

    public static final String INDEX = "index";
    public static final String FLAG = "flag";
    public static final String SETTINGS = "settings";
    public static final String FREE = "free";

    /**
     * 保存免费次数
     */
    public static final int FREE_COUNT = 1;

}
