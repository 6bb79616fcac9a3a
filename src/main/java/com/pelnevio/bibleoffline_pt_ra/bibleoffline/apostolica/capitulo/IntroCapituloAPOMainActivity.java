/*
 * Lists the books of the Bible as cards, each with its name for the chosen version and a note from
 * a Portuguese or English string array, and lets a search box narrow the list. onCreate reads the
 * theme, version and no-ads flag from the "Options" preferences, builds the card list into the
 * items field and hands it to a ChapterCardAdapter. Typing in the search box swaps a filtered list
 * into the adapter, and collapsing it restores items. Unless no-ads was bought, an adaptive banner
 * is added to a container and loaded on the first global layout. The floating label and button
 * start hidden.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.capitulo;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.model.CardItem2;

import app.bible.ui.AppUtils;

import app.cards.ChapterCardAdapter;

import java.util.ArrayList;
import java.util.List;

//BIBLIA
public class IntroCapituloAPOMainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
	private SharedPreferences preferences;
	private ChapterCardAdapter adapter;
	private List<CardItem2> items;
	String [] bookNames;
	/**
	 * Indexed by the same position as bookNames in buildVerseList, so it must hold at least as
	 * many entries as there are titles.
	 */
	String [] notes;
    String version;
    Integer mode;
    Boolean noAds;
    RecyclerView topicsList;
    FloatingActionButton floatButton;
    TextView floatingLabel;  
   
	private FrameLayout adContainer;
	private AdView adView;
	/**
	 * Guards loadBannerOnce, because the global-layout listener fires on every layout pass.
	 */
	private Boolean adLoaded = false;
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) { 
		super.onCreateOptionsMenu(menu); 
		getMenuInflater().inflate(R.menu.menu_temas_biblia, menu); // Change Colour of Menu Icons 
		// In dark modes every menu icon gets a white SRC_ATOP tint; mutate keeps the tint off
		// drawable instances shared elsewhere.
		if (AppUtils.isDarkMode(mode)) {
			for (int i = 0; i < menu.size(); i++) { Drawable drawable = menu.getItem(i).getIcon();
			if (drawable != null) { drawable.mutate(); drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP); } } }
		MenuItem searchViewItem = menu.findItem(R.id.action_search); SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchViewItem);
		// Query callbacks are attached only when the menu item supplies a SearchView as its action
		// view.
		if (searchView != null) { searchView.setOnQueryTextListener(this); }
		// EXPAND 
		MenuItemCompat.setOnActionExpandListener(searchViewItem, new MenuItemCompat.OnActionExpandListener() {
		 // Called when SearchView is collapsing 
			@Override 
			public boolean onMenuItemActionCollapse(MenuItem item) {
			// Restore the full list when SearchView is collapsing 
				IntroCapituloAPOMainActivity.this.adapter.setItems(IntroCapituloAPOMainActivity.this.items);
				// Collapsing the search hands the full list back to the adapter.
				return true; 
			}
	  // Called when SearchView is expanding 
			@Override 
			public boolean onMenuItemActionExpand(MenuItem item) { 
				return true; 
			} 
		}); return true; 
	}
	
    @Override 
    public boolean onQueryTextSubmit(String s) { 
    	// Returning false leaves submit to the SearchView's default handling; filtering already
    	// happens on each change.
    	return false;
    }

    @Override 
    public boolean onQueryTextChange(String s) {
        // Filter the list by the query
        final List<CardItem2> filteredModelList = filterItems(items, s);
        // Filtering always starts from the full items list, so deleting characters widens the
        // result again.
        adapter.setItems(filteredModelList);

      return true;
    }    

    
    private List<CardItem2> filterItems(List<CardItem2> models, String query) { 

        // Both query and card text are lower-cased, so matching ignores case: "RE" matches any
        // card containing "re". An empty query matches every card because contains("") is true.
        query = query.toLowerCase();

        final List<CardItem2> filteredModelList = new ArrayList<>();

        
        for (CardItem2 model : models) {
        	String text = model.getNota().toLowerCase();
        	String text2 = model.getTitle().toLowerCase();
            // A card is kept when its note or its title contains the query, and it is added at
            // most once.
            if (text.contains(query) || text2.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

  private List<CardItem2> buildVerseList(String [] titles) {
    String[] subtitle = getResources().getStringArray(R.array.apo_ofertas_sig);
    // Replaces the items field, which filtering, search collapse and the scroll label all read.
    items = new ArrayList<>();
    for (int book=0; book < titles.length;book++) {
      CardItem2 card = new CardItem2();
      // The book code (e.g. "01O") is looked up by book position; it becomes the "livro" extra.
      card.verses = AppUtils.getVerseCount(book);
      card.title = titles[book];
      card.nota = notes[book];
      items.add(card);
    }
    return items;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
        
    BackupManager bm = new BackupManager(this);
    preferences = getSharedPreferences("Options", MODE_PRIVATE);    
    
    SharedPreferences.Editor ed = preferences.edit();
    noAds = preferences.getBoolean("compra_noads", false);

    mode = (Integer) preferences.getInt("modo", 0);
    version = preferences.getString("versaob", getString(R.string.versaob));
    // The note language follows the Bible version, not the device locale.
    if (AppUtils.isPortugueseVersion(version))
    {
        notes = getResources().getStringArray(R.array.ablivros_pt);
    }
    else
    {
      notes = getResources().getStringArray(R.array.ablivros_en);
    }
    if (mode >= 1)
    {
    setTheme(AppUtils.getTheme(mode, true));
    }
    
    setContentView(R.layout.activity_temas_main);
    adContainer = findViewById(R.id.ad_view_container);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    topicsList = (RecyclerView) findViewById(R.id.temasList);
    // Lets RecyclerView skip re-measuring itself when the adapter contents change.
    topicsList.setHasFixedSize(true);

    final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(RecyclerView.VERTICAL);
    topicsList.setLayoutManager(layoutManager);    
    topicsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
          try {
        	  
        	  // A position of -1, meaning no visible item, makes items.get throw, and the catch
        	  // ignores it.
        	  int vStartPos = layoutManager.findFirstVisibleItemPosition();
        	  floatingLabel.setText(items.get(vStartPos).getNota());          	  
          } catch (Exception e) {
          }
        }
    });
    
    Bundle extras = getIntent().getExtras();
    
    final String[] titles = getResources().getStringArray(R.array.apo_ofertas);
    
    bookNames = AppUtils.getBookNames(version, getApplicationContext());
    
    adapter = new ChapterCardAdapter(buildVerseList(bookNames), getApplicationContext());
    topicsList.setAdapter(adapter);

    floatingLabel = (TextView) findViewById(R.id.letterFloat);
    floatButton = (FloatingActionButton) findViewById(R.id.floatButton);
    floatButton.setVisibility(View.GONE);
    floatingLabel.setVisibility(View.GONE);
    
    setTitle("Introdução dos Livros");
    
  if (!noAds)
  {
  adView = new AdView(this);
  adContainer.addView(adView);
  adView.setAdListener(new AdListener() {
    @Override
    public void onAdLoaded() {
      super.onAdLoaded();
      // The container turns black only once an ad has actually loaded.
      adContainer.setBackgroundColor(Color.BLACK);
    }
  });  
  
  // Loading waits for a layout pass so the banner is sized after the window is measured;
  // loadBannerOnce stops the repeats.
  adContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> loadBannerOnce());
  }
    
  ProgressBar pb = (ProgressBar) findViewById(R.id.progressBarCenter);
  pb.setVisibility(View.GONE);
	  
}

private AdSize adSize() {

  Display display = getWindowManager().getDefaultDisplay();  
  DisplayMetrics outMetrics = new DisplayMetrics ();
  display.getMetrics(outMetrics);

  // Converts pixels to dp: 1080 px at density 2.625 gives 411 dp, the width the adaptive banner is
  // computed for.
  int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);

    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
}

  private void loadBannerOnce() {

    if (!adLoaded) {
      // The flag is set before loading, so a layout pass during loadBanner cannot start a second
      // load.
      adLoaded = true;
      loadBanner();
    }

  }

  private void loadBanner() {    

    AdSize adSize = adSize();
    
    // Set the ad unit ID and size
    adView.setAdUnitId(getString(R.string.banner_versoes));
    // The unit id and size are both set before loadAd is called.
    adView.setAdSize(adSize);
    // Create an ad request
    AdRequest adRequest = new AdRequest.Builder().build();
    adView.loadAd(adRequest);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == android.R.id.home) {
      onBackPressed();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (adView != null) {
    	// The banner is paused, resumed and destroyed along with the activity; adView stays null
    	// when no-ads is set, hence the checks.
    	adView.destroy();
      }   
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

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  
  }
}
