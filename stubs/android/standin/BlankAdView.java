package standin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * Not part of any SDK: the ad the GDT and CSJ stand-ins render, a blank view. It counts as shown
 * once it is on screen (attached to a window), tells a tap as an ad click, and closes itself
 * (leaves its parent) SHOW_MILLIS after it was shown. main() gives the stand-ins the main-thread
 * handler they answer loads on, as the SDKs call back on the main thread.
 */
public class BlankAdView extends View {
    public static final long SHOW_MILLIS = 5000;

    private final Runnable onShow;
    private final Runnable onClose;
    private boolean shown;
    private boolean closed;

    public BlankAdView(Context context, final Runnable onClick, Runnable onShow, Runnable onClose) {
        super(context);
        this.onShow = onShow;
        this.onClose = onClose;
        setBackgroundColor(0xFFEEEEEE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.run();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (shown) {
            return;
        }
        shown = true;
        onShow.run();
        main().postDelayed(new Runnable() {
            @Override
            public void run() {
                close();
            }
        }, SHOW_MILLIS);
    }

    /** Takes the ad off the screen; the close callback runs once. */
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        onClose.run();
    }

    /** Drops the ad without a close callback (the SDK's destroy()). */
    public void destroy() {
        closed = true;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    public static ViewGroup.LayoutParams fill() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
