/*
 * Integer tags for list row kinds: header, item and custom header.
 */
package com.talvibex.model;

public interface Section {
  int HEADER = 0;
  int ITEM = 1;
  int CUSTOM_HEADER = 2;
}
