/*
 * Robolectric tests of the battery widget provider, driven as the widget host and the system would
 * drive it. They add widgets, send enabled, disabled, options-changed and battery broadcasts, fire
 * the scheduled alarm and delete widgets. After running the started services, each test reads what
 * the widget shows as "percent% drawable-name". A theme index is often switched without a redraw,
 * so the new theme appears only where the widget really was redrawn.
 */
package com.pririrex.libs.app_widgets.vault_droid_battery.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.pririrex.libs.app_widgets.vault_droid_battery.Host;
import com.pririrex.libs.app_widgets.vault_droid_battery.utils.LibSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class VaultDroidBatteryAppWidgetProviderTest {

    /**
     * The level number is appended to these drawable-name prefixes, e.g. THEME_0 + 60.
     */
    private static final String THEME_0 = "nw__vault_droid_battery__theme_0__battery_";
    private static final String THEME_1 = "nw__vault_droid_battery__theme_1__battery_";

    private final Context context = Host.context();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    @Before
    public void setUp()
    {
        // At 57% the widgets fall in the 41 to 60 band, so they show the _60 drawable unless a
        // test changes the battery.
        Host.setBatteryPercent(57);
    }

    /** Sends {@code intent} to the provider as the widget host does, and delivers it. */
    private void sendToProvider(Intent intent)
    {
        // setComponent makes the broadcast explicit for the provider class. sendBroadcast only
        // queues it, and idling the main looper delivers it.
        context.sendBroadcast(intent.setComponent(new ComponentName(context, VaultDroidBatteryAppWidgetProvider.class)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addedWidgetShowsPercentAndTheDrawableOfTheLowestLevelAtOrAboveIt() throws Exception
    {
        // Each pair is a percent and its expected drawable level. The 20/21 and 80/81 pairs check
        // that the bands include their upper bounds. A fresh widget each round means no saved
        // percent can cause a skip.
        for (int[] percentAndLevel : new int[][]{{20, 20}, {21, 40}, {57, 60}, {80, 80}, {81, 100}}) {
            Host.setBatteryPercent(percentAndLevel[0]);
            final int appWidgetId = Host.addWidget();
            Host.runStartedServices();
            assertEquals(percentAndLevel[0] + "% " + THEME_0 + percentAndLevel[1], Host.shows(appWidgetId));
        }
    }

    @Test
    public void enabledArmsOneMinuteScheduleThatRedrawsOnlyWidgetsWhosePercentChanged() throws Exception
    {
        sendToProvider(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        final ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The schedule repeats every 60 000 ms, which is one minute.
        assertEquals(60_000L, alarm.getIntervalMs());

        // This widget is drawn at 57%, and the battery then moves to 90%.
        final int changed = Host.addWidget();
        Host.runStartedServices();
        Host.setBatteryPercent(90);
        // This widget is drawn at 90%, so its saved percent already matches the current one.
        final int unchanged = Host.addWidget();
        Host.runStartedServices();
        // A new theme shows only where the widget is redrawn.
        LibSettings.AppWidgets.setBackgroundIndex(context, changed, 1);
        LibSettings.AppWidgets.setBackgroundIndex(context, unchanged, 1);

        // Firing the alarm's PendingIntent sends the scheduled update broadcast. Only the widget
        // saved at 57% differs from 90%, so only it picks up theme 1.
        alarm.operation.send();
        Host.runStartedServices();
        assertEquals("90% " + THEME_1 + "100", Host.shows(changed));
        assertEquals("90% " + THEME_0 + "100", Host.shows(unchanged));
    }

    @Test
    public void batteryLowAndOkayRedrawEveryWidgetAtOnce() throws Exception
    {
        final int appWidgetId = Host.addWidget();
        Host.runStartedServices();
        LibSettings.AppWidgets.setBackgroundIndex(context, appWidgetId, 1);
        // A plain broadcast, not aimed at the provider. The theme switch appearing while the
        // battery stays at 57% shows that the widget is redrawn even though its percent is
        // unchanged.
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        Host.runStartedServices();
        assertEquals("57% " + THEME_1 + "60", Host.shows(appWidgetId));

        LibSettings.AppWidgets.setBackgroundIndex(context, appWidgetId, 0);
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
        Host.runStartedServices();
        assertEquals("57% " + THEME_0 + "60", Host.shows(appWidgetId));
    }

    @Test
    public void unlockArmsScheduleAndDisabledCancelsIt()
    {
        // Unlocking arms the same one-minute schedule as ACTION_APPWIDGET_ENABLED.
        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60_000L, alarms.getNextScheduledAlarm().getIntervalMs());

        sendToProvider(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        // No alarm left means the disabled broadcast cancelled the schedule.
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void resizedWidgetIsRedrawn() throws Exception
    {
        final int appWidgetId = Host.addWidget();
        Host.runStartedServices();
        LibSettings.AppWidgets.setBackgroundIndex(context, appWidgetId, 1);

        // An options change with an empty bundle stands for a resize. The theme switch shows a
        // redraw although the percent is still 57.
        sendToProvider(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, new Bundle()));
        Host.runStartedServices();
        assertEquals("57% " + THEME_1 + "60", Host.shows(appWidgetId));
    }

    @Test
    public void deletedWidgetsLoseTheirSettingsInOneBatchAndOthersKeepTheirs() throws Exception
    {
        // Settings are written directly for ids 1 to 3, with no widgets added. onDeleted is then
        // called for ids 1 and 2 only.
        for (int appWidgetId = 1; appWidgetId <= 3; appWidgetId++) {
            LibSettings.AppWidgets.setBackgroundIndex(context, appWidgetId, 1);
            LibSettings.AppWidgets.setLastBatteryPercent(context, appWidgetId, 50);
        }
        new VaultDroidBatteryAppWidgetProvider().onDeleted(context, new int[]{1, 2});
        // The settings are removed through a started service, so they are still present until it
        // runs.
        Host.runStartedServices();

        for (int appWidgetId = 1; appWidgetId <= 3; appWidgetId++) {
            // -1 is what the getters return for a key that was never set.
            assertEquals(appWidgetId == 3 ? 1 : -1, LibSettings.AppWidgets.getBackgroundIndex(context, appWidgetId));
            assertEquals(appWidgetId == 3 ? 50 : -1, LibSettings.AppWidgets.getLastBatteryPercent(context, appWidgetId));
        }
    }
}
