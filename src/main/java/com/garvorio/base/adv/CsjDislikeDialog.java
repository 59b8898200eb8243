/*
 * Builds a one-column list from the DislikeInfo given at construction: the filter words in order,
 * then the personalization prompt's name when there is one. A tap always closes the dialog, then
 * sends the row either to the filter-word callback or to the prompt callback. Either callback may
 * be left null, and then a tap only closes the dialog.
 */
package com.garvorio.base.adv;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own "not interested" dialog for a CSJ ad: lists the ad's filter words, then its
 * personalisation entry if it has one. Choosing a row reports it and closes the dialog.
 */
public class CsjDislikeDialog extends TTDislikeDialogAbstract {

    public interface OnDislikeItemClick {
        void onItemClick(FilterWord filterWord);
    }

    public interface OnPersonalizationPromptClick {
        void onClick(PersonalizationPrompt personalizationPrompt);
    }

    /**
     * onCreate reads its filter words and prompt, so it must be set, with a non-null filter word
     * list, before the dialog is created.
     */
    public DislikeInfo dislikeInfo;
    public OnDislikeItemClick onDislikeItemClick;
    public OnPersonalizationPromptClick onPersonalizationPromptClick;

    public CsjDislikeDialog(Context context, DislikeInfo dislikeInfo) {
        super(context);
        this.dislikeInfo = dislikeInfo;
    }

    public void setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
        this.onDislikeItemClick = onDislikeItemClick;
    }

    public void setOnPersonalizationPromptClick(OnPersonalizationPromptClick onPersonalizationPromptClick) {
        this.onPersonalizationPromptClick = onPersonalizationPromptClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<FilterWord> words = dislikeInfo.getFilterWords();
        final PersonalizationPrompt prompt = dislikeInfo.getPersonalizationPrompt();
        List<String> rows = new ArrayList<>();
        // Row i is filter word i for every i below words.size(); the prompt, when present, takes
        // the single extra row at index words.size().
        for (FilterWord word : words) {
            rows.add(word.getName());
        }
        if (prompt != null) {
            rows.add(prompt.getName());
        }
        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes on any row, whether or not a callback is set.
                dismiss();
                // Example: three filter words and a prompt give rows 0 to 2 for the words and row
                // 3 for the prompt; position 3 fails this test and goes to the prompt callback.
                if (position < words.size()) {
                    if (onDislikeItemClick != null) {
                        onDislikeItemClick.onItemClick(words.get(position));
                    }
                } else if (onPersonalizationPromptClick != null) {
                    onPersonalizationPromptClick.onClick(prompt);
                }
            }
        });
        setContentView(listView);
    }
}
