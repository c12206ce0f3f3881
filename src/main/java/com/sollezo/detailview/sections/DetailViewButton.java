/*
 * Holds the section, title, icon and primary or secondary type of one detail-view button.
 * isPrimaryButton and isSecondaryButton both return false when type is null, so a button without a
 * type counts as neither.
 */
package com.sollezo.detailview.sections;

import com.sollezo.utils.ColorUtils;

public class DetailViewButton {
	
	public enum DetailViewButtonType {
		PRIMARY,
		SECONDARY;
	}
	
	/**
	 * Set only at construction; no setter changes it, unlike title and icon.
	 */
	public String 				section;
	public String 				title;
	public int 					icon;
	public DetailViewButtonType type;
	
	public DetailViewButton(final String section, final DetailViewButtonType type, final String title, final int icon) {
		
		this.section 	= section;
		this.type 		= type;
		this.title 		= title;
		this.icon 		= icon;
		
		@SuppressWarnings("unused")
		int primary 	= ColorUtils.getPrimaryColor();
	}
	
	public int getIcon() {
		
		return icon;
	}

	public String getSection() {
		
		return section;
	}

	public String getTitle() {
		
		return title;
	}
	
	public DetailViewButtonType getType() {
		
		return type;
	}
	
	public boolean isPrimaryButton() {
		
		return type == null ? false : type.equals(DetailViewButtonType.PRIMARY);
	}
	
	public boolean isSecondaryButton() {
		
		return type == null ? false : type.equals(DetailViewButtonType.SECONDARY);
	}
	
	public void setColor(final int color) {
	}
	
	public void setIcon(final int icon) {
		
		this.icon = icon;
	}
	
	public void setTitle(final String title) {
		
		this.title = title;
	}
}
