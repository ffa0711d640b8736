/*
 * Builds a PopupWindow from settings collected in a builder. The content view, size, animation
 * style, outside-touch flag and a callback are stored one by one, and create() applies them in a
 * single step.
 */
package com.quasalin.project.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

public class PopupWindowUtils {

    /**
     * 通用PopupWindow, 由Builder创建
     */
    public static class CommonPopupWindow extends PopupWindow {

        /**
         * The private constructor means the window can only be built through Builder.create().
         */
        private CommonPopupWindow(Context context) {
            super(context);
        }

        public interface ViewInterface {
            /**
             * create() always passes 0 as layoutResId, so only the view argument carries data.
             */
            void getChildView(View view, int layoutResId);
        }

        public static class Builder {
            private Context context;
            private View view;
            /**
             * Width and height stay 0 unless setWidthAndHeight is called.
             */
            private int width;
            private int height;
            /**
             * -1 marks "not set", which leaves the window's default animation in place.
             */
            private int animationStyle = -1;
            private ViewInterface listener;
            private boolean outsideTouchable = true;

            public Builder(Context context) {
                this.context = context;
            }

            public Builder setView(View view) {
                this.view = view;
                return this;
            }

            public Builder setWidthAndHeight(int width, int height) {
                this.width = width;
                this.height = height;
                return this;
            }

            public Builder setAnimationStyle(int animationStyle) {
                this.animationStyle = animationStyle;
                return this;
            }

            public Builder setViewOnclickListener(ViewInterface listener) {
                this.listener = listener;
                return this;
            }

            public Builder setOutsideTouchable(boolean touchable) {
                this.outsideTouchable = touchable;
                return this;
            }

            public CommonPopupWindow create() {
                CommonPopupWindow popupWindow = new CommonPopupWindow(context);
                popupWindow.setContentView(view);
                popupWindow.setWidth(width);
                popupWindow.setHeight(height);
                if (animationStyle != -1) {
                    popupWindow.setAnimationStyle(animationStyle);
                }
                // A non-null background lets touches outside the window be seen as outside
                // touches. Together with setOutsideTouchable, this lets such a touch dismiss the
                // window.
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.setOutsideTouchable(outsideTouchable);
                // Being focusable lets the window take key events such as back while it is shown.
                popupWindow.setFocusable(true);
                if (listener != null) {
                    // The callback runs on the content view before create() returns, so listeners
                    // can be bound before the window is shown.
                    listener.getChildView(view, 0);
                }
                return popupWindow;
            }
        }
    }
}
