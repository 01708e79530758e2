/*
 * Declares an empty public class with no fields or methods.
 */
package com.drarevan.lib;

public class CustomShareSheet {

}
