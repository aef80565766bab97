/* Stand-in for com.lzy.imagepicker, not served by any registry: the result constants this app reads. */
package com.lzy.imagepicker;

public class ImagePicker {
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
}
