/*
 * Twelve-page pager of compatibility texts whose tab labels are the even-indexed children of
 * ly_bar, with separators at odd indexes, so page n maps to child 2n and back. onCreate starts
 * loading an interstitial, initialize builds the pager, then the "tab" extra picks the opening
 * page. Back and the header back button go through the ad, and the share button sends the current
 * page's first paragraph with the store link. The ad request honours a stored consent flag, and
 * the tab extra is applied only on create.
 */
package leo.daily.horoscopes.activity;

import android.content.Intent;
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
import leo.daily.horoscopes.fragment.NewHoroscopeCompatibilityFragment;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.utils.TextParser;

public class HoroscopeCompatibilityActivity extends FragmentActivity implements Const {

    /**
     * Must equal the number of tab labels in ly_bar, which sit at children 0, 2, …, 22.
     */
    static final int VIEWPAGE_COUNT = 12;
    private LinearLayout ly_bar;
    private ViewPager vp_Compatibility;
    public int currentFragment = 0;
    private ViewPagerAdapter adapterViewPager;

    private InterstitialAd interstitial;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compatibility_horoscope2);
        initNewInterstitial();
        initialize();

        int nTabNumber = getIntent().getIntExtra("tab", 0);
        vp_Compatibility.setCurrentItem(nTabNumber);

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

        vp_Compatibility = (ViewPager) findViewById(R.id.viewpager_daily);
        adapterViewPager = new ViewPagerAdapter(getSupportFragmentManager());
        vp_Compatibility.setAdapter(adapterViewPager);

        vp_Compatibility.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Clears the old label before recording the new page, since setTabPosition only
                // sets selection. Moving from page 3 to 5 deselects child 6 and selects child 10.
                ly_bar.getChildAt (currentFragment*2).setSelected (false);
                currentFragment = position;
                setTabPosition (currentFragment);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Highlights page 0's label (child 0) before any page event.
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
                    // Finds the visible page's fragment by FragmentPagerAdapter's
                    // android:switcher:<pager id>:<position> tag; null if none is attached.
                    Fragment fragment = fm.findFragmentByTag("android:switcher:" + R.id.viewpager_daily + ":" + vp_Compatibility.getCurrentItem());
                    // A null fragment throws here and is swallowed, so text stays empty and the
                    // share still goes out.
                    try {
                        text = ((NewHoroscopeCompatibilityFragment)fragment).getTextContent();
                    }catch (NullPointerException e){
                    }
                    String link = TextParser.getFirstParagraph(text) + "\n" + getResources().getString(R.string.http_market_link);

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, link);
                    shareIntent.setType("text/plain");
                    startActivity (shareIntent);
                    break;
                // Any other clicked view is a tab label; its child index halved gives the page, so
                // child 8 opens page 4.
                default:
                    vp_Compatibility.setCurrentItem (ly_bar.indexOfChild (v) / 2);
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
            // Every page uses the same fragment class; the position 0..11 goes in under "section".
            fragmentTab = new NewHoroscopeCompatibilityFragment ();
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

    public void initNewInterstitial() {

            // A stored consent value of 1 adds the AdMob npa=1 extra for non-personalised ads; any
            // other value sends a plain request.
            AdRequest.Builder builder = new AdRequest.Builder();
            if (getSharedPreferences(PrefMgr.HOROSCOPE_PREFERENCE, MODE_PRIVATE).getInt(PrefMgr.CONSENT, 0) == 1) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }
            AdRequest adRequest = builder.build();

            interstitial = new InterstitialAd(HoroscopeCompatibilityActivity.this);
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
            // Child 2·position is the tab label; a null child, for a position past the bar, is
            // ignored.
            View v = ly_bar.getChildAt (position * 2);
            if (v != null) {
                v.setSelected (true);
            }
        }

        /**
         * The hardware back key takes the ad path, which finishes the activity.
         */
        @Override
        public void onBackPressed() {
            displayInterstitial();
        }
    }
