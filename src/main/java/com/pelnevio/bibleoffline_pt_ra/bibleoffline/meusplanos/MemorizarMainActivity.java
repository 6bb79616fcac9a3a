/*
 * Shows one verse to memorize for each day of the year and lets the reader mask more or fewer of
 * its words. showVerse looks up the day's reference in a string array, reads the verse from the
 * bible database and resets revealLevel to 1. The plus and minus buttons double or halve
 * revealLevel and replace every step-th word with asterisks. A horizontal strip of 366 date
 * buttons calls showVerse for the tapped day. Unless the no-ads flag is set, an adaptive banner is
 * added and loaded after the first layout.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.meusplanos;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.bible.ui.AppUtils;
import app.model.DayImage;
import database.BibleDatabaseHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MemorizarMainActivity extends AppCompatActivity {

	RecyclerView dayRecycler;
	VerseAdapter adapter;
	private List<DayImage> items;
	TextView verseView;
	FloatingActionButton plusButton;
	FloatingActionButton minusButton;

	Integer mode;
	Integer day;
	String version;
	int revealLevel;
	String[] books;
	BibleDatabaseHelper database;
	String verseText;
	String chapter;
	String verseNumber;
	String[] verses;

	private SharedPreferences prefs;
	private FrameLayout adContainer;
	private AdView adView;
	private Boolean adLoaded = false;
	Boolean noAds;

	/**
	 * The adaptive banner size expects the width in dp, so pixels are divided by density: 1080 px
	 * at density 3.0 gives 360 dp.
	 */
	private AdSize buildAdSize() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;
		int adWidth = (int) (widthPixels / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	/**
	 * The layout listener is never removed and runs on every layout pass. This flag limits loading
	 * to the first pass, which is when the width is known.
	 */
	private void loadAdIfNeeded() {
		if (!adLoaded) {
			adLoaded = true;
			loadAd();
		}
	}

	private void loadAd() {
		AdSize adSize = buildAdSize();
		adView.setAdUnitId(getString(R.string.banner_principal));
		adView.setAdSize(adSize);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 * Creates and opens a new database helper on every call. It stores the chapter, verse number,
	 * full label text and its word array in fields that the plus and minus buttons read.
	 */
	public void showVerse(Integer day)
	{
		database = new BibleDatabaseHelper(getApplicationContext());
		books = AppUtils.loadBooks(version,getApplicationContext());

		try {
			database.createDatabase();
		} catch (IOException e) {
			throw new Error("Unable to create database");
		}
		try {
			database.openDatabase();
		} catch (SQLException sqle) {
			throw sqle;
		}

		String[] verses = getResources().getStringArray(R.array.verseswidget);
		// Days past the end of the array wrap around once, so day length+1 reads the first entry.
		if (day > verses.length)
		{
			day = day - verses.length;
		}
		int idx = day - 1;
		// Each entry holds book, chapter and verse separated by "|". These are matched as text
		// against the livro, capitulo and versiculo columns.
		String[] linha_split = verses[idx].split("\\|");
		try {
			SQLiteDatabase db = database.getWritableDatabase();
			Cursor mCursor = db.query("bible", new String[]{"livro", "capitulo", "versiculo", "texto"}, "livro = '" + linha_split[0] + "' and capitulo = '" + linha_split[1] + "' and versiculo = '" + linha_split[2] + "'", null, null, null, null);
			mCursor.moveToPosition(0);
			// Only the first matching row is used; its livro value becomes an index into books,
			// the names loaded for the chosen version.
			int book_index = AppUtils.bookIndex(mCursor.getString(0));
			String livro = books[book_index];
			chapter = mCursor.getString(1);
			verseNumber = mCursor.getString(2);
			// Before Html.fromHtml turns the text into plain text, U+FFFD is replaced by "à",
			// "{~}" markers are removed and anything between <n> and </n> is emptied.
			String text = "" + Html.fromHtml(mCursor.getString(3).replace("\ufffd", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", ""));
			verseText = livro + " - " + chapter + "." + verseNumber + ": " + text;

			this.verses = null;
			// Splitting on runs of whitespace also puts the words of the "book - chapter.verse:"
			// prefix into the array, so the buttons mask them like verse words.
			this.verses = splitWords(verseText);
			int length = this.verses.length;

			verseView.setText(verseText);

			mCursor.close();
			database.close();

			// Level 1 means no words are masked. Any exception above leaves the previous verse,
			// words and level as they were.
			this.revealLevel = 1;

		} catch (Exception e) {

		}


	}

	public List<DayImage> createDayList() {
		List<DayImage> daylist = new ArrayList<>();
		for (int i = 1; i < 367; i++) {
			DayImage dayImage = new DayImage(1,""+i,true,i + ".jpg");
			daylist.add(dayImage);
		}
		return daylist;
	}

	protected String[] splitWords(String text) {

		String delims = "\\s+";
		String[] tokens = text.split(delims);
		return tokens;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BackupManager bkpManager = new BackupManager(this);

		prefs =  getSharedPreferences("Options", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		noAds = prefs.getBoolean("compra_noads", false);
		mode = prefs.getInt("modo",0);
		version = prefs.getString("versaob",getString(R.string.versaob));

		if (mode >= 1) {
			setTheme(AppUtils.getTheme(mode,true));
		}
		setContentView(R.layout.activity_memorizar_main);

		adContainer = findViewById(R.id.ad_view_container);

		// When the no-ads flag is set, adView stays null, and the pause, resume and destroy
		// callbacks check for that.
		if (!noAds) {
			adView = new AdView(this);
			adContainer.addView(adView);

			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					adContainer.setBackgroundColor(Color.BLACK);
				}
			});

			adContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> loadAdIfNeeded());
		}

		setTitle(getString(R.string.memorizar));

		dayRecycler =  findViewById(R.id.horizontal_recycler_view);

		items = createDayList();

		adapter = new VerseAdapter(items, getApplication());
		LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		dayRecycler.setLayoutManager(horizontalLayoutManagaer);
		dayRecycler.setAdapter(adapter);

		getResources().getStringArray(R.array.verseswidget);
		verseView = (TextView) findViewById(R.id.verseday);

		SimpleDateFormat dayFormat = new SimpleDateFormat("D");
		// The day of the year, from 1 to 366, picks both the verse and the matching strip
		// position.
		day = Integer.valueOf(dayFormat.format(new Date()));
		showVerse(day);

		dayRecycler.scrollToPosition(day-1);

		plusButton = (FloatingActionButton) findViewById(R.id.fabplus);
		minusButton = (FloatingActionButton) findViewById(R.id.fabminus);

		plusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				String colorString = String.format("#%06X", 0xFFFFFF & verseView.getCurrentTextColor());
				// Doubling masks more words. With 20 words, level 2 gives step 10 and masks words
				// 0 and 10, and level 4 gives step 5 and masks 0, 5, 10 and 15. At the cap the
				// level equals the word count, step is 1 and every word is masked.
				revealLevel = revealLevel * 2;
				if (revealLevel >= verses.length)
				{
					revealLevel = verses.length;
				}

				// Hide every step-th word behind asterisks
				int step = verses.length / revealLevel;
				ArrayList<Integer> numbers = new ArrayList<>();
				// Adds 0, step, 2×step and so on up to verses.length; an index equal to the length
				// matches no word.
				for (int i = 0; i <= verses.length; i=i+step-1 + 1){
					numbers.add(i);
				}

				String verseview = "";
				for (int w=0; w < verses.length; w++) {

					if (numbers.contains(w)) {
						String x = "";
						// A masked word becomes one asterisk per character, so its length stays
						// visible.
						for (int k = 0; k < verses[w].length(); k++) {
							x = x + "*";
						}
						verseview = verseview + x + " ";
					}
					else
					{
						verseview = verseview + verses[w] + " ";
					}
				}
				// The fromHtml overload that takes flags exists only from API 24, so older devices
				// use the one-argument form.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					verseView.setText(Html.fromHtml(verseview, Html.FROM_HTML_MODE_LEGACY));
				} else {
					verseView.setText(Html.fromHtml(verseview));
				}
			}
		});

		minusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				String colorString = String.format("#%06X", 0xFFFFFF & verseView.getCurrentTextColor());
				// Halving reverses a plus step: with 20 words, level 4 falls to 2, step becomes
				// 10, and words 0 and 10 are masked again.
				revealLevel = revealLevel / 2;
				if (revealLevel <= 1)
				{
					revealLevel = 1;
				}

				// At level 1 no word is hidden
				int step = verses.length / revealLevel;
				ArrayList<Integer> numbers = new ArrayList<>();
				for (int i = 0; i <= verses.length; ){
					if (revealLevel > 1) {
						numbers.add(i);
						// Together with the i++ below, this moves i forward by exactly step, so
						// the indexes match the plus button's. At level 1, i just counts up and
						// nothing is added.
						i = i + step - 1;
					}
					i++;
				}

				String verseview = "";
				for (int w=0; w < verses.length; w++) {

					if (numbers.contains(w)) {
						String x = "";
						for (int k = 0; k < verses[w].length(); k++) {
							x = x + "*";
						}
						verseview = verseview + x + " ";
					}
					else
					{
						verseview = verseview + verses[w] + " ";
					}
				}
				verseView.setText(Html.fromHtml(verseview));
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
	}

	/**
	 * Shows one date button for each day entry; tapping a button sets the shared day field and
	 * loads that day's verse.
	 */
	public class VerseAdapter extends RecyclerView.Adapter<VerseAdapter.VerseViewHolder> {

		List<DayImage> items = Collections.emptyList();

		public VerseAdapter(List<DayImage> items, Context mContext) {
			this.items = items;
		}

		@Override
		public void onBindViewHolder(VerseViewHolder holder, final int position) {

			// The label is January 1 of the current year plus position days, with the month name
			// in the default locale. Position 31 reads " Feb 01" in English. A formatting error
			// leaves the label unchanged.
			Calendar c = null;
			try
			{
				c = Calendar.getInstance();
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.MONTH, Calendar.JANUARY); // Jan, 1
				Date d1 = AppUtils.addDays(c.getTime(), position);
				SimpleDateFormat Data = new SimpleDateFormat(" MMM dd");
				String txt = Data.format(d1);
				holder.button.setText(txt);
			}
			catch (Exception e)
			{

			}
			holder.button.bringToFront();

			holder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					day = position+1;
					showVerse(day);
				}
			});
		}

		@Override
		public VerseViewHolder onCreateViewHolder(ViewGroup parent, int i) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vertical_menu_memorizar, parent, false);
			VerseViewHolder viewHolder = new VerseViewHolder(v);
			return viewHolder;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}


		public class VerseViewHolder extends RecyclerView.ViewHolder {
			Button button;
			public VerseViewHolder(View itemView) {
				super(itemView);
				button = (Button) itemView.findViewById(R.id.txtview);
			}
		}

	}

}
