/*
 * Lets the user pick a background for a battery home-screen widget while the widget is being
 * configured. onCreate reads the background list from LibSettings. With no backgrounds it closes,
 * with exactly one it reports success straight away, and otherwise it shows one preview per
 * background in a vertical list. Tapping a preview stores that index for the widget id, asks the
 * updater service to force a redraw of that widget, and returns RESULT_OK with the widget id
 * before finishing.
 */
package com.pririrex.libs.app_widgets.vault_droid_battery;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririrex.libs.app_widgets.vault_droid_battery.services.AppWidgetsUpdaterService;
import com.pririrex.libs.app_widgets.vault_droid_battery.utils.LibSettings;
import com.pririrex.libs.commons.activities.BaseActivityAppWidgetSettings;

import java.util.List;

public class ActivityAppWidgetSettings extends BaseActivityAppWidgetSettings {

    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout id is set on the builder before super.onCreate, so it is already in place
        // while the base activity's own creation runs.
        assignIntentBuilder(this, getIntent())
                .setLayoutId(R.layout.nw__vault_droid_battery__activity_app_widget_settings);
        super.onCreate(savedInstanceState);

        // The base onCreate may already have finished the activity, and in that case no list is
        // set up.
        if (!isFinishing()) {
            final List<LibSettings.AppWidgets.Background> backgrounds = LibSettings.AppWidgets
                    .getBackgrounds(this);
            if (backgrounds.isEmpty())
                finish();
            else if (backgrounds.size() == 1) {
                // With one background there is nothing to choose, so no index is stored. Later,
                // getBackground sees the default -1, falls back to index 0, and so gets that
                // single entry.
                setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, getAppWidgetId()));
                finish();
            } else {
                // Two or more backgrounds: show a preview list so the user can choose.
                mRecyclerView = findViewById(R.id.nw__vault_droid_battery__recycler);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                        false));
                // The adapter gets the same list returned by getBackgrounds, so a row position
                // equals the index that getBackground later resolves.
                mRecyclerView.setAdapter(new WidgetPreviewAdapter(backgrounds));
            }
        }
    }

    private class WidgetPreviewAdapter extends RecyclerView.Adapter<WidgetPreviewAdapter.ViewHolder> {

        private final List<LibSettings.AppWidgets.Background> mBackgrounds;

        public WidgetPreviewAdapter(List<LibSettings.AppWidgets.Background> backgrounds)
        {
            mBackgrounds = backgrounds;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            final View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.nw__vault_droid_battery__list_item_app_widget_preview, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            final LibSettings.AppWidgets.Background background = mBackgrounds.get(position);
            // Each row shows the scheme title and the full-battery drawable as a preview of that
            // background.
            holder.text.setText(background.colorScheme.resTitle);
            holder.image.setImageResource(background.resDrawableBattery100Percent);
            holder.image.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Read from the launching intent when clicked; if the extra is absent, the id
                    // is INVALID_APPWIDGET_ID.
                    final int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                            AppWidgetManager.INVALID_APPWIDGET_ID);
                    // getAdapterPosition is read at click time rather than captured at bind time,
                    // so a recycled holder stores the row it currently shows.
                    LibSettings.AppWidgets.setBackgroundIndex(ActivityAppWidgetSettings.this, appWidgetId,
                            holder.getAdapterPosition());
                    // Forced, so the widget is redrawn with the new background right away.
                    AppWidgetsUpdaterService.startToUpdateAppWidgets(ActivityAppWidgetSettings.this,
                            new int[]{appWidgetId}, true);

                    setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
                    finish();
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return mBackgrounds.size();
        }

        /**
         * Caches the title and image views of one row, so binding does not look them up again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public final TextView text;
            public final ImageView image;

            public ViewHolder(View itemView)
            {
                super(itemView);
                text = itemView.findViewById(R.id.nw__vault_droid_battery__text);
                image = itemView.findViewById(R.id.nw__vault_droid_battery__image);
            }
        }
    }
}
