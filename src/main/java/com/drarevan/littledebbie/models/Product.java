/*
 * Holds a product name and UPC, keeping BaseData's default parsing and serialization.
 */
package com.drarevan.littledebbie.models;

public class Product extends BaseData {

    public String name;
    public String UPC;

}
