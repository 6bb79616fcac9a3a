/*
 * Shows a large picture for one day of the year above a horizontal strip of 366 day thumbnails,
 * and shares the chosen picture as an image file. onCreate builds the day list, loads today's
 * picture and scrolls the strip to today. Tapping a thumbnail stores its day in the shared day
 * field and reloads the picture. The share button fetches that same day's picture through Picasso
 * into shareTarget, which saves it to a cache file and opens the system share chooser.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.meusplanos;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.bible.ui.AppUtils;
import app.model.DayImage;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CompartilharMainActivity extends AppCompatActivity {

	RecyclerView dayRecycler;
	ShareAdapter adapter;
	private List<DayImage> items;
	ImageView background;

	Integer mode;
	Integer day;
	private SharedPreferences prefs;

	/**
	 * Builds 366 entries, one for each possible day of the year, leap day included, so list
	 * position p stands for day p+1. Each entry gets its number as text and the name
	 * "<number>.jpg".
	 */
	public List<DayImage> createDayList() {
		List<DayImage> daylist = new ArrayList<>();
		for (int i = 1; i < 367; i++) {
			DayImage dayImage = new DayImage(1,""+i,true,i + ".jpg");
			daylist.add(dayImage);
		}
		return daylist;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BackupManager bkpManager = new BackupManager(this);

		prefs =  getSharedPreferences("Options", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		Boolean noAds = prefs.getBoolean("compra_noads", false);
		mode = prefs.getInt("modo",0);
		String version = prefs.getString("versaob",getString(R.string.versaob));

		// The theme has to be set before setContentView inflates the layout; mode 0 keeps the
		// default theme.
		if (mode >= 1) {
			setTheme(AppUtils.getTheme(mode,false));
		}
		setContentView(R.layout.activity_compartilhar_main);

		Toolbar toolbar =  findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (AppUtils.isDarkMode(mode))
			toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));

		final CoordinatorLayout coordinatorLayout =  findViewById(R.id.coordinator);

		// Any exception here, such as a missing action bar, is ignored, and the screen simply has
		// no Up arrow.
		try {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		} catch (Exception e) {
		}
		setTitle(getString(R.string.compartilhar));

		dayRecycler =  findViewById(R.id.horizontal_recycler_view);

		items = createDayList();

		adapter = new ShareAdapter(items, getApplication());
		LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		dayRecycler.setLayoutManager(horizontalLayoutManagaer);
		dayRecycler.setAdapter(adapter);

		background = findViewById(R.id.profileBg);

		// Pattern "D" gives the day of the year, from 1 on January 1 up to 366, and that number is
		// also the picture's file number.
		SimpleDateFormat dayFormat = new SimpleDateFormat("D");
		day = Integer.valueOf(dayFormat.format(new Date()));

		String baseUrl = AppUtils.getBaseUrl();

		// degrade_brown shows while the picture loads and stays if the download fails; fit with
		// centerInside scales the picture into the view without cropping it.
		Picasso.get()
				.load(baseUrl+"/res/drawable/share/pt/"+day+".jpg")
				.placeholder(R.drawable.degrade_brown)
				.error(R.drawable.degrade_brown)
				.fit()
				.centerInside()
				.into(background);

		// Positions start at zero, so day 1 is position 0.
		dayRecycler.scrollToPosition(day-1);

		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				shareImage();
			}
		});
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	/**
	 * Reads the day field, so it shares the last picture shown: today's at start, or the last
	 * tapped thumbnail. Loading is asynchronous, and the chooser opens from shareTarget once the
	 * bitmap arrives.
	 */
	protected void shareImage() {
		String baseUrl = AppUtils.getBaseUrl();
		Picasso.get()
				.load(baseUrl + "/res/drawable/share/pt/" + day + ".jpg")
				.into(shareTarget);
	}

	/**
	 * Kept in a field so it stays referenced during the load, because Picasso holds its targets
	 * only weakly.
	 */
	private Target shareTarget = new Target() {
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			try {
				// Each share overwrites the same toshare.png file in the external cache directory.
				File cachePath = new File(getApplicationContext().getExternalCacheDir(), "toshare.png");
				// The authority is the package name plus ".provider". getUriForFile fails unless a
				// FileProvider with that authority covers this directory, and any exception here
				// means the share does not happen.
				Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", cachePath);
				FileOutputStream stream = new FileOutputStream(cachePath);
				// PNG is lossless, so the quality value 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				stream.flush();
				stream.close();
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				// Lets the receiving app read the content URI without needing storage permission
				// of its own.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(Intent.createChooser(intent, getString(R.string.share)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// A failed download is ignored, and no chooser opens.
		@Override
		public void onBitmapFailed(Exception e, Drawable errorDrawable) {}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {}
	};

	/**
	 * Binds each day entry to a thumbnail, loaded from the base URL plus the entry's url value,
	 * and to a date label.
	 */
	public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder> {

		List<DayImage> items = Collections.emptyList();
		String baseUrl = "";

		public ShareAdapter(List<DayImage> items, Context mContext) {
			this.items = items;
			baseUrl = AppUtils.getBaseUrl();
		}

		@Override
		public void onBindViewHolder(ShareViewHolder holder, final int position) {
			String ima = baseUrl+"/res/drawable/share/pt/" + items.get(position).url;
			Picasso.get()
					.load(ima)
					.placeholder(R.drawable.degrade_brown)
					.error(R.drawable.degrade_brown)
					.into(holder.image);

			// The label is January 1 of the current year plus position days, with the month name
			// in the default locale. In English, position 0 reads " Jan 01", and position 59 reads
			// " Mar 01" in a common year and " Feb 29" in a leap year.
			Calendar c = null;
			try
			{
				c = Calendar.getInstance();
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.MONTH, Calendar.JANUARY); // Jan, 1
				Date d1 = AppUtils.addDays(c.getTime(), position);
				SimpleDateFormat Data = new SimpleDateFormat(" MMM dd");
				String txt = Data.format(d1);
				holder.dateText.setText(txt);
			}
			catch (Exception e)
			{

			}
			holder.dateText.bringToFront();

			// Writes the activity's day field, which shareImage reads, so the tapped day becomes
			// the one that is shared.
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					day = position+1;
					Picasso.get()
							.load(baseUrl+"/res/drawable/share/pt/"+day+".jpg")
							.placeholder(R.drawable.degrade_brown)
							.error(R.drawable.degrade_brown)
							.fit()
							.centerInside()
							.into(background);
				}
			});
		}

		@Override
		public ShareViewHolder onCreateViewHolder(ViewGroup parent, int i) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vertical_menu_compartilhar, parent, false);
			ShareViewHolder viewHolder = new ShareViewHolder(v);
			return viewHolder;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}


		public class ShareViewHolder extends RecyclerView.ViewHolder {
			ImageView image;
			TextView dateText;
			public ShareViewHolder(View itemView) {
				super(itemView);
				image = (ImageView) itemView.findViewById(R.id.imageview);
				dateText = (TextView) itemView.findViewById(R.id.txtview);
			}
		}

	}

}
