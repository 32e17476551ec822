/*
 * Four-page pager of horoscope texts (today, tomorrow, week, month) with tab labels kept in step
 * with the pager, a share button and a back button gated by an interstitial ad. onCreate starts
 * loading the ad first, then initialize finds the views and builds the adapter, and only then does
 * the "tab" intent extra pick the page. Swipes and tab clicks both flow through onPageSelected
 * into setTabPosition, the only place tab selection is set. The ad request honours a stored
 * consent flag.
 */
package leo.daily.horoscopes.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.fragment.NewDaylyTodayFragment;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.utils.TextParser;

public class DailyHoroscopeActivity extends FragmentActivity implements Const {
    String Tag = DailyHoroscopeActivity.class.getSimpleName();

    /**
     * Page indexes; they double as adapter positions and as values of the "tab" intent extra.
     */
    static final int TODAY_DAILY = 0;
    static final int TOMORROW_DAILY = 1;
    static final int WEEKLY_DAILY = 2;
    static final int MONTHLY_DAILY = 3;

    static final int VIEWPAGE_COUNT = 4;
    private TextView tv_daily_today;
    private TextView tv_daily_tomorrow;
    private TextView tv_daily_weekly;
    private TextView tv_daily_monthly;
    private ViewPager vp_Daily;
    /**
     * Last page reported by the pager; 0 until a page change fires.
     */
    public int currentFragment = 0;
    private ViewPagerAdapter adapterViewPager;

    private int m_HoroscopeType;

