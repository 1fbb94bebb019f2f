/*
 * Plain data with a nested Option per choice; both classes carry @Keep so shrinking leaves every
 * field name in place.
 */
package com.obbevel.mygold.drama;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The drama-preference dialog (config hobbyToast): a title, the options and the skip text.
 */
@Keep
public class SexDramaModel {
    public String title;
    public String jumpText;
    public List<Option> options;

    @Keep
    public static class Option {
        public String value;
        public String desc;
        public String subDesc;
    }
}
