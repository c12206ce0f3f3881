/*
 * Holds one menu row: either an expandable section with child shortcuts or, when section is false,
 * a single shortcut wrapped by the parser. Identity is the uuid compared without regard to case,
 * and restriction state lives in a replaceable RestrictedItem.
 */
package com.sollezo.menu;

import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.RestrictedItem;

import java.util.ArrayList;
import java.util.Locale;

public class MenuSection
{

  public boolean expandable;
  public boolean expanded;
  public String  title;
  public Meglink meglink;
  public String  uuid;
  public String  style;
  public String normalImageFile;
  public String highlightedImageFile;
  
  public ArrayList<MenuShortcutItem> menuItems;

  /**
   * Defaults to true, and the parser sets it to false for entries that are plain shortcuts.
   */
  public boolean section = true; 
  
  public RestrictedItem restrictedItem = null;
  
  public MenuSection(String uuid, String title, String meglink, boolean expandable, boolean expanded, String normalImageFile)
  {
    this.uuid = uuid;
    this.title = title;
    this.meglink = new Meglink(meglink);
    this.expandable = expandable;
    this.expanded = expanded;
    menuItems = new ArrayList<MenuShortcutItem>();
    this.normalImageFile = normalImageFile;
  }
  
  public String getNormalImageFile()
  {
    return normalImageFile;
  }

  /**
   * Replaces the child list with the given list instead of appending to it, and stores the
   * caller's list object itself.
   */
  public void addItems(ArrayList<MenuShortcutItem> menuItems)
  {
    this.menuItems = menuItems;
  }
  
  /**
   * Does nothing on non-expandable sections, so their expanded state stays as it was constructed.
   */
  public void toggleExpanded()
  {
    if (expandable)
    {
      expanded = !expanded;
    }
  }
  
  /**
   * Sections are equal when their uuids match ignoring case. If either uuid is null, two distinct
   * objects are never equal.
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
    if (!(obj instanceof MenuSection))
    {
      return false;
    }
    
    MenuSection meglink = (MenuSection) obj;
    if(meglink.getUuid() == null)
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

  public ArrayList<MenuShortcutItem> getMenuItems()
  {
    return menuItems;
  }

  public RestrictedItem getRestrictedItem()
  {
    return restrictedItem;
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
   * Lower-cases with Locale.ROOT so that uuids differing only in case, which equals treats as
   * equal, give the same hash. A null uuid hashes to 0.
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

  public boolean isExpandable()
  {
    return expandable;
  }

  public boolean isExpanded()
  {
    return expanded;
  }
  public boolean isRestricted()
  {
    if (getRestrictedItem()== null)
    {
      return false;
    }
    return getRestrictedItem().isRestricted();
  }

  public boolean isSection()
  {
    return section;
  }


  public void setHighlightedImageFile(String highlightedImageFile)
  {
    this.highlightedImageFile = highlightedImageFile;
  }

  public void setIsSection(boolean section)
  {
    this.section = section;
  }

  /**
   * Only the flag changes, and any existing restricted location and message are carried over. If
   * there is no RestrictedItem yet, one is created with both set to null.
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

  public void setRestrictedItem(RestrictedItem restrictedItem)
  {
    this.restrictedItem = restrictedItem;
  }
  
  public void setStyle(String style)
  {
    this.style = style;
  }
}
