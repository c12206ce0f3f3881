/*
 * Shows the app's bundled licenses: when the view is created it reads a raw JSON resource into a
 * string, parses it into LicenseItem objects and inflates one section view per item into a
 * container. onCreateView must set licenseContainer before loadLicenses runs, because both
 * loadLicenses and addLicenseSection write into it. Any exception while loading is caught and
 * printed, so a bad file leaves an empty or partly filled screen instead of a crash.
 */
package com.sollezo.licenses;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.main.BaseFragment;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.MainUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LicenseFragment extends BaseFragment {

    /**
     * Holds the inflated section views; it stays null until onCreateView finds it in the layout.
     */
    public ViewGroup licenseContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = View.inflate(getActivity(), R.layout.license_fragment_layout, null);

        // Parse errors and missing views land in the catch below, so the content view is still
        // returned.
        try {
            licenseContainer = (ViewGroup) contentView.findViewById(R.id.section_layout);
            loadLicenses();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return contentView;
    }

    @Override
    public void onResume() {
        setTitle(LocalizationManager.getString("licenses"));
        super.onResume();
        configureDrawerIndicatorVisibility(false);
    }

    public final void addLicenseSection(final LicenseItem licenseItem) {
        // Returns quietly when the fragment is detached, because inflating the section needs the
        // activity.
        if (getActivity() == null) {
            return;
        }

        View section = View.inflate(getActivity(), R.layout.licenses_section_layout, null);
        TextView licenseTitle = (TextView) section.findViewById(R.id.license_title);
        licenseTitle.setTextColor(ColorUtils.getPrimaryColor());
        licenseTitle.setText(licenseItem.getTitle());

        if (!TextUtils.isEmpty(licenseItem.getCopyright())) {
            TextView copyright = (TextView) section.findViewById(R.id.license_copyright);
            copyright.setVisibility(View.VISIBLE);
            copyright.setText("Copyright ©" +  " " + licenseItem.getCopyright());
        }

        TextView licenseText = (TextView) section.findViewById(R.id.license_text);
        licenseText.setText(licenseItem.getText());

        if (!TextUtils.isEmpty(licenseItem.getLink())) {
            TextView licenseLink = (TextView) section.findViewById(R.id.license_link);
            licenseLink.setVisibility(View.VISIBLE);
            licenseLink.setMovementMethod(BetterLinkMovementMethod.newInstance());
            licenseLink.setLinksClickable(true);
            licenseLink.setText(createLinkSpan(licenseItem.getLink()));
        }

        // Each section is inserted at index 0, so the last license in the file ends up on top: for
        // items A, B, C the screen shows C, B, A.
        licenseContainer.addView(section, 0
                , new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Wraps the whole link text in one clickable span that is drawn without underline in the
     * license text color.
     */
    public final SpannableString createLinkSpan(final String link) {
        SpannableString spannableString = new SpannableString(link);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NotNull TextPaint ds) {
                super.updateDrawState(ds);

                ds.setUnderlineText(false);
                ds.setColor(getActivity().getResources().getColor(R.color.license_text_color));
            }

            @Override
            public void onClick(@NotNull View widget) {
                // The link is opened only when MainUtils reports Chrome Custom Tabs support;
                // otherwise a click does nothing.
                if (MainUtils.isChromeCustomTabsSupported(getActivity())) {
                    MainUtils.openInBrowser(getActivity(), link);

                }
            }
        };
        spannableString.setSpan(clickableSpan, 0, link.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public final void loadLicenses() throws JSONException {
        // Clears earlier sections first so that loading again does not duplicate them.
        licenseContainer.removeAllViews();

        List<LicenseItem> licenses = parseLicenses(readRawResource(getActivity(), R.raw.licenses));

        if (licenses == null) {
            return;
        }

        for (LicenseItem licenseItem : licenses) {
            addLicenseSection(licenseItem);
        }
    }

    /**
     * Parses the licenses file and populates an arraylist containing all the licenses.
     * @param jsonString String read from the app's licenses asset json file.
     * @return a list of license items.
     * @throws JSONException if an error occurred while parsing.
     */
    public final ArrayList<LicenseItem> parseLicenses(final String jsonString) throws JSONException {
        ArrayList<LicenseItem> licenses = new ArrayList<>();
        // Null or empty input gives an empty list instead of a JSONException.
        if (TextUtils.isEmpty(jsonString)) {
            return licenses;
        }

        JSONObject jsonObject = new JSONObject(jsonString);
        JSONArray jsonArray = jsonObject.getJSONArray("licences");

        for(int i = 0, size = jsonArray.length() ; i < size ; ++i) {
            JSONObject objectInArray = jsonArray.getJSONObject(i);
            String title = objectInArray.getString("title");
            String copyright = objectInArray.has("copyright") ? objectInArray.getString("copyright") : null;
            String text = objectInArray.getString("text");
            String link =  objectInArray.has("link") ? objectInArray.getString("link") : null;
            licenses.add(new LicenseItem(title, copyright, text, link));
        }

        return licenses;
    }

    public final String readRawResource(Context context, int resourceId) {
        // Copies the resource into memory one byte at a time; ByteArrayOutputStream.toString()
        // then decodes the bytes with the platform default charset.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            InputStream inputStream = context.getResources().openRawResource(resourceId);
            int valueChar;
            while ((valueChar = inputStream.read()) != -1) {
                outputStream.write(valueChar);
            }
            inputStream.close();
        } catch (IOException ioe) {
            // On a read error the bytes gathered so far are still returned, possibly an empty
            // string.
            ioe.printStackTrace();
        }
        return outputStream.toString();
    }
}
