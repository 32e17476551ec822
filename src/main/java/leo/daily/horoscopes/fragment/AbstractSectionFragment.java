/*
 * Base fragment for the horoscope section screens. Once the view exists, it builds one ad request
 * and loads it into two ad views, reads the sign id from resources and the section from the
 * arguments, and links the comments list to the reply box. Subclasses inflate a layout that holds
 * these view ids and supply getBlockNumber. The block number, sign and section are passed to both
 * comment views. Subclasses must call super.onViewCreated first, because signNum, sectionType and
 * contentTV are only set there. A scroll listener shows the reply box once the comments come into
 * view or the scroll reaches the end.
 */
package leo.daily.horoscopes.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.model.CommentTo;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.view.CommentsView;
import leo.daily.horoscopes.view.CommentsViewAdapter;
import leo.daily.horoscopes.view.ReplyView;

public abstract class AbstractSectionFragment extends Fragment {

    protected int sectionType;
    protected int signNum;
    protected TextView contentTV;
    private AdRequest adRequest;

    /**
     * Constant block id for the subclass, passed to both the comments view and the reply view: 1
     * for daily, 2 for yearly and 5 for compatibility.
     */
    abstract int getBlockNumber();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // retrieving consent value
        if (getConsent() == 1) {
            // AdMob reads an "npa" extra of "1" as a request for non-personalized ads. A stored
            // consent of 1 selects this path, as does having no context.
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        // Both ad views must exist in every subclass layout, because a missing id gives null and
        // loadAd would then throw.
        AdView ad1 = view.findViewById(R.id.adView1);
        AdView ad2 = view.findViewById(R.id.adView2);
        ad1.loadAd(adRequest);
        ad2.loadAd(adRequest);

        signNum = getResources().getInteger(R.integer.sign_id);
        // Requires arguments to be set before the view is created; a missing "section" key gives
        // section 0.
        sectionType = getArguments().getInt("section", 0);
        contentTV = view.findViewById(R.id.content);

        final ReplyView replyView = (ReplyView) view.findViewById(R.id.constraintLayout3);
        final CommentsView commentsView = (CommentsView) view.findViewById(R.id.commentsPart);
        // The comments view gets the same scroll view that the listener below watches.
        commentsView.init(getBlockNumber(), signNum, sectionType, (ScrollView) view.findViewById(R.id.scrollView));
        replyView.init(signNum, getBlockNumber(), sectionType);

        // Tapping reply on a comment puts the reply box into reply mode, carrying that comment's
        // author name and id.
        commentsView.setOnReplyCallback(new CommentsViewAdapter.OnReplyCallback() {
            @Override
            public void onAction(CommentTo commentTo) {
                replyView.setReplyMode(commentTo.getPostedName(), commentTo.getCommentId());
            }
        });

        final ScrollView scView = view.findViewById(R.id.scrollView);
        scView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int loc[] = new int[2];
                commentsView.getLocationOnScreen(loc);

                Rect scrollBounds = new Rect();
                scView.getHitRect(scrollBounds);

                // diff is the distance left to scroll. For example, a child bottom of 2000, a view
                // height of 800 and a scrollY of 1200 give a diff of 0, meaning the scroll is at
                // the very end.
                View child = scView.getChildAt(scView.getChildCount() - 1);
                int diff = (child.getBottom() - (scView.getHeight() + scView.getScrollY()));

                // The listener stays silent while the comments' top edge on screen is at or below
                // the scroll view's bottom and the end has not been reached. Nothing here hides
                // the reply box again once it is shown.
                if (loc[1] >= scrollBounds.bottom && diff != 0) {
                    return;
                }

                replyView.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Returns an empty string before the view is created.
     */
    public String getTextContent() {
        if (contentTV != null)
            return contentTV.getText().toString();
        return "";
    }

    protected String getSignRusName() {
        return getSignRusName(signNum);
    }

    /**
     * Maps sign indexes 0 to 11 to display names, so 4 gives LEO's name. Any other value throws
     * IllegalArgumentException; the compatibility screen depends on this when it passes its
     * section as a sign.
     */
    public static String getSignRusName(int signNum) {
        switch (signNum) {
            case 0:
                return Const.Horoscope.ARIES.getDisplayName();
            case 1:
                return Const.Horoscope.TAURUS.getDisplayName();
            case 2:
                return Const.Horoscope.GEMINI.getDisplayName();
            case 3:
                return Const.Horoscope.CANCER.getDisplayName();
            case 4:
                return Const.Horoscope.LEO.getDisplayName();
            case 5:
                return Const.Horoscope.VIRGO.getDisplayName();
            case 6:
                return Const.Horoscope.LIBRA.getDisplayName();
            case 7:
                return Const.Horoscope.SCORPIO.getDisplayName();
            case 8:
                return Const.Horoscope.SAGITTARIUS.getDisplayName();
            case 9:
                return Const.Horoscope.CAPRICORN.getDisplayName();
            case 10:
                return Const.Horoscope.AQUARIUS.getDisplayName();
            case 11:
                return Const.Horoscope.PISCES.getDisplayName();
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Reads the stored CONSENT value, which defaults to 0 when nothing is stored. When the
     * fragment is detached it returns 1, so the ad request falls back to non-personalized.
     */
    public int getConsent() {
        if (getContext() != null) {
            SharedPreferences setting = getContext().getSharedPreferences(PrefMgr.HOROSCOPE_PREFERENCE, Context.MODE_PRIVATE);
            return new PrefMgr(setting).getInt(PrefMgr.CONSENT, 0);
        } else {
            return 1;
        }
    }
}
