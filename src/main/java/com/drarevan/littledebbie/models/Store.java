/*
 * Holds a store's name, coordinates and distance as strings, using BaseData's default parsing.
 */
package com.drarevan.littledebbie.models;

public class Store extends BaseData {
    
    public String name;
    public String latitiude;
    public String longitude;
    public String distanceInMiles;
    

}
