/*
 * Adds a String extension returning an editable copy for text fields.
 */
package com.talvibex.common

import android.text.Editable

fun String.toEditable(): Editable = Editable.Factory.getInstance().newEditable(this)
