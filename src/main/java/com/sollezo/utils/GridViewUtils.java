package com.sollezo.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * Convenience class to handle GridView sizes / columns / row widths etc.
 */
public class GridViewUtils {
    /**
     * Divides two integers and rounds up the result. It will make sure that the result
     * is big enough, 1.3333 will be 2.
     * To make the code more clear and readable, we use double values here
     *
     * @param dividend The dividend value
     * @param divisor  The divisor value
     * @return The result
     */
    public static int divideRoundingUp(int dividend, int divisor) {
        // Example: 7 and 3 give 3. A divisor of 0 returns the dividend unchanged instead of
        // throwing.
        double doubleDividend = dividend;
        double doubleDivisor = divisor;
        double result;

        if (doubleDivisor != 0) {
            result = Math.ceil(doubleDividend / doubleDivisor);
        } else {
            result = doubleDividend;
        }

        return (int) result;
    }

    /**
     * Calculates the height of a GridView.
     *
     * @param n          Number of rows (items) in the grid view
     * @param singleItem Height of a single item
     * @param numCols    Number of columns in a row
     * @return The required height for the grid view
     */
    public static int getGridViewHeight(int n, int singleItem, int numCols) {
        int numRows = divideRoundingUp(n, numCols);
        // One pixel is added for each gap between rows. Example: 7 items, 3 columns and height 100
        // give 3 rows, so 300 + 2 = 302.
        return Math.round((numRows * singleItem) + ((numRows - 1) * 1f));
    }

    public static int getGridViewNumberOfColumns(Context context, int numOfItemsToDisplay, int itemWidthInDp) {
        float itemWidthInPx = Utils.dpToPx(itemWidthInDp, context);
        int gridViewColumnSpan = (int) (context.getResources().getDisplayMetrics().widthPixels / itemWidthInPx);
        // Only half the columns that fit are used. Example: 1080 px / 150 px gives 7, so 3
        // columns.
        int gridViewNumberOfColumns = gridViewColumnSpan / 2 ;


        // When every item fits, the count equals the item count and can be 0 or 1; otherwise at
        // least 2 columns are returned.
        if (numOfItemsToDisplay <= gridViewNumberOfColumns) {
            return numOfItemsToDisplay;
        } else if(gridViewNumberOfColumns == 0 || gridViewNumberOfColumns == 1){
            return 2;
        }

        return gridViewNumberOfColumns;
    }

    /**
     * Calculates the width of a GridView.
     *
     * @param n         Number of rows (items) in the grid view
     * @param singleRow Width of a single item
     * @return The required width for the grid view
     */
    public static int getGridViewWidth(int n, int singleRow) {
        // Example: n = 3 and singleRow = 100 give 300 + 2 = 302.
        return Math.round((n * singleRow) + ((n - 1) * 1f));
    }

    /**
     * Function which counts the number of columns needed based on the available width and a minimum item size
     *
     * @param context The application context
     * @return Returns the minimum number of columns needed
     */
    public static int getNumberOfColumns(Context context) {
        // Define the size of a single column (in density independent pixels
        float columnWidthInDp = 100;
        float scale = context.getResources().getDisplayMetrics().density;
        float itemWidth = columnWidthInDp * scale;

        // context must be an Activity; the cast below throws ClassCastException otherwise.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int screenWidth = metrics.widthPixels;

        if (OrientationUtils.INSTANCE.isTablet(context) && !OrientationUtils.INSTANCE.isInLandscapeMode(context) )  {
            // Tablets in portrait count only half the screen width.
            screenWidth = metrics.widthPixels / 2;
        }

        int columns = (int) (screenWidth / itemWidth);

        // Minimum 2 columns
        if (columns == 0 || columns == 1) {
            // At least 2 columns are returned even when a single 100 dp column does not fit.
            columns = 2;
        }

        return columns;
    }

    public static void setGridViewHeight(Context context, GridView gridView) {
        int numOfColumnsToDisplay = getNumberOfColumns(context);
        float singleRowHeight = 48 * context.getResources().getDisplayMetrics().density;
        float padding = 20 * context.getResources().getDisplayMetrics().density;
        float margin = 20 * context.getResources().getDisplayMetrics().density;
        // The grid must already have an adapter.
        double numOfItemsToDisplay = gridView.getAdapter().getCount();

        if (numOfColumnsToDisplay != 0) {
            // From here on the value holds the number of rows.
            numOfItemsToDisplay = Math.ceil(numOfItemsToDisplay / numOfColumnsToDisplay);
        }

        ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();

        float height = padding * 2;
        height += numOfItemsToDisplay * singleRowHeight;
        // The margin is counted twice per row plus two extra. Example: 5 items, 2 columns, density
        // 2 give 3 rows, so 80 + 288 + 400 = 768.
        height += (numOfItemsToDisplay + 2) * (margin * 2);

        // The existing LayoutParams object is changed in place and then reapplied to the grid.
        layoutParams.height = Math.round(height);
        gridView.setLayoutParams(layoutParams);
    }
}
