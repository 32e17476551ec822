/*
 * Five-page pager of yearly horoscope texts with the same tab bar layout as the compatibility
 * screen: labels at even children of ly_bar, separators between them, page n at child 2n. onCreate
 * starts loading an interstitial (non-personalised when the stored consent is 1), then initialize
 * wires clicks and the pager, then the "tab" extra picks the opening page. Swipes and tab clicks
 * both reach onPageSelected, which moves the highlight. Back paths go through the ad, and share
 * sends the current page's first paragraph with the store link.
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
import android.widget.LinearLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.fragment.AbstractSectionFragment;
import leo.daily.horoscopes.fragment.NewHoroscopeYearlyFragment;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.utils.TextParser;

public class HoroscopeYearlyActivity extends FragmentActivity implements Const {

    /**
     * Must equal the number of tab labels in ly_bar, which sit at children 0, 2, 4, 6 and 8.
     */
    static final int VIEWPAGE_COUNT = 5;
    private LinearLayout ly_bar;
    private ViewPager vp_Yearly;
    public int currentFragment = 0;
    private ViewPagerAdapter adapterViewPager;

    private InterstitialAd interstitial;
    private AdRequest adRequest;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yearly_horoscope);
        initNewInterstitial();
        initialize();

        // A missing extra opens page 0; the tab is applied only on create, not on resume.
        int nTabNumber = getIntent().getIntExtra("tab", 0);
        vp_Yearly.setCurrentItem(nTabNumber);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initialize() {
        findViewById(R.id.ly_back).setOnClickListener(button_clicked);
        findViewById(R.id.ry_main_toptab_home).setOnClickListener(button_clicked);

        ly_bar = (LinearLayout) findViewById (R.id.ly_bar);

        // Tabs sit at even positions, separators between them
        for (int i=0;i<ly_bar.getChildCount ();i++){
            if(i%2!=0)continue;
            // Odd children never get the listener, so only labels can reach the default branch of
            // the click handler.
            ly_bar.getChildAt (i).setOnClickListener(button_clicked);
        }

        vp_Yearly = (ViewPager) findViewById(R.id.viewpager_yearly);
        adapterViewPager = new ViewPagerAdapter(getSupportFragmentManager());
        vp_Yearly.setAdapter(adapterViewPager);

        vp_Yearly.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Clears the old label first, because setTabPosition never deselects. Going from
                // page 1 to page 4 clears child 2 and selects child 8.
                ly_bar.getChildAt (currentFragment*2).setSelected (false);
                currentFragment = position;
                setTabPosition (currentFragment);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Highlights page 0's label before any page event; the intent tab set after initialize
        // then moves it.
        setTabPosition (currentFragment);
    }

    /*onClickListener*/
    View.OnClickListener button_clicked = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ly_back:
                    displayInterstitial();
                    break;
                case R.id.ry_main_toptab_home:
                    String text = "";
                    FragmentManager fm = getSupportFragmentManager();
                    // FragmentPagerAdapter tags each attached page as android:switcher:<pager
                    // id>:<position>, so this returns the visible page's fragment or null.
                    Fragment fragment = fm.findFragmentByTag("android:switcher:" + R.id.viewpager_yearly + ":" + vp_Yearly.getCurrentItem());
                    // The fragment is read through AbstractSectionFragment; a null fragment throws
                    // and is swallowed, so text stays empty and only the first paragraph of an
                    // empty string precedes the link.
                    try {
                        text = ((AbstractSectionFragment)fragment).getTextContent();
                    }catch (NullPointerException e){
                    }
                    String link = TextParser.getFirstParagraph(text) + "\n" + getResources().getString(R.string.http_market_link);

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, link);
                    shareIntent.setType("text/plain");
                    startActivity (shareIntent);
                    break;
                default:
                    // A clicked tab label's child index halved gives the page; child 6 opens page
                    // 3.
                    vp_Yearly.setCurrentItem (ly_bar.indexOfChild (v) / 2);
            }
        }
    };

    public class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragmentTab = null;
            // Every page uses the same fragment class; the position 0..4 under "section" is all that
            // differs.
            fragmentTab = new NewHoroscopeYearlyFragment();
            Bundle args = new Bundle();
            args.putInt("section", position);
            fragmentTab.setArguments(args);
            return fragmentTab;
        }

        @Override
        public int getCount() {
            return VIEWPAGE_COUNT;
        }
    }

    public void initNewInterstitial(){

        // A consent value of 1 adds the AdMob npa=1 extra for non-personalised ads; any other
        // stored value, including the default 0, sends a plain request.
        if ( getConsent() == 1 ) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            adRequest = new AdRequest.Builder()
                    .build();
        }

        interstitial = new InterstitialAd(HoroscopeYearlyActivity.this);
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

    private void setTabPosition(int position) {
        // Child 2·position is the label; a null child, for a position past the bar, is ignored.
        View v = ly_bar.getChildAt (position * 2);
        if (v != null) {
            v.setSelected (true);
        }
    }

    @Override
    public void onBackPressed() {
        displayInterstitial();
    }


    /**
     * Reads the "consent" int from the private "Horoscope_preference" store through PrefMgr,
     * passing 0 as the default.
     */
    public int getConsent(){
        Context context = getApplicationContext ();
        SharedPreferences prefs_switch = context.getSharedPreferences(PrefMgr.HOROSCOPE_PREFERENCE, MODE_PRIVATE);
        PrefMgr mPrefMgr = new PrefMgr(prefs_switch);

        return mPrefMgr.getInt(PrefMgr.CONSENT, 0);
    }
}
