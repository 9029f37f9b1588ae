package com.brimelin.catalogapp;

/**
 * App-wide settings and preference keys.
 */
public class Config {

    public static final String PREFERENCES = "catalog_preferences";
    /** The server timestamp of the stored catalog. */
    public static final String VERSION_TIMESTAMP = "version_timestamp";
    /** The database version the stored catalog was downloaded with. */
    public static final String CURRENT_DB_VERSION = "current_db_version";

    /** The system property that points the app at another API server. */
    public static final String API_URL_PROPERTY = "catalog.api.url";

    /**
     * The API server's address, ending in '/'.
     */
    public static String getApiUrl() {
        return System.getProperty(API_URL_PROPERTY, "http://api.catalog.example/");
    }
}
