/*
 * Zodiac characteristic screen: the sign's bundled characteristic text with the comments and the
 * reply box of block 3.
 */
package leo.daily.horoscopes.activity;

import android.os.Bundle;

import leo.daily.horoscopes.R;

public class NewHoroscopeZodiacActivity extends AbstractHoroActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zodiac_characteristic);
    }

    @Override
    protected int getBlockNumber() {
        return 3;
    }
}
