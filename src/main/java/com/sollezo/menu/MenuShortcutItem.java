/*
 * Holds one menu shortcut: its title, its link wrapped in a Meglink, its style, two image file
 * names and optional restriction state. Equality and hashing use the uuid ignoring case, and the
 * two drawable getters load icons through the current event's configuration.
 */
package com.sollezo.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.Locale;

import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.RestrictedItem;

public class MenuShortcutItem
{

  public String  title;
  public String uuid;
  public Meglink meglink;
  public String  style;
  public String normalImageFile;
  public String highlightedImageFile;
  
  public RestrictedItem restrictedItem = null;

  public MenuShortcutItem(String uuid, String title, String meglink, String style, String normalImageFile, String highlightedImageFile)
  {
    this.uuid = uuid;
    this.title = title;
    this.meglink = new Meglink(meglink);
    this.style = style;
    this.normalImageFile = normalImageFile;
    this.highlightedImageFile = highlightedImageFile;
  }
  
  public String getNormalImageFile()
  {
    return normalImageFile;
  }

  public void setRestrictedItem(RestrictedItem restrictedItem)
  {
    this.restrictedItem = restrictedItem;
  }

  /**
   * Follows the same rule as MenuSection: a null uuid on either side makes two distinct objects
   * unequal.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (obj == null)
    {
      return false;
    }
    if (obj == this)
    {
      return true;
    }
    if (!(obj instanceof MenuShortcutItem))
    {
      return false;
    }

    MenuShortcutItem meglink = (MenuShortcutItem) obj;
    if (meglink.getUuid() == null)
    {
      return false;
    }
    else 
    {
      return meglink.getUuid().equalsIgnoreCase(uuid);
    }
  }

  public String getHighlightedImageFile()
  {
    return highlightedImageFile;
  }

  public Meglink getMeglink()
  {
    return meglink;
  }

  public RestrictedItem getRestrictedItem()
  {
    return restrictedItem;
  }
  
  /**
   * Loads the icon named by highlightedImageFile through the event configuration provider.
   * getShortcutNormalDrawable does the same for normalImageFile.
   */
  public Drawable getShortcutHighlightedDrawable(Context context)
  {
    return CurrentEventConfigurationProvider.getMenuItemIcon(context, getHighlightedImageFile());
  }
  
  public Drawable getShortcutNormalDrawable(Context context)
  {
    return CurrentEventConfigurationProvider.getMenuItemIcon(context, getNormalImageFile());
  }
  
  public String getStyle()
  {
    return style;
  }
  
  public String getTitle()
  {
    return title;
  }

  public String getUuid()
  {
    return uuid;
  }

  /**
   * Lower-cases with Locale.ROOT to match the case-insensitive equals, and a null uuid hashes to
   * 0.
   */
  @Override
  public int hashCode()
  {
    if (uuid == null)
    {
      return 0;
    }
    else
    {
      return uuid.toLowerCase(Locale.ROOT).hashCode();
    }
  }

  /**
   * An item with no RestrictedItem counts as unrestricted.
   */
  public boolean isRestricted()
  {
    if (getRestrictedItem() == null)
    {
      return false;
    }
    return getRestrictedItem().isRestricted();
  }

  /**
   * Builds a new RestrictedItem with the item's uuid and the new flag, and keeps any existing
   * restricted location and message.
   */
  public void setRestricted(boolean restricted)
  {
    if (getRestrictedItem() == null)
    {
      setRestrictedItem(new RestrictedItem(uuid, restricted, null, null));
    }
    else
    {
      RestrictedItem restrictedItem = getRestrictedItem();
      setRestrictedItem(new RestrictedItem(uuid, restricted, restrictedItem.getLocation(), restrictedItem.getMessage()));
    }
  }
}
