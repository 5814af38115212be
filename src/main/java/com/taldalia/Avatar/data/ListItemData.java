package com.taldalia.Avatar.data;

/**
 * Base of every row in the add-app lists; the row kind is told apart by subclass.
 */
public class ListItemData {
}
