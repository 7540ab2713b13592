/*
 * Binds teasers with ArticleTeaserCardHelper into view holders inflated from teaser_card and
 * checks the views that bind sets. The helper is built on a KioskActivity with a provisional item
 * for catalog 101. The tests cover the label and title with markup stripped, the page text, the
 * section, image visibility with the matching text weight, and the dimmed look of read teasers.
 * They also check that rebinding a card resets what an earlier bind set, and that a click starts
 * DynamicArticleActivity with extras from the item and the teaser. The section text appears only
 * after background work, so tests wait for it or drain that work first.
 */
package com.velrotor.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import com.velrotor.reader.Await;
import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.R$layout;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.ui.kioskcontent.TeaserCardViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Teaser cards bound in the kiosk.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleTeaserCardHelperTest {

    /**
     * The title and section carry HTML tags that must not show. There is no label, and the teaser
     * is read and has a 60 by 84 image.
     */
    private static final Teaser READ_WITH_IMAGE = new Teaser("ref-1", "<b>Harbour</b> bridge", null, 3, "<i>City</i>",
            "http://localhost:8095/thumbnails/ref-1.png", null, 60, 84, true);
    /**
     * The section is the literal text "null", which is expected to hide the section view just as a
     * real null would. The label is given, and there is no image.
     */
    private static final Teaser UNREAD_WITHOUT_IMAGE = new Teaser("ref-2", "Ferry", "Breaking", 9, "null",
            null, null, 0, 0, false);

    private KioskActivity activity;
    private ArticleTeaserCardHelper helper;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(KioskActivity.class).setup().get();
        // The click extras extra_customer and extra_catalog_id come from this item, not from the
        // teaser.
        helper = new ArticleTeaserCardHelper(activity, new ProvisionalKt.ProvisionalItem("velrotor", new Catalog("velrotor", 101, true)));
    }

    private TeaserCardViewHolder card() {
        return new TeaserCardViewHolder(activity.getLayoutInflater().inflate(R$layout.teaser_card, null));
    }

    /**
     * Reads the text column's layout weight: 6 next to an image, 10 when the image is gone.
     */
    private static float weight(TeaserCardViewHolder card) {
        return ((LinearLayout.LayoutParams) card.textContainer.getLayoutParams()).weight;
    }

    @Test
    public void cardsShowTheirTeaserAndOpenTheArticle() {
        TeaserCardViewHolder read = card();
        helper.bind(READ_WITH_IMAGE, read);
        // A teaser without a label still shows "News".
        assertEquals("News", read.labelText.getText().toString());
        assertEquals("Harbour bridge", read.titleText.getText().toString());
        assertEquals("Page 3", read.pageText.getText().toString());
        assertEquals(View.VISIBLE, read.imageView.getVisibility());
        assertEquals(6f, weight(read), 0f);
        assertEquals(View.GONE, read.subtitleText.getVisibility());
        // A read teaser is dimmed in two ways: the title drops to alpha 0.5 and the image gets a
        // color filter.
        assertEquals(0.5f, read.titleText.getAlpha(), 0f);
        assertNotNull(read.imageView.getColorFilter());
        assertNotNull(read.imageView.getDrawable());
        // The section is filled in later than the rest of bind, so the test waits for it instead
        // of asserting at once.
        Await.until(() -> read.sectionText.getText().toString().equals("City"));
        assertEquals(View.VISIBLE, read.sectionText.getVisibility());

        TeaserCardViewHolder unread = card();
        helper.bind(UNREAD_WITHOUT_IMAGE, unread);
        assertEquals("Breaking", unread.labelText.getText().toString());
        assertEquals(View.GONE, unread.imageView.getVisibility());
        assertEquals(10f, weight(unread), 0f);
        assertEquals(View.GONE, unread.sectionText.getVisibility());
        assertEquals(1f, unread.titleText.getAlpha(), 0f);

        unread.cardView.performClick();
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(DynamicArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("velrotor", article.getStringExtra("extra_customer"));
        assertEquals(101, article.getIntExtra("extra_catalog_id", 0));
        // The type is fixed at 1 and the tagging source at "Frontpage" for every teaser opened
        // from a card.
        assertEquals(1, article.getIntExtra("extra_type", 0));
        assertEquals("ref-2", article.getStringExtra("extra_article_ref"));
        assertTrue(article.getBooleanExtra("extra_from_teaser_or_library", false));
        assertEquals("Frontpage", article.getStringExtra("tagging_source"));
    }

    @Test
    public void reboundCardsLoseTheReadLookAndLabelsCanBeHidden() {
        TeaserCardViewHolder card = card();
        helper.bind(READ_WITH_IMAGE, card);
        // From here on labels are hidden, so the rebound card's label must be GONE even though it
        // carries a null label.
        helper.setShowLabels(false);
        helper.bind(new Teaser("ref-3", "Budget", null, 1, "", "http://localhost:8095/thumbnails/ref-3.png", null, 60, 84, false), card);
        // Binding an unread teaser onto a card that showed a read one must clear the filter and
        // restore label alpha to 1, otherwise the dimmed look would stay.
        assertNull(card.imageView.getColorFilter());
        assertEquals(1f, card.labelText.getAlpha(), 0f);
        assertEquals(View.GONE, card.labelText.getVisibility());
        assertEquals(View.GONE, card.sectionText.getVisibility());

        // Measures completed tasks on AsyncTask's pool to know when the section work of the two
        // binds below has run.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long parsed = pool.getCompletedTaskCount();
        helper.bind(READ_WITH_IMAGE, card);
        // Rebinding at once, before the read teaser's section work finishes, checks that its late
        // result is not written onto a card that now shows a teaser with a "null" section.
        helper.bind(UNREAD_WITHOUT_IMAGE, card);
        Await.until(() -> pool.getCompletedTaskCount() > parsed);
        // Delivers any result the background task posted to the main thread, so the GONE check
        // sees its effect.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, card.sectionText.getVisibility());
    }

    @Test
    public void aCardBoundWithoutATeaserOpensNothing() {
        TeaserCardViewHolder card = card();
        // A card bound with null must still accept clicks without starting an activity.
        helper.bind(null, card);
        card.cardView.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
