package co.melrenex.pinkbird.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.constants.PeriodFragment;

/**
 * Host of the quick daily log page (PeriodFragment); the page's cancel, save and "more" actions
 * finish this screen.
 */
public class LaunchLogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after a restore the fragment manager brings back the existing
        // page, so a second copy is not stacked on it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, PeriodFragment.newInstance()).commit();
        }
    }
}
