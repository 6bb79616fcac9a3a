/*
 * Shows a fixed-length, full-screen paged walkthrough for the plans section, with a dot strip from
 * TabLayout linked to a ViewPager. Each page is a fragment built from its 1-based section number,
 * which indexes parallel resource arrays for title, HTML subtitle, verse, icon, background and
 * image name. Page 1 uses its own layout and skips the verse and icon. The arrow buttons move the
 * shared static ViewPager one page at a time, and the close button opens MeusPlanosActivity and
 * finishes this one. Each page's image is fetched by Picasso from a base URL rebuilt from AppUtils
 * whenever a page view is created.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.meusplanos;

import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.bible.ui.AppUtils;

import com.pelnevio.bibleoffline_ko.R;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class MeusPlanosNewsActivity extends AppCompatActivity {

    /**
     * Page count for both the adapter and the fragment's last-page test; every news_*_meusplanos
     * array is read at indexes 0 to pageCount - 1, so each needs at least this many entries.
     */
    private static int pageCount = 4;
    /**
     * Static so the fragments' arrow listeners can reach it without a reference to the activity;
     * it holds the pager of the most recently created activity.
     */
    private static ViewPager viewPager;
    /**
     * Reassigned in onViewCreated before every image load, so loads use the AppUtils base URL and
     * not this initial value.
     */
    private static String imageBaseUrl = "https://cdn.example/res/drawable/meusplanos/meusplanos";
    private SharedPreferences preferences;
    private SectionsPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BackupManager bmg = new BackupManager(this);
        preferences = getSharedPreferences("Options", MODE_PRIVATE);
        preferences.edit();
        int modo = preferences.getInt("modo", 0);
        setContentView(R.layout.activity_news);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // setupWithViewPager with autoRefresh true makes the tab strip rebuild its dots whenever
        // the adapter's data changes.
        adapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = findViewById(R.id.tabDots);
        tabLayout.setupWithViewPager(viewPager, true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * One page of the walkthrough; its only state is the 1-based section_number argument, which
     * selects the layout, resource entries and arrow behaviour.
     */
    public static class PlaceholderFragment extends Fragment {
        public PlaceholderFragment() {
        }

        /**
         * The number goes into the arguments bundle, which the framework restores with the
         * fragment, so a recreated page keeps its section.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                       Bundle savedInstanceState) {
            // Page 1 keeps the first layout; every later page is re-inflated from the second
            // layout, which is the one holding the verse and icon views used below.
            View rootView = inflater.inflate(R.layout.fragment_meus_planos_news, container, false);
            if (getArguments().getInt("section_number") > 1) {
                rootView = inflater.inflate(R.layout.fragment_meus_planos_news2, container, false);
            }
            Resources resources = getResources();
            // These five arrays run in parallel and are read at section_number - 1; for example,
            // page 3 reads index 2 of each, and each array is recycled once read.
            TypedArray news_title = resources.obtainTypedArray(R.array.news_title_meusplanos);
            TypedArray news_subtitle = resources.obtainTypedArray(R.array.news_subtitle_meusplanos);
            TypedArray news_verse = resources.obtainTypedArray(R.array.news_verses_meusplanos);
            TypedArray news_background = resources.obtainTypedArray(R.array.news_background_meusplanos);
            TypedArray news_icons = resources.obtainTypedArray(R.array.news_icons_meusplanos);
            TextView textTitle = (TextView) rootView.findViewById(R.id.newsTitulo);
            textTitle.setText(news_title.getString(getArguments().getInt("section_number") - 1));
            news_title.recycle();
            TextView textSubtitle = (TextView) rootView.findViewById(R.id.subnewsTitulo);
            // The flag-taking fromHtml overload exists from API 24; older devices use the
            // single-argument form.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                textSubtitle.setText(Html.fromHtml(news_subtitle.getString(getArguments().getInt("section_number") - 1), Html.FROM_HTML_MODE_LEGACY));
            } else {
                textSubtitle.setText(Html.fromHtml(news_subtitle.getString(getArguments().getInt("section_number") - 1)));
            }
            news_subtitle.recycle();
            // The verse and icon are filled only on pages after the first, matching the layout
            // chosen above; if the icon entry is not a resource, getResourceId falls back to
            // R.drawable.share.
            if (getArguments().getInt("section_number") > 1) {
                TextView textVerse = (TextView) rootView.findViewById(R.id.subnewsVerse);
                textVerse.setText(news_verse.getString(getArguments().getInt("section_number") - 1));
                AppCompatImageView imageicon = rootView.findViewById(R.id.icon_news);
                imageicon.setImageResource(news_icons.getResourceId(getArguments().getInt("section_number") - 1, R.drawable.share));
            }
            news_verse.recycle();
            news_icons.recycle();
            RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.newsbackground);
            // setBackground exists from API 16; earlier versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                layout.setBackground(news_background.getDrawable(getArguments().getInt("section_number") - 1));
            } else {
                layout.setBackgroundDrawable(news_background.getDrawable(getArguments().getInt("section_number") - 1));
            }
            news_background.recycle();
            ImageButton newsButton = (ImageButton) rootView.findViewById(R.id.closeButton);
            // Opening MeusPlanosActivity and then finishing means Back from there does not return
            // to this walkthrough.
            newsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent goToMain = new Intent(getActivity(), MeusPlanosActivity.class);
                    startActivity(goToMain);
                    getActivity().finish();
                }
            });
            ImageButton goRight = (ImageButton) rootView.findViewById(R.id.rightGo);
            ImageButton goLeft = (ImageButton) rootView.findViewById(R.id.leftGo);
            // First page: left hidden, right shown unless there is only one page. Last page: right
            // hidden, left shown. Any other page: both shown. Because the first test comes first,
            // a single page takes the first-page branch.
            int counting = pageCount;
            if (getArguments().getInt("section_number") == 1) {
                goRight.setVisibility(View.VISIBLE);
                goLeft.setVisibility(View.INVISIBLE);
                if (counting == 1) {
                    goRight.setVisibility(View.INVISIBLE);
                }
                goRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // section_number is 1-based while the pager is 0-based, so passing it
                        // unchanged selects the next page; for example, section 2 goes to index 2,
                        // which is page 3.
                        viewPager.setCurrentItem(getArguments().getInt("section_number"), true);
                    }
                });
            } else if (getArguments().getInt("section_number") == counting) {
                goRight.setVisibility(View.INVISIBLE);
                goLeft.setVisibility(View.VISIBLE);
                goLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Subtracting 2 converts to 0-based and steps back once; for example,
                        // section 4 goes to index 2, which is page 3.
                        viewPager.setCurrentItem(getArguments().getInt("section_number") - 2, true);
                    }
                });
            } else {
                goRight.setVisibility(View.VISIBLE);
                goRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(getArguments().getInt("section_number"), true);
                    }
                });
                goLeft.setVisibility(View.VISIBLE);
                goLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(getArguments().getInt("section_number") - 2, true);
                    }
                });
            }
            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The progress bar is hidden before the load starts, and both Picasso callbacks hide
            // it again.
            final ProgressBar progressBarLoad = view.findViewById(R.id.progressBarLoad);
            progressBarLoad.setVisibility(View.GONE);
            final ImageView imagemnovidade = (ImageView) view.findViewById(R.id.imagemnovidade);
            Resources resources = getResources();
            TypedArray news_image = resources.obtainTypedArray(R.array.news_image_meusplanos);
            // Rebuilt from AppUtils on every view creation, overwriting the static field shared by
            // all pages.
            imageBaseUrl = AppUtils.getBaseUrl() + "/res/drawable/meusplanos/meusplanos";
            Log.v("Teste", imageBaseUrl + "/" + news_image.getString(getArguments().getInt("section_number") - 1));
            // fit() defers the load until the view is measured and resizes the image to the view's
            // bounds; page 1 also adds centerInside() so the whole image fits within those bounds
            // without cropping.
            if (getArguments().getInt("section_number") > 1) {
                Picasso.get().load(imageBaseUrl + "/" + news_image.getString(getArguments().getInt("section_number") - 1)).fit().into(imagemnovidade, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBarLoad.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        progressBarLoad.setVisibility(View.GONE);
                    }
                });
            } else {
                Picasso.get().load(imageBaseUrl + "/" + news_image.getString(getArguments().getInt("section_number") - 1)).fit().centerInside().into(imagemnovidade, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBarLoad.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        progressBarLoad.setVisibility(View.GONE);
                    }
                });
            }
            // Safe to recycle here because the image name has already been read into the load URL.
            news_image.recycle();
        }
    }

    /**
     * Inner class of the activity. It maps the pager's 0-based position to a 1-based section
     * number; FragmentPagerAdapter calls getItem only for positions whose fragment is not already
     * held by the FragmentManager.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }
}
