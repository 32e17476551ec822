/*
 * Bottom-sheet dialog that inflates the reply layout and resizes when the soft keyboard opens. The
 * commenter's name is kept in the horoscope shared preferences under PrefMgr.USER_NAME.
 * createInstance places the given user name in the arguments bundle, and a post callback can be
 * registered through the setter.
 */
package leo.daily.horoscopes.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.utils.PrefMgr;

public class BottomCommentsFragment extends BottomSheetDialogFragment {

    private static final String USER_NAME = "userName";

    private onCommentPostCallback callback;

    public void setOnCommentPostCallback(onCommentPostCallback callback) {
        this.callback = callback;
    }

    /**
     * Putting the name in the arguments bundle lets it survive the fragment being recreated.
     */
    public static BottomCommentsFragment createInstance(String sign, String userName) {
        BottomCommentsFragment fragment = new BottomCommentsFragment();

        Bundle bundle = new Bundle();
        bundle.putString(USER_NAME, userName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.view_reply, container, false);

        // ADJUST_RESIZE shrinks the dialog window above the keyboard so the input field is not
        // covered.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return root;
    }

   @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        bundle.getString(USER_NAME, "");

        getUserName().isEmpty();

    }


    /**
     * Needs an attached context, because getContext() is dereferenced directly. It writes to the
     * same preference file and key that getUserName reads.
     */
    public void saveUserName(String name) {
        SharedPreferences setting = getContext().getSharedPreferences(PrefMgr.HOROSCOPE_PREFERENCE,
                Context.MODE_PRIVATE);
        PrefMgr pref = new PrefMgr(setting);
        pref.put(PrefMgr.USER_NAME, name);
    }

    /**
     * Returns an empty string when no name has been saved yet. It also requires the fragment to be
     * attached.
     */
    public String getUserName() {
        SharedPreferences setting = getContext().getSharedPreferences(PrefMgr.HOROSCOPE_PREFERENCE,
                Context.MODE_PRIVATE);
        PrefMgr pref = new PrefMgr(setting);
        return pref.getString(PrefMgr.USER_NAME, "");
    }

    /**
     * Callback interface for a posted comment
     */
    public interface onCommentPostCallback {
        /**
         * Receives the poster's name and the comment text.
         */
        void action(String name, String comment);
    }

}
