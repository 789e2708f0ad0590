/*
 * Holds app-wide static values: validation messages shown to users, mutable flags shared between
 * screens, and names of intent extra keys. None of the class fields are final, so any code can
 * reassign them at runtime.
 */
package com.talvibex.common;

public class Constant {
    /**
     * Package-private. ToastShow.exception reads it to choose between showing a toast and logging.
     */
    static boolean exception_toast = true;
    /**
     * Stays empty until a category tap in MainServicesActivity sets it.
     */
    public static String categoryId = "";
    public static String EXPERT_NAME_EMPTY = "Enter expert name";
    public static String EXPERT_RATING_EMPTY = "Enter expert rating between 1-5";
    public static String EXPERT_DESCRIPTION_EMPTY = "Enter expert description ";
    public static String valid_name = "Please enter your name";
    public static String valid_location = "Please enter your location";
    public static String valid_number = "Please enter your number";
    public static String valid_appointmentDateTime = "Please select appointment date";
    public static boolean expertDataUpdated = false;

    /**
     * As interface fields, these keys are implicitly public static final constants.
     */
    public interface intentKey {
        String page_title = "page_title";
        String categoryId = "categoryId";
        String expertId = "expertId";
        String fromWhere = "from_where";
        String serviceInfo = "editServiceInfo";
        String expertName = "expertName";
        String expertInfo = "editExpertInfo";
        String bookInfo = "bookInfo";
        String edit_view = "edit_view";
        String serviceInfoList = "serviceInfoList";
    }
}
