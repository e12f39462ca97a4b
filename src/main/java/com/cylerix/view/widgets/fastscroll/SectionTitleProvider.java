package com.cylerix.view.widgets.fastscroll;

/**
 * A list that names the section of each position, for the fast-scroll bubble.
 */
public interface SectionTitleProvider {
    String getSectionTitle(int position);
}
