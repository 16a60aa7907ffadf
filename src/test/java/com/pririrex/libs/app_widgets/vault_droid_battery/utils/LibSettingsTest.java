/*
 * Robolectric tests of the per-widget store in LibSettings. Values are kept per widget id, and -1
 * is returned for keys never set. A later write replaces an earlier one, and an unset or
 * out-of-range theme index falls back to theme 0. The first access copies settings from an older
 * database file and then deletes that file.
 */
package com.pririrex.libs.app_widgets.vault_droid_battery.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pririrex.libs.app_widgets.vault_droid_battery.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibSettingsTest {

    private final Context context = Host.context();

    @Test
    public void keepsIndexAndPercentPerWidgetWithMinusOneWhenNeverSet()
    {
        LibSettings.AppWidgets.setBackgroundIndex(context, 1, 1);
        LibSettings.AppWidgets.setLastBatteryPercent(context, 1, 57);
        // The second write, 58, replaces 57 for the same widget.
        LibSettings.AppWidgets.setLastBatteryPercent(context, 1, 58);

        assertEquals(1, LibSettings.AppWidgets.getBackgroundIndex(context, 1));
        assertEquals(58, LibSettings.AppWidgets.getLastBatteryPercent(context, 1));
        assertEquals(-1, LibSettings.AppWidgets.getBackgroundIndex(context, 2));
        assertEquals(-1, LibSettings.AppWidgets.getLastBatteryPercent(context, 2));
    }

    @Test
    public void backgroundFallsBackToThemeZeroWhenIndexIsUnsetOrOutOfRange()
    {
        final List<LibSettings.AppWidgets.Background> themes = LibSettings.AppWidgets.getBackgrounds(context);
        LibSettings.AppWidgets.setBackgroundIndex(context, 1, 1);
        // themes.size() is one past the last valid index, and -5 below covers a negative index.
        LibSettings.AppWidgets.setBackgroundIndex(context, 2, themes.size());
        LibSettings.AppWidgets.setBackgroundIndex(context, 3, -5);

        assertEquals(themes.get(1), LibSettings.AppWidgets.getBackground(context, 1));
        // 2 and 3 are out of range, 4 was never set.
        for (int appWidgetId = 2; appWidgetId <= 4; appWidgetId++)
            assertEquals(themes.get(0), LibSettings.AppWidgets.getBackground(context, appWidgetId));
    }

    @Test
    public void firstOpenCopiesTheOldDatabaseThenDeletesIt()
    {
        final String oldDbFileName = "pip-tec-battery-widget.settings.8e3b3b2c-fcaa-47e6-9025-a66d305aaa25.sqlite";
        final SQLiteDatabase oldDb = context.openOrCreateDatabase(oldDbFileName, Context.MODE_PRIVATE, null);
        // The old file uses the same simple_settings key/value layout. Its keys are the setting
        // name followed by the widget id, here 7.
        oldDb.execSQL("CREATE TABLE simple_settings (key TEXT, value TEXT)");
        oldDb.execSQL("INSERT INTO simple_settings VALUES ('appwidgets.background_index.7', '1'),"
                + " ('appwidgets.last_battery_percent.7', '42')");
        oldDb.close();

        // This is the first LibSettings access in the test, so it is the one that copies the old
        // values into the new store.
        assertEquals(1, LibSettings.AppWidgets.getBackgroundIndex(context, 7));
        assertEquals(42, LibSettings.AppWidgets.getLastBatteryPercent(context, 7));
        // After the copy, the old database file is deleted.
        assertFalse(context.getDatabasePath(oldDbFileName).exists());
    }
}
