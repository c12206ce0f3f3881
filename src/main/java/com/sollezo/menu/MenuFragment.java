package com.sollezo.menu;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.main.BaseFragment;
import com.sollezo.main.FragmentLauncher;
import com.sollezo.main.eventbus.BroadcastEvent;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.RestrictedItem;
import com.sollezo.nativenetworking.NetworkingManager;
import com.sollezo.nativenetworking.database.Attendee;
import com.sollezo.shortcuts.ShortcutsManager;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.ImageUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.utils.NetworkingFragmentUtils;
import com.sollezo.utils.OrientationUtils;
import com.sollezo.widget.MegTextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MenuFragment extends BaseFragment implements ExpandableListView.OnChildClickListener,
        AbsListView.OnScrollListener, View.OnClickListener, ExpandableListView.OnGroupClickListener {

    public MenuAdapter adapter;
    public ExpandableListView menuListView;
    public String menuListTag = "menu_list";
    public View menuFooterView;
    public View copyrightFooterView;
    public List<MenuSection> sections;

    public static List<String> moreTabItemsBlackList = Arrays.asList("justbook", "hotels", "parking",
            "trains", "flights", "car_rental", "city_info", "matchmaking", "event_information",
            "information", "tickets", "travel_info", "imprint", "news_feed");


    @Override
    public void updateFragment() {
        Event event = EventsManager.getInstance().getCurrentEvent();
        if (event == null) {
            return;
        }

        event.getConfiguration("android_menu").update();

        event.getConfiguration("android_menu_icons").update();

        refreshMenu();

        if (getView() == null) {
            return;
        }

        refreshLayout(getView());
        setupHeader(getView());
    }

    /**
     * this method will prepare the menu to be refreshed, it means that will call repopulate (the listview)
     */
    public final void refreshMenu() {
        if (adapter == null) {
            final Vector<MenuSection> menuGroupsItems = new Vector<>();
            adapter = new MenuAdapter(getActivity(), menuGroupsItems);
        }

        loadMenuSections();
        repopulateMenu();
    }

    public final void loadMenuSections() {
        try {
            sections = CurrentEventConfigurationProvider.getMenuSectionsList(getActivity());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void repopulateMenu() {
        try {
            if (adapter != null) {
                adapter.clear();

                final Hashtable<Integer, Boolean> position = new Hashtable<Integer, Boolean>();

                if (sections != null && sections.size() > 0) {
                    for (int i = 0; i < sections.size(); i++) {
                        final MenuSection menuSection = sections.get(i);
                        adapter.addSection(menuSection);

                        if (menuSection.isExpandable()) {
                            position.put(i, menuSection.isExpanded());
                        } else {
                            position.put(i, true);
                        }
                    }
                }

                MainUtils.notifyAdapters(getActivity(), Collections.singletonList(adapter));

                for (int index : position.keySet())
                    if (position.get(index)) {
                        menuListView.expandGroup(index);
                    } else {
                        menuListView.collapseGroup(index);
                    }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.menu_fragment, null);

        //we have to create an object before refresh menu
        adapter = new MenuAdapter(getActivity(), new Vector<MenuSection>());
        setupHeader(rootView);
        menuListView = (ExpandableListView) rootView.findViewById(R.id.menu_list);
        menuListView.setTag(menuListTag);
        menuListView.setVisibility(View.VISIBLE);
        refreshLayout(rootView);
        menuListView.setAdapter(adapter);
        menuListView.setOnChildClickListener(this);
        menuListView.setOnGroupClickListener(this);
        menuListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        menuListView.setChildDivider(new ColorDrawable(Color.TRANSPARENT));
        menuListView.setOnScrollListener(this);
        menuListView.setGroupIndicator(null);
        return rootView;
    }

    public final void setupHeader(final View rootView) {
        if (rootView == null) {
            return;
        }

        final View menuHeader = rootView.findViewById(R.id.menu_header);

        if (menuHeader == null) {
            return;
        }

        menuHeader.setBackgroundColor(ColorUtils.getPrimaryColor());

        //set header for dashboard menu
        View dashboardHeader = rootView.findViewById(R.id.menu_all_events_header);
        if (dashboardHeader != null) {
            dashboardHeader.setVisibility(View.GONE);

            if (AppConfigurationProvider.isEventsListEnabled()) {
                dashboardHeader.setVisibility(View.VISIBLE);

                //set back icon
                ImageView backIcon = (ImageView) menuHeader.findViewById(R.id.menu_back_icon);
                if (backIcon != null) {
                    backIcon.setColorFilter(ColorUtils.getPrimaryForegroundColor(), PorterDuff.Mode.SRC_IN);
                    backIcon.setOnClickListener(this);
                }

                TextView allEventsText = (TextView) menuHeader.findViewById(R.id.menu_all_events_header_text);
                if (allEventsText != null) {
                    allEventsText.setTextColor(ColorUtils.getPrimaryForegroundColor());
                    allEventsText.setText(LocalizationManager.getString("all_events"));
                    allEventsText.setOnClickListener(this);
                }

                ImageView closeMenuIcon = (ImageView) menuHeader.findViewById(R.id.close_menu_icon);
                if (closeMenuIcon != null) {
                    closeMenuIcon.setColorFilter(ColorUtils.getPrimaryForegroundColor(), PorterDuff.Mode.SRC_IN);
                    closeMenuIcon.setOnClickListener(this);
                }
            }
        }

        TextView eventNameText = (TextView) menuHeader.findViewById(R.id.menu_header_text);
        if (eventNameText != null) {
            eventNameText.setText(CurrentEventConfigurationProvider.getEventDisplayName());
            eventNameText.setTextColor(ColorUtils.getPrimaryForegroundColor());
        }

        ImageView closeMenu = (ImageView) menuHeader.findViewById(R.id.close_icon);

        if (closeMenu != null) {
            closeMenu.setVisibility(View.GONE);

            if (!AppConfigurationProvider.isEventsListEnabled()) {
                closeMenu.setVisibility(View.VISIBLE);
                closeMenu.setColorFilter(ColorUtils.getPrimaryForegroundColor(), PorterDuff.Mode.SRC_IN);
                closeMenu.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateFragment();
        updateFooters(getView(), newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadMenuSections();
    }

    public final void updateFooters(final View rootView, boolean isInLandscape) {

        if (copyrightFooterView == null) {
            copyrightFooterView = createCopyrightFooter(rootView);
        }

        if (copyrightFooterView != null) {
            menuListView.removeFooterView(copyrightFooterView);
            menuListView.addFooterView(copyrightFooterView);
        }

        if (menuFooterView == null) {
            menuFooterView = View.inflate(getActivity(), R.layout.menu_footer, null);
            menuFooterView.setBackgroundColor(ColorUtils.getPrimaryColor());
        }

        if (!isInLandscape) {
            if (menuListView != null && menuFooterView != null) {
                menuListView.removeFooterView(menuFooterView);
                setupFooter(rootView);
            }
        } else {
            if (menuListView != null && menuFooterView != null) {
                setupFooter(menuFooterView);
                menuListView.removeFooterView(menuFooterView);
                menuListView.addFooterView(menuFooterView);
            }
        }
    }

    public final void setupFooter(final View rootView) {
        View menuFooter = rootView;
        if (rootView == null) {
            return;
        }

        View footerLayout = rootView.findViewById(R.id.menu_footer);

        if (footerLayout != null) {
            if (OrientationUtils.INSTANCE.isInLandscapeMode(getActivity())) {
                footerLayout.setVisibility(View.GONE);
            } else {
                footerLayout.setVisibility(View.VISIBLE);
                footerLayout.setBackgroundColor(ColorUtils.getPrimaryColor());
                menuFooter = footerLayout;
            }
        }
        setupLoginViews(menuFooter);
    }

    public final void setupLoginViews(final View menuFooter) {
        if (menuFooter == null) {
            return;
        }

        MegTextView loginOrAttendeeNameText = (MegTextView) menuFooter.findViewById(R.id.loginOrAttendeeName);
        loginOrAttendeeNameText.setOnClickListener(this);
        loginOrAttendeeNameText.setTextColor(ColorUtils.getPrimaryForegroundColor());
        ImageView arrow = (ImageView) menuFooter.findViewById(R.id.img_indicator);
        arrow.setColorFilter(ColorUtils.getPrimaryForegroundColor(), PorterDuff.Mode.SRC_IN);
        arrow.setOnClickListener(this);

        final View loginOrAttendeeNameLayout = menuFooter.findViewById(R.id.loginOrAttendeeNameLayout);

        loginOrAttendeeNameLayout.setVisibility(View.GONE);

        if (!AppConfigurationProvider.isNetworkingAttendeeManagementEnabled()) {
            return;
        }

        loginOrAttendeeNameLayout.setVisibility(View.VISIBLE);

        final View imageLayout = menuFooter.findViewById(R.id.image_layout);
        final Attendee loggedAttendee = NetworkingManager.getInstance(getActivity()).getLoggedAttendee();
        if (NetworkingManager.getInstance(getActivity()).isAttendeeLogged() && loggedAttendee != null) {
            imageLayout.setVisibility(View.VISIBLE);
            imageLayout.setOnClickListener(this);

            //it is logged
            loginOrAttendeeNameText.setText(loggedAttendee.getFullName());
            loginOrAttendeeNameText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            final ImageView image = (ImageView) menuFooter.findViewById(R.id.image);
            final Drawable imagePlaceholder = getActivity().getResources().getDrawable(R.drawable.logged_out_attendee);
            ImageUtils.loadImage(getActivity(), loggedAttendee.getTableImageUrl(), imagePlaceholder, image, true);
        } else {
            arrow.setPadding(0, 0, 0, 0);
            loginOrAttendeeNameText.setPadding(0, 0, 0, 0);
            imageLayout.setVisibility(View.GONE);
            loginOrAttendeeNameText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

            if (AppConfigurationProvider.isGlobitApp()) {
                loginOrAttendeeNameText.setText(LocalizationManager.getString("menu_section_networking_login"));
            } else {
                loginOrAttendeeNameText.setText(LocalizationManager.getString("menu_section_networking_login_registration"));
            }
        }
    }

    public final View createCopyrightFooter(final View rootView) {
        if (copyrightFooterView != null) {
            return copyrightFooterView;
        }
        if (rootView == null) {
            return null;
        }

        copyrightFooterView = View.inflate(getActivity(), R.layout.menu_copyright_footer, null);

        if (copyrightFooterView == null) {
            return null;
        }

        copyrightFooterView.setOnClickListener(this);

        final TextView copyrightText = (TextView) copyrightFooterView.findViewById(R.id.copyright_text);
        copyrightText.setVisibility(View.GONE);

        final String copyrightStringKey = AppConfigurationProvider.isGlobitApp() ?
                "copyright_by_globit" : "copyright_by";

        final String copyrightText2 = LocalizationManager.getString(copyrightStringKey);
        if (TextUtils.isEmpty(copyrightText2)) {
            return null;
        }
        final Calendar c = Calendar.getInstance();
        String date = new SimpleDateFormat("yyyy", LocalizationManager.getLocale(getActivity())).format(c.getTime());
        copyrightText.setText("" + ((char) 0x00A9) + " " + date + " " + copyrightText2);
        copyrightText.setVisibility(View.VISIBLE);
        copyrightText.setTextColor(ColorUtils.getPrimaryColor());

        return copyrightFooterView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.copyright_layout) {
            Bundle aboutThisAppBundle = new Bundle();
            aboutThisAppBundle.putString("TITLE_BUNDLE", LocalizationManager.getString("about_this_app_label"));
            aboutThisAppBundle.putParcelable("MEGLINK_BUNDLE", new Meglink("meglink://general/about_this_app"));
            FragmentLauncher.handleMeglink(getActivity(), aboutThisAppBundle);
        } else if (id == R.id.menu_all_events_header_text || id == R.id.menu_back_icon) {
            Bundle eventsBundle = new Bundle();
            eventsBundle.putString("TITLE_BUNDLE", LocalizationManager.getString("all_events"));
            eventsBundle.putParcelable("MEGLINK_BUNDLE", new Meglink("meglink://events"));
            eventsBundle.putBoolean("CLEAN_SUB_BACKSTACK", true);
            FragmentLauncher.handleMeglink(getActivity(), eventsBundle);
        } else if (id == R.id.close_menu_icon || id == R.id.close_icon) {
            MainUtils.closeNavigationDrawer(getActivity());
        } else if (id == R.id.loginOrAttendeeName || id == R.id.image_layout || id == R.id.img_indicator) {
            if (!NetworkingManager.getInstance(getActivity()).isAttendeeLogged()) {
                MainUtils.closeNavigationDrawer(getActivity());

                Bundle bundle = new Bundle();
                bundle.putParcelable("MEGLINK_BUNDLE", new Meglink("meglink://networking/my_profile"));
                FragmentLauncher.handleMeglink(getActivity(), bundle);
            } else {
                NetworkingFragmentUtils.openMyProfileScreen(getActivity(), null);
            }
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        final MenuSection group = (MenuSection) adapter.getGroup(groupPosition);
        if (group == null) {
            return false;
        }

        openMeglink(group.getMeglink(), group.getRestrictedItem(), group.getTitle(), false);
        if (group.isExpandable()) {
            sections.get(groupPosition).toggleExpanded();
            return false;
        }
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (parent.getTag() == null) {
            return false;
        }

        if (!parent.getTag().equals(menuListTag)) {
            return false;
        }
        if (!(adapter.getChild(groupPosition, childPosition) instanceof MenuShortcutItem)) {
            return false;
        }
        final MenuShortcutItem shortcutItem = (MenuShortcutItem) adapter.getChild(groupPosition, childPosition);
        if (shortcutItem == null) {
            return false;
        }

        openMeglink(shortcutItem.getMeglink(), shortcutItem.getRestrictedItem(), shortcutItem.getTitle(), true);
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    public final void openMeglink(Meglink meglink, RestrictedItem restrictedItem,
                                  String itemTitle, boolean cleanBackstack) {
        if (meglink == null || TextUtils.isEmpty(meglink.getLink())) {
            return;
        }

        if (restrictedItem != null) {
            meglink.setRestrictedItem(restrictedItem);
        }

        ShortcutsManager.getInstance(getActivity()).setShortcutSelected(meglink);

        Bundle urlBundle = new Bundle();
        urlBundle.putString("TITLE_BUNDLE", itemTitle);
        urlBundle.putParcelable("MEGLINK_BUNDLE", meglink);
        if (cleanBackstack) urlBundle.putBoolean("CLEAN_SUB_BACKSTACK", true);
        FragmentLauncher.handleMeglink(getActivity(), urlBundle);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBroadcastEvent(final BroadcastEvent event) {
        super.handleBroadcastEvent(event);

        if (event == null) {
            return;
        }

        final BroadcastEvent.BroadcastEventAction broadcastEventAction = event.getBroadcastEventAction();
        if (broadcastEventAction == null) {
            return;
        }

        //update menu adapter based on permissions or menu update
        if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.UPDATE_MENU) {
            refreshMenu();
        } else if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.NETWORKING_LOGOUT_SUCCESSFUL ||
                broadcastEventAction == BroadcastEvent.BroadcastEventAction.NETWORKING_STATUS_CHANGED) {
            refreshLayout(getView());
        } else if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.UPDATE_PERMISSIONS_FINISHED) {
            updateFragment();
        } else if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.NETWORKING_MESSAGE_RECEIVED ||
                broadcastEventAction == BroadcastEvent.BroadcastEventAction.NETWORKING_MEETING_RECEIVED) {
            repopulateMenu();
        } else if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.EVENT_PACKAGE_UPDATE_INSTALLED) {
            final Bundle bundle = event.getBundle();
            if (bundle == null) {
                return;
            }
            final String packageName = bundle.getString("BROADCAST_PARAM_PACKAGE_NAME");
            if (packageName == null) {
                return;
            }

            if (packageName.equals("android_general")
                    || packageName.equals("android_i18n")
                    || packageName.equals("android_menu_icons")
                    || packageName.equals("android_menu")
                    || packageName.equals("android_data")) {
                updateFragment();
            }
        } else if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FINISHED) {
            updateFragment();
        } else if (broadcastEventAction == BroadcastEvent.BroadcastEventAction.ATTENDEE_DETAILS_UPDATE_FINISHED) {
            refreshLayout(getView());
        }
    }

    public final void refreshLayout(final View v) {
        updateFooters(v, OrientationUtils.INSTANCE.isInLandscapeMode(getActivity()));
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshLayout(getView());
    }
}
