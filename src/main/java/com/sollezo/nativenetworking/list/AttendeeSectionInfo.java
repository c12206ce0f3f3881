/*
 * Describes one position in a grouped attendee list: a cursor over the group's rows, plus group,
 * child, flat and list indices and the group title. rowPosition is 1-based into the cursor, and
 * clear sets every index to -1.
 */
package com.sollezo.nativenetworking.list;

import android.database.Cursor;

import org.jetbrains.annotations.NotNull;

public class AttendeeSectionInfo {
  public Cursor cursor;

  public int rowPosition;
  public int listPosition;
  public int childIndex;
  public int groupIndex;
  public String groupTitle;
  public int flatIndex;

  /**
   * Moves the cursor to row rowPosition - 1 (rowPosition 3 selects row 2) and returns it. It
   * returns null when the cursor is null or closed, when rowPosition is 0 or less, or when
   * rowPosition is past the cursor's row count. The move also changes the position seen by every
   * other holder of the same cursor.
   */
  public Cursor getCursorAtChild() {
    if (cursor != null) {

      if (getRowPosition() > 0 && !cursor.isClosed() && cursor.getCount() > getRowPosition() - 1) {
        cursor.moveToPosition(getRowPosition() - 1);
        return cursor;
      }
    }

    return null;
  }

  public int getRowPosition() {
    return rowPosition;
  }

  public int getListPosition() {
    return listPosition;
  }

  /**
   * After clear, getCursorAtChild returns null and getChildCount returns 0.
   */
  public void clear() {
    this.setRowPosition(-1);
    this.setListPosition(-1);
    this.setCursor(null);
    this.setFlatIndex(-1);
    this.setGroupTitle(null);
    this.setChildIndex(-1);
    this.setGroupIndex(-1);
  }

  public int getGroupIndex() {
    return groupIndex;
  }

  public String getGroupTitle() {
    return groupTitle;
  }

  public int getChildIndex() {
    return childIndex;
  }

  public int getFlatIndex() {
    return flatIndex;
  }

  public int getChildCount() {
    return (this.cursor != null && !this.cursor.isClosed())? this.cursor.getCount() : 0;
  }

  public void setCursor(Cursor cursor) {
    this.cursor = cursor;
  }

  public void setRowPosition(int rowPosition) {
    this.rowPosition = rowPosition;
  }

  public void setListPosition(int listPosition) {
    this.listPosition = listPosition;
  }

  public void setGroupIndex(int groupIndex) {
    this.groupIndex = groupIndex;
  }

  public void setGroupTitle(String groupTitle) {
    this.groupTitle = groupTitle;
  }

  public void setChildIndex(int childIndex) {
    this.childIndex = childIndex;
  }

  public void setFlatIndex(int flatIndex) {
    this.flatIndex = flatIndex;
  }

  @NotNull
  @Override
  public AttendeeSectionInfo clone() {
    AttendeeSectionInfo sectionInfo = new AttendeeSectionInfo();

    // The copy shares the same Cursor object, so closing or moving the cursor through one instance
    // affects both.
    sectionInfo.setCursor(this.cursor);
    sectionInfo.setListPosition(this.listPosition);
    sectionInfo.setRowPosition(this.rowPosition);
    sectionInfo.setFlatIndex(this.flatIndex);
    sectionInfo.setGroupTitle(this.groupTitle);
    sectionInfo.setChildIndex(this.childIndex);
    sectionInfo.setGroupIndex(this.groupIndex);
    return sectionInfo;
  }
}
