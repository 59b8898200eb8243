/*
 * Shows a popup of three buttons, each of which opens BlogEditActivity with a type extra and then
 * closes the popup. The constructor only stores the activity; prepare() inflates the content,
 * wires the buttons and sets the window options, so it must run before the popup is shown.
 */
package app.guitar.core.popup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.activity.BlogEditActivity;

/**
 * The "add blog" menu under the blog and mine tabs' add button: a feeling (BlogEditActivity type
 * 0), a score (type 1) or a sing-along (type 2). Call prepare() before showing it.
 */
public class AddBlogPopup extends PopupWindow implements View.OnClickListener {

    private final Activity activity;
    private View feelingBtn, tabBtn, singBtn;

    public AddBlogPopup(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void prepare() {
        // Inflated with no parent, because the popup window hosts the view.
        View content = LayoutInflater.from(activity).inflate(R.layout.add_blog_popup, null);
        feelingBtn = content.findViewById(R.id.feelingBtn);
        tabBtn = content.findViewById(R.id.tabBtn);
        singBtn = content.findViewById(R.id.singBtn);
        feelingBtn.setOnClickListener(this);
        tabBtn.setOnClickListener(this);
        singBtn.setOnClickListener(this);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background drawable is set together with outside-touchable so that a tap
        // outside closes the popup.
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the feeling and score buttons, including singBtn, maps to type 2.
        int type = v == feelingBtn ? 0 : v == tabBtn ? 1 : 2;
        activity.startActivity(new Intent(activity, BlogEditActivity.class).putExtra("type", type));
        // Dismissed after starting the editor, so the menu is gone when the user returns.
        dismiss();
    }
}
