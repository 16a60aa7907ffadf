/*
 * Robolectric tests of the widget configure screen. One walks the launcher's path: it adds a
 * widget, opens the screen, taps the second theme and runs the services that were started. It then
 * checks the saved theme index, the redrawn widget and an OK result that carries the widget id.
 * The other test opens the screen without a widget id and expects it to finish cancelled.
 */
package com.pririrex.libs.app_widgets.vault_droid_battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririrex.libs.app_widgets.vault_droid_battery.utils.LibSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityAppWidgetSettingsTest {

    @Test
    public void listsThemesAndSavesTheTappedOneForTheWidget() throws Exception
    {
        // A battery at 100% makes every list preview and the widget use the _battery_100 drawable,
        // because 81 to 100 is the top band.
        Host.setBatteryPercent(100);
        final int appWidgetId = Host.addWidget();
        final Activity activity = Host.openConfigureScreen(appWidgetId);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.nw__vault_droid_battery__recycler);

        // The list holds exactly two themes, titled Bars and Dots in index order, and item i
        // previews the theme_i drawable.
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < 2; i++) {
            final View item = list.getChildAt(i);
            assertEquals(i == 0 ? "Bars" : "Dots", ((TextView) item.findViewById(R.id.nw__vault_droid_battery__text)).getText());
            assertEquals("nw__vault_droid_battery__theme_" + i + "__battery_100",
                    Host.drawableName((ImageView) item.findViewById(R.id.nw__vault_droid_battery__image)));
        }

        list.getChildAt(1).findViewById(R.id.nw__vault_droid_battery__image).performClick();
        // The widget is redrawn in started services, so nothing shows on it until they run.
        // Services queued when the widget was added run here too.
        Host.runStartedServices();

        assertEquals(1, LibSettings.AppWidgets.getBackgroundIndex(activity, appWidgetId));
        assertEquals("100% nw__vault_droid_battery__theme_1__battery_100", Host.shows(appWidgetId));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The default of -1 makes a missing extra fail the check instead of matching.
        assertEquals(appWidgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void openedWithoutWidgetIdFinishesCancelled()
    {
        // The activity is built without the configure intent, so it has no widget id extra.
        final Activity activity = Robolectric.buildActivity(ActivityAppWidgetSettings.class).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
