/*
 * Plain response holder with a numeric code and a message, returned by adComplate.
 */
package com.obbevel.mygold.buy;

import androidx.annotation.Keep;

@Keep
public class BaseResponseModel {
    public int code;
    public String message;
}
