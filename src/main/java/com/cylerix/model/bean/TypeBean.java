package com.cylerix.model.bean;

import java.io.Serializable;

/**
 * A template category: its id and name from the server, and the template data type it was loaded for.
 */
public class TypeBean implements Serializable {
    public String id;
    public String name;
    public int dataType;

    public TypeBean(String id, String name, int dataType) {
        this.id = id;
        this.name = name;
        this.dataType = dataType;
    }
}
