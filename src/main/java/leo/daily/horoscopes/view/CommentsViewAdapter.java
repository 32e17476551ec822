/*
 * Backs the comments RecyclerView with a single growing list of comment and ad rows. CommentsView
 * appends pages through addData; getItemViewType picks a comment holder for CommentTo rows and an
 * ad holder for every other row. Comment holders fill the texts, apply emoji spans, indent replies
 * and handle like, share and reply taps, sending replies to an OnReplyCallback. Ad holders build
 * an AdRequest shaped by the stored consent value and load it once, when created.
 */
package leo.daily.horoscopes.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.response.StateResponse;
import leo.daily.horoscopes.model.CommentTo;
import leo.daily.horoscopes.utils.EmojiParser;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.utils.TextParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentsViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static final int COMMENT_TYPE = 0;
    static final int AD_TYPE = 1;

    /**
     * Indent sizes read from resources on the first setMargin call, then shared by all adapters;
     * -1 means not read yet.
     */
    private static int margin = -1;
    private static int comment_margin = -1;

    private List<ICommentsListElement> items = new ArrayList<>();
    private Context context;
    private OnReplyCallback callback = null;
    /**
     * Counts ad holders created so far, which getAdvLayout uses to vary the ad layout.
     */
    private int adViewCount = 0;

    /**
     * Shared by all ad holders; each new holder overwrites it before loading its own ad.
     */
    private AdRequest adRequest;

    CommentsViewAdapter(Context context) {
        this.context = context;
    }

    // add comments
    public void addData(List<ICommentsListElement> newItems) {
        int curSize = this.items.size();
        this.items.addAll(newItems);
        notifyItemRangeInserted(curSize, newItems.size());
    }

    public void setOnReplyCallback(OnReplyCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getItemViewType(int position) {
        // Any row that is not a CommentTo, such as the Adv placeholders, becomes an ad row.
        if(items.get(position) instanceof CommentTo)
            return COMMENT_TYPE;

        return AD_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == COMMENT_TYPE) {
            return new CommentsViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_comment, parent, false));
        } else {
            return new AdvViewHolder(View.inflate(parent.getContext(), getAdvLayout(), null));
        }
    }

    /**
     * Chosen by creation order, not by position: the first ad holder gets item_list_adv, the
     * second item_list_adv2, the third item_list_adv3, and every later one item_list_adv again.
     * Recycled holders keep the layout they were built with.
     */
    private int getAdvLayout() {
        int result;
        if (adViewCount == 1){
            result = R.layout.item_list_adv2;
            adViewCount++;
        }
        else if (adViewCount == 2){
            result = R.layout.item_list_adv3;
            adViewCount++;
        }
        else {
            result = R.layout.item_list_adv;
            adViewCount++;
        }
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Return if position is out of the list
        if(position > items.size() - 1) {
            return;
        }
        ((MyViewHolder) holder).bindViews(items.get(position), position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class CommentsViewHolder extends RecyclerView.ViewHolder implements MyViewHolder,
            View.OnTouchListener, View.OnClickListener {

        public CommentTo c;
        public int position;

        public CommentsViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews(Object object, int position) {
            this.position = position;
            this.c = (CommentTo) object;
            TextView userView = (TextView) itemView.findViewById(R.id.tv_comment_user);
            userView.setText(c.getPostedName());

            TextView timeView = (TextView) itemView.findViewById(R.id.tv_comment_time);
            timeView.setText(c.getDate());

            TextView contentView = (TextView) itemView.findViewById(R.id.tv_comment_content);
            contentView.setText(c.getCommentContent());

            TextView likesCount = (TextView) itemView.findViewById(R.id.likesCount);
            likesCount.setText(Integer.toString(c.rating));
            // Runs after setText, so the emoji spans are built on this comment's content and not
            // on the recycled row's old text.
            EmojiParser.processView(contentView);

            // Replies get an indent; a root comment clears the indent a recycled holder may keep.
            if(c.rootId != 0) {
                setMargin(itemView);
            } else {
                ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).setMargins(0, 0, 0, 0);
            }
            // A holder reused for another comment takes that comment's like state.
            itemView.findViewById(R.id.likeBtn).setEnabled(!c.wasLiked);

            // The holder itself handles the clicks and touches and reads c at click time, so it
            // always acts on the comment bound last.
            itemView.findViewById(R.id.replyBtn).setOnClickListener(this);
            itemView.findViewById(R.id.shareBtn).setOnClickListener(this);
            itemView.findViewById(R.id.likeBtn).setOnTouchListener(this);
            itemView.findViewById(R.id.shareBtn).setOnTouchListener(this);
            itemView.findViewById(R.id.likeBtn).setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            // Disabling first blocks repeated taps; share and reply turn the button back on at
            // once, while like stays off unless the request fails.
            v.setEnabled(false);

            switch (v.getId()) {
                case R.id.likeBtn: {
                    // A comment already liked keeps its button disabled and sends nothing.
                    if(c.wasLiked) {
                        // already liked
                        return;
                    }

                    // Set before the request, so a rebind while it is in flight keeps the like
                    // button disabled.
                    c.wasLiked = true;
                    ApiFacade.getInstance().getApiService().like(c.getCommentId()).enqueue(new Callback<StateResponse>() {
                        @Override
                        public void onResponse(Call<StateResponse> call, Response<StateResponse> response) {
                            // Only an HTTP success with resultCode 0 counts; anything else rolls
                            // back wasLiked and re-enables the button.
                            if(response.isSuccessful() && response.body().resultCode == 0) {
                                TextView likesCount = (TextView) itemView.findViewById(R.id.likesCount);
                                likesCount.setText(Integer.toString(c.rating++));
                                // Rebinding redraws the row from c, with the like button disabled
                                // because wasLiked is now true.
                                notifyItemChanged(position);
                            } else {
                                Toast.makeText(itemView.getContext(), "Ошибка", Toast.LENGTH_LONG).show();
                                c.wasLiked = false;
                                v.setEnabled(true);
                            }
                        }

                        @Override
                        public void onFailure(Call<StateResponse> call, Throwable t) {
                            Toast.makeText(itemView.getContext(), "Ошибка", Toast.LENGTH_LONG).show();
                            c.wasLiked = false;
                            v.setEnabled(true);
                        }
                    });

                    break;
                }
                case R.id.shareBtn: {
                    v.setEnabled(true);

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // The shared text is the comment's first non-empty line, a newline, and the
                    // app's store link string.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, TextParser.getFirstParagraph(c.getCommentContent()) + "\n" +
                            itemView.getResources().getString(R.string.http_market_link));
                    sendIntent.setType("text/plain");
                    itemView.getContext().startActivity(sendIntent);
                    break;
                }
                case R.id.replyBtn: {
                    v.setEnabled(true);

                    if(CommentsViewAdapter.this.callback == null)
                        return;

                    // Replying to a reply targets its root comment, found by searching the loaded
                    // rows for rootId; if the root is not among them, no callback is made.
                    if(c.rootId != 0) {
                        for(ICommentsListElement e: items) {
                            if(e.getId() == c.rootId) {
                                CommentsViewAdapter.this.callback.onAction((CommentTo) e);
                                break;
                            }
                        }
                    } else {
                        CommentsViewAdapter.this.callback.onAction(c);
                    }

                    break;
                }
            }

        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Tints the icon with the accent color while pressed and the primary color on release;
            // returning false lets the click still fire.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int color = ContextCompat.getColor(itemView.getContext(), R.color.colorAccent);
                ((ImageView)v).setColorFilter(color);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                int color = ContextCompat.getColor(itemView.getContext(), R.color.colorPrimary);
                ((ImageView)v).setColorFilter(color);
            }
            return false;
        }
    }

    // ViewHolder for the Adv view
    private class AdvViewHolder extends RecyclerView.ViewHolder implements MyViewHolder {

        public AdvViewHolder(View itemView) {
            super(itemView);

            // A consent value of 1 adds the "npa" network extra for AdMob; any other value sends a
            // plain request.
            if (getConsent() == 1){
                Bundle extras = new Bundle();
                extras.putString("npa", "1");

                adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            }
            else {
                adRequest = new AdRequest.Builder()
                        .build();
            }

            AdView contentView = (AdView) itemView.findViewById(R.id.adView);
            // The ad loads once here; bindViews does nothing, so a recycled ad holder keeps the ad
            // it already shows.
            contentView.loadAd(adRequest);
        }

        @Override
        public void bindViews(Object object, int position) {

        }
    }

    /**
     * Indents a reply by the second-level margin and adds comment_margin above and below;
     * requestLayout makes the changed params take effect.
     */
    private static void setMargin(View view) {
        if(margin == -1) {
            margin = view.getResources().getDimensionPixelOffset(R.dimen.comments_second_level_margin);
            comment_margin = view.getResources().getDimensionPixelOffset(R.dimen.comment_margin);
        }

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(margin, comment_margin, 0, comment_margin);
        view.requestLayout();
    }

    /**
     * Reads the CONSENT int from the HOROSCOPE_PREFERENCE file, 0 when unset; without a context it
     * returns 1.
     */
    public int getConsent() {
        int consent;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(
                PrefMgr.HOROSCOPE_PREFERENCE, Context.MODE_PRIVATE);
            PrefMgr mPrefMgr = new PrefMgr(prefs);
            consent = mPrefMgr.getInt(PrefMgr.CONSENT, 0);
        } else {
            consent = 1; // this.context == null;
        }
        return consent;
    }

    /**
     * Common bind entry for both holder types, so onBindViewHolder needs no type check.
     */
    private interface MyViewHolder {
        void bindViews(Object object, int position);
    }

    /**
     * Receives the comment a reply belongs to: the tapped comment or, for a reply, its root.
     */
    public interface OnReplyCallback {
        void onAction(CommentTo parent);
    }
}
