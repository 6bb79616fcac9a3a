/*
 * Holds one version's title, code, progress value and icon resource ids as public fields.
 */
package app.bible.ui;

public class VersionInfo {
    public String title;
    public String code;
    public Integer progressValue;
    public Integer flagResId;
    public Integer iconResId;

    public String getTitle() { return title; }
    public String getCode() { return code; }
}
