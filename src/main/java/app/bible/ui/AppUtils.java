package app.bible.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.pelnevio.bibleoffline_ko.R;

import java.text.Normalizer;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the whole app: book codes and names, chapter counts, version language,
 * reading-mode themes and colours, verse highlight colours, the content server URLs, links,
 * reading-plan kinds, dates and the verse-of-the-day alarm.
 *
 * Many values go under several names (the callers grew apart); each value is written once and the
 * other names delegate to it. Parameters accept null, because Kotlin callers pass String?, Int?,
 * Boolean? and Context?.
 *
 * Book codes are the two-digit book number plus "O" (Old Testament) or "N" (New Testament):
 * "01O" is Genesis (index 0), "40N" is Matthew (index 39), "66N" is Revelation (index 65).
 */
public final class AppUtils {

    private static final String TAG = "AppUtils";

    /** System property naming the content server root (audio, version databases, images, feeds). */
    public static final String CONTENT_URL_PROPERTY = "bible.content.url";
    /** Content server used when the property is not set: this machine. */
    public static final String DEFAULT_CONTENT_URL = "http://127.0.0.1:8080";

    /** Broadcast sent every day at the verse-of-the-day hour (channel "verseday"). */
    public static final String ACTION_VERSE_DAY = "app.bible.ui.action.VERSE_DAY";
    private static final int VERSE_DAY_REQUEST = 7001;

    public static final int BOOK_COUNT = 66;
    /** Index of Matthew, the first New Testament book. */
    private static final int FIRST_NT_INDEX = 39;

    /** Chapters per book, Genesis to Revelation (1189 in total). */
    private static final int[] CHAPTERS = {
            50, 40, 27, 36, 34, 24, 21, 4, 31, 24, 22, 25, 29, 36, 10, 13, 10, 42, 150, 31, 12, 8,
            66, 52, 5, 48, 12, 14, 3, 9, 1, 4, 7, 3, 3, 3, 2, 14, 4,
            28, 16, 24, 21, 28, 16, 16, 13, 6, 6, 4, 4, 5, 3, 6, 4, 3, 1, 13, 5, 5, 3, 5, 1, 1, 1, 22};

    /** Usual Portuguese abbreviations, used to read references ("Gn 5:3") and link segments. */
    private static final String[] ABBREV_PT = {
            "Gn", "Êx", "Lv", "Nm", "Dt", "Js", "Jz", "Rt", "1Sm", "2Sm", "1Rs", "2Rs", "1Cr", "2Cr",
            "Ed", "Ne", "Et", "Jó", "Sl", "Pv", "Ec", "Ct", "Is", "Jr", "Lm", "Ez", "Dn", "Os", "Jl",
            "Am", "Ob", "Jn", "Mq", "Na", "Hc", "Sf", "Ag", "Zc", "Ml",
            "Mt", "Mc", "Lc", "Jo", "At", "Rm", "1Co", "2Co", "Gl", "Ef", "Fp", "Cl", "1Ts", "2Ts",
            "1Tm", "2Tm", "Tt", "Fm", "Hb", "Tg", "1Pe", "2Pe", "1Jo", "2Jo", "3Jo", "Jd", "Ap"};

    /** Usual English abbreviations, used like ABBREV_PT. */
    private static final String[] ABBREV_EN = {
            "Gen", "Exod", "Lev", "Num", "Deut", "Josh", "Judg", "Ruth", "1Sam", "2Sam", "1Kgs",
            "2Kgs", "1Chr", "2Chr", "Ezra", "Neh", "Esth", "Job", "Ps", "Prov", "Eccl", "Song", "Isa",
            "Jer", "Lam", "Ezek", "Dan", "Hos", "Joel", "Amos", "Obad", "Jonah", "Mic", "Nah", "Hab",
            "Zeph", "Hag", "Zech", "Mal",
            "Matt", "Mark", "Luke", "John", "Acts", "Rom", "1Cor", "2Cor", "Gal", "Eph", "Phil", "Col",
            "1Thess", "2Thess", "1Tim", "2Tim", "Titus", "Phlm", "Heb", "Jas", "1Pet", "2Pet", "1John",
            "2John", "3John", "Jude", "Rev"};

    /** Portuguese version ids (book names, dictionary, copyright line in Portuguese). */
    private static final String[] PORTUGUESE_VERSIONS = {
            "acf", "ara", "arc", "kja", "ntlh", "nvipt", "nvt", "msgpt", "ptrecebida", "ptantiga",
            "portuguese", "apostolica", "naa", "nbv", "a21", "aec", "rc69"};

