package com.brimelin.catalogapp.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A catalog product. image and thumbnail are paths on the API host; colors are hex strings
 * without '#'.
 */
@DatabaseTable(tableName = "products")
public class Product {

    @DatabaseField(id = true)
    public int id;

    @DatabaseField
    public String image;

    @DatabaseField
    public String thumbnail;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public ArrayList<String> colors = new ArrayList<>();

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public ArrayList<String> details = new ArrayList<>();

    @DatabaseField
    public String packaging;

    @DatabaseField
    public String shipping;

    @DatabaseField
    public String reference;

    /**
     * Localizations keyed by locale. The JSON's "languages" array is turned into this map by
     * SplashActivity, so Gson passes over that key.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @SerializedName("languages_by_locale")
    public HashMap<String, ProductLocalization> languages = new HashMap<>();

    /**
     * The text a search matches: the reference and the name in every language.
     */
    public String getFilterString() {
        StringBuilder builder = new StringBuilder(reference == null ? "" : reference);
        for (ProductLocalization localization : languages.values()) {
            builder.append(' ').append(localization.name);
        }
        return builder.toString();
    }
}
