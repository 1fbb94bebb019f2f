/*
 * Two public strings; @Keep stops code shrinking from removing or renaming them.
 */
package com.obbevel.mygold.drama;

import androidx.annotation.Keep;

/**
 * One option of the "not interested" popup: key is sent, value is shown.
 */
@Keep
public class CloseOptionModel {
    public String key;
    public String value;
}
