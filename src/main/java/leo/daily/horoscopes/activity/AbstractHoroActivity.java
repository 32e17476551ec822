/*
 * Base for horoscope screens that show a sign label, a comment list and a reply box, all keyed by
 * the subclass's block number and the sign id from resources. On start it binds the comments view
 * and the reply view to the same sign and block. A reply tap in the list puts the reply box into
 * reply mode for that comment. The reply box is revealed once the list scrolls up into the scroll
 * view. The layout must contain every id looked up here, or the casts and calls fail.
 */
package leo.daily.horoscopes.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.fragment.AbstractSectionFragment;
import leo.daily.horoscopes.model.CommentTo;
import leo.daily.horoscopes.view.CommentsView;
import leo.daily.horoscopes.view.CommentsViewAdapter;
import leo.daily.horoscopes.view.ReplyView;

public abstract class AbstractHoroActivity extends BaseActivity{
    /**
     * Passed to both the comments view and the reply view, so both refer to the same content
     * block.
     */
    protected abstract int getBlockNumber();

    @Override
    protected void onStart(){
        super.onStart();
        ((TextView) findViewById(R.id.tv_horotype_sign)).setText(AbstractSectionFragment.getSignRusName(getResources().getInteger(R.integer.sign_id)));
        final ReplyView replyView = (ReplyView) findViewById(R.id.constraintLayout3);
        final CommentsView commentsView = (CommentsView) findViewById(R.id.commentsPart);
        commentsView.init(getBlockNumber(), getHoroSign(), 0, (ScrollView)findViewById(R.id.scrollView));
        replyView.init(getHoroSign(), getBlockNumber(), 0);
        // A reply action on a listed comment aims the reply box at that comment by poster name and
        // comment id.
        commentsView.setOnReplyCallback(new CommentsViewAdapter.OnReplyCallback() {
            @Override
            public void onAction(CommentTo comment){
                replyView.setReplyMode(comment.getPostedName(), comment.getCommentId());
            }
        });
        final ScrollView scView = ((ScrollView)findViewById(R.id.scrollView));
        scView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(){
                // Slot 1 receives the on-screen y of the comments view's top edge; two slots are
                // needed for x and y.
                int yLocation[] = new int[2];
                Rect scrollVisibleArea = new Rect();
                scView.getHitRect(scrollVisibleArea);
                // Show the reply box once the comments section scrolls into view
                commentsView.getLocationOnScreen(yLocation);
                // Visibility is only ever turned on here, so the reply box stays shown after the
                // user scrolls back up.
                if(yLocation[1] < scrollVisibleArea.bottom){
                    replyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The sign label in onStart reads the resource directly, so overriding this changes what
     * comments and replies bind to but not the label.
     */
    protected int getHoroSign(){
        return getResources().getInteger(R.integer.sign_id);
    }

    /** Click Listener on the "Back" button */
    public void onBackBtnClick(View v){
        finish();
    }

    /**
     * Sends only the store link string as plain text to whatever app handles ACTION_SEND.
     */
    public void onShareBtnClick(View v){
        String storelink = getResources().getString(R.string.http_market_link);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, storelink);
        shareIntent.setType("text/plain");
        startActivity(shareIntent);
    }
}
