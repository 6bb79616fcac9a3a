/*
 * Shows a two-tab screen of reading plans inside a host activity, with an optional adaptive banner
 * ad below it. The outer fragment reads preferences, builds a pager whose adapter creates one
 * PlanoSectionFragment per tab (passing the plan code from its own arguments), and links the pager
 * and TabLayout in both directions. Each section fragment reloads plan data from two Firebase
 * Remote Config JSON strings into parallel lists that share an index. The first tab builds
 * featured, category, selected-category and full lists; the second lists plans the user has
 * started, with a read percentage taken from preference keys.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.CustomViewPager;
import com.pelnevio.bibleoffline_pt_ra.android.resources.MyNestedScrollView;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import app.model.PlanoConfig;

import ui.CardAdapter;
import app.bible.ui.CardItem;
import ui.CategoryAdapter;
import app.bible.ui.DividerDecoration;
import ui.MyPlanosAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Host fragment that owns the pager, the ad banner and the toolbar updates of whichever of the two
 * known activities contains it.
 */
public class PlanosNewFragmentNewHOME  extends Fragment{

	private PlanoPagerAdapter pagerAdapter;
	private CustomViewPager viewPager;
    private SharedPreferences prefs;
    /**
     * Read from "compra_noads" in onCreateView; when true no AdView is created, so adView stays
     * null and the lifecycle methods skip it.
     */
    Boolean purchasedNoAds;
	
	private AdView adView;
    private FrameLayout adContainer;
    /**
     * Plan to open on start, taken from the "cod_plano" argument; an empty string means no plan is
     * opened.
     */
    String planCode = "";

	/**
	 * The host is recognised by a substring of its local class name, so any other host is left
	 * unchanged; exceptions such as a null activity after detach are swallowed.
	 */
	private void updateActivityTitle() {

        try {
            if (getActivity().getLocalClassName().contains("homedrawer.YourAppMainActivityDrawer")) {
                ((YourAppMainActivityDrawer) getActivity()).setToolbarTitle("  "+getString(R.string.plano_menu));
                ((YourAppMainActivityDrawer) getActivity()).refreshOptionsMenu();
            }
            else if(getActivity().getLocalClassName().contains("home.YourAppMainActivity")) {
                ((YourAppMainActivity) getActivity()).setToolbarTitle("  " + getString(R.string.plano_menu));
                ((YourAppMainActivity) getActivity()).refreshOptionsMenu();
            }
         } catch (Exception e) { }
	}
	/**
	 * Called from onResume to clear the host's loading indicator, using the same class-name match
	 * as updateActivityTitle.
	 */
	private void updateActivityMenu() {
        try {
            if (getActivity().getLocalClassName().contains("homedrawer.YourAppMainActivityDrawer"))
                ((YourAppMainActivityDrawer) getActivity()).setLoading(false);
            else if (getActivity().getLocalClassName().contains("home.YourAppMainActivity"))
                ((YourAppMainActivity) getActivity()).setLoading(false);
        } catch (Exception e) { }
	}

    /**
     * Guard for loadAdOnce: the global layout listener fires on every layout pass and is never
     * removed, so this flag alone stops repeated ad requests.
     */
    private Boolean adLoaded = false;

    /**
     * Converts the screen width from pixels to dp for the adaptive banner, e.g. 1080 px at density
     * 2.625 gives 411 dp; any failure falls back to the fixed BANNER size.
     */
    private com.google.android.gms.ads.AdSize getAdSize() {
        try {
            Display display = requireActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;
            int adWidth = (int) (widthPixels / density);
            return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
        } catch (Exception e) {
            return com.google.android.gms.ads.AdSize.BANNER;
        }
    }

    /** Chama loadAd() apenas na primeira vez. */
    private void loadAdOnce() {
        // The flag is set before loading, so a layout pass triggered by the ad itself does not
        // start a second request.
        if (!adLoaded) {
            adLoaded = true;
            loadAd();
        }
    }

