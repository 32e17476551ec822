/*
 * Fills a grid with one emoji image per emojiMap key and reports the tapped key through
 * OnEmojiClickCallback. keys is an array snapshot of the map's keys, so each position maps to one
 * key for the adapter's life. Cells are square ImageViews of emoji_size pixels, reused when the
 * grid passes one back.
 */
package leo.daily.horoscopes.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.utils.EmojiParser;

public class ImageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Taken when the adapter is built, in the map's iteration order; entries added to emojiMap
     * later do not appear.
     */
    private Object[] keys = EmojiParser.emojiMap.keySet().toArray();
    private Context context;
    private OnEmojiClickCallback callback;

    interface OnEmojiClickCallback {
        void onAction(String key);
    }

    public void setOnEMojiClickCallback(OnEmojiClickCallback callback) {
        this.callback = callback;
    }

    public ImageAdapter(Context c) {
        context = c;
    }

    @Override
    public int getCount() {
        return keys.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView imageView;

        int emojiSize = context.getResources().getDimensionPixelSize(R.dimen.emoji_size);
        // Image and click listener are set on every call, so a recycled view shows and inserts
        // the emoji of its new position.
        if (convertView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(emojiSize, emojiSize));
        } else {
            imageView = (ImageView) convertView;
        }

        // Glide loads the drawable resource id stored for this position's key.
        Glide.with(context).load(EmojiParser.emojiMap.get(keys[position])).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The key passed on is the map key as stored, in its regular-expression form with
                // the escapes.
                if (callback != null)
                    callback.onAction(keys[position].toString());
            }
        });

        imageView.setId(position);
        return imageView;
    }
}