    private AdRequest adRequest;
    private InterstitialAd interstitial;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_horoscope_activities);
        initNewInterstitial();
        initialize();

        // A missing extra falls back to today's page.
        int nTabNumber = getIntent().getIntExtra("tab", TODAY_DAILY);
        vp_Daily.setCurrentItem(nTabNumber);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume, so returning to this screen jumps back to the tab from the
        // launching intent even if the user had swiped elsewhere.
        int nTabNumber = getIntent().getIntExtra("tab", TODAY_DAILY);
        vp_Daily.setCurrentItem(nTabNumber);
    }

    public void initialize() {
        m_HoroscopeType = getResources ().getInteger(R.integer.sign_id);
        findViewById(R.id.ly_back).setOnClickListener(button_clicked);
        findViewById(R.id.ry_main_toptab_home).setOnClickListener(button_clicked);
        //Tab
        tv_daily_today = (TextView) findViewById (R.id.btn_daily_today);
        tv_daily_today.setOnClickListener (button_clicked);
        tv_daily_tomorrow = (TextView) findViewById (R.id.btn_daily_tomorrow);
        tv_daily_tomorrow.setOnClickListener (button_clicked);
        tv_daily_weekly = (TextView) findViewById (R.id.btn_daily_weekly);
        tv_daily_weekly.setOnClickListener (button_clicked);
        tv_daily_monthly = (TextView) findViewById (R.id.btn_daily_monthly);
        tv_daily_monthly.setOnClickListener (button_clicked);

        vp_Daily = (ViewPager) findViewById(R.id.viewpager_daily);
        adapterViewPager = new ViewPagerAdapter(getSupportFragmentManager());
        vp_Daily.setAdapter(adapterViewPager);

        // Keeps the highlighted label in step with the page whether the change came from a swipe
        // or from a tab click calling setCurrentItem.
        vp_Daily.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentFragment = position;
                setTabPosition (currentFragment);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Highlights today's label before any page event; the intent tab set after initialize then
        // moves it through onPageSelected.
        setTabPosition (currentFragment);
    }

    /*onClickListener*/
    View.OnClickListener button_clicked = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId ()){
                case R.id.btn_daily_today:
                    vp_Daily.setCurrentItem (TODAY_DAILY);
                    break;
                case R.id.btn_daily_tomorrow:
                    vp_Daily.setCurrentItem (TOMORROW_DAILY);
                    break;
                case R.id.btn_daily_weekly:
                    vp_Daily.setCurrentItem (WEEKLY_DAILY);
                    break;
                case R.id.btn_daily_monthly:
                    vp_Daily.setCurrentItem (MONTHLY_DAILY);
                    break;
                // Header back shows the ad if it is loaded and finishes after it closes, otherwise
                // finishes at once.
                case R.id.ly_back:
                    displayInterstitial();
                    break;
                case R.id.ry_main_toptab_home:
                    String text = "";
                    FragmentManager fm = getSupportFragmentManager();
                    // FragmentPagerAdapter tags fragments as android:switcher:<pager
                    // id>:<position>, so this finds the fragment of the visible page, or null if
                    // none is attached.
                    Fragment fragment = fm.findFragmentByTag("android:switcher:" + R.id.viewpager_daily + ":" + vp_Daily.getCurrentItem());
                    // A null fragment throws here and is swallowed, leaving text as the empty
                    // string, so the share still goes out with the store link.
                    try {
                        text = ((NewDaylyTodayFragment)fragment).getTextContent();
                    }catch (NullPointerException e){
                    }
                    // Shared text is the first paragraph, a newline, then the store link.
                    String link = TextParser.getFirstParagraph(text) + "\n" + getResources().getString(R.string.http_market_link);

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, link);
                    shareIntent.setType("text/plain");
                    startActivity (shareIntent);

                    break;
            }
        }
    };

    public class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // getCount keeps positions in 0..3, so one case always fills this in; all four use the
            // same fragment class.
            Fragment fragmentTab = null;
            switch (position) {
                case TODAY_DAILY:
                    fragmentTab = new NewDaylyTodayFragment();
                    break;
                case TOMORROW_DAILY:
                    fragmentTab = new NewDaylyTodayFragment();
                    break;
                case WEEKLY_DAILY:
                    fragmentTab = new NewDaylyTodayFragment();
                    break;
                case MONTHLY_DAILY:
                    fragmentTab = new NewDaylyTodayFragment();
                    break;
            }
            Bundle args = new Bundle();
            // The page index under key "section" is the only thing that tells the four pages apart
            // here.
            args.putInt("section", position);
            fragmentTab.setArguments(args);
            return fragmentTab;
        }

        @Override
        public int getCount() {
            // Must match the number of page constants and tab labels.
            return VIEWPAGE_COUNT;
        }
    }

    /**
     * Runs before initialize so loading starts as the screen opens. A consent value of 1 adds the
     * AdMob npa=1 extra for non-personalised ads; any other value sends a default request.
     */
    public void initNewInterstitial() {

        if (getConsent() == 1) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            adRequest = new AdRequest.Builder()
                    .build();
        }

        // One ad is loaded per activity instance and is not reloaded in this class.
        interstitial = new InterstitialAd(DailyHoroscopeActivity.this);
        interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
        interstitial.loadAd(adRequest);
    }

    /**
     * With a loaded ad the activity finishes when the ad is closed; otherwise it finishes
     * immediately.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Selects exactly one label and clears the other three; a position outside 0..3 changes
     * nothing.
     */
    private void setTabPosition(int position) {
        switch (position) {
            case TODAY_DAILY:
                tv_daily_today.setSelected (true);
                tv_daily_tomorrow.setSelected (false);
                tv_daily_weekly.setSelected (false);
                tv_daily_monthly.setSelected (false);
                break;
            case TOMORROW_DAILY:
                tv_daily_today.setSelected (false);
                tv_daily_tomorrow.setSelected (true);
                tv_daily_weekly.setSelected (false);
                tv_daily_monthly.setSelected (false);
                break;
            case WEEKLY_DAILY:
                tv_daily_today.setSelected (false);
                tv_daily_tomorrow.setSelected (false);
                tv_daily_weekly.setSelected (true);
                tv_daily_monthly.setSelected (false);
                break;
            case MONTHLY_DAILY:
                tv_daily_today.setSelected (false);
                tv_daily_tomorrow.setSelected (false);
                tv_daily_weekly.setSelected (false);
                tv_daily_monthly.setSelected (true);
                break;
        }
    }

    /**
     * The hardware back key takes the same ad path as the header back button, which finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        displayInterstitial();
    }

    /**
     * Reads the "consent" int from the private "Horoscope_preference" store through PrefMgr, with
     * 0 passed as the default; only 1 changes the ad request.
     */
    public int getConsent() {
        Context context = getApplicationContext();
        SharedPreferences prefs_switch = context.getSharedPreferences(PrefMgr.HOROSCOPE_PREFERENCE, MODE_PRIVATE);
        PrefMgr mPrefMgr = new PrefMgr(prefs_switch);

        return mPrefMgr.getInt(PrefMgr.CONSENT, 0);
    }
}
