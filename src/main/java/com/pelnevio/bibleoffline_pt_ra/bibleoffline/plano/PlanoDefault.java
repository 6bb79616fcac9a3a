/*
 * Lets the user set up a Bible reading plan and walk through it one day at a time. The start
 * button stores a start book and chapter, a duration in months, and the start and end dates in the
 * "Options" preferences. refreshPlanView then spreads the book and chapter pairs from that start
 * point over the plan's days and stores a selection string in which every chapter is unread.
 * loadPlanData rebuilds the per-day chapter, book and selection arrays from the same query and
 * that stored string. buildDayCheckboxes shows one checkbox per chapter of currentDay, plus a
 * button that opens the reader; the menu steps currentDay back and forth with wrap-around, and a
 * banner ad loads once after the first layout unless compra_noads is true.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.plano;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import database.BibleDatabaseHelper;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.bible.ui.AppUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Most state lives in fields shared by the listeners built in the constructor and by the plan
 * methods, so loadPlanData must fill the day arrays before buildDayCheckboxes or the navigation
 * handlers read them.
 */
public class PlanoDefault extends AppCompatActivity {
	
	/**
	 * Text size for the day's checkboxes, read from the "fonte" preference with 18 as the default.
	 */
	Float fontSize;
	BibleDatabaseHelper database;
	private Context context;
	Integer chapter;
	String version;
	/**
	 * Value of config_first as read at creation. False makes refreshPlan rebuild the stored
	 * selections, and true only refreshes the summary; it is read before onCreate sets the
	 * preference to true.
	 */
	Boolean configFirst;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	Spinner chapterSpinner, bookSpinner, durationSpinner;
	/**
	 * selectedMonth is the duration spinner position, where position p means 12 - p months.
	 * selectedChapter is a 0-based chapter position and selectedBook a book spinner position.
	 * currentDay is the 0-based plan day on screen, and dayCount is the day count used to wrap
	 * navigation.
	 */
	Integer selectedMonth, selectedChapter, selectedBook, currentDay, dayCount;
	private View.OnClickListener openBibleListener, dayCheckListener, startPlanListener;
	ArrayAdapter<Integer> chapterAdapter;
	/**
	 * True while the next book spinner callback should only record the position, so the initial
	 * selection does not reset the chapter spinner; onResume sets it again.
	 */
	Boolean ignoreBookSelection;
	Boolean monthSelectionState;
	Integer themeMode;
	/**
	 * One checkbox per chapter of the day on screen; each checkbox id is its index within the day,
	 * which dayCheckListener reads.
	 */
	CheckBox[] checkBoxes;
	/**
	 * dayChapters, dayBooks and daySelections are parallel arrays with one entry per plan day,
	 * each a comma list with one item per chapter of that day. Selections hold "0" or "1"; for
	 * example, chapters "1,2,3" with selections "1,0,0" means only the first of the three chapters
	 * is marked.
	 */
	String[] bookNames, dayChapters, dayBooks, daySelections;
	LinearLayout checkboxContainer;
	TextView dayLabel;
	private BackupManager backupManager;
	private FrameLayout adContainer;
	/**
	 * Guards requestAdOnce so the global layout listener, which can fire many times, starts only
	 * one ad load.
	 */
	private Boolean adsRequested=false;
	private AdView adView;
	MenuItem dataMenuItem;
	Boolean adsRemoved;


