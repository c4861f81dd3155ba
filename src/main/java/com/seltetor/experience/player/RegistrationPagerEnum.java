package com.seltetor.experience.player;

import com.seltetor.experience.R;

/**
 * The pages of the registration pager, in order: the terms to accept, then the handle.
 */
public enum RegistrationPagerEnum {

    TERMS(R.string.registration_terms_title, R.layout.registration_terms_page),
    HANDLE(R.string.registration_handle_title, R.layout.registration_handle_page);

    private int titleResId;
    private int layoutResId;

    RegistrationPagerEnum(int titleResId, int layoutResId) {
        this.titleResId = titleResId;
        this.layoutResId = layoutResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getLayoutResId() {
        return layoutResId;
    }
}
