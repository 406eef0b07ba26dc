package com.mitv.reader.page;

/**
 * Page turn modes the settings offer. Every mode turns a page at once; none animates.
 */
public enum PageMode {
    SIMULATION, COVER, SLIDE, NONE, SCROLL
}