	/**
	 * Only builds the three click listeners. They read fields that onCreate and loadPlanData fill
	 * later, so none of them may run before those.
	 */
	public PlanoDefault() {
		openBibleListener = new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v)
			{
				try {
					Integer readcap;
					// The reader opens at the day's first chapter and book. The chapter string
					// must parse as an integer, otherwise the catch drops the click.
					readcap=Integer.parseInt(dayChapters[currentDay].split(",")[0].toString());
					String bookparm;
					bookparm=dayBooks[currentDay].split(",")[0].toString();
					prefsEditor.putInt("cap", readcap);
					prefsEditor.putInt("ver", 1);
					prefsEditor.putString("livro", bookparm);
						
					// commit writes synchronously, so the activity started below already sees the
					// new cap and livro; dataChanged asks the backup service to save the changed
					// preferences.
					prefsEditor.commit();
					backupManager.dataChanged();
					
					// escolheumenu defaults to 1, which opens the drawer activity; any other
					// stored value opens YourAppMainActivity.
					Integer temp=prefs.getInt("escolheumenu", 1);
					Intent intent = new Intent(PlanoDefault.this, YourAppMainActivity.class);
					if(temp==1)
						intent = new Intent(PlanoDefault.this, YourAppMainActivityDrawer.class);
					startActivity(intent);
				} catch(Exception ex) {
			
					}
			}
        };
		dayCheckListener = new View.OnClickListener() {
			public void onClick(View v)
			{
				try {
					// tempselections2 keeps the original split so the padding below can still copy
					// from it after tempselections is replaced by a longer array.
					String tempselections[] = daySelections[currentDay].split(",");
					String tempselections2[] = daySelections[currentDay].split(",");
					String tempchapters[] = dayChapters[currentDay].split(",");
					// Pads with "0" when the stored day has fewer entries than chapters. For
					// example, selections "1" for chapters "5,6,7" become {"1","0","0"}.
					if (tempselections.length<tempchapters.length) {
						tempselections=new String[tempchapters.length];
						for (int i = 0; i < tempchapters.length; i++) {
							if (i<tempselections2.length) {
								tempselections[i]=tempselections2[i];
							}
							else
								tempselections[i]="0";
						}
					}
					for (int i = 0; i < tempchapters.length; i++) {
						// The clicked view's id is the chapter index set in buildDayCheckboxes. A
						// "0" becomes "1", and any other value becomes "0".
						if(i==v.getId())
						{
							if (tempselections[i].contentEquals("0")) {
								tempselections[i]="1";
							}
							else
								tempselections[i]="0";
						}
						else
						{
							tempselections[i]=tempselections[i];
						}
					}
					Log.v("Planos", "-----------------> : "+v.getId());
					// Only the current day's entry changes; the whole plan is rejoined with ";"
					// and written back to i_plano_r_sel, the key loadPlanData reads.
					daySelections[currentDay]=TextUtils.join(",", tempselections);
					String temp=TextUtils.join(";", daySelections);
					prefsEditor.putString("i_plano_r_sel", temp);
					prefsEditor.commit();
					backupManager.dataChanged();
				} catch(Exception ex) {
						}	
			}
        };
		startPlanListener = new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// plano_cap stores the 1-based chapter, which is the spinner position plus
					// one. plano_month stores 12 minus the duration spinner position, the inverse
					// of setSelection(12 - duration) in onCreate; position 0 gives 12 months and
					// position 9 gives 3.
					prefsEditor.putString("plano_livro", AppUtils.getBookName(selectedBook));
					prefsEditor.putInt("plano_cap", selectedChapter+1);
					prefsEditor.putInt("plano_month", 12-selectedMonth);
			  		// The start is now and the end is now plus plano_month months. Calendar.add
			  		// clamps the day to the end of a shorter month, so 31 January plus one month
			  		// lands on the last day of February.
			  		GregorianCalendar calendario = new GregorianCalendar();
			  		Date date = calendario.getTime();    
			  		calendario.setTime( date );
			  		GregorianCalendar calendario2 = new GregorianCalendar();
			  		calendario2.add(Calendar.MONTH, 12-selectedMonth);
			  		// diff counts the days from now to the end with daysBetween; it is stored only
			  		// as the plano_duracao string.
			  		long diff = daysBetween(calendario, calendario2);
			  		// Months are stored 0-based, as Calendar returns them; the date text adds one.
			  		prefsEditor.putInt("plano_inicial_dia", calendario.get(Calendar.DAY_OF_MONTH));
			  		prefsEditor.putInt("plano_inicial_mes", calendario.get(Calendar.MONTH));
			  		prefsEditor.putInt("plano_inicial_ano", calendario.get(Calendar.YEAR));
			  		prefsEditor.putInt("plano_final_dia", calendario2.get(Calendar.DAY_OF_MONTH));
			  		prefsEditor.putInt("plano_final_mes", calendario2.get(Calendar.MONTH));
			  		prefsEditor.putInt("plano_final_ano", calendario2.get(Calendar.YEAR));
			  		prefsEditor.putString("plano_duracao",  String.valueOf(diff));
			  		prefsEditor.commit();
			  		backupManager.dataChanged();
				}
				catch (Exception ex) {
					
				}
		  		// The order matters. refreshPlanView rebuilds and stores an all-"0" selection
		  		// string for the new plan, loadPlanData then reads it into the day arrays, and
		  		// only after that can the day's checkboxes be built.
		  		refreshPlanView();
		  		loadPlanData();
				try {
					buildDayCheckboxes(currentDay, dayChapters[currentDay], dayBooks[currentDay], daySelections[currentDay]);
					
				} catch (Exception ex) {
					
				}
		    }
		};
	}
	
	/**
	 * Shows the start, end, length, today's day number and percent done. It then splits the
	 * chapters over the days and stores a fresh selection string in which every chapter is "0",
	 * which discards earlier check marks.
	 */
	private void refreshPlanView() {
		TextView inicial, duration, finalp, dia, concluido;
		ProgressBar pbar;
		inicial = (TextView) findViewById(R.id.comeca);
		finalp = (TextView) findViewById(R.id.termina);
		duration = (TextView) findViewById(R.id.duracao);
		dia = (TextView) findViewById(R.id.dia);
		concluido = (TextView) findViewById(R.id.concluido);
		pbar = (ProgressBar) findViewById(R.id.progressBar1);
		
  		GregorianCalendar calendario = new GregorianCalendar();
  		Date date = calendario.getTime();    
  		calendario.setTime( date );
  		GregorianCalendar calendario2 = new GregorianCalendar();
  		calendario2.setTime( date );
  		calendario2.add(Calendar.MONTH, 12);
  		Integer di, mi, ai, df, mf, af, cap;
  		// With nothing stored, each date falls back to today or to a year from today, so the
  		// summary shows a 12-month plan.
  		di=prefs.getInt("plano_inicial_dia", calendario.get(Calendar.DAY_OF_MONTH));
  		mi=prefs.getInt("plano_inicial_mes", calendario.get(Calendar.MONTH));
  		ai=prefs.getInt("plano_inicial_ano", calendario.get(Calendar.YEAR));
  		df=prefs.getInt("plano_final_dia", calendario2.get(Calendar.DAY_OF_MONTH));
  		mf=prefs.getInt("plano_final_mes", calendario2.get(Calendar.MONTH));
  		af=prefs.getInt("plano_final_ano", calendario2.get(Calendar.YEAR));
  		cap=prefs.getInt("plano_cap", 1);

  		String livro=prefs.getString("plano_livro", "01O");
  		String startdate, finaldate;
  		startdate=di+"/"+ (mi+1) +"/"+ai;
  		finaldate=df+"/"+ (mf+1) +"/"+af;
  		GregorianCalendar calendario3 = new GregorianCalendar();
  		// The start is taken at the start of its day, so diff2 is 1 on the start day and grows
  		// by one each day.
  		calendario3.set(ai, mi, di, 0, 0, 0);
  		GregorianCalendar calendario4 = new GregorianCalendar();
  		// Only year, month and day are set, so the end keeps the current time of day. With the
  		// start at midnight, daysBetween therefore counts the end day too: a start on 1 March and
  		// an end on 2 March at 10:00 gives diff 2.
  		calendario4.set(af, mf, df);
  		long diff = daysBetween(calendario3, calendario4);
  		GregorianCalendar calendario5 = new GregorianCalendar();
  		Date date2 = calendario5.getTime();    
  		calendario5.setTime( date2 );
  		long diff2 = daysBetween(calendario3, calendario5);

		inicial.setText(startdate);
  		finalp.setText(finaldate);
		duration.setText(String.valueOf(diff));
		dia.setText(String.valueOf(diff2));

	    // The percent is integer division of today's day by the plan length, so day 30 of 366
	    // shows 8%. diff must be above zero here, because long division by zero throws.
	    pbar.setProgress((int)((diff2*100)/diff));
		concluido.setText(String.valueOf(((diff2*100)/diff))+"%");
		try {
			SQLiteDatabase db = database.getWritableDatabase();
			Log.v("Planos", "livro = '"+livro+"' and capitulo = '"+cap+"' and versiculo = '1'");
			// Finds the _id of verse 1 of the plan's start chapter. With no matching row, getInt
			// fails and the catch skips the rest, leaving the stored selections as they were.
			Cursor cursor = db.query("bible", new String[] {"_id"}, "livro = ? and capitulo = '"+cap+"' and versiculo = '1'", new String[] {livro}, null, null, null);
			cursor.moveToPosition(0);
			Integer temp=cursor.getInt(0);
			// Takes the rows from that _id onward and groups them by book and chapter, so t is the
			// number of distinct book and chapter pairs at or after the start verse.
			Cursor cursorf = db.query("bible", new String[] {"_id,capitulo,livro"}, "_id >= '"+temp+"' group by livro,capitulo", null, null, null, null);
			Log.v("Planos", "_id >= '"+temp+"' group by livro,capitulo");
			int t = cursorf.getCount();
			Log.v("Planos", "id total:"+String.valueOf(cursorf.getCount()));
			// When the plan has more days than chapters, it is shortened to one chapter a day, and
			// the summary is redrawn with the shorter length.
			if ((int) diff>t) {
				diff=t;
				duration.setText(String.valueOf(diff));
				dia.setText(String.valueOf(diff2));
				pbar.setProgress((int)((diff2*100)/diff));
				concluido.setText(String.valueOf(((diff2*100)/diff))+"%");
			}
			// inteiro is the base number of chapters per day and decimal the remainder. For
			// example, t = 1189 and diff = 365 give inteiro 3 and decimal 94: 94 days of 4
			// chapters plus 271 days of 3 make 1189.
			Float temp2=(float)t/diff;
			Integer inteiro = temp2.intValue();
			Integer decimal = (int) (t-(inteiro*diff));
			// Sized by the possibly shortened diff; each entry is built up as a comma list.
			String[] plano_r_cap = new String[(int) diff];
			String[] plano_r_book = new String[(int) diff];
			String[] plano_r_sel = new String[(int) diff];
			Log.v("Planos","-----------------> Plano_Sel JOIN T: "+t);
			Log.v("Planos","-----------------> Plano_Sel JOIN INT: "+diff);
			Log.v("Planos","-----------------> Plano_Sel JOIN I: "+inteiro);
			Log.v("Planos","-----------------> Plano_Sel JOIN D: "+decimal);
			Log.v("Planos","-----------------> Plano_Sel JOIN C: "+plano_r_sel.length);
			int o=0, i=0;
			// Spread the chapters over the days; the first days take one chapter more
			while (i < cursorf.getCount()) {
					if (o<decimal) {
						for(int m = 0; m < inteiro+1; ++m)
						{
							cursorf.moveToPosition(i);
							if (m==0) {
								if (i<cursorf.getCount() && o<plano_r_book.length) {
									plano_r_cap[o] = cursorf.getString(1);
									plano_r_book[o] = cursorf.getString(2);
									plano_r_sel[o] = "0";
								}
							}
							else {
								if (i<cursorf.getCount() && o<plano_r_book.length) {
									plano_r_cap[o] = plano_r_cap[o] +","+ cursorf.getString(1);
									plano_r_book[o] = plano_r_book[o] +","+ cursorf.getString(2);
									plano_r_sel[o] = plano_r_sel[o] +",0";
								}
							}
							// i counts the chapters taken and o the days filled; each pass of the
							// while loop fills one day.
							i=i+1;
						}
						o=o+1;
					}
					else {
						for(int m = 0; m < inteiro; ++m)
						{
							if (i<cursorf.getCount()) {
								cursorf.moveToPosition(i);
								if (m==0) {
									if (i<cursorf.getCount() && o<plano_r_book.length) {
										plano_r_cap[o] = cursorf.getString(1);
										plano_r_book[o] = cursorf.getString(2);
										plano_r_sel[o] = "0";
									}
								}
								else {
									if (i<cursorf.getCount() && o<plano_r_book.length) {
										plano_r_cap[o] = plano_r_cap[o] +","+ cursorf.getString(1);
										plano_r_book[o] = plano_r_book[o] +","+ cursorf.getString(2);
										plano_r_sel[o] = plano_r_sel[o] +",0";	
										
									}
								}
								i=i+1;
							}
						}
						o=o+1;
					}
			}
			// Only the last slot is patched, should it stay null: it then repeats the day before.
			if (plano_r_sel[plano_r_sel.length-1]==null) {
				// Needs at least two days, otherwise the length - 2 index throws and the catch
				// skips the store below.
				plano_r_sel[plano_r_sel.length-1]=plano_r_sel[plano_r_sel.length-2];
			}
			if (plano_r_cap[plano_r_cap.length-1]==null) {
				plano_r_cap[plano_r_cap.length-1]=plano_r_cap[plano_r_cap.length-2];
			}
			if (plano_r_book[plano_r_book.length-1]==null) {
				plano_r_book[plano_r_book.length-1]=plano_r_book[plano_r_book.length-2];
			}
			
			// Days are joined with ";" and the chapters within a day with ",", the format that
			// loadPlanData and dayCheckListener split.
			String temp_2=TextUtils.join(";", plano_r_sel);
			Log.v("Planos","-----------------> Plano_Sel JOIN: "+temp_2);
			Log.v("Planos","-----------------> Plano_Sel RCAP: "+plano_r_cap[0]);
			prefsEditor.putString("i_plano_r_sel", temp_2);
			prefsEditor.commit();
			backupManager.dataChanged();
		}
		catch (Exception ex) {
			
		}
	}
	
	/**
	 * Shows the same dates, length, day and percent as refreshPlanView and shortens the length to
	 * the chapter count the same way. It builds and stores no selections, so existing check marks
	 * survive; any exception, such as a zero length, just stops the update.
	 */
	private void refreshPlanSummary() {
		try {
		TextView inicial, duration, finalp, dia, concluido;
		ProgressBar pbar;
		inicial = (TextView) findViewById(R.id.comeca);
		finalp = (TextView) findViewById(R.id.termina);
		duration = (TextView) findViewById(R.id.duracao);
		dia = (TextView) findViewById(R.id.dia);
		concluido = (TextView) findViewById(R.id.concluido);
		pbar = (ProgressBar) findViewById(R.id.progressBar1);
		
  		GregorianCalendar calendario = new GregorianCalendar();
  		Date date = calendario.getTime();    
  		calendario.setTime( date );
  		GregorianCalendar calendario2 = new GregorianCalendar();
  		calendario2.setTime( date );
  		calendario2.add(Calendar.MONTH, 12);
  		Integer di, mi, ai, df, mf, af, cap;
  		di=prefs.getInt("plano_inicial_dia", calendario.get(Calendar.DAY_OF_MONTH));
  		mi=prefs.getInt("plano_inicial_mes", calendario.get(Calendar.MONTH));
  		ai=prefs.getInt("plano_inicial_ano", calendario.get(Calendar.YEAR));
  		df=prefs.getInt("plano_final_dia", calendario2.get(Calendar.DAY_OF_MONTH));
  		mf=prefs.getInt("plano_final_mes", calendario2.get(Calendar.MONTH));
  		af=prefs.getInt("plano_final_ano", calendario2.get(Calendar.YEAR));
  		cap=prefs.getInt("plano_cap", 1);

  		String livro=prefs.getString("plano_livro", "01O");
  		String startdate, finaldate;
  		startdate=di+"/"+ (mi+1) +"/"+ai;
  		finaldate=df+"/"+ (mf+1) +"/"+af;
  		GregorianCalendar calendario3 = new GregorianCalendar();
  		calendario3.set(ai, mi, di, 0, 0, 0);
  		GregorianCalendar calendario4 = new GregorianCalendar();
  		calendario4.set(af, mf, df);
  		long diff = daysBetween(calendario3, calendario4);
  		GregorianCalendar calendario5 = new GregorianCalendar();
  		Date date2 = calendario5.getTime();    
  		calendario5.setTime( date2 );
  		long diff2 = daysBetween(calendario3, calendario5);

		inicial.setText(startdate);
  		finalp.setText(finaldate);
		duration.setText(String.valueOf(diff));
		dia.setText(String.valueOf(diff2));

	    pbar.setProgress((int)((diff2*100)/diff));
		concluido.setText(String.valueOf(((diff2*100)/diff))+"%");
		
			SQLiteDatabase db = database.getWritableDatabase();
			Log.v("Planos", "livro = '"+livro+"' and capitulo = '"+cap+"' and versiculo = '1'");
			Cursor cursor = db.query("bible", new String[] {"_id"}, "livro = ? and capitulo = '"+cap+"' and versiculo = '1'", new String[] {livro}, null, null, null);
			cursor.moveToPosition(0);
			Integer temp=cursor.getInt(0);
			Cursor cursorf = db.query("bible", new String[] {"_id,capitulo,livro"}, "_id >= '"+temp+"' group by livro,capitulo", null, null, null, null);
			Log.v("Planos", "_id >= '"+temp+"' group by livro,capitulo");
			int t = cursorf.getCount();
			Log.v("Planos", "id total:"+String.valueOf(cursorf.getCount()));
			if ((int) diff>t) {
				diff=t;
				duration.setText(String.valueOf(diff));
				dia.setText(String.valueOf(diff2));
				pbar.setProgress((int)((diff2*100)/diff));
				concluido.setText(String.valueOf(((diff2*100)/diff))+"%");
			}
			Float temp2=(float)t/diff;
			Integer inteiro = temp2.intValue();
			Integer tempcheck=inteiro*(int) diff;
			
	} catch (Exception e) {
	}
	}

	
	/**
	 * Replaces the contents of linearLayout1 with one bold checkbox per chapter of the given day,
	 * followed by a button that opens the reader. The local arrays shadow the fields of the same
	 * names, so of those fields only bookNames and checkBoxes change here.
	 */
	private void buildDayCheckboxes(Integer day, String chapters, String books, String chapterSelections) {
		String dayChapters[], selections[], dayBooks[];
		int i;
		dayChapters=chapters.split(",");
		dayBooks=books.split(",");
		selections = chapterSelections.split(",");
		// Names follow the version setting. Each label is the name at AppUtils.getBookIndex of the
		// day's book code, followed by the chapter number.
		bookNames = AppUtils.getBookNames(version, context);
		checkBoxes = new CheckBox[dayChapters.length];
		checkboxContainer = (LinearLayout) findViewById(R.id.linearLayout1);
		checkboxContainer.removeAllViews();

		for (i = 0; i < dayChapters.length; i++) {
			checkBoxes[i] = new CheckBox(this);
			checkBoxes[i].setTextSize(fontSize);
			checkBoxes[i].isFocusable();
			checkBoxes[i].setPadding(60,0,0,0);
			// The id is the chapter's index within the day, which dayCheckListener toggles. Ids
			// repeat across rebuilds, which is why the container is cleared first.
			checkBoxes[i].setId(i);
			checkBoxes[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.FILL_PARENT)); 
			checkBoxes[i].setText(bookNames[AppUtils.getBookIndex(dayBooks[i])] + " " + dayChapters[i]);
			checkBoxes[i].setTypeface(null, Typeface.BOLD);
			// A selection list shorter than the chapter list leaves the extra boxes unchecked.
			if (i<selections.length) {
				if (selections[i].contentEquals("1"))
					checkBoxes[i].setChecked(true);
			}
			checkBoxes[i].setOnClickListener(dayCheckListener);
			
			checkboxContainer.addView(checkBoxes[i]);
		    
		}
		Button mButton = new Button(this);
		mButton.setText(getString(R.string.plano_biblia));
		mButton.setLayoutParams(new TableRow.LayoutParams(TableRow. LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT));
		mButton.setOnClickListener(openBibleListener);
		mButton.setGravity(Gravity.CENTER);
		checkboxContainer.addView(mButton);
		if (chapter==null) {
			chapter=1;
		}
	}
	
	/**
	 * Recomputes currentDay and dayCount from the stored dates, and fills dayChapters and dayBooks
	 * with the same day split as refreshPlanView. daySelections comes from i_plano_r_sel when that
	 * is stored, otherwise all-"0" entries are built; it must run after any refreshPlanView that
	 * changed the plan.
	 */
	private void loadPlanData() {
  		GregorianCalendar calendario = new GregorianCalendar();
  		Date date = calendario.getTime();    
  		calendario.setTime( date );
  		GregorianCalendar calendario2 = new GregorianCalendar();
  		calendario2.setTime( date );
  		calendario2.add(Calendar.MONTH, 12);
  		Integer di, mi, ai, df, mf, af, cap, tg;
  		di=prefs.getInt("plano_inicial_dia", calendario.get(Calendar.DAY_OF_MONTH));
  		mi=prefs.getInt("plano_inicial_mes", calendario.get(Calendar.MONTH));
  		ai=prefs.getInt("plano_inicial_ano", calendario.get(Calendar.YEAR));
  		df=prefs.getInt("plano_final_dia", calendario2.get(Calendar.DAY_OF_MONTH));
  		mf=prefs.getInt("plano_final_mes", calendario2.get(Calendar.MONTH));
  		af=prefs.getInt("plano_final_ano", calendario2.get(Calendar.YEAR));
  		cap=prefs.getInt("plano_cap", 1);
  		String livro=prefs.getString("plano_livro", "01O");
		// The default "0" means no stored selections and makes this method build them. A stored
		// string is split on ";" into days after the loop.
		String lastselection = prefs.getString("i_plano_r_sel", "0");
		
		Log.v("Planos","-----------------> : "+lastselection);
  		String startdate, finaldate;
  		startdate=di+"/"+ (mi+1) +"/"+ai;
  		finaldate=df+"/"+ (mf+1) +"/"+af;
  		Log.v("Planos","-----------------> : "+startdate+" +++++ "+finaldate);
  		GregorianCalendar calendario3 = new GregorianCalendar();
  		calendario3.set(ai, mi, di, 0, 0, 0);
  		GregorianCalendar calendario4 = new GregorianCalendar();
  		calendario4.set(af, mf, df);
  		long diff = daysBetween(calendario3, calendario4);
  		GregorianCalendar calendario5 = new GregorianCalendar();
  		Date date2 = calendario5.getTime();    
  		calendario5.setTime( date2 );
  		long diff2 = daysBetween(calendario3, calendario5);
		// currentDay is diff2 - 1; with the start yesterday and the time now 10:00, diff2 is 2 and
		// currentDay is 1. If today is past the end, dayCount grows to currentDay so navigation
		// can still reach today.
		currentDay=(int) diff2-1;
		dayCount=(int) diff;
  		if (currentDay>dayCount) {
  			dayCount=currentDay;
  		}

		
	    tg = (int) diff;
		try {
			SQLiteDatabase db = database.getWritableDatabase();
			Cursor cursor = db.query("bible", new String[] {"_id"}, "livro = ? and capitulo = '"+cap+"' and versiculo = '1'", new String[] {livro}, null, null, null);
			cursor.moveToPosition(0);
			Integer temp=cursor.getInt(0);
			Log.v("Planos","id: "+temp);
			cursor.close();
			Cursor cursorf = db.query("bible", new String[] {"_id,capitulo,livro"}, "_id >= '"+temp+"' group by livro,capitulo", null, null, null, null);
			int t = cursorf.getCount();
			// Mirrors the shortening in refreshPlanView. dayCount becomes the new number of days.
			if (tg>t) {
				tg=t;
				dayCount=(int) tg;
			}
			Float temp2=(float)t/tg;
			Integer inteiro = temp2.intValue();
			Integer decimal = (int) (t-(inteiro*tg));
			
			// The arrays take the larger of currentDay and the plan length. onCreate still clamps
			// currentDay to daySelections.length - 1 before indexing.
			int arraysize = (int) (currentDay>tg?currentDay:tg);
			dayChapters = new String[arraysize];
			dayBooks = new String[arraysize];
			if (lastselection.contentEquals("0")) {
				daySelections = new String[(int) arraysize];
			}
			
			int o=0, i=0;
			// Spread the chapters over the days; the first days take one chapter more
			while (i < cursorf.getCount()) {	
					if (o<decimal) {
						for(int m = 0; m < inteiro+1; ++m)
						{
							cursorf.moveToPosition(i);
							if (m==0) {
								if (i<cursorf.getCount() && o<dayChapters.length) {
									dayChapters[o] = cursorf.getString(1);
									dayBooks[o] = cursorf.getString(2);
									// Selection entries are built only when nothing was stored;
									// otherwise daySelections is replaced by the stored split
									// below.
									if (lastselection.contentEquals("0"))
										daySelections[o] = "0";
								}
							}
							else {
								Log.v("Planos","plano_r_cap.length = "+dayChapters.length+"  o:"+o+" Query2:"+cursorf.getPosition()+" m:"+i);
								if (i<cursorf.getCount() && o<dayChapters.length) {
									Log.v("Planos","plano_r_cap.length = "+dayChapters.length+"  o:"+cursorf.getString(1)+" Query2:"+cursorf.getString(2));
									dayChapters[o] = dayChapters[o] +","+ cursorf.getString(1);
									dayBooks[o] = dayBooks[o] +","+ cursorf.getString(2);
									if (lastselection.contentEquals("0"))
										daySelections[o] = daySelections[o] +",0";
								}
							}
							i=i+1;
						}
						o=o+1;
					}
					else {
						for(int m = 0; m < inteiro; ++m)
						{
							if (i<cursorf.getCount()) {
								cursorf.moveToPosition(i);
								if (m==0) {
									if (i<cursorf.getCount() && o<dayChapters.length) {
										dayChapters[o] = cursorf.getString(1);
										dayBooks[o] = cursorf.getString(2);
										if (lastselection.contentEquals("0"))
											daySelections[o] = "0";
									}
								}
								else {
									if (i<cursorf.getCount() && o<dayChapters.length) {
										dayChapters[o] = dayChapters[o] +","+ cursorf.getString(1);
										dayBooks[o] = dayBooks[o] +","+ cursorf.getString(2);
										if (lastselection.contentEquals("0"))
											daySelections[o] = daySelections[o] +",0";	
										
									}
								}
								i=i+1;
							}
						}
						o=o+1;
					}
			}
			// Should the last day stay empty, it repeats the day before.
			if (dayChapters[dayChapters.length-1]==null) {
				dayChapters[dayChapters.length-1]=dayChapters[dayChapters.length-2];
			}
			if (dayBooks[dayBooks.length-1]==null) {
				dayBooks[dayBooks.length-1]=dayBooks[dayBooks.length-2];
			}

			// The selections' length follows the stored string and can differ from dayChapters
			// once currentDay passes the plan length, so callers clamp against each array
			// separately.
			if (!lastselection.contentEquals("0")) {
				daySelections = lastselection.split(";");
			}
			// String.split never yields null entries, so this patch only acts on a freshly built
			// array.
			if (daySelections[daySelections.length-1]==null) {
				daySelections[daySelections.length-1]=daySelections[daySelections.length-2];
			}

			
			cursorf.close();
			// The helper is closed after each load; later queries call getWritableDatabase on it
			// again.
			database.close();

		} catch (Exception e) {
			Log.v("Planos",e.getMessage().toString());
		}
		
	}

	/**
	 * Fills the chapter spinner with 1 to n, where n is the number of distinct chapters for book
	 * code arg, and selects the stored plano_cap. A book with 50 chapters lists 1 to 50, and
	 * plano_cap 3 selects position 2.
	 */
	private void loadChapterSpinner(String arg) {
		try {
		   SQLiteDatabase db = database.getWritableDatabase();
          	Cursor cursor = db.query("bible", new String[] {"livro","capitulo","versiculo","texto"}, "livro = ? group by capitulo", new String[] {String.valueOf(arg)}, null, null, null);
  	    	Integer t = cursor.getCount();
			final Integer[] capler = new Integer[t]; 
			 for (int i=0; i<t; i++) {
				 capler[i] = i+1;
			}
			int spinnerbuilder=android.R.layout.simple_spinner_item;
			// On API level 10 and below, the app's own item layout replaces the platform one.
			if (android.os.Build.VERSION.SDK_INT<=10) {
	    	    spinnerbuilder=R.layout.simple_2_spinner_item;
			}
			// Create an ArrayAdapter using the chapter numbers and a default spinner layout
			chapterAdapter = new ArrayAdapter<Integer>(this, spinnerbuilder, capler);
			// Specify the layout to use when the list of choices appears
			chapterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Apply the adapter to the spinner
			chapterSpinner=(Spinner) findViewById(R.id.spinner_cap);
			chapterSpinner.setAdapter(chapterAdapter);
			// The listener records the position in selectedChapter whenever the spinner changes,
			// including the setSelection below.
			OnItemSelectedListener chListener=new ChapterSelectedListener();
			chapterSpinner.setOnItemSelectedListener(chListener);

			Integer temp=prefs.getInt("plano_cap", 1);
			chapterSpinner.setSelection(temp-1);
			
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Same as loadChapterSpinner, but it always selects the first chapter; the book listener calls
	 * it when the user picks another book.
	 */
	private void resetChapterSpinner(String arg) {
		try {
		   SQLiteDatabase db = database.getWritableDatabase();
          	Cursor cursor = db.query("bible", new String[] {"livro","capitulo","versiculo","texto"}, "livro = ? group by capitulo", new String[] {String.valueOf(arg)}, null, null, null);
  	    	Integer t = cursor.getCount();
			final Integer[] capler = new Integer[t]; 
			 for (int i=0; i<t; i++) {
				 capler[i] = i+1;
			}
			int spinnerbuilder=android.R.layout.simple_spinner_item;
			if (android.os.Build.VERSION.SDK_INT<=10) {
	    	    spinnerbuilder=R.layout.simple_2_spinner_item;
			}
			// Create an ArrayAdapter using the chapter numbers and a default spinner layout
			chapterAdapter = new ArrayAdapter<Integer>(this, spinnerbuilder, capler);
			// Specify the layout to use when the list of choices appears
			chapterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Apply the adapter to the spinner
			chapterSpinner=(Spinner) findViewById(R.id.spinner_cap);
			chapterSpinner.setAdapter(chapterAdapter);
			OnItemSelectedListener chListener=new ChapterSelectedListener();
			chapterSpinner.setOnItemSelectedListener(chListener);

			prefs.getInt("plano_cap", 1);
			chapterSpinner.setSelection(0);
			
		} catch (Exception e) {
			
		}
	}
	
	// Counts the days from startDate until endDate is reached
	public static long daysBetween(Calendar startDate, Calendar endDate) {  
		  // Steps a copy one day at a time while it is still before endDate, so startDate is left
		  // unchanged. 1 March 00:00 to 3 March 09:00 gives 3, and an equal or earlier endDate
		  // gives 0; the loop runs once per day of the span.
		  Calendar date = (Calendar) startDate.clone();  
		  long daysBetween = 0;  
		  while (date.before(endDate)) {  
		    date.add(Calendar.DAY_OF_MONTH, 1);  
		    daysBetween++;  
		  }  
		  return daysBetween;  
		}  

	/**
	 * Converts the display width from pixels to density-independent units; 1080 pixels at density
	 * 2.625 gives 411.
	 */
	private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Return adaptive ad size object.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

	/**
	 * Closes the database helper whenever the activity leaves the screen; onDestroy closes it
	 * again.
	 */
	public void onStop(){
		super.onStop();
		  if (database!=null)
		    	database.close();
	}
	  

	
	/**
	 * configFirst false rebuilds the plan split and its stored selections; true only redraws the
	 * summary and keeps the user's check marks.
	 */
	private void refreshPlan() {
		if (!configFirst)
			refreshPlanView();
		else
			refreshPlanSummary();

	}

    // If not already requested, load ad that fits screen width.
	private void requestAdOnce() {
        if (!adsRequested) {
            adsRequested = true;
            loadAd();
        }
	}
    
    // Start loading ad that fits screen width.
	private void loadAd() {
        // The unit id and size are set on the AdView before loadAd; the adaptive size follows the
        // orientation at the time of the call.
        AdSize adSize = getAdSize();

        // Set the adSize (and adUnitId) of the ad before loading it.
        adView.setAdUnitId(getString(R.string.banner_planosbiblicos));
        adView.setAdSize(adSize);

        AdRequest adRequest =
                new AdRequest.Builder()
                        .build();

        adView.loadAd(adRequest);
	}
    
	@Override
    public void onCreate(Bundle savedInstanceState) {      
         
        super.onCreate(savedInstanceState);
        context=this;
        backupManager = new BackupManager(this);
		// All plan and reader settings live in the "Options" preferences; the editor is kept in a
		// field for the listeners to use.
		prefs = getSharedPreferences("Options", 0);
		prefsEditor = prefs.edit();

		ignoreBookSelection=true;
		monthSelectionState=true;
		prefs.getString("livro", "01O");
		chapter=prefs.getInt("cap", 1);
		prefs.getInt("ver", 1);
		fontSize=prefs.getFloat("fonte", 18.0f);
		themeMode=prefs.getInt("modo",0);
		prefs.getInt("news214",0);
		adsRemoved=prefs.getBoolean("compra_noads", false);
	    version=prefs.getString("versaob", getString(R.string.versaob));
		configFirst=prefs.getBoolean("config_first", false);
	    // The theme must be set before setContentView to apply to the inflated layout.
	    if (themeMode>=1) {
	    	setTheme(AppUtils.getThemeId(themeMode,true));
	    }
	    setContentView(R.layout.plano_fragment);
		database = new BibleDatabaseHelper(this);
    	 
         try {
         	// A failure to create the database aborts with an Error and ends the activity's start.
         	database.createDatabase();
         } catch (IOException ioe) {
         	 throw new Error("Unable to create database"); 
          }

    	 try {
         	database.openDatabase();
         } catch(SQLException sqle){
             throw sqle;
         }
         
		int spinnerbuilder=android.R.layout.simple_spinner_item;
		if (android.os.Build.VERSION.SDK_INT<=10) {
    	    spinnerbuilder=R.layout.simple_2_spinner_item;
		}
		// Create an ArrayAdapter using the string array and a default spinner layout
		bookSpinner=(Spinner) findViewById(R.id.spinner1);
		ArrayAdapter<CharSequence> bookAdapter = ArrayAdapter.createFromResource(this,
		        AppUtils.getBooksArrayId(version), spinnerbuilder);
		// Specify the layout to use when the list of choices appears
		bookAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		bookSpinner.setAdapter(bookAdapter);
		OnItemSelectedListener bookListener=new BookSelectedListener();
		bookSpinner.setOnItemSelectedListener(bookListener);
		String d2 = prefs.getString("plano_livro", "01O");
		Log.i("Planos", "Transaction status: ----->"+d2);
		// The book spinner shows the stored plan book; its first selection callback is absorbed
		// through ignoreBookSelection.
		bookSpinner.setSelection(AppUtils.getBookIndex(d2));
		
		// Create an ArrayAdapter using the string array and a default spinner layout
		durationSpinner=(Spinner) findViewById(R.id.spinner3);
		ArrayAdapter<CharSequence> durationAdapter = ArrayAdapter.createFromResource(this,
		        R.array.tempo, spinnerbuilder);
		// Specify the layout to use when the list of choices appears
		durationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		durationSpinner.setAdapter(durationAdapter);
		OnItemSelectedListener monthListener=new MonthSelectedListener();
		durationSpinner.setOnItemSelectedListener(monthListener);
		Integer duration = prefs.getInt("plano_month", 12);
		// Selects position 12 - months, so a stored 12-month plan selects position 0 and a 6-month
		// plan selects position 6.
		durationSpinner.setSelection(12-duration);
        
		// The chapter list and its selection follow the stored plan book and chapter.
		loadChapterSpinner(d2);
		restorePlanSelection(d2, prefs.getInt("plano_cap", 1), duration);

		Button planoButton = (Button) findViewById(R.id.plano_botao);
		planoButton.setOnClickListener(startPlanListener);
		
		Log.v("Planos",String.valueOf(configFirst));
		PlanoDefault pd = this;
    	try {
					// Runs with configFirst as read above, so the selection string is rebuilt only
					// while config_first was still false.
					pd.refreshPlan();
    	} catch (Exception e) {
		}
		// Set after refreshPlan has run with the value read earlier.
		prefsEditor.putBoolean("config_first", true);
		prefsEditor.commit();
		backupManager.dataChanged();
		
		
		// Reads the selection string that refreshPlan may just have written.
		loadPlanData();

		try {
			// currentDay can reach the end of daySelections when today is past the plan, so it is
			// clamped to the last day before indexing.
			if (daySelections.length<=currentDay) {
				currentDay=daySelections.length-1;
			}
			buildDayCheckboxes(currentDay, dayChapters[currentDay], dayBooks[currentDay], daySelections[currentDay]);
			
		} catch (Exception e) {
			
		}
		
        adContainer = findViewById(R.id.ad_view_container);
        if (!adsRemoved) {
	        // The AdView gets its unit id and size only in loadAd, which waits for the first
	        // global layout through requestAdOnce.
	        adView = new AdView(this);
			
			adContainer.addView(adView);
	  		adView.setAdListener(new AdListener() {
	  			  @Override
                  public void onAdLoaded() {
	  				super.onAdLoaded();
	  			    // The container turns black only once an ad has loaded.
	  			    adContainer.setBackgroundColor(Color.BLACK);
	  			  }
	  		});

            ViewTreeObserver observer = adContainer.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(
                    () -> pd.requestAdOnce());

        }

		setTitle(getString(R.string.plano_menu));
    }
	
	@SuppressWarnings("deprecation")
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflating the menu that is to be shown in the top taskbar of the activity
		try {
			getMenuInflater().inflate(R.menu.plano_menu, menu);

			// The plano_data item has an action view whose devotional_data text shows the day
			// number.
			dataMenuItem = menu.findItem(R.id.plano_data);
			dayLabel = (TextView) MenuItemCompat.getActionView(dataMenuItem).findViewById(R.id.devotional_data);

			backupManager = new BackupManager(this);
			prefs = getSharedPreferences("Options", 0);
			prefsEditor = prefs.edit();

			GregorianCalendar calendario = new GregorianCalendar();
			Date date = calendario.getTime();
			calendario.setTime( date );
			GregorianCalendar calendario2 = new GregorianCalendar();
			calendario2.setTime( date );
			calendario2.add(Calendar.MONTH, 12);
			Integer di, mi, ai, df, mf, af, cap;
			di=prefs.getInt("plano_inicial_dia", calendario.get(Calendar.DAY_OF_MONTH));
			mi=prefs.getInt("plano_inicial_mes", calendario.get(Calendar.MONTH));
			ai=prefs.getInt("plano_inicial_ano", calendario.get(Calendar.YEAR));
			df=prefs.getInt("plano_final_dia", calendario2.get(Calendar.DAY_OF_MONTH));
			mf=prefs.getInt("plano_final_mes", calendario2.get(Calendar.MONTH));
			af=prefs.getInt("plano_final_ano", calendario2.get(Calendar.YEAR));
			cap=prefs.getInt("plano_cap", 1);
			String livro=prefs.getString("plano_livro", "01O");
			String checkedboxes = prefs.getString("i_plano_r_sel", "0");
			Log.v("Planos","-----------------> : "+checkedboxes);
			String startdate, finaldate;
			startdate=di+"/"+ (mi+1) +"/"+ai;
			finaldate=df+"/"+ (mf+1) +"/"+af;
			Log.v("Planos","-----------------> : "+startdate+" +++++ "+finaldate);
			GregorianCalendar calendario3 = new GregorianCalendar();
			calendario3.set(ai, mi, di, 0, 0, 0);
			GregorianCalendar calendario4 = new GregorianCalendar();
			calendario4.set(af, mf, df);
			long diff = daysBetween(calendario3, calendario4);
			GregorianCalendar calendario5 = new GregorianCalendar();
			Date date2 = calendario5.getTime();
			calendario5.setTime( date2 );
			long diff2 = daysBetween(calendario3, calendario5);

			// currentDay is recomputed from the stored dates as in loadPlanData, without the clamp
			// that onCreate applies.
			currentDay=(int) diff2-1;

			// Shows the 1-based day, so currentDay 0 reads as day 1.
			dayLabel.setText(String.valueOf(currentDay+1)+(char) 176+" "+getString(R.string.day));

	    	if(AppUtils.isDarkMode(themeMode)) {
				Drawable icon;
				for(int i = 0; i < menu.size(); i++) {
					icon = menu.getItem(i).getIcon();
					if (icon != null) {
						// mutate gives this icon its own state, so the white tint does not reach
						// other users of the same drawable.
						icon.mutate();
						icon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
					}
				}
	    	}
		}
		catch (Exception ex) {

		}
			
    	return super.onCreateOptionsMenu(menu);
    }
    @Override
    public void onDestroy() {
        if (database != null) {
        	database.close();
        }
        if (adView != null) {
            adView.destroy();
        }
		super.onDestroy();
    }
	
    @SuppressWarnings("deprecation")
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        	case android.R.id.home:	
        		// Home calls onBackPressed and then also steps back one day, like plano_voltar.
        		onBackPressed();
        		try {
        			if (currentDay==0) {
						currentDay=dayCount-1;
					}
					else {
						currentDay=currentDay-1;
					}
        			if (currentDay>=daySelections.length) {
						currentDay=daySelections.length-1;
        			}
		        	dayLabel.setText(String.valueOf(currentDay+1)+(char) 176+" "+getString(R.string.day));
	                Log.v("Planos", "-----------------> Plano_Sel VO: "+currentDay);
                    Log.v("Planos", "-----------------> Plano_Sel VO: "+daySelections[currentDay]);
                    Log.v("Planos", "-----------------> Plano_Sel VO: "+dayBooks[currentDay]);
                    Log.v("Planos", "-----------------> Plano_Sel VO: "+dayChapters[currentDay]);
					buildDayCheckboxes(currentDay, dayChapters[currentDay], dayBooks[currentDay], daySelections[currentDay]);
	            	
				} catch (Exception ex) {
			
				}
                return true; 
    		case R.id.plano_voltar:
	            try {
	            	// Stepping back from day 0 wraps to dayCount - 1, and the result is then
	            	// clamped to the selection array; with dayCount 365, day 0 goes to 364.
	            	if (currentDay==0) {
						currentDay=dayCount-1;
					}
					else {
						currentDay=currentDay-1;
					}
	            	if (currentDay>=daySelections.length) {
						currentDay=daySelections.length-1;
					}
		        	dayLabel.setText(String.valueOf(currentDay+1)+(char) 176+" "+getString(R.string.day));
	                Log.v("Planos", "-----------------> Plano_Sel VO: "+currentDay);
                    Log.v("Planos", "-----------------> Plano_Sel VO: "+daySelections[currentDay]);
                    Log.v("Planos", "-----------------> Plano_Sel VO: "+dayBooks[currentDay]);
                    Log.v("Planos", "-----------------> Plano_Sel VO: "+dayChapters[currentDay]);
					buildDayCheckboxes(currentDay, dayChapters[currentDay], dayBooks[currentDay], daySelections[currentDay]);
	            	
				} catch (Exception ex) {
			
				}
	            return true;
		    case R.id.plano_avancar:	
		    	try {
					// Avanca um dia 
		    		if (currentDay==dayCount-1) {
						currentDay=0;
					}
					else {
						currentDay=currentDay+1;
					}
		    		if (currentDay>=dayChapters.length) {
						currentDay=dayChapters.length-1;
					}
	            	if (daySelections.length < currentDay) {
						currentDay=0;
	            	}
		        	dayLabel.setText(String.valueOf(currentDay+1)+(char) 176+" "+getString(R.string.day));
	                Log.v("Planos", "-----------------> Plano_Sel VO: "+daySelections[currentDay]+" - "+dayBooks[currentDay]+" - "+dayChapters[currentDay]);
					buildDayCheckboxes(currentDay, dayChapters[currentDay], dayBooks[currentDay], daySelections[currentDay]);
	            	
				} catch (Exception ex) {
			
				}

		    	
			    return true; 
		    default:
		        return super.onOptionsItemSelected(item);
        }
    }
    
    /**
     * Records the 0-based chapter position; startPlanListener stores it plus one.
     */
    public class ChapterSelectedListener implements OnItemSelectedListener{
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
          	  Log.v("Planos","Entrei no Listener CAP estado: "+arg2);
      	  selectedChapter=arg2;
        }
        public void onNothingSelected(AdapterView arg0) {
		    }
		  }


    /**
     * The first callback after creation or resume only records the book. Later callbacks also
     * reset the chapter to the first and reload the chapter spinner for the new book.
     */
    public class BookSelectedListener implements OnItemSelectedListener{
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
          	  Log.v("Planos","Entrei no Listener LIVRO estado: "+arg2);
          	if (ignoreBookSelection) {
          		ignoreBookSelection=false;
    		    selectedBook=arg2;
    		}
        	else {
        		selectedChapter=0;
        		selectedBook=arg2;
        		// Passes the same value that startPlanListener stores as plano_livro, which the
        		// chapter query matches against livro.
        		resetChapterSpinner(AppUtils.getBookName(arg2));
			}
        }
        public void onNothingSelected(AdapterView arg0) {
		    }
		  }

    /**
     * Records the duration spinner position; startPlanListener turns it into 12 minus that many
     * months.
     */
    public class MonthSelectedListener implements OnItemSelectedListener{     
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
          	  Log.v("Planos","Entrei no Listener Month estado: "+monthSelectionState);
        	selectedMonth=arg2;
        }
        public void onNothingSelected(AdapterView arg0) {
		    }
	}
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onResume() {
      // Arms the skip of the next book callback again.
      ignoreBookSelection=true;
		if (adView!=null) {
			adView.resume();
		}
    	super.onResume();
    }

	private void restorePlanSelection(String book2, Integer chapter2, Integer duration2) {
	}

    	@Override
	public void onPause() {
		// Pauses the banner while the activity is hidden; onResume resumes it.
		if (adView != null) {
			adView.pause();
	     }
	     super.onPause();
    	}

}
