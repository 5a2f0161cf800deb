/*
 * Declares an empty public class with no fields or methods.
 */
package com.quavoto.howtodraw.extra;

public class JSONParser {
}
