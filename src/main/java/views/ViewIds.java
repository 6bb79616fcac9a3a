/*
 * Holds R.id values as static constants under the names the screens look views up by, so layout
 * lookups go through one table. Some names match their resource name, others rename it, and
 * several map to the same id. Changing one entry redirects every lookup that uses that name. The
 * class only holds constants and cannot be instantiated.
 */
package views;

import com.pelnevio.bibleoffline_ko.R;

/**
 * View ids of the app's layouts, under the names the screens use (each one is an {@code R.id}).
 * Several names stand for one view where screens share a layout (e.g. {@code adContainer} and
 * {@code adViewContainer} are both {@code R.id.ad_view_container}).
 */
public final class ViewIds {

    public static final int adContainer = R.id.ad_view_container;
    public static final int advanceButton = R.id.advanceButton;
    /**
     * adView is a different id from the ad_view_container that adContainer, adViewContainer and
     * FLBANNER share, so a lookup by one name does not find the other view.
     */
    public static final int adView = R.id.adView;
    public static final int adViewContainer = R.id.ad_view_container;
    /**
     * audioBar and playerLayout both resolve to playeraudio, so code holding either name acts on
     * the same view.
     */
    public static final int audioBar = R.id.playeraudio;
    public static final int audioDurationText = R.id.audioDurationText;
    public static final int audioPositionText = R.id.audioPositionText;
    public static final int audioRestoreButton = R.id.audioRestoreButton;
    public static final int audioSeekBar = R.id.audioSeekBar;
    public static final int audioStopButton = R.id.audioStopButton;
    public static final int audioTitle = R.id.audioTitle;
    /**
     * bottomNavigation and navView both resolve to nav_view, so either name finds the same
     * navigation view.
     */
    public static final int bottomNavigation = R.id.nav_view;
    public static final int buyLayout = R.id.buyLayout;
    public static final int card = R.id.card;
    public static final int checkBox = R.id.checkBox;
    public static final int classicMenuCheckBox = R.id.classicMenuCheckBox;
    public static final int classicMenuImage = R.id.classicMenuImage;
    public static final int colorItemLayout = R.id.colorItemLayout;
    public static final int colorMarker = R.id.colorMarker;
    public static final int colorRecycler = R.id.recyclerbackground;
    public static final int container = R.id.container;
    /**
     * coordinator and coordinatorLayout are one id, fabcoordinator, and return the same view from
     * findViewById.
     */
    public static final int coordinator = R.id.fabcoordinator;
    public static final int coordinatorLayout = R.id.fabcoordinator;
    public static final int dateEndText = R.id.dateEndText;
    public static final int dateStartText = R.id.dateStartText;
    public static final int dayList = R.id.dayList;
    public static final int dayText = R.id.dayText;
    public static final int descriptionText = R.id.descriptionText;
    /**
     * Renamed entries like devocionaisRecycler, which points to my_recycler_view, mean a search
     * for the Java name will not find the layout; search for the R.id name on the right instead.
     */
    public static final int devocionaisRecycler = R.id.my_recycler_view;
    public static final int diasTotaisText = R.id.dias_totais;
    public static final int doneButton = R.id.doneButton;
    public static final int doneImage = R.id.doneImage;
    public static final int downImage = R.id.downImage;
    public static final int drawerMenuCheckBox = R.id.drawerMenuCheckBox;
    public static final int drawerMenuImage = R.id.drawerMenuImage;
    public static final int editText = R.id.editText;
    public static final int emptyCard = R.id.emptyCard;
    public static final int fab = R.id.fab;
    /**
     * Upper-case names such as FAB_LETTERS, PROGRESS_BAR, RECYCLER_VIEW and TEXT_LETTER sit beside
     * lower-case ones, and each points to an id whose resource name differs from the Java name.
     */
    public static final int FAB_LETTERS = R.id.floatButton;
    public static final int fab_next = R.id.fab_next;
    public static final int fabShare = R.id.fabShare;
    public static final int firstActionButton = R.id.firstActionButton;
    /**
     * FLBANNER is a third name for ad_view_container.
     */
    public static final int FLBANNER = R.id.ad_view_container;
    public static final int headerImage = R.id.headerImage;
    public static final int iconButton = R.id.iconButton;
    public static final int imageScroll = R.id.imageScroll;
    public static final int imageView = R.id.imageView;
    public static final int introButton = R.id.introButton;
    public static final int introText = R.id.introText;
    public static final int inviteButton = R.id.inviteButton;
    public static final int inviteFab = R.id.inviteFab;
    public static final int inviteLayout = R.id.inviteLayout;
    public static final int itemIcon = R.id.itemIcon;
    public static final int itemLayout = R.id.itemLayout;
    public static final int itemText = R.id.itemText;
    public static final int menuItemLayout = R.id.menuItemLayout;
    public static final int menuRecyclerView = R.id.menuRecyclerView;
    public static final int miniatureCard = R.id.miniatureCard;
    public static final int missedDaysText = R.id.missedDaysText;
    /**
     * nameText looks up textViewBook; as with any entry here, findViewById returns null in a
     * layout that lacks that id.
     */
    public static final int nameText = R.id.textViewBook;
    public static final int navView = R.id.nav_view;
    public static final int nextFab = R.id.nextFab;
    public static final int noteClock = R.id.noteClock;
    public static final int noteItemLayout = R.id.noteItemLayout;
    public static final int noteTag = R.id.noteTag;
    public static final int noteTitle = R.id.noteTitle;
    public static final int planLayout = R.id.planLayout;
    public static final int planosRecycler = R.id.planosRecycler;
    public static final int planTitle = R.id.planTitle;
    public static final int playButton = R.id.playButton;
    public static final int playerLayout = R.id.playeraudio;
    public static final int playPauseButton = R.id.playPauseButton;
    /**
     * playPauseButtonMini and playPauseButtonSmall are one id, playPauseButtonSmall, which is
     * separate from playPauseButton.
     */
    public static final int playPauseButtonMini = R.id.playPauseButtonSmall;
    public static final int playPauseButtonSmall = R.id.playPauseButtonSmall;
    public static final int priceText = R.id.priceText;
    public static final int profileHeader = R.id.profileHeader;
    public static final int profileImage = R.id.profileImage;
    public static final int profileName = R.id.profileName;
    public static final int profileSubtitle = R.id.profileSubtitle;
    /**
     * progress, progressBar and PROGRESS_BAR are three different ids (progress, progressBar and
     * progressBarCenter), so picking the wrong name yields a different view or null.
     */
    public static final int progress = R.id.progress;
    public static final int PROGRESS_BAR = R.id.progressBarCenter;
    public static final int progressBar = R.id.progressBar;
    public static final int progressText = R.id.progressText;
    public static final int questions = R.id.questions;
    public static final int questionsButton = R.id.questionsButton;
    public static final int RECYCLER_VIEW = R.id.temasList;
    /**
     * recyclerView (recycler_view), RECYCLER_VIEW (temasList) and verseList (recyclerverses) are
     * separate lists despite their similar names.
     */
    public static final int recyclerView = R.id.recycler_view;
    public static final int restartButton = R.id.restartButton;
    public static final int rootLayout = R.id.rootLayout;
    public static final int score = R.id.score;
    public static final int secondActionButton = R.id.secondActionButton;
    public static final int shareVersesButton = R.id.shareVersesButton;
    public static final int slidingTabs = R.id.slidingTabs;
    /**
     * snack is a third name for fabcoordinator, alongside coordinator and coordinatorLayout.
     */
    public static final int snack = R.id.fabcoordinator;
    public static final int snackbarAnchor = R.id.snackbarAnchor;
    public static final int speedButton = R.id.speedButton;
    public static final int subtitleText = R.id.subtitleText;
    public static final int tabLayout = R.id.tabLayout;
    public static final int tabOneButton = R.id.tabOneButton;
    public static final int tabOneIndicator = R.id.tabOneIndicator;
    public static final int tabZeroButton = R.id.tabZeroButton;
    public static final int tabZeroIndicator = R.id.tabZeroIndicator;
    public static final int TEXT_LETTER = R.id.letterFloat;
    public static final int textField = R.id.textField;
    public static final int thirdActionButton = R.id.thirdActionButton;
    /**
     * titleText, subtitleText and descriptionText are shared ids, so the view found depends on
     * which layout was inflated.
     */
    public static final int titleText = R.id.titleText;
    public static final int toolbar = R.id.toolbar;
    public static final int verseList = R.id.recyclerverses;
    /**
     * videoFab is fabvideo in the layouts.
     */
    public static final int videoFab = R.id.fabvideo;
    public static final int videoThumbnail = R.id.videoThumbnail;
    public static final int viewPager = R.id.viewPager;

    /**
     * The constructor is private so that the table is used only through its static fields.
     */
    private ViewIds() {
    }
}
