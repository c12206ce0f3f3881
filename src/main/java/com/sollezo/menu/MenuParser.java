/*
 * Builds menu model objects from JSON. parseMenuItems walks a top-level array and turns entries
 * that have "expandable" into sections with nested shortcut lists. Every other entry is wrapped as
 * a MenuSection with no children. Titles and restricted messages go through a language fallback
 * chain, and a title can finally come from a content-provider lookup of the entity its location
 * links to. An item counts as restricted when its restricted location or message is non-empty.
 */
package com.sollezo.menu;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.sollezo.LocalizationManager;
import com.sollezo.MultiEventsApplication;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.eventsmanager.configurations.DataConfiguration;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.RestrictedItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuParser
{
  /**
   * Missing optional keys become null, while "expandable" and "expanded" default to true. Here the
   * restricted message is read raw, without the language fallback the shortcut parser applies.
   */
  public static MenuSection parseMenuSection(JSONObject item) throws JSONException
  {
    String uuid = item.has("uuid") ? item.getString("uuid"): null;
    String title = getMenuSectionOrMenuShortcutItemTitleOrRestrictedMessage(item, "title");
    boolean expandable = item.has("expandable") ? item.getBoolean("expandable") : true;
    boolean expanded = item.has("expanded") ? item.getBoolean("expanded") : true;
    String location = item.has("location") ? item.getString("location") : null;
    String imageNormal = item.has("image_normal") ? item.getString("image_normal") : null;
    
    String restrictedLocationEntered = item.has("restricted_location") ? item.getString("restricted_location") : null;
    String restrictedMessageEntered = item.has("restricted_message") ? item.getString("restricted_message") : null;
    
    MenuSection menuSection = new MenuSection(uuid, title, location, expandable, expanded, imageNormal);
    
    boolean restricted = false;
    {
      // For example, a restricted_message of "Members only" with no restricted_location gives
      // restricted true. The RestrictedItem is keyed by the section's uuid, which may be null.
      restricted = (!TextUtils.isEmpty(restrictedLocationEntered) || !TextUtils.isEmpty(restrictedMessageEntered));
    }
    menuSection.setRestrictedItem(new RestrictedItem(menuSection.getUuid(), restricted, restrictedLocationEntered, restrictedMessageEntered));
    
    return menuSection;
  }
  
  /**
   * Only uuid and restricted_location are optional here. A missing location, style, image_normal
   * or image_highlighted makes getString throw JSONException.
   */
  public static MenuShortcutItem parseMenuShortcutItem(JSONObject item) throws JSONException
  {
    String uuid = item.has("uuid") ? item.getString("uuid"): null;
    
    String title = getMenuSectionOrMenuShortcutItemTitleOrRestrictedMessage(item, "title");
    String location = item.getString("location");
    String style = item.getString("style");
    String imageNormal = item.getString("image_normal");
    String imageHighlited = item.getString("image_highlighted");
    
    String restrictedLocationEntered = item.has("restricted_location") ? item.getString("restricted_location") : null;
    // This uses the same language fallback as the title. Because the key is not "title", no entity
    // lookup follows, so the result can be null.
    String restrictedMessageEntered = getMenuSectionOrMenuShortcutItemTitleOrRestrictedMessage(item, "restricted_message");
    
    MenuShortcutItem menuShortcutItem = new MenuShortcutItem(uuid, title, location, style, imageNormal, imageHighlited);
    
    boolean restricted = false;
    {
      restricted = (!TextUtils.isEmpty(restrictedLocationEntered) || !TextUtils.isEmpty(restrictedMessageEntered));
    }
    menuShortcutItem.setRestrictedItem(new RestrictedItem(menuShortcutItem.getUuid(), restricted, restrictedLocationEntered, restrictedMessageEntered));
    
    return menuShortcutItem;
  }
  
  /**
   * Elements are parsed in order, and the first one that is not an object or lacks a required
   * field throws, so the whole list is lost.
   */
  public static ArrayList<MenuShortcutItem> parseShortcutList(JSONArray items) throws JSONException
  {
    ArrayList<MenuShortcutItem> menuShortcutItems = new ArrayList<MenuShortcutItem>();
    
    for (int i = 0; i < items.length(); i++)
    {
      MenuShortcutItem menuShortcutItem = parseMenuShortcutItem(items.getJSONObject(i));
      menuShortcutItems.add(menuShortcutItem);
    }
    
    return menuShortcutItems;
  }

  /**
   * The Meglink supplies an entity alias and a uuid, and the alias maps to a content URI. TITLE is
   * then read from the first row whose UUID column matches. The method returns an empty string,
   * not null, when there is no entity, no cursor or no matching row.
   */
  public static String getMeglinkTitle(Context context, String location)
  {
    Meglink meglink = new Meglink(location);
    
    String uuid = meglink.getUuid();
    String selection = EntityColumns.UUID + " = ?";
    String[] selectionArgs = new String[] {String.valueOf(uuid)};
    
    String title = "";
    
    Uri uri = null;
    String COLUMNS[] = null;
    DatabaseEntityHelper.DatabaseEntityAliases entity = meglink.getEntity();
    if(entity != null)
    {
      uri = DatabaseUtils.getContentUri(entity);
      COLUMNS = new String[] {EntityColumns._ID, EntityColumns.TITLE};
      Cursor cursor = context.getContentResolver().query(uri, COLUMNS, selection, selectionArgs, null);
      if (cursor != null)
      {
        if (cursor.moveToFirst())
        {
          title = cursor.getString(cursor.getColumnIndex(EntityColumns.TITLE));
        }
        cursor.close();
      }
    }
    
    return title;
  }
  
  /**
   * For key "title" and device language "fr", the lookup order is "title_fr", then "title_" plus
   * the event default language id, then "title_" plus the data configuration's default language,
   * then plain "title". An empty value counts as missing, so each later step can still fill it.
   */
  public static String getMenuSectionOrMenuShortcutItemTitleOrRestrictedMessage(JSONObject object, String key) throws JSONException
  {
    String title = null;
    
    // Get the device language
    String deviceLanguageId = LocalizationManager.getDeviceLanguage();
    String localizedKey = key.concat("_").concat(deviceLanguageId);
    if (object.has(localizedKey))
    {
      title = object.getString(localizedKey);
    }
    
    if (TextUtils.isEmpty(title))
    {
      // Get the event default language
      deviceLanguageId = LocalizationManager.getEventDefaultLanguageId();
      if (deviceLanguageId != null)
      {
        localizedKey = key.concat("_").concat(deviceLanguageId);
        if (object.has(localizedKey))
        {
          title = object.getString(localizedKey);
        }
      }
    }
    
    if (TextUtils.isEmpty(title))
    {
      // Get the default language
      Event currentEvent = EventsManager.getInstance().getCurrentEvent();
      // This step is skipped when there is no current event. It casts the "android_data"
      // configuration to DataConfiguration.
      if (currentEvent != null)
      {
        DataConfiguration dataConfiguration = (DataConfiguration)currentEvent.getConfiguration("android_data");
        String defaultLanguage = dataConfiguration.getDefaultLanguage();
        localizedKey = key.concat("_").concat(defaultLanguage);
        if (object.has(localizedKey))
        {
          title = object.getString(localizedKey);
        }
      }
    }
    
    if (TextUtils.isEmpty(title))
    {
      // Fall back to the key without a language suffix
      if (object.has(key))
      {
        title = object.getString(key);
        
      }
    }
    
    
    // A title may still be taken from the entity the location links to
    if (TextUtils.isEmpty(title) && key.equalsIgnoreCase("title"))
    {
      String location = object.getString("location");
      title = getMeglinkTitle(MultiEventsApplication.mActivityRef.get(), location);
    }
    
    return title;
  }
  
  /**
   * Returns configuration.version, or 0 when "configuration" or its "version" is absent.
   */
  public static int getMenuShortcutsVersion(JSONObject json) throws JSONException
  {
    int menuShortcutsVersion = 0;
    
    if (json.has("configuration"))
    {
      JSONObject configJSONObject = json.getJSONObject("configuration");
      if (configJSONObject.has("version"))
      {
        menuShortcutsVersion = configJSONObject.getInt("version");
      }
    }
    
    return menuShortcutsVersion;
  }
  
  /**
   * The loop starts at index 1, so element 0 is never parsed. Each element has its own try block,
   * so a failing one is logged and skipped while the rest continue.
   */
  public static ArrayList<MenuSection> parseMenuItems(JSONArray menusItems)
  {
    ArrayList<MenuSection> items = new ArrayList<MenuSection>();
    
    for (int i = 1; i < menusItems.length(); i++) 
    {
      try 
      {
        JSONObject item = menusItems.getJSONObject(i);
        
        boolean isSection = item != null && item.has("expandable");
        
        if (isSection)
        {
          MenuSection menuSection = parseMenuSection(item);
          if (item.has("items"))
          {
            menuSection.addItems(parseShortcutList(item.getJSONArray("items")));
          }
          items.add(menuSection);
        }
        else
        {
          if(item != null)
          {
            MenuShortcutItem menuShortcutItem = parseMenuShortcutItem(item);
            String meglinkString = null;
            if(menuShortcutItem.getMeglink() != null)
            {
              meglinkString = menuShortcutItem.getMeglink().getLink();
            }
            
            // A plain shortcut becomes a childless MenuSection with the same uuid, title, link
            // text, style and images, so the result holds one type. setIsSection(false) marks it
            // apart.
            MenuSection menuSection = new MenuSection(menuShortcutItem.getUuid(), menuShortcutItem.getTitle(), meglinkString, true, true, menuShortcutItem.getNormalImageFile());
            menuSection.addItems(new ArrayList<MenuShortcutItem>());
            // This creates a RestrictedItem that holds only the flag. The block below replaces it
            // with one that also keeps the restricted location and message.
            menuSection.setRestricted(menuShortcutItem.isRestricted());
            menuSection.setIsSection(false);
            menuSection.setStyle(menuShortcutItem.getStyle());
            menuSection.setHighlightedImageFile(menuShortcutItem.getHighlightedImageFile());
            
            if (menuShortcutItem.getRestrictedItem() != null)
            {
              String restrictedLocationEntered = menuShortcutItem.getRestrictedItem().getLocation();
              String restrictedMessageEntered = menuShortcutItem.getRestrictedItem().getMessage();
              
              boolean restricted = false;
              {
                restricted = (!TextUtils.isEmpty(restrictedLocationEntered) || !TextUtils.isEmpty(restrictedMessageEntered));
              }
              menuSection.setRestrictedItem(new RestrictedItem(menuSection.getUuid(), restricted, restrictedLocationEntered, restrictedMessageEntered));
            }
            
            
            
            items.add(menuSection);
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    
    return items;
  }
  
  /**
   * If any element fails, the exception is logged and an empty list is returned, not the items
   * parsed before the failure.
   */
  public static ArrayList<MenuShortcutItem> parseShortcutItems(JSONArray shortcutsJSONArray)
  {
    ArrayList<MenuShortcutItem> menuShortcutItems = new ArrayList<MenuShortcutItem>();
    
    try
    {
      menuShortcutItems = parseShortcutList(shortcutsJSONArray);
    }
    catch(Exception e)
    {
      e.printStackTrace();
      
    }
    
    return menuShortcutItems;
  }
}
