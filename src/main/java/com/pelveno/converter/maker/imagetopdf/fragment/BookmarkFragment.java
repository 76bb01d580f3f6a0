/*
 * Shows the user's bookmarked PDF files in a swipe-to-refresh list. When the view is created, the
 * fragment registers a local broadcast receiver for "load_bookmark_file", binds its views, and
 * starts LoadBookmarksTask and then FilterBookmarksTask; a swipe refresh and each broadcast start
 * the same pair. LoadBookmarksTask reads every bookmark from PDFDatabase off the main thread and
 * shows the full list. FilterBookmarksTask keeps the entries whose file name contains
 * HomeFragment.searchQuery, shows them reversed, and re-enables HomeFragment's tab clicks. Both
 * tasks share the bookmarks and filteredBookmarks fields and switch the progress bar and list
 * visibility.
 */
package com.pelveno.converter.maker.imagetopdf.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelveno.converter.maker.imagetopdf.MyDataBase.PDFDatabase;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.adapter.PdfFileAdapter;
import com.pelveno.converter.maker.imagetopdf.model.Bookmark;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BookmarkFragment extends Fragment {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView fileRecycler;
    private ProgressBar progressBar;

    /**
     * Full list as returned by the bookmark DAO; loadBookmarks replaces the reference rather than
     * filling it.
     */
    private List<Bookmark> bookmarks;
    /**
     * Subset that matches the current search; FilterBookmarksTask swaps in a new list on each run.
     */
    private List<Bookmark> filteredBookmarks = new ArrayList<>();

    /**
     * Matches case-insensitively on File.getName() only, so folder names in the path never match;
     * e.g. "/docs/Report.pdf" with query "rep" is kept. It builds a new list and leaves bookmarks
     * unchanged.
     */
    private List<Bookmark> filterBookmarks() {
        List<Bookmark> list = new ArrayList<>();
        if(bookmarks.size() > 0){
            for(int i = 0; i < bookmarks.size(); i++){
                String path = bookmarks.get(i).getPath();
                File file = new File(path);
                if(file.getName().toLowerCase().contains(HomeFragment.searchQuery.toLowerCase())){
                    list.add(bookmarks.get(i));
                }
            }
        }
        return list;
    }

    private void initViews(View view) {
        fileRecycler = view.findViewById(R.id.rcl_file_pdf);

        refreshLayout = view.findViewById(R.id.refresh_file);
        progressBar = view.findViewById(R.id.progress_file);
        refreshLayout.setColorSchemeColors(Color.RED, Color.RED, Color.RED);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stops the swipe spinner at once; the tasks' onPreExecute shows the progress bar
                // while loading instead.
                refreshLayout.setRefreshing(false);

                // Same load-then-filter pair that onViewCreated and bookmarkReceiver start.
                new LoadBookmarksTask().execute();
                new FilterBookmarksTask().execute();
            }
        });

        // Gives the list fields a non-null value before the first task runs.
        bookmarks = new ArrayList<>();
    }


    /**
     * Puts msg into the fragment arguments under the key "msg".
     */
    public static BookmarkFragment newInstance(String msg) {
        BookmarkFragment fragment = new BookmarkFragment();
        Bundle args = new Bundle();
        args.putString("msg", msg);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called on the main thread from LoadBookmarksTask.onPostExecute. When the DAO returned
     * nothing, a placeholder entry is put into both lists, so at least one row is shown.
     */
    private void showBookmarks() {
        // Show a sample entry when there are no bookmarks yet
        if(bookmarks.size() == 0){
            bookmarks.add(new Bookmark("Example_Bookmark.pdf" , true));
            filteredBookmarks.add(new Bookmark("Example_Bookmark.pdf" , true));
        }
        if(bookmarks.size() > 0){
            fileRecycler.setVisibility(View.VISIBLE);
            PdfFileAdapter adapter = new PdfFileAdapter(fileRecycler.getContext(), bookmarks);
            fileRecycler.setAdapter(adapter);
        }else{
            fileRecycler.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);
    }

    private void showFilteredBookmarks(){
        if (filteredBookmarks.size() > 0) {
            fileRecycler.setVisibility(View.VISIBLE);
            // Reverses in place, so rows appear in the opposite of DAO order; FilterBookmarksTask
            // builds a fresh list before each call, so one run reverses it once.
            Collections.reverse(filteredBookmarks);
            PdfFileAdapter adapter = new PdfFileAdapter(fileRecycler.getContext(), filteredBookmarks);
            fileRecycler.setAdapter(adapter);
        } else {
            fileRecycler.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);
        // Static flag on HomeFragment that lets tab switching resume once the filtered list is
        // shown.
        HomeFragment.tabClickEnabled = true;
    }

    /**
     * onPreExecute hides the list and shows progress on the main thread, doInBackground queries
     * the database off it, and onPostExecute binds the result.
     */
    public class LoadBookmarksTask extends AsyncTask<Void, Void, Void>{
        @Override
        protected Void doInBackground(Void... voids) {
            bookmarks.clear();
            loadBookmarks();
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            showBookmarks();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            fileRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Blocking DAO query, run from LoadBookmarksTask.doInBackground; the database is obtained
     * through the recycler's context.
     */
    public void loadBookmarks() {
        PDFDatabase database = PDFDatabase.getInstance(fileRecycler.getContext());
        bookmarks = database.bookmarkDao().getAll();
    }

    public class FilterBookmarksTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            filteredBookmarks = new ArrayList<>();
            filteredBookmarks = filterBookmarks();
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            showFilteredBookmarks();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            fileRecycler.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_bookmark, container, false);
    }

    /**
     * Registered in onViewCreated for "load_bookmark_file" local broadcasts; each broadcast
     * reloads the database and refilters.
     */
    BroadcastReceiver bookmarkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new LoadBookmarksTask().execute();
            new FilterBookmarksTask().execute();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in onViewCreated, so a recreated view does not keep an
        // older receiver active.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(bookmarkReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(bookmarkReceiver);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The receiver is registered before initViews, and the first load starts only after the
        // views exist, because the tasks use fileRecycler and progressBar.
        LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(bookmarkReceiver,new IntentFilter("load_bookmark_file"));
        initViews(view);
        new LoadBookmarksTask().execute();
        new FilterBookmarksTask().execute();
    }
}
