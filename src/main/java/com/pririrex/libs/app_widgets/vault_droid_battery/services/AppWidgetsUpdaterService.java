/*
 * Redraws the battery app widgets in a background IntentService. startToUpdateAppWidgets packs the
 * widget ids and a force flag into an intent. onHandleIntent then reads the current battery
 * percent from the sticky battery broadcast, picks each widget's stored background and one of its
 * five level drawables, and pushes a RemoteViews to AppWidgetManager. The percent last drawn for
 * each widget is kept in LibSettings, so a later unforced call skips widgets whose percent is
 * unchanged.
 */
package com.pririrex.libs.app_widgets.vault_droid_battery.services;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.pririrex.libs.app_widgets.vault_droid_battery.R;
import com.pririrex.libs.app_widgets.vault_droid_battery.utils.LibSettings;

/**
 * Draws the battery app widgets.
 */
public class AppWidgetsUpdaterService extends IntentService {

    /**
     * Both keys are prefixed with the class name, so they cannot clash with other extras on the
     * same intent.
     */
    private static final String
            EXTRA_APP_WIDGET_IDS = AppWidgetsUpdaterService.class.getName() + ".APP_WIDGET_IDS",
            EXTRA_FORCE_UPDATE = AppWidgetsUpdaterService.class.getName() + ".FORCE_UPDATE";

    public AppWidgetsUpdaterService()
    {
        super(AppWidgetsUpdaterService.class.getName());
    }

    /**
     * Redraws the given widgets. Unless {@code forceUpdate}, a widget whose last drawn battery
     * percent equals the current one is left as it is.
     */
    public static void startToUpdateAppWidgets(Context context, int[] appWidgetIds, boolean forceUpdate)
    {
        context.startService(new Intent(context, AppWidgetsUpdaterService.class)
                .putExtra(EXTRA_APP_WIDGET_IDS, appWidgetIds).putExtra(EXTRA_FORCE_UPDATE, forceUpdate));
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Registering a null receiver only returns the current sticky ACTION_BATTERY_CHANGED
        // intent; nothing stays registered.
        final Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Multiplying before dividing keeps integer precision. Level 57 and scale 100 give 57;
        // level 3 and scale 5 give 300 / 5 = 60. A missing level reads as 0.
        final int batteryPercent = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        final boolean forceUpdate = intent.getBooleanExtra(EXTRA_FORCE_UPDATE, false);
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

        // These are the ids that startToUpdateAppWidgets put on the intent.
        for (int appWidgetId : intent.getIntArrayExtra(EXTRA_APP_WIDGET_IDS)) {
            // Only the percent is compared. A background change alone is therefore not drawn by an
            // unforced call.
            if (!forceUpdate && LibSettings.AppWidgets.getLastBatteryPercent(this, appWidgetId) == batteryPercent)
                continue;

            final LibSettings.AppWidgets.Background background = LibSettings.AppWidgets.getBackground(this,
                    appWidgetId);
            // Each band includes its upper bound: 20 picks the 20 drawable, 21 picks 40, 57 picks
            // 60, and 81 picks 100.
            final int resDrawable = batteryPercent <= 20 ? background.resDrawableBattery20Percent
                    : batteryPercent <= 40 ? background.resDrawableBattery40Percent
                    : batteryPercent <= 60 ? background.resDrawableBattery60Percent
                    : batteryPercent <= 80 ? background.resDrawableBattery80Percent
                    : background.resDrawableBattery100Percent;

            final RemoteViews views = new RemoteViews(getPackageName(), R.layout.nw__vault_droid_battery__app_widget);
            views.setImageViewResource(R.id.nw__vault_droid_battery__image, resDrawable);
            views.setTextViewText(R.id.nw__vault_droid_battery__text, batteryPercent + "%");
            views.setTextViewTextSize(R.id.nw__vault_droid_battery__text, TypedValue.COMPLEX_UNIT_SP,
                    LibSettings.AppWidgets.Background.TEXT_SIZE_SP);
            appWidgetManager.updateAppWidget(appWidgetId, views);

            // The percent is saved only after the view was pushed, so the next unforced call
            // compares against what the widget really shows.
            LibSettings.AppWidgets.setLastBatteryPercent(this, appWidgetId, batteryPercent);
        }
    }
}
