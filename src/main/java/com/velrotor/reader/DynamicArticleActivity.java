package com.velrotor.reader;

/**
 * Shows an article; opened from a teaser card with its extras.
 */
public class DynamicArticleActivity extends BaseActivity {
}
