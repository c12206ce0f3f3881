/*
 * Lists the product categories under a parent category and, when a category uuid is given, a
 * second list of booths from that category's exhibitors. newInstance stores its inputs in the
 * fragment arguments; onCreate reads them back into fields and builds the adapters, product
 * categories first and booths second, and onResume sets the title and restarts the list loaders.
 * The sibling query only decides whether the drawer indicator is shown.
 */
package com.sollezo.listview;

import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;

import com.sollezo.LocalizationManager;
import com.sollezo.adapters.AdapterFactory;
import com.sollezo.adapters.CustomSimpleCursorAdapter;
import com.sollezo.database.DBQueriesProvider;
import com.sollezo.database.DatabaseEntityHelper;
import com.sollezo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.sollezo.database.generated.EntityColumns;
import com.sollezo.meglinks.Meglink;
import com.sollezo.meglinks.MeglinkUtils;

public class CategoriesListViewFragment extends ListViewFragment {
    public static String categoryUuidKey = "categoryUuid";
    public static String siblingQueryKey = "siblingQuery";
    public static String boothsKey = "booths";

    public String parentUuid;
    public String siblingQuery;
    public String categoryUuid;

    /**
     * The parent uuid is stored under categoryUuidKey and the category uuid under boothsKey;
     * onCreate reads them back with the same keys into parentUuid and categoryUuid.
     */
    public static CategoriesListViewFragment newInstance(Meglink link, String siblingQuery,
                                                         String categoryParentUuid, String categoryUuid) {
        CategoriesListViewFragment categoriesListViewFragment = new CategoriesListViewFragment();
        categoriesListViewFragment.setMeglink(link);
        // Adds to any arguments already present instead of replacing them.
        Bundle bundle = categoriesListViewFragment.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString(siblingQueryKey, siblingQuery);
        bundle.putString(categoryUuidKey, categoryParentUuid);
        bundle.putString(boothsKey, categoryUuid);
        categoriesListViewFragment.setArguments(bundle);
        return categoriesListViewFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureDrawerIndicatorVisibility(isSiblingQueryEmpty());
        if (getArguments() != null) {
            parentUuid = getArguments().getString(categoryUuidKey);
            siblingQuery = getArguments().getString(siblingQueryKey);
            categoryUuid = getArguments().getString(boothsKey);
        }
        // Repeated after the fields are read, because the earlier call ran while siblingQuery was
        // still unset.
        configureDrawerIndicatorVisibility(isSiblingQueryEmpty());
        setEmptyListText(LocalizationManager.getString("empty_table_view_text_category_details"));

        addProductCategoryAdapter();
        // The booths adapter is added only for a non-empty categoryUuid, and its rows are grouped
        // into sections by first letter.
        if (!TextUtils.isEmpty(categoryUuid)) {
            addBoothsAdapter(DBQueriesProvider.getCategoryExhibitorsQuery(categoryUuid, false), EntityColumns.FIRST_LETTER);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        configureDrawerIndicatorVisibility(isSiblingQueryEmpty());

        if (!TextUtils.isEmpty(getTitle())) {
            getActivity().setTitle(MeglinkUtils.getTitleForEntity(DatabaseEntityAliases.PRODUCT_CATEGORY, getTitle()));
        }

        restartListLoaders();
    }

    public final void addBoothsAdapter(String query, String sectionColumnName) {
        CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId(getActivity()
                , DatabaseEntityAliases.BOOTH);
        // The adapter's own query provider is filled in place, so these settings belong to the
        // adapter that is added below.
        ListQueryProvider queryProvider = adapter.getQueryProvider();
        queryProvider.dbEntity = DatabaseEntityAliases.BOOTH;
        queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(queryProvider.dbEntity);
        queryProvider.query = DBQueriesProvider.getOnClickProductCategoryQuery(DatabaseEntityAliases.BOOTH, query, null);
        adapter.setDisplaySection(true, sectionColumnName);
        addAdapter(adapter);
    }

    public final void addProductCategoryAdapter() {
        CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId(getActivity()
                , DatabaseEntityAliases.PRODUCT_CATEGORY);

        ListQueryProvider queryProvider = adapter.getQueryProvider();
        queryProvider.dbEntity = DatabaseEntityAliases.PRODUCT_CATEGORY;
        queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(queryProvider.dbEntity);
        if (!TextUtils.isEmpty(parentUuid)) {
            // sqlEscapeString quotes the uuid and doubles any inner quote, so a value of a'b
            // becomes 'a''b' in the clause. Without a parent uuid the provider keeps the query the
            // factory gave it.
            final String query = EntityColumns.PRODUCT_CATEGORY.PARENT_UUID + "=" + DatabaseUtils.sqlEscapeString(parentUuid);
            queryProvider.query = DBQueriesProvider.getOnClickProductCategoryQuery(DatabaseEntityAliases.PRODUCT_CATEGORY, query, null);
        }
        adapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);
        addAdapter(adapter);
    }

    /**
     * True for a null or empty sibling query.
     */
    public final boolean isSiblingQueryEmpty() {
        return TextUtils.isEmpty(siblingQuery);
    }

}
