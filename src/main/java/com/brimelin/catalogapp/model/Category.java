package com.brimelin.catalogapp.model;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A catalog category. Top-level categories have parent_id -1; their subcategories are kept in
 * children, which makes a category a parent row of the expandable category list.
 */
@DatabaseTable(tableName = "categories")
public class Category implements ParentListItem, Serializable {

    @DatabaseField(id = true)
    public int id;

    @DatabaseField
    public String name;

    @DatabaseField(columnName = "parent_id")
    @SerializedName("parent_id")
    public int parentId;

    @DatabaseField
    public int ordering;

    /**
     * Localizations keyed by locale. The JSON's "languages" array is turned into this map by
     * SplashActivity, so Gson passes over that key.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @SerializedName("languages_by_locale")
    public HashMap<String, CategoryLocalization> languages = new HashMap<>();

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public ArrayList<Category> children = new ArrayList<>();

    @Override
    public List<?> getChildItemList() {
        return children;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }
}
