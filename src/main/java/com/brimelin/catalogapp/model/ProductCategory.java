/*
 * Row of the many-to-many table joining products to categories; a product listed in two categories
 * has two rows.
 */
package com.brimelin.catalogapp.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a product to one category it is listed in.
 */
@DatabaseTable(tableName = "product_categories")
public class ProductCategory {

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField(foreign = true, columnName = "product_id")
    public Product product;

    @DatabaseField(foreign = true, columnName = "category_id")
    public Category category;

    /**
     * ORMLite needs this no-argument constructor to build the rows it reads back.
     */
    public ProductCategory() {
    }

    public ProductCategory(Product product, Category category) {
        this.product = product;
        this.category = category;
    }
}
