/*
 * Contract the presenter uses to drive the drawer: progress dialog control and handlers for the
 * four action groups.
 */
package com.melberel.repost.navdrawer;

import com.melberel.repost.views.MvpView;

interface NavDrawerMvpView extends MvpView {
    void showProgressDialog(int stringRes);
    void hideProgressDialog();

    void onBannerClicked();
    void onSettingsClicked();
    void onAboutClicked();
    void onAddViewSubClicked();
}
