package com.brimelin.catalogapp.model;

import java.io.Serializable;

/**
 * A product's name and description in one language, stored inside its Product.
 */
public class ProductLocalization implements Serializable {
    public int id;
    public String locale;
    public String name;
    public String description;
}
