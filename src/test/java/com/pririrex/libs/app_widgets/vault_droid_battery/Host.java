package com.pririrex.libs.app_widgets.vault_droid_battery;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririrex.libs.app_widgets.vault_droid_battery.receivers.VaultDroidBatteryAppWidgetProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/**
 * Does Android's and the launcher's part under Robolectric: the battery broadcast, adding a
 * widget, running the services that the code started, and reading what a widget shows.
 */
public final class Host {

    public static Context context()
    {
        return RuntimeEnvironment.getApplication();
    }

    public static void setBatteryPercent(int percent)
    {
        context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** Adds a widget as a launcher does; the provider gets onUpdate for it. */
    public static int addWidget()
    {
        return shadowOf(AppWidgetManager.getInstance(context())).createWidget(VaultDroidBatteryAppWidgetProvider.class,
                R.layout.nw__vault_droid_battery__app_widget);
    }

    /** Opens the configure screen for the widget as a launcher does. */
    public static ActivityAppWidgetSettings openConfigureScreen(int appWidgetId)
    {
        return Robolectric.buildActivity(ActivityAppWidgetSettings.class, new Intent(
                AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId))
                .setup().get();
    }

    /** Delivers pending broadcasts, then runs every service started so far and those that they start. */
    public static void runStartedServices() throws Exception
    {
        shadowOf(Looper.getMainLooper()).idle();
        final Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            @SuppressWarnings("unchecked") final Class<IntentService> serviceClass = (Class<IntentService>) Class
                    .forName(intent.getComponent().getClassName());
            onHandleIntent.invoke(Robolectric.buildIntentService(serviceClass, intent).create().get(), intent);
        }
    }

    /** @return what the widget shows: its text and the resource name of its drawable. */
    public static String shows(int appWidgetId)
    {
        final View view = shadowOf(AppWidgetManager.getInstance(context())).getViewFor(appWidgetId);
        final ImageView image = (ImageView) view.findViewById(R.id.nw__vault_droid_battery__image);
        return ((TextView) view.findViewById(R.id.nw__vault_droid_battery__text)).getText() + " "
                + drawableName(image);
    }

    /** @return the resource name of the drawable that {@code image} shows. */
    public static String drawableName(ImageView image)
    {
        return context().getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
