/*
 * Lists bookmarks in two-line rows. reload reads them from DatabaseHelper off the main thread,
 * swaps in the whole list and reports the new-item count to BookmarksActivity. clearNewItems drops
 * the new flags in memory and in the database. getFirstNewItemPosition finds where the new rows
 * begin.
 */
package com.velrotor.reader.ui;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.R$string;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Bookmark;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The bookmarks from the database, one row each; new ones are shown in bold.
 */
public class BookmarksContentAdapter extends RecyclerView.Adapter<BookmarksContentAdapter.BookmarkViewHolder> {

    private final BookmarksActivity activity;
    /**
     * Empty until reload delivers, so no rows show before then.
     */
    private List<Bookmark> bookmarks = new ArrayList<>();

    static class BookmarkViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView pageView;

        BookmarkViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(android.R.id.text1);
            pageView = itemView.findViewById(android.R.id.text2);
        }
    }

    public BookmarksContentAdapter(BookmarksActivity activity) {
        this.activity = activity;
    }

    /**
     * Reads the bookmarks off the main thread, then shows them and counts the new ones.
     */
    public void reload() {
        // Bound to the activity's lifecycle, so a result that arrives after the activity ends is
        // dropped.
        Single.fromCallable(() -> DatabaseHelper.getInstance().getBookmarks())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindToLifecycle())
                .subscribe(loaded -> {
                    bookmarks = loaded;
                    notifyDataSetChanged();
                    activity.setProgressVisible(false);
                    activity.updateCount(countNewItems());
                });
    }

    /**
     * Counts flags in the loaded list: new, old, new gives 2.
     */
    private int countNewItems() {
        int count = 0;
        for (Bookmark bookmark : bookmarks) {
            if (bookmark.isNew()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Clears the new markers, in the database too.
     */
    public void clearNewItems() {
        // With nothing new, there is no database write and no refresh.
        if (countNewItems() == 0) {
            return;
        }
        for (Bookmark bookmark : bookmarks) {
            // Flags are cleared in memory too, so the rebound rows lose their bold without a
            // reload.
            bookmark.setNew(false);
        }
        DatabaseHelper.getInstance().clearNewBookmarks();
        notifyDataSetChanged();
    }

    /**
     * The position of the first new bookmark, -1 when there is none.
     */
    public int getFirstNewItemPosition() {
        // The list is in database id order, so this finds the earliest added new bookmark.
        for (int i = 0; i < bookmarks.size(); i++) {
            if (bookmarks.get(i).isNew()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new BookmarkViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BookmarkViewHolder holder, int position) {
        Bookmark bookmark = bookmarks.get(position);
        holder.titleView.setText(bookmark.getTitle());
        // Set in both cases because holders are reused; otherwise a recycled bold row would stay
        // bold.
        holder.titleView.setTypeface(null, bookmark.isNew() ? Typeface.BOLD : Typeface.NORMAL);
        // The page number fills the teaser_page_number string.
        holder.pageView.setText(activity.getString(R$string.teaser_page_number, bookmark.getPage()));
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }
}
