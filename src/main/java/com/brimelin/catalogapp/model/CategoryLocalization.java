package com.brimelin.catalogapp.model;

import java.io.Serializable;

/**
 * A category's name in one language, stored inside its Category.
 */
public class CategoryLocalization implements Serializable {
    public int id;
    public String locale;
    public String name;
}
