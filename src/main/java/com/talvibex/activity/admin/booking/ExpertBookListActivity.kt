/*
 * Declares an empty class with no members, base class or behavior.
 */
package com.talvibex.activity.admin.booking

class ExpertBookListActivity {
}
