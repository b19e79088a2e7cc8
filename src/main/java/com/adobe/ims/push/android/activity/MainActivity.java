/*
 * Main screen once at least one account exists, with two swipeable tabs: the TOTP fragment and the
 * About fragment. A ViewPager and a TabLayout are linked in both directions so swiping and tapping
 * tabs stay in sync. Each time the screen resumes, expired requests are removed from
 * MainApplication's store before the MainPresenter is asked to show a pending one. Permission
 * results, and activity results with request code 20, are handed to the presenter.
 */
package com.adobe.ims.push.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.adobe.ims.push.android.MainApplication;
import com.adobe.ims.push.android.R;
import com.adobe.ims.push.android.auxiliary.Font;
import com.adobe.ims.push.android.auxiliary.Utils;
import com.adobe.ims.push.android.fragment.AboutFragment;
import com.adobe.ims.push.android.fragment.TotpFragment;
import com.adobe.ims.push.android.presenter.AddAccountPresenter;
import com.adobe.ims.push.android.presenter.MainPresenter;

/**
 * The MainActivity is the entry point of the app if there is at least a registered account and holds
 * the TotpFragment and AboutFragment as tabs. On resume it removes expired notifications and lets
 * the presenter display a pending authentication request.
 */
public class MainActivity extends AppCompatActivity {

  /**
   * The fragments are made once per activity instance, and the adapter always returns these same
   * instances rather than building new ones. After a recreation the restored fragments take their
   * place.
   */
  AboutFragment mAboutFragment = new AboutFragment();
  MainPresenter mPresenter;
  TotpFragment mTotpFragment = new TotpFragment();
  /**
   * The view pager is used for allowing the user to swipe between the fragment tabs.
   */
  private ViewPager mViewPager;


  /** Returns the TotpFragment.
   * @return TotpFragment
   */
  public TotpFragment getTotpFragment() {
    return mTotpFragment;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_main);

    SectionsPagerAdapter lSectionsPagerAdapter =
        new SectionsPagerAdapter(getSupportFragmentManager());

    // Set up the ViewPager with the sections adapter.
    // The pager is kept in a field so that getViewPager can hand it out.
    mViewPager = findViewById(R.id.container);
    mViewPager.setAdapter(lSectionsPagerAdapter);

    TabLayout lTabLayout = findViewById(R.id.tabs);
    setTabsFont(lTabLayout);

    // The page listener moves the selected tab when the user swipes, and the tab listener moves
    // the page when a tab is tapped.
    mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(lTabLayout));
    lTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

    mPresenter = new MainPresenter(this);
  }


  @Override
  protected void onResume() {
    super.onResume();
    // Clearing expired requests first keeps the presenter from showing one whose lifetime has
    // already run out.
    MainApplication.removeExpiredNotifications(getApplicationContext());
    mPresenter.displayAuthenticationRequest();
  }

  /**
   * Iterates through all the tabs of the provided layout and applies the regular custom
   * <code>Font</code> to their text.
   *
   * @param tabLayout <code>View</code> The view used for the tabs of the main activity.
   */

  void setTabsFont(TabLayout tabLayout) {
    // Tabs that are missing or have no text are skipped; the others have their text replaced with
    // the regular custom font.
    for (int i = 0; i < tabLayout.getTabCount(); i++) {
      TabLayout.Tab tab = tabLayout.getTabAt(i);
      if (tab != null && tab.getText() != null) {
        tab.setText(Utils.getCustomFontMessageFromString(this, tab.getText().toString(), Font.ADOBE_REGULAR));
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Results go only to the presenter; super is not called here.
    mPresenter.onRequestPermissionResult(requestCode, permissions, grantResults);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only request code 20 reaches the presenter; super still gets every result, which lets
    // fragments receive theirs.
    if (requestCode == AddAccountPresenter.REQUEST_CAMERA) {
      mPresenter.onActivityResult(requestCode, resultCode, data);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Returns the presenter associated with this Activity.
   *
   * @return MainPresenter presenter object associated with this Activity.
   */
  public MainPresenter getPresenter() {
    return mPresenter;
  }

  /**
   * Returns the {@link ViewPager} associated with this activity.
   *
   * @return {@link ViewPager}
   */
  public ViewPager getViewPager() {
    return mViewPager;
  }

  /**
   * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
   * one of the sections/tabs/pages.
   */
  public class SectionsPagerAdapter extends FragmentPagerAdapter {

    public SectionsPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      // Position 1 is the About tab; position 0, and any other value, returns the TOTP tab.
      switch (position) {
        case 1:
          return mAboutFragment;
        default:
          return mTotpFragment;
      }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
      // The fragment manager hands back a restored fragment without asking getItem.
      Fragment fragment = (Fragment) super.instantiateItem(container, position);
      if (position == 1) {
        mAboutFragment = (AboutFragment) fragment;
      } else {
        mTotpFragment = (TotpFragment) fragment;
      }
      return fragment;
    }

    @Override
    public int getCount() {
      return 2;
    }
  }
}
