/*
 * Hosts the input-language picker: onCreate inflates the layout, binds the toolbar, makes it the
 * action bar, puts a LanguagesFragment in the content container and sets the title and up arrow,
 * and the up arrow closes the screen.
 */
package com.bradaza.securekeyboard.activity.settings;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bradaza.securekeyboard.R;

public class PickLanguagesActivity extends AppCompatActivity {
    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_languages);
        ButterKnife.bind(this);

        // getSupportActionBar below reads the bar set here, so this call has to come first.
        setSupportActionBar(mToolbar);

        FragmentTransaction lFragmentTransaction = getFragmentManager().beginTransaction();
        // replace drops whatever fragment already sits in the container, so a re-created activity
        // shows one LanguagesFragment, tagged "general".
        lFragmentTransaction.replace(R.id.content, new LanguagesFragment(), "general");
        lFragmentTransaction.commit();

        getSupportActionBar().setTitle(R.string.input_languages);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
