/*
 * Placeholder screen that shows a localized coming-soon message under the title it was given, or
 * under a localized default title when none is set.
 */
package com.sollezo.listview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.main.BaseFragment;

public class ComingSoonFragment extends BaseFragment {
    public TextView comingSoonText;

    public static ComingSoonFragment newInstance() {
        return new ComingSoonFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = View.inflate(getActivity(), R.layout.coming_soon_fragment, null);
        setHasOptionsMenu(true);
        comingSoonText = (TextView) contentView.findViewById(R.id.coming_soon_text);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps an existing title and falls back to the coming_soon_title string only when it is
        // empty.
        setTitle(!TextUtils.isEmpty(getTitle()) ? getTitle() : LocalizationManager.getString("coming_soon_title"));
        updateTitle();

        showComingSoonText();
    }

    public final void showComingSoonText() {
        // Guards calls made before onCreateView has found the text view.
        if (comingSoonText == null) {
            return;
        }

        comingSoonText.setVisibility(View.VISIBLE);
        comingSoonText.setText(LocalizationManager.getString("coming_soon_text"));
    }
}
