package com.pririrex.libs.commons.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base configure activity of an app widget. It shows the layout named on its intent, and finishes
 * with {@link #RESULT_CANCELED} unless a subclass sets another result.
 */
public class BaseActivityAppWidgetSettings extends Activity {

    private static final String EXTRA_LAYOUT_ID = BaseActivityAppWidgetSettings.class.getName() + ".LAYOUT_ID";

    /** @return a builder that writes into {@code intent}, the intent that starts {@code activity}. */
    public static IntentBuilder assignIntentBuilder(Activity activity, Intent intent)
    {
        return new IntentBuilder(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Backing out before a choice is made cancels adding the widget.
        setResult(RESULT_CANCELED);
        if (getAppWidgetId() == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        setContentView(getIntent().getIntExtra(EXTRA_LAYOUT_ID, 0));
    }

    /** @return the id of the widget to configure, or {@link AppWidgetManager#INVALID_APPWIDGET_ID}. */
    protected int getAppWidgetId()
    {
        return getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    public static class IntentBuilder {

        private final Intent mIntent;

        private IntentBuilder(Intent intent)
        {
            mIntent = intent;
        }

        public IntentBuilder setLayoutId(int layoutId)
        {
            mIntent.putExtra(EXTRA_LAYOUT_ID, layoutId);
            return this;
        }
    }
}
