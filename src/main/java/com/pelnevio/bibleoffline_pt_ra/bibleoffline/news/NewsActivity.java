/*
 * Shows a full-screen, swipeable set of news pages, one per section. The activity puts a ViewPager
 * with dot tabs in place. Its adapter takes the page count from the default locale, using one
 * count when the language contains "pt" and the other count otherwise. Each page is a fragment
 * that receives a 1-based section number in its arguments. The fragment uses that number to pick a
 * title, subtitle, background and remote image name from resource arrays. Its arrow buttons drive
 * the shared static pager.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.news;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class NewsActivity extends AppCompatActivity {
    private SectionsPagerAdapter pagerAdapter;
    /**
     * Static so that the click listeners inside the static nested fragment can reach it. It holds
     * the pager set by the most recent onCreate.
     */
    private static ViewPager viewPager;
    private static int sectionCount = 2;
    /**
     * getCount and the fragment's last-page check both choose between these two counts. The
     * resource arrays are indexed by page, so each array needs at least this many entries.
     */
    private static int ptSectionCount = 2;
    private static int enSectionCount = 2;
    /**
     * onViewCreated replaces this with the base URL from AppUtils before each image load.
     */
    private static String imageBaseUrl = "https://media.example/res/drawable/news";
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BackupManager bkup = new BackupManager(this);
        preferences = getSharedPreferences("Options", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        int themeMode = preferences.getInt("modo", 0);
        setContentView(com.pelnevio.bibleoffline_ko.R.layout.activity_news);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager =  findViewById(com.pelnevio.bibleoffline_ko.R.id.container);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout =  findViewById(com.pelnevio.bibleoffline_ko.R.id.tabDots);
        // Passing true refreshes the tabs whenever the adapter's data changes, so each page keeps
        // one tab.
        tabLayout.setupWithViewPager(viewPager, true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            // Pager positions start at 0 and sections start at 1. For example, position 0 becomes
            // section 1, and the fragment subtracts 1 again to read array index 0.
            return PlaceholderFragment.newInstance(position + 1);
        }
        @Override
        public int getCount() {
            // Any default language that does not contain "pt" selects the "en" count. If the
            // lookup throws, the value stays "pt".
            String idioma = "pt";
            try {
                if (!(Locale.getDefault().getLanguage() == null) && !(Locale.getDefault().getLanguage().contains("pt"))) {
                    idioma = "en";
                }
            } catch (Exception e) {
            }
            if (idioma.contentEquals("pt")) {
                return ptSectionCount;
            } else {
                return enSectionCount;
            }
        }


    }
    public static class PlaceholderFragment extends Fragment {
        /**
         * The section number goes into the arguments bundle rather than a field, so a fragment the
         * framework recreates still knows its page.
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
            String idioma = "pt";
            View rootView = inflater.inflate(com.pelnevio.bibleoffline_ko.R.layout.fragment_news, container, false);
            Resources res = getResources();
            TypedArray news_title = res.obtainTypedArray(com.pelnevio.bibleoffline_ko.R.array.news_title);
            TypedArray news_subtitle = res.obtainTypedArray(com.pelnevio.bibleoffline_ko.R.array.news_subtitle);
            TypedArray news_background = res.obtainTypedArray(com.pelnevio.bibleoffline_ko.R.array.news_background);
            Log.v("NewsActivity", news_background.length()+" " + news_title.length()+" " + news_subtitle.length() );
            TextView textView =  rootView.findViewById(com.pelnevio.bibleoffline_ko.R.id.newsTitulo);
            // Converts the 1-based section to a 0-based array index.
            textView.setText(news_title.getString(getArguments().getInt("section_number") - 1));
            // A TypedArray must not be read after recycle, so each array is recycled only after
            // its single read.
            news_title.recycle();
            TextView subtextView =  rootView.findViewById(com.pelnevio.bibleoffline_ko.R.id.subnewsTitulo);
            subtextView.setText(news_subtitle.getString(getArguments().getInt("section_number") - 1));
            news_subtitle.recycle();
            RelativeLayout imageView =  rootView.findViewById(com.pelnevio.bibleoffline_ko.R.id.newsbackground);
            // setBackground exists from API 16 onward. Older devices use the deprecated
            // setBackgroundDrawable for the same effect.
            if (Build.VERSION.SDK_INT >= 16){
                imageView.setBackground(news_background.getDrawable(getArguments().getInt("section_number") - 1));
            }else {
                imageView.setBackgroundDrawable(news_background.getDrawable(getArguments().getInt("section_number") - 1));
            }
            news_background.recycle();
            ImageButton cwButton =  rootView.findViewById(com.pelnevio.bibleoffline_ko.R.id.closeButton);
            cwButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    getActivity().finish();
                }
            });
            ImageButton btnGo2last =  rootView.findViewById(com.pelnevio.bibleoffline_ko.R.id.rightGo);
            ImageButton btnGoback =  rootView.findViewById(com.pelnevio.bibleoffline_ko.R.id.leftGo);
            int eSectionCount = sectionCount;
            // Starts as the "pt" count and switches to the "en" count under the same language rule
            // as getCount, so the last page detected here matches the adapter's page count.
            int ptCount = ptSectionCount;

                try {
                    if (!(Locale.getDefault().getLanguage() == null) && !(Locale.getDefault().getLanguage().contains("pt"))) {
                        idioma = "en";
                    }
                } catch (Exception e) {
                }
                if (idioma.contentEquals("en")){
                    ptCount = enSectionCount;
                }
            // The first page shows only the forward arrow, the last page only the back arrow, and
            // middle pages show both. Section 1 is tested first, so when the count is 1 that page
            // hides both arrows.
            if (getArguments().getInt("section_number") == 1) {

                btnGo2last.setVisibility(View.VISIBLE);
                btnGoback.setVisibility(View.INVISIBLE);
                if (ptCount == 1){
                    btnGo2last.setVisibility(View.INVISIBLE);
                }
                btnGo2last.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Item indexes are 0-based, so passing the section number selects the next
                        // page. For example, section 1 moves to item 1, which is section 2.
                        viewPager.setCurrentItem(getArguments().getInt("section_number"), true);
                    }
                });
            }else if (getArguments().getInt("section_number") == ptCount) {
                btnGo2last.setVisibility(View.INVISIBLE);
                btnGoback.setVisibility(View.VISIBLE);
                btnGoback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Section n sits at item n-1, so the previous page is at n-2. For example,
                        // section 2 moves back to item 0.
                        viewPager.setCurrentItem(getArguments().getInt("section_number") - 2, true);
                    }
                });
            } else {


                btnGo2last.setVisibility(View.VISIBLE);
                btnGo2last.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(getArguments().getInt("section_number"), true);
                    }
                });

                btnGoback.setVisibility(View.VISIBLE);
                btnGoback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(getArguments().getInt("section_number") - 2, true);
                    }
                });
            }
            return rootView;
        }
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated( view, savedInstanceState);
            final ProgressBar progressBar =  view.findViewById(com.pelnevio.bibleoffline_ko.R.id.progressBarLoad);
            // The spinner stays visible until Picasso reports either success or failure.
            progressBar.setVisibility(View.VISIBLE);

            ImageView imageView =  view.findViewById(com.pelnevio.bibleoffline_ko.R.id.imagemnovidade);
            TypedArray news_image = getResources().obtainTypedArray(com.pelnevio.bibleoffline_ko.R.array.news_image);

            imageBaseUrl = app.bible.ui.AppUtils.getBaseUrl()+"/res/drawable/news";
            // The URL is the base, then "/792/", then the image name for this section. fit()
            // scales the image to the ImageView's measured size.
            Picasso.get().load(imageBaseUrl + "/792/" + news_image.getString(getArguments().getInt("section_number") - 1)).fit().into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    progressBar.setVisibility(View.GONE);
                }
            });
            // The image name has already been copied into the URL string, so the asynchronous load
            // does not read the array after it is recycled.
            news_image.recycle();

        }

    }

}
