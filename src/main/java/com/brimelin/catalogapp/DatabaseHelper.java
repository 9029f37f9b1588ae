/*
 * Keeps the catalog in a local SQLite file through ORMLite, in three tables: categories, products
 * and the links between them. DAOs are handed out per entity, and one joined query lists a
 * category's products. Upgrades are destructive: onUpgrade drops every table and rebuilds it
 * through onCreate, so no stored rows survive a version change. dropDatabaseContent empties the
 * tables but keeps the schema, ready for a fresh download.
 */
package com.brimelin.catalogapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brimelin.catalogapp.model.Category;
import com.brimelin.catalogapp.model.Product;
import com.brimelin.catalogapp.model.ProductCategory;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * The local copy of the catalog. Raising DATABASE_VERSION recreates the tables, and SplashActivity
 * then downloads the catalog again.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "catalog.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Category and Product are created before the link table, whose product_id and
            // category_id columns refer to them.
            TableUtils.createTable(connectionSource, Category.class);
            TableUtils.createTable(connectionSource, Product.class);
            TableUtils.createTable(connectionSource, ProductCategory.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Tables are dropped in the reverse order of creation, link table first; the true flag
            // keeps a missing table from throwing.
            TableUtils.dropTable(connectionSource, ProductCategory.class, true);
            TableUtils.dropTable(connectionSource, Product.class, true);
            TableUtils.dropTable(connectionSource, Category.class, true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        onCreate(database, connectionSource);
    }

    public int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    public Dao<Category, Integer> getCategoryDao() throws SQLException {
        return getDao(Category.class);
    }

    public Dao<Product, Integer> getProductDao() throws SQLException {
        return getDao(Product.class);
    }

    public Dao<ProductCategory, Integer> getProductCategoryDao() throws SQLException {
        return getDao(ProductCategory.class);
    }

    /**
     * The products linked to the category, ordered by id.
     */
    public List<Product> getProductsForCategory(Category category) throws SQLException {
        QueryBuilder<ProductCategory, Integer> links = getProductCategoryDao().queryBuilder();
        // This subquery gives the ids of products linked to the category, and only category.id is
        // read from the argument. For the links (product 3, category 5), (product 1, category 5)
        // and (product 3, category 5) it yields 3, 1, 3.
        links.selectColumns("product_id").where().eq("category_id", category.id);
        QueryBuilder<Product, Integer> products = getProductDao().queryBuilder();
        products.where().in("id", links);
        // IN matches each product once however many links point at it, so the example above
        // returns products 1 and 3 in that order.
        return products.orderBy("id", true).query();
    }

    /**
     * Empties every table before a new download.
     */
    public void dropDatabaseContent() {
        try {
            TableUtils.clearTable(getConnectionSource(), ProductCategory.class);
            TableUtils.clearTable(getConnectionSource(), Product.class);
            TableUtils.clearTable(getConnectionSource(), Category.class);
        } catch (SQLException e) {
            // A failure is only logged; tables cleared before it stay empty while later ones keep
            // their rows.
            e.printStackTrace();
        }
    }
}
