package com.pririrex.libs.commons.appwidgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * App widget provider that can schedule a repeating update of all of its widgets.
 */
public abstract class BaseAppWidgetProvider extends AppWidgetProvider {

    /** Action of the scheduled broadcast, sent to the provider's own class. */
    public static final String ACTION_UPDATE_ALL_APP_WIDGETS = BaseAppWidgetProvider.class.getName()
            + ".UPDATE_ALL_APP_WIDGETS";

    /** Called when the scheduled update fires. */
    protected abstract void onUpdateAllAppWidgets(Context context);

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (ACTION_UPDATE_ALL_APP_WIDGETS.equals(intent.getAction()))
            onUpdateAllAppWidgets(context);
        else
            super.onReceive(context, intent);
    }

    /** Sets a repeating alarm, replacing an older one, that fires every {@code interval} milliseconds. */
    protected void scheduleToUpdateAllAppWidgets(Context context, long interval)
    {
        getAlarmManager(context).setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + interval, interval, getUpdatePendingIntent(context));
    }

    protected void cancelScheduleToUpdateAllAppWidgets(Context context)
    {
        getAlarmManager(context).cancel(getUpdatePendingIntent(context));
    }

    private static AlarmManager getAlarmManager(Context context)
    {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent getUpdatePendingIntent(Context context)
    {
        return PendingIntent.getBroadcast(context, 0,
                new Intent(context, getClass()).setAction(ACTION_UPDATE_ALL_APP_WIDGETS),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
