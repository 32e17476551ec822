/*
 * Launcher screen: one button for each horoscope screen.
 */
package leo.daily.horoscopes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import leo.daily.horoscopes.R;

/**
 * Each tap starts the paired screen with an explicit intent; the layout is set in onCreate before
 * the buttons are looked up, because opensOnClick finds them with findViewById.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    public void initialize() {
        opensOnClick(R.id.btn_daily, DailyHoroscopeActivity.class);
        opensOnClick(R.id.btn_yearly, HoroscopeYearlyActivity.class);
        opensOnClick(R.id.btn_compatibility, HoroscopeCompatibilityActivity.class);
        opensOnClick(R.id.btn_zodiac, NewHoroscopeZodiacActivity.class);
    }

    /**
     * Wires one launcher button to one screen class; screen is final so the anonymous listener can
     * capture it.
     */
    private void opensOnClick(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity.this is needed because inside the anonymous listener plain this is
                // the listener, not a Context.
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }
}
