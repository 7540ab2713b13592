/*
 * Keeps the child views of one teaser card for a RecyclerView, looking each one up once by id when
 * the holder is made, so binding code reaches them through final fields.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.R$id;

/**
 * The views of a teaser_card.
 */
public class TeaserCardViewHolder extends RecyclerView.ViewHolder {

    public final CardView cardView;
    public final TextView labelText;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView sectionText;
    public final TextView pageText;
    public final ImageView imageView;
    public final LinearLayout textContainer;

    /**
     * findViewById returns null for an id the inflated layout lacks, so any of these fields can be
     * null if the card layout changes.
     */
    public TeaserCardViewHolder(View itemView) {
        super(itemView);
        cardView = itemView.findViewById(R$id.cardView);
        labelText = itemView.findViewById(R$id.labelText);
        titleText = itemView.findViewById(R$id.titleText);
        subtitleText = itemView.findViewById(R$id.subtitleText);
        sectionText = itemView.findViewById(R$id.sectionText);
        pageText = itemView.findViewById(R$id.pageText);
        imageView = itemView.findViewById(R$id.imageView);
        textContainer = itemView.findViewById(R$id.textContainer);
    }
}
