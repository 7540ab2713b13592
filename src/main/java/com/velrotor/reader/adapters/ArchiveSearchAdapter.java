/*
 * Lists archive search hits in a RecyclerView. Each result is a key in a LinkedHashMap that points
 * to the result set it came from, and insertion order gives the display position. While loading is
 * unfinished, a footer row follows the hits. Tapping a card collects the hits from the same
 * catalog and customer and opens them. A downloaded catalog goes straight to SpreadActivity.
 * Otherwise provisional items are fetched on an IO thread and the first one goes to
 * ArchiveSearchAdapterAuthenticate. The activity's loading indicator is turned on at the tap and
 * off here on the direct-open, no-access and error paths.
 */
package com.velrotor.reader.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velrotor.reader.Application;
import com.velrotor.reader.ArchiveSearchActivity;
import com.velrotor.reader.R$id;
import com.velrotor.reader.R$layout;
import com.velrotor.reader.R$string;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.SearchResult;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.StringHelper;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.model.content.search.ArchiveSearchResult;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ArchiveSearchAdapter extends RecyclerView.Adapter<ArchiveSearchAdapter.ArchiveSearchViewHolder> {

	private static final String TAG = "ArchiveSearchAdapter";
	private final int itemViewType = 0;
	private final int footerViewType = 1;

	private ArchiveSearchActivity activity;
	/**
	 * While true, one extra footer row is counted after the results.
	 */
	private boolean footerShown = false;

	public class ArchiveSearchViewHolder extends RecyclerView.ViewHolder {
		private TextView titleView;
		private TextView infoView;
		private TextView summaryView;
		private AspectImageView imageView;
		private CardView cardView;

		/**
		 * Item and footer layouts share this holder, so the view lookups below can return null.
		 */
		public ArchiveSearchViewHolder(View itemView) {
			super(itemView);
			this.titleView = itemView.findViewById(R$id.search_result_title);
			this.infoView = itemView.findViewById(R$id.search_result_info);
			this.summaryView = itemView.findViewById(R$id.search_result_summary);
			if (this.summaryView != null) {
				this.summaryView.setMaxLines(20);
			}
			this.imageView = itemView.findViewById(R$id.search_result_image);
			if (this.imageView != null) {
				this.imageView.setAspectRatio(1024, 1420);
			}

			this.cardView = itemView.findViewById(R$id.search_result_card);
			if (cardView != null) {
				cardView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// NO_POSITION means the holder is no longer bound to a current row, so the
						// tap is ignored.
						int position = getAdapterPosition();
						if (position == RecyclerView.NO_POSITION) {
							return;
						}
						activity.showLoading(true);
						// Every key must be an ArchiveSearchResult, or this cast throws
						// ClassCastException.
						ArchiveSearchResult archiveSearchResult = (ArchiveSearchResult) findResultAt(position);
						if (archiveSearchResult != null) {
							SearchResultSet result = resultSets.get(archiveSearchResult);
							openSpread(v, archiveSearchResult.getCustomer(), archiveSearchResult.getCatalogId(), archiveSearchResult.getPage(), buildArchiveSet(result,archiveSearchResult));
						}
					}
				});
			}
		}

	}

	private LinkedHashMap<SearchResult, SearchResultSet> resultSets = new LinkedHashMap<SearchResult, SearchResultSet>();

	/**
	 * Keeps the hits of the tapped result's catalog id and customer, the tapped one included if
	 * present. A set with customer C hits on catalog 5 (pages 2 and 9) and catalog 6 (page 1)
	 * yields two hits when page 9 is tapped. It is built with offset 0 and the count as its size,
	 * and the search term is copied.
	 */
	private ArchiveSearchResultSet buildArchiveSet(SearchResultSet resultSet, SearchResult result) {
		List<ArchiveSearchResult> archiveResults = new ArrayList<ArchiveSearchResult>();
		for (SearchResult singleResult : resultSet.getResults()) {
			if (result.getCatalogId() == singleResult.getCatalogId()
					&& result.getCustomer().equals(singleResult.getCustomer())) {
				archiveResults.add((ArchiveSearchResult) singleResult);
			}
		}
		ArchiveSearchResultSet set = new ArchiveSearchResultSet(0, archiveResults.size(), archiveResults);
		set.setSearchTerm(resultSet.getSearchTerm());
		return set;
	}

	/**
	 * Walks keys in insertion order, one step per position. A position at or beyond the map size,
	 * such as the footer row, gives null.
	 */
	private SearchResult findResultAt(int position) {
		int iteratorCount = 0;
		for (SearchResult singleResult : resultSets.keySet()) {
			if (iteratorCount == position) {
				return singleResult;
			}
			iteratorCount++;
		}
		return null;
	}

	private void openSpread(View v, String customer, int entityId, int position, final SearchResultSet resultSet) {
		Catalog catalog = DatabaseHelper
				.getInstance().getCatalog(customer, entityId);
		// A catalog missing from the database counts as not downloaded.
		boolean isPublicationDownloaded = ((catalog != null) && catalog.isDownloaded());

		if (!isPublicationDownloaded) {
			// The filter drops responses with no provisional items after showing the error.
			// bindToLifecycle ties the subscription to the activity's lifecycle.
			activity.provisionalService.getProvisional(customer, entityId)
					.filter(provisionalItems -> {
						return checkProvisionalItems(provisionalItems);
					}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
					.compose(activity.bindToLifecycle())
					.subscribe(provisionalItems -> {
						authenticateAndOpen(customer, entityId, position, resultSet, provisionalItems);
					}, e -> {
						logLoadError(e);
					});
		} else {
			// Start SpreadActivity
			SpreadActivity.start(activity, catalog, position, resultSet);
			activity.showLoading(false);
		}
	}

	private void showError(String message) {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		activity.showLoading(false);
	}

	private boolean checkProvisionalItems(ProvisionalKt provisionalItems) {
		boolean someProvisionalItems = !provisionalItems.getProvisionalItems().isEmpty();
		if (!someProvisionalItems) {
			String errorMessage = StringHelper.sanitize(ResourcesUtilities.getString(R$string.archive_search_no_access));
			// The filter runs on the IO scheduler, which comes before observeOn in the chain, so
			// the toast is posted to the UI thread.
			activity.runOnUiThread(() -> showError(errorMessage));
		}

		return someProvisionalItems;
	}

	private void authenticateAndOpen(String customer, int entityId, int position, SearchResultSet resultSet, ProvisionalKt provisionalItems) {
		// Never empty here, because the filter let only non-empty lists through; only the first
		// item is used.
		ProvisionalKt.ProvisionalItem firstProvisionalItem = provisionalItems.getProvisionalItems().get(0);

		ArchiveSearchAdapterAuthenticate.Companion.authenticate(activity, customer, entityId, firstProvisionalItem, position, resultSet);
	}

	private void logLoadError(Throwable e) {
		activity.showLoading(false);
		L.i(TAG, e.getMessage(), e);
	}

	public ArchiveSearchAdapter(ArchiveSearchActivity activity) {
		this.activity = activity;
	}

	/**
	 * The first set to contain a result keeps it, and later duplicates (by SearchResult equality)
	 * are ignored. No notify call is made here; setLoadingFinished refreshes the list.
	 */
	public void addResultSet(SearchResultSet resultSet) {
		if (resultSet != null) {
			for (SearchResult result : resultSet.getResults()) {
				if (!resultSets.containsKey(result)) {
					resultSets.put(result, resultSet);
				}
			}
		}
	}

	@Override
	public ArchiveSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		if (viewType == footerViewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R$layout.archive_search_footer, parent, false);
			return new ArchiveSearchViewHolder(v);
		}

		View v = LayoutInflater.from(parent.getContext()).inflate(R$layout.archive_search_item, parent, false);
		return new ArchiveSearchViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ArchiveSearchViewHolder holder, int position) {
		final Context context = Application.getAppContext();
		// Footer rows bind nothing.
		if (getItemViewType(position)==itemViewType) {

			ArchiveSearchResult result = (ArchiveSearchResult)findResultAt(position);

			if (result != null) {
				if (holder.imageView != null) {
					String url = result.getThumbnailUrl();
					if (url != null) {
						Glide.with(context)
								.load(url)
								.into(holder.imageView);
					} else {
						// Clearing the image stops a recycled holder from showing the previous
						// thumbnail.
						holder.imageView.setImageDrawable(null);
					}
				}
				holder.summaryView.setText(Html.fromHtml(result.getSummary()));
				holder.titleView.setText(result.getTitle());

				VolatileResources volatileResources = Application.getVolatileResources();
				// The page label and formatted date are built separately, then combined into one
				// info line.
				String publicationPages = volatileResources
						.getFormattedString(R$string.archive_search_page, result.getPage());
				String publicationFormattedDate = DateHelper.formatDate(result.getDate(), volatileResources
						.getString(R$string.archive_search_date_format));
				String publicationInfoText = volatileResources
						.getFormattedString(R$string.archive_search_info, publicationPages, publicationFormattedDate);

				holder.infoView.setText(publicationInfoText);
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		// With the footer shown and 3 results, the count is 4: positions 0 to 2 are items and
		// position 3 is the footer.
		return (!footerShown || (position < getItemCount() - 1)) ? itemViewType : footerViewType;
	}

	@Override
	public int getItemCount() {
		return footerShown ? resultSets.size()+1 : resultSets.size();
	}

	public void setLoadingFinished(boolean loadingFinished) {
		// Passing false shows the footer; the whole list is redrawn either way.
		footerShown = !loadingFinished;
		notifyDataSetChanged();
	}
}
