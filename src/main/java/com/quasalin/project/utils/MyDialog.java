/*
 * Holds the app's small reusable dialog: a plain Dialog with a caller-supplied content view, a
 * transparent window background and, where the platform has one, a transparent title divider.
 */
package com.quasalin.project.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public class MyDialog extends Dialog {

    public MyDialog(Context context, View view) {
        super(context);
        setContentView(view);
        // A BitmapDrawable with no bitmap draws nothing, so the window behind the supplied view is
        // see-through.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        try {
            // If the platform has no such id, getIdentifier gives 0 and findViewById gives null;
            // the resulting exception is caught and printed, and the dialog still works.
            int dividerID = context.getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = findViewById(dividerID);
            // 分隔线透明
            divider.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
