/*
 * Shows a toast whose background and text are tinted with the app's secondary colors. A null
 * context or message shows nothing, and the toast appears untinted if its view, background or
 * message text view is missing.
 */
package com.sollezo.dialogs;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sollezo.utils.ColorUtils;

public class DialogUtils {

    public static void showToast(Context context, String message, int duration){
    	if(context == null)
    		return;
    	
    	if(message == null)
    		return;

        Toast toast = Toast.makeText(context, message, duration);
        
        // without a view to style, show the toast as it is
        View view = toast.getView();
        if(view == null){
        	toast.show();
        	return;
        }
        
        Drawable background = view.getBackground();
        if(background == null){
        	toast.show();
        	return;
        }
        
        // SRC_IN keeps the background's shape from its alpha and fills it with the secondary
        // color.
        background.setColorFilter(ColorUtils.getSecondaryColor(), PorterDuff.Mode.SRC_IN);
        TextView text = (TextView) view.findViewById(android.R.id.message);
        if(text == null){
        	toast.show();
        	return;
        }
        
        // The background is already tinted at this point, so a toast that stops at the earlier
        // return shows a tinted background with the default text color.
        text.setTextColor(ColorUtils.getSecondaryForegroundColor());
        toast.show();
	
    }
	
}