    /** English version ids. Versions in neither list (e.g. Spanish ones) are neither pt nor en. */
    private static final String[] ENGLISH_VERSIONS = {
            "niv", "kjv", "nkjv", "esv", "nlt", "nasb", "web", "asv", "english"};

    private static final Map<String, Integer> MARKERS = new HashMap<>();

    static {
        MARKERS.put("amarelo", R.color.anotacoes_bible_offline_amarelo);
        MARKERS.put("vermelho", R.color.anotacoes_bible_offline_vermelho);
        MARKERS.put("verde", R.color.anotacoes_bible_offline_verde);
        MARKERS.put("azul", R.color.anotacoes_bible_offline_azul);
        MARKERS.put("laranja", R.color.anotacoes_bible_offline_laranja);
        MARKERS.put("rosa", R.color.anotacoes_bible_offline_rosa);
        MARKERS.put("roxo", R.color.anotacoes_bible_offline_roxo);
        MARKERS.put("cinza", R.color.anotacoes_bible_offline_cinza);
    }

    private AppUtils() {
    }

    // ---------------------------------------------------------------------------------------
    // Book code -> index ("01O" -> 0, "40N" -> 39, "66N" -> 65). null or unknown -> 0.
    // ---------------------------------------------------------------------------------------

    public static int bookIndex(String code) {
        if (code == null) return 0;
        String c = code.trim();
        if (c.length() < 2) return 0;
        try {
            int n = Integer.parseInt(c.substring(0, 2));
            if (n >= 1 && n <= BOOK_COUNT) return n - 1;
        } catch (NumberFormatException ignored) {
        }
        return 0;
    }

    public static int getBookIndex(String code) { return bookIndex(code); }
    public static int bookPosition(String code) { return bookIndex(code); }
    public static int getBookPosition(String code) { return bookIndex(code); }
    public static int bookCodeToIndex(String code) { return bookIndex(code); }
    public static int bookIndexOf(String code) { return bookIndex(code); }
    public static int indexOfBook(String code) { return bookIndex(code); }
    public static int notesBookKey(String code) { return bookIndex(code); }
    public static int bookNumber(String code) { return bookIndex(code); }
    public static int getBookNumber(String code) { return bookIndex(code); }
    /** The book part of the cores_/anotacoes_/bookmark_ keys: the book index. */
    public static int bookKey(String code) { return bookIndex(code); }

    // ---------------------------------------------------------------------------------------
    // Index -> book code (0 -> "01O", 39 -> "40N"). Outside 0..65 (e.g. -1, the book before
    // Genesis) -> "".
    // ---------------------------------------------------------------------------------------

    public static String bookCode(Integer index) {
        if (index == null || index < 0 || index >= BOOK_COUNT) return "";
        return String.format(Locale.US, "%02d%s", index + 1, index < FIRST_NT_INDEX ? "O" : "N");
    }

    public static String bookCodeFor(Integer index) { return bookCode(index); }
    public static String getBookCode(Integer index) { return bookCode(index); }
    public static String bookByIndex(Integer index) { return bookCode(index); }
    public static String bookId(Integer index) { return bookCode(index); }
    /** The book code used in the readtotal_ keys. */
    public static String bookKey(Integer index) { return bookCode(index); }
    public static String abbrevForIndex(Integer index) { return bookCode(index); }
    public static String getBookId(Integer index) { return bookCode(index); }
    public static String getBookName(Integer index) { return bookCode(index); }
    public static String bookName(Integer index) { return bookCode(index); }
    /** The apostolica chapter cards carry the book code (extra "livro"). */
    public static String getVerseCount(Integer index) { return bookCode(index); }

    // ---------------------------------------------------------------------------------------
    // Link or push segment -> book code.
    // ---------------------------------------------------------------------------------------

    /**
     * A book code in any case ("01o") is upper-cased; otherwise the segment is read as a book
     * abbreviation or name, Portuguese or English ("gn", "Gênesis", "1-samuel", "john").
     * Anything else gives Genesis.
     */
    public static String bookCodeOf(String segment) {
        int index = findBook(segment);
        return bookCode(index >= 0 ? index : 0);
    }

    public static String bookNameFromLink(String segment) { return bookCodeOf(segment); }
    public static String bookNameFromAppLink(String segment) { return bookCodeOf(segment); }

