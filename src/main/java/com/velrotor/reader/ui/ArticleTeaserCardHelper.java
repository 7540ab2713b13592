/*
 * Fills a teaser card's views from a Teaser and wires its click to open the article in
 * DynamicArticleActivity. bind runs bindTeaser, which sets the label, title, page, image and
 * section, and ends with applyReadAlpha; bind then attaches the click listener. The owning
 * ProvisionalItem supplies the customer and catalog ids for the article intent. Layout height and
 * label visibility come from resources at construction. Section text is parsed off the UI thread
 * and guarded by the view's tag, so a recycled holder never receives stale text.
 */
package com.velrotor.reader.ui;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.R$bool;
import com.velrotor.reader.R$dimen;
import com.velrotor.reader.R$drawable;
import com.velrotor.reader.R$string;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.ui.kioskcontent.TeaserCardViewHolder;
import com.velrotor.reader.view.TopCropImageView;
import com.velrotor.reader.view.images.GlideHelper;

public class ArticleTeaserCardHelper {

    private final BaseActivity activity;
    /**
     * Supplies the customer id and catalog id for every article intent this helper builds.
     */
    private final ProvisionalKt.ProvisionalItem item;
    /**
     * Null until getGrayscaleFilter first runs, then reused for every read teaser's image.
     */
    private ColorMatrixColorFilter grayscaleFilter;
    private boolean showLabels = true;

    /**
     * Height in pixels for the text container, or MATCH_PARENT; resolved once in the constructor.
     */
    private final int teaserImageHeight;

    public ArticleTeaserCardHelper(BaseActivity activity, ProvisionalKt.ProvisionalItem item) {
        this.activity = activity;
        this.item = item;

        int h = Application.getAppResources().getDimensionPixelSize(R$dimen.teaser_image_height);
        // A non-positive dimension becomes MATCH_PARENT for the text container height.
        teaserImageHeight = h > 0 ? h : LinearLayout.LayoutParams.MATCH_PARENT;
        // Overrides the field initializer; setShowLabels may change it later, which affects only
        // later binds.
        showLabels = Application.getAppResources().getBoolean(R$bool.show_teaser_labels);
    }

