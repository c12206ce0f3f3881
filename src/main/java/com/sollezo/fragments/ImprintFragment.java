/*
 * Builds an imprint screen from a header block and an optional footer block, each showing a logo,
 * a label, an address and phone, email and website contacts for one of two fixed contact sets held
 * in the agency and company fields. initFragment must run before onCreateView: it reads the
 * identifier and title from a Bundle, loads the content list from the event configuration, and
 * uses the identifier plus the list's first two lines to choose headerType and footerType.
 * onCreateView then binds the header with the set that headerType selects and, unless footerType
 * is None, binds the footer with the set footerType selects. Clicks on the phone, email and
 * website controls log an event, then call, email or open the value stored in the view's tag.
 */
package com.sollezo.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.logging.LoggingUtils;
import com.sollezo.main.BaseFragment;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.meglinks.Meglink;
import com.sollezo.utils.ShareUtils;

import java.util.ArrayList;

public class ImprintFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle keys that initFragment reads.
     */
    public static String IDENTIFIER_BUNDLE_KEY = "identifier";
    public static String TITLE_BUNDLE_KEY = "title";

    public String agencyKeyword = "globit";
    public String companyKeyword = "sollezo";

    /**
     * The agency set is used when a block's type is Globit; it has a fax number and no contact
     * person.
     */
    public String     agencyEmail       = "info@agency.example";
    public String     agencyWebsite     = "www.agency.example";
    public String     agencyWebsiteUrl  = "http://www.agency.example";
    public String     agencyPhone       = "+1 555 0100-0";
    /**
     * The dial forms go into the phone view's tag and are what onClick hands to callPhone; the
     * display forms are only shown as text.
     */
    public String     agencyPhoneDial   = "0015550100";
    public String     agencyFax         = "+1 555 0100-29";
    public String     agencyStreet      = "Example Street 1";
    public String     agencyCity        = "00000 Example City";
    public String     agencyCountry     = "Germany";
    /**
     * The company set is used for every other block; bindInfo shows its contact person and hides
     * the fax row.
     */
    public String     companyEmail      = "eventapp@company.example";
    public String     companyWebsite    = "www.company.example";
    public String     companyWebsiteUrl = "http://www.company.example";
    public String     contactPerson     = "Jane Doe";
    public String     companyPhone      = "+1 555 0199";
    public String     companyPhoneDial  = "0015550199";
    public String     companyStreet     = "Sample Road 2";
    public String     companyCity       = "11111 Sample Town";
    public String     companyCountry    = "Germany";
    /**
     * Must be set before bindHeader runs, because isAgencyHeader and getHeaderBackgroundColor call
     * equals on it.
     */
    public HeaderType headerType;
    /**
     * Starts as None, so no footer is bound unless resolveFooterType picks another type.
     */
    public FooterType footerType        = FooterType.None;
    public ArrayList<String> contentList;
    public String            title      = null;

    public enum HeaderType {
        Sollezo,
        Globit;
    }

    public enum FooterType {
        Sollezo,
        Globit,
        None;
    }

    public ImprintFragment() {
        super();
    }

    public final boolean isAgencyHeader() {
        return headerType.equals(HeaderType.Globit);
    }

    public final boolean isAgencyFooter() {
        return footerType.equals(FooterType.Globit);
    }

    /**
     * For "meg" and "about_this_app" the header is Sollezo unless line 0 is the agency keyword. For
     * example, "  GLOBIT " gives Globit. Unknown identifiers leave headerType unchanged, and a
     * null identifier throws in the switch.
     */
    public final void resolveHeaderType(String identifier) {
        switch (identifier) {
            case "meg":
            case "about_this_app":
                headerType = HeaderType.Sollezo;
                if(getContentList() == null)
                    return;

                if(getContentList().size() > 0)
                {
                    String firstLine = getContentList().get(0);

                    if(firstLine.trim().equalsIgnoreCase(agencyKeyword))
                    {
                        headerType = HeaderType.Globit;
                        return;
                    }
                }

                break;
            case "globit":
                headerType = HeaderType.Globit;
                break;
            case "sollezo":
                headerType = HeaderType.Sollezo;
                break;
        }
    }

    /**
     * Only line 1 decides the footer, never line 0. For example, ["globit", "sollezo"] gives a
     * Globit header and an Sollezo footer. Every other identifier forces no footer.
     */
    public final void resolveFooterType(String identifier) {
        switch (identifier) {
            case "meg":
            case "about_this_app":
                    // Set to None first, so each early return below leaves no footer.
                    footerType = FooterType.None;
                    // With the footer disabled the lines are never inspected; for example, the
                    // flag off and a one-line list give None.
                    if(!isFooterEnabled())
                        return ;

                    if(getContentList() == null)
                        return;

                    // At least two lines are needed even when the configuration flag is on; for
                    // example, the flag on and ["globit"] still give None.
                    if(getContentList().size() > 1)
                    {
                        // Despite its name, firstLine holds the second line, index 1.
                        String firstLine = getContentList().get(1);

                        if(firstLine.trim().equalsIgnoreCase(agencyKeyword))
                        {
                            footerType = FooterType.Globit;
                            return;
                        }
                        else if(firstLine.trim().equalsIgnoreCase(companyKeyword))
                        {
                            footerType = FooterType.Sollezo;
                            return;
                        }
                    }

                    break;
            // An explicit identifier only chooses the header and never shows a footer.
            case "globit":
                footerType = FooterType.None;
                break;
            case "sollezo":
                footerType = FooterType.None;
                break;
            default:
                footerType = FooterType.None;
                break;
        }
    }

    public final void loadContentList() {
        // Replaces the list on every call; both resolve methods read it afterwards, which is why
        // initFragment calls this first.
        contentList = CurrentEventConfigurationProvider.getContentList();
    }

    /**
     * True when the configuration flag is on or there are at least two lines. The list is only
     * read when the flag is off, and a null list counts as no lines.
     */
    public final boolean isFooterEnabled() {
        if(CurrentEventConfigurationProvider.isShowFooterEnabled() || (getContentList() != null && getContentList().size() > 1))
            return true;
        else
            return false;
    }

    public void initFragment(Bundle args)
    {
        String identifier = args.getString(IDENTIFIER_BUNDLE_KEY);
        this.title = args.getString(TITLE_BUNDLE_KEY);

        loadContentList();

        // The header is resolved before the footer, though resolveFooterType does not read
        // headerType.
        resolveHeaderType(identifier);
        resolveFooterType(identifier);
    }

    /**
     * One flag selects both the contact data and the tint: agency uses the globit color, otherwise
     * the sollezo color.
     */
    public final void bindContactButtons(final View v, boolean agency) {
        final String email   = agency ? agencyEmail : companyEmail;
        // logoId holds a color resource that tints both contact buttons, not a drawable.
        final int    logoId  = agency ? R.color.globit_color : R.color.sollezo_color;
        final String website = agency ? agencyWebsiteUrl : companyWebsiteUrl;

        bindEmailButton(v, email, logoId);
        bindWebsiteButton(v, website, logoId);
    }

    @Override
    public void onClick(final View v) {
        // Without a link every click does nothing, including the phone call, even though the link
        // is only used for logging.
        final Meglink meglink = getMegLink();
        if (meglink == null) {
            return;
        }

        if (v.getId() == R.id.imprint_phone) {
            LoggingUtils.logEvent(getActivity(), meglink.getLink(), "export",
                    "phone_call", "imprint");
            // The tag holds the dial form set in bindInfo, not the displayed number.
            ShareUtils.callPhone(getActivity(), (String) v.getTag());
        }

        if (v.getId() == R.id.btnEmail) {
            LoggingUtils.logEvent(getActivity(), meglink.getLink(), "export",
                    "send_email", "imprint");
            // The tag holds the address set in bindEmailButton.
            String email = (String) v.getTag();

            ShareUtils.sendEmail(getActivity(), email, null);
        } else if (v.getId() == R.id.btnWebsite) {
            LoggingUtils.logEvent(getActivity(), meglink.getLink(),
                    "navigation", "visit_website", "imprint");
            // The website is opened by wrapping the tagged URL in a new Meglink and passing it to
            // FragmentLauncher together with this fragment's title.
            Bundle bundle = new Bundle();
            bundle.putString("TITLE_BUNDLE", this.getTitle());
            bundle.putParcelable("MEGLINK_BUNDLE", new Meglink(
                    (String) v.getTag()));
            FragmentLauncher.handleMeglink(getActivity(), bundle);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.imprint_fragment_layout, container, false);

        // getColor returns a resolved color value, not a resource id, despite the variable's name.
        int colorId = getActivity().getResources().getColor(R.color.primary_background_color);

        // The secondary background applies only when the app is the agency build and the footer is
        // Globit; every other case keeps the primary color.
        if(AppConfigurationProvider.isGlobitApp() && footerType.equals(FooterType.Globit))
            colorId = footerType.equals(FooterType.Globit) ? getActivity().getResources().getColor(R.color.secondary_background_color) : colorId;

            view.setBackgroundColor(colorId);

        // The header is always bound; the footer is bound only when footerType is neither null nor
        // None.
        bindHeader(view);

        if(footerType != null && !footerType.equals(FooterType.None))
            bindFooter(view);

        return view;
    }

    @Override
    public void onResume() {

        // title is used as a localization key and falls back to "about_this_app_label" when no
        // title was given in the arguments.
        title  = title != null ? title : "about_this_app_label";
        title  = LocalizationManager.getString(title);

        getActivity().setTitle(title);

        // The title is set before the base onResume runs.
        super.onResume();
    }

    public final void bindEmailButton(View v, String email, int colorId) {
        ImageButton emailButton = (ImageButton) v.findViewById(R.id.btnEmail);
        emailButton.setTag(email);
        emailButton.setOnClickListener(this);

        if(emailButton.getDrawable() != null)
        {
            // mutate gives this button its own drawable state, so the color filter does not tint
            // other users of the same resource drawable.
            emailButton.getDrawable().mutate();
            emailButton.getDrawable().setColorFilter(getActivity().getResources().getColor(colorId), PorterDuff.Mode.SRC_IN);
        }
    }

    public final void bindFooter(View v) {
        if(v == null)
            return;

        View footer = v.findViewById(R.id.imprint_footer);
        // Only this method makes the footer visible, so an unbound footer keeps whatever
        // visibility the layout gives it.
        footer.setVisibility(View.VISIBLE);
        int colorId = getFooterBackgroundColor();

        footer.setBackgroundColor(colorId);

        // Every non-Globit footer gets the sollezo logo and label.
        int imageId = isAgencyFooter() ? R.drawable.globit_logo_imprint : R.drawable.sollezo_logo_imprint;

        bindImage(v, R.id.footer_image, imageId);

        String titleKey  = isAgencyFooter() ? "imprint_globit_label" : "imprint_sollezo_label";
        // The key is replaced by its localized text before it is shown.
        titleKey = LocalizationManager.getString(titleKey);
        bindTitle(v, R.id.footer_title, titleKey);
        View infoContainer = v.findViewById(R.id.footer_info);

        bindInfo(infoContainer, isAgencyFooter());

        View buttonsContainer = v.findViewById(R.id.footer_buttons);
        // The info rows and contact buttons both use the contact set that matches the footer type.
        bindContactButtons(buttonsContainer, isAgencyFooter());
    }

    public final void bindHeader(View v)
    {
        if(v == null)
            return;

        // The header background is set only when the layout contains that view; the other lookups
        // below expect their views to exist.
        if(v.findViewById(R.id.imprint_top) != null)
            v.findViewById(R.id.imprint_top).setBackgroundColor(getHeaderBackgroundColor());

        // Logo and label follow the same agency/company choice as bindFooter, driven by headerType
        // instead.
        int imageId = isAgencyHeader() ? R.drawable.globit_logo_imprint : R.drawable.sollezo_logo_imprint;
        bindImage(v, R.id.imprint_image, imageId);
        String titleKey  = isAgencyHeader() ? "imprint_globit_label" : "imprint_sollezo_label";
        titleKey = LocalizationManager.getString(titleKey);
        bindTitle(v, R.id.imprint_title, titleKey);
        View buttonsContainer = v.findViewById(R.id.imprint_buttons);
        bindContactButtons(buttonsContainer, isAgencyHeader());
        View infoContainer = v.findViewById(R.id.imprint_info);
        bindInfo(infoContainer, isAgencyHeader());
    }

    public final void bindInfo(final View view, boolean agency) {
        // Only the company set shows the contact person; for the agency set that view is left as
        // the layout defines it.
        if(!agency)
        {
            TextView tvContactPerson = (TextView) view.findViewById(R.id.contact_person);
            tvContactPerson.setVisibility(View.VISIBLE);
            tvContactPerson.setText(contactPerson);
        }
        TextView tvAddress = (TextView) view.findViewById(R.id.imprint_address);
        tvAddress.setText(agency ? agencyStreet : companyStreet);

        TextView tvCity = (TextView) view.findViewById(R.id.imprint_city);
        tvCity.setText(agency ? agencyCity : companyCity);

        TextView tvCountry = (TextView) view.findViewById(R.id.imprint_country);
        tvCountry.setText(agency ? agencyCountry : companyCountry);

        final String phone = agency ? agencyPhone : companyPhone;
        final String tel   = agency ? this.agencyPhoneDial : companyPhoneDial;

        ImageView btnPhoneIcon = (ImageView) view.findViewById(R.id.imprint_phone_icon);
        // All four icons are tinted with the secondary foreground color, whichever set is shown.
        btnPhoneIcon.getDrawable().mutate();
        btnPhoneIcon.getDrawable().setColorFilter(getActivity().getResources().getColor(R.color.secondary_foreground_color), PorterDuff.Mode.SRC_IN);

        TextView btnCall = (TextView) view.findViewById(R.id.imprint_phone);
        btnCall.setText(phone);
        // The tag carries the dial form that onClick reads, while Linkify turns the displayed
        // number into a phone link.
        btnCall.setTag(tel);
        btnCall.setOnClickListener(this);
        Linkify.addLinks(btnCall, Linkify.PHONE_NUMBERS);

        // The fax row is hidden for the company set and filled only for the agency set.
        if(!agency) {
            View faxLayout = view.findViewById(R.id.imprint_fax_layout);
            faxLayout.setVisibility(View.GONE);
        } else {
            View faxLayout = view.findViewById(R.id.imprint_fax_layout);
            faxLayout.setVisibility(View.VISIBLE);

            ImageView btnFaxIcon = (ImageView) view.findViewById(R.id.imprint_fax_icon);
            btnFaxIcon.getDrawable().mutate();
            btnFaxIcon.getDrawable().setColorFilter(getActivity().getResources().getColor(R.color.secondary_foreground_color), PorterDuff.Mode.SRC_IN);
            TextView tvFax = (TextView) view.findViewById(R.id.imprint_fax);
            tvFax.setText(agencyFax);
        }

        ImageView imvEmailIcon = (ImageView) view.findViewById(R.id.imprint_email_icon);
        imvEmailIcon.getDrawable().mutate();
        imvEmailIcon.getDrawable().setColorFilter(getActivity().getResources().getColor(R.color.secondary_foreground_color), PorterDuff.Mode.SRC_IN);
        TextView tvEmail = (TextView) view.findViewById(R.id.imprint_email);
        tvEmail.setText(agency ? agencyEmail : companyEmail);

        ImageView imvWebsiteIcon = (ImageView) view.findViewById(R.id.imprint_website_icon);
        imvWebsiteIcon.getDrawable().mutate();
        imvWebsiteIcon.getDrawable().setColorFilter(getActivity().getResources().getColor(R.color.secondary_foreground_color), PorterDuff.Mode.SRC_IN);
        TextView tvWebsite = (TextView) view.findViewById(R.id.imprint_website);
        tvWebsite.setVisibility(View.VISIBLE);
        // The display form of the website is shown here; the button uses the URL form as its tag.
        tvWebsite.setText(agency ? agencyWebsite : companyWebsite);
    }

    public final void bindImage(View v, int viewId, int imageId) {
        ImageView imageView = (ImageView) v.findViewById(viewId);
        // Replaces any image in the view with the given drawable resource.
        imageView.setImageDrawable(getActivity().getResources().getDrawable(imageId));
    }

    public final void bindTitle(View v, int viewId, String title) {
        TextView titleView = (TextView) v.findViewById(viewId);
        titleView.setText(title);
    }

    public final void bindWebsiteButton(View v, String website, int colorId) {
        ImageButton websiteButton = (ImageButton) v.findViewById(R.id.btnWebsite);
        websiteButton.setTag(website);
        websiteButton.setOnClickListener(this);

        if(websiteButton.getDrawable() != null)
        {
            websiteButton.getDrawable().mutate();
            websiteButton.getDrawable().setColorFilter(getActivity().getResources().getColor(colorId), PorterDuff.Mode.SRC_IN);
        }
    }

    public final int getFooterBackgroundColor() {
        // A Globit footer gets the secondary background; a Sollezo footer gets the primary one.
        int colorId = footerType.equals(FooterType.Globit)
                ? getActivity().getResources().getColor(R.color.secondary_background_color)
                : getActivity().getResources().getColor(R.color.primary_background_color);
        return colorId;
    }

    /**
     * The header gets the secondary background only when a Globit header sits above an Sollezo
     * footer. For example, ["globit", "sollezo"] gives a secondary header over a primary footer,
     * while ["globit", "globit"] gives a primary header over a secondary footer.
     */
    public final int getHeaderBackgroundColor() {
        int colorId = headerType.equals(HeaderType.Globit) && footerType.equals(FooterType.Sollezo)
                ? getActivity().getResources().getColor(R.color.secondary_background_color)
                : getActivity().getResources().getColor(R.color.primary_background_color);
        return colorId;
    }

    public final ArrayList<String> getContentList() {
        // Returns the field itself, so callers share the same list, and it may be null.
        return contentList;
    }
}