    /**
     * Search key of a dictionary entry: the book code of the first reference in its description
     * ("... Gn 5:3 ..." gives "01O"). The caller stores it as "livro" and reads chapter and verse
     * from the same text. Without a readable reference it gives Genesis.
     */
    public static String normalize(String description) {
        if (description != null) {
            int colon = description.indexOf(':');
            String head = colon >= 0 ? description.substring(0, colon) : description;
            Matcher m = Pattern.compile("([1-3]?\\s*[\\p{L}]+)\\.?\\s*\\d+\\s*$").matcher(head);
            if (m.find()) {
                int index = findBook(m.group(1));
                if (index >= 0) return bookCode(index);
            }
        }
        return bookCode(0);
    }

    /** Book index of a code, abbreviation or name; -1 when none matches. */
    private static int findBook(String segment) {
        if (segment == null) return -1;
        String s = Uri.decode(segment).trim();
        if (s.matches("\\d{2}[OoNn]")) {
            int n = Integer.parseInt(s.substring(0, 2));
            return n >= 1 && n <= BOOK_COUNT ? n - 1 : -1;
        }
        String exact = s.toLowerCase(Locale.ROOT).replaceAll("[\\s._\\-]", "");
        String plain = stripAccents(exact);
        if (exact.isEmpty()) return -1;
        // Accents first: "Jó" is Job and "Jo" is John.
        for (int pass = 0; pass < 2; pass++) {
            String key = pass == 0 ? exact : plain;
            for (int i = 0; i < BOOK_COUNT; i++) {
                if (matches(key, ABBREV_PT[i], pass == 1) || matches(key, ABBREV_EN[i], pass == 1)) {
                    return i;
                }
            }
            Context ctx = appContext();
            if (ctx != null) {
                String[] pt = ctx.getResources().getStringArray(R.array.apputils_books_pt);
                String[] en = ctx.getResources().getStringArray(R.array.apputils_books_en);
                for (int i = 0; i < BOOK_COUNT; i++) {
                    if (matches(key, pt[i], pass == 1) || matches(key, en[i], pass == 1)) return i;
                }
            }
        }
        return -1;
    }

    private static boolean matches(String key, String name, boolean plain) {
        String n = name.toLowerCase(Locale.ROOT).replaceAll("[\\s._\\-]", "");
        if (plain) n = stripAccents(n);
        return key.equals(n);
    }