    /**
     * HTML is parsed on a pool thread. onPostExecute then applies the result on the UI thread,
     * unless the view has been bound to other text since; the view's tag holds the latest html.
     */
    private void setHtmlTextAsync(final TextView textView, final String html) {
        textView.setTag(html);
        new AsyncTask<Void, Void, Spanned>() {

            @SuppressWarnings("deprecation")
            @Override
            protected Spanned doInBackground(Void... params) {
                return Html.fromHtml(html);
            }

            @Override
            protected void onPostExecute(Spanned result) {
                // Reference comparison against the captured string: a later bind sets another
                // object as tag, or null when the section is hidden, and the parsed result is then
                // dropped.
                if (textView.getTag() != html) {
                    return;
                }
                // Longer text keeps only its first 1199 characters; for example, 1500 characters
                // of parsed text become 1199.
                if (result.length() > 1200) {
                    result = (Spanned) result.subSequence(0, 1199);
                }

                // HTML that parses to no text hides the view instead of showing an empty line.
                if (result.length() > 0) {
                    textView.setVisibility(View.VISIBLE);
                    try {
                        textView.setText(result);
                    } catch (Exception ignore) {}
                } else {
                    textView.setVisibility(View.GONE);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void bindTeaser(Teaser teaser, final TeaserCardViewHolder viewHolder) {

        // With a null teaser nothing is set, so the views keep whatever a previous bind left in
        // them.
        if (teaser != null) {

            if (viewHolder.labelText != null) {
                // Visibility follows the flag, but the text is set either way, so it is ready if
                // labels are shown later.
                viewHolder.labelText.setVisibility(showLabels ? View.VISIBLE : View.GONE);
                if (!TextUtils.isEmpty(teaser.getLabel())) {
                    viewHolder.labelText.setText(teaser.getLabel());
                } else {
                    viewHolder.labelText.setText(Application.getAppResources().getString(R$string.default_teaser_label));
                }
            }

            // The title is parsed synchronously on the UI thread, unlike the section text.
            viewHolder.titleText.setText(Html.fromHtml(teaser.getTitle()));
            if (viewHolder.pageText != null) {
                viewHolder.pageText.setText(Application.getAppResources().getFormattedString(R$string.teaser_page_number, teaser.getPage()));
            }

            if (viewHolder.imageView != null) {

                // With an image, the text container gets layout weight 6 beside it; without one,
                // the image is hidden and the text gets weight 10, both at the fixed teaser
                // height.
                if (teaser.getImageUrl() != null && teaser.getImageUrl().length() > 0) {

                    viewHolder.imageView.setVisibility(View.VISIBLE);

                    if( viewHolder.textContainer != null ) {
                        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, teaserImageHeight, 6.0f);
                        viewHolder.textContainer.setLayoutParams(textParams);
                    }

                    // Illustrations are fitted whole; photos in a TopCropImageView use MATRIX. Any
                    // other image view keeps whatever scale type it already has.
                    if( teaser.getIllustration() != null ) {
                        viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else if (viewHolder.imageView instanceof TopCropImageView) {
                        viewHolder.imageView.setScaleType(ImageView.ScaleType.MATRIX);
                    }

                    // Passes the teaser's stated image width and height to the view as its aspect
                    // ratio.
                    if (viewHolder.imageView instanceof AspectImageView) {
                        ((AspectImageView)viewHolder.imageView).setAspectRatio(teaser.getImageWidth(), teaser.getImageHeight());
                    }

                    loadImage(teaser.getImageUrl(), viewHolder.imageView);

                } else {

                    viewHolder.imageView.setVisibility(View.GONE);

                    if( viewHolder.textContainer != null ) {
                        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, teaserImageHeight, 10.0f);
                        viewHolder.textContainer.setLayoutParams(textParams);
                    }

                }
            }

            if (viewHolder.subtitleText != null) {
                viewHolder.subtitleText.setVisibility(View.GONE);
            }

            if (viewHolder.sectionText != null) {

                // The literal text "null" is treated the same as no section.
                String formattedSectionText = teaser.getSection();
                if (formattedSectionText != null
                        && formattedSectionText.length() > 0
                        && !formattedSectionText.equals("null")) {

                    viewHolder.sectionText.setVisibility(View.VISIBLE);

                    setHtmlTextAsync(viewHolder.sectionText, formattedSectionText);
                } else {
                    // Clearing the tag makes any parse still running for this view discard its
                    // result.
                    viewHolder.sectionText.setTag(null);
                    viewHolder.sectionText.setVisibility(View.GONE);
                }
            }
        }

        // Runs for a null teaser too; it checks for null itself.
        applyReadAlpha(teaser, viewHolder);
    }

    /**
     * Does nothing for a null view or an empty URL. Otherwise the placeholder shows until the
     * image arrives, followed by a 400 ms cross-fade, with GlideHelper's shared listener attached.
     */
    private void loadImage(String imageUrl, ImageView imageView) {
        if (imageView != null && imageUrl != null && imageUrl.length() > 0) {
            Glide.with(Application.getAppContext())
                    .load(imageUrl)
                    .apply( new RequestOptions().placeholder( R$drawable.teaser_image_placeholder ))
                    .transition(DrawableTransitionOptions.withCrossFade(400))
                    .listener(GlideHelper.requestListener())
                    .into( imageView );
        }
    }

    /**
     * Saturation 0 turns every color into gray; the filter is created on the first call and cached
     * in the field.
     */
    private ColorMatrixColorFilter getGrayscaleFilter() {
        if (grayscaleFilter == null) {
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0);

            grayscaleFilter = new ColorMatrixColorFilter(colorMatrix);
        }
        return grayscaleFilter;
    }

    /**
     * Type 1 and the Frontpage tagging source are fixed for every article opened from a teaser.
     */
    private Intent buildArticleIntent(String customer, int catalogId, String articleRef) {
        Intent intent = new Intent(activity, DynamicArticleActivity.class);
        intent.putExtra("extra_customer", customer);
        intent.putExtra("extra_catalog_id", catalogId);
        intent.putExtra("extra_type", 1);
        intent.putExtra("extra_article_ref", articleRef);
        intent.putExtra("extra_from_teaser_or_library", true);
        intent.putExtra("tagging_source", "Frontpage");
        return intent;
    }

    /**
     * Clearing with null matters for recycled image views, which may still carry the grayscale
     * filter from an earlier read teaser.
     */
    private void applyGrayscale(ImageView imageView, boolean grayscale) {
        if (grayscale) {
            imageView.setColorFilter(getGrayscaleFilter());
        } else {
            imageView.setColorFilter(null);
        }
    }

    /**
     * Views are filled first, then the click listener is set; the listener captures this teaser.
     */
    public void bind(Teaser teaser, TeaserCardViewHolder viewHolder) {
        bindTeaser(teaser, viewHolder);
        bindClickListener(teaser, viewHolder);
    }

    public void applyReadAlpha(Teaser teaser, TeaserCardViewHolder viewHolder) {
        // Dim read teasers and gray out their image when enabled
        if (teaser != null && Application.getAppResources().getBoolean(R$bool.dim_read_teasers)) {
            // Read teasers get alpha 0.5 and others 1.0; both cases are set explicitly, so a
            // recycled view loses any earlier dimming.
            boolean isRead = teaser.isRead();
            float alpha = isRead ? 0.5f : 1.0f;
            if (viewHolder.labelText != null) {
                viewHolder.labelText.setAlpha(alpha);
            }

            if (viewHolder.titleText!= null) {
                viewHolder.titleText.setAlpha(alpha);
            }

            if (viewHolder.pageText != null) {
                viewHolder.pageText.setAlpha(alpha);
            }

            // Grayscale is applied only when the teaser has an image URL, the same test bindTeaser
            // uses to show the image.
            if (viewHolder.imageView != null && teaser.getImageUrl() != null && teaser.getImageUrl().length() > 0) {
                applyGrayscale(viewHolder.imageView, isRead);
            }
            if (viewHolder.sectionText != null) {
                viewHolder.sectionText.setAlpha(alpha);
            }
        }
    }

    private void bindClickListener(final Teaser teaser, final TeaserCardViewHolder viewHolder) {
        // Each bind replaces the listener, so a click opens the teaser last bound to this card.
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A card bound without a teaser has no article to open.
                if (teaser == null) {
                    return;
                }
                Intent intent = buildArticleIntent(
                        item.getCustomerId(),
                        item.getCatalog().getId(),
                        teaser.getTeaserRef());

                activity.startActivity(intent);
            }
        });
    }

    /**
     * Only bindTeaser reads this, so cards already bound keep their label visibility until they
     * are bound again.
     */
    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }
}
