// Stand-in for haibison.android.simpleprovider, which no registry here serves: called members only.
package haibison.android.simpleprovider;

import android.content.Context;
import android.net.Uri;

public final class SimpleContract {

    /** @return {@code content://AUTHORITY/TABLE} of {@code table}, a class annotated with {@link SimpleProvider.Table}. */
    public static Uri getContentUri(Context context, Class<? extends SimpleProvider> providerClass, Class<?> table)
    {
        return Uri.parse("content://" + SimpleProvider.getAuthorities(context, providerClass) + "/"
                + table.getAnnotation(SimpleProvider.Table.class).value());
    }
}
