/*
 * Supplies the rows of a two-level expandable menu list: each MenuSection is a group row and its
 * items are child rows. getGroupView and getChildView inflate a layout only when no recycled view
 * is passed in, then hand it to bindGroupView or bindChildView. Both binders share the same
 * helpers: one picks the text color, one tints the icon, one fills the trailing slot with either a
 * lock or a count badge, and one sets a pressed/selected background. The selected state follows
 * the shortcut currently chosen in ShortcutsManager. The sections list is the only shared state,
 * and separator decisions also look at the entry that follows the current group.
 */
package com.sollezo.menu;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollezo.ApplicationManager;
import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.eventsmanager.CurrentEventConfigurationProvider;
import com.sollezo.meglinks.Meglink;
import com.sollezo.nativenetworking.NetworkingUtils;
import com.sollezo.shortcuts.ShortcutsManager;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.MainUtils;
import com.sollezo.utils.Utils;
import com.sollezo.widget.MegTextView;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class MenuAdapter extends BaseExpandableListAdapter {
    public Context context;
    /**
     * Group entries in display order; getGroup indexes it directly, and the separator logic reads
     * the entry at position + 1.
     */
    public List<MenuSection> sections;

    public MenuAdapter(Context context, List<MenuSection> sections) {
        this.context = context;
        // Copies into a new Vector, so addSection and clear change only this adapter's list, never
        // the caller's.
        this.sections = new Vector<>(sections);
    }

    public void addSection(MenuSection section) {
        sections.add(section);
    }

    public final void bindBadge(View view, String style, Meglink meglink) {
        View menuBadge = view.findViewById(R.id.menu_badge);
        if (menuBadge == null) {
            return;
        }
        menuBadge.setVisibility(View.GONE);

        // An empty text from MenuManager means no badge, and the badge stays hidden.
        String badgeText = MenuManager.getInstance(context).getBadgeTextForMeglink(meglink, style);
        if (TextUtils.isEmpty(badgeText)) {
            return;
        }

        // "99+" counts as 99 so the overflow label still shows; any other text goes through
        // parseInt, which throws NumberFormatException for non-numeric input. A text of "0" gives
        // 0 and leaves the badge hidden.
        int badgeCount = "99+".equalsIgnoreCase(badgeText)
                ? 99
                : TextUtils.isEmpty(badgeText) ? 0 : Integer.parseInt(badgeText);
        if (badgeCount == 0) {
            return;
        }

        menuBadge.setVisibility(View.VISIBLE);
        View imgLayout = view.findViewById(R.id.round_image_layout);
        if (imgLayout != null) {
            imgLayout.setBackground(null);
        }

        ImageView homeBadge = (ImageView) view.findViewById(R.id.badge_image);

        // The resource name is "xsmall" followed by the app's font style, resolved to an integer
        // resource and used as the badge font size.
        int fontSize = context.getResources().getInteger(Utils.getResourcesInteger("xsmall".concat(ApplicationManager.getInstance(context).getFontStyle())));

        NetworkingUtils.setupItemImageUrlWithPlaceHolder(context, homeBadge, badgeText, null, fontSize);
    }

    public final void bindIcon(View view, String icon, int color) {
        if (view == null) {
            return;
        }
        ImageView image = view.findViewById(R.id.menu_icon);
        if (image == null) {
            return;
        }
        // The icon is cleared and hidden before the lookup, so a recycled view whose icon cannot
        // be found shows nothing rather than the previous row's icon.
        image.setImageDrawable(null);
        image.setVisibility(View.GONE);
        Drawable menuIcon = CurrentEventConfigurationProvider.getMenuItemIcon(context, icon);
        if (menuIcon == null) {
            return;
        }
        // mutate gives this drawable its own state, so the color filter does not recolor other
        // uses of the same icon.
        menuIcon.mutate();
        // "icon.png" keeps its own colors. Every other icon is recolored with SRC_IN, which keeps
        // its shape from the alpha channel and fills it with the row's text color.
        if (!icon.equals("icon.png")) {
            menuIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        image.setVisibility(View.VISIBLE);
        image.setImageDrawable(menuIcon);
    }

    public void clear() {
        if (sections != null) {
            sections.clear();
        }
        MainUtils.notifyAdapters(context, Collections.singletonList(MenuAdapter.this));
    }

    public final void bindCellBackground(View view, Meglink meglink) {
        View cellHolder = view.findViewById(R.id.cell_holder);
        // A fresh StateListDrawable is built for every bind. updateSelectedState then sets the
        // view's selected flag, which decides whether the selected color is drawn.
        cellHolder.setBackground(createItemBackground());
        updateSelectedState(cellHolder, meglink);
    }

    public final void showRestrictedIcon(View view, int tint) {
        ImageView image = view.findViewById(R.id.restrictedIcon);
        if (image == null) {
            return;
        }
        image.setVisibility(View.VISIBLE);
        image.setImageResource(R.drawable.action_lock);
        image.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
    }

    public final void bindTrailing(View view, boolean isRestricted, int color, String style, Meglink meglink) {
        // Both trailing widgets are hidden first, so a row shows at most one of them, lock or
        // badge, even on a recycled view.
        View badge = view.findViewById(R.id.menu_badge);
        if (badge != null) {
            badge.setVisibility(View.GONE);
        }
        ImageView lockImage = (ImageView) view.findViewById(R.id.restrictedIcon);
        if (lockImage != null) {
            lockImage.setVisibility(View.GONE);
        }

        if (isRestricted) {
            showRestrictedIcon(view, color);
        } else {
            bindBadge(view, style, meglink);
        }
    }

    public final void bindSectionBackground(View view, Meglink meglink) {
        View sectionHolder = view.findViewById(R.id.menu_section_holder);
        sectionHolder.setBackground(createItemBackground());
        updateSelectedState(sectionHolder, meglink);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        MenuSection section = (MenuSection) this.getGroup(groupPosition);
        // Throws IndexOutOfBoundsException if either position is outside the current sections or
        // items.
        return section.getMenuItems().get(childPosition);
    }

    @Override
    public long getChildId(int i, int i1) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.menu_list_item, null);
        }
        // Every item of every section must be a MenuShortcutItem, otherwise this cast throws
        // ClassCastException.
        final MenuShortcutItem menuShortcutItem = (MenuShortcutItem) getChild(groupPosition, childPosition);
        bindChildView(menuShortcutItem, convertView, groupPosition, childPosition, isLastChild);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        MenuSection section = (MenuSection) this.getGroup(groupPosition);
        return section.getMenuItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return sections.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null list counts as zero groups, but getGroup and the separator logic still index
        // sections directly.
        return sections == null ? 0 : sections.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.menu_list_section, null);
        }
        MenuSection s = (MenuSection) this.getGroup(groupPosition);
        bindGroupView(s, convertView, isExpanded, groupPosition);
        return convertView;
    }

    /**
     * Pressed, selected and focused rows use the secondary background color; any other state uses
     * the primary one.
     */
    public final StateListDrawable createItemBackground() {
        int secondaryBackgroundColor = context.getResources().getColor(R.color.secondary_background_color);
        int primaryBackgroundColor = context.getResources().getColor(R.color.primary_background_color);

        StateListDrawable sld = new StateListDrawable();
        ShapeDrawable p = new ShapeDrawable(new RectShape());
        p.getPaint().setColor(secondaryBackgroundColor);

        sld.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(secondaryBackgroundColor));
        sld.addState(new int[]{android.R.attr.state_selected},
                new ColorDrawable(secondaryBackgroundColor));

        sld.addState(new int[]{android.R.attr.state_focused},
                new ColorDrawable(secondaryBackgroundColor));
        // A StateListDrawable uses the first entry that matches, and the empty state set matches
        // everything, so this default has to stay last.
        sld.addState(new int[]{},
                new ColorDrawable(primaryBackgroundColor));

        return sld;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    public final View bindChildView(MenuShortcutItem menuShortcutItem, View v, int group, int child, boolean isLastChild) {
        // The group and child positions are stored on the view itself, so code that only receives
        // the view can find its row.
        v.setTag(R.id.groupPosition, group);
        v.setTag(R.id.childPosition, child);

        String title = LocalizationManager.getString(menuShortcutItem.getTitle());
        // The meglink's link becomes the content description; a row without a meglink keeps
        // whatever description the recycled view already had.
        String uuid = menuShortcutItem.getMeglink() != null ? menuShortcutItem.getMeglink().getLink() : null;

        if (uuid != null) {
            v.setContentDescription(uuid);
        }

        String imageDefaultFile = menuShortcutItem.getNormalImageFile();
        // Child rows are never sections, so only the restricted flag chooses between primary and
        // restricted color.
        int textColor = resolveTextColor(menuShortcutItem.isRestricted(), false);
        bindIcon(v, imageDefaultFile, textColor);
        bindTrailing(v, menuShortcutItem.isRestricted(), textColor, menuShortcutItem.getStyle(), menuShortcutItem.getMeglink());

        TextView tvText = v.findViewById(android.R.id.title);
        tvText.setText(LocalizationManager.getString(title));
        tvText.setTextColor(textColor);

        bindCellBackground(v, menuShortcutItem.getMeglink());

        View separator = v.findViewById(R.id.bottom_separator);
        if (separator != null) {
            // Only the last child of a group gets a bottom separator.
            separator.setVisibility(isLastChild ? View.VISIBLE : View.GONE);

            // Si cet item est tout en bas du groupe, mais
            // est avant un nouveau groupe, on ne veut pas de séparateur.
            if (isLastChild) {
                int totalGroups = sections.size();
                // Example: last child of group 2 with 5 sections; if sections.get(3).isSection()
                // is true, the separator is hidden because the next section header supplies its
                // own top separator.
                if (totalGroups > (group + 1) && sections.get(group + 1).isSection()) {
                    separator.setVisibility(View.GONE);
                }
            }
        }

        return v;
    }

    /**
     * The section color takes precedence; for non-sections, restricted rows get the restricted
     * font color and all others get the primary color.
     */
    public final int resolveTextColor(boolean isRestricted, boolean isSection) {
        return isSection ? context.getResources().getColor(R.color.menu_section_font_color)
                : !isRestricted
                ? ColorUtils.getPrimaryColor()
                : context.getResources().getColor(R.color.restricted_font_color);
    }

    public final View bindGroupView(final MenuSection menuSection, View v, boolean isExpanded, int groupPosition) {
        String title = menuSection.getTitle();
        // With an empty title the view is returned without any change to its visibility or
        // contents.
        if (TextUtils.isEmpty(title)) {
            return v;
        }
        v.setVisibility(View.VISIBLE);
        v.findViewById(R.id.menuHeaderLayout).setVisibility(View.VISIBLE);

        int textColor = resolveTextColor(menuSection.isRestricted(), menuSection.isSection());

        ImageView groupIcon = v.findViewById(R.id.menu_icon);
        if (groupIcon != null) {
            groupIcon.setImageDrawable(null);
            groupIcon.setVisibility(View.GONE);
        }

        // Section headers never show an icon; the icon was cleared just above, so a recycled item
        // view does not keep one.
        if (!menuSection.isSection()) {
            bindIcon(v, menuSection.getNormalImageFile(), textColor);
        }

        bindTrailing(v, menuSection.isRestricted(), textColor, menuSection.getStyle(), menuSection.getMeglink());

        MegTextView tvText = (MegTextView) v.findViewById(android.R.id.title);
        tvText.setGravity(Gravity.CENTER_VERTICAL);
        // Section titles are shown in upper case after localization; item titles are shown as
        // localized.
        tvText.setText(menuSection.isSection() ? LocalizationManager.getString(title).toUpperCase() : LocalizationManager.getString(title));
        tvText.setTextColor(textColor);
        // Margins depend on the rendered line count, which is only known after layout. Top and
        // bottom margins are reset to 0 first, so a recycled view that once wrapped loses its
        // extra spacing; titles of 2 or more lines then get the top/bottom margin.
        tvText.setOnLayoutListener(tv -> {
            View menuLayout = v.findViewById(R.id.menu_item);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) menuLayout.getLayoutParams();
            if (layoutParams != null) {
                int lines = tv.getLineCount();
                int margin = (int) context.getResources().getDimension(R.dimen.menu_item_margin);
                int marginTopBottom = (int) context.getResources().getDimension(R.dimen.menu_item_margin_top_bottom);
                layoutParams.setMargins(margin, 0, margin, 0);
                if (lines > 1) {
                    layoutParams.setMargins(margin, marginTopBottom, margin, marginTopBottom);
                }
            }
        });
        int mediumFontSize = context.getResources().getInteger(Utils.getResourcesInteger("medium".concat(ApplicationManager.getInstance(context).getFontStyle())));
        int largeFontSize = context.getResources().getInteger(Utils.getResourcesInteger("large".concat(ApplicationManager.getInstance(context).getFontStyle())));
        // Sections use the "medium" size and items the "large" size, each chosen for the current
        // font style and applied in sp.
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, menuSection.isSection() ? (float) mediumFontSize : largeFontSize);

        // Both section separators are hidden first, so a recycled section view does not carry them
        // over to an item row.
        v.findViewById(R.id.section_top_separator).setVisibility(View.GONE);
        v.findViewById(R.id.section_bottom_separator).setVisibility(View.GONE);
        if (menuSection.isSection()) {
            v.findViewById(R.id.section_top_separator).setVisibility(View.VISIBLE);
            // An expanded section drops its bottom separator because its children follow directly.
            v.findViewById(R.id.section_bottom_separator).setVisibility(isExpanded ? View.GONE : View.VISIBLE);

            int totalGroups = sections.size();
            // A section followed directly by another section drops its bottom separator, leaving
            // only the next section's top separator.
            if (totalGroups > (groupPosition + 1) && sections.get(groupPosition + 1).isSection()) {
                v.findViewById(R.id.section_bottom_separator).setVisibility(View.GONE);
            }
        }

        ImageView groupIndicator = v.findViewById(R.id.groupIndicator);
        if (groupIndicator != null) {
            // The arrow appears only for expandable sections with at least one item; it points up
            // when expanded and down when collapsed.
            if (menuSection.getMenuItems().size()>0 && menuSection.isExpandable()) {
                groupIndicator.setVisibility(View.VISIBLE);
                groupIndicator.setImageResource(isExpanded ? R.drawable.arrow_up : R.drawable.arrow_down);
                groupIndicator.setColorFilter(context.getResources().getColor(R.color.arrow_color), PorterDuff.Mode.SRC_IN);
            } else {
                groupIndicator.setVisibility(View.GONE);
            }
        }

        if (menuSection.getMeglink() != null && menuSection.getMeglink().getLink() != null) {
            v.setContentDescription(menuSection.getMeglink().getLink());
        }
        bindSectionBackground(v, menuSection.getMeglink());
        return v;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Always reports non-empty, even when there are no sections.
        return false;
    }

    @Override
    public long getCombinedChildId(long l, long l1) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long l) {
        return 0;
    }


    public final void updateSelectedState(View v, final Meglink meglink) {
        if (v == null) {
            return;
        }
        Meglink meglinkSelected = ShortcutsManager.getInstance(context).getShortcutMeglinkSelected();
        // The row is marked selected when ShortcutsManager matches the currently selected meglink
        // to this row's meglink; that flag picks the selected entry of createItemBackground.
        boolean isSelected = ShortcutsManager.getInstance(context).isShortcutMeglinkSelected(meglinkSelected, meglink);
        v.setSelected(isSelected);
    }
}
