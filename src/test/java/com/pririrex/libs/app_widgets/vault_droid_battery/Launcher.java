package com.pririrex.libs.app_widgets.vault_droid_battery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric stands in for the launcher. It sets the battery level, adds a widget,
 * opens the configure screen for it, taps a theme and prints what the widget then shows.
 * Run: mvn test -Dtest=Launcher -Dbattery=57 -Dtheme=1
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception
    {
        Host.setBatteryPercent(Integer.parseInt(System.getProperty("battery", "57")));
        final int appWidgetId = Host.addWidget();

        final ActivityAppWidgetSettings activity = Host.openConfigureScreen(appWidgetId);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.nw__vault_droid_battery__recycler);
        list.findViewHolderForAdapterPosition(Integer.parseInt(System.getProperty("theme", "0"))).itemView
                .findViewById(R.id.nw__vault_droid_battery__image).performClick();
        Host.runStartedServices();

        System.out.println("Configure screen result: " + (shadowOf(activity).getResultCode() == Activity.RESULT_OK ? "OK" : "CANCELED"));
        System.out.println("Widget " + appWidgetId + " shows: " + Host.shows(appWidgetId));
    }
}
