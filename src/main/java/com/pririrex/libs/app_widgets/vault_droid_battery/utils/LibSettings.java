/*
 * Settings store for the widget library, built on SimpleSettingsProvider, keeping key/value rows
 * in a SQLite file whose name includes UID. After the new database is created, rows from an older
 * settings file are copied into it and that file is deleted. The nested AppWidgets holder builds
 * the list of Background themes from resources, caches it statically, and stores each widget's
 * background index and last battery percent under keys ending in the widget id. It also builds the
 * delete operation the widget provider runs when widgets are removed.
 */
package com.pririrex.libs.app_widgets.vault_droid_battery.utils;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;
import android.util.Log;

import com.pririrex.libs.app_widgets.vault_droid_battery.R;
import com.pririrex.libs.commons.Themes;

import haibison.android.simpleprovider.SimpleContract;
import haibison.android.simpleprovider.SimpleProvider;
import haibison.android.simpleprovider.simplesettings.SimpleSettingsProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Library settings.
 */
public class LibSettings extends SimpleSettingsProvider {

    /** UID */
    public static final String UID = "66d0e4a3-1053-479b-bc64-467e3a70e605";

    /** Old database filename. */
    private static final String OLD_DB_FILE_NAME = "pip-tec-battery-widget.settings.8e3b3b2c-fcaa-47e6-9025-a66d305aaa25.sqlite";

    /**
     * Used as the log tag for migration errors.
     */
    private static final String CLASSNAME = LibSettings.class.getName();

    @Override
    protected String getDatabaseFileName()
    {
        // UID in the file name keeps this store apart from the old file name.
        return "vault_droid_battery.settings." + UID + ".sqlite";
    }

    @Override
    protected void onAfterDatabaseCreated(SQLiteDatabase db)
    {
        super.onAfterDatabaseCreated(db);

        // The copy runs from the creation hook, so it happens when the new database is created.
        checkToCopyDataFromOldDb(db);
    }

    /**
     * Checks if there is an old database, copies data from it, then deletes that old database.
     */
    private void checkToCopyDataFromOldDb(SQLiteDatabase newDb)
    {
        final File oldDbFile = getContext().getDatabasePath(OLD_DB_FILE_NAME);
        // With no readable old file, the new database simply starts empty.
        if (oldDbFile == null || !oldDbFile.isFile() || !oldDbFile.canRead())
            return;

        try {
            final SQLiteDatabase oldDb = getContext().openOrCreateDatabase(OLD_DB_FILE_NAME, Context.MODE_PRIVATE, null);
            Cursor cursor = null;
            try {
                // The table name comes from the Table annotation on SimpleSettings, so rows are
                // read from and written to the same table name in both files.
                final String tableName = SimpleSettings.class.getAnnotation(SimpleProvider.Table.class).value();
                cursor = oldDb.query(tableName, new String[]{"key", "value"},
                        null, null, null, null, null);
                // moveToFirst is false for an empty table, so nothing is copied.
                if (cursor != null && cursor.moveToFirst()) {
                    final int colKey = cursor.getColumnIndex("key");
                    final int colValue = cursor.getColumnIndex("value");
                    do {
                        final ContentValues values = new ContentValues();
                        values.put("key", cursor.getString(colKey));
                        values.put("value", cursor.getString(colValue));
                        // Keys and values are copied as strings, row by row, into the new table.
                        newDb.insert(tableName, null, values);
                    } while (cursor.moveToNext());
                }
            } catch (Throwable t) {
                // Any failure during the copy is logged and ends it; rows copied so far stay, and
                // the cursor and old database are still closed below.
                Log.e(CLASSNAME, t.getMessage(), t);
            } finally {
                if (cursor != null)
                    cursor.close();
                oldDb.close();
            }
        } catch (SQLiteException e) {
            // Covers a failure to open the old file; the finally block still deletes it.
            Log.e(CLASSNAME, e.getMessage(), e);
        } finally {
            // The old database is not needed anymore, whatever the outcome.
            oldDbFile.delete();
            // Also registers the file for deletion when the VM exits, in addition to the immediate
            // delete above.
            oldDbFile.deleteOnExit();
        }
    }

