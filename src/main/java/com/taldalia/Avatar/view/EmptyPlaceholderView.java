/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.taldalia.Avatar.view;

public class EmptyPlaceholderView {
}