    private static String stripAccents(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    // ---------------------------------------------------------------------------------------
    // Chapters per book.
    // ---------------------------------------------------------------------------------------

    public static int chapterCount(String code) {
        return CHAPTERS[bookIndex(code)];
    }

    public static int chapterTotal(String code) { return chapterCount(code); }
    public static int getChapterCount(String code) { return chapterCount(code); }

    // ---------------------------------------------------------------------------------------
    // Version language and book names.
    // ---------------------------------------------------------------------------------------

    /** Portuguese version? No version yet (null or "") counts as Portuguese, the app default. */
    public static boolean isPortugueseVersion(String version) {
        if (version == null || version.trim().isEmpty()) return true;
        String v = version.trim().toLowerCase(Locale.ROOT);
        if (v.contains("sqlite")) return true;
        for (String p : PORTUGUESE_VERSIONS) {
            if (p.equals(v)) return true;
        }
        return false;
    }

    public static boolean isPortuguese(String version) { return isPortugueseVersion(version); }

    public static boolean isEnglishVersion(String version) {
        if (version == null) return false;
        String v = version.trim().toLowerCase(Locale.ROOT);
        for (String e : ENGLISH_VERSIONS) {
            if (e.equals(v)) return true;
        }
        return false;
    }

    /**
     * "pt" and "en" ask for the version's language; any other group ("apostolica", "msgpt") asks
     * whether the version is that one.
     */
    public static boolean checkLingua(String version, String group) {
        if ("pt".equals(group)) return isPortugueseVersion(version);
        if ("en".equals(group)) return isEnglishVersion(version);
        return version != null && group != null && version.trim().equalsIgnoreCase(group);
    }

    /**
     * Branch of the SAL lessons for this version and language: Portuguese versions read the base
     * branch ("aulas", "alunos"); the others read base + "_" + device language ("aulas_en"),
     * English when the language is missing or Portuguese.
     */
    public static String checkLinguaGEP(String version, String language, String base) {
        String b = base == null ? "" : base;
        if (isPortugueseVersion(version)) return b;
        String lang = language == null || language.trim().isEmpty() || "pt".equals(language)
                ? "en" : language.trim();
        return b + "_" + lang;
    }

    /** Short label of a version, e.g. "acf" -> "ACF". */
    public static String languageLabel(String version) {
        return version == null ? "" : version.trim().toUpperCase(Locale.ROOT);
    }

    public static String convertSQL(String version) { return languageLabel(version); }

    /** @ArrayRes of the 66 book names for the version (pt for Portuguese versions, en otherwise). */
    public static int getBooksArrayId(String version) {
        return isPortugueseVersion(version) ? R.array.apputils_books_pt : R.array.apputils_books_en;
    }

    public static int getBooksArrayResId(String version) { return getBooksArrayId(version); }

    /** The 66 book names for the version, index 0 = Genesis. */
    public static String[] langlivros(String version, Context ctx) {
        Context c = orApp(ctx);
        if (c == null) return new String[0];
        return c.getResources().getStringArray(getBooksArrayId(version));
    }

    public static String[] getBookNames(String version, Context ctx) { return langlivros(version, ctx); }
    public static String[] bookNames(String version, Context ctx) { return langlivros(version, ctx); }
    public static String[] loadBookNames(String version, Context ctx) { return langlivros(version, ctx); }
    public static String[] loadBooks(String version, Context ctx) { return langlivros(version, ctx); }
    public static String[] localizedBookNames(String version, Context ctx) { return langlivros(version, ctx); }
    public static String[] getBookList(String version, Context ctx) { return langlivros(version, ctx); }

    /**
     * Called before setTheme with the chosen version. Every lookup here takes the version as a
     * parameter, so there is nothing to keep.
     */
    public static void applyVersion(String version, Context ctx) {
    }

    public static void applyBibleVersion(String version, Context ctx) { applyVersion(version, ctx); }
    public static void loadVersion(String version, Context ctx) { applyVersion(version, ctx); }

    /** HTML copyright line shown under the chapter. */
    public static String copyrightText(String version, Context ctx) {
        Context c = orApp(ctx);
        if (c == null) return languageLabel(version);
        int id = isPortugueseVersion(version) ? R.string.apputils_copyright_pt : R.string.apputils_copyright_en;
        return c.getString(id, languageLabel(version));
    }

    /** HTML copyright line of the version's audio. */
    public static String audioCopyright(String version, Context ctx) {
        Context c = orApp(ctx);
        if (c == null) return languageLabel(version);
        int id = isPortugueseVersion(version)
                ? R.string.apputils_audio_copyright_pt : R.string.apputils_audio_copyright_en;
        return c.getString(id, languageLabel(version));
    }

    // ---------------------------------------------------------------------------------------
    // Reading-mode themes. Mode ("modo"): 0 day, 1 night, 15 dark, others colour themes.
    // actionBar true: window action bar; false: NoActionBar (the screen sets its own Toolbar).
    // ---------------------------------------------------------------------------------------

    public static int themeFor(Integer mode, Boolean actionBar) {
        boolean bar = !Boolean.FALSE.equals(actionBar);
        int m = mode == null ? 0 : mode;
        if (m == 1) return bar ? R.style.Theme_AppUtils_Night : R.style.Theme_AppUtils_Night_NoActionBar;
        if (m == 15) return bar ? R.style.Theme_AppUtils_Dark : R.style.Theme_AppUtils_Dark_NoActionBar;
        if (m >= 1) return bar ? R.style.Theme_AppUtils_Colour : R.style.Theme_AppUtils_Colour_NoActionBar;
        return bar ? R.style.Theme_AppUtils_Day : R.style.Theme_AppUtils_Day_NoActionBar;
    }

    public static int themeForMode(Integer mode, Boolean actionBar) { return themeFor(mode, actionBar); }
    public static int getThemeForMode(Integer mode, Boolean actionBar) { return themeFor(mode, actionBar); }
    public static int getThemeId(Integer mode, Boolean actionBar) { return themeFor(mode, actionBar); }
    public static int getThemeRes(Integer mode, Boolean actionBar) { return themeFor(mode, actionBar); }
    public static int getThemeResId(Integer mode, Boolean actionBar) { return themeFor(mode, actionBar); }
    public static int getThemeResource(Integer mode, Boolean actionBar) { return themeFor(mode, actionBar); }
    public static int getThemeStyle(Integer mode, Boolean actionBar) { return themeFor(mode, actionBar); }
    public static int getTheme(Integer mode, Boolean actionBar) { return themeFor(mode, actionBar); }
    public static int themeId(Integer mode, Boolean actionBar) { return themeFor(mode, actionBar); }
    public static int themeRes(Integer mode, Boolean actionBar) { return themeFor(mode, actionBar); }
    public static int themeResource(Integer mode, Boolean actionBar) { return themeFor(mode, actionBar); }
    public static int resolveTheme(Integer mode, Boolean actionBar) { return themeFor(mode, actionBar); }
    public static int getReaderThemeForMode(Integer mode, Boolean actionBar) { return themeFor(mode, actionBar); }
    public static int getAuthTheme(Integer mode, Boolean actionBar) { return themeFor(mode, actionBar); }

    /** true when the toolbar is dark, so its icons and title are tinted white (every mode >= 1). */
    public static boolean lightTema(Integer mode) {
        return mode != null && mode >= 1;
    }

    public static boolean isLightTheme(Integer mode) { return lightTema(mode); }
    public static boolean isDarkMode(Integer mode) { return lightTema(mode); }
    public static boolean isDarkTheme(Integer mode) { return lightTema(mode); }
    public static boolean hasWhiteIcons(Integer mode) { return lightTema(mode); }

    /** Night (1) and dark (15) modes have light text on a dark page. */
    private static boolean isNight(Integer mode) {
        return mode != null && (mode == 1 || mode == 15);
    }

    // ---------------------------------------------------------------------------------------
    // Theme attribute -> colour.
    // ---------------------------------------------------------------------------------------

    public static int getThemeColor(Context ctx, int attr) {
        if (ctx == null) return Color.TRANSPARENT;
        TypedValue value = new TypedValue();
        if (!ctx.getTheme().resolveAttribute(attr, value, true)) return Color.TRANSPARENT;
        if (value.resourceId != 0) {
            try {
                return ContextCompat.getColor(ctx, value.resourceId);
            } catch (Resources.NotFoundException ignored) {
            }
        }
        return value.data;
    }

    public static int getAttrColor(Context ctx, int attr) { return getThemeColor(ctx, attr); }
    public static int getColorFromAttr(Context ctx, int attr) { return getThemeColor(ctx, attr); }
    public static int getColorAttr(Context ctx, int attr) { return getThemeColor(ctx, attr); }
    public static int colorFromAttr(Context ctx, int attr) { return getThemeColor(ctx, attr); }
    public static int resolveColor(Context ctx, int attr) { return getThemeColor(ctx, attr); }
    public static int resColor(Context ctx, int attr) { return getThemeColor(ctx, attr); }
    public static int themeColor(Context ctx, int attr) { return getThemeColor(ctx, attr); }
    public static int applyAccentColor(Context ctx, int attr) { return getThemeColor(ctx, attr); }

    // ---------------------------------------------------------------------------------------
    // Reader colours per mode.
    // ---------------------------------------------------------------------------------------

    /** Verse and notes text (and the audio icons) of the reader. */
    public static int getTextColor(Context ctx, Integer mode) {
        return color(ctx, isNight(mode) ? R.color.apputils_text_night : R.color.apputils_text_day,
                isNight(mode) ? Color.WHITE : Color.BLACK);
    }

    /** Page behind the verses. */
    public static int getLayoutBackgroundColor(Context ctx, Integer mode) {
        int id = mode != null && mode == 1 ? R.color.apputils_page_night
                : mode != null && mode == 15 ? R.color.apputils_page_dark : R.color.apputils_page_day;
        return color(ctx, id, isNight(mode) ? Color.BLACK : Color.WHITE);
    }

    /** Panels over the page: colour strip, marker list, audio player. */
    public static int getContentBackgroundColor(Context ctx, Integer mode) {
        int id = mode != null && mode == 1 ? R.color.apputils_panel_night
                : mode != null && mode == 15 ? R.color.apputils_panel_dark : R.color.apputils_panel_day;
        return color(ctx, id, isNight(mode) ? Color.DKGRAY : Color.LTGRAY);
    }

    /** Background resource of the apostolica notes panel. */
    public static int getNotesBackgroundResource(Context ctx, Integer mode) {
        return mode != null && mode == 1 ? R.color.apputils_notes_night
                : mode != null && mode == 15 ? R.color.apputils_notes_dark : R.color.apputils_notes_day;
    }

    // ---------------------------------------------------------------------------------------
    // Verse highlights. A highlight is a marker name ("amarelo" ... "roxo"), "cinza" (the
    // selected verse), a custom colour in hex without '#' ("RRGGBB" or "AARRGGBB"), or
    // ""/null/"transparent" for none.
    // ---------------------------------------------------------------------------------------

    public static int markerColorOf(String colour, Context ctx) {
        if (colour == null) return Color.TRANSPARENT;
        String c = colour.trim();
        if (c.isEmpty() || c.equalsIgnoreCase("transparent")) {
            return color(ctx, R.color.anotacoes_bible_offline_transparent, Color.TRANSPARENT);
        }
        Integer marker = MARKERS.get(c.toLowerCase(Locale.ROOT));
        if (marker != null) return color(ctx, marker, Color.TRANSPARENT);
        if (c.startsWith("#")) c = c.substring(1);
        if (c.length() != 6 && c.length() != 8) return Color.TRANSPARENT;
        try {
            return Color.parseColor("#" + c);
        } catch (IllegalArgumentException e) {
            return Color.TRANSPARENT;
        }
    }

    public static int bookmarkBack(String colour, Context ctx) { return markerColorOf(colour, ctx); }
    public static int bookmarkBackground(String colour, Context ctx) { return markerColorOf(colour, ctx); }
    public static int getBookmarkBack(String colour, Context ctx) { return markerColorOf(colour, ctx); }
    public static int getHighlightColor(String colour, Context ctx) { return markerColorOf(colour, ctx); }
    public static int backgroundColorFor(String colour, Context ctx) { return markerColorOf(colour, ctx); }

    /**
     * Verse text over a highlight: without one, the mode's text colour; over a light marker the
     * dark marker text, over a dark custom colour white.
     */
    public static int textColorOf(String colour, Context ctx, Integer mode) {
        int back = markerColorOf(colour, ctx);
        if (Color.alpha(back) == 0) return getTextColor(ctx, mode);
        double luminance = (0.299 * Color.red(back) + 0.587 * Color.green(back) + 0.114 * Color.blue(back)) / 255;
        if (luminance < 0.5) return Color.WHITE;
        return color(ctx, R.color.apputils_text_on_marker, Color.BLACK);
    }

    public static int textColor(String colour, Context ctx, Integer mode) { return textColorOf(colour, ctx, mode); }
    public static int getTextColor(String colour, Context ctx, Integer mode) { return textColorOf(colour, ctx, mode); }
    public static int getHighlightTextColor(String colour, Context ctx, Integer mode) { return textColorOf(colour, ctx, mode); }
    public static int textColorFor(String colour, Context ctx, Integer mode) { return textColorOf(colour, ctx, mode); }

    // ---------------------------------------------------------------------------------------
    // apostolica content gate: open only when bought.
    // ---------------------------------------------------------------------------------------

    public static boolean isPurchased(String code, Boolean purchased) {
        return Boolean.TRUE.equals(purchased);
    }

    public static boolean canOpenApostolica(String code, Boolean purchased) { return isPurchased(code, purchased); }
    public static boolean isBookUnlocked(String code, Boolean purchased) { return isPurchased(code, purchased); }

    // ---------------------------------------------------------------------------------------
    // Content server. One setting (system property bible.content.url) points every download,
    // image and feed at a server; callers append "/audio/...", "/res/...", "/drawable/...".
    // ---------------------------------------------------------------------------------------

    /** Content server root, without a trailing slash. */
    public static String getBaseUrl() {
        String url = System.getProperty(CONTENT_URL_PROPERTY);
        if (url == null || url.trim().isEmpty()) url = DEFAULT_CONTENT_URL;
        url = url.trim();
        while (url.endsWith("/")) url = url.substring(0, url.length() - 1);
        return url;
    }

    public static String baseUrl() { return getBaseUrl(); }
    public static String basePath() { return getBaseUrl(); }
    public static String getBasePath() { return getBaseUrl(); }
    public static String getImageBaseUrl() { return getBaseUrl(); }

    /** Terms of use shown by the sign-in screens. */
    public static String tosUrl() { return getBaseUrl() + "/termos.html"; }
    public static String getTermsUrl() { return tosUrl(); }

    /** Privacy policy shown by the sign-in and subscription screens. */
    public static String privacyPolicyUrl() { return getBaseUrl() + "/privacidade.html"; }
    public static String getPrivacyUrl() { return privacyPolicyUrl(); }
    public static String getPrivacyPolicyUrl() { return privacyPolicyUrl(); }

    /** Plan editor page of a plan. */
    public static String buildPlanUrl(String plan) {
        return getBaseUrl() + "/planos/" + (plan == null ? "" : Uri.encode(plan));
    }

    public static String getPlanKey(String plan) { return buildPlanUrl(plan); }

    // ---------------------------------------------------------------------------------------
    // Opening links and videos.
    // ---------------------------------------------------------------------------------------

    /** Opens the URL in the browser; title goes along as EXTRA_TITLE. */
    public static void openUrl(Context ctx, String url, String title) {
        if (ctx == null || url == null || url.trim().isEmpty()) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
        if (title != null) intent.putExtra(Intent.EXTRA_TITLE, title);
        if (!(ctx instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No app opens " + url);
        }
    }

    public static void openLink(Context ctx, String url, String title) { openUrl(ctx, url, title); }
    public static void openExternalLink(Context ctx, String url, String title) { openUrl(ctx, url, title); }
    public static void openNvtLink(Context ctx, String url, String title) { openUrl(ctx, url, title); }
    public static void openItem(Context ctx, String url, String title) { openUrl(ctx, url, title); }
    public static void showEditor(Context ctx, String url, String title) { openUrl(ctx, url, title); }

    /** Opens the plan editor: a URL as it is, a plan key through buildPlanUrl. */
    public static void openPlan(Context ctx, String planOrUrl, String title) {
        if (planOrUrl == null) return;
        openUrl(ctx, planOrUrl.contains("://") ? planOrUrl : buildPlanUrl(planOrUrl), title);
    }

    /** Plays a YouTube video in the YouTube app, or its https://youtu.be/ link in a browser. */
    public static void openVideo(Context ctx, String video, String title) {
        if (ctx == null || video == null || video.trim().isEmpty()) return;
        String v = video.trim();
        if (v.contains("://")) {
            openUrl(ctx, v, title);
            return;
        }
        Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + v));
        if (!(ctx instanceof Activity)) app.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(app);
        } catch (ActivityNotFoundException e) {
            openUrl(ctx, "https://youtu.be/" + v, title);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Reading plans. A plan <code> has the array <code> (one entry per day) and may have the
    // array devocional_<code>: one devotional per day, one on the first day only, or one per week.
    // ---------------------------------------------------------------------------------------

    /** Devotional every day. */
    public static boolean isDevotionalPlan(String plan) {
        int[] n = planCounts(plan);
        return n != null && n[1] > 1 && n[1] >= n[0];
    }

    public static boolean isDevPlan(String plan) { return isDevotionalPlan(plan); }
    public static boolean checkPlano(String plan) { return isDevotionalPlan(plan); }

    /** Devotional on the first day only. */
    public static boolean isDevotionalFirstDayPlan(String plan) {
        int[] n = planCounts(plan);
        return n != null && n[1] == 1;
    }

    public static boolean isPlanTypeB(String plan) { return isDevotionalFirstDayPlan(plan); }
    public static boolean checkPlano1(String plan) { return isDevotionalFirstDayPlan(plan); }

    /** Devotional on the first day of each week (days 0, 7, 14 ...). */
    public static boolean isWeeklyPlan(String plan) {
        int[] n = planCounts(plan);
        return n != null && n[1] > 1 && n[1] < n[0] && n[1] == (n[0] + 6) / 7;
    }

    public static boolean isDevotionalWeeklyPlan(String plan) { return isWeeklyPlan(plan); }

    /** {days, devotionals} of a plan, or null when it has no devotionals. */
    private static int[] planCounts(String plan) {
        Context ctx = appContext();
        if (ctx == null || plan == null || plan.isEmpty()) return null;
        Resources r = ctx.getResources();
        int devotionals = r.getIdentifier("devocional_" + plan, "array", ctx.getPackageName());
        if (devotionals == 0) return null;
        int days = r.getIdentifier(plan, "array", ctx.getPackageName());
        return new int[]{days == 0 ? 0 : arrayLength(r, days), arrayLength(r, devotionals)};
    }

    private static int arrayLength(Resources r, int id) {
        TypedArray array = r.obtainTypedArray(id);
        int length = array.length();
        array.recycle();
        return length;
    }

    /** Info page of a local plan: title, description and the readings of each day. */
    public static String getPlanHtml(String plan, Context ctx) {
        return planHtml(plan, ctx, "string_");
    }

    /** Info page of an apostolica plan, like getPlanHtml from the apo_string_* arrays. */
    public static String getPlanInfoHtml(String plan, Context ctx) {
        return planHtml(plan, ctx, "apo_string_");
    }

    private static String planHtml(String plan, Context ctx, String prefix) {
        Context c = orApp(ctx);
        if (c == null || plan == null) return "";
        Resources r = c.getResources();
        String pkg = c.getPackageName();
        StringBuilder html = new StringBuilder();
        String[] codes = stringArray(r, r.getIdentifier(prefix + "cod", "array", pkg));
        String[] titles = stringArray(r, r.getIdentifier(prefix + "titulo", "array", pkg));
        String[] details = stringArray(r, r.getIdentifier(prefix + "descricao", "array", pkg));
        for (int i = 0; i < codes.length; i++) {
            if (plan.contentEquals(codes[i])) {
                if (i < titles.length) html.append("<b>").append(titles[i]).append("</b><br>");
                if (i < details.length) html.append(details[i]).append("<br>");
                break;
            }
        }
        String[] days = stringArray(r, r.getIdentifier(plan, "array", pkg));
        for (int d = 0; d < days.length; d++) {
            html.append("<br><b>").append(c.getString(R.string.apputils_plan_day, d + 1)).append("</b>: ")
                    .append(days[d] == null ? "" : days[d].replace(";", "; "));
        }
        return html.toString();
    }

    private static String[] stringArray(Resources r, int id) {
        if (id == 0) return new String[0];
        try {
            return r.getStringArray(id);
        } catch (Resources.NotFoundException e) {
            return new String[0];
        }
    }

    // ---------------------------------------------------------------------------------------
    // Dates.
    // ---------------------------------------------------------------------------------------

    /** date + days (null date: now). */
    public static Date addDays(Date date, Integer days) {
        Calendar c = Calendar.getInstance();
        if (date != null) c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, days == null ? 0 : days);
        return c.getTime();
    }

