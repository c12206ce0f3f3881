/*
 * Holds one entity type for the favorites list with its display name and item count, gives a count
 * label capped at "99+" and an icon for the alias, and sorts from the highest count to the lowest.
 */
package com.sollezo.favorites;

import androidx.annotation.NonNull;

import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.utils.ImageUtils;

public class FavoriteEntity implements Comparable <FavoriteEntity> {

    public DatabaseEntityHelper.DatabaseEntityAliases alias;
    public String name;
    public int count;

    public FavoriteEntity(DatabaseEntityHelper.DatabaseEntityAliases alias, String name, int count) {
        this.alias = alias;
        this.name = name;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public String getCountLabel(){
        // Counts above 99 are capped in the label, so 150 shows "99+" while 99 shows "99".
        return (count > 99) ? "99+" : String.valueOf(count);
    }

    public int getIconId() {
        return ImageUtils.getIconIdForAlias(alias);
    }

    public DatabaseEntityHelper.DatabaseEntityAliases getDatabaseEntityAlias() {
        return alias;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(@NonNull FavoriteEntity another) {
        // Gives descending order: with this at 3 and another at 7 it returns 4, which places the
        // entity with 7 first.
        return another.count - count;
    }
}
