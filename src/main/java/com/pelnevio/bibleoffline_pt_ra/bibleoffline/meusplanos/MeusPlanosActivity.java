/*
 * Lists three plan entries, built from the conhecer, compartilhar and memorizar strings and
 * images, through DestaqueAdapter. The grid has one column in portrait and two in landscape. The
 * options menu opens MeusPlanosNewsActivity, and the home item goes back. Both the theme and the
 * color of the menu icons follow the "modo" preference.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.meusplanos;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.google.android.gms.ads.AdView;

import app.adapter.DestaqueAdapter;
import app.bible.ui.AppUtils;
import app.model.DestaqueModel;

import java.util.ArrayList;
import java.util.List;

public class MeusPlanosActivity  extends AppCompatActivity {

	private RecyclerView recyclerView;
	private List<DestaqueModel> plans;
	private DestaqueAdapter adapter;
	private SharedPreferences prefs;
	Integer mode;
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BackupManager bkpManager = new BackupManager(this);

		prefs =  getSharedPreferences("Options", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		Boolean noAds = prefs.getBoolean("compra_noads", false);
		mode = prefs.getInt("modo",0);
		String version = prefs.getString("versaob",getString(R.string.versaob));

		// Applied before setContentView so that the inflated views pick up the theme.
		if (mode >= 1) {
			setTheme(AppUtils.getTheme(mode,true));
		}

		setContentView(R.layout.activity_devocionais);

		recyclerView =  findViewById(R.id.my_recycler_view);
		recyclerView.setHasFixedSize(true);
		// Declared as LinearLayoutManager, which GridLayoutManager extends, so that setOrientation
		// works in both cases; landscape swaps in two columns.
		LinearLayoutManager layoutManager = new GridLayoutManager(this, 1);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutManager = new GridLayoutManager(this, 2);
		}
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		plans = new ArrayList<>();

		// Each entry passes its title string twice and its key twice, along with its image file
		// name; the entries appear on screen in the order they are added.
		DestaqueModel destaqueModel = new DestaqueModel(getString(R.string.conhecer),getString(R.string.conhecer),"conhecer.jpg","conhecer","conhecer");
		plans.add(destaqueModel);

		destaqueModel = new DestaqueModel(getString(R.string.compartilhar),getString(R.string.compartilhar),"compartilhar.jpg","compartilhar","compartilhar");
		plans.add(destaqueModel);

		destaqueModel = new DestaqueModel(getString(R.string.memorizar),getString(R.string.memorizar),"memorizar.jpg","memorizar","memorizar");
		plans.add(destaqueModel);

		adapter = new DestaqueAdapter(plans, MeusPlanosActivity.this);
		recyclerView.setAdapter(adapter);

		setTitle(getString(R.string.my_plans));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// This item comes from menu_meusplanos, which onCreateOptionsMenu inflates.
			case R.id.item_meusplanos:
				Intent intent = new Intent(MeusPlanosActivity.this,
						MeusPlanosNewsActivity.class);
				startActivity(intent);
				return true;
			// The action bar's home button acts as back.
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_meusplanos, menu);

		// In dark modes every menu icon is tinted white. mutate gives the icon its own state, so
		// the tint does not reach other places that use the same drawable.
		if (AppUtils.isDarkMode(mode))
			for(int i=0; i < menu.size(); i++){
				Drawable drawable = menu.getItem(i).getIcon();
				if(drawable != null) {
					drawable.mutate();
					drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
				}
			}

		return true;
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

}