    /** Carrega o banner. */
    private void loadAd() {
        // Errors are swallowed, e.g. getString failing when the fragment is no longer attached.
        try {
            com.google.android.gms.ads.AdSize adSize = getAdSize();
            // Unit ID and size must both be set on the AdView before the first loadAd call.
            adView.setAdUnitId(getString(R.string.banner_planosbiblicos));
            adView.setAdSize(adSize);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e) { }
    }


	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected would not be
    	// called.
    	this.setHasOptionsMenu(true);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the search item that onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_busca, menu);
    }
	
    @Override  
    public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstaceState){

		super.onCreate(savedInstaceState);
        BackupManager backupManager = new BackupManager(getActivity());
        prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		int modoOp = prefs.getInt("modo", 0);
        // Defaults to false, so ads are shown unless the purchase flag has been stored.
        purchasedNoAds = prefs.getBoolean("compra_noads", false);

		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = getActivity().getLayoutInflater()
                .inflate(R.layout.activity_planos_newhome, container, false);
		
		
		//DETERMINA O PLANO A SER ABERTO
		if (getArguments() != null)  planCode = getArguments().getString("cod_plano", "");
		Log.v("Marines","Entrei plano 4 - "+planCode);
		// Create the adapter that will return a fragment for each of the two
		// sections of the activity.
		pagerAdapter = new PlanoPagerAdapter(getChildFragmentManager(), planCode);
		// Set up the ViewPager with the sections adapter.
		viewPager = (CustomViewPager) rootView.findViewById(R.id.container);
		// The adapter gets the plan code here so the first section can open that plan after its
		// first layout.
		viewPager.setAdapter(pagerAdapter);

		TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);

        // Only two pages exist, so a limit of 2 keeps both page fragments alive while switching
        // tabs.
        viewPager.setOffscreenPageLimit(2);

		// The superclass moves the tab indicator; on the second tab notifyDataSetChanged, combined
		// with getItemPosition returning POSITION_NONE, rebuilds the page views so My Plans is
		// read again from preferences.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
					if (position == 1) {
						try
						{
							viewPager.getAdapter().notifyDataSetChanged();
						}
						catch (Exception e) { }

					}

			}
		});

		// Tab clicks move the pager; together with the page listener above this keeps tabs and
		// pages in sync both ways.
		tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        // Recuperar o FrameLayout
        adContainer = rootView.findViewById(R.id.ad_view_container);
        // The AdView is created in code and added to the container only for users without the
        // no-ads purchase.
        if (!purchasedNoAds) {
            adView = new AdView(getActivity());
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container turns black only once an ad has actually loaded, so an empty
                    // container keeps its layout background.
                    adContainer.setBackgroundColor(Color.BLACK);
                }
            });
            // Dispara loadAd() só depois que o AdView tiver uma largura real na hierarquia.
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(this::loadAdOnce);
        }



        // Sets the host toolbar title to the plans menu label each time the view is created.
        updateActivityTitle();
    
        return rootView;  
    } 
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       // The search item opens SearchPlanoActivity; every other item goes to the superclass.
       switch (item.getItemId()) {
           case R.id.menubusca:
        	   Intent intent1 = new Intent(getActivity(), SearchPlanoActivity.class);
        	   getActivity().startActivity(intent1);
               return true;
           default:
               return super.onOptionsItemSelected(item);
       }
   }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // adView is null when ads were never created, hence the check in this and the other
        // lifecycle methods.
        if (adView != null) adView.destroy();
    }
	@Override
	public void onPause(){
		super.onPause();
		Log.v("Marcel","teste onPause");
        if (adView != null) adView.pause();

	}

	
	@Override 
	public void onResume() {
		super.onResume();
		// Runs on each resume so the host's loading indicator is cleared when returning to this
		// screen.
		updateActivityMenu();
        if (adView != null) adView.resume();


		}

	
    /**
     * Fixed two-page adapter: position 0 becomes section 1 (browse plans) and position 1 becomes
     * section 2 (my plans).
     */
    public class PlanoPagerAdapter extends FragmentPagerAdapter {

    	String planCode = "";

        public PlanoPagerAdapter(FragmentManager fm, String plan) {
            super(fm);planCode = plan;
        }

        /**
         * Section numbers start at 1, so the position is shifted by one; the plan code is passed
         * to both sections.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlanoSectionFragment (defined as a static inner class
            // below).
            return PlanoSectionFragment.newInstance(position + 1, planCode);
        }

        @Override
        public int getCount() {
            return 2;
        }
        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes each notifyDataSetChanged detach and re-attach
            // the pages, which recreates their views.
            return POSITION_NONE;
        }
    }

    

    /**
     * Content of one tab; it also receives category clicks from CategoryAdapter to swap the
     * selected-category list.
     */
    public static class PlanoSectionFragment extends Fragment implements  CategoryAdapter.OnCategoryClickListener {

        View destaqueView, myPlanosView;
        MyPlanosAdapter myPlanosAdapter;

        /**
         * codes, dayCounts, titles and descriptions are parallel lists: index i describes one
         * plan, with the texts coming from a second JSON string that must be in the same order.
         */
        ArrayList<String> codes;
        ArrayList<Integer> dayCounts;
        ArrayList<String> titles;
        ArrayList<String> descriptions;
        /**
         * Category lists are parallel too; each categoryPlanCodes entry is a comma-separated list
         * of plan codes.
         */
        ArrayList<String> categoryPlanCodes;
        ArrayList<String> categoryCodes;
        ArrayList<String> categoryLabels;
        ArrayList<String> destaqueCodes;

        /**
         * Output follows the order of destaqueCodes, scanning only the first numberOfItems plans
         * for each. Example: featured [B, A] with codes [A, B, C] gives cards B then A. A repeated
         * featured code gives a repeated card, and null featured codes give an empty list.
         */
        private List<CardItem> getDestaqueItems(int numberOfItems) {
            List<CardItem> items = new ArrayList<>();

            if (destaqueCodes!=null) {
                for (int i = 0; i < destaqueCodes.size(); i++)
                    for (int j = 0; j < numberOfItems; j++) {
                    if (destaqueCodes.get(i).contentEquals(codes.get(j))) {
                        CardItem item = new CardItem();
                        item.id = codes.get(j);
                        item.sortOrder = dayCounts.get(j);
                        item.title = titles.get(j);
                        item.description = descriptions.get(j);
                        item.tag = codes.get(j);
                        item.featured = false;
                        items.add(item);
                    }
                }
            }
            return items;
        }
        /**
         * Builds one card per plan in config order for the first numberOfItems plans; the caller
         * passes codes.size().
         */
        private List<CardItem> getAllItems(int numberOfItems) {
            List<CardItem> items = new ArrayList<>();
            if (codes!=null)
                for (int i = 0; i < numberOfItems; i++) {
                    CardItem item = new CardItem();
                    item.id = codes.get(i);
                    item.sortOrder = dayCounts.get(i);
                    item.title = titles.get(i);
                    item.description = descriptions.get(i);
                    item.tag = codes.get(i);
                    item.featured = false;
                    items.add(item);
                }
            return items;
        }
        /**
         * A plan counts as started when its "<code>_date" long is non-zero; started plans get
         * featured set and menuIndex holding the read percentage.
         */
        private List<CardItem> getMyPlanosItems() {

            SharedPreferences prefs = getActivity().getSharedPreferences("Options",Context.MODE_PRIVATE);
            Boolean config_first = prefs.getBoolean("config_first", false);
            if (config_first)Log.v("plano_destaque","True"); else Log.v("plano_destaque","False");

            List<CardItem> items = new ArrayList<>();

            if (codes!=null)
                    for (int i = 0; i < codes.size(); i++) {
                    CardItem item = new CardItem();
                    item.id = codes.get(i);
                    item.sortOrder = dayCounts.get(i);
                    item.title = titles.get(i);
                    item.description = descriptions.get(i);
                    item.tag = codes.get(i);
                    item.featured = false;
                    if (prefs.getLong(codes.get(i)+"_date",0)!=0) {
                    items.add(item);
                    item.featured = true;

                    // progresso em porcentagem dos dias lidos
                    int proglidas=0;
                        // Day j counts as read when the boolean key "<code>_<j>_0" is true, for j
                        // from 0 to the day count minus one.
                        for (int j=0; j< dayCounts.get(i); j++) if (prefs.getBoolean(item.tag+"_"+j+"_0",false)) proglidas++;
                        // Multiplying before dividing keeps integer precision: 12 of 30 days gives
                        // 100*12/30 = 40, whereas 12/30 first would give 0.
                        item.menuIndex = 100 * proglidas/dayCounts.get(i);

                    } else {
                        // With "config_first" set, the last plan in the list is shown even if not
                        // started, at 0 percent.
                        if (config_first && i==codes.size()-1) {

                            item.featured = true;
                            item.menuIndex = 0;
                            items.add(item);
                        }
                    }
            }
            return items;
        }

        /**
         * Splits the category's comma list and adds, in that order, a card for each exactly
         * matching plan code; split does not trim, so a code with a space does not match. Example:
         * "p1,p3" gives cards p1 then p3. Also sets the section_label3 header to the category's
         * label.
         */
        private List<CardItem> getCategoryItems(int category, View destaqueView) {
            List<CardItem> items = new ArrayList<>();

            if (categoryPlanCodes!=null) {
                String temp[] = categoryPlanCodes.get(category).split(",");
                for (int i = 0; i < temp.length; i++)
                    for (int j = 0; j < codes.size(); j++) {
                        if (temp[i].contentEquals(codes.get(j))) {
                            CardItem item = new CardItem();
                            item.id = codes.get(j);
                            item.sortOrder = dayCounts.get(j);
                            item.title = titles.get(j);
                            item.description = descriptions.get(j);
                            item.tag = codes.get(j);
                            item.featured = false;
                            items.add(item);
                        }
                    }
                TextView sub_section = (TextView) destaqueView.findViewById(R.id.section_label3);
                sub_section.setText(categoryLabels.get(category));
            }
            return items;
        }

        /**
         * One card per category: title is its label, tag its comma-separated plan codes and id its
         * category code.
         */
        private List<CardItem> getCategories() {
            List<CardItem> categories = new ArrayList<>();
            if (categoryCodes!=null)
                for (int i = 0; i < categoryCodes.size(); i++) {
                    CardItem cat = new CardItem();
                    cat.title  = categoryLabels.get(i);
                    cat.tag = categoryPlanCodes.get(i);
                    cat.id = categoryCodes.get(i);
                    cat.sortOrder = dayCounts.get(i);
                    categories.add(cat);
                }
            return categories;
        }


        /**
         * Values go into the arguments bundle so they are available again when the framework
         * recreates the fragment.
         */
        public static PlanoSectionFragment newInstance(int sectionNumber, String cod_plano) {
            Log.v("Marcel","teste placeholder");
            PlanoSectionFragment fragment = new PlanoSectionFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            args.putString("cod_plano", cod_plano);
            fragment.setArguments(args);
            return fragment;
        }



		/**
		 * The framework needs a public no-argument constructor to recreate the fragment, which is
		 * why data is passed through newInstance arguments.
		 */
		public PlanoSectionFragment()
        {

        }

		/**
		 * Reads plan structure from "planos_online_destaque" and plan texts from
		 * "planos_online_texto", filling the lists on each call. An empty value leaves the
		 * response as "", which Gson parses to null, so that group of lists keeps its previous
		 * value (null on a new instance).
		 */
		public void loadPlanosData() {
            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            String response="";
            if (!firebaseRemoteConfig.getString("planos_online_destaque").isEmpty())
                response = firebaseRemoteConfig.getString("planos_online_destaque");

            String response_trad="";
            if (!firebaseRemoteConfig.getString("planos_online_texto").isEmpty())
                response_trad = firebaseRemoteConfig.getString("planos_online_texto");

            Gson gson = new Gson();
            // Each parsed object is null for empty input, which the null checks below handle.
            PlanoConfig planosJSON = gson.fromJson(response, PlanoConfig.class);
            PlanoConfig textoJSON = gson.fromJson(response_trad, PlanoConfig.class);

            if (planosJSON!=null) {
                codes = planosJSON.getString_cod();
                destaqueCodes = planosJSON.getDestaque();
                dayCounts = planosJSON.getDate_cod();

                categoryPlanCodes = planosJSON.getCat_list();
                categoryCodes = planosJSON.getCat_cod();
            }

            if (textoJSON!=null) {
                titles = textoJSON.getString_titulo();
                descriptions = textoJSON.getString_descricao();
                categoryLabels = textoJSON.getString_cat();
            }
        }

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			Log.v("Marcel","teste conCreateView");
            loadPlanosData();
            // Section 1 builds the browse layout; any higher number builds the My Plans layout.
            if (getArguments().getInt("section_number") <=1) {
                    destaqueView = inflater.inflate(R.layout.fragment_planos_new, container, false);

                    // If a list is still null, e.g. codes.size() failing, the catch returns the
                    // view with whatever lists were filled before the failure.
                    try
                    {
                        RecyclerView rv = (RecyclerView) destaqueView.findViewById(R.id.recDestaque);
                        rv.setNestedScrollingEnabled(false);
                        // The full plan count is the scan limit for both the featured and the
                        // all-plans lists.
                        int length = codes.size();
                        CardAdapter adapter = new CardAdapter(getDestaqueItems(length), getActivity());
                        rv.setNestedScrollingEnabled(false);
                        rv.setAdapter(adapter);

                        RecyclerView catrv = (RecyclerView) destaqueView.findViewById(R.id.recCategorias);
                        catrv.setNestedScrollingEnabled(false);
                        CategoryAdapter catadapter = new CategoryAdapter(getCategories(), getActivity());
                        catadapter.setListener(this);
                        catrv.setNestedScrollingEnabled(false);
                        catrv.setAdapter(catadapter);

                        RecyclerView catselrv = (RecyclerView) destaqueView.findViewById(R.id.recCategoriasSel);
                        catselrv.setNestedScrollingEnabled(false);
                        // The selected-category list starts on the first category until
                        // onCategorySelected replaces it.
                        CardAdapter catseladapter = new CardAdapter(getCategoryItems(0, destaqueView), getActivity());
                        catselrv.setAdapter(catseladapter);

                        RecyclerView todosrv = (RecyclerView) destaqueView.findViewById(R.id.recTodos);
                        todosrv.setNestedScrollingEnabled(false);
                        CardAdapter adapter_todos = new CardAdapter(getAllItems(length), getActivity());
                        todosrv.setAdapter(adapter_todos);

                        final RecyclerView todosRecycler = todosrv;
                        // Após o primeiro layout, abre o plano pedido nos argumentos
                        todosRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                                    todosRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                } else {
                                    todosRecycler.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }

                                final String cod_plano = getArguments().getString("cod_plano", "");
                                int final_selection;
                                // For a requested plan code, the outer scroll view is moved to the
                                // bottom and the full list to the matching index; after 100 ms
                                // that row is clicked to open the plan. The delay gives the
                                // RecyclerView time to bind the row; if it is still unbound the
                                // null holder throws and the click is skipped.
                                if (!cod_plano.contentEquals("")) {
                                    final_selection=codes.size();
                                    for (int i = 0; i < final_selection; i++) {
                                        if (cod_plano.contentEquals(codes.get(i))) {
                                                        final MyNestedScrollView finalScrollview  = destaqueView.findViewById(R.id.MyNestedScrollViewLayout);
                                                            finalScrollview.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    finalScrollview.fullScroll(View.FOCUS_DOWN);
                                                                }
                                                            });
                                            todosRecycler.getLayoutManager().scrollToPosition(i);
                                            final int final_i = i;
                                                        todosRecycler.postDelayed(new Runnable() {
                                                            public void run() {
                                                                try {
                                                                    todosRecycler.findViewHolderForAdapterPosition(final_i).itemView.performClick();

                                                                } catch (Exception e) { }
                                                            }
                                                        }, 100);



                                        }
                                    }
                                }
                            }
                         });
                    }
                    catch (Exception e) { }


                    return destaqueView;
                }
				else {
                        // Rebuilt on each view creation, so progress read from preferences is
                        // current whenever the pages are recreated.
                        myPlanosView = inflater.inflate(R.layout.fragment_planos_my_new, container, false);

                        Log.v("plano_destaque","Refresh");


                        try
                        {

                            RecyclerView rv = (RecyclerView) myPlanosView.findViewById(R.id.recMyPlanos);
                            rv.setNestedScrollingEnabled(false);
                            myPlanosAdapter = new MyPlanosAdapter(getMyPlanosItems(), getActivity());
                            // Stable IDs must be set before setAdapter, because RecyclerView
                            // rejects the change once the adapter has observers.
                            myPlanosAdapter.setHasStableIds(true);
                            rv.addItemDecoration(new DividerDecoration(getActivity()));
                            rv.setAdapter(myPlanosAdapter);


                        }
                        catch (Exception e) { }

                        return myPlanosView;
                }
		}

        /**
         * The target y is the label's top plus the top of its grandparent, so the label is
         * expected two levels inside the scroll content. After scrolling there, the
         * selected-category list and its header are rebuilt for the clicked index.
         */
        @Override public void onCategorySelected(int which) {
            MyNestedScrollView scrollview  = destaqueView.findViewById(R.id.MyNestedScrollViewLayout);
            TextView novotitulo = (TextView)destaqueView.findViewById(R.id.section_label2);
            int y = ((View) novotitulo.getParent().getParent()).getTop() + novotitulo.getTop();
            scrollview.scrollTo(0, 0);
            scrollview.scrollTo(0, y);
            RecyclerView catselrv = (RecyclerView) destaqueView.findViewById(R.id.recCategoriasSel);
            catselrv.setNestedScrollingEnabled(false);
            CardAdapter catseladapter = new CardAdapter(getCategoryItems(which, destaqueView),getActivity());
            catselrv.setAdapter(catseladapter);
           }

        /**
         * Only logs; the My Plans refresh comes from the parent's page listener rebuilding the
         * views, not from here.
         */
        @Override public void onResume() {
        super.onResume();

            Log.v("Marcel","onResume 1");

        }



    }

}
