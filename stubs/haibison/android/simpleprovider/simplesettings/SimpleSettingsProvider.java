// Stand-in for haibison.android.simpleprovider, which no registry here serves: called members only.
package haibison.android.simpleprovider.simplesettings;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import haibison.android.simpleprovider.SimpleContract;
import haibison.android.simpleprovider.SimpleProvider;

/**
 * Key/value settings in one table, {@link SimpleSettings}, of the database file named by
 * {@link #getDatabaseFileName()}.
 */
public abstract class SimpleSettingsProvider extends SimpleProvider {

    @Table("simple_settings")
    public static final class SimpleSettings {

        /** Stores {@code value} under {@code key}, replacing an older value. */
        public static void setValue(Context context, Class<? extends SimpleSettingsProvider> providerClass, String key,
                                    Object value)
        {
            final ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", String.valueOf(value));
            context.getContentResolver().insert(SimpleContract.getContentUri(context, providerClass, SimpleSettings.class),
                    values);
        }

        /** @return the value stored under {@code key}, or {@code defaultValue} if there is none. */
        public static int getInt(Context context, Class<? extends SimpleSettingsProvider> providerClass, String key,
                                 int defaultValue)
        {
            final Cursor cursor = context.getContentResolver().query(
                    SimpleContract.getContentUri(context, providerClass, SimpleSettings.class),
                    new String[]{"value"}, "key=?", new String[]{key}, null);
            try {
                return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : defaultValue;
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
    }

    private static final String TABLE = SimpleSettings.class.getAnnotation(Table.class).value();

    private SQLiteOpenHelper mDbHelper;

    protected abstract String getDatabaseFileName();

    /** Called once, inside the transaction that creates the database file. */
    protected void onAfterDatabaseCreated(SQLiteDatabase db)
    {
    }

    @Override
    public boolean onCreate()
    {
        mDbHelper = new SQLiteOpenHelper(getContext(), getDatabaseFileName(), null, 1) {

            @Override
            public void onCreate(SQLiteDatabase db)
            {
                db.execSQL("CREATE TABLE " + TABLE + " (key TEXT NOT NULL UNIQUE, value TEXT)");
                onAfterDatabaseCreated(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
            {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        return mDbHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null,
                sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        final long id = mDbHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return mDbHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return mDbHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }
}