    /**
     * Static-only holder for per-widget settings and the theme list; the private constructor
     * blocks instances.
     */
    public static final class AppWidgets {

        /** Key holds the index of the used background to draw on 4x4 app widget. */
        private static final String
                KEY_PREFIX = "appwidgets.",
                KEY_BACKGROUND_INDEX = KEY_PREFIX + "background_index",
                KEY_LAST_BATTERY_PERCENT = KEY_PREFIX + "last_battery_percent";

        /** Use {@link #getBackgrounds(Context)}. */
        private static List<Background> mBackgrounds;

        private AppWidgets()
        {
        }

        /**
         * The first call reads the theme array and caches the result; later calls return that same
         * list whatever context they pass.
         */
        public static List<Background> getBackgrounds(Context context)
        {
            if (mBackgrounds != null)
                return mBackgrounds;
            else {
                final TypedArray ta = context.getResources().obtainTypedArray(R.array.nw__vault_droid_battery__app_widget_themes);
                try {
                    final List<Background> result = new ArrayList<>();
                    int resStyle;
                    Themes.ColorScheme colorScheme;
                    int /* Backgrounds. */
                            resBgrBattery20Percent, resBgrBattery40Percent,
                            resBgrBattery60Percent, resBgrBattery80Percent, resBgrBattery100Percent;
                    TypedArray attrs;
                    for (int i = 0; i < ta.length(); i++) {
                        // Each array entry is a style resource id; an entry that is not a resource
                        // gives 0.
                        resStyle = ta.getResourceId(i, 0);

                        colorScheme = Themes.ColorScheme.getColorScheme(context, resStyle);

                        // Five drawable ids are read from the style, one per battery level, and a
                        // missing attribute yields 0.
                        attrs = context.obtainStyledAttributes(resStyle, R.styleable.Nw_VaultDroidBattery__Theme);
                        // Get textures.
                        resBgrBattery20Percent = attrs.getResourceId(R.styleable
                                .Nw_VaultDroidBattery__Theme_nw__vault_droid_battery__bgr__battery_20__4x4, 0);
                        resBgrBattery40Percent = attrs.getResourceId(R.styleable
                                .Nw_VaultDroidBattery__Theme_nw__vault_droid_battery__bgr__battery_40__4x4, 0);
                        resBgrBattery60Percent = attrs.getResourceId(R.styleable
                                .Nw_VaultDroidBattery__Theme_nw__vault_droid_battery__bgr__battery_60__4x4, 0);
                        resBgrBattery80Percent = attrs.getResourceId(R.styleable
                                .Nw_VaultDroidBattery__Theme_nw__vault_droid_battery__bgr__battery_80__4x4, 0);
                        resBgrBattery100Percent = attrs.getResourceId(R.styleable
                                .Nw_VaultDroidBattery__Theme_nw__vault_droid_battery__bgr__battery_100__4x4, 0);

                        // Each styled-attributes array is recycled after its reads, before the
                        // next style is processed.
                        attrs.recycle();

                        result.add(new Background(colorScheme,
                                resBgrBattery20Percent,
                                resBgrBattery40Percent,
                                resBgrBattery60Percent,
                                resBgrBattery80Percent,
                                resBgrBattery100Percent));
                    }

                    // The cache is set only after the whole loop succeeds; if an exception
                    // escapes, mBackgrounds stays null and ta is still recycled.
                    return mBackgrounds = result;
                } finally {
                    ta.recycle();
                }
            }
        }

        /**
         * Changes the background of the app widget.
         */
        public static final void setBackgroundIndex(Context context, int appWidgetId, int backgroundIndex)
        {
            // Keys are per widget: widget id 42 uses "appwidgets.background_index.42".
            SimpleSettings.setValue(context, LibSettings.class, KEY_BACKGROUND_INDEX + "." + appWidgetId,
                    backgroundIndex);
        }

