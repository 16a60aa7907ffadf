package com.pririrex.libs.commons;

import android.content.Context;
import android.content.res.TypedArray;

public final class Themes {

    public static class ColorScheme {

        /** String resource id of the theme's title, {@code 0} if the style has none. */
        public final int resTitle;

        private ColorScheme(int resTitle)
        {
            this.resTitle = resTitle;
        }

        /** Reads the {@code android:title} of the theme style {@code resStyle}. */
        public static ColorScheme getColorScheme(Context context, int resStyle)
        {
            final TypedArray attrs = context.obtainStyledAttributes(resStyle, new int[]{android.R.attr.title});
            try {
                return new ColorScheme(attrs.getResourceId(0, 0));
            } finally {
                attrs.recycle();
            }
        }
    }
}