    /** Midnight of the date's day (null date: today). */
    public static Date clearTime(Date date) {
        Calendar c = Calendar.getInstance();
        if (date != null) c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static Date startOfDay(Date date) { return clearTime(date); }
    public static Date truncateToDay(Date date) { return clearTime(date); }

    /** Whole calendar days from start to end (end - start); daylight saving does not count. */
    public static int daysBetween(Date start, Date end) {
        return (int) ((dayNumber(end) - dayNumber(start)) / 86400000L);
    }

    private static long dayNumber(Date date) {
        Calendar local = Calendar.getInstance();
        if (date != null) local.setTime(date);
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis();
    }

    // ---------------------------------------------------------------------------------------
    // Song lyrics.
    // ---------------------------------------------------------------------------------------

    /** Lyrics one line per verse line, stanzas apart by one blank line. */
    public static String splitVerses(String lyrics) {
        if (lyrics == null) return "";
        String[] lines = lyrics.replace("\\n", "\n").replace("\r\n", "\n").replace('\r', '\n').split("\n");
        StringBuilder out = new StringBuilder();
        boolean blank = false;
        for (String line : lines) {
            String l = line.trim();
            if (l.isEmpty()) {
                blank = out.length() > 0;
                continue;
            }
            if (out.length() > 0) out.append(blank ? "\n\n" : "\n");
            out.append(l);
            blank = false;
        }
        return out.toString();
    }

    // ---------------------------------------------------------------------------------------
    // Verse of the day: a daily alarm at the chosen hour (NEW_verseday_times) that broadcasts
    // ACTION_VERSE_DAY to this app.
    // ---------------------------------------------------------------------------------------

    /** Next time the clock shows hour:00 (today if still ahead, else tomorrow), in ms. */
    public static long verseDayHour(int hour) {
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.getTimeInMillis() <= now) c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    /** Repeats the verse-of-the-day broadcast every day from the given time. */
    public static void scheduleDailyVerse(long triggerAtMillis) {
        Context ctx = appContext();
        if (ctx == null) return;
        AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (alarms == null) return;
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, AlarmManager.INTERVAL_DAY,
                verseDayIntent(ctx));
    }

