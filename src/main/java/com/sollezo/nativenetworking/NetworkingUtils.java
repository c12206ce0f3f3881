package com.sollezo.nativenetworking;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.sollezo.R;
import com.sollezo.eventsmanager.AppConfigurationProvider;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.FontUtils;
import com.sollezo.utils.ImageUtils;
import com.sollezo.utils.Utils;
import com.sollezo.widget.TextDrawable;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides networking utilities.
 */
public class NetworkingUtils {

    /**
     * Tell if the email fulfill the valid email pattern as defined in the device.
     * @param target CharSequence to check
     * @return boolean, true is it valid, false otherwise.
     */
    public static boolean isValidEmailPattern(CharSequence target) {
        // A null target returns false. matches() requires the whole sequence to fit the pattern,
        // not just a part of it.
        return (target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    /**
     * Converts an ArrayList to String delimited by the given delimiter character.
     * @return the converted String delimited by the given delimiter
     */
    @SuppressWarnings("TypeMayBeWeakened")
    public static String arrayListToString(ArrayList <String> list, String delimiter) {
        // Appends the delimiter after every item, then drops only the final character. Example:
        // ["a","b"] with "," builds "a,b," (length 4), which becomes "a,b".
        StringBuilder escapedStringBuilder = new StringBuilder();

        for (String content : list) {
            escapedStringBuilder.append(content);
            escapedStringBuilder.append(delimiter);
        }

        if (escapedStringBuilder.length() > 0) {
            escapedStringBuilder = new StringBuilder(escapedStringBuilder.substring(0, escapedStringBuilder.length() - 1));
        }

        return escapedStringBuilder.toString();
    }

    /**
     * Get logged out attendee default bitmap
     */
    public static Bitmap getLoggedOutAttendeeBitmap(Context context) {
        return ImageUtils.getDecodedBitmapFromResources(context, R.drawable.logged_out_attendee);
    }

    /**
     * Create a StateListDrawable for networking items.
     */
    public static StateListDrawable getNetworkingButtonSelector(Context context, int color) {
        // StateListDrawable uses the first state that matches. Pressed must therefore come before
        // enabled, and the empty state set, which matches anything, must stay last as the disabled
        // fallback.
        StateListDrawable states = new StateListDrawable();
        ShapeDrawable backgroundSelectedDrawableShape = new ShapeDrawable(new RectShape());
        backgroundSelectedDrawableShape.getPaint().setColor(color);
        // 153 out of 255 is 60% opacity for the pressed state.
        backgroundSelectedDrawableShape.getPaint().setAlpha(153);
        states.addState(new int[]{android.R.attr.state_pressed}, backgroundSelectedDrawableShape);
        states.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(color));
        int defaultColor = context.getResources().getColor(R.color.disabled_state_color);
        states.addState(new int[]{}, new ColorDrawable(defaultColor));

        return states;
    }

    /**
     * Create a StateListDrawable for networking items.
     */
    public static StateListDrawable getNetworkingSocialNetworkButtonSelector(int color) {
        StateListDrawable states = new StateListDrawable();
        ShapeDrawable backgroundSelectedDrawableShape = new ShapeDrawable(new RectShape());
        backgroundSelectedDrawableShape.getPaint().setColor(color);
        backgroundSelectedDrawableShape.getPaint().setAlpha(153);
        states.addState(new int[]{android.R.attr.state_pressed}, backgroundSelectedDrawableShape);
        states.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(color));
        // Unlike getNetworkingButtonSelector, the fallback state reuses the translucent pressed
        // shape instead of a disabled color.
        states.addState(new int[]{}, backgroundSelectedDrawableShape);

        return states;
    }

    /**
     * Get the placeholder image for an empty profile image.
     * @param nameOrEmail the name or email of the owner of the profile.
     * @return the placeholder image.
     */
    public static TextDrawable getPlaceholder(Context context, String nameOrEmail, int textSizeInDp) {

        // Returns null for a null context, so callers set a null drawable in that case.
        if (context == null) {
            return null;
        }

        TextDrawable.IShapeBuilder textBuilder = TextDrawable.builder().beginConfig()
                .textColor(ColorUtils.getSecondaryForegroundColor())
                .useFont(FontUtils.getCustomTypeFace(context, "semi_bold"))
                .fontSize(Utils.dpToPx(textSizeInDp, context))
                .bold()
                .toUpperCase()
                .endConfig();

        return textBuilder.buildRound(nameOrEmail, ColorUtils.getSecondaryColor());
    }

