/*
 * Holds the settings for one list query, such as entity, selection, sort order, projection, paging
 * and sections, and lets them be copied or passed through a Parcel. The search filter columns are
 * derived from the entity through OmniSearchUtils when a provider is built new or copied, but are
 * carried over as they are through a Parcel.
 */
package com.sollezo.listview;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollezo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.main.OmniSearchUtils;

public class ListQueryProvider implements Parcelable {
    public String query;
    public DatabaseEntityAliases dbEntity;
    public DatabaseEntityAliases alias;
    public String sortOrder;
    public String[] projection;
    public boolean sectionsEnabled;
    public String sectionColumnName;
    public int limit;
    public int offset;

    public boolean disableSearch;
    public String groupBy;

    public String entityTitle;
    public String join;

    public String filterColumn = EntityColumns.TITLE;
    /**
     * Defaults to the title column alone; the constructors below may replace it.
     */
    public String[] filterColumns = {filterColumn};

    public final void updateFilterColumns() {
        filterColumns = OmniSearchUtils.getFilterColumnsForEntity(dbEntity);
    }

    /**
     * dbEntity is still null here, so the filter columns come from OmniSearchUtils for a null
     * entity.
     */
    public ListQueryProvider() {
        updateFilterColumns();
    }

    public ListQueryProvider(ListQueryProvider queryProvider) {
        // A null source leaves every field at its default and filterColumns at the title column,
        // because the update below is skipped.
        if (queryProvider == null) {
            return;
        }

        this.query = queryProvider.query;
        this.dbEntity = queryProvider.dbEntity;
        this.alias = queryProvider.alias;
        this.sortOrder = queryProvider.sortOrder;
        // The projection array is shared with the source, not copied. filterColumn is not copied;
        // filterColumns is recomputed from dbEntity at the end instead.
        this.projection = queryProvider.projection;
        this.sectionsEnabled = queryProvider.sectionsEnabled;
        this.sectionColumnName = queryProvider.sectionColumnName;
        this.limit = queryProvider.limit;
        this.offset = queryProvider.offset;
        this.entityTitle = queryProvider.entityTitle;
        this.disableSearch = queryProvider.disableSearch;
        this.groupBy = queryProvider.groupBy;
        this.join = queryProvider.join;

        updateFilterColumns();
    }

    public ListQueryProvider(Parcel in) {
        // Fields must be read in exactly the order writeToParcel writes them; a mismatch shifts
        // every later value.
        query = in.readString();
        int tmpDbEntity = in.readInt();
        // -1 stands for a null enum and any other value is an ordinal, so reordering
        // DatabaseEntityAliases between writing and reading would map to a different entry.
        dbEntity = tmpDbEntity == -1 ? null : DatabaseEntityAliases.values()[tmpDbEntity];

        int tmpAlias = in.readInt();
        alias = tmpAlias == -1 ? null : DatabaseEntityAliases.values()[tmpAlias];

        sortOrder = in.readString();
        projection = in.createStringArray();
        sectionsEnabled = in.readByte() != 0;
        sectionColumnName = in.readString();
        limit = in.readInt();
        offset = in.readInt();
        disableSearch = in.readByte() != 0;
        groupBy = in.readString();

        entityTitle = in.readString();
        join = in.readString();
        filterColumn = in.readString();
        filterColumns = in.createStringArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(query);
        // Enums travel as their ordinal, or as -1 when null, and booleans as a single byte.
        dest.writeInt(dbEntity == null ? -1 : dbEntity.ordinal());
        dest.writeInt(alias != null ? alias.ordinal() : -1);
        dest.writeString(sortOrder);
        dest.writeStringArray(projection);
        dest.writeByte((byte) (sectionsEnabled ? 1 : 0));
        dest.writeString(sectionColumnName);
        dest.writeInt(limit);
        dest.writeInt(offset);
        dest.writeByte((byte) (disableSearch ? 1 : 0));
        dest.writeString(groupBy);
        dest.writeString(entityTitle);
        dest.writeString(join);
        dest.writeString(filterColumn);
        dest.writeStringArray(filterColumns);
    }

    public static final Creator<ListQueryProvider> CREATOR = new Creator<ListQueryProvider>() {
        @Override
        public ListQueryProvider createFromParcel(Parcel in) {
            return new ListQueryProvider(in);
        }

        @Override
        public ListQueryProvider[] newArray(int size) {
            return new ListQueryProvider[size];
        }
    };
}
