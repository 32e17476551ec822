/*
 * Shows the comments for one block, sign and section, loaded once from the API and revealed ten at
 * a time. init starts the asynchronous load and registers a scroll listener on the enclosing
 * ScrollView. The response callback stores the full list, inserts ad placeholders and shows the
 * first page; each later arrival at the ScrollView's bottom shows the next page. comments and
 * currentElement hold that paging state: the whole list and how much of it the adapter already
 * has.
 */
package leo.daily.horoscopes.view;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.response.GetCommentsResponse;
import leo.daily.horoscopes.model.Adv;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentsView extends LinearLayout {

    /**
     * Page size for each loadNextComments call, and also the index of the first ad placeholder.
     */
    private static final int ITEMS_PER_PAGE = 10;
    private final RecyclerView recyclerView;
    private final CommentsViewAdapter commentAdapter;

    private List comments;

    private boolean isLoading = false;
    private int currentElement = 0;

    public CommentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflate the layout and attach it to this view.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.view_comments_part, this, true);

        commentAdapter = new CommentsViewAdapter(getContext());
        recyclerView = (RecyclerView)layout.findViewById(R.id.recyclerView);
        // Paging relies on the ScrollView listener from init, not on the RecyclerView's own
        // scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(commentAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    public void setOnReplyCallback(CommentsViewAdapter.OnReplyCallback callback) {
        commentAdapter.setOnReplyCallback(callback);
    }

    /**
     * Loading starts before the listener is added; scrolls that come before the response are
     * ignored by the null check on comments.
     */
    public void init(int blockNumber, int horoSign, int sectionType, final ScrollView scrollView) {

        loadComments(blockNumber, horoSign, sectionType);
        recyclerView.getAdapter().hasStableIds();

        final ViewTreeObserver.OnScrollChangedListener listener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if(comments == null)
                    return;

                final View child = scrollView.getChildAt(scrollView.getChildCount() - 1);
                // Example: child bottom 3000, view height 1200 and scrollY 1800 give 0, the exact
                // bottom; any other value, even 1 pixel, loads nothing.
                final int diff =(child.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

                // if diff is zero, then the bottom has been reached
                if (diff == 0) {
                    loadNextComments();
                }
            }
        };
        scrollView.getViewTreeObserver().addOnScrollChangedListener(listener);
    }

    private void loadComments(int blockNumber, int horoSign, int sectionType) {
        ApiFacade.getInstance().getApiService().getComments(blockNumber, horoSign, sectionType).enqueue(new Callback<GetCommentsResponse>() {
            @Override
            public void onResponse(Call<GetCommentsResponse> call, Response<GetCommentsResponse> response) {
                if (response.isSuccessful()) {
                    // A null list is handled like an empty one just below.
                    comments = response.body().comments;

                    TextView textView = (TextView) findViewById(R.id.comm_title);
                    if(comments == null || comments.isEmpty()) {
                        textView.setVisibility(VISIBLE);
                        textView.setText("No comments yet.");
                        return;
                    }
                    textView.setVisibility(GONE);

                    // will show adv at 10, 20, 40 levels
                    if(comments.size() > 20) {
                        comments.add(ITEMS_PER_PAGE, new Adv(-1));

                        if(comments.size() > 20) {
                            comments.add(20, new Adv(-1));

                            if(comments.size() > 40) {
                                comments.add(40, new Adv( -2));
                            }
                        }

                    }

                    // Shows the first page as soon as the list arrives, without waiting for a
                    // scroll.
                    loadNextComments();

                }
            }

            @Override
            public void onFailure(Call<GetCommentsResponse> call, Throwable t) {
                TextView textView = (TextView) findViewById(R.id.comm_title);
                textView.setVisibility(VISIBLE);
                textView.setText(R.string.data_fetch_error);
            }
        });
    }

    private void loadNextComments() {
        if(comments == null || isLoading)
            return;

        isLoading = true;
        // Example with 27 items: calls show 0–10, 10–20, then 20–27, and after that subList(27,
        // 27) adds nothing. isLoading is set and cleared within the same synchronous call.
        int lastElement = Math.min(comments.size(), currentElement + ITEMS_PER_PAGE);

        commentAdapter.addData(comments.subList(currentElement, lastElement));

        currentElement = lastElement;
        isLoading = false;
    }

}
