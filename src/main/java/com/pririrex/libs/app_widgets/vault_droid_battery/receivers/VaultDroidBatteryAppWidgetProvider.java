/*
 * Home-screen widget provider that redraws battery widgets by passing their ids to
 * AppWidgetsUpdaterService. Battery-low and battery-okay broadcasts force an update of every
 * widget of this provider. User-present, onEnabled and onUpdate schedule a periodic update every
 * minute through the base class, and onDisabled cancels that schedule. onDeleted removes each
 * deleted widget's stored settings from LibSettings in one batch of content-provider operations.
 */
package com.pririrex.libs.app_widgets.vault_droid_battery.receivers;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.pririrex.libs.app_widgets.vault_droid_battery.services.AppWidgetsUpdaterService;
import com.pririrex.libs.app_widgets.vault_droid_battery.utils.LibSettings;
import com.pririrex.libs.commons.appwidgets.BaseAppWidgetProvider;

import haibison.android.simpleprovider.SimpleProvider;
import haibison.android.simpleprovider.services.CPOExecutor;

import java.util.ArrayList;
import java.util.List;

public class VaultDroidBatteryAppWidgetProvider extends BaseAppWidgetProvider {

    /**
     * One minute, passed as the delay when scheduling periodic updates.
     */
    private static final long APP_WIDGETS_UPDATE_INTERVAL = DateUtils.MINUTE_IN_MILLIS;

    @Override
    protected void onUpdateAllAppWidgets(Context context)
    {
        // The periodic path is not forced, unlike the battery broadcasts and the system update
        // callbacks.
        updateAllAppWidgets(context, false);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Low and okay both mark a change in battery state, so every widget is redrawn with force.
        if (Intent.ACTION_BATTERY_LOW.equals(intent.getAction())) {
            updateAllAppWidgets(context, true);
        } else if (Intent.ACTION_BATTERY_OKAY.equals(intent.getAction())) {
            updateAllAppWidgets(context, true);
        } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            // Unlocking the device only re-arms the one-minute schedule; it does not redraw
            // immediately.
            scheduleToUpdateAllAppWidgets(context, APP_WIDGETS_UPDATE_INTERVAL);
        } else
            super.onReceive(context, intent);
    }

    @Override
    public void onEnabled(Context context)
    {
        super.onEnabled(context);
        scheduleToUpdateAllAppWidgets(context, APP_WIDGETS_UPDATE_INTERVAL);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // The schedule is re-armed on each system update as well as in onEnabled.
        scheduleToUpdateAllAppWidgets(context, APP_WIDGETS_UPDATE_INTERVAL);

        // Only the ids the system passed in are redrawn here.
        updateAllAppWidgets(context, appWidgetIds, true);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions)
    {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // After an options change, only that one widget is redrawn, with force.
        updateAllAppWidgets(context, new int[]{appWidgetId}, true);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
        super.onDeleted(context, appWidgetIds);

        // Delete settings.
        final List<ContentProviderOperation> cpos = new ArrayList<>();
        // One delete operation per removed widget; each removes both of that widget's keys.
        for (int appWidgetId : appWidgetIds) {
            cpos.add(LibSettings.AppWidgets.getCpoToDeleteAppWidgetSettings(context, appWidgetId));
        }

        // Every operation goes to the LibSettings authorities as a single batch started through
        // CPOExecutor.
        CPOExecutor.IntentBuilder.newBatchOperations(context, 0, SimpleProvider.getAuthorities(context, LibSettings
                .class)).addOperations(cpos).start();
    }

    @Override
    public void onDisabled(Context context)
    {
        super.onDisabled(context);
        cancelScheduleToUpdateAllAppWidgets(context);
    }

    protected void updateAllAppWidgets(Context context, boolean forceUpdate)
    {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // getClass() gives the runtime class, so a subclass queries its own widget ids rather than
        // this class's.
        updateAllAppWidgets(context, appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass())),
                forceUpdate);
    }

    protected void updateAllAppWidgets(Context context, int[] appWidgetIds, boolean forceUpdate)
    {
        // With no widgets there is nothing to update, and the service is not started.
        if (appWidgetIds == null || appWidgetIds.length == 0)
            return;
        AppWidgetsUpdaterService.startToUpdateAppWidgets(context, appWidgetIds, forceUpdate);
    }
}
