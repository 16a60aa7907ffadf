// Stand-in for haibison.android.simpleprovider, which no registry here serves: called members only.
package haibison.android.simpleprovider;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public abstract class SimpleProvider extends ContentProvider {

    /** Names the table that a class describes. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Table {

        String value();
    }

    /** @return the authority that the manifest declares for {@code providerClass}. */
    public static String getAuthorities(Context context, Class<? extends ContentProvider> providerClass)
    {
        try {
            return context.getPackageManager().getProviderInfo(new ComponentName(context, providerClass), 0).authority;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
