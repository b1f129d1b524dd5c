/*
 * Declares an empty class with no fields, constructors beyond the default or methods.
 */
package com.ralmeto.adoosapp.adapters;

public class NavDrawerAdapter {
}
