/*
 * Shows the TOTP accounts in a RecyclerView and leaves their logic to a TotpPresenter. The
 * presenter is created and bound to this fragment when the view is built, and it is unbound in
 * onDestroy. Each resume gives the presenter the current time, starts its timer, builds a new
 * adapter, shows it, and rebinds swipe or drag handling to that adapter. Pause removes the timer,
 * and activity results are forwarded to the presenter.
 */
package com.adobe.ims.push.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.ims.push.android.MainApplication;
import com.adobe.ims.push.android.R;
import com.adobe.ims.push.android.auxiliary.ItemTouchHelperCallback;
import com.adobe.ims.push.android.presenter.TotpPresenter;
import com.adobe.ims.push.android.view.LoadingView;

import java.util.Collections;

public class TotpFragment extends Fragment {
  private TotpPresenter mPresenter;

  private RecyclerView mRecyclerView;
  private ItemTouchHelper mItemTouchHelper;
  private View mAddAccountView;

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                           Bundle savedInstanceState) {

    final View view = inflater.inflate(R.layout.activity_totp_code, container, false);
    mRecyclerView = view.findViewById(R.id.recycler_view_accounts);
    // This tells the RecyclerView that its own size does not depend on the adapter's contents, so
    // changes to the item count need no relayout of the list view itself.
    mRecyclerView.setHasFixedSize(true);

    final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    mRecyclerView.setLayoutManager(layoutManager);

    mAddAccountView = view.findViewById(R.id.button_add_account);

    // The local variable is never read, so the progress bar and add-account button are tied to
    // loading state only through what the LoadingView constructor does.
    @SuppressWarnings("unused")
    final LoadingView loadingView = new LoadingView(
            getContext(),
            view.findViewById(R.id.progress_bar),
            null,
            Collections.singletonList(mAddAccountView)
    );

    // The presenter must exist before onResume runs, because every lifecycle method below
    // dereferences mPresenter without a null check.
    mPresenter = new TotpPresenter();
    mPresenter.take(this);

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();

    // The order matters: the adapter must be created before setDisplayedListOfAccounts and the
    // touch-helper callback read it through getAdapter, or they would get the previous resume's
    // adapter.
    mPresenter.setCurrentTime(System.currentTimeMillis());
    mPresenter.setUpTimer();
    mPresenter.setAccountsAdapter();
    setDisplayedListOfAccounts();

    // A new touch helper is attached on every resume, bound to the adapter just created for this
    // resume; the one of the previous resume is detached first.
    final ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(mPresenter.getAdapter());
    if (mItemTouchHelper != null) mItemTouchHelper.attachToRecyclerView(null);
    mItemTouchHelper = new ItemTouchHelper(callback);
    mItemTouchHelper.attachToRecyclerView(mRecyclerView);
    MainApplication.setCurrentActivity(TotpFragment.class.toString());
  }

  @Override
  public void onPause() {
    super.onPause();
    // This pairs with setUpTimer in onResume, so each resume and pause cycle sets up one timer and
    // removes it again.
    mPresenter.getTotpTimerHandler().removeTimer();
    MainApplication.setCurrentActivity("");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Passing null unbinds the destroyed fragment from the presenter.
    mPresenter.take(null);
  }

  public TotpPresenter getPresenter() {
    return mPresenter;
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode,
                               final Intent data) {
    // The result goes straight to the presenter, and super is not called.
    mPresenter.onActivityResult(requestCode, resultCode, data);
  }

  public void setDisplayedListOfAccounts() {
    // The adapter is replaced with whatever adapter the presenter holds right now, so call this
    // after setAccountsAdapter.
    mRecyclerView.setAdapter(mPresenter.getAdapter());
  }

  public View getAddAccountView() {
    return mAddAccountView;
  }

}
