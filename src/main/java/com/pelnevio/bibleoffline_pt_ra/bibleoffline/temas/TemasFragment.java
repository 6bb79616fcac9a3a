/*
 * Shows the theme list and filters it as the user types. onCreateView parses the string array into
 * items once and hands the list to DictionaryResultAdapter. onQueryTextChange always filters from
 * the full items list and swaps the result into the adapter, so clearing the search brings every
 * theme back. onCreate's setHasOptionsMenu is what lets onCreateOptionsMenu add the search box.
 * onResume turns off the home screen's loading state when the fragment is hosted there.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.temas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;

import app.bible.ui.DictionaryResultAdapter;
import app.model.CardItem2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The list of Bible themes (navigation destination temas_menu, also hosted by TemasMainActivity).
 * Each entry of R.array.temas_lista is "theme|references", the references in the form
 * TemasInsideActivity reads ("book_chapter_verse" or "book_chapter_start-end", joined by "@").
 * A tap opens TemasInsideActivity through DictionaryResultAdapter; the search box filters by name.
 */
public class TemasFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * The full parsed list; filtering builds new lists and never changes this one.
     */
    private List<CardItem2> items;
    private DictionaryResultAdapter adapter;

    private List<CardItem2> buildItems(String[] temas) {
        List<CardItem2> list = new ArrayList<>();
        for (String tema : temas) {
            // The pipe is escaped because split takes a regular expression.
            String[] parts = tema.split("\\|");
            CardItem2 item = new CardItem2();
            item.title = parts[0].trim();
            // "Love|43_3_16" gives the title "Love" and the verses "43_3_16"; an entry without a
            // pipe gets empty verses.
            item.verses = parts.length > 1 ? parts[1].trim() : "";
            // Two initials on the card icon, as in the dictionary list.
            item.nota = item.title.length() > 1 ? item.title.substring(0, 2) : item.title;
            list.add(item);
        }
        return list;
    }

    private List<CardItem2> filterItems(List<CardItem2> list, String query) {
        // The match ignores case under the device locale. An empty query matches every title,
        // because contains("") is always true.
        String lowerQuery = query.toLowerCase(Locale.getDefault());
        List<CardItem2> filtered = new ArrayList<>();
        for (CardItem2 item : list) {
            if (item.getTitle().toLowerCase(Locale.getDefault()).contains(lowerQuery)) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's menu, and with it the search box, would not be shown.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dev_temas_list, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.dev_temas_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        // Built after the list view is set up, so the adapter can be attached to it straight away.
        items = buildItems(getResources().getStringArray(R.array.temas_lista));
        adapter = new DictionaryResultAdapter(items, requireActivity());
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The home shows its progress bar when this tab is picked; the list is ready now.
        if (getActivity() instanceof YourAppMainActivity) {
            ((YourAppMainActivity) getActivity()).setLoading(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_temas_biblia, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // If the action view is missing, the search box never filters the list.
        SearchView searchView = (SearchView) searchItem.getActionView();
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView's default handling; the list already
        // filters on every change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters from the full list, not from the last result, so deleting characters widens the
        // matches again.
        adapter.replaceItems(filterItems(items, newText));
        return true;
    }
}
