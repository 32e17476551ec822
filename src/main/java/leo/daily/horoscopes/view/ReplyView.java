/*
 * Provides a comment composer that posts a new comment, or a reply to one, for the current
 * horoscope block. The caller must call init with sign, block and section before a send, and may
 * call setReplyMode to point the next post at a parent comment through rootId. If no user name is
 * stored, the send button stashes the typed comment in savedCommText, turns the same field into a
 * name prompt with isWaitingName set, and posts the stashed text on the next send after saving the
 * name. Posting goes through ApiFacade with a block id and key derived from blockType, and only a
 * successful response resets the panel, name mode and rootId.
 */
package leo.daily.horoscopes.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.response.StateResponse;
import leo.daily.horoscopes.utils.PrefMgr;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReplyView extends ConstraintLayout {
    private ViewGroup replyPanel;
    private TextView replyTitle;
    private final EditText editText;
    private int horoSign;
    private int blockType;
    private int sectionType;
    /**
     * True from the first send without a stored name until a successful post; while true the text
     * field holds the name rather than the comment.
     */
    private boolean isWaitingName = false;
    /**
     * Parent id sent with every post; 0 is the value for a top-level comment.
     */
    private int rootId = 0;
    /**
     * Comment text held aside while the field is used to ask for the name.
     */
    private String savedCommText;

    public ReplyView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mainView = inflater.inflate(R.layout.view_reply, this, true);
        replyTitle = (TextView) findViewById(R.id.replyTitle);
        replyPanel = (ViewGroup) findViewById(R.id.replyPanel);
        editText = (EditText) mainView.findViewById(R.id.text);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                replyTitle.setText("");
                replyPanel.setVisibility(GONE);
                rootId = 0;
            }
        });

        final GridView smilesPanel = (GridView) findViewById(R.id.smilesPanel);
        ImageAdapter adapter = new ImageAdapter(context);
        smilesPanel.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setOnEMojiClickCallback(new ImageAdapter.OnEmojiClickCallback() {
            @Override
            public void onAction(String key) {
                // insert the emoji at the cursor, without escape backslashes
                editText.getText().insert(editText.getSelectionStart(), key.replaceAll("\\\\", ""));
            }
        });

        findViewById(R.id.smilesBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the emoji grid between shown and gone.
                smilesPanel.setVisibility(smilesPanel.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });

        // Same view as smilesBtn, kept in a final local so the send callback can hide it in name
        // mode and show it again after a successful post.
        final View smileBtn = findViewById(R.id.smilesBtn);

        findViewById(R.id.sendButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                // Whitespace-only input is rejected here in both modes, so a blank name is never
                // saved.
                if (text.trim().isEmpty()) {
                    editText.setError("Enter text");
                    editText.requestFocus();
                } else if (getUserName().trim().isEmpty() && !isWaitingName) {
                    savedCommText = text;
                    isWaitingName = true;
                    smileBtn.setVisibility(GONE);
                    smilesPanel.setVisibility(GONE);
                    editText.setText("");
                    editText.setHint("Your name");
                    editText.setError("Please enter your name to leave a comment");
                    editText.requestFocus();
                } else {
                    // Saving first makes getUserName on the next line return the name just typed.
                    if (isWaitingName) {
                        text = savedCommText;
                        saveName(editText.getText().toString());
                    }
                    final String userName = getUserName();
                    // The timestamp is formatted from local device time. Example: blockType 2,
                    // sign 5, section 3 posts block id 6 with key "5-3"; blockType 1 gives block
                    // id 1 and key "daily-5-3".
                    ApiFacade.getInstance().getApiService().postComment(getBlockIdForCommentPost(blockType),
                        getKeyForCommentPost(horoSign, blockType, sectionType),
                        userName,
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()),
                        rootId,
                        text).enqueue(new Callback<StateResponse>() {
                        @Override
                        public void onResponse(Call<StateResponse> call, Response<StateResponse> response) {
                            // Success needs both an HTTP success code and resultCode 0.
                            if (response.isSuccessful() && response.body().resultCode == 0) {
                                Toast.makeText(getContext(), "Your comment has been sent. It will appear after moderation.", Toast.LENGTH_LONG).show();
                                replyPanel.setVisibility(GONE);
                                rootId = 0;
                                isWaitingName = false;
                                smileBtn.setVisibility(VISIBLE);
                                editText.setText("");
                                editText.setHint(getResources().getString(R.string.write_your_comment));
                            } else {
                                // The field, name mode and rootId are left untouched, so pressing
                                // send again retries with the same saved comment.
                                Toast.makeText(getContext(), "Error", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<StateResponse> call, Throwable t) {
                            Toast.makeText(getContext(), "Error", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Key format depends on block type: 1 gives "daily-sign-section", 2 and 5 give "sign-section",
     * 3 and 10 give the sign alone.
     */
    private static String getKeyForCommentPost(int zodiac, int blockType, int sectionType) {
        switch (blockType) {
            case 1:
                return "daily-" + zodiac + "-" + sectionType;
            case 2:
                return zodiac + "-" + sectionType;
            case 3:
                return Integer.toString(zodiac);
            case 5:
                return zodiac + "-" + sectionType;
            case 10:
                return "" + zodiac;
            default:
                // Also reached when init was never called, since blockType then stays 0.
                throw new IllegalArgumentException("Неверный аргумент типа блока " + blockType);
        }
    }

    /**
     * Must run before any send; the values are read only when a comment is posted.
     */
    public void init(int horoSign, int blockType, int sectionType) {
        this.horoSign = horoSign;
        this.blockType = blockType;
        this.sectionType = sectionType;
    }

    /**
     * Aims the next comment at rootId; closing the panel or a successful send aims it at the
     * thread again.
     */
    public void setReplyMode(String userName, int rootId) {
        replyPanel.setVisibility(VISIBLE);
        replyTitle.setText("Reply to user " + userName);
        editText.requestFocus();
        this.rootId = rootId;
        // Requests the soft keyboard for the field that was just focused.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void saveName(String name) {
        // The name persists in the app's private preferences file, so it is asked for only while
        // none is stored.
        SharedPreferences pref = getContext().getSharedPreferences(PrefMgr.HOROSCOPE_PREFERENCE, Context.MODE_PRIVATE);
        new PrefMgr(pref).put(PrefMgr.USER_NAME, name);
    }

    public String getUserName() {
        SharedPreferences pref = getContext().getSharedPreferences(PrefMgr.HOROSCOPE_PREFERENCE, Context.MODE_PRIVATE);
        // Returns "" when no name is stored, which makes the send button ask for one.
        return new PrefMgr(pref).getString(PrefMgr.USER_NAME, "");
    }

    /**
     * Maps block type 2 to block id 6 and passes every other type through unchanged, e.g. 3 stays
     * 3.
     */
    private static int getBlockIdForCommentPost(int blockType) {
        if (blockType == 2) {
            return 6;
        }
        return blockType;
    }
}
