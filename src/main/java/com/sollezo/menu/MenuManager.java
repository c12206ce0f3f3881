package com.sollezo.menu;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.sollezo.database.DBQueriesProvider;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.favorites.FavoritesManager;
import com.sollezo.inbox.message.MessageManager;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.MeglinkUtils;
import com.sollezo.packagemanager.PackageManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MenuManager {

    public static MenuManager instance;

    public WeakReference<Context> contextRef;

    public final void setContext(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    public static MenuManager getInstance(Context context) {
        if (instance == null) {
            instance = new MenuManager();
            instance.setContext(context.getApplicationContext());
        } else {
            instance.setContext(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Return from DB the count for a uuid in string format
     */
    public final String getUnreadNewsBadgeText(String uuid) {
        try {
            //count unread event news
            Cursor c = DBQueriesProvider.getUnReadEventNewsQuery(uuid, null).toCursor(contextRef.get());
            if (c == null) {
                return null;
            }

            if (!c.moveToFirst()) {
                c.close();
                return null;
            }

            //get unread news
            final int unreadNews = c.getCount();
            c.close();
            String unreadNewsText = null;
            if (unreadNews < 100) {
                unreadNewsText = Integer.toString(unreadNews);
            } else {
                unreadNewsText = "99+";
            }

            return unreadNewsText;
        } catch (Exception ex) {
            return null;
        }
    }


    public final String getUpdateBadgeText() {
        Event event = EventsManager.getInstance().getCurrentEvent();
        if (event == null) {
            return null;
        }
        //check here if there are packages to be updated on android
        File dataDir = PackageManager.getInstance().getSubpackageUpdateDirectory(event.getIdentifier(), "android_data");
        if (dataDir != null && dataDir.exists() && dataDir.isDirectory()) {
            return "1";
        }
        return null;
    }

    public final String getFavoritesBadgeText(Context context, Meglink meglink) {
        int count = FavoritesManager.getInstance(context).getFavoritesAndNotesTotalCount(meglink);

        String offlineItemsBadgeText = null;
        if (count > 0) {
            if (count <= 99) {
                offlineItemsBadgeText = Integer.toString(count);
            } else {
                offlineItemsBadgeText = "99+";
            }
        }
        return offlineItemsBadgeText;
    }

    /**
     * this will return the text to be added in the meglink counter
     */
    public String getBadgeTextForMeglink(Meglink meglink, String badgeType) {
        if (TextUtils.isEmpty(badgeType)) {
            return null;
        }

        if (meglink == null) {
            return null;
        }

        String link = meglink.getLink();
        if (TextUtils.isEmpty(link)) {
            return null;
        }

        String counterValue = null;

        //if it is update item
        if (link.contains("update")) {
            counterValue = getUpdateBadgeText();
        }

        //we need the counter for this
        if (badgeType.equals("badge")) {
            if (link.contains("news") || link.contains("more_tab_items")
                    || link.contains("pages") || link.contains("newsfeeds")
                    || link.contains("newsfeed")) {
                String uuid = meglink.getUuid();

                // The default feed (more tab "news_feed") stores its items without a more tab uuid
                if (uuid.equalsIgnoreCase("collection") && link.contains("news")) {
                    uuid = "";
                }

                counterValue = getUnreadNewsBadgeText(uuid);
            }

            if (link.contains("inbox")) {
                int messageType = MessageManager.parseMeglinkToInboxMessageType(link);
                counterValue = MessageManager.getInstance(contextRef.get()).getInboxBadgeText(messageType);
            } else if (link.contains("favorite") || link.contains("note")) {
                counterValue = getFavoritesBadgeText(contextRef.get(), meglink);
            }
        }
        return counterValue;
    }


    /**
     * Checks if a list of MenuSection items contains an inbox item.
     *
     * @param menuItems the menu items to be checked
     * @return true if the menu item list is null or contains an inbox item, false otherwise
     */
    public boolean hasInbox(ArrayList<MenuSection> menuItems) {
        //if menu items is null, return true
        if (menuItems == null) {
            return true;
        }

        for (MenuSection menuSection : menuItems) {
            //if menu section is null, continue
            if (menuSection == null) {
                continue;
            }

            final Meglink menuSectionMeglink = menuSection.getMeglink();

            //if meglink of menu section is null, continue
            if (menuSectionMeglink == null) {
                continue;
            }

            //if meglink of menu section is an inbox meglink, return true
            if (MeglinkUtils.isInboxMeglink(menuSectionMeglink.getLink())) {
                return true;
            }

            //if menu section's menu items list is null, continue
            final ArrayList<MenuShortcutItem> innerMenuItems = menuSection.getMenuItems();
            if (innerMenuItems == null) {
                continue;
            }

            //if menu item list contains an inbox item, return true
            if (hasInboxInMenuItems(innerMenuItems)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks if a list of MenuShortcutItems contains an inbox item.
     *
     * @param menuItems the menu items to be checked
     * @return true if the menu item list contains an inbox item, false otherwise
     */
    public boolean hasInboxInMenuItems(ArrayList<MenuShortcutItem> menuItems) {
        //if menu items is null, return false
        if (menuItems == null) {
            return false;
        }

        for (MenuShortcutItem menuShortcutItem : menuItems) {
            //if item or its meglink is null, continue
            if (menuShortcutItem == null || menuShortcutItem.getMeglink() == null) {
                continue;
            }

            Meglink meglink = menuShortcutItem.getMeglink();

            //if meglink is an inbox meglink, return true
            String link = meglink.getLink();

            if (link == null) {
                continue;
            }

            if (MeglinkUtils.isInboxMeglink(link)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks if the current menu items list contains an inbox item.
     *
     * @return true if the menu item list contains an inbox item, false otherwise
     */
    public boolean hasInboxItem() {
        final ArrayList<MenuSection> menuItems = CurrentEventConfigurationProvider.getMenuSectionsList(contextRef.get());

        if (hasInbox(menuItems)) {
            return true;
        }

        ArrayList<MenuShortcutItem> menuShortcutItems = CurrentEventConfigurationProvider.getHomeJson(contextRef.get());
        return hasInboxInMenuItems(menuShortcutItems);
    }
}
