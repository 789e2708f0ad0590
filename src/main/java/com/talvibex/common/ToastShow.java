/*
 * Shows short or long toasts. For exception messages, Constant.exception_toast decides whether the
 * message is toasted or passed to the project's Log class.
 */
package com.talvibex.common;

import android.content.Context;
import android.widget.Toast;

public class ToastShow {

    public static void Long(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void Short(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void exception(Context context, String msg) {
        if (Constant.exception_toast) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            // The "" + prefix turns a null msg into the text "null" instead of passing null.
            Log.e("exception_toast >>> ", "" + msg);
        }
    }
}
