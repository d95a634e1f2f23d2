/*
 * Wraps one string, ListName, in a data class with value-based equality.
 */
package com.pelranix.esaypayall.model

data class StringModel (val ListName: String)