        /** @return the index of the background, not color index. By default is {@code -1}. */
        public static final int getBackgroundIndex(Context context, int appWidgetId)
        {
            // Returns -1 until an index has been stored for this widget.
            return SimpleSettings.getInt(context, LibSettings.class, KEY_BACKGROUND_INDEX + "." + appWidgetId, -1);
        }

        /** If background index is {@code < 0 || >= backgrounds.size()}, return default. */
        @NonNull
        public static final Background getBackground(Context context, int appWidgetId)
        {
            final List<Background> backgrounds = getBackgrounds(context);
            int backgroundIndex = getBackgroundIndex(context, appWidgetId);
            // Out-of-range indexes map to 0: with 3 backgrounds, both -1 and 5 select entry 0.
            // This requires at least one background.
            if (backgroundIndex < 0 || backgroundIndex >= backgrounds.size())
                backgroundIndex = 0;
            return backgrounds.get(backgroundIndex);
        }

        public static final void setLastBatteryPercent(Context context, int appWidgetId, int batteryPercent)
        {
            // Keyed per widget like the background index, under "appwidgets.last_battery_percent."
            // plus the id.
            SimpleSettings.setValue(context, LibSettings.class, KEY_LAST_BATTERY_PERCENT + "." + appWidgetId,
                    batteryPercent);
        }

        public static final int getLastBatteryPercent(Context context, int appWidgetId)
        {
            // Returns -1 when no reading has been stored for this widget.
            return SimpleSettings.getInt(context, LibSettings.class, KEY_LAST_BATTERY_PERCENT + "." + appWidgetId, -1);
        }

        public static final ContentProviderOperation getCpoToDeleteAppWidgetSettings(Context context, int appWidgetId)
        {
            // sqlEscapeString quotes each key, so for id 7 the selection reads
            // key='appwidgets.background_index.7' OR key='appwidgets.last_battery_percent.7'.
            return ContentProviderOperation
                    .newDelete(SimpleContract.getContentUri(context, LibSettings.class, SimpleSettings.class))
                    .withSelection("key=" + DatabaseUtils.sqlEscapeString(KEY_BACKGROUND_INDEX + "." + appWidgetId)
                                    + " OR " +
                                    "key=" + DatabaseUtils.sqlEscapeString(KEY_LAST_BATTERY_PERCENT + "." + appWidgetId)
                            , null)
                    .build();
        }

        /**
         * One selectable theme: its color scheme plus a drawable id for each battery level from 20
         * to 100 percent, any of which may be 0 when the style lacks it.
         */
        public static class Background {

            public static final float
                    BATTERY_SYMBOL_HEIGHT_SP = 10f,
                    BATTERY_SYMBOL_BORDER_SIZE_DIP = 2.5f,
                    TEXT_SIZE_SP = 11.5f;

            public final Themes.ColorScheme colorScheme;
            public final int
                    resDrawableBattery20Percent,
                    resDrawableBattery40Percent,
                    resDrawableBattery60Percent,
                    resDrawableBattery80Percent,
                    resDrawableBattery100Percent;

            /**
             * A constructor.
             *
             * @param colorScheme color scheme of the {@code Theme}.
             */
            Background(@NonNull Themes.ColorScheme colorScheme, int resDrawableBattery20Percent,
                       int resDrawableBattery40Percent, int resDrawableBattery60Percent,
                       int resDrawableBattery80Percent, int resDrawableBattery100Percent)
            {
                this.colorScheme = colorScheme;
                this.resDrawableBattery20Percent = resDrawableBattery20Percent;
                this.resDrawableBattery40Percent = resDrawableBattery40Percent;
                this.resDrawableBattery60Percent = resDrawableBattery60Percent;
                this.resDrawableBattery80Percent = resDrawableBattery80Percent;
                this.resDrawableBattery100Percent = resDrawableBattery100Percent;
            }//ctor
        }
    }
}
