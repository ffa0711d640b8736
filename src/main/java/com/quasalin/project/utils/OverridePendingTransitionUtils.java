/*
 * Applies the app's slide animations between activities; call it right after startActivity or
 * finish, since overridePendingTransition affects only the pending transition.
 */
package com.quasalin.project.utils;

import android.app.Activity;

import com.quasalin.project.R;

public class OverridePendingTransitionUtils {

    public static void entryAnim(Activity activity){
        activity.overridePendingTransition(R.anim.right_to_left_enter, R.anim.right_to_left_out);
    }

    public static void outAnim(Activity activity){
        activity.overridePendingTransition(R.anim.left_to_left_eneter, R.anim.left_to_left_out);
    }
}