    /**
     * Returns null for a null stream and "" for an empty one. readLine() drops line terminators,
     * so "a\nb" becomes "ab". On a read error it returns whatever was read so far. The stream is
     * always closed.
     */
    public static String getResponseMessageFromInputStream(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }

        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();

        String line;

        try {
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    /**
     * Get the Session Token from JSON Object.
     */
    public static String getSessionTokenFromJSONObject(JSONObject jsonObject) {
        String sessionToken = null;

        try {
            // getString throws when "session_token" is missing, so the method then returns null.
            sessionToken = jsonObject.getString("session_token");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sessionToken;
    }

    public static boolean isEmailValid(String email) {

        // Globit apps accept any email without checks. For other apps the email must not be null.
        if (AppConfigurationProvider.isGlobitApp()) {
            return true;
        }

        boolean validEmail;
        int emailSize = email.trim().length();
        // The trimmed length must be 5 to 50 inclusive and the pattern must also match.
        if (emailSize < 5 || emailSize > 50 || !isValidEmailPattern(email)) {
            validEmail = false;
        } else {
            validEmail = true;
        }
        return validEmail;
    }

    public static boolean isFirstNameValid(String firstName) {

        // When registration is closed, every name is accepted. Otherwise the trimmed length must
        // be 2 to 50 inclusive.
        if (AppConfigurationProvider.isNetworkingRegistrationClosed()) {
            return true;
        }

        boolean validFirstName;
        int firstNameLength = firstName.trim().length();

        if ((firstNameLength < 2) || (firstNameLength > 50)) {
            validFirstName = false;
        } else {
            validFirstName = true;
        }
        return validFirstName;
    }

    public static boolean isLastNameValid(String lastName) {

        if (AppConfigurationProvider.isNetworkingRegistrationClosed()) {
            return true;
        }

        boolean validLastName;
        int lastNameLength = lastName.trim().length();

        if ((lastNameLength < 2) || (lastNameLength > 50)) {
            validLastName = false;
        } else {
            validLastName = true;
        }
        return validLastName;
    }

    public static boolean isPasswordValid(String password, NetworkingManager.NetworkingAuthenticationType authenticationType) {

        boolean validPassword;

        // Sign-up types need a trimmed length of 6 to 50. Every other type only needs something
        // other than whitespace. Example: "  ab  " trims to length 2, which fails for sign-up but
        // passes otherwise.
        if (NetworkingManager.isClosedSignUpAuthenticationType(authenticationType) || NetworkingManager.isOpenSignUpAuthenticationType(authenticationType)) {
            int passwordLength = password.trim().length();

            if (passwordLength < 6 || passwordLength > 50) {
                validPassword = false;
            } else {
                validPassword = true;
            }
        } else {
            if (password.trim().length() > 0) {
                validPassword = true;
            } else {
                validPassword = false;
            }
        }

        return validPassword;
    }

    public static boolean isPasswordValid(String password) {

        // Unlike the overload that takes a type, a null password returns false here instead of
        // being dereferenced.
        if (password == null) {
            return false;
        }

        boolean valid;
        int passwordLength = password.trim().length();

        if (passwordLength < 6 || passwordLength > 50) {
            valid = false;
        } else {
            valid = true;
        }

        return valid;
    }

    public static boolean isUsernameValid(String username) {

        // The length rule applies only to Globit apps. All other apps accept any username.
        if (!AppConfigurationProvider.isGlobitApp()){
            return true;
        }

        boolean validUsername;
        int usernameLength = username.trim().length();

        if (usernameLength < 1 || usernameLength > 50) {
            validUsername = false;
        } else {
            validUsername = true;
        }

        return validUsername;
    }

    /**
     * Converts a json array to array list of strings
     * @return the array list of strings containing the elements of json array
     */
    public static ArrayList<String> jsonArrayToArrayListOfStrings(JSONArray jsonArray) {
        // Items for which getString throws are skipped, so the list can be shorter than the array.
        ArrayList<String> list = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++){
            String jsonArrayItem;
            try {
                jsonArrayItem = jsonArray.getString(i);
                list.add(jsonArrayItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Setup the item image view with a default placeholder based on a string or, if the bitmap is not null, with a round bitmap.
     * @param bitmap the image bitmap, if it's not null, @param placeholderText is not used.
     * @param imageView the networking item ImageView, nothing is done if it is null.
     * @param placeholderText the networking item text to be placed in the placeholder if the networking item doesn't have a valid picture.
     */
    public static void setupItemImageBitmapWithPlaceHolder(Context activity, Bitmap bitmap, ImageView imageView, String placeholderText) {
        // Uses a 19dp placeholder text size by default.
        setupItemImageBitmapWithPlaceHolder(activity, bitmap, imageView, placeholderText, 19);
    }

    /**
     * Setup the item image view with a default placeholder based on a string or, if the bitmap is not null, with a round bitmap.
     * @param bitmap the image bitmap, if it's not null, @param placeholderText is not used.
     * @param imageView the networking item ImageView, nothing is done if it is null.
     * @param placeholderText the networking item text to be placed in the placeholder if the networking item doesn't have a valid picture.
     * @param textSizeInDp the size of the text int he placeholder.
     */
    public static void setupItemImageBitmapWithPlaceHolder(Context activity, Bitmap bitmap, ImageView imageView, String placeholderText, int textSizeInDp) {

        if (imageView == null) {
            return;
        }

        // The view is made visible before either branch, so a previously hidden view shows again.
        imageView.setVisibility(View.VISIBLE);

        if (bitmap == null) {
            TextDrawable placeholder = NetworkingUtils.getPlaceholder(activity, placeholderText, textSizeInDp);
            imageView.setImageDrawable(placeholder);
            return;
        }

        // The bitmap is drawn as an anti-aliased circle so it matches the round placeholder.
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
        roundedBitmapDrawable.setCircular(true);
        roundedBitmapDrawable.setAntiAlias(true);
        imageView.setImageDrawable(roundedBitmapDrawable);
    }

    /**
     *
     * @return an array list of strings obtained from splitting a string by the given separator
     */
    public static ArrayList<String> stringToArrayList(String stringToSplit, String separator) {
        ArrayList<String> splitStringArrayList = new ArrayList<>();
        // StringTokenizer treats each character of separator as a delimiter and skips empty
        // tokens. Example: "a,,b;c" with ",;" gives [a, b, c].
        StringTokenizer st = new StringTokenizer(stringToSplit, separator);
        while (st.hasMoreTokens()) {
            splitStringArrayList.add(st.nextToken());
        }

        return splitStringArrayList;
    }

    /**
     * Setup the item image view with a default placeholder based on a string or, if the image bitmap url is not null, with a round bitmap.
     * @param imageView the networking item ImageView, nothing is done if it is null.
     * @param placeholderText the networking item text to be placed in the placeholder if the networking item doesn't have a valid picture.
     * @param imageUrl the networking item bitmap picture url.
     */
    public static void setupItemImageUrlWithPlaceHolder(Context activity, ImageView imageView, String placeholderText, String imageUrl) {
        // Uses a 19dp placeholder text size by default.
        setupItemImageUrlWithPlaceHolder(activity, imageView, placeholderText, imageUrl, 19);
    }

    /**
     * Setup the item image view with a default placeholder based on a string or, if the image bitmap url is not null, with a round bitmap.
     * @param imageView the networking item ImageView, nothing is done if it is null.
     * @param placeholderText the networking item text to be placed in the placeholder if the networking item doesn't have a valid picture.
     * @param imageUrl the networking item bitmap picture url.
     * @param textSizeInDp the size of the text in the placeholder.
     */
    public static void setupItemImageUrlWithPlaceHolder(Context activity, ImageView imageView, String placeholderText, String imageUrl, int textSizeInDp) {

        if (imageView == null) {
            return;
        }

        imageView.setVisibility(View.VISIBLE);
        // The placeholder is built up front and handed to the loader along with the URL.
        TextDrawable placeholder = NetworkingUtils.getPlaceholder(activity, placeholderText, textSizeInDp);
        ImageUtils.loadImage(activity, imageUrl, placeholder, imageView, true);
    }
}