    /** Cancels the verse-of-the-day alarm. */
    public static void resetVerseDay() {
        Context ctx = appContext();
        if (ctx == null) return;
        AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (alarms != null) alarms.cancel(verseDayIntent(ctx));
    }

    private static PendingIntent verseDayIntent(Context ctx) {
        Intent intent = new Intent(ACTION_VERSE_DAY).setPackage(ctx.getPackageName());
        return PendingIntent.getBroadcast(ctx, VERSE_DAY_REQUEST, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    // ---------------------------------------------------------------------------------------
    // Start-up hooks of the launch and purchase screens; nothing of theirs is kept here.
    // ---------------------------------------------------------------------------------------

    public static void initialize() {
    }

    public static void applyDefaults() { initialize(); }
    public static void applySettings() { initialize(); }

    // ---------------------------------------------------------------------------------------
    // Helpers.
    // ---------------------------------------------------------------------------------------

    private static int color(Context ctx, int id, int fallback) {
        Context c = orApp(ctx);
        return c == null ? fallback : ContextCompat.getColor(c, id);
    }

    private static Context orApp(Context ctx) {
        return ctx != null ? ctx : appContext();
    }

    /** The running Application, for the members that get no Context from their callers. */
    private static Context appContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (Exception e) {
            return null;
        }
    }
}
