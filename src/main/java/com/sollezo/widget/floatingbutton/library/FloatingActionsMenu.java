package com.sollezo.widget.floatingbutton.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.getbase.floatingactionbutton.AddFloatingActionButton;
import com.sollezo.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The floating actions menu of com.getbase:floatingactionbutton, plus what the app sets at run
 * time: the add button's colours and plus sign, the button labels, and the menu background. The
 * library reads the add button's colours and the label style from private fields whenever it
 * draws the add button or adds a button, so those setters write the fields and redraw.
 */
public class FloatingActionsMenu extends com.getbase.floatingactionbutton.FloatingActionsMenu {

    /**
     * The background given in the layout, shown only while the menu is visible.
     */
    public Drawable menuBackground;

    public FloatingActionsMenu(Context context) {
        super(context);
        menuBackground = getBackground();
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        menuBackground = getBackground();
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        menuBackground = getBackground();
    }

    public void addButton(FloatingActionButton button) {
        super.addButton(button);
    }

    /**
     * With labels, each button that has a title shows it in a label beside it, now and for the
     * buttons added later; without, buttons added later get none.
     */
    public void setShowLabelsEnabled(boolean enabled) {
        setLibraryField("mLabelsStyle", enabled ? R.style.FloatingMenuLabelStyle : 0);
        if (!enabled) {
            return;
        }

        try {
            Method createLabels = com.getbase.floatingactionbutton.FloatingActionsMenu.class.getDeclaredMethod("createLabels");
            createLabels.setAccessible(true);
            createLabels.invoke(this);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes effect with the next updateAddButtonPlus.
     */
    public void setAddButtonPlusColorColor(int color) {
        setLibraryField("mAddButtonPlusColor", color);
    }

    /**
     * Redraws the plus sign of the add button in the colour set last.
     */
    public void updateAddButtonPlus() {
        AddFloatingActionButton addButton = getAddButton();
        Integer color = getLibraryField("mAddButtonPlusColor");
        if (addButton != null && color != null) {
            addButton.setPlusColor(color);
        }
    }

    public void setAddButtonColorNormal(int color) {
        setLibraryField("mAddButtonColorNormal", color);
        AddFloatingActionButton addButton = getAddButton();
        if (addButton != null) {
            addButton.setColorNormal(color);
        }
    }

    public void setAddButtonColorPressed(int color) {
        setLibraryField("mAddButtonColorPressed", color);
        AddFloatingActionButton addButton = getAddButton();
        if (addButton != null) {
            addButton.setColorPressed(color);
        }
    }

    /**
     * The menu's background follows its visibility, so none is left behind while the menu is
     * slid away.
     */
    public void configureBackground(boolean visible) {
        setBackground(visible ? menuBackground : null);
    }

    /**
     * The library creates the add button itself and gives it this id.
     */
    private AddFloatingActionButton getAddButton() {
        return findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button);
    }

    private void setLibraryField(String name, int value) {
        try {
            Field field = com.getbase.floatingactionbutton.FloatingActionsMenu.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setInt(this, value);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }

    private Integer getLibraryField(String name) {
        try {
            Field field = com.getbase.floatingactionbutton.FloatingActionsMenu.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.getInt(this);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
            return null;
        }
    }
}
