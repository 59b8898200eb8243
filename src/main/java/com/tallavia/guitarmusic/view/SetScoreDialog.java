/*
 * Full-width, bottom-themed dialog for changing one blog's score. The constructor fills both the
 * text field and the seek bar from the blog's current score, and dragging the bar rewrites the
 * text. Pressing OK parses the text and sends it with the blog id through ApiManager.updateScore.
 * On a successful response it reports the score to the optional listener and shows a toast. Cancel
 * only dismisses the dialog.
 */
package com.tallavia.guitarmusic.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.api.ApiHandleUtil;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.bean.Blog;

import rx.Subscriber;

public class SetScoreDialog extends Dialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    public Activity activity;
    public Blog blog;
    /**
     * May be null; onNext checks it before calling onScoreSet.
     */
    public ScoreSetListener listener;

    public View cancelButton;
    public View okButton;
    public EditText scoreEditText;
    public SeekBar scoreSeekBar;
    public int progress;

    public SetScoreDialog(Activity context, Blog blog, ScoreSetListener listener) {
        super(context, R.style.Theme_Dialog_From_Bottom);
        this.activity = context;
        this.blog = blog;
        this.listener = listener;
        setContentView(R.layout.set_score_dialog);
        scoreEditText = findViewById(R.id.scoreTv);
        scoreEditText.setText(blog.getScore() + "");
        scoreSeekBar = findViewById(R.id.scoreSeekBar);
        // The seek bar listener is attached only after this call, so the initial progress does not
        // fire onProgressChanged. A SeekBar clamps progress to its range, so a score outside that
        // range leaves the bar at one end while the text keeps the exact value.
        scoreSeekBar.setProgress(blog.getScore());
        scoreSeekBar.setOnSeekBarChangeListener(this);
        okButton = findViewById(R.id.okBtn);
        okButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.cancelBtn);
        cancelButton.setOnClickListener(this);
        setDialogWidth(context);
    }

    public final void setDialogWidth(Context context) {
        // The cast needs an Activity; any other Context throws ClassCastException. The window
        // width is then set to the default display's width in pixels.
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();
        getWindow().setAttributes(p);
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            ApiManager apiManager = ApiManager.getInstance(activity);
            // The text field must hold an integer for parseInt to succeed. Its value, not the seek
            // bar's, is the score that gets sent and reported to the listener.
            final int score = Integer.parseInt(scoreEditText.getText().toString());
            apiManager.updateScore(blog.getId(), score, new Subscriber<String>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable throwable) {
                    ApiHandleUtil.httpException(throwable, activity, true);
                }

                @Override
                public void onNext(String o) {
                    // Runs only after the server answers. On failure, onError hands the throwable
                    // to ApiHandleUtil and the listener is not called.
                    if (listener != null) {
                        listener.onScoreSet(score);
                    }
                    Toast.makeText(activity, "设置成功", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            if (v == cancelButton) {
                dismiss();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        this.progress = i;
        // Every progress change, including one made from code, overwrites whatever was typed.
        // Nothing here moves the bar when text is typed, so the two can differ until the bar is
        // touched.
        scoreEditText.setText(i + "");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public interface ScoreSetListener {
        public void onScoreSet(int score);
    }

}
