/*
 * Shows a toolbar with an up arrow over a vertical list of skin categories. onCreate fetches the
 * category list from SkinManager once and hands it to an inner adapter. For each row, the adapter
 * reads that list and the same manager to get the row's icon and title. A tap on a row sends its
 * category as an intent extra to SkinsActivity, and the up arrow finishes the activity.
 */
package com.bradaza.securekeyboard.activity.settings.skin;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.activity.BaseActivity;
import com.bradaza.securekeyboard.skins.SkinManager;
import com.welvofen.kplugins.skins.SkinCategory;

import java.util.List;

/**
 * Lists the skin categories that SkinManager holds, each with its icon and title. A tap opens
 * that category's skins in SkinsActivity.
 */
public class SkinCategoriesActivity extends BaseActivity {
    /**
     * Both fields are set in onCreate before the adapter is attached, so every bind finds them
     * filled.
     */
    private SkinManager mSkinManager;
    private List<SkinCategory> mCategories;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_categories);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The title goes through getFontableString with the medium font name, the same styling
        // SkinsActivity gives its title.
        getSupportActionBar().setTitle(getFontableString(getString(R.string.skins_title), getString(R.string.font_roboto_medium)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The application context, since SkinManager keeps the first one it is given.
        mSkinManager = SkinManager.get(getApplicationContext());
        mCategories = mSkinManager.getCategories();
        RecyclerView lRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        // A linear layout manager stacks the rows top to bottom.
        lRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        lRecyclerView.setAdapter(new CategoriesAdapter());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class CategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An anonymous subclass, since RecyclerView.ViewHolder is abstract; the row's views
            // are looked up by id at bind time rather than kept in the holder.
            return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.item_skin_category, parent, false)) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Final so the click listener can capture it; each bind installs a new listener, so a
            // recycled row opens the category it now shows.
            final SkinCategory lCategory = mCategories.get(position);
            ((ImageView) holder.itemView.findViewById(R.id.icon)).setImageDrawable(mSkinManager.getCategoryIcon(lCategory));
            ((TextView) holder.itemView.findViewById(R.id.title)).setText(mSkinManager.getCategoryTitle(lCategory));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent lIntent = new Intent(SkinCategoriesActivity.this, SkinsActivity.class);
                    // SkinsActivity reads the category back with getParcelableExtra under the same
                    // key.
                    lIntent.putExtra(SkinsActivity.EXTRA_CATEGORY, lCategory);
                    startActivity(lIntent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // An empty category list shows no rows.
            return mCategories.size();
        }
    }
}
