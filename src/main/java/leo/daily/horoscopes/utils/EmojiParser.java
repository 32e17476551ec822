/*
 * Draws text tokens such as ":D" in a TextView as inline emoji images. processView wraps the
 * view's text in a SpannableString and drops image spans left from earlier runs. It then treats
 * each emojiMap key as a regular expression and covers every match with an ImageSpan, whose
 * drawable getDrawableLazy sizes to emoji_size. The characters stay; only their drawing changes,
 * and ImageAdapter reads the same public map for its picker.
 */
package leo.daily.horoscopes.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import leo.daily.horoscopes.R;

/**
 *  This class parse tokens like ':D' to smiley images and show it in TextView
 *
 *  emojiMap maps each token pattern to its drawable
 */

public class EmojiParser {

    /**
     * Keys are regular expressions, not literal text, which is why ")", "(" and "?" are escaped; a
     * new token with such characters needs the same escaping. Values are drawable resource ids.
     */
    public static HashMap<String, Integer> emojiMap = new HashMap<>();

    static {
        emojiMap.put(";\\)", R.drawable.emoji_1f609);  // ;)
        emojiMap.put(":\\)", R.drawable.emoji_1f642);  // :)
        emojiMap.put(":D", R.drawable.emoji_1f603);    // :D
        emojiMap.put(":\\(", R.drawable.emoji_1f615);  // :(
        emojiMap.put("=\\)", R.drawable.emoji_1f606);  // =)
        emojiMap.put("\\?\\)", R.drawable.emoji_1f644); // ?)
        emojiMap.put(":ups:", R.drawable.emoji_1f627); // :ups:
        emojiMap.put(":cool:", R.drawable.emoji_1f60e); // :cool:
        emojiMap.put(":bad:", R.drawable.emoji_1f622); // :bad:
        emojiMap.put(":like:", R.drawable.emoji_1f60c); // :like:
        emojiMap.put(":angel:", R.drawable.emoji_1f60b); // :angel:
        emojiMap.put(":love:", R.drawable.emoji_1f60d); // :love:
    }

    public static void processView(TextView tv) {
        SpannableString spannableString = new SpannableString(tv.getText());

        // Removing the ImageSpans first lets a second call on the same view start clean instead of
        // stacking new spans over old ones.
        ImageSpan[] span = spannableString.getSpans(0, spannableString.length(), ImageSpan.class);
        for (int i = 0; i < span.length; i++)
            spannableString.removeSpan(span[i]);

        Iterator<String> iterator = emojiMap.keySet().iterator();
        while (iterator.hasNext()) {
            String ptrnStr = iterator.next();
            Pattern pattern = Pattern.compile(ptrnStr);
            Matcher matcher = pattern.matcher(spannableString.toString());
            // Each match gets its own ImageSpan and its own Drawable; SPAN_EXCLUSIVE_EXCLUSIVE
            // keeps text inserted at either edge out of the span.
            while (matcher.find())
                spannableString.setSpan(new ImageSpan(getDrawableLazy(tv.getContext(), emojiMap.get(ptrnStr))),
                                            matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tv.setText(spannableString);
    }

    /**
     * ImageSpan draws within the drawable's bounds, so the square emoji_size bounds set here fix
     * the emoji's size in the line.
     */
    private static final Drawable getDrawableLazy(Context context, int emojiResId) {
        Drawable emoji = context.getResources().getDrawable(emojiResId);
        int emojiSize = context.getResources().getDimensionPixelSize(R.dimen.emoji_size);
        emoji.setBounds(0, 0, emojiSize, emojiSize);
        return emoji;
    }
}
