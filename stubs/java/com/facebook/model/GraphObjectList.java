/* Stand-in for the Facebook SDK 3 GraphObjectList: a list of graph objects. */
package com.facebook.model;

import java.util.ArrayList;

public class GraphObjectList<T> extends ArrayList<T> {
}
