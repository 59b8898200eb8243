/*
 * Shows a level badge; setLevel writes the text and makes the view visible. For example, level 3
 * with a null name gives "Lv.3".
 */
package com.tallavia.guitarmusic.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The user's level badge: "Lv.3 乐手".
 */
public class LevelView extends AppCompatTextView {

    public LevelView(Context context) {
        super(context);
    }

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLevel(int level, String levelName) {
        setText("Lv." + level + (levelName == null ? "" : " " + levelName));
        setVisibility(VISIBLE);
    }
}
