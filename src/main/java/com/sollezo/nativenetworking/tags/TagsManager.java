/*
 * Builds Tag objects from several sources and turns them into views. Tag JSON keyed by event UUID
 * is narrowed to the current event by getCurrentEventTags, and getSeparatedTags joins the result
 * with "|". getAttendeeTagsList splits such a string back into a list, getAttendeeTags sorts and
 * colours it, and addAttendeeTagsToView inflates each tag through getTagView into a TagViewLayout.
 * Available tags are parsed into Tags, sorted with Tag.compareTo and shown through
 * getTagsArrayAdapter. The class holds no state of its own; it reads the current event, theme
 * colours and localized strings from other managers.
 */
package com.sollezo.nativenetworking.tags;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollezo.LocalizationManager;
import com.sollezo.R;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseUtils;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.eventsmanager.Event;
import com.sollezo.eventsmanager.EventsManager;
import com.sollezo.favorites.NotesManager;
import com.sollezo.listview.ListViewFragmentUtils;
import com.sollezo.nativenetworking.NetworkingUtils;
import com.sollezo.nativenetworking.list.AttendeeSectionAdapter;
import com.sollezo.utils.ColorUtils;
import com.sollezo.utils.DateTimeUtils;
import com.sollezo.utils.FontUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagsManager {


    /*
     *  Parses a JSON object with the following format:
     * 
            { 
                "event_uuid_1" : [
                    "tag_a",
                    "tag_b",
                    "tag_c"
                ],
                "event_uuid_2" : [
                    "tag_b",
                    "tag_c",
                ],
            } 
     * 
     * In the example written above, the tag list that you get by calling getCurrentEventTags(myJsonObject)
     * would depend on the current event within the app. Let's say 'event_uuid_1' is the user's current 
     * event, the returned ArrayList would be: ['tag_a', 'tag_b', 'tag_c'].
     * 
     * method returns empty ArrayList if the input is null, there is no current event
     * or the current event has no entry
     * */ 

     public static ArrayList<String> getCurrentEventTags(String tagsJSONObject) {
        // Created first so every early exit and every failure still hands back a non-null list.
        ArrayList<String> eventTags = new ArrayList<>();
        JSONObject jsonTags;
        // JSON array of tags
        JSONArray jsonTagsArray;
        // obtain current event within the app

        Event currentEvent = EventsManager.getInstance().getCurrentEvent();

        // With no JSON or no current event, nothing can be selected, so the empty list is
        // returned.
        if(tagsJSONObject == null || currentEvent == null){
            return eventTags;
        } else {
            String currentEventUUID = currentEvent.getUuid();
            try {
                // Malformed JSON throws JSONException, which is caught below; strings already
                // added before a failure stay in the returned list.
                jsonTags = new JSONObject(tagsJSONObject);
                if(jsonTags.has(currentEventUUID)){
                    // The value is cast directly; a value that is not a JSONArray raises
                    // ClassCastException, which the JSONException catch does not cover.
                    jsonTagsArray = (JSONArray) jsonTags.get(currentEventUUID);
                    for(int i = 0 ; i < jsonTagsArray.length() ; i++){
                        eventTags.add(jsonTagsArray.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return eventTags;
        }
    }

    public static void addAttendeeTagsToView(Context context, View item, ArrayList<String> attendeeTags){
        // Passes a null observer, so clicks on the resulting tag views do nothing.
        addAttendeeTagsToView(context, item, attendeeTags, null);
    }

    public static ArrayList<Tag> parseAvailableTags(JSONObject jsonObject){

        // Returns null, not an empty list, when the object or its "available" key is missing.
        if(jsonObject == null || !jsonObject.has("available")) return null;

        ArrayList<Tag> availableTags = null;
        try {
            // If "available" is not an array, getJSONArray throws and the method returns null.
            // Otherwise the Tags are sorted by Tag.compareTo, which is locale-aware and ignores
            // case.
            availableTags = parseTagsArray(jsonObject.getJSONArray("available"));
            Collections.sort(availableTags);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return availableTags;
    }



    /*
     *  Returns Array of Tags obtained from a JSON array of tag titles
     *  method returns empty ArrayList if JSON array is empty
     * */
    public static ArrayList<Tag> parseTagsArray(JSONArray jsonArray){

        // jsonArray must be non-null. Entries whose getString fails are skipped, so the list can
        // be shorter than the array.
        ArrayList<Tag> names = new ArrayList<>(jsonArray.length());

        for (int i = 0 ; i < jsonArray.length() ; i++){

            try {

                String result = jsonArray.getString(i);
                // The one-argument constructor takes the default tag background and title colour.
                names.add(new Tag(result));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return names;
    }

    /**
     * Returns a red "live" Tag only for session rows whose time window contains the current
     * moment; otherwise it returns null.
     */
    public static Tag configureLiveSessionTagIndicatorForItem(Context context, Cursor cursor, DatabaseEntityHelper.DatabaseEntityAliases entityAlias){
        if (!DatabaseUtils.isSessionEntity(entityAlias)) {
            return null;
        }
        try{
            // A missing column or an unreadable value throws inside the try, and the catch turns
            // that into a null result.
            String startTime = cursor.getString(cursor.getColumnIndex(EntityColumns.SESSION.START_TIME_EPOCH));
            String endTime = cursor.getString(cursor.getColumnIndex(EntityColumns.SESSION.END_TIME_EPOCH));

            if(startTime == null || endTime == null){
                return null;
            }

            Calendar startCalendar = DateTimeUtils.parseDatabaseTimeToCalendar(startTime);
            Calendar endCalendar = DateTimeUtils.parseDatabaseTimeToCalendar(endTime);

            long startTimeMillis = startCalendar.getTimeInMillis();
            long endTimeMillis = endCalendar.getTimeInMillis();
            long currentTimeMillis = System.currentTimeMillis();


            // Current time should be within start & end time window
            if(currentTimeMillis >= startTimeMillis && currentTimeMillis <= endTimeMillis){
                int backgroundColor = context.getResources().getColor(R.color.red_color);
                int textColor = context.getResources().getColor(R.color.primary_foreground_color);
                String text = LocalizationManager.getString("live_session");
                return new Tag(text, backgroundColor, textColor);
            }
        } catch (Exception e){
            // Every exception in the block ends here, so the method falls through and returns
            // null.
            System.out.println("Invalid long");
        }
        return null;
    }


    public static ArrayList<Tag> getAttendeeTags(ArrayList<String> tagStrings){
        // Null or empty input gives a fresh empty list rather than null.
        if (tagStrings == null || tagStrings.size() == 0) {
            return new ArrayList<>();
        }

        int backgroundColor = ColorUtils.getSecondaryColor();
        int textColor = ColorUtils.getSecondaryForegroundColor();
        // Sorts the caller's list in place by String natural order, which is case-sensitive. For
        // example, "b", "A", "1" becomes "1", "A", "b".
        Collections.sort(tagStrings);
        ArrayList<Tag> tagList = new ArrayList<>();

        for (String title : tagStrings) {
            // All attendee tags share the same secondary background and foreground colours.
            tagList.add(new Tag(title, backgroundColor, textColor));
        }
        return tagList;
    }

    public static ArrayList<String> getAttendeeTagsList(String participantTagsString){
        // A null or empty string gives an empty list; any other string is split on "|".
        return !TextUtils.isEmpty(participantTagsString) ? NetworkingUtils.stringToArrayList(participantTagsString, "|") : new ArrayList<>();
    }




    /*
     *  Creates the Row Layout for each tag
     *  contains methods in order to determine the visual attributes such as color, text size, etc
     * */
    public static View getTagView(Context context, Tag tagObject) {
        // Passes a null observer, so the click listener returns without acting.
        return getTagView(context, tagObject, null);
    }


    public static View getTagView(Context context, Tag tagObject, final AttendeeSectionAdapter.OnTagSelectedObserver observer) {


        // Each call inflates a new view with no parent; the caller attaches it.
        View item = View.inflate(context, R.layout.nn_tag_layout, null);
        // background layout
        item.findViewById(R.id.tag_layout).setBackgroundColor(tagObject.getBackgroundColor());

        TextView textView = item.findViewById(R.id.tag_txt);
        textView.setText(tagObject.getTitle());
        // Stores the Tag on the TextView so the click listener can read it back from v.getTag().
        textView.setTag(tagObject);
        textView.setTextColor(tagObject.getTextColor());
        textView.setTypeface(FontUtils.getCustomTypeFace(context, "semi_bold"));
        // Uses the fixed size from getTextSize, in scaled pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tagObject.getTextSize());

        textView.setOnClickListener( v -> {

            if(observer == null){
                return;
            }

            // Skips the callback if something other than a Tag has since been set on the view.
            if( !(v.getTag() instanceof Tag) ){
                return;
            }

            observer.onTagSelected((Tag) v.getTag());

        });


        return item;
    }



    /**
     * attendeeTags must be non-null and is sorted in place, which reorders the caller's list.
     * getAttendeeTags then sorts it again before building Tags.
     */
    public static void addAttendeeTagsToView(Context context, View item, ArrayList<String> attendeeTags, AttendeeSectionAdapter.OnTagSelectedObserver observer) {

        // Sort Alphabetically, starting with numbers
        Collections.sort(attendeeTags);


        final TagViewLayout tagsView = (TagViewLayout) item.findViewById(R.id.tagsView);
        // Clearing old children first keeps a reused item view from piling up tags from an earlier
        // bind.
        tagsView.removeAllViews();

        // Hide tagsView if the list is empty
        tagsView.setVisibility(View.GONE);

        // For an empty list the container stays GONE and no tag views are built.
        if (attendeeTags.size() == 0) {
            return;
        }

        // If the array to show isn't empty, set VISIBLE
        tagsView.setVisibility(View.VISIBLE);


        // This is where the rows are added to the item view, ordered alphabetically
        for(Tag tag: getAttendeeTags(attendeeTags)){
            // Each tag gets its own inflated view, and all of them share the same observer.
            tagsView.addView(getTagView(context, tag, observer));
        }


    }

    /**
     * Joins the current event's tags into a single "|"-separated string.
     */
    public static String getSeparatedTags(String tagsJSONObject) {

        // This list is empty when the input is null, there is no current event, or the event has
        // no entry.
        ArrayList<String> currentTags = getCurrentEventTags(tagsJSONObject);
        StringBuilder sb = new StringBuilder();

        for(String currentTag: currentTags){
            // Every tag is followed by "|", so the last separator has to be removed below.
            sb.append(currentTag).append("|");
        }

        if(sb.length()>0){
            // For example, ["a","b"] builds "a|b|" and becomes "a|b". An empty list skips this
            // step and gives "".
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }


    public static Tag getRecurringSessionsTag(){

        int backgroundColor = ColorUtils.getPrimaryColor();
        int textColor = ColorUtils.getPrimaryForegroundColor();

        // Uses the localized "recurring_session" label on primary theme colours.
        String text = LocalizationManager.getString("recurring_session");
        return new Tag(text, backgroundColor, textColor);
    }

    public static Tag getTagNoteForItem(Context context, String nnObjectUUID) {
        if (nnObjectUUID == null) return null;
        // Only asks whether a note exists, not how many there are.
        boolean isInterested = NotesManager.getInstance(context).objectHasNote(nnObjectUUID);
        if (!isInterested) return null;
        int backgroundColor = context.getResources().getColor(R.color.tag_background_color);
        int textColor = ColorUtils.getPrimaryTitleColor();

        // Because only existence is checked, the label is always "1" followed by the localized
        // "note" string.
        String numOfNotes = "1";
        String text = String.format("%s %s", numOfNotes, LocalizationManager.getString("note"));
        return new Tag(text, backgroundColor, textColor);
    }

    public static Tag getTrackTag(String trackColor, String trackTitle) {

        // A null title gives no tag, but an empty title still produces one.
        if (trackTitle == null) return null;

        int backgroundColor = ColorUtils.getPrimaryColor();
        int textColor = ColorUtils.getPrimaryForegroundColor();

        if (!TextUtils.isEmpty(trackColor)) {
            // trackColor is parsed as a decimal int colour. A non-numeric value throws
            // NumberFormatException, which is not caught here. The text colour is then chosen to
            // match the parsed background.
            backgroundColor = Integer.parseInt(trackColor);
            textColor = ColorUtils.getMatchingForegroundColorForBackgroundColor(backgroundColor);
        }

        return new Tag(trackTitle, backgroundColor, textColor);
    }


    /**
     * Parses the available {@link Tag} objects from a JSON string.
     * Returns null if the string is null or cannot be parsed.
     */
    public static ArrayList<Tag> retrieveAvailableTagsListFromJsonString(String jsonString) {

        // A null string gives null, and malformed JSON or a missing "available" key also ends in
        // null.
        if(jsonString == null) {
            return null;
        }

        ArrayList<Tag> tags = null;

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            tags =  parseAvailableTags(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tags;
    }


    public static TagsArrayAdapter getTagsArrayAdapter(Context context, ArrayList<Tag> objects) {
        // An anonymous subclass overrides getView to style each row with secondary colours and the
        // semi-bold font.
        return new TagsArrayAdapter<Tag>(context, ListViewFragmentUtils.getSpinnerLayout(), R.id.spinner_text, objects) {

            @NotNull
            @Override
            public View getView(int position, View convertView, @NotNull ViewGroup parent) {
                // The superclass inflates or reuses the row and fills the text from toString(),
                // which is the title. The lines below then restyle that row.
                View spinnerView = super.getView(position, convertView, parent);
                spinnerView.setBackgroundColor(ColorUtils.getSecondaryColor());

                TextView textView = spinnerView.findViewById(R.id.spinner_text);
                textView.setTextColor(ColorUtils.getSecondaryForegroundColor());

                // get item on Spinner View
                Tag itemSelected = (Tag) getItem(position);
                textView.setText(itemSelected.getTitle());

                // Stores the Tag on the row's TextView so that code holding the view can recover
                // the item.
                textView.setTag(itemSelected);
                textView.setTypeface(FontUtils.getCustomTypeFace(context, "semi_bold"));

                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, itemSelected.getTextSize());

                View spinnerColor = spinnerView.findViewById(R.id.spinnerColor);

                // Not every spinner layout has a colour swatch, so the code checks for null before
                // hiding it.
                if(spinnerColor != null){
                    spinnerColor.setVisibility(View.GONE);
                }

                return spinnerView;
            }

        };
    }
}
