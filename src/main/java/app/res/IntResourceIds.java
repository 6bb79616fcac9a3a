package app.res;

/**
 * Contains all the int resource IDs.
 */

public final class IntResourceIds {

    /**
     * This is an integer resource ID.
     */
    public static final int RESOURCE_ID = 2131820545;
}
